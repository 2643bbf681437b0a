/*
 * Base class for rendering a parsed Hand as text. Static factories pick the concrete formatter.
 * The constructor fixes the number format and builds a player metadata service that subclasses
 * reach through playerName and actionPlayerName. The anonymizeNames flag given at construction
 * decides, on every call, whether a name comes from the metadata service or straight from the
 * parsed Player.
 */
package com.ixmemex.evlador.handtext;

import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.NumberFormats;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.sharkscope.hand.mapper.PlayerMetadataService;
import com.sharkscope.hand.mapper.config.ConversionOptions;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public abstract class HandFormatter {

    /**
     * Computed once, when the class is initialized, so every formatter shares the same text.
     */
    public static final String adText = buildAdText();

    public static String buildAdText() {
        // The edition flag selects a fixed English line. Otherwise the text comes from the
        // translations lookup under the handreplayer.adtext key.
        if (AppConstants.SHARKSCOPE_EDITION) {
            return "Formatted by SharkScope.com - Track your poker statistics and avoid the sharks";
        } else {
            return Translations.getString("handreplayer.adtext");
        }
    }


    private final Map<Player, String> anonymizedNames = new HashMap<Player, String>();
    private final Hand hand;
    private final PlayerMetadataService playerMetadataService;
    protected final NumberFormat numberFormat;
    /**
     * Field initializers run before the constructor body, so this options object is already set
     * when the metadata service is built from it below.
     */
    private ConversionOptions conversionOptions = HandConversionOptions.defaultConversionOptions();
    private final boolean anonymizeNames;

    protected HandFormatter(Hand hand, boolean anonymizeNames) {
        this.hand = hand;
        // Tournament hands use the tournament chip format. Cash hands use a currency format with a
        // symbol, chosen by whether the hand is play money.
        this.numberFormat = hand.isTournament() ? NumberFormats.getTournamentChipFormat() : NumberFormats.getSymbolCurrencyFormat(hand.isPlayMoney());
        this.playerMetadataService = new PlayerMetadataService(conversionOptions);
        this.anonymizeNames = anonymizeNames;
    }

    public Hand getHand() {
        return hand;
    }

    public static HandFormatter create(Hand hand, boolean anonymizeNames) {
        return new HtmlHandFormatter(hand, anonymizeNames);
    }

    public static HandFormatter create(Hand hand, boolean anonymizeNames, boolean nightView) {
        return new HtmlHandFormatter(hand, anonymizeNames, nightView);
    }

    public static HandFormatter createSummary(Hand hand, boolean anonymizeNames) {
        return new SummaryHandFormatter(hand, anonymizeNames);
    }

    public static HandFormatter createDetailed(Hand hand, boolean anonymizeNames) {
        return new DetailedHandFormatter(hand, anonymizeNames);
    }

    public abstract String toHtml();

    /**
     * Only the anonymizeNames flag from construction is consulted here to choose the name source.
     */
    public String playerName(Player player) {
        if (anonymizeNames) {
            return playerMetadataService.getAnonymizedName(player);
        } else {
            return player.getName();
        }
    }


    /**
     * Makes the same choice as playerName, but the anonymized lookup receives the action itself
     * rather than its player.
     */
    public String actionPlayerName(PlayerAction action) {
        if (anonymizeNames) {
            return playerMetadataService.getAnonymizedName(action);
        } else {
            return action.getPlayer().getName();
        }
    }

}
