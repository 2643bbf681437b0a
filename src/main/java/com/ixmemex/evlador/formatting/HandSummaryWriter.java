/*
 * Renders a parsed hand as a tab-indented plain-text summary, street by street. toHtml calls the
 * append methods in a fixed order (header, positions, preflop, flop, turn, river, showdown), and
 * each one writes into one shared StringBuilder. The flop, turn and river steps write nothing when
 * that board card is absent. ConversionUtils supplies pots in whole units, which are converted to
 * cents before formatMoney divides by 100 again. RoundDataMapper supplies the remaining players,
 * all-in counts and per-street stacks, and every name goes through the inherited displayName.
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
import com.sharkscope.hand.mapper.ConversionUtils;
import com.sharkscope.hand.mapper.PlayerDetailsMapper;
import com.sharkscope.hand.mapper.RoundDataMapper;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class HandSummaryWriter extends HandFormatter {

    /**
     * Instance mapper used only for the stacks at the start of the flop, turn and river. The other
     * round lookups use its static methods.
     */
    private final RoundDataMapper roundDataMapper;

    private final PlayerDetailsMapper playerDetailsMapper;

    public static final String NEWLINE = "\n";
    public static final String BLINDS_FORMAT = " {0}/{1}\n";

    public static final String BUY_IN_FORMAT = "Buy-in: {0}\n";
    public static final String NETWORK_FORMAT = "Network: {0}\n";

    public static final String POSITIONS_HEADER = "Positions:\n";
    public static final String POSITION_FORMAT = "\tPosition {0}: player {1}\n";

    public static final String STACKS_HEADER = "\tStacks:\n";
    public static final String STACK_FORMAT = "\t\tPlayer {0} has {1}\n";

    public static final String PREFLOP_FORMAT = "Preflop:\n\tPot is {0}, there are {1} players\n";
    public static final String HERO_FORMAT = "\tHero is {0} with {1}\n";

    public static final String ROUND_FORMAT = "{0}: {1}\n\tPot is {2}, {3} players remain\n";


    /**
     * Argument {4} (all-in count) comes before {3} (remaining players), so 2 all-in out of 3
     * players prints "2/3 players are all-in".
     */
    public static final String ROUND_ALL_IN_FORMAT = "{0}: {1}\n\tPot is {2}, {4}/{3} players are all-in\n ";

    public static final String ACTIONS_HEADER = "\tActions:\n";
    /**
     * ChoiceFormat picks the singular text for exactly 1 and the plural for anything above it: 1
     * prints "1 action" and 4 prints "4 actions".
     */
    public static final String ACTION_COUNT_FORMAT = "\t\t{0,choice,1#1 action|1<{0} actions}\n";
    public static final String CALL_FORMAT = "\t\t{0} calls {1}\n";
    public static final String CHECK_FORMAT = "\t\t{0} checks\n";
    public static final String BET_FORMAT = "\t\t{0} bets {1}\n";
    /**
     * {1} is the amount and {0} the player, which matches the name-then-amount order that callers
     * pass even though the sentence names the amount first.
     */
    public static final String UNCALLED_BET_FORMAT = "\t\tUncalled bet of {1} returned to {0}\n";
    public static final String RAISE_FORMAT = "\t\t{0} raises to {1}\n";

    public static final String MUCK_FORMAT = "\t\t{0} mucks\n";
    public static final String MUCK_WITH_CARDS_FORMAT = "\t\t{0} mucks {1} ({2})\n";
    public static final String MUCK_SHOWN_FORMAT = "\t\t{0} mucks {1}\n";
    public static final String SHOW_WITH_CARDS_FORMAT = "\t\t{0} shows {1} ({2})\n";

    /**
     * Uses the same choice pattern: 1 prints "1 fold" and 3 prints "3 folds". Only a run of folds
     * at the end of a street's action list uses it.
     */
    public static final String FOLD_FORMAT = "\t{0,choice,1#1 fold|1<{0} folds}\n";
    public static final String TOTAL_POT_FORMAT = "Total Pot: {0}\n";

    public static final String SHOWDOWN_FORMAT = "{0} shows {1}\n";
    public static final String WIN_FORMAT = "{0} wins {1} {2}\n";

    public static final String CARDS_FORMAT = "[{0}]";

    /**
     * Each mapper gets its own options instance from the factory.
     */
    protected HandSummaryWriter(Hand hand, boolean isHeroOnly) {
        super(hand, isHeroOnly);
        roundDataMapper = new RoundDataMapper(ConversionOptionsFactory.createOptions());
        playerDetailsMapper = new PlayerDetailsMapper(ConversionOptionsFactory.createOptions());
    }

    @Override
    public String toHtml() {
        StringBuilder sb = new StringBuilder();

        appendHeader(sb);
        appendPositions(sb);
        appendPreflop(sb);
        appendFlop(sb);
        appendTurn(sb);
        appendRiver(sb);
        appendShowdown(sb);

        return sb.toString();
    }

    public static String formatCards(Cards c) {
        // A null Cards or a null card list reaches MessageFormat as null and prints as "[null]".
        // Otherwise the cards are joined with single spaces inside brackets.
        return MessageFormat.format(CARDS_FORMAT, c == null || c.getCards() == null ? null : Cards.join(c.getCards(), " "));
    }

    public String formatMoney(long value) {
        // Amounts are held in cents, so dividing by 100 gives units before the inherited
        // moneyFormat renders them. For example, 1250 becomes 12.5.
        return moneyFormat.format(value / 100F);
    }

    public void appendHeader(StringBuilder sb) {
        sb.append(getHand().getTableDeclaration().getGameType());
        if (getHand().isTournament()) {
            sb.append(" Tournament");
        }
        // Limit hold'em shows the small and big bet sizes instead of the blinds.
        if (getHand().getTableDeclaration().getGameType() == GameType.LIMIT_TEXAS_HOLDEM) {
            sb.append(MessageFormat.format(BLINDS_FORMAT, formatMoney(getHand().getTableDeclaration().getSmallBet()), formatMoney(getHand().getTableDeclaration().getBigBet())));
        } else {
            sb.append(MessageFormat.format(BLINDS_FORMAT, formatMoney(getHand().getTableDeclaration().getSmallBlind()), formatMoney(getHand().getTableDeclaration().getBigBlind())));
        }
        if (getHand().isTournament()) {
            sb.append(MessageFormat.format(BUY_IN_FORMAT, getHand().getTournament().getDescription()));
        }
        sb.append(MessageFormat.format(NETWORK_FORMAT, getHand().getPokerNetwork()));
    }

    private void appendPositions(StringBuilder sb) {
        // Players are listed in the order rotateBigBlindToEnd returns. Each label is computed from
        // the position, the player count and whether the small blind was paid.
        List<SeatPlayer> players = PlayerDetailsMapper.rotateBigBlindToEnd(getHand());

        sb.append(POSITIONS_HEADER);
        for (SeatPlayer seatPlayer : players) {
            Position position = seatPlayer.getPosition();
            sb.append(MessageFormat.format(POSITION_FORMAT, PositionLabels.getPositionLabel(position, getHand().getPlayerCount(), getHand().isSmallBlindPaid()), displayName(seatPlayer.getPlayer())));
        }
    }

    private void appendStackSizes(StringBuilder sb) {
        // Uses the same rotated order as appendPositions and prints each seat's own stack size.
        List<SeatPlayer> seatPlayers = PlayerDetailsMapper.rotateBigBlindToEnd(getHand());
        sb.append(STACKS_HEADER);
        for (SeatPlayer seatPlayer : seatPlayers) {
            sb.append(MessageFormat.format(STACK_FORMAT, displayName(seatPlayer.getPlayer()), formatMoney(seatPlayer.getStackSize())));
        }
    }

    /**
     * Every player in the list needs an entry in stacks. A missing one yields null, and unboxing
     * that null into formatMoney(long) throws a NullPointerException. Players print in list order,
     * not map order.
     */
    private void appendStacksFromMap(StringBuilder sb, Map<Player, Long> stacks, List<Player> players) {
        sb.append(STACKS_HEADER);
        for (Player player : players) {
            Long stack = stacks.get(player);
            sb.append(MessageFormat.format(STACK_FORMAT, displayName(player), formatMoney(stack)));
        }
    }

    /**
     * Writes one line per call, bet, raise or check. Folds are counted instead of named: a pending
     * run is written as one line with ACTION_COUNT_FORMAT when a non-fold action arrives, or with
     * FOLD_FORMAT at the end of the list. Lines are collected and joined with no separator,
     * because each one already ends in a newline.
     */
    private void appendActions(StringBuilder sb, List<PlayerAction> actions) {
        sb.append(ACTIONS_HEADER);
        int foldCount = 0;

        List<String> actionLines = new ArrayList<>();

        for (PlayerAction pa : actions) {
            // Any non-fold action flushes the pending count, including types the switch below
            // ignores. For example, FOLDS, FOLDS, CALLS writes the count 2 and then the call line.
            if (pa.getActionType() != PlayerActionType.FOLDS && foldCount > 0) {
                actionLines.add(MessageFormat.format(ACTION_COUNT_FORMAT, foldCount));
                foldCount = 0;
            }

            boolean isCapped = pa.isCapped();
            boolean isAllIn = pa.isAllIn();

            String name = displayName(pa);
            long amount = pa.getAmount();
            // Action types without a case here add no line.
            switch (pa.getActionType()) {
                case CALLS:
                    String formattedMoney = formatMoney(amount);
                    formattedMoney = withAllInOrCapped(formattedMoney, isAllIn, isCapped);

                    actionLines.add(MessageFormat.format(CALL_FORMAT, name, formattedMoney));
                    break;
                case BETS:
                    // A bet amount of zero or less is read as a bet returned uncalled. It is
                    // negated for display and never gets an all-in or capped suffix, so -500
                    // prints as an uncalled bet of 5 units.
                    if (amount > 0) {
                        String formattedBet = formatMoney(amount);
                        formattedBet = withAllInOrCapped(formattedBet, isAllIn, isCapped);
                        actionLines.add(MessageFormat.format(BET_FORMAT, name, formattedBet));
                    } else {
                        String formattedUncalledBet = formatMoney(-amount);
                        formattedUncalledBet = withAllInOrCapped(formattedUncalledBet, false, false);
                        actionLines.add(MessageFormat.format(UNCALLED_BET_FORMAT, name, formattedUncalledBet));
                    }
                    break;
                case RAISES_TO:
                    String formattedRaise = formatMoney(amount);
                    formattedRaise = withAllInOrCapped(formattedRaise, isAllIn, isCapped);
                    actionLines.add(MessageFormat.format(RAISE_FORMAT, name, formattedRaise));
                    break;
                case CHECKS:
                    // For a check the suffix is attached to the player's name, because there is no
                    // amount to attach it to.
                    String formattedName = withAllInOrCapped(name, isAllIn, isCapped);
                    actionLines.add(MessageFormat.format(CHECK_FORMAT, formattedName));
                    break;
                case FOLDS:
                    foldCount++;
                    break;
            }
        }

        if (foldCount > 0) {
            actionLines.add(MessageFormat.format(FOLD_FORMAT, foldCount));
            foldCount = 0;
        }
        sb.append(Joiner.on("").join(actionLines));
    }

    /**
     * Capped takes precedence over all-in when both flags are set, so at most one suffix is added.
     * Concatenating with "" turns a null input into the text "null" instead of throwing.
     */
    private String withAllInOrCapped(String name, boolean isAllIn, boolean isCapped) {
        name = "" + name;
        if (isCapped) {
            name += " (capped)";
        } else {
            if (isAllIn) {
                name += " (all-in)";
            }
        }
        return name;
    }

    public void appendPreflop(StringBuilder sb) {

        // Despite its name, this variable holds the pot after blinds and antes, in units.
        // BigDecimal.valueOf goes through the double's decimal text, so movePointRight(2) turns
        // 0.29 into exactly 29, whereas multiplying the double by 100 would give 28.999… and
        // truncate to 28.
        double bigBlind = ConversionUtils.calculatePotAfterBlindsAndAntes(getHand());

        BigDecimal bd = BigDecimal.valueOf(bigBlind).movePointRight(2);

        // longValue drops any fraction of a cent.
        long potAfterBlinds = bd.longValue();
        // The player count is the length of the seat array.
        int numberOfPlayers = getHand().getSeatPlayer().length;
        sb.append(MessageFormat.format(PREFLOP_FORMAT, formatMoney(potAfterBlinds), numberOfPlayers));
        appendStackSizes(sb);

        // The hero line is skipped when findHeroSeat returns null.
        SeatPlayer hero = getHand().findHeroSeat();
        if (hero != null) {
            String pos = PositionLabels.getPositionLabel(hero.getPosition(), getHand().getPlayerCount(), getHand().isSmallBlindPaid());
            Cards cards = new Cards(getHand().getHeroHoleCards());
            sb.append(MessageFormat.format(HERO_FORMAT, pos, formatCards(cards)));
        }
        appendActions(sb, getHand().getPreflopActions());
    }

    public void appendFlop(StringBuilder sb) {
        String title = "Flop";

        // With no flop card, nothing at all is written for this street. The turn and river return
        // early in the same way.
        if (getHand().getFlop() == null) {
            return;
        }

        BigDecimal bd = BigDecimal.valueOf(ConversionUtils.calculatePotAfterPreflop(getHand())).movePointRight(2);

        long potAfterFlop = bd.longValue();

        List<Player> flopPlayers = RoundDataMapper.getNonFoldedFlopPlayers(getHand());
        int noOfFlopPlayers = flopPlayers.size();
        String text = formatCards(new Cards(getHand().getFlop()));

        // A count above zero switches to the all-in wording, which shows the all-in count against
        // the players remaining.
        int numPlayersAllIn = RoundDataMapper.calculateAllInPlayersAfterPreFlop(getHand());
        if (numPlayersAllIn == 0) {
            // no all-ins, just a standard flop
            sb.append(MessageFormat.format(ROUND_FORMAT, title, text, formatMoney(potAfterFlop), noOfFlopPlayers));
        } else {
            sb.append(MessageFormat.format(ROUND_ALL_IN_FORMAT, title, text, formatMoney(potAfterFlop), noOfFlopPlayers, numPlayersAllIn));
        }

        // Stacks are taken after preflop betting and listed only for the players still in on the
        // flop.
        appendStacksFromMap(sb, roundDataMapper.calculatePlayerStacksAfterPreflop(getHand()), flopPlayers);
        // When the flop has no actions, even the Actions header is left out.
        if (!getHand().getFlopActions().isEmpty()) {
            appendActions(sb, getHand().getFlopActions());
        }
    }

    public void appendTurn(StringBuilder sb) {
        String title = "Turn";

        if (getHand().getTurn() == null) {
            return;
        }

        BigDecimal bd = BigDecimal.valueOf(ConversionUtils.calculatePotAfterFlop(getHand())).movePointRight(2);

        long potAfterFlop = bd.longValue();

        List<Player> turnPlayers = RoundDataMapper.getNonFoldedTurnPlayers(getHand());
        int noOfFlopPlayers = turnPlayers.size();
        String text = formatCards(new Cards(getHand().getTurn()));

        int numPlayersAllIn = RoundDataMapper.calculateAllInPlayersAfterFlop(getHand());
        if (numPlayersAllIn == 0) {
            sb.append(MessageFormat.format(ROUND_FORMAT, title, text, formatMoney(potAfterFlop), noOfFlopPlayers));
        } else {
            sb.append(MessageFormat.format(ROUND_ALL_IN_FORMAT, title, text, formatMoney(potAfterFlop), noOfFlopPlayers, numPlayersAllIn));
        }

        // Stacks after flop betting, listed for the players still in on the turn.
        appendStacksFromMap(sb, roundDataMapper.calculatePlayerStacksAfterFlop(getHand()), turnPlayers);
        if (!getHand().getTurnActions().isEmpty()) {
            appendActions(sb, getHand().getTurnActions());
        }
    }

    public void appendRiver(StringBuilder sb) {
        String title = "River";

        if (getHand().getRiver() == null) {
            return;
        }

        BigDecimal bd = BigDecimal.valueOf(ConversionUtils.calculatePotAfterTurn(getHand())).movePointRight(2);
        long potAfterTurn = bd.longValue();

        List<Player> riverPlayers = RoundDataMapper.getNonFoldedRiverPlayers(getHand());
        int noOfRiverPlayers = riverPlayers.size();
        String text = formatCards(new Cards(getHand().getRiver()));

        int numPlayersAllIn = RoundDataMapper.calculateAllInPlayersAfterTurn(getHand());

        if (numPlayersAllIn == 0) {
            sb.append(MessageFormat.format(ROUND_FORMAT, title, text, formatMoney(potAfterTurn), noOfRiverPlayers));
        } else {
            sb.append(MessageFormat.format(ROUND_ALL_IN_FORMAT, title, text, formatMoney(potAfterTurn), noOfRiverPlayers, numPlayersAllIn));
        }

        appendStacksFromMap(sb, roundDataMapper.calculatePlayerStacksAfterTurn(getHand()), riverPlayers);
        // The river decides whether to list its actions with somethingToShow, whereas the flop and
        // turn only check for an empty list.
        if (RoundDataMapper.somethingToShow(getHand().getRiverActions())) {
            appendActions(sb, getHand().getRiverActions());
        }
    }

    private void appendShowdown(StringBuilder sb) {
        // Converted to cents in the same way as the preflop pot.
        BigDecimal bd = BigDecimal.valueOf(ConversionUtils.calculatePotAfterRiver(getHand())).movePointRight(2);
        long potAfterRiver = bd.longValue();

        sb.append(MessageFormat.format(TOTAL_POT_FORMAT, formatMoney(potAfterRiver)));

        // Only MUCKS and SHOWS produce lines here. Every other action in the hand is skipped.
        for (PlayerAction actualAction : getHand().getAllActions()) {

            String name = displayName(actualAction);
            Cards c = getHand().getCardsMap().get(actualAction.getPlayer());

            String playerDescription = actualAction.getDescription();
            PlayerActionType pat = actualAction.getActionType();

            if (pat == PlayerActionType.MUCKS) {
                // A muck with no cards in the cards map prints just the name. With cards, a
                // non-blank description is added in parentheses.
                if (c == null) {
                    sb.append(MessageFormat.format(MUCK_FORMAT, name));
                } else {
                    if (StringUtils.isNotBlank(playerDescription)) {
                        sb.append(MessageFormat.format(MUCK_WITH_CARDS_FORMAT, name, formatCards(c), playerDescription));
                    } else {
                        sb.append(MessageFormat.format(MUCK_SHOWN_FORMAT, name, formatCards(c)));
                    }
                }
            } else if (pat == PlayerActionType.SHOWS) {
                // A show also reads the cards map, and a player with no entry prints as "[null]".
                if (StringUtils.isNotBlank(playerDescription)) {
                    sb.append(MessageFormat.format(SHOW_WITH_CARDS_FORMAT, name, formatCards(c), playerDescription));
                } else {
                    sb.append(MessageFormat.format(SHOWDOWN_FORMAT, name, formatCards(c)));
                }
            }
        }
        // Each result declaration adds a winner line: name, formatted amount, then its
        // description, or "null" if there is no description.
        for (Result rd : getHand().getResultDeclarations()) {
            sb.append(MessageFormat.format(WIN_FORMAT, displayName(rd.getPlayer()), formatMoney(rd.getAmount()), rd.getDescription()));
        }
    }

}
