/*
 * Builds the general preferences form, with a currency selector and a starting bankroll field, and
 * writes each edit straight into the stored preferences as it happens. Each editor reads its
 * initial value from preferences when it is created. Its listener is attached only after that
 * value is set, so building the form stores nothing. A currency change also reveals a notice
 * label, which is hidden when the form is built and stays shown afterwards. The bankroll is kept
 * in preferences as a whole number of cents and shown as a decimal amount.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.preferences.LengthLimitedDocument;
import com.ixmemex.evlador.sharkscope.PlayerStatsData;
import com.ixmemex.evlador.sharkscope.SharkScopeService;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.common.collect.Maps;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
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
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import static com.ixmemex.evlador.preferences.Preferences.getInt;
import static com.ixmemex.evlador.preferences.Preferences.getString;
import static com.ixmemex.evlador.preferences.Preferences.setInt;
import static com.ixmemex.evlador.preferences.Preferences.setString;
import static com.ixmemex.evlador.preferences.UserDefaults.CURRENCY_SYMBOL;
import static com.ixmemex.evlador.preferences.UserDefaults.STARTING_BANKROLL;
import static com.ixmemex.evlador.translations.Messages2.getMessage;
import static com.ixmemex.evlador.util.AppSettings.APP_NAME;
import static com.ixmemex.evlador.util.ColorUtils.PANEL_BACKGROUND;

public class GeneralPreferencesPanel {

  /**
   * The same instance is placed in the form and made visible by saveCurrencySymbol, so a currency
   * change reveals the label the user already sees laid out.
   */
  private final JLabel changeNoticeLabel = createNoticeLabel();

  private JLabel createNoticeLabel() {
    Icon icon = com.ixmemex.evlador.util.Images.ERROR_ICON;
    JLabel label = new JLabel(getMessage("preferences.general.changestakeeffectwhenyourestartpokercopilot", APP_NAME), icon, JLabel.CENTER);
    WindowUtils.applyCompactStyle(label);
    return label;
  }

  public JComponent createContentPane() {
    JPanel panel = new JPanel();
    panel.setBackground(PANEL_BACKGROUND);

    // The columns are an indent, a gap, the right-aligned caption, a gap and the growing editor.
    // Each row starts with an empty label that fills the indent column.
    FormLayout layout = new FormLayout("10dlu, 4dlu, right:pref, 4dlu, left:pref:grow", "pref");
    DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
    builder.setDefaultDialogBorder();

    builder.append("");
    // append returns the caption label it created, so the font applies to the caption and not to
    // the combo box.
    builder.append(getMessage("preferences.general.currencysymbol"), createCurrencyBox()).setFont(Fonts.getLabelFont());
    builder.nextLine();

    builder.append("");
    builder.append(getMessage("preferences.general.startingbankroll"), createBankrollField()).setFont(Fonts.getLabelFont());
    builder.nextLine();

    // Two empty labels fill the indent and caption columns, so the notice lines up under the
    // editors.
    builder.append("");
    builder.append("");
    builder.append(changeNoticeLabel);
    builder.nextLine();

    // The notice stays hidden until the first non-blank currency symbol is saved.
    changeNoticeLabel.setVisible(false);

    JScrollPane scrollPane = new JScrollPane(panel);
    scrollPane.setBorder(BorderFactory.createEmptyBorder());
    return scrollPane;
  }

  private JComboBox<String> createCurrencyBox() {
    String symbol = getString(CURRENCY_SYMBOL);
    PlayerStatsData metadata = SharkScopeService.getInstance().getMetadata();
    Map<String, String> currencySymbols;
    // Without service metadata a fixed map of three currencies is used, and its iteration order is
    // whatever the hash map yields.
    if (metadata != null) {
      currencySymbols = metadata.getCurrencySymbols();
    } else {
      currencySymbols = Maps.newHashMap();
      currencySymbols.put("USD", "$");
      currencySymbols.put("EUR", "\u20AC");
      currencySymbols.put("GBP", "\u00A3");
    }
    Collection<String> keys = currencySymbols.keySet();
    final JComboBox<String> currencyBox = new JComboBox<>();

    // The counter tracks the item position, because the map offers no index of its own.
    int i = 0;
    // Items read "code - symbol", for example "EUR - €". The stored symbol is compared with each
    // value, and if several codes share it the last match stays selected. With no match the first
    // item stays selected, because Swing selects the first element added to an empty model.
    for (String key : keys) {
      String value = currencySymbols.get(key);
      currencyBox.addItem(key + " - " + value);
      if (value != null && value.equals(symbol)) {
        currencyBox.setSelectedIndex(i);
      }
      i += 1;
    }

    // The listener is attached after the loop, so the initial population and selection are not
    // saved.
    currencyBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String selectedItem = (String) ((JComboBox) e.getSource()).getSelectedItem();
        if (selectedItem != null) {
          // Everything after the first "- " is taken as the symbol. For "GBP - £", indexOf gives
          // 4, so the substring starts at 6 and yields "£".
          String currencySymbol = selectedItem.substring(selectedItem.indexOf("- ") + 2).trim();
          saveCurrencySymbol(currencySymbol);
        }
      }
    });

    return currencyBox;
  }

  /**
   * A text-field editor for the symbol. It uses a LengthLimitedDocument created with 3 and a
   * 3-column field. Every insert, removal or attribute change saves the whole current text, and
   * saveCurrencySymbol ignores blank text.
   */
  private JTextField createCurrencyField() {
    String currencySymbol = getString(CURRENCY_SYMBOL);

    final LengthLimitedDocument document = new LengthLimitedDocument(3);
    document.addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        saveCurrencySymbol(currentText());
      }

      public void removeUpdate(DocumentEvent e) {
        saveCurrencySymbol(currentText());
      }

      public void changedUpdate(DocumentEvent e) {
        saveCurrencySymbol(currentText());
      }

      private String currentText() {
        try {
          // Reading the full length of the document cannot exceed its bounds, so the checked
          // exception is only rethrown unchecked.
          return document.getText(0, document.getLength());
        } catch (BadLocationException e) {
          throw new RuntimeException(e);
        }
      }
    });
    return new JTextField(document, currencySymbol, 3);
  }

  private NumberFormatter createBankrollFormatter() {
    // This formatter is used only while editing and accepts -999999 to 9999999. That keeps the
    // stored cents between -99999900 and 999999900, inside int range.
    NumberFormatter formatter = new NumberFormatter(NumberFormats.createEditFormat());
    formatter.setMinimum(-999999.0);
    formatter.setMaximum(9999999.0);
    return formatter;
  }

  private JTextField createBankrollField() {
    int startingBankroll = getInt(STARTING_BANKROLL);

    // The factory takes default, display and edit formatters in that order. The first two show the
    // plain display format, and the bounded formatter applies while the field has focus.
    final JFormattedTextField textField = new JFormattedTextField(new DefaultFormatterFactory(
            new NumberFormatter(NumberFormats.createDisplayFormat(false)),
            new NumberFormatter(NumberFormats.createDisplayFormat(false)),
            createBankrollFormatter()));
    // Stored cents become a two-decimal amount, rounded toward zero. For example, 12345 becomes
    // 123.45.
    textField.setValue(BigDecimal.valueOf(startingBankroll).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_DOWN));
    textField.setColumns(10);
    // The listener is added after setValue, so the initial text does not write back. Each change
    // saves getValue(), which is the last committed value rather than the text being typed. The
    // reformatting after a commit fires the listener again with the new value.
    textField.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        saveBankroll(textField);
      }

      public void removeUpdate(DocumentEvent e) {
        saveBankroll(textField);
      }

      public void changedUpdate(DocumentEvent e) {
        saveBankroll(textField);
      }
    });
    return textField;
  }

  private void saveBankroll(JFormattedTextField textField) {
    Number value = (Number) textField.getValue();
    int cents = toCents(value);
    setInt(STARTING_BANKROLL, cents);
  }

  /**
   * Null becomes 0. BigDecimal.valueOf works from the double's shortest decimal form, so 123.45
   * becomes exactly 12345. Any fraction of a cent is cut off by intValue.
   */
  private int toCents(Number value) {
    return value == null ? 0 : BigDecimal.valueOf(value.doubleValue()).multiply(BigDecimal.valueOf(100)).intValue();
  }

  private void saveCurrencySymbol(String currencySymbol) {
    // Blank or whitespace-only input is ignored. Otherwise the symbol is stored as given and the
    // restart notice is shown.
    if (!currencySymbol.trim().isEmpty()) {
      setString(CURRENCY_SYMBOL, currencySymbol);
      changeNoticeLabel.setVisible(true);
    }
  }

}
