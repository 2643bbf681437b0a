/*
 * Builds the general preferences view: a currency choice and a starting bankroll field laid out in
 * a JGoodies form inside a borderless scroll pane. Combo items are written as "CODE - symbol", and
 * a selection is parsed back into the symbol. That symbol is registered with CurrencyCodes, and
 * the warning label below the inputs is revealed. Edits to the bankroll field write the field's
 * value to preferences in cents. The one warning label is shared between the layout and every
 * listener that can reveal it.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.currency.CurrencyCodes;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.preferences.LimitedDocument;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.sharkscope.SharkScopeDataSet;
import com.ixmemex.evlador.sharkscope.SharkScopeController;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.Icons;
import com.ixmemex.evlador.util.NightViewColors;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.common.collect.Maps;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class GeneralPreferencesPanel {

    /**
     * Built in the constructor so every listener made during buildPanel refers to the same label;
     * once made visible it is never hidden again.
     */
    private final JLabel stakeWarningLabel;

    public GeneralPreferencesPanel() {
        stakeWarningLabel = createWarningLabel();
    }

    private JLabel createWarningLabel() {
        final Icon icon = Icons.errorIcon;
        final JLabel retval = new JLabel(Translations.translate("preferences.general.changestakeeffectwhenyourestartpokercopilot", AppConstants.EMPTY_ARGS), icon, SwingConstants.CENTER);
        WindowHelper.styleComponent(retval);
        return retval;
    }

    public JComponent buildPanel() {
        final JPanel panel = new JPanel();
        panel.setBackground(NightViewColors.panelBackgroundColor);
        // Five columns: a narrow indent, a gap, a right-aligned label, a gap and a growing field
        // column. Each row below appends an empty string into the indent column before its label
        // and component.
        final FormLayout layout = new FormLayout("10dlu, 4dlu, right:pref, 4dlu, left:pref:grow", "pref");
        final DefaultFormBuilder formBuilder = new DefaultFormBuilder(layout, panel);
        formBuilder.setDefaultDialogBorder();

        formBuilder.append("");
        // The two-argument append returns the label it creates, so setFont styles the label rather
        // than the combo box.
        formBuilder.append(Translations.translate("preferences.general.currencysymbol"), createCurrencyBox()).setFont(FontUtils.getNormalLabelFont());
        formBuilder.nextLine();

        formBuilder.append("");
        formBuilder.append(Translations.translate("preferences.general.startingbankroll"), createBankrollField()).setFont(FontUtils.getNormalLabelFont());
        formBuilder.nextLine();

        formBuilder.append("");
        // Two empty cells push the warning label into the field column, under the inputs.
        formBuilder.append("");
        formBuilder.append(stakeWarningLabel);
        formBuilder.nextLine();
        stakeWarningLabel.setVisible(false);

        JScrollPane rootPane = new JScrollPane(panel);
        rootPane.setBorder(BorderFactory.createEmptyBorder());
        return rootPane;
    }

    private JComboBox<String> createCurrencyBox() {
        // Compared case-insensitively against each symbol. The loop keeps going after a match, so
        // the last matching entry is selected; with no match, the combo keeps its default
        // selection of the first item added.
        final String userCurrencySymbol = Preferences.getString(UserDefaults.CURRENCY_SYMBOL);
        final SharkScopeDataSet metadata = SharkScopeController.getInstance().getMetadata();
        final Map<String, String> currencyMap;
        // The data set's metadata map is used when available; otherwise three fallback codes are
        // used. A HashMap gives no fixed item order.
        if (metadata != null) {
            currencyMap = metadata.getMetadata();
        } else {
            currencyMap = Maps.newHashMap();
            currencyMap.put("USD", "$");
            currencyMap.put("EUR", "€");
            currencyMap.put("GBP", "£");
        }
        final Collection<String> codes = currencyMap.keySet();
        final JComboBox<String> retval = new JComboBox<>();
        int i = 0;
        for (String fullCode : codes) {
            final String currencySymbol = currencyMap.get(fullCode);
            retval.addItem(fullCode + " - " + currencySymbol);
            if (userCurrencySymbol.equalsIgnoreCase(currencySymbol)) {
                retval.setSelectedIndex(i);
            }
            i++;
        }
        // Added after the initial selection, so setting the stored symbol while building does not
        // trigger the warning.
        retval.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String selected = (String) ((JComboBox) e.getSource()).getSelectedItem();
                // Example: "EUR - €" has "- " at index 4, so the substring starts at 6 and yields
                // "€".
                String result = selected.substring(selected.indexOf("- ") + 2);
                showCurrencyWarning(result.trim());
            }
        });
        return retval;
    }

    private JTextField createCurrencySymbolField() {
        final String userCurrencySymbol = Preferences.getString(UserDefaults.CURRENCY_SYMBOL);
        // Limits the symbol to 3 characters; every insert, remove or change passes the whole
        // current text to showCurrencyWarning.
        final LimitedDocument document = new LimitedDocument(3);
        document.addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                showCurrencyWarning(currentText());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                showCurrencyWarning(currentText());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                showCurrencyWarning(currentText());
            }

            private String currentText() {
                try {
                    return document.getText(0, document.getLength());
                } catch (BadLocationException e1) {
                    throw new RuntimeException(e1);
                }
            }
        });
        // This JTextField constructor sets the initial text into the document, which fires
        // insertUpdate, so a non-blank stored symbol reveals the warning as soon as the field is
        // created.
        final JTextField retval = new JTextField(document, userCurrencySymbol, 3);
        return retval;
    }

    private NumberFormatter createBankrollFormatter() {
        final NumberFormatter retval = new NumberFormatter(NumberFormats.getTwoDecimalNumberFormat());
        // Bounds for the editing formatter; a typed value outside them is not committed.
        retval.setMinimum(-999999.0);
        retval.setMaximum(9999999.0);
        return retval;
    }

    private JTextField createBankrollField() {
        // The starting bankroll preference is stored in cents
        final int currentStartingBankroll = Preferences.getInt(UserDefaults.STARTING_BANKROLL);
        // DefaultFormatterFactory takes the default, display and edit formatters in that order:
        // the currency format is used when not editing, and the bounded two-decimal format while
        // editing.
        final JFormattedTextField retval = new JFormattedTextField(new DefaultFormatterFactory(
                new NumberFormatter(NumberFormats.getSymbolCurrencyFormat(false)),
                new NumberFormatter(NumberFormats.getSymbolCurrencyFormat(false)),
                createBankrollFormatter()));

        // Example: 12345 stored cents becomes 123.45 at scale 2; dividing by 100 at scale 2 is
        // exact, so rounding never applies.
        retval.setValue(BigDecimal.valueOf(currentStartingBankroll).divide(BigDecimal.valueOf(100), 2, RoundingMode.DOWN));
        retval.setColumns(10);
        // Saves on every document change, but getValue returns the last committed value, so typed
        // text that is not yet committed saves the previous value.
        retval.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                saveBankroll(retval);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                saveBankroll(retval);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                saveBankroll(retval);
            }
        });
        return retval;
    }

    private void saveBankroll(JFormattedTextField field) {
        final int startingBankroll = toCents((Number) field.getValue());
        Preferences.setInt(UserDefaults.STARTING_BANKROLL, startingBankroll);
    }

    private int toCents(Number value) {
        // A null value gives 0. Example: 123.45 goes through Double.toString to "123.45", times
        // 100 is 12345.00, and intValue gives 12345; any fraction of a cent is truncated.
        return value == null ? 0 : BigDecimal.valueOf(value.doubleValue()).multiply(BigDecimal.valueOf(100)).intValue();
    }

    private void showCurrencyWarning(String newValue) {
        // Blank or whitespace-only input is ignored. Any other value is registered as given,
        // untrimmed by this method.
        if (!newValue.trim().isEmpty()) {
            CurrencyCodes.setCustomSymbol(newValue);
            stakeWarningLabel.setVisible(true);
        }
    }


}
