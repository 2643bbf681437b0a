/*
 * A modal dialog that edits one group of linked player entries, kept in linkedModel as the working
 * list. The constructor seeds the list from the first player's existing group, or from that player
 * alone, and merges in the other given players and their groups. Search, add and remove actions
 * change the list only through addEntry, which skips duplicates, and removeSelected. Each of them
 * then calls refreshShownAs, which rebuilds the "shown as" combo and the Save button state.
 * Database lookups and saves run in SwingWorkers through DatabaseTaskService, and their done()
 * methods apply the results. A successful save closes the dialog.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.database.Database;
import com.ixmemex.evlador.database.HeroGroupResolver;
import com.ixmemex.evlador.database.PokerNetworkRegistry;
import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.services.DatabaseTaskService;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;

/**
 * The "Player Links..." dialog.
 * <p>
 * Shows the group of names linked with the selected player, lets the user find and add further
 * names, remove names, choose the name the group is shown as, and save or dissolve the group.
 */
public class PlayerLinksDialog extends JDialog {

    /**
     * Upper bound passed to the name search, so at most this many rows are loaded into the results
     * list.
     */
    private static final int MAX_SEARCH_RESULTS = 50;

    /**
     * Zero means the pre-selected player had no group; a positive value is the existing group's
     * id. It controls whether Unlink All is visible, whether Save stays enabled with fewer than
     * two names, and whether a looked-up group counts as "another" group.
     */
    private final int linkId;
    /**
     * Order matters: the entries of shownAsCombo are built in this same order, so a combo index is
     * also an index into this model.
     */
    private final DefaultListModel<SeatedPlayer> linkedModel = new DefaultListModel<>();
    private final DefaultListModel<SeatedPlayer> searchResultsModel = new DefaultListModel<>();
    private final JList<SeatedPlayer> linkedList = new JList<>(linkedModel);
    private final JList<SeatedPlayer> searchResultsList = new JList<>(searchResultsModel);
    /**
     * Holds display strings only; getSelectedEntry maps the selected index back to the
     * SeatedPlayer at the same position in linkedModel.
     */
    private final JComboBox<String> shownAsCombo = new JComboBox<>();
    private final JTextField findField = new JTextField(18);
    private final JTextField addNewField = new JTextField(14);
    private final JComboBox<PokerNetwork> networkCombo = new JComboBox<>();
    /**
     * A single space rather than an empty string keeps the label's height when there is no
     * message.
     */
    private final JLabel statusLabel = new JLabel(" ");
    private final JButton saveButton = new JButton(Translations.get("playerlinks.dialog.save"));

    /**
     * Opens the dialog for the given players; the first one is pre-selected.
     */
    public static void show(Window parent, List<SeatedPlayer> names) {
        // Because the dialog is application-modal, setVisible blocks until it is closed.
        PlayerLinksDialog dialog = new PlayerLinksDialog(parent, names);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
    }

    private PlayerLinksDialog(Window parent, List<SeatedPlayer> names) {
        super(parent, Translations.get("playerlinks.dialog.title"),
                Dialog.ModalityType.APPLICATION_MODAL);

        // The list must hold at least one player; get(0) throws on an empty list.
        SeatedPlayer preSelected = names.get(0);
        final var group = HeroGroupResolver.findGroup(preSelected.getSeat());
        linkId = group == null ? 0 : group.getId();
        // An existing group's members are added without the duplicate check; only later additions
        // go through addEntry.
        final var initialLinked = group == null ? List.of(preSelected) : group.getMembers();
        initialLinked.forEach(linkedModel::addElement);
        // the other given players join the list, together with any group they already belong to
        for (SeatedPlayer rest : names.subList(1, names.size())) {
            final var restGroup = HeroGroupResolver.findGroup(rest.getSeat());
            if (restGroup == null) {
                addEntry(rest);
            } else {
                restGroup.getMembers().forEach(this::addEntry);
            }
        }
        // The group's own display entry is selected if it has one; otherwise the pre-selected
        // player is.
        refreshShownAs(group == null ? preSelected : group.getShownAs());

        linkedList.setVisibleRowCount(5);
        searchResultsList.setVisibleRowCount(6);
        searchResultsList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    addSelected();
                }
            }
        });
        findField.addActionListener(e -> search());

        var removeButton = new JButton(Translations.get("playerlinks.dialog.remove"));
        removeButton.addActionListener(e -> removeSelected());
        var findButton = new JButton(Translations.get("playerlinks.dialog.find.button"));
        findButton.addActionListener(e -> search());
        var addButton = new JButton(Translations.get("playerlinks.dialog.add"));
        addButton.addActionListener(e -> addSelected());
        var addNewButton = new JButton(Translations.get("playerlinks.dialog.addnew.button"));
        addNewButton.addActionListener(e -> addNewPlayer());
        addNewField.addActionListener(e -> addNewPlayer());
        // make sure the network of the pre-selected player is offered
        List<PokerNetwork> networks = new ArrayList<>(PokerNetworkRegistry.getInstance().getNetworks());
        // The pre-selected player's network may be missing from the registry, so it is put first
        // to make sure setSelectedItem below can select it.
        if (!networks.contains(preSelected.getPokerNetwork())) {
            networks.add(0, preSelected.getPokerNetwork());
        }
        networks.forEach(networkCombo::addItem);
        networkCombo.setSelectedItem(preSelected.getPokerNetwork());

        var cancelButton = new JButton(Translations.get("button.cancel"));
        cancelButton.addActionListener(e -> dispose());
        // The members are copied on the event thread, so the background save works on a fixed
        // snapshot and not on the live list model.
        saveButton.addActionListener(e -> saveLinks(new ArrayList<>(toList(linkedModel)), getSelectedEntry()));
        var unlinkAllButton = new JButton(Translations.get("playerlinks.dialog.unlinkall"));
        // An empty member list takes the fewer-than-two branch in saveLinks, which deletes the
        // existing group.
        unlinkAllButton.addActionListener(e -> saveLinks(List.of(), null));
        // only a group that exists can be un-linked
        unlinkAllButton.setVisible(linkId > 0);

        // The fixed-width div makes the HTML label wrap its text at 380 pixels instead of growing
        // the dialog.
        var explanation = new JLabel("<html><div style='width:380px'>"
                + Translations.get("playerlinks.dialog.explanation") + "</div></html>");

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        // One constraints object is reused for every add, so each field stays in effect for later
        // components until it is changed again.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 8, 0);
        c.weightx = 1;
        panel.add(explanation, c);

        c.insets = new Insets(4, 0, 2, 0);
        panel.add(new JLabel(Translations.get("playerlinks.dialog.names")), c);
        c.gridwidth = 1;
        c.fill = GridBagConstraints.BOTH;
        // Vertical weight lets the linked-names list take up extra height when the dialog is
        // resized.
        c.weighty = 1;
        panel.add(new JScrollPane(linkedList), c);

        c.gridx = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTH;
        c.insets = new Insets(4, 6, 2, 0);
        panel.add(removeButton, c);

        c.gridx = 0;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(8, 0, 2, 0);
        JPanel shownAsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        shownAsPanel.add(new JLabel(Translations.get("playerlinks.dialog.shownas") + " "));
        shownAsPanel.add(shownAsCombo);
        panel.add(shownAsPanel, c);

        c.insets = new Insets(12, 0, 2, 0);
        panel.add(new JLabel(Translations.get("playerlinks.dialog.find")), c);
        JPanel findPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        findPanel.add(findField);
        findPanel.add(Box.createHorizontalStrut(6));
        findPanel.add(findButton);
        c.insets = new Insets(2, 0, 2, 0);
        panel.add(findPanel, c);

        c.gridwidth = 1;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        // The results list also gets vertical weight, so the two lists share any extra height.
        panel.add(new JScrollPane(searchResultsList), c);
        c.gridx = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTH;
        c.insets = new Insets(2, 6, 2, 0);
        panel.add(addButton, c);

        c.gridx = 0;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(12, 0, 2, 0);
        panel.add(new JLabel("<html><div style='width:380px'>"
                + Translations.get("playerlinks.dialog.addnew.label") + "</div></html>"), c);
        JPanel addNewPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        addNewPanel.add(addNewField);
        addNewPanel.add(Box.createHorizontalStrut(6));
        addNewPanel.add(networkCombo);
        addNewPanel.add(Box.createHorizontalStrut(6));
        addNewPanel.add(addNewButton);
        c.insets = new Insets(2, 0, 2, 0);
        panel.add(addNewPanel, c);

        c.insets = new Insets(4, 0, 0, 0);
        panel.add(statusLabel, c);

        JPanel buttonRow = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
        buttonRow.setBorder(BorderFactory.createEmptyBorder(0, 12, 12, 12));
        buttonRow.add(unlinkAllButton);
        buttonRow.add(cancelButton);
        buttonRow.add(saveButton);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(buttonRow, BorderLayout.SOUTH);
        // Enter triggers Save through the default button; Escape closes the dialog without saving.
        getRootPane().setDefaultButton(saveButton);
        getRootPane().registerKeyboardAction(e -> dispose(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        updateSaveEnabled();
    }

    /** Searches the database for players matching the find field. */
    private void search() {
        String match = findField.getText().trim();
        // Terms shorter than two characters after trimming (for example "a ") only show a hint and
        // run no query.
        if (match.length() < 2) {
            statusLabel.setText(Translations.get("playerlinks.dialog.find.tooshort"));
            return;
        }
        statusLabel.setText(" ");
        new SwingWorker<List<SeatedPlayer>, Void>() {
            @Override
            protected List<SeatedPlayer> doInBackground() {
                // The query runs on the worker thread through the database task service; done()
                // later receives its result.
                return DatabaseTaskService.getInstance()
                        .runCallable(() -> Database.PlayerSearch.findByName(match, MAX_SEARCH_RESULTS));
            }

            @Override
            protected void done() {
                // The old results are cleared before get(), so a failed search leaves the list
                // empty; the failure is only logged.
                searchResultsModel.clear();
                try {
                    get().forEach(searchResultsModel::addElement);
                    if (searchResultsModel.isEmpty()) {
                        statusLabel.setText(Translations.get("playerlinks.dialog.nomatch"));
                    }
                } catch (InterruptedException | ExecutionException e) {
                    Log.error("Searching players to link failed", e);
                }
            }
        }.execute();
    }

    private void addSelected() {
        // remember which name was shown as before
        SeatedPlayer anchor = getSelectedEntry();
        List<String> pulledGroups = new ArrayList<>();
        for (SeatedPlayer selected : searchResultsList.getSelectedValuesList()) {
            // a player that belongs to another group brings all of that group's names along
            final var history = HeroGroupResolver.findGroup(selected.getSeat());
            // A group whose id equals linkId is the group being edited, so only the entry itself
            // is added. Any other group brings in all of its members. For example, picking two
            // members of group 7 while editing group 3 adds group 7's members once, because
            // addEntry skips duplicates, but lists both picked names in the status.
            if (history != null && history.getId() != linkId) {
                history.getMembers().forEach(this::addEntry);
                pulledGroups.add(selected.toString());
            } else {
                addEntry(selected);
            }
        }
        statusLabel.setText(pulledGroups.isEmpty() ? " "
                : Translations.get("playerlinks.dialog.pulledin", String.join(", ", pulledGroups)));
        refreshShownAs(anchor);
    }

    /** The entry chosen in the "shown as" box, or the first entry if none is chosen. */
    private SeatedPlayer getSelectedEntry() {
        int index = shownAsCombo.getSelectedIndex();
        List<SeatedPlayer> entries = toList(linkedModel);
        // A negative index (no selection) or an out-of-range index falls back to the first entry,
        // and null is returned only when the list is empty. For example, index 2 with three
        // entries returns the third entry.
        return index >= 0 && index < entries.size() ? entries.get(index)
                : (entries.isEmpty() ? null : entries.get(0));
    }

    /** Adds a name, typed together with its network, to the linked list. */
    private void addNewPlayer() {
        String name = addNewField.getText().trim();
        PokerNetwork network = (PokerNetwork) networkCombo.getSelectedItem();
        // A blank name or no selected network is ignored without any message.
        if (name.isEmpty() || network == null) {
            return;
        }
        // Names longer than 32 characters are rejected, and the limit is shown in the message.
        if (name.length() > 32) {
            statusLabel.setText(
                    Translations.get("playerlinks.dialog.addnew.toolong", 32));
            return;
        }
        // The anchor is captured on the event thread before the lookup starts, because the list
        // may change while the lookup runs.
        SeatedPlayer anchor = getSelectedEntry();
        new SwingWorker<Integer, Void>() {
            @Override
            protected Integer doInBackground() {
                return DatabaseTaskService.getInstance()
                        .runCallable(() -> Database.PlayerQueries.findPlayerId(network, name));
            }

            @Override
            protected void done() {
                try {
                    // Any id below zero becomes seat 0, so sameEntry compares this entry by
                    // network and name rather than by id; only a positive id is looked up for a
                    // group.
                    int existingId = get();
                    SeatedPlayer selected = new SeatedPlayer(
                            new Player(network, name), Math.max(existingId, 0));
                    // a name already in the database may belong to a group: pull in all of it
                    final var existing = existingId > 0
                            ? HeroGroupResolver.findGroup(existingId) : null;
                    if (existing != null && existing.getId() != linkId) {
                        existing.getMembers().forEach(PlayerLinksDialog.this::addEntry);
                        // The status shows the typed name, not the names of the members that were
                        // pulled in.
                        statusLabel.setText(Translations.get(
                                "playerlinks.dialog.pulledin", selected.toString()));
                    } else {
                        addEntry(selected);
                        statusLabel.setText(" ");
                    }
                    // The field is cleared only after a successful lookup; on failure the typed
                    // text stays.
                    addNewField.setText("");
                    refreshShownAs(anchor);
                } catch (InterruptedException | ExecutionException e) {
                    Log.error("Looking up a new name to link failed", e);
                }
            }
        }.execute();
    }

    /**
     * Adds an entry to the linked list, unless the same entry (see sameEntry) is there already.
     */
    private void addEntry(SeatedPlayer entry) {
        // Linear scan over a snapshot of the list; the new entry is appended only if no existing
        // entry matches.
        for (SeatedPlayer existing : toList(linkedModel)) {
            if (sameEntry(existing, entry)) {
                return;
            }
        }
        linkedModel.addElement(entry);
    }

    private static boolean sameEntry(SeatedPlayer existing, SeatedPlayer candidate) {
        // Two entries without a database id (seat 0 or less) match when their network is the same
        // object and their names are equal. In every other case, seats are compared, so an entry
        // with seat 0 never matches one with seat 12.
        if (existing.getSeat() <= 0 && candidate.getSeat() <= 0) { // neither has a database id
            return existing.getPokerNetwork() == candidate.getPokerNetwork()
                    && existing.getName().equals(candidate.getName());
        }
        return existing.getSeat() == candidate.getSeat();
    }

    private void removeSelected() {
        SeatedPlayer anchor = getSelectedEntry();
        int[] indices = linkedList.getSelectedIndices();
        // remove from the end so the remaining indices stay valid
        for (int i = indices.length - 1; i >= 0; i--) {
            linkedModel.remove(indices[i]);
        }
        // If the anchor itself was removed, refreshShownAs finds no match and explicitly
        // re-selects nothing.
        refreshShownAs(anchor);
    }

    /** Rebuilds the "shown as" choices from the linked list, re-selecting the anchor if present. */
    private void refreshShownAs(SeatedPlayer anchor) {
        shownAsCombo.removeAllItems();
        int reSelect = -1;
        for (SeatedPlayer entry : toList(linkedModel)) {
            if (anchor != null && sameEntry(entry, anchor)) {
                // The current item count is the index the next addItem will get, so reSelect
                // matches the entry's position in linkedModel. If several entries match, the last
                // one wins.
                reSelect = shownAsCombo.getItemCount();
            }
            shownAsCombo.addItem(entry.toString());
        }
        if (reSelect >= 0) {
            shownAsCombo.setSelectedIndex(reSelect);
        }
        updateSaveEnabled();
    }

    private void updateSaveEnabled() {
        // an existing group may also be emptied by simply removing all of its names
        saveButton.setEnabled(linkedModel.size() >= 2 || linkId > 0);
    }

    /**
     * Saves the linked names in the background; with fewer than two names the existing group is
     * removed. Closes the dialog on success.
     */
    private void saveLinks(List<SeatedPlayer> members, SeatedPlayer display) {
        // Save is disabled while the save runs, so it cannot be started twice; it is re-enabled
        // only on failure.
        saveButton.setEnabled(false);
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() {
                DatabaseTaskService.getInstance().runCallable(() -> {
                    // With fewer than two members an existing group is deleted; without an
                    // existing group nothing is written.
                    if (members.size() < 2) {
                        if (linkId > 0) {
                            HeroGroupResolver.deleteGroup(linkId);
                        }
                    } else {
                        // linkId is passed through unchanged, so 0 is handed on when no group
                        // existed yet.
                        HeroGroupResolver.saveGroup(linkId, members, display);
                    }
                    return null;
                });
                return null;
            }

            @Override
            protected void done() {
                try {
                    get();
                    // The dialog closes only after get() returns without an exception.
                    dispose();
                } catch (InterruptedException | ExecutionException e) {
                    Log.error("Saving player links failed", e);
                    updateSaveEnabled();
                    // The cause's message is preferred because get() wraps the failure in an
                    // ExecutionException; String.valueOf turns a null message into the text
                    // "null".
                    MessageDialogs.showError(PlayerLinksDialog.this,
                            Translations.get("playerlinks.save.failed"),
                            String.valueOf(e.getCause() != null ? e.getCause().getMessage() : e.getMessage()),
                            Translations.get("button.ok"));
                }
            }
        }.execute();
    }

    /**
     * Copies the model into a new list, so callers can iterate over it while the model itself is
     * being changed.
     */
    private static List<SeatedPlayer> toList(DefaultListModel<SeatedPlayer> model) {
        List<SeatedPlayer> result = new ArrayList<>(model.size());
        for (int i = 0; i < model.size(); i++) {
            result.add(model.get(i));
        }
        return result;
    }

}
