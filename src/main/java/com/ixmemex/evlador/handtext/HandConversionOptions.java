/*
 * Builds the default ConversionOptions used by the hand formatters and their mapper services.
 * Every call returns a newly built object with the same flag settings.
 */
package com.ixmemex.evlador.handtext;

import com.sharkscope.hand.mapper.config.ConversionOptions;

public class HandConversionOptions {

    /**
     * Name anonymization, chip normalization to big blinds and the descriptive additions are
     * switched on, while position renaming and player reordering are off.
     */
    public static ConversionOptions defaultConversionOptions() {
        return ConversionOptions.builder()
                .enablePlayerNameAnonymization(true)
                .enablePlayerPositionRenaming(false)
                .enablePlayerReordering(false)
                .enableChipNormalizationToBb(true)
                .enableStackDescriptions(true)
                .enableHandDescriptions(true)
                .enablePostFlopPositionDescriptions(true)
                .addPostActionPotSize(true)
                .addPotFractionDescriptions(true)
                .addRemainingStackDescriptionToActions(true)
                .addPotOddsToAction(true)
                .stopAfterHeroFoldOrAllIn(true)
                .build();
    }
}
