/*
 * Renders a parsed poker hand as HTML through a subclass chosen by one of the static factory
 * methods, each of which implements toHtml. The constructor fixes the hand, the money formatter
 * and the player-metadata service once, and subclasses read them through getHand, moneyFormat and
 * displayName. displayName returns either the player's own name or an anonymized one, depending on
 * the flag passed at construction. A static text line is built once, when the class loads, for
 * subclasses to append.
 */
package com.ixmemex.evlador.formatting;

import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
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
     * Chooses between a fixed literal and a localized message, depending on the application's
     * authentication flag. Because adText calls this from a static initializer, the flag is read
     * only once, when the class loads.
     */
    public static String buildAdText() {
        if (AppSettings.SHARKSCOPE_AUTHENTICATED) {
            return "Formatted by SharkScope.com - Track your poker statistics and avoid the sharks";
        } else {
            return Messages2.getMessage("handreplayer.adtext");
        }
    }

    public static final String adText = buildAdText();

    private final Hand hand;
    private final PlayerMetadataService metadataService;
    protected final NumberFormat moneyFormat;
    private final Map<Player, String> nameCache = new HashMap<Player, String>();
    private ConversionOptions options;
    private final boolean anonymize;

    protected HandFormatter(Hand hand, boolean anonymize) {
        this.options = ConversionOptionsFactory.createOptions();
        this.hand = hand;
        // Tournament hands use the tournament number format. Cash hands use a currency format that
        // also depends on whether the hand is play money.
        this.moneyFormat = hand.isTournament() ? NumberFormats.trumpFormat() : NumberFormats.currencyFormat(hand.isPlayMoney());
        this.metadataService = new PlayerMetadataService(options);
        this.anonymize = anonymize;
    }

    public Hand getHand() {
        return hand;
    }

    public static HandFormatter createSummaryFormatter(Hand hand, boolean anonymize) {
        return new HandSummaryFormatter(hand, anonymize);
    }

    public static HandFormatter createActionLogFormatter(Hand hand, boolean anonymize) {
        return new HandTextReport(hand, anonymize);
    }

    public static HandFormatter createStatsFormatter(Hand hand, boolean anonymize) {
        return new HandSummaryWriter(hand, anonymize);
    }

    public abstract String toHtml();

    /**
     * With anonymize set, the name comes from the metadata service built from this instance's
     * conversion options. Otherwise the raw player name is returned unescaped, and the summary
     * formatter escapes it before putting it into HTML.
     */
    public String displayName(final Player player) {
        if (this.anonymize) {
            return metadataService.getAnonymizedName(player);
        } else {
            return player.getName();
        }
    }

    public String displayName(final PlayerAction action) {
        if (this.anonymize) {
            return metadataService.getAnonymizedName(action);
        } else {
            return action.getPlayer().getName();
        }
    }

}
