/*
 * Modal dialog in which the user picks one of their saved SharkScope filters, or none, together
 * with a game type and a table size, returned as SharkScopeFilterSettings. showFilterDialog and
 * editFilter build the dialog, editFilter also preselects from existing settings, and both then
 * block in showDialog until OK or cancel and read the combos through getFilter. The filter combo
 * lists the service's user filters behind a leading null entry meaning none, and an event-bus
 * subscriber rebuilds that list when filters change. The subscriber is unregistered when the
 * dialog closes through OK, Cancel, Escape or the close button.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.gui.components.ComboCellRenderer;
import com.ixmemex.evlador.gui.forms.IndefiniteWaitDialog;
import com.ixmemex.evlador.model.GameTypeFilter;
import com.ixmemex.evlador.model.GroupedTableSize;
import com.ixmemex.evlador.sharkscope.SharkScopeFilter;
import com.ixmemex.evlador.sharkscope.SharkScopeFilterSettings;
import com.ixmemex.evlador.sharkscope.SharkScopeService;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.BrowserLauncher;
import com.ixmemex.evlador.util.Images;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.jgoodies.forms.builder.ButtonBarBuilder2;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.evlador.parser.logger.Log;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.commons.lang3.SystemUtils;
import org.jdesktop.swingx.JXHyperlink;

public class SharkScopeFilterDialog {

    /**
     * Package-private so other classes in this package can reach the underlying window.
     */
    final JDialog dialog;
    private final JComboBox<SharkScopeFilter> filterCombo;
    private final JComboBox<GameTypeFilter> gameTypeCombo;
    private final JComboBox<GroupedTableSize> tableSizeCombo;
    private final JButton okButton;
    /**
     * Set only by confirm and read by showDialog after the modal dialog has been hidden.
     */
    private boolean confirmed = false;
    /**
     * Kept so that cancel and confirm unregister the same subscriber object that createFilterCombo
     * registered.
     */
    private Object filtersSubscriber;

    public SharkScopeFilterDialog(Window owner) {
        JPanel panel = new JPanel();

        FormLayout layout = new FormLayout("right:pref, 4dlu, pref, 4dlu, pref, 4dlu, pref", "pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
        builder.setDefaultDialogBorder();

        // This call also assigns filtersSubscriber and registers it on the event bus, so the
        // subscriber lives from here until cancel or confirm.
        filterCombo = createFilterCombo();
        builder.append(Messages2.getMessage("sharkscopefilter.usefilter"), filterCombo, new JButton(new RefreshFiltersAction()), new JXHyperlink(new OpenWebsiteAction()));

        gameTypeCombo = createGameTypeCombo();
        builder.append(Messages2.getMessage("sharkscopefilter.whengametypeis"), gameTypeCombo);
        builder.nextLine();

        tableSizeCombo = createTableSizeCombo();
        builder.append(Messages2.getMessage("sharkscopefilter.andtablesizeis"), tableSizeCombo);
        builder.nextLine();

        okButton = new JButton(Messages2.getMessage("button.ok"));
        okButton.addActionListener(e -> confirm());

        JButton cancelButton = new JButton(Messages2.getMessage("button.cancel"));
        cancelButton.addActionListener(e -> cancel());

        ButtonBarBuilder2 buttonBuilder = new ButtonBarBuilder2();
        buttonBuilder.addGlue();
        buttonBuilder.addButton(okButton);
        buttonBuilder.addRelatedGap();
        buttonBuilder.addButton(cancelButton);

        builder.append(buttonBuilder.getPanel(), 7);

        // Application-modal, so setVisible(true) in showDialog blocks the caller until confirm or
        // cancel hides the dialog.
        dialog = new JDialog(owner, Messages2.getMessage("sharkscopefilter.title"), Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setContentPane(panel);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        dialog.getRootPane().setDefaultButton(okButton);
        // Closing the window is routed through cancel so the event-bus subscriber is always
        // unregistered.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
        // Escape cancels while focus is anywhere inside the panel.
        panel.registerKeyboardAction(e -> cancel(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        updateOkButton();
    }

    private static JComboBox<GameTypeFilter> createGameTypeCombo() {
        List<GameTypeFilter> list = new ArrayList<>();
        list.add(GameTypeFilter.ALL_GAME_TYPES);
        list.add(GameTypeFilter.ALL_HOLDEM);
        list.add(GameTypeFilter.LIMIT_TEXAS_HOLDEM);
        list.add(GameTypeFilter.NO_LIMIT_TEXAS_HOLDEM);
        list.add(GameTypeFilter.POT_LIMIT_HOLDEM);
        list.add(GameTypeFilter.ALL_OMAHA);
        list.add(GameTypeFilter.NO_LIMIT_OMAHA);
        list.add(GameTypeFilter.POT_LIMIT_OMAHA);
        GameTypeFilter[] gameTypes = list.toArray(new GameTypeFilter[0]);

        JComboBox<GameTypeFilter> combo = new JComboBox<>(gameTypes);
        // All eight game-type choices show without a scrollbar.
        combo.setMaximumRowCount(gameTypes.length);
        // Windows gets its own cell renderer; other systems keep the look-and-feel default.
        if (SystemUtils.IS_OS_WINDOWS) {
            combo.setRenderer(new ComboCellRenderer());
        }
        return combo;
    }

    /**
     * Returns null when the user cancels, otherwise the settings built from the combos.
     */
    public static SharkScopeFilterSettings showFilterDialog(Window owner) {
        SharkScopeFilterDialog dialog = new SharkScopeFilterDialog(owner);
        if (dialog.showDialog()) {
            return dialog.getFilter();
        } else {
            return null;
        }
    }

    /**
     * When lock is true, only the saved filter can be changed. An empty Optional means the user
     * cancelled.
     */
    public static Optional<SharkScopeFilterSettings> editFilter(Window owner, SharkScopeFilterSettings settings, boolean lock) {
        SharkScopeFilterDialog dialog = new SharkScopeFilterDialog(owner);
        dialog.gameTypeCombo.setEnabled(!lock);
        dialog.tableSizeCombo.setEnabled(!lock);

        JComboBox<SharkScopeFilter> combo = dialog.filterCombo;
        int count = combo.getItemCount();
        if (settings.getSavedFilterName() != null) {
            // Starts at 1 to skip the leading null entry, which has no name. If no filter name
            // matches, the combo keeps its initial selection, the none entry.
            for (int i = 1; i < count; i++) {
                if (combo.getItemAt(i).getName().equals(settings.getSavedFilterName())) {
                    combo.setSelectedIndex(i);
                    break;
                }
            }
        } else {
            combo.setSelectedIndex(0);
        }

        // For these non-editable combos, a value that is not in the list leaves the current
        // selection unchanged.
        dialog.gameTypeCombo.setSelectedItem(settings.getGameTypes());
        dialog.tableSizeCombo.setSelectedItem(settings.getTableSize());
        if (dialog.showDialog()) {
            return Optional.of(dialog.getFilter());
        } else {
            return Optional.empty();
        }
    }

    /**
     * Re-checked after every model swap made by the subscriber.
     */
    private void updateOkButton() {
        okButton.setEnabled(filterCombo.getItemCount() != 0);
    }

    private JComboBox<GroupedTableSize> createTableSizeCombo() {
        GroupedTableSize[] values = GroupedTableSize.values();
        return new JComboBox<>(values);
    }

    private JComboBox<SharkScopeFilter> createFilterCombo() {
        // Copied into a new list so that inserting the null entry does not touch the service's own
        // list.
        List<SharkScopeFilter> userFilters = Lists.newArrayList(SharkScopeService.getInstance().getUserFilters());
        userFilters.add(0, null);

        SharkScopeFilter[] filters = userFilters.toArray(new SharkScopeFilter[0]);
        final JComboBox<SharkScopeFilter> combo = new JComboBox<>(filters);
        final ListCellRenderer renderer = combo.getRenderer();
        combo.setRenderer(new FilterCellRenderer(renderer));
        // The anonymous subscriber is registered here and unregistered when the dialog closes.
        filtersSubscriber = new Object() {

            @Subscribe
            public void onFiltersChanged(ImmutableList<SharkScopeFilter> changedFilters) {
                List<SharkScopeFilter> userFilters = Lists.newArrayList(SharkScopeService.getInstance().getUserFilters());
                userFilters.add(0, null);

                SharkScopeFilter[] filters = userFilters.toArray(new SharkScopeFilter[0]);
                SwingUtilities.invokeLater(() -> {
                    combo.setModel(new DefaultComboBoxModel<>(filters));
                    updateOkButton();
                    // Repacks so the dialog resizes to fit new, possibly longer filter names.
                    dialog.pack();
                });
            }
        };
        AppEventBus.getInstance().register(filtersSubscriber);

        return combo;
    }

    /**
     * Hiding the modal dialog unblocks showDialog with confirmed still false, and dispose releases
     * the window's resources.
     */
    private void cancel() {
        AppEventBus.getInstance().unregister(filtersSubscriber);
        dialog.setVisible(false);
        dialog.dispose();
    }

    /**
     * Identical to cancel except that it sets confirmed first, which is what showDialog returns.
     */
    private void confirm() {
        confirmed = true;
        AppEventBus.getInstance().unregister(filtersSubscriber);
        dialog.setVisible(false);
        dialog.dispose();
    }

    /**
     * The none entry becomes a null saved-filter name. Table size and game type are taken as
     * selected.
     */
    public SharkScopeFilterSettings getFilter() {
        SharkScopeFilter filter = (SharkScopeFilter) filterCombo.getSelectedItem();
        GroupedTableSize tableSize = (GroupedTableSize) tableSizeCombo.getSelectedItem();
        GameTypeFilter gameTypes = (GameTypeFilter) gameTypeCombo.getSelectedItem();
        return new SharkScopeFilterSettings(filter == null ? null : filter.getName(), tableSize, gameTypes);
    }

    private boolean showDialog() {
        dialog.setVisible(true);
        return confirmed;
    }

    private static class OpenWebsiteAction extends AbstractAction {

        public OpenWebsiteAction() {
            super(Messages2.getMessage("sharkscopefilter.createfiltersonsharkscopewebsite"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Opens the advanced search page on the configured SharkScope host in the system
            // browser.
            BrowserLauncher.open("http://" + SharkScopeService.getServerHost() + "/#Player-Statistics/Advanced-Search");
        }
    }

    private static class RefreshFiltersAction extends AbstractAction {

        private RefreshFiltersAction() {
            super(null, Images.loadIcon("refresh.png"));
            putValue(SHORT_DESCRIPTION, Messages2.getMessage("sharkscopefilter.refresh.tooltip"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The wait dialog is parented to the button's window when the event comes from a
            // component, and to no window otherwise.
            Object source = e.getSource();
            Window owner;
            if (source instanceof Component) {
                owner = SwingUtilities.getWindowAncestor((Component) source);
            } else {
                owner = null;
            }

            final IndefiniteWaitDialog waitDialog = IndefiniteWaitDialog.createForWindow(owner, "SharkScope Filter", Messages2.getMessage("sharkscopefilter.fetching"));
            // Fetches user metadata off the event thread. done logs any failure as a warning and
            // closes the wait dialog whether or not the fetch worked.
            SwingWorker worker = new SwingWorker() {

                @Override
                protected Object doInBackground() {
                    SharkScopeService.getInstance().fetchUserMetadata();
                    return null;
                }

                @Override
                protected void done() {
                    try {
                        get();
                    } catch (InterruptedException | ExecutionException ex) {
                        Log.warning("Unable to refresh SharkScope filters: " + ex.getMessage());
                    }
                    waitDialog.setVisible(false);
                    waitDialog.dispose();
                }
            };
            // The worker starts before the wait dialog is shown, so the fetch runs even if
            // setVisible blocks until done hides the dialog.
            worker.execute();

            waitDialog.setVisible(true);
        }
    }

    /**
     * Wraps the combo's original renderer and hands it only a display string, which keeps the
     * look-and-feel appearance. A SharkScopeFilter shows its name and sets its description as a
     * tooltip, and the null entry shows the localized none text.
     */
    private static class FilterCellRenderer extends DefaultListCellRenderer implements ListCellRenderer<Object> {

        private final ListCellRenderer delegate;

        public FilterCellRenderer(ListCellRenderer delegate) {
            this.delegate = delegate;
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            String name;
            if (value instanceof SharkScopeFilter) {
                SharkScopeFilter filter = (SharkScopeFilter) value;
                name = filter.getName();
                setToolTipText(filter.getDescription());
            } else {
                name = Messages2.getMessage("sharkscopefilter.none");
            }
            return delegate.getListCellRendererComponent(list, name, index, isSelected, cellHasFocus);
        }
    }
}
