/*
 * A menu whose items live in a lazily built ColumnPopupMenu with a row limit, used in place of
 * JMenu's own popup. Each method that adds, inserts, removes, lists or shows items works through
 * this one popup field. Adding and inserting call ensurePopup first. Removing and querying treat a
 * missing popup as empty and do not create it.
 */
package com.ixmemex.evlador.gui.components;

import java.awt.Component;
import java.awt.ComponentOrientation;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.UIManager;
import javax.swing.plaf.MenuItemUI;
import javax.swing.plaf.PopupMenuUI;

public class IndentedMenuItem extends JMenu {

    private final int popupMaxRows;

    private ColumnPopupMenu popup;

    public IndentedMenuItem() {
        // Defaults to empty text and a popup limit of 10 rows.
        this("", 10);
    }

    public IndentedMenuItem(String text, int popupMaxRows) {
        super(text);
        this.popupMaxRows = popupMaxRows;
    }

    public IndentedMenuItem(Action a) {
        this();
        setAction(a);
    }

    /**
     * Builds the popup once, makes this menu its invoker and stores the listener from
     * createWinListener in JMenu's popupListener field; later calls do nothing.
     */
    protected void ensurePopup() {
        if (popup == null) {
            popup = new ColumnPopupMenu();
            popup.setMaxRows(popupMaxRows);
            popup.setInvoker(this);
            popupListener = createWinListener(popup);
        }
    }

    @Override
    public void updateUI() {
        // JMenu's constructor calls updateUI before this subclass's fields are set, so popup is
        // null on that first call; only later calls refresh the popup's UI.
        setUI((MenuItemUI) UIManager.getUI(this));

        if(popup != null) {
            popup.setUI((PopupMenuUI) UIManager.getUI(popup));
        }
    }

    @Override
    public boolean isPopupMenuVisible() {
        // Asking about visibility creates the popup, unlike the count and component getters.
        ensurePopup();
        return popup.isVisible();
    }

    @Override
    public void setMenuLocation(int x, int y) {
        super.setMenuLocation(x, y);
        if(popup != null) {
            popup.setLocation(x, y);
        }
    }

    @Override
    public JMenuItem add(JMenuItem menuItem) {
        ensurePopup();
        return popup.add(menuItem);
    }

    @Override
    public Component add(Component c) {
        ensurePopup();
        popup.add(c);
        return c;
    }

    @Override
    public Component add(Component c, int index) {
        ensurePopup();
        popup.add(c, index);
        return c;
    }

    @Override
    public void addSeparator() {
        ensurePopup();
        popup.addSeparator();
    }

    @Override
    public void insert(String s, int pos) {
        if(pos < 0) {
            throw new IllegalArgumentException("index less than zero.");
        }

        ensurePopup();
        popup.insert(new JMenuItem(s), pos);
    }

    @Override
    public JMenuItem insert(JMenuItem mi, int pos) {
        if(pos < 0) {
            throw new IllegalArgumentException("index less than zero.");
        }

        ensurePopup();
        popup.insert(mi, pos);
        return mi;
    }

    @Override
    public JMenuItem insert(Action a, int pos) {
        if(pos < 0) {
            throw new IllegalArgumentException("index less than zero.");
        }

        ensurePopup();
        JMenuItem mi = new JMenuItem(a);
        // The text trails the action's icon and is centred vertically.
        mi.setHorizontalTextPosition(JButton.TRAILING);
        mi.setVerticalTextPosition(JButton.CENTER);
        popup.insert(mi, pos);
        return mi;
    }

    @Override
    public void insertSeparator(int index) {
        if(index < 0) {
            throw new IllegalArgumentException("index less than zero.");
        }

        ensurePopup();
        popup.insert(new JPopupMenu.Separator(), index);
    }

    @Override
    public void remove(JMenuItem item) {
        if(popup != null) {
            popup.remove(item);
        }
    }

    @Override
    public void remove(int pos) {
        if (pos < 0) {
            throw new IllegalArgumentException("index less than zero.");
        }
        // Rejects negative positions and positions above getItemCount; if no popup exists, the
        // call then does nothing.
        if (pos > getItemCount()) {
            throw new IllegalArgumentException("index greater than the number of items.");
        }
        if(popup != null) {
            popup.remove(pos);
        }
    }

    @Override
    public void remove(Component c) {
        if (popup != null) {
            popup.remove(c);
        }
    }

    @Override
    public void removeAll() {
        if (popup != null) {
            popup.removeAll();
        }
    }

    @Override
    public int getMenuComponentCount() {
        return popup == null ? 0 : popup.getComponentCount();
    }

    @Override
    public Component getMenuComponent(int n) {
        return popup == null ? null : popup.getComponent(n);
    }

    @Override
    public Component[] getMenuComponents() {
        // Returns an empty array, not null, before the popup exists, whereas getMenuComponent
        // returns null for any index in that case.
        return popup == null ? new Component[] {} : popup.getComponents();
    }

    @Override
    public JPopupMenu getPopupMenu() {
        ensurePopup();
        return popup;
    }

    @Override
    public MenuElement[] getSubElements() {
        // The popup is the only sub-element, so menu selection paths go through it; before it
        // exists, the menu reports no children.
        return popup == null ? new MenuElement[] {} : new MenuElement[] {popup};
    }

    @Override
    public void applyComponentOrientation(ComponentOrientation o) {
        super.applyComponentOrientation(o);

        if (popup != null) {
            int ncomponents = getMenuComponentCount();
            // Orientation goes to each item and then to the popup, which is never added as a child
            // of this menu.
            for (int i = 0; i < ncomponents; ++i)
                getMenuComponent(i).applyComponentOrientation(o);
            popup.setComponentOrientation(o);
        }
    }

    @Override
    public void setComponentOrientation(ComponentOrientation o) {
        super.setComponentOrientation(o);

        if (popup != null) {
            popup.setComponentOrientation(o);
        }
    }
}
