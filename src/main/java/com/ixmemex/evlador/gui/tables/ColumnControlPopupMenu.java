/*
 * Column-control popup that keeps one lazily created JPopupMenu and fills it with menu items built
 * from column-visibility and extra actions. Every method goes through getPopupMenu, so the menu is
 * created on first use and shared afterwards. toggleVisibility hides the menu when it is showing,
 * and otherwise shows it below the given component only if it holds items.
 */
package com.ixmemex.evlador.gui.tables;

import com.google.common.collect.Lists;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.action.AbstractActionExt;
import org.jdesktop.swingx.action.ActionContainerFactory;
import org.jdesktop.swingx.table.ColumnControlPopup;

public class ColumnControlPopupMenu implements ColumnControlPopup {

   private JPopupMenu popupMenu;

   @Override
   public void updateUI() {
      SwingUtilities.updateComponentTreeUI(getPopupMenu());
   }

   /**
    * Toggles the visibility of the popup.
    *
    * @param c the component to present the popup menu on.
    */
   @Override
   public void toggleVisibility(JComponent c) {
      final JPopupMenu popupMenu = getPopupMenu();
      if (popupMenu.isVisible()) {
         popupMenu.setVisible(false);
         return;
      }
      // An empty menu is never shown. In left-to-right layouts the popup's right edge lines up
      // with the component's right edge: a 20-pixel control and a 150-pixel menu give x = -130. In
      // right-to-left layouts it starts at x = 0.
      if (popupMenu.getComponentCount() > 0) {
         Dimension cSize = c.getSize();
         popupMenu
            .show(c, c.getComponentOrientation().isLeftToRight() ? cSize.width - popupMenu.getPreferredSize().width : 0,
                  cSize.height);
      }
   }

   @Override
   public void applyComponentOrientation(ComponentOrientation componentOrientation) {
      getPopupMenu().applyComponentOrientation(componentOrientation);
   }

   @Override
   public void removeAll() {
      getPopupMenu().removeAll();
   }

   @Override
   public void addVisibilityActionItems(List<? extends AbstractActionExt> columnToggleMenuActions) {
      // The actions are copied into a new list before being added as menu items.
      addActions(Lists.newArrayList(columnToggleMenuActions));
   }

   @Override
   public void addAdditionalActionItems(List<? extends Action> showHideActionList) {
      // An empty extra-action list adds nothing.
      if (showHideActionList.isEmpty()) {
         return;
      }

      addActions(showHideActionList);
   }

   protected void addActions(List<? extends Action> actions) {
      // Each action becomes one menu item, added in list order.
      ActionContainerFactory actionContainerFactory = new ActionContainerFactory(null);
      for (Action action : actions) {
         JMenuItem item = actionContainerFactory.createMenuItem(action);
         addMenuItem(item);
      }
   }

   protected void addSeparator() {
      getPopupMenu().addSeparator();
   }

   protected void addMenuItem(JMenuItem item) {
      getPopupMenu().add(item);
   }

   protected JPopupMenu getPopupMenu() {
      if (popupMenu == null) {
         popupMenu = new JPopupMenu();
      }
      return popupMenu;
   }
}
