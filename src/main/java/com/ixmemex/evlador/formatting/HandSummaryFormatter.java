/*
 * Builds one HTML summary of a hand, street by street: header, seat stacks, preflop, flop, turn,
 * river, then showdown and winnings, appended in that fixed order by toHtml. Each section method
 * fills and returns its own builder, reading the hand through getHand. Pot totals, per-player
 * stacks and all-in counts come from the mapper helpers for the matching street. Amounts are
 * handled as whole hundredths and divided by 100 before they go through the inherited money
 * format. Every player name and free-text description is HTML-escaped before insertion.
 */
package com.ixmemex.evlador.formatting;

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
import com.sharkscope.hand.mapper.PlayerDetailsMapper;
import com.sharkscope.hand.mapper.RoundDataMapper;
import com.sharkscope.hand.mapper.config.ConversionOptions;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.evlador.parser.model.PlayerActionType.MUCKS;
import static com.evlador.parser.model.PlayerActionType.SHOWS;
import static com.sharkscope.hand.mapper.ConversionUtils.calculatePotAfterBlindsAndAntes;
import static com.sharkscope.hand.mapper.ConversionUtils.calculatePotAfterFlop;
import static com.sharkscope.hand.mapper.ConversionUtils.calculatePotAfterPreflop;
import static com.sharkscope.hand.mapper.ConversionUtils.calculatePotAfterRiver;
import static com.sharkscope.hand.mapper.ConversionUtils.calculatePotAfterTurn;
import static com.sharkscope.hand.mapper.RoundDataMapper.getNonFoldedFlopPlayers;
import static com.sharkscope.hand.mapper.RoundDataMapper.getNonFoldedRiverPlayers;
import static com.sharkscope.hand.mapper.RoundDataMapper.getNonFoldedTurnPlayers;
import static com.sharkscope.hand.mapper.RoundDataMapper.somethingToShow;
import static java.text.MessageFormat.format;
import static org.apache.commons.lang3.StringEscapeUtils.escapeHtml4;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

public class HandSummaryFormatter extends HandFormatter {

    /**
     * This second options object is separate from the one the base class builds. It feeds the
     * round and seat mappers used here for street stacks and seat ordering.
     */
    private final ConversionOptions options2 = ConversionOptionsFactory.createOptions();
    private final RoundDataMapper roundDataMapper = new RoundDataMapper(options2);
    private final PlayerDetailsMapper playerDetailsMapper = new PlayerDetailsMapper(options2);

    HandSummaryFormatter(Hand hand, boolean anonymize) {
        super(hand, anonymize);
    }

    @Override
    public String toHtml() {
        // The append order is the order the sections appear on the page. Each street section
        // checks its own board card, so a later street can be empty without affecting the earlier
        // ones.
        StringBuilder sb = new StringBuilder();

        sb.append("<html>");
        sb.append("<font face=\"Helvetica\">");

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
        // The pot value is shifted two decimal places right and truncated to a long, turning it
        // into whole hundredths; dividing by 100 at display time restores it. For example, 12.345
        // becomes 1234 and is formatted from 12.34. The flop, turn, river and total-pot lines
        // repeat this pattern.
        BigDecimal potAfterBlindsAndAntesExact = BigDecimal.valueOf(calculatePotAfterBlindsAndAntes(getHand())).movePointRight(2);
        long potAfterBlindsAndAntes = potAfterBlindsAndAntesExact.longValue();
        // This count is the number of seats in the hand, not the number of players still involved.
        int playerCount = getHand().getSeatPlayer().length;
        SeatPlayer heroPlayer = getHand().findHeroSeat();
        sb.append(format("<strong>Preflop:</strong> (<font color=green><strong>{0}</strong></font>, {1} players)", moneyFormat.format(potAfterBlindsAndAntes / 100.0f), playerCount));
        // Position and hole cards are added only when a hero seat is found. Without one, the line
        // carries just the pot and the player count.
        if (heroPlayer != null) {
            String positionLabel = PositionLabels.getPositionLabel(heroPlayer.getPosition(), getHand().getPlayerCount(), getHand().isSmallBlindPaid());
            Cards heroCards = new Cards(getHand().getHeroHoleCards());
            sb.append(format(" <strong>Hero is {0}</strong> with {1}", positionLabel, heroCards.mapToHtml(false, true)));
        }
        sb.append("<br/>\n");

        appendActions(sb, getHand().getPreflopActions());
        sb.append("<br/>\n");
        sb.append("<br/>\n");
        return sb;
    }

    private StringBuilder flopSection() {
        StringBuilder sb = new StringBuilder();

        // Without flop cards, the section is returned empty, so toHtml appends nothing for it.
        if (getHand().getFlop() == null) return sb; // empty

        // The pot on the flop line is the total after preflop betting, that is, what the players
        // take into the flop.
        BigDecimal potAfterFlopExact = BigDecimal.valueOf(calculatePotAfterPreflop(getHand())).movePointRight(2);
        long potAfterFlop = potAfterFlopExact.longValue();

        List<Player> flopPlayersNotFolded = getNonFoldedFlopPlayers(getHand());
        int flopPlayers = flopPlayersNotFolded.size();
        String flopCards = new Cards(getHand().getFlop()).mapToHtml(false, true);
        // A non-zero all-in count selects the header variant with an extra "N all-in" field. At
        // zero, that field is left out entirely.
        int allInCount = RoundDataMapper.calculateAllInPlayersAfterPreFlop(getHand());

        if (allInCount == 0) {
            sb.append(format("<strong>Flop:</strong> {0} (<font color=green><strong>{1}</strong></font>, {2} players - ", flopCards, moneyFormat.format(potAfterFlop / 100.0f), flopPlayers));
        } else {
            sb.append(format("<strong>Flop:</strong> {0} (<font color=green><strong>{1}</strong></font>, {2} players, {3} all-in - ", flopCards, moneyFormat.format(potAfterFlop / 100.0f), flopPlayers, allInCount));
        }

        // The stacks shown are those left after preflop, listed only for the players who have not
        // folded and in the order of that list.
        Map<Player, Long> playerStacks = roundDataMapper.calculatePlayerStacksAfterPreflop(getHand());
        appendPlayerStacks(sb, playerStacks, flopPlayersNotFolded);

        sb.append(")<br/>\n");

        // The actions line and its line break are written only when flop actions exist. The final
        // break always closes the section.
        if (!getHand().getFlopActions().isEmpty()) {
            appendActions(sb, getHand().getFlopActions());
            sb.append("<br/>\n");
        }
        sb.append("<br/>\n");
        return sb;
    }

    /**
     * Writes "name: amount" for each listed player, comma-separated with no separator before the
     * first. For example, stacks of 1000 and 750 for players A and B produce "A: " plus the
     * formatted 10.0, then ", B: " plus the formatted 7.5. Each stack is looked up by the player
     * object, so every listed player must be a key in the map.
     */
    private void appendPlayerStacks(StringBuilder builder, Map<Player, Long> playerStacks, List<Player> flopPlayers) {
        boolean first = true;
        for (Player player : flopPlayers) {
            if (first) {
                first = false;
            } else {
                builder.append(", ");
            }
            long stack = playerStacks.get(player);
            builder.append(escapeHtml4(displayName(player))).append(": ");
            builder.append(moneyFormat.format(stack / 100.0f));
        }
    }

    private StringBuilder turnSection() {
        StringBuilder sb = new StringBuilder();

        if (getHand().getTurn() == null) return sb; // empty

        // The turn line reports the pot after flop betting and the stacks left after the flop. It
        // otherwise follows the same steps as the flop section.
        BigDecimal potAfterRoundExact = BigDecimal.valueOf(calculatePotAfterFlop(getHand())).movePointRight(2);
        long potAfterRound = potAfterRoundExact.longValue();

        List<Player> turnPlayersNotFolded = getNonFoldedTurnPlayers(getHand());
        int turnPlayers = turnPlayersNotFolded.size();
        String turnCard = new Cards(getHand().getTurn()).mapToHtml(false, true);
        int allInCount = RoundDataMapper.calculateAllInPlayersAfterFlop(getHand());

        if (allInCount == 0) {
            sb.append(format("<strong>Turn:</strong> {0} (<font color=green><strong>{1}</strong></font>, {2} players - ", turnCard, moneyFormat.format(potAfterRound / 100.0f), turnPlayers));
        } else {
            sb.append(format("<strong>Turn:</strong> {0} (<font color=green><strong>{1}</strong></font>, {2} players, {3} all-in - ", turnCard, moneyFormat.format(potAfterRound / 100.0f), turnPlayers, allInCount));
        }

        Map<Player, Long> playerStacks = roundDataMapper.calculatePlayerStacksAfterFlop(getHand());
        appendPlayerStacks(sb, playerStacks, turnPlayersNotFolded);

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

        if (getHand().getRiver() == null) return sb; // empty

        // The river line uses the pot and stacks as they stood after turn betting.
        BigDecimal potAfterRoundExact = BigDecimal.valueOf(calculatePotAfterTurn(getHand())).movePointRight(2);
        long potAfterRound = potAfterRoundExact.longValue();

        List<Player> riverPlayersNotFolded = getNonFoldedRiverPlayers(getHand());
        int riverPlayers = riverPlayersNotFolded.size();
        String riverCard = new Cards(getHand().getRiver()).mapToHtml(false, true);
        int allInCount = RoundDataMapper.calculateAllInPlayersAfterTurn(getHand());

        if (allInCount == 0) {
            sb.append(format("<strong>River:</strong> {0} (<font color=green><strong>{1}</strong></font>, {2} players - ", riverCard, moneyFormat.format(potAfterRound / 100.0f), riverPlayers));
        } else {
            sb.append(format("<strong>River:</strong> {0} (<font color=green><strong>{1}</strong></font>, {2} players, {3} all-in - ", riverCard, moneyFormat.format(potAfterRound / 100.0f), riverPlayers, allInCount));
        }

        Map<Player, Long> playerStacks = roundDataMapper.calculatePlayerStacksAfterTurn(getHand());
        appendPlayerStacks(sb, playerStacks, riverPlayersNotFolded);

        sb.append(")<br/>\n");

        // The river action line is gated by somethingToShow, not by the plain emptiness test used
        // on the flop and turn.
        if (somethingToShow(getHand().getRiverActions())) {
            appendActions(sb, getHand().getRiverActions());
            sb.append("<br/>\n");
        }

        sb.append("<br/>\n");
        return sb;
    }

    /**
     * Turns one street's actions into a single comma-joined line. Calls, checks, bets and raises
     * each become a phrase, folds are only counted, and any other action type adds nothing. The
     * fold count is flushed before the next non-fold action and once more after the loop, so each
     * run of folds keeps its place in the sequence.
     */
    private void appendActions(final StringBuilder sb, final List<PlayerAction> playerActions) {

        int foldCount = 0;
        NumberFormat moneyFormat = this.moneyFormat;

        List<String> actions = new ArrayList<String>();

        for (final PlayerAction action : playerActions) {

            // consecutive folds are collapsed into a single entry
            if (action.getActionType() != PlayerActionType.FOLDS && foldCount > 0) {
                // The choice pattern yields "1 fold" for a count of 1 and "3 folds" for a count of
                // 3.
                actions.add(MessageFormat.format("<i><font color=gray>{0,choice,1#1 fold|1<{0} folds}</font></i>", foldCount));
                foldCount = 0;
            }

            boolean capped = action.isCapped();
            boolean allIn = action.isAllIn();
            String name = escapeHtml4(displayName(action));
            long amount = action.getAmount();

            String decoratedAction;

            // Only bets and raises pass true for highlighting, so they appear in bold red even
            // when not all-in. Calls and checks can only gain the capped or all-in suffix.
            switch (action.getActionType()) {

                case FOLDS:
                    foldCount += 1;
                    break;

                case CALLS:
                    decoratedAction = decorateAction(MessageFormat.format("{0} calls {1}", name, moneyFormat.format(amount / 100.0f)), false, allIn, capped);
                    actions.add(decoratedAction);
                    break;

                case CHECKS:
                    decoratedAction = decorateAction(MessageFormat.format("{0} checks", name), false, allIn, capped);
                    actions.add(decoratedAction);
                    break;

                case BETS:
                    // A bet amount of zero or less is written as returned money, with the sign
                    // flipped for display; for example, -500 is formatted from 5.0. That message
                    // references {1} before {0}, so the amount comes before the name, and it is
                    // never highlighted or suffixed.
                    if (amount > 0) {
                        decoratedAction = decorateAction(MessageFormat.format("{0} bets {1}", name, moneyFormat.format(amount / 100.0f)), true, allIn, capped);
                        actions.add(decoratedAction);
                    } else {
                        decoratedAction = decorateAction(MessageFormat.format("Uncalled bet of {1} returned to {0}", name, moneyFormat.format(-amount / 100.0f)), false, false, false);
                        actions.add(decoratedAction);
                    }
                    break;

                case RAISES_TO:
                    decoratedAction = decorateAction(MessageFormat.format("{0} raises to {1}", name, moneyFormat.format(amount / 100.0f)), true, allIn, capped);
                    actions.add(decoratedAction);
                    break;

                default:
                    break;
            }
        }

        // Folds at the end of the list have no later action to flush them, so they are emitted
        // here.
        if (foldCount > 0) {
            actions.add(MessageFormat.format("<i><font color=gray>{0,choice,1#1 fold|1<{0} folds}</font></i>", foldCount));
            foldCount = 0;
        }

        // An empty action list appends nothing, because the joiner gets no elements.
        sb.append(Joiner.on(", ").join(actions));
    }

    /**
     * The allin flag wraps the text in bold red tags. The suffix is " (capped)" when capped,
     * otherwise " (all-in)" when allInAction is set, so at most one suffix appears. For example,
     * ("X bets 5", true, true, false) yields "X bets 5 (all-in)" inside the red tags.
     */
    private String decorateAction(String action, boolean allin, boolean allInAction, boolean capped) {
        String x = "";
        if (allin) {
            x += "<strong><font color=red>";
        }
        x += action;
        if (capped) {
            x += " (capped)";
        } else if (allInAction) {
            x += " (all-in)";
        }
        if (allin) {
            x += "</font></strong>";
        }
        return x;
    }

    private StringBuilder resultSection() {
        StringBuilder sb = new StringBuilder();

        BigDecimal potSizeExact = BigDecimal.valueOf(calculatePotAfterRiver(getHand())).movePointRight(2);
        long potSize = potSizeExact.longValue();
        sb.append(MessageFormat.format("<strong>Total Pot:</strong> <font color=green><strong>{0}</strong></font><br/>\n", moneyFormat.format(potSize / 100.0f)));

        // Every action in the hand is scanned, but only mucks and shows write a line; other types
        // produce nothing here.
        for (final PlayerAction action : getHand().getAllActions()) {

            String name = escapeHtml4(displayName(action));
            Cards holeCards = getHand().getCardsMap().get(action.getPlayer());
            String description = action.getDescription();
            PlayerActionType type = action.getActionType();

            if (type == MUCKS) {

                // A muck with no known hole cards prints only the name. With known cards, the
                // cards are added, and a non-blank description is appended in italics after
                // escaping.
                if (holeCards == null) {
                    sb.append(MessageFormat.format("{0} mucks<br/>\n", name));
                } else if (isNotBlank(description)) {
                    sb.append(MessageFormat.format("{0} mucks {1} <i>({2})</i><br/>\n", name, holeCards.mapToHtml(false, true), escapeHtml4(description)));
                } else {
                    sb.append(MessageFormat.format("{0} mucks {1}<br/>\n", name, holeCards.mapToHtml(false, true)));
                }
            } else if (type == SHOWS) {

                // A show always prints the player's cards from the card map, and adds the escaped
                // description in italics when it is not blank.
                if (isNotBlank(description)) {
                    sb.append(MessageFormat.format("{0} shows {1} <i>({2})</i><br/>\n", name, holeCards.mapToHtml(false, true), escapeHtml4(description)));
                } else {
                    sb.append(MessageFormat.format("{0} shows {1}<br/>\n", name, holeCards.mapToHtml(false, true)));
                }
            }
        }
        sb.append("<br/>\n");

        // Writes one italic line per result declaration: escaped name, formatted amount, then the
        // escaped description.
        for (final Result result : getHand().getResultDeclarations()) {
            String playerName = escapeHtml4(displayName(result.getPlayer()));
            long amount = result.getAmount();
            String description = escapeHtml4(result.getDescription());
            sb.append(MessageFormat.format("<i>{0} wins {1} {2}</i><br/>\n", playerName, moneyFormat.format(amount / 100.0f), description));
        }

        return sb;
    }

    /**
     * Builds the header lines in order: game type, with " Tournament" for tournaments, then
     * stakes, then the buy-in for tournaments only. After that come the network, the seat count
     * and adText, followed by a blank line.
     */
    private StringBuilder headerSection() {
        StringBuilder sb = new StringBuilder();
        sb.append(getHand().getTableDeclaration().getGameType());

        if (getHand().isTournament()) {
            sb.append(" Tournament");
        }

        // Limit hold'em shows stakes as small bet/big bet, while every other game type shows small
        // blind/big blind. For example, stored values of 50 and 100 are formatted from 0.5 and
        // 1.0.
        if (getHand().getTableDeclaration().getGameType() == GameType.LIMIT_TEXAS_HOLDEM) {
            float smallBlind = (float) getHand().getTableDeclaration().getSmallBet() / 100.0f;
            float bigBlind = (float) getHand().getTableDeclaration().getBigBet() / 100.0f;
            sb.append(MessageFormat.format(" {0}/{1}<br/>\n", moneyFormat.format(smallBlind), moneyFormat.format(bigBlind)));

        } else {
            float smallBlind = (float) getHand().getTableDeclaration().getSmallBlind() / 100.0f;
            float bigBlind = (float) getHand().getTableDeclaration().getBigBlind() / 100.0f;
            sb.append(MessageFormat.format(" {0}/{1}<br/>\n", moneyFormat.format(smallBlind), moneyFormat.format(bigBlind)));
        }

        if (getHand().isTournament()) {
            sb.append(MessageFormat.format("Buy-in: {0}<br/>\n", escapeHtml4(getHand().getTournament().getDescription())));
        }

        sb.append(getHand().getPokerNetwork()).append("<br/>\n");
        sb.append(getHand().getSeatPlayer().length); // number of players
        sb.append(" players");
        sb.append("<br/>\n");
        sb.append(HandFormatter.adText);

        sb.append("<br/>\n");
        sb.append("<br/>\n");
        return sb;
    }

    /**
     * Lists every seat with its position label, escaped name and stack size, in the order returned
     * by the mapper after it moves the big blind to the end.
     */
    private StringBuilder stacksSection() {
        StringBuilder sb = new StringBuilder();

        sb.append("<strong>Stacks</strong>:<br/>\n");

        List<SeatPlayer> seatPlayers = playerDetailsMapper.rotateBigBlindToEnd(getHand());
        for (SeatPlayer seatPlayer : seatPlayers) {
            Position pos = seatPlayer.getPosition();
            // The hero is matched by equals against the hand's hero, and only that line is wrapped
            // in strong tags.
            boolean heroPlayer = seatPlayer.getPlayer().equals(getHand().getHero());

            if (heroPlayer) {
                sb.append("<strong>");
            }
            sb.append(PositionLabels.getPositionLabel(pos, getHand().getPlayerCount(), getHand().isSmallBlindPaid())).append(" - ").append(escapeHtml4(displayName(seatPlayer.getPlayer())));
            sb.append(format(" (<font color=green><strong>{0}</strong></font>)", moneyFormat.format(seatPlayer.getStackSize() / 100.0f)));
            if (heroPlayer) {
                sb.append("</strong>");
            }

            sb.append("<br/>\n");
        }

        sb.append("<br/>\n");
        return sb;
    }

}
