// Stand-in for the SharkScope hand-history mapper SDK's PcpToSharkScopeConverter (vendor library,
// not published): turns a parsed hand into a HandHistory with aliased player names and maps the
// aliases in analysis text back.
package com.sharkscope.hand.mapper;

import com.sharkscope.hand.mapper.config.ConversionOptions;
import com.sharkscope.hand.schema.entities.HandHistory;
import com.evlador.parser.model.Card;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PcpToSharkScopeConverter {

    private final PlayerMetadataService metadata;
    private final Map<String, Player> players = new LinkedHashMap<>();

    public PcpToSharkScopeConverter(ConversionOptions options) {
        this.metadata = new PlayerMetadataService(options);
    }

    public static PcpToSharkScopeConverter withDefaultOptions() {
        return new PcpToSharkScopeConverter(ConversionOptions.builder().enablePlayerNameAnonymization(true).build());
    }

    public HandHistory convert(Hand hand) {
        List<Map<String, Object>> actions = new ArrayList<>();
        for (PlayerAction action : hand.getAllActions()) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("street", action.getStreet().name());
            entry.put("player", alias(action.getPlayer()));
            entry.put("action", action.getActionType().name());
            entry.put("amount", action.getAmount());
            entry.put("allIn", action.isAllIn());
            actions.add(entry);
        }
        List<String> heroCards = new ArrayList<>();
        if (hand.getHeroHoleCards() != null) {
            for (Card card : hand.getHeroHoleCards()) {
                heroCards.add(String.valueOf(card));
            }
        }
        String hero = hand.getHero() == null ? null : alias(hand.getHero());
        return new HandHistory(hand.getGameType().name(), hand.getBigBlindAmount(), hero, heroCards, actions);
    }

    private String alias(Player player) {
        String alias = metadata.getAnonymizedName(player);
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
