package com.ixmemex.evlador.currency;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;

import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The supported display currencies and their symbols. */
public final class CurrencyCodes {

    /** Display currency codes and their symbols, in menu order. */
    private static final Map<String, String> SYMBOLS = new LinkedHashMap<>();

    static {
        SYMBOLS.put("USD", "$");
        SYMBOLS.put("EUR", "€");
        SYMBOLS.put("GBP", "£");
        SYMBOLS.put("CAD", "C$");
        SYMBOLS.put("AUD", "A$");
        SYMBOLS.put("NZD", "NZ$");
        SYMBOLS.put("CNY", "¥");
        SYMBOLS.put("JPY", "JP¥");
        SYMBOLS.put("INR", "₹");
        // Symbols written before the amount end in a space so the number does not run into
        // letters; resolveCode strips that space before comparing.
        SYMBOLS.put("CHF", "CHF ");
        SYMBOLS.put("SEK", "SEK ");
        SYMBOLS.put("NOK", "NOK ");
        SYMBOLS.put("DKK", "DKK ");
        SYMBOLS.put("PLN", "zł ");
        SYMBOLS.put("CZK", "Kč ");
        SYMBOLS.put("HUF", "Ft ");
        SYMBOLS.put("RON", "lei ");
        SYMBOLS.put("BGN", "лв ");
        SYMBOLS.put("UAH", "₴");
        SYMBOLS.put("RUB", "₽");
        SYMBOLS.put("BRL", "R$");
        SYMBOLS.put("MXN", "MX$");
    }

    /** The display currencies, in menu order. */
    public static final List<String> SUPPORTED_CODES = List.copyOf(SYMBOLS.keySet());

    private CurrencyCodes() {}

    /** The currency code for a stored code/symbol pair, or null when neither is known.
     *  "Rs." and "Rs" are read as rupees. */
    static String resolveCode(String code, String symbol) {
        // A known code wins over the symbol, even when the two disagree.
        if (code != null && SYMBOLS.containsKey(code)) {
            return code;
        }
        if (symbol == null) {
            return null;
        }
        String stripped = symbol.strip();
        // Checked before the table, because the table holds only "₹" for rupees.
        if (stripped.equals("Rs.") || stripped.equals("Rs")) {
            return "INR";
        }
        for (Map.Entry<String, String> entry : SYMBOLS.entrySet()) {
            // The first match in menu order wins, so a symbol used by two entries would resolve to
            // the earlier code.
            if (entry.getValue().strip().equals(stripped)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** Blank for a known display currency code, otherwise the given symbol. */
    static String symbolOrNull(String code, String fallback) {
        // Returns the fallback when the code is null, empty or not in the table, as after
        // setCustomSymbol.
        return code != null && SYMBOLS.containsKey(code) ? "" : fallback;
    }

    /** The custom currency symbol, or empty when a known display currency is set. */
    public static String getDisplayCurrency() {
        return symbolOrNull(Preferences.getString(UserDefaults.DISPLAY_CURRENCY),
                Preferences.getString(UserDefaults.CURRENCY_SYMBOL));
    }

    /** The symbol a display currency shows with, or null for an unknown code. */
    public static String symbolFor(String code) {
        return SYMBOLS.get(code);
    }

    /** A currency's name in the given locale, starting with a capital; the code itself when
     *  the name is empty. */
    public static String displayName(String code, Locale locale) {
        // Currency.getInstance throws IllegalArgumentException for a code that is not ISO 4217,
        // and NullPointerException for null.
        String name = Currency.getInstance(code).getDisplayName(locale);
        if (name.isEmpty()) {
            return code;
        }
        // Example: a lower-case name such as "euro" becomes "Euro".
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /** The display currency's code, resolved from the stored code or symbol, or null when
     *  none is known. */
    public static String getDisplayLabel() {
        return resolveCode(Preferences.getString(UserDefaults.DISPLAY_CURRENCY),
                Preferences.getString(UserDefaults.CURRENCY_SYMBOL));
    }

    /** Sets the display currency and its symbol together. */
    public static void setDisplayCurrency(String code) {
        // Rejects null as well, because containsKey on the LinkedHashMap returns false for it.
        if (!SYMBOLS.containsKey(code)) {
            throw new IllegalArgumentException("Not a display currency: " + code);
        }
        Preferences.setString(UserDefaults.DISPLAY_CURRENCY, code);
        // Writing both keys keeps getDisplayCurrency returning empty and getDisplayLabel returning
        // this code.
        Preferences.setString(UserDefaults.CURRENCY_SYMBOL, SYMBOLS.get(code));
    }

    /** Sets a custom symbol and clears the display currency code. */
    public static void setCustomSymbol(String symbol) {
        // Clearing the code makes symbolOrNull return the custom symbol and makes resolveCode fall
        // back to matching the symbol.
        Preferences.setString(UserDefaults.DISPLAY_CURRENCY, "");
        Preferences.setString(UserDefaults.CURRENCY_SYMBOL, symbol);
    }
}
