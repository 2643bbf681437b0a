/*
 * Creates check box menu items whose selection stays in step with a Boolean that a Swing Action
 * holds under the key "actionConstants.selected". The item takes its starting state from that
 * value. After that, each item event writes to the action and each matching property change writes
 * back to the item, so either side can drive the other.
 */
package com.ixmemex.evlador.util;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

public final class ActionCheckBoxMenus {
    private ActionCheckBoxMenus() {
    }

    public static JCheckBoxMenuItem createCheckBoxMenuItem(Action action) {
        JCheckBoxMenuItem checkBoxMenuItem = new JCheckBoxMenuItem(action);
        bindToButton(action, checkBoxMenuItem);
        return checkBoxMenuItem;
    }

    private static void bindToButton(final Action action, final AbstractButton button) {
        new ActionButtonBinding(action, button).bind();
    }

    private static class ActionButtonBinding implements ItemListener, PropertyChangeListener {
        private final Action action;
        private final AbstractButton button;

        public ActionButtonBinding(Action action, AbstractButton button) {
            this.action = action;
            this.button = button;

            Object obj = action.getValue("actionConstants.selected");
            // A missing value counts as unselected, and any other value must be a Boolean or the
            // cast fails.
            boolean selected = (obj == null) ? false : (Boolean) obj;
            this.button.setSelected(selected);
        }

        protected void bind() {
            // Listeners are added only after the constructor has set the starting state, so that
            // first setSelected does not echo back into the action.
            action.addPropertyChangeListener(this);
            button.addItemListener(this);
        }

        @Override
        public void itemStateChanged(ItemEvent e) {
            action.putValue("actionConstants.selected", (e.getStateChange() == ItemEvent.SELECTED));
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("actionConstants.selected")) {
                button.setSelected((Boolean) evt.getNewValue());
            }
        }
    }
}
