/*
 * Provides a Swing editor for user-defined statistic formulas. The user picks statistics from a
 * filterable list to insert into a text area, gets live checks on the title and formula, and can
 * save, delete or clear a formula through CustomFormulaService. Saved formulas are reloaded on a
 * background SwingWorker. Shared state ties the handlers together: currentFormulaId marks the
 * formula being edited, savedState is the baseline for unsaved-change prompts, previousIndex
 * records the last accepted combo selection, and suppressEvents makes the combo listener ignore
 * selections made in code. The constructor order matters, because every init and bind method uses
 * components that buildLayout creates.
 */
package com.ixmemex.evlador.gui.forms;

import com.ixmemex.evlador.customformulas.CustomFormula;
import com.ixmemex.evlador.customformulas.CustomFormulaPlayerFiller;
import com.ixmemex.evlador.customformulas.CustomFormulaProcessor;
import com.ixmemex.evlador.customformulas.CustomFormulaService;
import com.ixmemex.evlador.customformulas.FormulaTextUtils;
import com.ixmemex.evlador.customformulas.FormulaVariables;
import com.ixmemex.evlador.gui.CheckIcon;
import com.ixmemex.evlador.gui.CrossIcon;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.gui.hud.HudLayouts;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.preferences.PreferencesDialog;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.TableStatsService;
import com.ixmemex.evlador.statistics.PlayerStatisticsReport;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.Function;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.undo.UndoManager;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds one editing session; its whole UI hangs off rootPanel, which getComponent exposes for
 * embedding, and all dialogs use that panel's parent as owner.
 */
public class CustomFormulaEditorForm {

    /**
     * Shared processor used for syntax checks (generateSample), variable extraction, previews
     * against real statistics and reloading formulas after changes.
     */
    private final CustomFormulaProcessor formulaEngine = CustomFormulaProcessor.getInstance();

    /**
     * Accepts one or more ASCII letters, digits, underscores or hyphens: "VPIP_3b" matches, while
     * "my stat" (space) and an empty string do not.
     */
    private static final Pattern namePattern = Pattern.compile("^[a-zA-Z0-9_-]+$");
    /**
     * Length is checked apart from the pattern so the user gets a separate message; "ABCDEFGHIJK"
     * (11 characters) passes the pattern but fails this limit.
     */
    private static final int MAX_TITLE_LENGTH = 10;

    /**
     * Stays null until the first background reload finishes, so code that reads it before then
     * checks for null.
     */
    private List<CustomFormula> customFormulas = null;
    private JPanel rootPanel;
    private JButton saveButton;
    private JButton deleteButton;
    private JButton validateButton;
    private JTextArea formulaArea;
    private JTextField descriptionField;
    private JTextField titleField;
    private JList<FormulaVariables.StatisticOption> formulaList;
    private JTextField filterField;
    private JScrollPane listScrollPane;
    private JScrollPane formulaScrollPane;
    /**
     * Unfiltered source list; applyFilter narrows it into the JList model without changing it.
     */
    private List<FormulaVariables.StatisticOption> allStatistics = new ArrayList<>();

    private JLabel introLabel;
    private JLabel titleLabel;
    private JLabel descriptionLabel;
    private JLabel selectLabel;
    private JLabel maxFormulasLabel;
    private JLabel selectedDescriptionLabel;

    private JLabel validationLabel;

    private JLabel statusLabel;

    // Live validation
    private JLabel titleErrorLabel;
    /**
     * The save button is enabled only while both formulaValid and titleValid are true; each is
     * kept current by its live status method.
     */
    private boolean formulaValid;
    private boolean titleValid;
    /**
     * While true, the combo action listener returns at once, so selections changed in code trigger
     * no discard prompt and no form reload.
     */
    private boolean suppressEvents;
    private static final Color GREEN = new Color(0x1D7A3A);
    private static final Color RED = new Color(0xC33C3B);

    /**
     * The limit applies only to new formulas (null id), so an existing one can still be edited at
     * the cap. Null id with 15 stored gives true, null with 14 gives false, and id 7 with 15 gives
     * false.
     */
    static boolean isFormulaLimitReached(Integer currentFormulaId, int currentFormulaCount) {
        return currentFormulaId == null && currentFormulaCount >= 15;
    }

    /**
     * buildLayout must run first because the init and bind methods use its components.
     * reloadFormulas then fills the combo asynchronously, so the combo may still be empty when the
     * clear click runs.
     */
    public CustomFormulaEditorForm() {
        buildLayout();

        initFormulaList();
        bindActions();
        bindFormulaCombo();

        reloadFormulas();

        // The fields and savedState are all empty here, so confirmDiscardChanges returns true
        // without a dialog, and the click just resets the form and previousIndex.
        clearButton.doClick();

        // Called explicitly because setting empty text on an already empty document fires no
        // document event, so the labels and save button would otherwise keep their initial state.
        updateTitleStatus();
        updateFormulaStatus();
    }

    private void bindActions() {
        // Validation has two stages: a synchronous syntax check with an error dialog, then an
        // asynchronous run against loaded statistics that reports into validationLabel.
        validateButton.addActionListener(e -> {
            String text = getFormulaText();
            if (text.isEmpty()) {
                return;
            }
            try {
                formulaEngine.generateSample(text);
            } catch (IllegalArgumentException e1) {
                MessageDialogs.showError(
                        getComponent().getParent(),
                        translate("custom.formula.editor.formula.error"),
                        e1.getMessage(),
                        translate("button.close"));
                return;
            }

            runValidationTest(text);
        });

        // Save runs in this order: formula limit, name rules, formula syntax, persist, rename in
        // HUD layouts, snapshot, confirmation, then reload. It returns at the first failed check.
        saveButton.addActionListener(e -> {
            if ((customFormulas != null) && isFormulaLimitReached(currentFormulaId, customFormulas.size())) {
                MessageDialogs.showError(
                        getComponent().getParent(),
                        translate("custom.formula.editor.formula.error.too.many"),
                        "",
                        translate("button.close"));
                return;
            }

            String formulaName = titleField.getText();

            // Repeats the live title rules here, on the untrimmed text, so the action itself
            // refuses a name that does not match.
            if (StringUtils.isBlank(formulaName) || !namePattern.matcher(formulaName).matches()) {
                MessageDialogs.showError(
                        getComponent().getParent(),
                        translate("custom.formula.editor.formula.title.error"),
                        "",
                        translate("button.close"));
                return;
            }

            if (formulaName.length() > MAX_TITLE_LENGTH) {
                MessageDialogs.showError(
                        getComponent().getParent(),
                        translate("custom.formula.editor.formula.title.error.too.long"),
                        "",
                        translate("button.close"));
                return;
            }

            String equation = getFormulaText();
            try {
                formulaEngine.generateSample(equation);
            } catch (IllegalArgumentException e1) {
                MessageDialogs.showError(
                        getComponent().getParent(),
                        translate("custom.formula.editor.formula.error"),
                        e1.getMessage(),
                        translate("button.close"));
                return;
            }

            String formulaDescription = descriptionField.getText();
            // Locale.ENGLISH keeps the upper-casing independent of the default locale; under a
            // Turkish locale, for example, "i" would otherwise become a dotted capital.
            String upperCaseName = formulaName.toUpperCase(Locale.ENGLISH);

            // Looked up before addFormula while customFormulas still holds the stored list, so a
            // rename can be detected by comparing the old and new names afterwards.
            String oldName = findFormulaName(currentFormulaId);

            List<String> variables = formulaEngine.extractVariables(equation);

            // Joins the non-blank extracted variables with commas and drops the trailing comma:
            // ["VPIP", "", "PFR"] becomes "VPIP,PFR".
            StringBuilder variableBuf = new StringBuilder();
            for (String variable : variables) {
                if (StringUtils.isBlank(variable)) {
                    continue;
                }
                variableBuf.append(variable).append(",");
            }
            String variableStr = variableBuf.substring(0, variableBuf.length() - 1);

            // Passes currentFormulaId, which is null for a formula not yet stored, together with
            // the entered name, description, marked equation and variable list.
            CustomFormulaService.getInstance().addFormula(
                    currentFormulaId, formulaName, formulaDescription, equation, variableStr);

            // HUD layouts refer to formulas by name, so they are rewritten only when an existing
            // formula's stored name differs from the upper-cased new name.
            if (oldName != null && !oldName.equals(upperCaseName)) {
                HudLayouts.renameCustomFormulaInLayouts(oldName, upperCaseName);
            }

            // Taking the snapshot right after persisting makes the saved text count as unchanged,
            // so later navigation does not ask to discard it.
            saveSnapshot();

            MessageDialogs.showWarning(
                    getComponent().getParent(),
                    translate("custom.formula.editor.formula.saved"),
                    "",
                    translate("button.ok"));
            // The processor and player filler reload first. pendingSelectName then makes
            // setFormulas reselect the saved formula and set its id, so a further save updates
            // that entry.
            try {
                formulaEngine.loadFormulas();
                CustomFormulaPlayerFiller.getInstance().requestRefresh();
                pendingSelectName = formulaName;
                reloadFormulas();
            } catch (RuntimeException ex) {
                Log.error("Cannot refresh custom formulas: " + ex.getMessage());
            }
        });

        deleteButton.addActionListener(e -> {
            if (currentFormulaId == null) {
                return;
            }

            // Index 0 is always the "new formula" placeholder that setFormulas inserts, so it
            // never maps to a stored formula.
            if (formulaCombo.getSelectedIndex() == 0) {
                return; // no formula selected
            }

            String okText = translate("button.ok");
            String cancelText = translate("button.cancel");

            boolean yes = MessageDialogs.confirmQuestion(
                    getComponent().getParent(),
                    translate("custom.formula.editor.delete.formula.confirm", titleField.getText()),
                    translate("custom.formula.editor.delete.formula.confirm.subtitle"),
                    okText, cancelText);
            if (!yes) {
                return;
            }

            CustomFormula currentFormula = null;
            String currentFormulaName = "";
            // Finds the stored formula by id in the cached list so its name is available for the
            // layout and slot cleanup below.
            for (CustomFormula formula : customFormulas) {
                if (formula.getId() == currentFormulaId) {
                    currentFormula = formula;
                    currentFormulaName = formula.getName();
                    break;
                }
            }


            // Cleanup order: remove the formula from HUD layouts, release its statistic slot, save
            // HUD preferences, then remove it from storage.
            if (currentFormula != null) {
                HudLayouts.removeCustomFormulaFromLayouts(currentFormula.getName());
                HUDStatistic.releaseCustomFormulaSlot(currentFormula.getName());
                PreferencesDialog.getHudPreferences().save();
                CustomFormulaService.getInstance().removeFormula(currentFormulaId);

                try {
                    // reloadFormulas only starts a background worker, and clearFields resets the
                    // id and snapshot so the next save creates a new formula.
                    reloadFormulas();
                    formulaEngine.loadFormulas();
                    clearFields();
                    Log.info("CustomFormula '" + currentFormulaName + "' deleted and database entries purged.");
                } catch (Exception ex) {
                    // bail out
                }
            } else {
                Log.error("CustomFormulaEditorForm.deleteFormulaButtonActionPerformed: currentFormula is null");
            }
        });

        // Clears only after the user accepts losing unsaved edits, then moves the combo back to
        // the placeholder under suppressEvents so the combo listener neither prompts again nor
        // reloads the form.
        clearButton.addActionListener(e -> {
            if (!confirmDiscardChanges()) {
                return;
            }
            clearFields();
            if (formulaCombo.getItemCount() > 0) {
                suppressEvents = true;
                try {
                    formulaCombo.setSelectedIndex(0); // reverts to "new formula"
                } finally {
                    suppressEvents = false;
                }
            }
            // previousIndex is now 0 either way — keep it in sync
            previousIndex = 0;
        });

        // Shows translated example formulas in an information dialog kept on top.
        examplesButton.addActionListener(e -> showExamples());
    }

    private void showExamples() {
        MessageDialogs.showInformationOnTop(
                getComponent().getParent(),
                translate("custom.formula.editor.formula.show.examples"),
                translate("custom.formula.editor.formula.show.examples.text"),
                translate("button.close"),
                true);
    }

    // Runs the formula against the loaded ring-game statistics and shows the result
    private void runValidationTest(String equation) {
        validationLabel.setText(translate("custom.formula.editor.formula.validation.test.results"));

        // Loads ring-game statistics with the processor's default filter as a FutureTask; the
        // runner executes it at medium priority and passes the resulting report to refreshProc.
        FutureTask<PlayerStatisticsReport> f = TableStatsService.getInstance().loadTableStats(CustomFormulaProcessor.defaultFilter(), TableType.RING_GAMES);

        Function<PlayerStatisticsReport, Void> refreshProc = new Function<PlayerStatisticsReport, Void>() {
            @Override
            public Void apply(PlayerStatisticsReport report) {
                String errorMessage = null;
                // With a null report, errorMessage stays null and the success text is shown;
                // otherwise preview returns null on success or an error text.
                if (report != null) {
                    errorMessage = formulaEngine.preview(equation, report);
                }

                if (errorMessage == null) {
                    validationLabel.setText(translate("custom.formula.editor.formula.validation.success"));
                    return null;
                }

                // Newlines become <br> inside the html wrapper so multi-line errors show as
                // separate lines in the JLabel.
                errorMessage = errorMessage.trim();
                errorMessage = errorMessage.replace("\n", "<br>");
                validationLabel.setText("<html>" + errorMessage + "</html>");
                return null;
            }
        };

        DatabaseQueryRunner runner = new DatabaseQueryRunner<>(f, refreshProc);
        runner.execute(DatabaseTaskPriority.MEDIUM);
    }

    /**
     * Scans the cached list linearly; returns null for a null id, a list not yet loaded, or an id
     * with no match.
     */
    private String findFormulaName(Integer formulaId) {
        if (formulaId == null) {
            return null;
        }

        if (customFormulas == null) {
            return null;
        }

        for (CustomFormula formula : customFormulas) {
            if (formula.getId() == formulaId) {
                return formula.getName();
            }
        }
        return null;
    }

    private void initFormulaList() {

        formulaArea.setText("");
        // Statistics come from FormulaVariables once; applyFilter only narrows this list and never
        // reloads it.
        allStatistics = FormulaVariables.getAllStatistics();
        setStatistics(allStatistics);
        // The renderer shows each option's label and builds a tooltip with its name, value type
        // and plain formula.
        formulaList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public java.awt.Component getListCellRendererComponent(JList<?> list, Object value,
                                                                   int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof FormulaVariables.StatisticOption s) {
                    setText(s.getLabel());
                    setToolTipText(buildStatisticTooltip(s));
                }
                return this;
            }
        });
        formulaList.addListSelectionListener(e -> {
            // Skips intermediate events while a selection is still being dragged, so the
            // description label updates once per settled choice.
            if (!e.getValueIsAdjusting()) {
                updateSelectedDescription();
            }
        });

        // Filter field
        filterField = new JTextField();
        filterField.setToolTipText(translate("sharkscopefilter.filter"));
        filterField.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
            @Override public void insertUpdate(javax.swing.event.DocumentEvent e) { applyFilter(); }
            @Override public void removeUpdate(javax.swing.event.DocumentEvent e) { applyFilter(); }
            @Override public void changedUpdate(javax.swing.event.DocumentEvent e) { applyFilter(); }
        });
        JPanel filterHeader = new JPanel(new java.awt.BorderLayout(4, 0));
        filterHeader.add(new JLabel(" " + translate("sharkscopefilter.filter") + " "), java.awt.BorderLayout.WEST);
        filterHeader.add(filterField, java.awt.BorderLayout.CENTER);
        listScrollPane.setColumnHeaderView(filterHeader);

        formulaList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                if (!SwingUtilities.isLeftMouseButton(evt)) {
                    return;
                }
                // locationToIndex returns the nearest cell even for clicks below the last item, so
                // the bounds check below rejects clicks on empty space.
                int idx = formulaList.locationToIndex(evt.getPoint());
                if (idx < 0) {
                    return;
                }
                Rectangle bounds = formulaList.getCellBounds(idx, idx);
                if (bounds == null || !bounds.contains(evt.getPoint())) {
                    return; // only insert when clicking directly on the item
                }
                // The statistic's formula is unwrapped before insertion, so the text area holds
                // the plain form that getFormulaText marks again.
                insertStatistic(FormulaTextUtils.unwrapVariable(formulaList.getModel().getElementAt(idx).getFormula()));
            }
        });

        updateSelectedDescription();
    }

    /**
     * Runs on every formula edit. Empty text clears the status and marks the formula invalid;
     * otherwise generateSample on the marked text decides between a green check and a red cross
     * with the unwrapped error message.
     */
    private void updateFormulaStatus() {
        if (formulaArea.getText().trim().isEmpty()) {
            statusLabel.setIcon(null);
            statusLabel.setText(" ");
            formulaValid = false;
            updateSaveEnabled();
            return;
        }
        try {
            formulaEngine.generateSample(getFormulaText());
            formulaValid = true;
            statusLabel.setForeground(GREEN);
            statusLabel.setIcon(new CheckIcon(statusLabel.getFont().getSize()));
            statusLabel.setText("");
        } catch (IllegalArgumentException ex) {
            formulaValid = false;
            statusLabel.setForeground(RED);
            statusLabel.setIcon(new CrossIcon(statusLabel.getFont().getSize()));
            statusLabel.setText("<html>" + FormulaTextUtils.unwrapVariable(ex.getMessage()) + "</html>");
        }
        updateSaveEnabled();
    }

    /**
     * Checks the trimmed title. An empty title shows no message but still counts as invalid; the "
     * " placeholder keeps the label's height so the layout does not jump.
     */
    private void updateTitleStatus() {
        String title = titleField.getText().trim();
        if (title.isEmpty()) {
            titleValid = false;
            titleErrorLabel.setText(" ");
        } else if (!namePattern.matcher(title).matches()) {
            titleValid = false;
            titleErrorLabel.setText(wrapHtml(translate("custom.formula.editor.formula.title.error")));
        } else if (title.length() > MAX_TITLE_LENGTH) {
            titleValid = false;
            titleErrorLabel.setText(wrapHtml(translate("custom.formula.editor.formula.title.error.too.long")));
        } else {
            titleValid = true;
            titleErrorLabel.setText(" ");
        }
        updateSaveEnabled();
    }

    private static String wrapHtml(String s) {
        return "<html>" + s + "</html>";
    }

    private static String translate(String key, Object... args) {
        return Translations.translate(key, args);
    }

    /**
     * The check covers calls made before buildButtonPanel has created the button.
     */
    private void updateSaveEnabled() {
        if (saveButton != null) {
            saveButton.setEnabled(formulaValid && titleValid);
        }
    }

    /**
     * Tooltip lines: bold name, translated type (percentage or integer), then the unwrapped
     * formula in italics.
     */
    private static String buildStatisticTooltip(FormulaVariables.StatisticOption s) {
        return "<html><b>" + s.getName() + "</b>"
                + "<br>" + translate(s.isPercentage() ? "hudstatistictype.percentage" : "hudstatistictype.integer")
                + "<br><i>" + FormulaTextUtils.unwrapVariable(s.getFormula()) + "</i></html>";
    }

    /**
     * Expands a single-character delete into removal of the whole token around it, so a variable
     * name is never left half-deleted.
     */
    private void installRemoveFilter(JTextArea area) {
        AbstractDocument doc = (AbstractDocument) area.getDocument();
        doc.setDocumentFilter(new DocumentFilter() {
            @Override
            public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
                // Multi-char removal (cut / paste-over) → normal behaviour
                if (length != 1) {
                    super.remove(fb, offset, length);
                    return;
                }

                String text = fb.getDocument().getText(0, fb.getDocument().getLength());
                // Backspace removes the character before the caret, so the caret sits one past the
                // removed offset; Delete leaves the caret at the offset.
                boolean isBackspace = area.getCaretPosition() == offset + 1;

                // findTokenRange returns {start, length}, matching the arguments super.remove
                // expects, and uses the processor's variable names to recognise tokens.
                int[] range = FormulaTextUtils.findTokenRange(
                        text, isBackspace ? offset + 1 : offset, isBackspace,
                        CustomFormulaProcessor.getInstance().getVariableNames());

                // Always delete the whole token
                super.remove(fb, range[0], range[1]);
            }
        });
    }

    /**
     * Records every document edit, including the whole-token removals made by the filter. Binds
     * undo to menu-shortcut+Z and redo to menu-shortcut+Shift+Z or +Y; the menu shortcut is Ctrl
     * or Cmd depending on the platform.
     */
    private void installUndoRedo(JTextArea area) {
        UndoManager undo = new UndoManager();
        area.getDocument().addUndoableEditListener(undo);

        int menuMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
        InputMap im = area.getInputMap(JComponent.WHEN_FOCUSED);
        ActionMap am = area.getActionMap();

        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, menuMask), "pcp-undo");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, menuMask | KeyEvent.SHIFT_DOWN_MASK), "pcp-redo");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, menuMask), "pcp-redo");

        am.put("pcp-undo", new AbstractAction() {
            // canUndo and canRedo guard the calls, so pressing the keys with an empty history does
            // nothing instead of throwing.
            @Override public void actionPerformed(ActionEvent e) { if (undo.canUndo()) undo.undo(); }
        });
        am.put("pcp-redo", new AbstractAction() {
            @Override public void actionPerformed(ActionEvent e) { if (undo.canRedo()) undo.redo(); }
        });
    }

    /**
     * The text area holds plain names; markVariables turns them into the marked form the processor
     * parses, using its known variable names.
     */
    private String getFormulaText() {
        return FormulaTextUtils.markVariables(
                formulaArea.getText(), CustomFormulaProcessor.getInstance().getVariableNames());
    }

    private void updateSelectedDescription() {
        FormulaVariables.StatisticOption selected = formulaList.getSelectedValue();
        selectedDescriptionLabel.setText(selected == null ? " " : selected.getLabel());
    }

    private void setStatistics(List<FormulaVariables.StatisticOption> items) {
        // setListData replaces the whole model, so the list shows exactly the given items.
        formulaList.setListData(items.toArray(new FormulaVariables.StatisticOption[0]));
    }

    /**
     * Matches the query without regard to case against the name and formula joined by a space; an
     * empty or all-space query restores the full list.
     */
    private void applyFilter() {
        String query = filterField.getText().trim();
        if (query.isEmpty()) {
            setStatistics(allStatistics);
            return;
        }
        List<FormulaVariables.StatisticOption> filtered = new ArrayList<>();
        for (FormulaVariables.StatisticOption s : allStatistics) {
            if (FormulaTextUtils.containsIgnoreCase(s.getName() + " " + s.getFormula(), query)) {
                filtered.add(s);
            }
        }
        setStatistics(filtered);
    }

    private void insertStatistic(String variable) {
        // Clamps the caret into [0, text length] before using it as a substring end and insert
        // position.
        int caret = Math.max(0, Math.min(formulaArea.getCaretPosition(), formulaArea.getText().length()));
        // appendTerm receives the text before the caret and the variable, and returns the string
        // to insert there.
        String startNew = FormulaTextUtils.appendTerm(formulaArea.getText().substring(0, caret), variable);
        formulaArea.insert(startNew, caret);
        // Moving the caret past the inserted text lets repeated clicks keep adding terms in order.
        formulaArea.setCaretPosition(caret + startNew.length());
        formulaArea.requestFocusInWindow();
    }

    /**
     * Reads formulas on a background thread; done() runs on the Swing event thread, where
     * setFormulas updates the combo, and any failure is only logged.
     */
    private void reloadFormulas() {
        new SwingWorker<List<CustomFormula>, Void>() {
            @Override
            protected List<CustomFormula> doInBackground() {
                return loadFormulas();
            }

            @Override
            protected void done() {
                try {
                    setFormulas(get());
                } catch (Exception e) {
                    Log.error("Cannot read custom formulas: " + e.getMessage());
                }
            }

            protected List<CustomFormula> loadFormulas() {
                return CustomFormulaService.getInstance().getFormulas();
            }
        }.execute();
    }

    /** {@code saved} and the current values are {@code {title, description, formula}}. */
    static boolean isSnapshotChanged(String[] saved, String title, String description, String formula) {
        // Any field that differs counts as a change, and the comparison is exact: saved {"A", "",
        // ""} against "A ", "", "" reports true.
        return !saved[0].equals(title) || !saved[1].equals(description) || !saved[2].equals(formula);
    }

    /**
     * Baseline for unsaved-change detection; it is refreshed when a formula is loaded, saved or
     * cleared.
     */
    private String[] savedState = {"", "", ""};
    /**
     * Last combo index the user confirmed, used to roll the combo back when a discard prompt is
     * cancelled.
     */
    private int previousIndex = 0;

    private void saveSnapshot() {
        savedState = new String[]{titleField.getText(), descriptionField.getText(), formulaArea.getText()};
    }

    /**
     * Returns true without a dialog when nothing changed since the snapshot; otherwise returns the
     * user's choice to discard.
     */
    private boolean confirmDiscardChanges() {
        if (!isSnapshotChanged(savedState, titleField.getText(), descriptionField.getText(), formulaArea.getText())) {
            return true;
        }
        return MessageDialogs.confirmQuestion(
                getComponent().getParent(),
                translate("custom.formula.editor.unsaved.discard"),
                "",
                translate("custom.formula.editor.unsaved.discard.button"),
                translate("button.cancel"));
    }

    /**
     * Resetting the id makes the next save create a new formula, and the snapshot keeps the
     * emptied form from counting as changed. The setText calls fire the status listeners.
     */
    private void clearFields() {
        titleField.setText("");
        descriptionField.setText("");
        formulaArea.setText("");
        validationLabel.setText(" ");
        currentFormulaId = null;
        saveSnapshot();
    }

    /**
     * Rebuilds the combo with the placeholder at index 0 and formula names from index 1, under
     * suppressEvents, because removeAllItems and addItem change the selection and would otherwise
     * trigger the combo listener.
     */
    private void setFormulas(List<CustomFormula> formulas) {
        customFormulas = formulas;
        suppressEvents = true;
        try {
            formulaCombo.removeAllItems();
            formulaCombo.addItem("<" + translate("custom.formula.editor.formula.new.formula") + ">");
            for (CustomFormula c : formulas) {
                formulaCombo.addItem(c.getName());
            }
            // After a save, the stored formula is selected again so further saves update it.
            if (pendingSelectName != null) {
                // Matches without regard to case and selects i + 1 to skip the placeholder: with
                // formulas [A, B] and pending name "b", index 2 is selected.
                for (int i = 0; i < formulas.size(); i++) {
                    if (formulas.get(i).getName().equalsIgnoreCase(pendingSelectName)) {
                        currentFormulaId = formulas.get(i).getId();
                        formulaCombo.setSelectedIndex(i + 1);
                        break;
                    }
                }
                pendingSelectName = null;
            }
        } finally {
            suppressEvents = false;
        }
        // Rebuilding the list resets the selection to the placeholder unless a just-saved formula
        // is reselected, so previousIndex is synced to it and never goes negative.
        previousIndex = Math.max(0, formulaCombo.getSelectedIndex());
        // With no stored formulas, the combo and its label are disabled, since only the
        // placeholder remains.
        formulaCombo.setEnabled(!formulas.isEmpty());
        selectLabel.setEnabled(!formulas.isEmpty());
    }

    private void bindFormulaCombo() {
        // JComboBox fires an action even when the same item is chosen again, so an unchanged index
        // is ignored to avoid a needless prompt.
        formulaCombo.addActionListener(e -> {
            if (suppressEvents) {
                return;
            }
            int newIndex = formulaCombo.getSelectedIndex();
            if (newIndex == previousIndex) {
                return;
            }
            // If the user cancels, the combo is restored to previousIndex under suppressEvents,
            // which keeps the current edits in the form.
            if (!confirmDiscardChanges()) {
                suppressEvents = true;
                try {
                    formulaCombo.setSelectedIndex(previousIndex);
                } finally {
                    suppressEvents = false;
                }
                return;
            }
            previousIndex = newIndex;

            if (newIndex <= 0) {
                clearFields();
                return;
            }

            String selectedName = (String) formulaCombo.getSelectedItem();
            // Looks the formula up by exact name; if none matches, the form keeps its current
            // content.
            CustomFormula formula = customFormulas == null ? null
                    : customFormulas.stream()
                            .filter(f -> f.getName().equals(selectedName))
                            .findFirst()
                            .orElse(null);
            if (formula != null) {
                currentFormulaId = formula.getId();
                titleField.setText(formula.getName());
                descriptionField.setText(formula.getDescription());
                // Shows the equation in plain form; getFormulaText marks the variables again
                // before validation and saving.
                formulaArea.setText(FormulaTextUtils.unwrapVariable(formula.getEquation()));
                validationLabel.setText(" ");
                saveSnapshot();
            }
        });
    }

    /**
     * Null means the form describes a new formula. It is set when a stored formula is selected, or
     * reselected after a save, and cleared by clearFields.
     */
    private Integer currentFormulaId;
    /**
     * Name to reselect on the next setFormulas call, which clears it after one use.
     */
    private String pendingSelectName;
    private javax.swing.JComboBox<String> formulaCombo;
    private javax.swing.JButton clearButton;
    private javax.swing.JButton examplesButton;

    // =========================================================
    // Manual UI construction
    // =========================================================

    private void buildLayout() {
        // Top panel at the north; the centre is a split pane with the statistics list on the left
        // and the editor on the right. A resize weight of 0.35 gives the list 35% of any extra
        // width.
        rootPanel = new JPanel(new BorderLayout(14, 10));
        rootPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        rootPanel.add(buildTopPanel(), BorderLayout.NORTH);

        JSplitPane split = new JSplitPane(
                JSplitPane.HORIZONTAL_SPLIT, buildListPanel(), buildEditorPanel());
        split.setDividerLocation(320);
        split.setResizeWeight(0.35);
        split.setBorder(null);
        split.setContinuousLayout(true);
        rootPanel.add(split, BorderLayout.CENTER);
    }

    /**
     * Intro text above a row holding the formula selection combo and its label.
     */
    private JComponent buildTopPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 8));

        introLabel = new JLabel(translate("custom.formula.editor.description"));
        panel.add(introLabel, BorderLayout.NORTH);

        JPanel footer = new JPanel(new BorderLayout(8, 0));
        selectLabel = new JLabel(translate("custom.formula.editor.formula.select"));
        formulaCombo = new JComboBox<>();
        footer.add(selectLabel, BorderLayout.WEST);
        footer.add(formulaCombo, BorderLayout.CENTER);
        panel.add(footer, BorderLayout.SOUTH);

        return panel;
    }

    /**
     * Statistic list in a scroll pane, with the selected item's label and the examples button
     * below it.
     */
    private JComponent buildListPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 6));

        formulaList = new JList<>();
        listScrollPane = new JScrollPane(formulaList);
        listScrollPane.setPreferredSize(new Dimension(300, 380));
        panel.add(listScrollPane, BorderLayout.CENTER);

        examplesButton = new JButton(translate("custom.formula.editor.formula.show.examples"));

        selectedDescriptionLabel = new JLabel(" ");
        selectedDescriptionLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        JPanel bottom = new JPanel(new BorderLayout(6, 0));
        bottom.add(selectedDescriptionLabel, BorderLayout.CENTER);
        bottom.add(examplesButton, BorderLayout.EAST);
        panel.add(bottom, BorderLayout.SOUTH);

        return panel;
    }

    /**
     * Title and description form at the top, the formula text area in the centre and the buttons
     * below.
     */
    private JComponent buildEditorPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 8));

        JPanel metaPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(0, 0, 6, 8);
        c.anchor = GridBagConstraints.WEST;

        titleLabel = new JLabel(translate("custom.formula.editor.formula.title"));
        titleField = new JTextField();
        descriptionLabel = new JLabel(translate("custom.formula.editor.formula.description"));
        descriptionField = new JTextField();

        // Row 0: title label + field; row 1: inline title error
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        metaPanel.add(titleLabel, c);
        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        metaPanel.add(titleField, c);

        titleErrorLabel = new JLabel(" ");
        titleErrorLabel.setForeground(RED);
        c.gridx = 1;
        c.gridy = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        metaPanel.add(titleErrorLabel, c);

        // Row 2: description label + field
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        metaPanel.add(descriptionLabel, c);
        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        metaPanel.add(descriptionField, c);

        // Every title edit re-runs the live title check and updates the save button.
        titleField.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
            @Override public void insertUpdate(javax.swing.event.DocumentEvent e) { updateTitleStatus(); }
            @Override public void removeUpdate(javax.swing.event.DocumentEvent e) { updateTitleStatus(); }
            @Override public void changedUpdate(javax.swing.event.DocumentEvent e) { updateTitleStatus(); }
        });

        panel.add(metaPanel, BorderLayout.NORTH);

        formulaArea = new JTextArea();
        formulaArea.setLineWrap(true);
        formulaArea.setWrapStyleWord(true);
        // The remove filter and undo manager are installed before the status listener, and all
        // three act on the same document.
        installRemoveFilter(formulaArea);
        installUndoRedo(formulaArea);
        formulaArea.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
            @Override public void insertUpdate(javax.swing.event.DocumentEvent e) { updateFormulaStatus(); }
            @Override public void removeUpdate(javax.swing.event.DocumentEvent e) { updateFormulaStatus(); }
            @Override public void changedUpdate(javax.swing.event.DocumentEvent e) { updateFormulaStatus(); }
        });
        formulaScrollPane = new JScrollPane(formulaArea);
        formulaScrollPane.setPreferredSize(new Dimension(360, 150));
        panel.add(formulaScrollPane, BorderLayout.CENTER);

        panel.add(buildButtonPanel(), BorderLayout.SOUTH);

        return panel;
    }

    /**
     * Status and validation labels on top, the formula limit note in the middle, and four buttons
     * in a single row of equal widths (GridLayout with 1 row and any number of columns).
     */
    private JComponent buildButtonPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 8));

        statusLabel = new JLabel(" ");
        statusLabel.setVerticalTextPosition(SwingConstants.TOP);
        validationLabel = new JLabel(" ");

        JPanel statusPanel = new JPanel(new BorderLayout(0, 4));
        statusPanel.add(statusLabel, BorderLayout.NORTH);
        statusPanel.add(validationLabel, BorderLayout.SOUTH);
        panel.add(statusPanel, BorderLayout.NORTH);

        maxFormulasLabel = new JLabel(translate("custom.formula.editor.formula.maximumnumberofformulas"));

        validateButton = new JButton(translate("custom.formula.editor.formula.validate"));
        saveButton = new JButton(translate("custom.formula.editor.formula.save"));
        deleteButton = new JButton(translate("custom.formula.editor.delete.formula"));
        clearButton = new JButton(translate("custom.formula.editor.clear.fields"));

        JPanel buttons = new JPanel(new GridLayout(1, 0, 8, 0));
        buttons.add(validateButton);
        buttons.add(saveButton);
        buttons.add(deleteButton);
        buttons.add(clearButton);

        maxFormulasLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        panel.add(maxFormulasLabel, BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);

        return panel;
    }

    /**
     * Root panel for embedding; the action handlers use its parent as the owner of their dialogs.
     */
    public JComponent getComponent() {
        return rootPanel;
    }
}
