/*
 * Renders one Hand as an HTML fragment. toHtml concatenates a header, the stacks, one section per
 * street and the result, each built in its own StringBuilder. Street sections take pot sizes from
 * ConversionUtils and stacks and all-in counts from a RoundDataMapper. A section returns empty
 * when its board card is absent, so a hand that ended early stops after its last dealt street.
 * Money values are held as hundredths and divided by 100 just before formatting with the inherited
 * numberFormat, and player names are HTML-escaped before insertion.
 */
package com.ixmemex.evlador.handtext;

import com.ixmemex.evlador.replayer.PositionLabels;
import com.google.common.base.Joiner;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.model.Position;
import com.evlador.parser.model.Result;
import com.evlador.parser.model.SeatPlayer;
import com.sharkscope.hand.mapper.ConversionUtils;
import com.sharkscope.hand.mapper.PlayerDetailsMapper;
import com.sharkscope.hand.mapper.RoundDataMapper;
import com.sharkscope.hand.mapper.config.ConversionOptions;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class HtmlHandFormatter extends HandFormatter {

    private final RoundDataMapper roundDataMapper;
    private final PlayerDetailsMapper playerDetailsMapper;
    private final boolean nightView;

    /**
     * This is a field initializer, so it is set after the superclass constructor returns and
     * before the constructor body builds both mappers from it.
     */
    private final ConversionOptions conversionOptions2 = HandConversionOptions.defaultConversionOptions();

    /**
     * Delegates with nightView false, so cards use the default rendering.
     */
    HtmlHandFormatter(Hand hand, boolean anonymizeNames) {
        this(hand, anonymizeNames, false);
    }

    HtmlHandFormatter(Hand hand, boolean anonymizeNames, boolean nightView) {
        super(hand, anonymizeNames);
        this.nightView = nightView;
        roundDataMapper = new RoundDataMapper(conversionOptions2);
        playerDetailsMapper = new PlayerDetailsMapper(conversionOptions2);
    }

    private String cardsToHtml(Cards cards) {
        // Night view uses its own card rendering. Otherwise mapToHtml is called with fixed
        // arguments.
        return nightView ? cards.mapToHtmlNightView() : cards.mapToHtml(false, true);
    }

    /**
     * Screen names pass through here so characters such as < or & in a name cannot break the
     * surrounding markup.
     */
    private static String escapeHtml(String text) {
        return StringEscapeUtils.escapeHtml4(text);
    }

    @Override
    public String toHtml() {
        // Sections are appended in hand order. An undealt street contributes an empty builder and
        // therefore no markup.
        StringBuilder sb = new StringBuilder();
        sb.append("<html><font face=\"Helvetica\">");
        sb.append(headerSection());
        sb.append(stacksSection());
        sb.append(preflopSection());
        sb.append(flopSection());
        sb.append(turnSection());
        sb.append(riverSection());
        sb.append(resultSection());

        return sb.toString();
    }


    private StringBuilder preflopSection() {
        StringBuilder sb = new StringBuilder();

        // The pot after blinds and antes is scaled by 100 through BigDecimal and truncated to a
        // long, then divided by 100 again for formatting. For example, 12.345 becomes 1234 and is
        // formatted as 12.34.
        long potSize = BigDecimal.valueOf(ConversionUtils.calculatePotAfterBlindsAndAntes(getHand())).movePointRight(2).longValue();
        // Counts every seated player, because no one has folded yet when the preflop header is
        // written.
        int activePlayers = getHand().getSeatPlayer().length;
        SeatPlayer heroSeat = getHand().findHeroSeat();

        sb.append(MessageFormat.format("<strong>Preflop:</strong> (<font color=green><strong>{0}</strong></font>, {1} players)", numberFormat.format(potSize / 100.0F), activePlayers));

        // Hero position and hole cards appear only when the hand has a hero seat. The position
        // label depends on the player count and on whether the small blind was paid.
        if (heroSeat != null) {
            Position position = heroSeat.getPosition();
            String positionString = PositionLabels.getPositionLabel(position, getHand().getPlayerCount(), getHand().isSmallBlindPaid());
            Cards heroCards = new Cards(getHand().getHeroHoleCards());
            sb.append(MessageFormat.format(" <strong>Hero is {0}</strong> with {1}", positionString, cardsToHtml(heroCards)));
        }
        sb.append("<br/>\n");
        appendActions(sb, getHand().getPreflopActions());
        sb.append("<br/>\n");
        sb.append("<br/>\n");

        return sb;
    }

    private StringBuilder flopSection() {
        StringBuilder sb = new StringBuilder();

        // A missing flop means the hand ended preflop. Returning the empty builder leaves toHtml's
        // output unchanged.
        if (getHand().getFlop() == null) return sb;

        // Uses the same hundredths conversion as preflop, applied to the pot after preflop
        // betting.
        long potSize = BigDecimal.valueOf(ConversionUtils.calculatePotAfterPreflop(getHand())).movePointRight(2).longValue();
        List<Player> activePlayers = RoundDataMapper.getNonFoldedFlopPlayers(getHand());
        int noOfPlayers = activePlayers.size();
        String flop = cardsToHtml(new Cards(getHand().getFlop()));
        // If anyone is all-in after preflop, the header adds an "n all-in" count. With zero, the
        // shorter form is used.
        int noOfAllInPlayers = roundDataMapper.calculateAllInPlayersAfterPreFlop(getHand());
        if (noOfAllInPlayers == 0) {
            sb.append(MessageFormat.format("<strong>Flop:</strong> {0} (<font color=green><strong>{1}</strong></font>, {2} players - ", flop, numberFormat.format(potSize / 100.0F), noOfPlayers));
        } else {
            sb.append(MessageFormat.format("<strong>Flop:</strong> {0} (<font color=green><strong>{1}</strong></font>, {2} players, {3} all-in - ", flop, numberFormat.format(potSize / 100.0F), noOfPlayers, noOfAllInPlayers));
        }

        // Shows the stacks left after preflop for the players still in on the flop, in that list's
        // order.
        appendStacks(sb, roundDataMapper.stacksAfter(getHand(), RoundDataMapper.Street.PREFLOP), activePlayers);
        sb.append(")<br/>\n");


        // When nobody acted on the flop, the action line and its break are skipped, leaving the
        // header and one break.
        if (!getHand().getFlopActions().isEmpty()) {
            appendActions(sb, getHand().getFlopActions());
            sb.append("<br/>\n");
        }
        sb.append("<br/>\n");

        return sb;
    }

    /**
     * Writes "name: amount" pairs separated by commas, in activePlayers order, and the first flag
     * suppresses the separator before the first pair. Every listed player must have an entry in
     * stacks, because the looked-up value is unboxed to a long.
     */
    private void appendStacks(StringBuilder sb, Map<Player, Long> stacks, List<Player> activePlayers) {
        boolean first = true;
        for (Player player : activePlayers) {
            if (first) {
                first = false;
            } else {
                sb.append(", ");
            }
            long stack = stacks.get(player);
            sb.append(escapeHtml(playerName(player))).append(": ");
            sb.append(numberFormat.format(stack / 100.0F));
        }
    }


    private StringBuilder turnSection() {
        StringBuilder sb = new StringBuilder();

        // Mirrors the flop section one street later: the pot after the flop, players not folded by
        // the turn, and stacks left after flop betting.
        if (getHand().getTurn() == null) return sb;

        long potSize = BigDecimal.valueOf(ConversionUtils.calculatePotAfterFlop(getHand())).movePointRight(2).longValue();
        List<Player> activePlayers = RoundDataMapper.getNonFoldedTurnPlayers(getHand());
        int noOfPlayers = activePlayers.size();
        String turn = cardsToHtml(new Cards(getHand().getTurn()));
        int noOfAllInPlayers = roundDataMapper.calculateAllInPlayersAfterFlop(getHand());
        if (noOfAllInPlayers == 0) {
            sb.append(MessageFormat.format("<strong>Turn:</strong> {0} (<font color=green><strong>{1}</strong></font>, {2} players - ", turn, numberFormat.format(potSize / 100.0F), noOfPlayers));
        } else {
            sb.append(MessageFormat.format("<strong>Turn:</strong> {0} (<font color=green><strong>{1}</strong></font>, {2} players, {3} all-in - ", turn, numberFormat.format(potSize / 100.0F), noOfPlayers, noOfAllInPlayers));
        }

        appendStacks(sb, this.roundDataMapper.stacksAfter(getHand(), RoundDataMapper.Street.FLOP), activePlayers);
        sb.append(")<br/>\n");


        if (!getHand().getTurnActions().isEmpty()) {

            appendActions(sb, getHand().getTurnActions());
            sb.append("<br/>\n");
        }
        sb.append("<br/>\n");

        return sb;
    }

    private StringBuilder riverSection() {
        StringBuilder sb = new StringBuilder();

        // Mirrors the turn section one street later: the pot after the turn, players not folded by
        // the river, and stacks left after turn betting.
        if (getHand().getRiver() == null) return sb;

        long potSize = BigDecimal.valueOf(ConversionUtils.calculatePotAfterTurn(getHand())).movePointRight(2).longValue();
        List<Player> activePlayers = RoundDataMapper.getNonFoldedRiverPlayers(getHand());
        int noOfPlayers = activePlayers.size();
        String river = cardsToHtml(new Cards(getHand().getRiver()));
        int noOfAllInPlayers = roundDataMapper.calculateAllInPlayersAfterTurn(getHand());
        if (noOfAllInPlayers == 0) {
            sb.append(MessageFormat.format("<strong>River:</strong> {0} (<font color=green><strong>{1}</strong></font>, {2} players - ", river, numberFormat.format(potSize / 100.0F), noOfPlayers));
        } else {
            sb.append(MessageFormat.format("<strong>River:</strong> {0} (<font color=green><strong>{1}</strong></font>, {2} players, {3} all-in - ", river, numberFormat.format(potSize / 100.0F), noOfPlayers, noOfAllInPlayers));
        }

        appendStacks(sb, this.roundDataMapper.stacksAfter(getHand(), RoundDataMapper.Street.TURN), activePlayers);
        sb.append(")<br/>\n");

        // Unlike the earlier streets, river actions are written only when
        // RoundDataMapper.somethingToShow accepts the list, not merely when it is non-empty.
        if (RoundDataMapper.somethingToShow(getHand().getRiverActions())) {

            appendActions(sb, getHand().getRiverActions());
            sb.append("<br/>\n");
        }
        sb.append("<br/>\n");

        return sb;
    }


    // Consecutive folds are collapsed into a single grey "n folds" entry.
    private void appendActions(StringBuilder sb, List<PlayerAction> actions) {
        // foldCount holds folds not yet written. They are flushed as one entry when a non-fold
        // action arrives, which keeps the original order. For fold, fold, call 200, fold the
        // output is "2 folds, X calls 2.00, 1 fold", with the amount styled by numberFormat.
        int foldCount = 0;

        NumberFormat numberFormat = this.numberFormat;
        List<String> textActions = new ArrayList<>();
        for (PlayerAction action : actions) {

            // The flush happens for every non-fold type, including types the switch below ignores.
            if (action.getActionType() != PlayerActionType.FOLDS) {
                int integer = foldCount;
                if (integer > 0) {
                    // The choice pattern gives the singular for exactly 1 and the counted plural
                    // above 1. For example, 1 gives "1 fold" and 3 gives "3 folds".
                    textActions.add(MessageFormat.format("<i><font color=gray>{0,choice,1#1 fold|1<{0} folds}</font></i>", integer));
                    foldCount = 0;
                }
            }

            boolean capped = action.isCapped();
            boolean allIn = action.isAllIn();

            String actionPlayerName = escapeHtml(actionPlayerName(action));
            long roundAmount = action.getAmount();
            // A fold only increments the counter. Types without a case add nothing here.
            switch (action.getActionType()) {
                case FOLDS:
                    foldCount++;
                    continue;
                case CALLS:
                    textActions.add(decorateAction(MessageFormat.format("{0} calls {1}", actionPlayerName, numberFormat.format(roundAmount / 100.0F)), false, allIn, capped));
                    continue;
                case CHECKS:
                    textActions.add(decorateAction(MessageFormat.format("{0} checks", actionPlayerName), false, allIn, capped));
                    continue;
                case BETS:
                    // A positive amount is a wager. Zero or negative is shown as an uncalled bet
                    // returned, with the sign flipped, so -500 is shown as 5.00 returned.
                    if (roundAmount > 0) {
                        textActions.add(decorateAction(MessageFormat.format("{0} bets {1}", actionPlayerName, numberFormat.format(roundAmount / 100.0F)), true, allIn, capped));
                    } else {
                        // The pattern uses {1} before {0}, so the amount precedes the player name
                        // while the arguments stay in the usual order.
                        textActions.add(decorateAction(MessageFormat.format("Uncalled bet of {1} returned to {0}", actionPlayerName, numberFormat.format((-roundAmount) / 100.0F)), false, false, false));
                    }
                    continue;
                case RAISES_TO:
                    textActions.add(decorateAction(MessageFormat.format("{0} raises to {1}", actionPlayerName, numberFormat.format(roundAmount / 100.0F)), true, allIn, capped));
                    continue;
                default:
                    continue;
            }
        }
        // Folds at the end of the list have no later action to flush them, so they are written
        // here.
        if (foldCount > 0) {
            textActions.add(MessageFormat.format("<i><font color=gray>{0,choice,1#1 fold|1<{0} folds}</font></i>", foldCount));
            foldCount = 0;
        }

        // Entries are joined with ", ". An empty action list appends nothing.
        sb.append(Joiner.on(", ").join(textActions));
    }

    /**
     * Bets and raises pass wager true and are wrapped in bold red, while calls, checks and
     * returned bets stay plain. Capped takes precedence over all-in, so an action with both flags
     * gets only " (capped)". The suffix sits inside the colour tags.
     */
    private String decorateAction(String action, boolean wager, boolean allIn, boolean capped) {
        StringBuilder sb = new StringBuilder();
        if (wager) {
            sb.append("<strong><font color=red>");
        }
        sb.append(action);
        if (capped) {
            sb.append(" (capped)");
        } else if (allIn) {
            sb.append(" (all-in)");
        }
        if (wager) {
            sb.append("</font></strong>");
        }
        return sb.toString();
    }


    private StringBuilder resultSection() {
        StringBuilder sb = new StringBuilder();

        // The total pot is the pot after the river, converted to hundredths like the street
        // headers.
        long potSize = BigDecimal.valueOf(ConversionUtils.calculatePotAfterRiver(getHand())).movePointRight(2).longValue();
        sb.append(MessageFormat.format("<strong>Total Pot:</strong> <font color=green><strong>{0}</strong></font><br/>\n", numberFormat.format(potSize / 100.0F)));

        // Only muck and show actions produce lines. Every other action in the full list is
        // skipped.
        for (PlayerAction allAction : getHand().getAllActions()) {
            String actionPlayerName = escapeHtml(actionPlayerName(allAction));
            // A null value means no cards are recorded for this player in the hand's cards map.
            Cards cardsShown = getHand().getCardsMap().get(allAction.getPlayer());
            String description = allAction.getDescription();
            PlayerActionType actionType = allAction.getActionType();

            if (actionType == PlayerActionType.MUCKS) {
                // A muck with no known cards prints just "mucks". With cards, the description is
                // added in italics only when it is not blank.
                if (cardsShown == null) {
                    sb.append(MessageFormat.format("{0} mucks<br/>\n", actionPlayerName));
                } else if (StringUtils.isNotBlank(description)) {
                    sb.append(MessageFormat.format("{0} mucks {1} <i>({2})</i><br/>\n", actionPlayerName, cardsToHtml(cardsShown), description));
                } else {
                    sb.append(MessageFormat.format("{0} mucks {1}<br/>\n", actionPlayerName, cardsToHtml(cardsShown)));
                }
            } else if (actionType == PlayerActionType.SHOWS) {
                // A show always renders the player's cards from the map, so every showing player
                // is expected to have an entry there.
                if (StringUtils.isNotBlank(description)) {
                    sb.append(MessageFormat.format("{0} shows {1} <i>({2})</i><br/>\n", actionPlayerName, cardsToHtml(cardsShown), description));
                } else {
                    sb.append(MessageFormat.format("{0} shows {1}<br/>\n", actionPlayerName, cardsToHtml(cardsShown)));
                }
            }
        }

        sb.append("<br/>\n");

        // Writes one italic line per result declaration, with the amount converted from hundredths
        // and the description appended after it.
        for (Result resultDeclaration : getHand().getResultDeclarations()) {
            String winnerPlayerName = escapeHtml(playerName(resultDeclaration.getPlayer()));
            long amount = resultDeclaration.getAmount();
            String description = resultDeclaration.getDescription();
            sb.append(MessageFormat.format("<i>{0} wins {1} {2}</i><br/>\n", winnerPlayerName, numberFormat.format(amount / 100.0F), description));
        }

        return sb;
    }


    private StringBuilder headerSection() {
        StringBuilder sb = new StringBuilder();

        // The game type is written in its string form, followed by " Tournament" for tournament
        // hands.
        sb.append(getHand().getTableDeclaration().getGameType());
        if (getHand().isTournament()) {
            sb.append(" Tournament");
        }
        // Limit hold'em shows the small and big bet sizes. Every other game type shows the blinds.
        // Both are converted from hundredths.
        if (getHand().getTableDeclaration().getGameType() == GameType.LIMIT_TEXAS_HOLDEM) {
            float smallAmount = getHand().getTableDeclaration().getSmallBet() / 100.0F;
            float bigAmount = getHand().getTableDeclaration().getBigBet() / 100.0F;
            sb.append(MessageFormat.format(" {0}/{1}<br/>\n", numberFormat.format(smallAmount), numberFormat.format(bigAmount)));
        } else {
            float smallAmount = getHand().getTableDeclaration().getSmallBlind() / 100.0F;
            float bigAmount = getHand().getTableDeclaration().getBigBlind() / 100.0F;
            sb.append(MessageFormat.format(" {0}/{1}<br/>\n", numberFormat.format(smallAmount), numberFormat.format(bigAmount)));
        }
        if (getHand().isTournament()) {
            sb.append(MessageFormat.format("Buy-in: {0}<br/>\n", getHand().getTournament().getDescription()));
        }
        sb.append(getHand().getPokerNetwork()).append("<br/>\n");
        // The player count is the length of the seat array, so it includes everyone seated.
        sb.append(getHand().getSeatPlayer().length);
        sb.append(" players");
        sb.append("<br/>\n");
        // This is the shared text built once in HandFormatter.
        sb.append(adText);
        sb.append("<br/>\n");
        sb.append("<br/>\n");

        return sb;
    }


    private StringBuilder stacksSection() {
        StringBuilder sb = new StringBuilder();

        sb.append("<strong>Stacks</strong>:<br/>\n");
        // Seats are listed in the order returned by rotateBigBlindToEnd, not in the seat array's
        // own order.
        List<SeatPlayer> sortedSeatPlayers = playerDetailsMapper.rotateBigBlindToEnd(getHand());
        for (SeatPlayer seatPlayer : sortedSeatPlayers) {
            Position position = seatPlayer.getPosition();
            // The hero's line is wrapped in strong tags. If getHero returns null, equals is false
            // for every seat and nothing is bold.
            boolean isHero = seatPlayer.getPlayer().equals(getHand().getHero());
            if (isHero) {
                sb.append("<strong>");
            }
            sb.append(PositionLabels.getPositionLabel(position, getHand().getPlayerCount(), getHand().isSmallBlindPaid())).append(" - ").append(escapeHtml(playerName(seatPlayer.getPlayer())));
            // The seat's stack is converted from hundredths and shown in green bold.
            sb.append(MessageFormat.format(" (<font color=green><strong>{0}</strong></font>)", numberFormat.format(seatPlayer.getStackSize() / 100.0F)));
            if (isHero) {
                sb.append("</strong>");
            }
            sb.append("<br/>\n");
        }
        sb.append("<br/>\n");

        return sb;
    }


}
