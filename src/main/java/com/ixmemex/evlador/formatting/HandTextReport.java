/*
 * Renders one parsed poker hand as text with forum-style bracket tags ([b], [color], [i], [url]).
 * toHtml joins the header, stack list, the four street sections and the pot and results block in
 * that order, each built in its own StringBuilder from the Hand held by HandFormatter. Model
 * amounts are cents and are divided by 100 before the inherited moneyFormat prints them, while pot
 * totals from ConversionUtils are scaled by two decimal places first. A street section returns an
 * empty builder when its board card is absent, so a hand that ended early prints only the streets
 * it reached. All four streets share appendActions and decorateAction to render their betting
 * lines.
 */
package com.ixmemex.evlador.formatting;

import com.ixmemex.evlador.replayer.PositionLabels;
import com.ixmemex.evlador.util.AppSettings;
import com.google.common.base.Joiner;
import com.evlador.parser.model.Card;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.model.Position;
import com.evlador.parser.model.Rank;
import com.evlador.parser.model.Result;
import com.evlador.parser.model.SeatPlayer;
import com.evlador.parser.model.Suit;
import com.sharkscope.hand.mapper.ConversionUtils;
import com.sharkscope.hand.mapper.PlayerDetailsMapper;
import com.sharkscope.hand.mapper.RoundDataMapper;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class HandTextReport
        extends HandFormatter {

    /**
     * All three colour tags share the same "[/color]" closer, so nesting is kept only by closing
     * tags in reverse order, as decorateAction does for red inside bold.
     */
    private static final String boldOpenTag = "[b]";
    private static final String boldCloseTag = "[/b]";
    private static final String greenOpenTag = "[color=green]";
    private static final String greenCloseTag = "[/color]";
    private static final String grayOpenTag = "[color=gray]";
    private static final String grayCloseTag = "[/color]";
    private static final String redOpenTag = "[color=red]";
    private static final String redCloseTag = "[/color]";
    private static final String italicOpenTag = "[i]";
    private static final String italicCloseTag = "[/i]";
    private static final String newline = "\n";

    /**
     * Each mapper gets its own options from createOptions; roundDataMapper supplies per-street
     * player and all-in counts and the river show test, and playerDetailsMapper orders seats for
     * the stack list.
     */
    private final RoundDataMapper roundDataMapper = new RoundDataMapper(ConversionOptionsFactory.createOptions());
    private final PlayerDetailsMapper playerDetailsMapper = new PlayerDetailsMapper(ConversionOptionsFactory.createOptions());

    /**
     * compactMode is only passed on to HandFormatter; nothing in this class reads it.
     */
    HandTextReport(final Hand hand, final boolean compactMode) {
        super(hand, compactMode);
    }

    @Override
    public String toHtml() {
        // The leading empty string makes the + chain a String concatenation, so each StringBuilder
        // section is appended through its toString.
        return "" + tableHeader() + stackSizes() + preflopSection() + flopSection() + turnSection() + riverSection() + totalPotAndResults();
    }

    private StringBuilder preflopSection() {
        StringBuilder sb = new StringBuilder();
        // The pot after blinds and antes is shifted two places and truncated to whole cents, then
        // divided back: a pot of 1.257 becomes 125 cents and prints as 1.25.
        long totalPot = BigDecimal.valueOf(ConversionUtils.calculatePotAfterBlindsAndAntes(getHand())).movePointRight(2).longValue();
        // Counts every seat in the hand, not only players who put chips in.
        int playersInvolvedPreflop = getHand().getSeatPlayer().length;
        SeatPlayer heroSeat = getHand().findHeroSeat();

        sb.append(MessageFormat.format(boldOpenTag + "Preflop:" + boldCloseTag + " (" + greenOpenTag + boldOpenTag + "{0}" + boldCloseTag + greenCloseTag + ", {1} players)", moneyFormat.format(totalPot / 100.0f), playersInvolvedPreflop));
        // With no hero seat the hero clause is left out and the header ends after the player
        // count.
        if (heroSeat != null) {
            // The label depends on table size and on whether the small blind was paid, so the same
            // Position can print differently between hands.
            String position = PositionLabels.getPositionLabel(heroSeat.getPosition(), getHand().getPlayerCount(), getHand().isSmallBlindPaid());
            String holeCards = formatCards(new Cards(getHand().getHeroHoleCards()));
            sb.append(MessageFormat.format(" " + boldOpenTag + "Hero is {0}" + boldCloseTag + " with {1}", position, holeCards));
        }
        sb.append(newline);
        // All preflop actions go on one line, followed by a blank line, even when the list is
        // empty.
        appendActions(sb, getHand().getPreflopActions());
        sb.append(newline);
        sb.append(newline);
        return sb;
    }

    private StringBuilder flopSection() {
        StringBuilder sb = new StringBuilder();
        // Without a flop the section is empty; turn and river check their own cards the same way.
        if (getHand().getFlop() == null) {
            return sb;
        }
        // The flop header shows the pot as it stood after preflop betting, truncated to cents as
        // in the preflop header.
        long pot = BigDecimal.valueOf(ConversionUtils.calculatePotAfterPreflop(getHand())).movePointRight(2).longValue();
        int playersInvolvedAfterFlop = roundDataMapper.calculateFlopPlayers(getHand());
        final String flopCards = formatCards(new Cards(getHand().getFlop()));
        int allInPlayers = roundDataMapper.calculateAllInPlayersAfterPreFlop(getHand());
        // The all-in count is added to the header only when at least one player is already all-in,
        // e.g. "3 players, 1 all-in".
        if (allInPlayers == 0) {
            sb.append(MessageFormat.format(boldOpenTag + "Flop:" + boldCloseTag + " {0} (" + greenOpenTag + boldOpenTag + "{1}" + boldCloseTag + greenCloseTag + ", {2} players)\n", flopCards, moneyFormat.format(pot / 100.0f), playersInvolvedAfterFlop));
        } else {
            sb.append(MessageFormat.format(boldOpenTag + "Flop:" + boldCloseTag + " {0} (" + greenOpenTag + boldOpenTag + "{1}" + boldCloseTag + greenCloseTag + ", {2} players, {3} all-in)\n", flopCards, moneyFormat.format(pot / 100.0f), playersInvolvedAfterFlop, allInPlayers));
        }
        // With no flop actions the action line and its line break are skipped, leaving one blank
        // line after the header instead of a line of actions plus a blank line.
        if (!getHand().getFlopActions().isEmpty()) {
            appendActions(sb, getHand().getFlopActions());
            sb.append(newline);
        }
        sb.append(newline);
        return sb;
    }

    private StringBuilder turnSection() {
        StringBuilder sb = new StringBuilder();
        if (getHand().getTurn() == null) {
            return sb;
        }
        // Turn pot is the total after flop betting, truncated to cents.
        long pot = BigDecimal.valueOf(ConversionUtils.calculatePotAfterFlop(getHand())).movePointRight(2).longValue();
        int playersInvolvedAfterTurn = roundDataMapper.calculateTurnPlayers(getHand());
        final String turnCard = formatCards(new Cards(getHand().getTurn()));
        int allInPlayers = roundDataMapper.calculateAllInPlayersAfterFlop(getHand());
        if (allInPlayers == 0) {
            sb.append(MessageFormat.format(boldOpenTag + "Turn:" + boldCloseTag + " {0} (" + greenOpenTag + boldOpenTag + "{1}" + boldCloseTag + greenCloseTag + ", {2} players)\n", turnCard, moneyFormat.format(pot / 100.0f), playersInvolvedAfterTurn));
        } else {
            sb.append(MessageFormat.format(boldOpenTag + "Turn:" + boldCloseTag + " {0} (" + greenOpenTag + boldOpenTag + "{1}" + boldCloseTag + greenCloseTag + ", {2} players, {3} all-in)\n", turnCard, moneyFormat.format(pot / 100.0f), playersInvolvedAfterTurn, allInPlayers));
        }
        if (!getHand().getTurnActions().isEmpty()) {
            appendActions(sb, getHand().getTurnActions());
            sb.append(newline);
        }
        sb.append(newline);
        return sb;
    }

    private StringBuilder riverSection() {
        StringBuilder sb = new StringBuilder();
        if (getHand().getRiver() == null) {
            return sb;
        }
        // River pot is the total after turn betting, truncated to cents.
        long pot = BigDecimal.valueOf(ConversionUtils.calculatePotAfterTurn(getHand())).movePointRight(2).longValue();
        final int playersInvolvedAfterRiver = roundDataMapper.calculateRiverPlayers(getHand());
        final String riverCard = formatCards(new Cards(getHand().getRiver()));
        int allInPlayers = roundDataMapper.calculateAllInPlayersAfterTurn(getHand());
        if (allInPlayers == 0) {
            sb.append(MessageFormat.format(boldOpenTag + "River:" + boldCloseTag + " {0} (" + greenOpenTag + boldOpenTag + "{1}" + boldCloseTag + greenCloseTag + ", {2} players)\n", riverCard, moneyFormat.format(pot / 100.0f), playersInvolvedAfterRiver));
        } else {
            sb.append(MessageFormat.format(boldOpenTag + "River:" + boldCloseTag + " {0} (" + greenOpenTag + boldOpenTag + "{1}" + boldCloseTag + greenCloseTag + ", {2} players, {3} all-in)\n", riverCard, moneyFormat.format(pot / 100.0f), playersInvolvedAfterRiver, allInPlayers));
        }
        // Unlike flop and turn, which test for an empty list, the river action line is printed
        // only when roundDataMapper.somethingToShow accepts the river actions.
        if (roundDataMapper.somethingToShow(getHand().getRiverActions())) {
            appendActions(sb, getHand().getRiverActions());
            sb.append(newline);
        }
        sb.append(newline);
        return sb;
    }

    /**
     * Each card is written as the rank's toString, a colon, a suit word and another colon, with
     * cards separated by spaces; trim drops the final space, so two cards give e.g. "A:heart:
     * K:spade:". Null cards yield an empty string.
     */
    private String formatCards(final Cards cards) {
        StringBuilder sb = new StringBuilder();
        for (Card card : cards == null ? new Card[0] : cards.getCards()) {
            Rank rank = card.rank();
            Suit suit = card.suit();
            sb.append(rank.toString()).append(":");
            switch (suit) {
                case HEARTS:
                    sb.append("heart");
                    break;
                case DIAMONDS:
                    sb.append("diamond");
                    break;
                case SPADES:
                    sb.append("spade");
                    break;
                case CLUBS:
                    sb.append("club");
                    break;
            }
            sb.append(":");
            sb.append(" ");
        }
        return sb.toString().trim();
    }

    private StringBuilder totalPotAndResults() {
        StringBuilder sb = new StringBuilder();

        // The total pot uses the post-river figure with the same cents truncation as the street
        // headers.
        long totalPot = BigDecimal.valueOf(ConversionUtils.calculatePotAfterRiver(getHand())).movePointRight(2).longValue();
        sb.append(MessageFormat.format(boldOpenTag + "Total Pot:" + boldCloseTag + " " + greenOpenTag + boldOpenTag + "{0}" + boldCloseTag + greenCloseTag + "\n", moneyFormat.format(totalPot / 100.0f)));

        // Only MUCKS and SHOWS actions produce lines here; every other action type in the full
        // list is skipped.
        List<PlayerAction> allActions = getHand().getAllActions();
        for (PlayerAction a : allActions) {
            String player = displayName(a);
            // The card map is keyed by the acting player and may have no entry for a muck.
            Cards cards = getHand().getCardsMap().get(a.getPlayer());
            if (a.getActionType() == PlayerActionType.MUCKS) {
                // A muck without known cards prints just the name; with cards, any non-blank
                // description is added in italics.
                if (cards == null) {
                    sb.append(MessageFormat.format("{0} mucks\n", player));
                } else {
                    if (StringUtils.isBlank(a.getDescription())) {
                        sb.append(MessageFormat.format("{0} mucks {1}\n", player, formatCards(cards)));
                    } else {
                        sb.append(MessageFormat.format("{0} mucks {1} [i]({2})[/i]\n", player, formatCards(cards), a.getDescription()));
                    }
                }
            } else if (a.getActionType() == PlayerActionType.SHOWS) {
                // Shows always pass the cards to formatCards, which prints nothing for null; the
                // blank-description pattern leaves a space before the line break.
                if (StringUtils.isBlank(a.getDescription())) {
                    sb.append(MessageFormat.format("{0} shows {1} \n", player, formatCards(cards)));
                } else {
                    sb.append(MessageFormat.format("{0} shows {1} [i]({2})[/i]\n", player, formatCards(cards), a.getDescription()));
                }
            }
        }

        // A blank line separates the showdown lines from the winner lines.
        sb.append("\n");
        List<Result> resultDeclarations = getHand().getResultDeclarations();
        for (Result r : resultDeclarations) {
            String player = displayName(r.getPlayer());
            long amount = r.getAmount();
            String description = r.getDescription();
            // Each result amount is in cents, so 350 prints as 3.50, and the description follows
            // the amount inside the italic tags.
            sb.append(MessageFormat.format("[i]{0} wins {1} {2}[/i]\n", player, moneyFormat.format(amount / 100.0f), description));
        }
        return sb;
    }

    /**
     * Renders one street's actions as a single comma-separated line; called for all four streets.
     * Runs of folds are collapsed into one gray italic count, e.g. fold, fold, call, fold gives "2
     * folds, X calls 1.00, 1 fold".
     */
    private void appendActions(final StringBuilder sb, List<PlayerAction> preflopActions) {

        int fold_count = 0;
        final NumberFormat moneyFormat1 = moneyFormat;

        List<String> actions = new ArrayList<>();

        for (PlayerAction a : preflopActions) {
            // A pending fold count is flushed before any non-fold action so it appears in sequence
            // with it.
            if (a.getActionType() != PlayerActionType.FOLDS) {
                if (fold_count > 0) {
                    // The choice pattern prints "1 fold" for a count of 1 and "{n} folds" above
                    // that.
                    actions.add(MessageFormat.format(italicOpenTag + grayOpenTag + "{0,choice,1#1 fold|1<{0} folds}" + grayCloseTag + italicCloseTag, fold_count));
                    fold_count = 0;
                }
            }

            boolean capped = a.isCapped();
            boolean isPlayerAllIn = a.isAllIn();
            String player = displayName(a);
            long amount = a.getAmount();

            // Action types other than these five add nothing to the line.
            switch (a.getActionType()) {
                case FOLDS:
                    fold_count++;
                    break;
                case CALLS:
                    actions.add(decorateAction(MessageFormat.format("{0} calls {1}", player, moneyFormat1.format(amount / 100.0f)), false, isPlayerAllIn, capped));
                    break;
                case CHECKS:
                    actions.add(decorateAction(MessageFormat.format("{0} checks", player), false, isPlayerAllIn, capped));
                    break;
                case BETS:
                    // A bet with a zero or negative amount is shown as an uncalled bet returned:
                    // −250 is negated and prints as 2.50, without red or all-in marks.
                    if (amount > 0) {
                        actions.add(decorateAction(MessageFormat.format("{0} bets {1}", player, moneyFormat1.format(amount / 100.0f)), true, isPlayerAllIn, capped));
                    } else {
                        actions.add(decorateAction(MessageFormat.format("Uncalled bet of {1} returned to {0}", player, moneyFormat1.format(-amount / 100.0f)), false, false, false));
                    }
                    break;
                case RAISES_TO:
                    actions.add(decorateAction(MessageFormat.format("{0} raises to {1}", player, moneyFormat1.format(amount / 100.0f)), true, isPlayerAllIn, capped));
                    break;
            }
        }

        // Folds at the end of the street have no later action to flush them, so they are added
        // here.
        if (fold_count > 0) {
            actions.add(MessageFormat.format(italicOpenTag + grayOpenTag + "{0,choice,1#1 fold|1<{0} folds}" + grayCloseTag + italicCloseTag, fold_count));
            fold_count = 0;
        }

        // An empty action list joins to an empty string, so nothing is appended.
        Joiner joiner = Joiner.on(", ");
        sb.append(joiner.join(actions));
    }

    /**
     * Bets and raises are wrapped in bold red; capped wins over all-in, so an action that is both
     * shows only "(capped)".
     */
    private String decorateAction(final String action, final boolean isRaise, final boolean isAllIn, final boolean isCapped) {
        String result = "";

        if (isRaise) {
            result += boldOpenTag + redOpenTag;
        }

        result += action;

        if (isCapped) {
            result += " (capped)";
        } else if (isAllIn) {
            result += " (all-in)";
        }
        // Tags close in reverse order, red before bold, so the shared "[/color]" closer stays
        // inside the bold pair.
        if (isRaise) {
            result += redCloseTag + boldCloseTag;
        }
        return result;
    }

    private StringBuilder stackSizes() {
        StringBuilder sb = new StringBuilder();
        sb.append(boldOpenTag).append("Stacks").append(boldCloseTag).append(":\n");
        // Seats come from rotateBigBlindToEnd, so the list order is set by that mapper and not by
        // seat number.
        for (SeatPlayer seatPlayer : playerDetailsMapper.rotateBigBlindToEnd(getHand())) {
            Position position = seatPlayer.getPosition();
            boolean isHero = seatPlayer.getPlayer().equals(getHand().getHero());
            // Only the hero's position label and name are bold; the stack in green bold follows
            // either way.
            if (isHero) {
                sb.append(boldOpenTag);
            }
            sb.append(PositionLabels.getPositionLabel(position, getHand().getPlayerCount(), getHand().isSmallBlindPaid())).append(" - ").append(displayName(seatPlayer.getPlayer()));
            if (isHero) {
                sb.append(boldCloseTag);
            }
            // Stack sizes are cents and print in currency units, e.g. 15000 as 150.00.
            sb.append(MessageFormat.format(" (" + greenOpenTag + boldOpenTag + "{0}" + boldCloseTag + greenCloseTag + ")", moneyFormat.format(seatPlayer.getStackSize() / 100.0f)));
            sb.append(newline);
        }
        sb.append(newline);
        return sb;
    }

    private StringBuilder tableHeader() {
        StringBuilder sb = new StringBuilder();
        // The game type is appended by its toString, then " Tournament" for tournament hands.
        sb.append(getHand().getTableDeclaration().getGameType());
        if (getHand().isTournament()) {
            sb.append(" Tournament");
        }
        // Limit hold'em shows small and big bet sizes; every other game type shows small and big
        // blinds, both converted from cents.
        if (getHand().getTableDeclaration().getGameType() == GameType.LIMIT_TEXAS_HOLDEM) {
            float smallBetDollars = getHand().getTableDeclaration().getSmallBet() / 100.0f;
            float largeBetDollars = getHand().getTableDeclaration().getBigBet() / 100.0f;
            sb.append(MessageFormat.format(" {0}/{1}\n", moneyFormat.format(smallBetDollars), moneyFormat.format(largeBetDollars)));
        } else {
            float smallBlindDollars = getHand().getTableDeclaration().getSmallBlind() / 100.0f;
            float bigBlindDollars = getHand().getTableDeclaration().getBigBlind() / 100.0f;
            sb.append(MessageFormat.format(" {0}/{1}\n", moneyFormat.format(smallBlindDollars), moneyFormat.format(bigBlindDollars)));
        }
        if (getHand().isTournament()) {
            // Tournament hands get an extra line with the tournament description as the buy-in.
            sb.append(MessageFormat.format("Buy-in: {0}\n", getHand().getTournament().getDescription()));
        }
        sb.append(getHand().getPokerNetwork()).append("\n");
        // The player count printed is the number of seats in the hand.
        sb.append(getHand().getSeatPlayer().length);
        sb.append(" players");
        sb.append(newline);
        // The header closes with a [url] link using AppSettings.WEBSITE_URL and HandFormatter's
        // adText, followed by a blank line.
        sb.append("[url=" + AppSettings.WEBSITE_URL + "]" + HandFormatter.adText + "[/url]");
        sb.append(newline);
        sb.append(newline);
        return sb;
    }

}
