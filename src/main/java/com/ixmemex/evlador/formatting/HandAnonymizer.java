/*
 * Turns a parsed poker hand into prompt text with player names hidden, and maps names back in text
 * produced from that prompt. anonymize converts the hand to a hand history, serializes its hero
 * facts to JSON and passes the player statistics through the metadata service.
 * getAnonymizedHandText joins the statistics and the JSON, and deAnonymise reverses the naming
 * through that same service instance. anonymize must run first: until then the getters return null
 * and the prompt contains the word "null".
 */
package com.ixmemex.evlador.formatting;

import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Hand;
import com.sharkscope.hand.mapper.PcpToSharkScopeConverter;
import com.sharkscope.hand.mapper.PlayerMetadataService;
import com.sharkscope.hand.mapper.config.ConversionOptions;
import com.sharkscope.hand.schema.entities.HandHistory;
import com.sharkscope.hand.schema.json.SharkScopeHeroHandFactsJSONSerializer;

public class HandAnonymizer {

    public static final String PROMPT_TEMPLATE = "1: Players' common poker statistics for this hand:\n%s\n\n2: The hand played:\n%s";

    private String rawText;
    private String handHistoryText;
    private String heroFactsJson;
    private String anonymizedStats;

    private final ConversionOptions conversionOptions;
    private final SharkScopeHeroHandFactsJSONSerializer heroFactsSerializer;

    private Hand hand;
    /**
     * Reset at the start of each anonymize call. When true, deAnonymise returns its input
     * unchanged, because the statistics were sent through raw.
     */
    private boolean anonymizationFailed = false;
    private PlayerMetadataService metadataService;

    private RandomSource randomSource;

    public HandAnonymizer() {
        this.conversionOptions = ConversionOptionsFactory.createOptions();
        this.metadataService = new PlayerMetadataService(conversionOptions);
        this.randomSource = new RandomSource() {
            @Override
            public double nextDouble() {
                return Math.random();
            }
        };

        this.heroFactsSerializer = new SharkScopeHeroHandFactsJSONSerializer();
    }

    public void anonymize(Hand hand, String playerStats) {
        // Cleared first so that a failure on an earlier hand does not block de-anonymisation for
        // this one.
        this.anonymizationFailed = false;
        this.hand = hand;

        this.handHistoryText = hand.getHandHistoryText();

        PcpToSharkScopeConverter converter = PcpToSharkScopeConverter.withDefaultOptions();
        HandHistory handHistory = converter.convert(hand);

        this.heroFactsJson = heroFactsSerializer.toJson(handHistory);
        // Only the name substitution is guarded. A failure in the conversion or serialization
        // above reaches the caller, and heroFactsJson then keeps the value from the previous call.
        try {
            this.anonymizedStats = this.anonymise(playerStats);
        } catch (Exception e) {
            Log.error("Cannot anonymize player names, skipping this step. Error: " + e.getMessage() + " for playerStars: " + playerStats);
            // Falls back to the raw statistics so that a prompt can still be built, but real names
            // then appear in it.
            this.anonymizedStats = playerStats;
            this.anonymizationFailed = true;
        }
    }

    /**
     * True only when both the hero facts JSON and the statistics are non-null and non-empty. It
     * does not look at rawText or handHistoryText.
     */
    public boolean hasRawHandText() {
        return heroFactsJson != null && !heroFactsJson.isEmpty() &&
                anonymizedStats != null && !anonymizedStats.isEmpty();
    }

    public String getAnonymizedHandText() {
        // The statistics fill the first %s and the hero facts JSON fills the second.
        return String.format(PROMPT_TEMPLATE, anonymizedStats, heroFactsJson);
    }

    public void setRandomSource(RandomSource randomSource) {
        this.randomSource = randomSource;
    }

    public String getHeroFactsJson() {
        return heroFactsJson;
    }

    public String getHandHistoryText() {
        return handHistoryText;
    }

    public String deAnonymise(String heroAnalysis) {
        String result;
        if (!anonymizationFailed) {
            result = this.metadataService.deAnonymiseString(heroAnalysis);
        } else {
            result = heroAnalysis;
        }
        return result;
    }

    public String anonymise(String handHistoryPlayerStars) {
        return this.metadataService.anonymiseString(handHistoryPlayerStars);
    }

    public interface RandomSource {
        double nextDouble();
    }
}
