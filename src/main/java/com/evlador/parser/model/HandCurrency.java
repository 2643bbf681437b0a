/*
 * Derives a hand's currency code from its raw text in three tiers: an ISO code written right after
 * a digit, then the first known currency symbol anywhere in the text, then a fixed euro default
 * for three networks.
 */
package com.evlador.parser.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the currency a hand was played in from its text.
 */
public final class HandCurrency {

    /**
     * The digit ties the code to an amount; for "5 USDT" the USD branch fails at the word boundary
     * because T follows, so the match moves on to USDT.
     */
    private static final Pattern CODE = Pattern.compile("\\d\\s?(USD|EUR|GBP|CAD|INR|CNY|SEK|USDT)\\b");
    private static final String SYMBOLS = "$\u20ac\u00a3\u20b9\u00a5";
    /**
     * Parallel to SYMBOLS: the symbol at index i maps to the code at index i, so a "$" found at
     * index 0 gives USD.
     */
    private static final String[] SYMBOL_CODES = {"USD", "EUR", "GBP", "INR", "CNY"};

    private HandCurrency() {
    }

    /**
     * The ISO code written after an amount (e.g. "$0.05/$0.10 USD") or else that of the first
     * currency symbol; for networks that play in euros only, EUR. Play money and tournament chips
     * have no currency, so null; a text without any sign of one also gives null.
     */
    public static String of(PokerNetwork network, String handText, boolean playMoney, boolean tournamentChips) {
        if (playMoney || tournamentChips || handText == null) {
            return null;
        }
        Matcher code = CODE.matcher(handText);
        if (code.find()) {
            return code.group(1);
        }
        for (int i = 0; i < handText.length(); i++) {
            int symbol = SYMBOLS.indexOf(handText.charAt(i));
            if (symbol >= 0) {
                return SYMBOL_CODES[symbol];
            }
        }
        if (network == PokerNetwork.WINAMAX_POKER || network == PokerNetwork.BETCLIC || network == PokerNetwork.BARRIERE_POKER) {
            return "EUR";
        }
        return null;
    }
}
