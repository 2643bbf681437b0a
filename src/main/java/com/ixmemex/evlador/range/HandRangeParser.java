/*
 * Turns comma-separated range text into a HandRange by parsing each token on its own and taking
 * the union of the resulting hand strings. parseToken picks a branch from the token's length, dash
 * and last character. The branch helpers validate ranks against RANKS and expand them through the
 * pairHands, suitedHands, offsuitHands and offsuitOnlyHands generators. Any unrecognised shape or
 * rank ends in RangeParseException. Each hand is two cards joined by one space, so hands merge as
 * duplicates only when their strings match exactly, card order included.
 */
package com.ixmemex.evlador.range;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Parses comma-separated card range text into a {@link HandRange}: a set of hands, each of which consists of a pair of cards.
 *
 * Each card is written as one lowercase character for the rank and one for the suit, and the two cards
 * of a hand are separated by a space, such as "ah kh" (ace of hearts, king of hearts).
 */

public class HandRangeParser {

    private static final String SUITS = "hsdc";
    /**
     * Ranks run from strongest to weakest, so a smaller index means a higher rank; every range
     * helper compares indexOf values from this string, and -1 marks a character that is not a
     * rank.
     */
    private static final String RANKS = "akqjt98765432";

    // builds the list of all 52 cards
    private static List<String> buildAllHands() {
        List<String> cards = new ArrayList<String>();
        for (int i = 0; i < RANKS.length(); i++) {
            for (int j = 0; j < SUITS.length(); j++) {
                cards.add(""+RANKS.charAt(i)+SUITS.charAt(j));
            }
        }
        return ImmutableList.copyOf(cards);
    }

    /**
     * Holds the 52 cards in rank-then-suit order ("ah", "as", "ad", "ac", "kh", ...), which fixes
     * the card order inside the strings allHands builds.
     */
    private static final List<String> ALL_HANDS = buildAllHands();

    /**
     * Because all token sets go into one HashSet, overlapping tokens such as "aa, qq+" add each
     * hand once, and a single bad token aborts the whole parse.
     */
    public HandRange parse(String string) {

        // split drops trailing empty fields, so "aa," parses as "aa", but an empty input or a
        // leading or doubled comma yields an empty token that parseToken rejects.
        String[] fields = string.split(",");
        Set<String> result = new HashSet<String>();
        for (String s : fields) {
            result.addAll(parseToken(s));
        }

        return new HandRange(result);
    }

    private Set<String> parseToken(String text) {

        // A fixed locale makes "AKs" and "aks" parse alike whatever the default locale is, and
        // trimming removes the spaces around commas.
        text = text.toLowerCase(Locale.ENGLISH).trim();

        // token          = random | pair | dashed | plus | offsuit | suited
        // pair           = two ranks, e.g. "33" or "ak"
        // dashed         = pair "-" pair, or cards "o" "-" cards "o", or cards "s" "-" cards "s"   // e.g. "22-55", "a2s-a5s"
        // plus           = cards "+"    // "33+" means 33, 44, 55, 66, 77, 88, 99, TT, JJ, QQ, KK, AA
        // suited         = cards "s"
        // offsuit        = cards "o"

        if (text.equals("random")) {
            return allHands();
        }

        if (text.length() == 2) {
            return parsePair(text);
        }

        // Five characters with a dash fit only the pair-to-pair form such as "22-55"; parseDashed
        // rejects other five-character shapes like "ak-aq".
        if (text.length() == 5 && text.contains("-")) {
            return parseDashed(text);
        }

        // Seven-character dashed tokens go on only when both halves end in the same suffix, e.g.
        // "a2s-a5s"; a mix like "a2s-a5o" falls through every remaining check to the exception.
        if (text.length() == 7 && text.contains("-")) {
            if (text.charAt(2) == 's' && text.charAt(6) == 's') {
                return parseDashed(text);
            }
            if (text.charAt(2) == 'o' && text.charAt(6) == 'o') {
                return parseDashed(text);
            }
        }

        if (text.length() == 3 && text.endsWith("+")) {
            return parsePlus(text);
        }

        if (text.length() == 3 && text.endsWith("o")) {
            // An "o" suffix goes through offsuitOnlyHands, so "ako" gives the 12 combinations of
            // two different suits.
            return offsuitOnlyHands(text.charAt(0), text.charAt(1));
        }

        // Ranks are passed in the order written, so "aks" yields "ah kh" while "kas" yields "kh
        // ah"; the "o" branch above behaves the same way.
        if (text.length() == 3 && text.endsWith("s")) {
            return suitedHands(text.charAt(0), text.charAt(1));
        }

        throw new RangeParseException();
    }

    private Set<String> parsePlus(String text) {

        char firstChar = text.charAt(0);
        char secondChar = text.charAt(1);

        // Without this check an unknown rank would give index -1, and the pair loop below would
        // quietly return an empty set.
        if (RANKS.indexOf(firstChar) == -1 || RANKS.indexOf(secondChar) == -1) {
            throw new RangeParseException();
        }

        if (firstChar == secondChar) {
            // plus_pair
            int firstCharValue = RANKS.indexOf(firstChar);
            Set<String> result = new HashSet<String>();
            // The loop walks RANKS from index 0 down to the given rank, so "33+" (index 11)
            // collects the 12 pairs aa through 33, 72 hands in all.
            for (int i = 0; i <= firstCharValue; i++) {
                char c = RANKS.charAt(i);
                result.addAll(pairHands(c, c));
            }
            return result;
        } else {
            // plus
            int highValue = Math.min(RANKS.indexOf(firstChar), RANKS.indexOf(secondChar));
            int lowValue = Math.max(RANKS.indexOf(firstChar), RANKS.indexOf(secondChar));
            Set<String> result = new HashSet<String>();
            for (int i = highValue + 1; i <= lowValue; i++) {
                result.addAll(offsuitHands(RANKS.charAt(highValue), RANKS.charAt(i)));
            }
            return result;
        }
    }

    private Set<String> parsePair(String text) {
        char firstChar = text.charAt(0);
        char secondChar = text.charAt(1);

        if (RANKS.indexOf(firstChar) == -1 || RANKS.indexOf(secondChar) == -1) {
            throw new RangeParseException();
        }

        if (firstChar == secondChar) {
            // pair
            return pairHands(firstChar, firstChar);
        } else {
            // offsuit
            if (RANKS.indexOf(firstChar) < RANKS.indexOf(secondChar)) {
                return offsuitHands(firstChar, secondChar);
            } else {
                return offsuitHands(secondChar, firstChar);
            }
        }
    }

    private Set<String> parseDashed(String text) {

        // Only tokens containing a dash arrive here; each range helper orders its endpoints
        // itself, so "55-22" gives the same hands as "22-55".
        String[] fields = text.split("-");

        String firstField = fields[0];
        String secondField = fields[1];

        if (firstField.length() == 2 && secondField.length() == 2
                && firstField.charAt(0) == firstField.charAt(1) && secondField.charAt(0) == secondField.charAt(1)) {
            return pairRange(firstField, secondField);
        }

        if (firstField.length() == 3 && secondField.length() == 3
                && firstField.charAt(0) == secondField.charAt(0) && firstField.charAt(2) == secondField.charAt(2) && firstField.charAt(2) == 'o') {
            return offsuitRange(firstField, secondField);
        }

        if (firstField.length() == 3 && secondField.length() == 3
                && firstField.charAt(0) == secondField.charAt(0) && firstField.charAt(2) == secondField.charAt(2) && firstField.charAt(2) == 's') {
            return suitedRange(firstField, secondField);
        }

        throw new RangeParseException();
    }

    private Set<String> pairRange(String from, String to) {
        int firstValue;
        int secondValue;
        if (RANKS.indexOf(from.charAt(0)) < RANKS.indexOf(to.charAt(0))) {
            firstValue = RANKS.indexOf(from.charAt(0));
            secondValue = RANKS.indexOf(to.charAt(0));
        } else {
            firstValue = RANKS.indexOf(to.charAt(0));
            secondValue = RANKS.indexOf(from.charAt(0));
        }
        // Whichever half holds an unknown rank, its -1 is the smaller index and becomes
        // firstValue, so this one check covers both halves.
        if (firstValue == -1 || secondValue == -1) {
            throw new RangeParseException();
        }
        Set<String> result = new HashSet<String>();
        // Inclusive walk over indexes: "22-55" covers indexes 9 to 12, i.e. 55, 44, 33 and 22, 4
        // pairs of 6 hands, 24 in all.
        for (int i = firstValue; i <= secondValue; i++) {
            char c = RANKS.charAt(i);
            result.addAll(pairHands(c, c));
        }
        return result;
    }

    private Set<String> offsuitRange(String from, String to) {
        char fixedCard = from.charAt(0);
        int firstValue;
        int secondValue;
        if (RANKS.indexOf(from.charAt(1)) < RANKS.indexOf(to.charAt(1))) {
            firstValue = RANKS.indexOf(from.charAt(1));
            secondValue = RANKS.indexOf(to.charAt(1));
        } else {
            firstValue = RANKS.indexOf(to.charAt(1));
            secondValue = RANKS.indexOf(from.charAt(1));
        }
        if (firstValue == -1 || secondValue == -1) {
            throw new RangeParseException();
        }
        Set<String> result = new HashSet<String>();
        // "a2o-a5o" adds 12 hands for each of a5, a4, a3 and a2, 48 in all; if the varying rank
        // equals the fixed one, as in "aao-a2o", offsuitOnlyHands supplies that pair's 6 hands
        // instead.
        for (int i = firstValue; i <= secondValue; i++) {
            result.addAll(offsuitOnlyHands(fixedCard, RANKS.charAt(i)));
        }
        return result;
    }

    private Set<String> suitedRange(String from, String to) {
        char fixedCard = from.charAt(0);
        int firstValue;
        int secondValue;
        if (RANKS.indexOf(from.charAt(1)) < RANKS.indexOf(to.charAt(1))) {
            firstValue = RANKS.indexOf(from.charAt(1));
            secondValue = RANKS.indexOf(to.charAt(1));
        } else {
            firstValue = RANKS.indexOf(to.charAt(1));
            secondValue = RANKS.indexOf(from.charAt(1));
        }
        if (firstValue == -1 || secondValue == -1) {
            throw new RangeParseException();
        }
        Set<String> result = new HashSet<String>();
        for (int i = firstValue; i <= secondValue; i++) {
            // "a2s-a5s" gives 4 hands for each of a5, a4, a3 and a2, 16 in all; suitedHands also
            // validates the fixed rank, which is not checked here.
            result.addAll(suitedHands(fixedCard, RANKS.charAt(i)));
        }
        return result;
    }

    // pairHands gives 6 combinations, suitedHands 4, offsuitHands all 16 suit combinations of the two ranks

    private Set<String> pairHands(char firstChar, char secondChar) {
        if (RANKS.indexOf(firstChar) == -1 || RANKS.indexOf(secondChar) == -1) {
            throw new RangeParseException();
        }
        // Each unordered pair of the four suits appears once, in the same h, s, d, c order that
        // ALL_HANDS uses.
        return ImmutableSet.of(
                "" + firstChar + "h " + secondChar + "s",
                "" + firstChar + "h " + secondChar + "d",
                "" + firstChar + "h " + secondChar + "c",
                "" + firstChar + "s " + secondChar + "d",
                "" + firstChar + "s " + secondChar + "c",
                "" + firstChar + "d " + secondChar + "c" );
    }

    private Set<String> offsuitOnlyHands(char firstChar, char secondChar) {
        if (firstChar == secondChar) {
            return pairHands(firstChar, secondChar);
        }
        // The 16 combinations minus the 4 same-suit ones leave 12. Sets.difference returns a view,
        // not a copy, and calling suitedHands here is what rejects unknown ranks, since
        // offsuitHands checks none.
        return Sets.difference(offsuitHands(firstChar, secondChar), suitedHands(firstChar, secondChar));
    }

    private Set<String> suitedHands(char firstChar, char secondChar) {
        if (RANKS.indexOf(firstChar) == -1 || RANKS.indexOf(secondChar) == -1) {
            throw new RangeParseException();
        }
        return ImmutableSet.of(
                "" + firstChar + "h " + secondChar + "h",
                "" + firstChar + "s " + secondChar + "s",
                "" + firstChar + "d " + secondChar + "d",
                "" + firstChar + "c " + secondChar + "c");
    }

    /**
     * Performs no rank check; parsePlus and parsePair validate before calling it, and
     * offsuitOnlyHands relies on suitedHands.
     */
    private Set<String> offsuitHands(char firstChar, char secondChar) {
        return ImmutableSet.of(
                "" + firstChar + "h " + secondChar + "h",
                "" + firstChar + "h " + secondChar + "s",
                "" + firstChar + "h " + secondChar + "d",
                "" + firstChar + "h " + secondChar + "c",
                "" + firstChar + "s " + secondChar + "h",
                "" + firstChar + "s " + secondChar + "s",
                "" + firstChar + "s " + secondChar + "d",
                "" + firstChar + "s " + secondChar + "c",
                "" + firstChar + "d " + secondChar + "h",
                "" + firstChar + "d " + secondChar + "s",
                "" + firstChar + "d " + secondChar + "d",
                "" + firstChar + "d " + secondChar + "c",
                "" + firstChar + "c " + secondChar + "h",
                "" + firstChar + "c " + secondChar + "s",
                "" + firstChar + "c " + secondChar + "d",
                "" + firstChar + "c " + secondChar + "c");
    }

    /**
     * Pairs each card with every later card in ALL_HANDS, so each unordered pair appears once with
     * the earlier card first: 52 × 51 / 2 = 1326 hands. The outer loop stops one short because the
     * last card has no later partner.
     */
    private Set<String> allHands() {
        Set<String> result = new HashSet<String>();
        for (int i = 0; i < ALL_HANDS.size() - 1; i++) {
            String first = ALL_HANDS.get(i);
            for (int j = i + 1; j < ALL_HANDS.size(); j++) {
                String second = ALL_HANDS.get(j);
                result.add(first + " " + second);
            }
        }
        return result;
    }

}
