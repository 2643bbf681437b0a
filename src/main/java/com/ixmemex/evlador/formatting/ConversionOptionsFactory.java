/*
 * Builds one fixed set of hand conversion options. Player names are anonymized and chip amounts
 * are shown in big blinds. Stack, hand, position, pot-size, pot-fraction, remaining-stack and
 * pot-odds descriptions are added, player positions and order are left as they are, and output
 * stops after the hero folds or goes all-in.
 */
package com.ixmemex.evlador.formatting;

import com.sharkscope.hand.mapper.config.ConversionOptions;

public class ConversionOptionsFactory {

    public static ConversionOptions createOptions() {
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
