/*
 * Builds check-box menu items whose selected state follows an Action's "actionConstants.selected"
 * value in both directions. createCheckBox builds the item from the action and then calls bind.
 * bind creates an ActionBinding, which first copies the action's current value onto the button and
 * then, in connect, registers itself on both sides. After that, a click on the item writes the new
 * state into the action, and a property change on the action updates the item.
 */
package com.ixmemex.evlador.util;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

public final class ActionCheckBoxes {
    private ActionCheckBoxes() {
    }

    public static JCheckBoxMenuItem createCheckBox(Action action) {
        JCheckBoxMenuItem component = new JCheckBoxMenuItem(action);
        bind(action, component);
        return component;
    }

    private static void bind(Action action, AbstractButton button) {
        ActionBinding binding = new ActionBinding(action, button);
        binding.connect();
    }

    private static class ActionBinding implements ItemListener, PropertyChangeListener {

        private final Action action;
        private final AbstractButton button;

        public ActionBinding(Action action, AbstractButton button) {
            this.action = action;
            this.button = button;

            // A missing value counts as unselected, while a value that is not a Boolean fails the
            // cast.
            Object selected = this.action.getValue("actionConstants.selected");
            boolean selectedState = (selected != null && ((Boolean) selected).booleanValue());
            this.button.setSelected(selectedState);
        }

        /**
         * Listeners are added only after the constructor has set the initial state, so that first
         * setSelected call is not echoed back into the action.
         */
        protected void connect() {
            action.addPropertyChangeListener(this);
            button.addItemListener(this);
        }

        @Override
        public void itemStateChanged(ItemEvent event) {
            boolean selected = event.getStateChange() == ItemEvent.SELECTED;
            action.putValue("actionConstants.selected", selected);
        }

        @Override
        public void propertyChange(PropertyChangeEvent event) {
            // Other properties of the action are ignored; for this one the new value must be a
            // Boolean to unbox.
            if (event.getPropertyName().equals("actionConstants.selected")) {
                button.setSelected((Boolean) event.getNewValue());
            }
        }

    }
}
