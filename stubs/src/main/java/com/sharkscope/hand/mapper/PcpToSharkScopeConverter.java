// Stand-in for the SharkScope hand-history mapper SDK's PcpToSharkScopeConverter (vendor library,
// not published): turns a parsed hand into a HandHistory (players, then one round per street dealt
// with its actions and the stacks it began with), names aliased when the options say so, and maps
// the aliases in analysis text back.
package com.sharkscope.hand.mapper;

import com.sharkscope.hand.mapper.config.ConversionOptions;
import com.sharkscope.hand.schema.entities.HandHistory;
import com.evlador.parser.model.Card;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.model.SeatPlayer;
import com.evlador.parser.model.Street;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PcpToSharkScopeConverter {

    private final ConversionOptions options;
    private final PlayerMetadataService metadata;
    private final RoundDataMapper roundDataMapper;
    private final Map<String, Player> players = new LinkedHashMap<>();

    public PcpToSharkScopeConverter(ConversionOptions options) {
        this.options = options;
        this.metadata = new PlayerMetadataService(options);
        this.roundDataMapper = new RoundDataMapper(options);
    }

    public static PcpToSharkScopeConverter withDefaultOptions() {
        return new PcpToSharkScopeConverter(ConversionOptions.builder().enablePlayerNameAnonymization(true).build());
    }

    public HandHistory convert(Hand hand) {
        List<HandHistory.Player> seats = new ArrayList<>();
        for (SeatPlayer seat : PlayerDetailsMapper.rotateBigBlindToEnd(hand)) {
            seats.add(new HandHistory.Player(name(hand, seat.getPlayer()), seat.getSeatNumber(), chips(hand, seat.getStackSize())));
        }
        Card[] board = hand.getBoard();
        List<HandHistory.Round> rounds = new ArrayList<>();
        rounds.add(round(hand, Street.PREFLOP, List.of(), startingStacks(hand)));
        if (hand.getFlop() != null) {
            rounds.add(round(hand, Street.FLOP, cards(board[0], board[1], board[2]), stacks(hand, roundDataMapper.calculatePlayerStacksAfterPreflop(hand))));
        }
        if (hand.getTurn() != null) {
            rounds.add(round(hand, Street.TURN, cards(board[3]), stacks(hand, roundDataMapper.calculatePlayerStacksAfterFlop(hand))));
        }
        if (hand.getRiver() != null) {
            rounds.add(round(hand, Street.RIVER, cards(board[4]), stacks(hand, roundDataMapper.calculatePlayerStacksAfterTurn(hand))));
        }
        if (options.isStopAfterHeroFoldOrAllIn()) {
            stopAfterHero(hand, rounds);
        }
        return new HandHistory(hand.getGameType().name(), chips(hand, hand.getBigBlindAmount()), cards(hand.getHeroHoleCards()), seats, rounds);
    }

    private HandHistory.Round round(Hand hand, Street street, List<String> cards, Map<String, Double> stacks) {
        List<HandHistory.Action> actions = new ArrayList<>();
        for (PlayerAction action : hand.getAllActions()) {
            if (action.getStreet() == street) {
                actions.add(new HandHistory.Action(name(hand, action.getPlayer()), action.getActionType().name(), chips(hand, action.getAmount()), action.isAllIn()));
            }
        }
        return new HandHistory.Round(street.name().charAt(0) + street.name().substring(1).toLowerCase(), cards, actions, stacks);
    }

    /** Drops what follows the hero's fold or all-in: the rest of that round and the later rounds. */
    private static void stopAfterHero(Hand hand, List<HandHistory.Round> rounds) {
        for (int r = 0; r < rounds.size(); r++) {
            List<HandHistory.Action> actions = rounds.get(r).getActions();
            for (int a = 0; a < actions.size(); a++) {
                HandHistory.Action action = actions.get(a);
                if (hand.getHero() != null && isHero(hand, action) && (action.isAllIn() || action.getAction().equals(PlayerActionType.FOLDS.name()))) {
                    actions.subList(a + 1, actions.size()).clear();
                    rounds.subList(r + 1, rounds.size()).clear();
                    return;
                }
            }
        }
    }

    private static boolean isHero(Hand hand, HandHistory.Action action) {
        return action.getPlayer().equals("Hero") || action.getPlayer().equals(hand.getHero().getName());
    }

    private Map<String, Double> startingStacks(Hand hand) {
        Map<Player, Long> stacks = new LinkedHashMap<>();
        for (SeatPlayer seat : hand.getSeatPlayer()) {
            stacks.put(seat.getPlayer(), seat.getStackSize());
        }
        return stacks(hand, stacks);
    }

    private Map<String, Double> stacks(Hand hand, Map<Player, Long> stacks) {
        Map<String, Double> result = new LinkedHashMap<>();
        for (Map.Entry<Player, Long> entry : stacks.entrySet()) {
            result.put(name(hand, entry.getKey()), chips(hand, entry.getValue()));
        }
        return result;
    }

    /** Cents as currency units, or as big blinds when the options normalise chips. */
    private double chips(Hand hand, long cents) {
        if (options.isChipNormalizationToBb() && hand.getBigBlindAmount() > 0) {
            return (double) cents / hand.getBigBlindAmount();
        }
        return cents / 100.0;
    }

    private static List<String> cards(Card... cards) {
        List<String> result = new ArrayList<>();
        for (Card card : cards) {
            if (card != null) {
                result.add(String.valueOf(card));
            }
        }
        return result;
    }

    private String name(Hand hand, Player player) {
        String alias;
        if (!options.isPlayerNameAnonymization()) {
            alias = player.getName();
        } else if (player.equals(hand.getHero())) {
            alias = PlayerMetadataService.heroAlias(player.getName());
        } else {
            alias = metadata.getAnonymizedName(player);
        }
        players.put(alias, player);
        return alias;
    }

    public String deanonymizeTextAnalysis(String text) {
        return text == null ? null : metadata.deAnonymiseString(text);
    }

    public Player getPlayerByAnonymizedName(String alias) {
        return players.get(alias);
    }
}
