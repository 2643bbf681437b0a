// Stand-in for the SharkScope hand-history mapper SDK's ConversionOptions (vendor library, not
// published): the switches the program sets when it converts a hand, kept as plain flags.
package com.sharkscope.hand.mapper.config;

public final class ConversionOptions {

    private final boolean playerNameAnonymization;
    private final boolean chipNormalizationToBb;
    private final boolean stopAfterHeroFoldOrAllIn;

    private ConversionOptions(Builder builder) {
        this.playerNameAnonymization = builder.playerNameAnonymization;
        this.chipNormalizationToBb = builder.chipNormalizationToBb;
        this.stopAfterHeroFoldOrAllIn = builder.stopAfterHeroFoldOrAllIn;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean isPlayerNameAnonymization() {
        return playerNameAnonymization;
    }

    public boolean isChipNormalizationToBb() {
        return chipNormalizationToBb;
    }

    public boolean isStopAfterHeroFoldOrAllIn() {
        return stopAfterHeroFoldOrAllIn;
    }

    public static final class Builder {
        private boolean playerNameAnonymization;
        private boolean chipNormalizationToBb;
        private boolean stopAfterHeroFoldOrAllIn;

        public Builder enablePlayerNameAnonymization(boolean value) {
            this.playerNameAnonymization = value;
            return this;
        }

        public Builder enableChipNormalizationToBb(boolean value) {
            this.chipNormalizationToBb = value;
            return this;
        }

        public Builder enablePlayerPositionRenaming(boolean value) {
            return this;
        }

        public Builder enablePlayerReordering(boolean value) {
            return this;
        }

        public Builder enableStackDescriptions(boolean value) {
            return this;
        }

        public Builder enableHandDescriptions(boolean value) {
            return this;
        }

        public Builder enablePostFlopPositionDescriptions(boolean value) {
            return this;
        }

        public Builder addPostActionPotSize(boolean value) {
            return this;
        }

        public Builder addPotFractionDescriptions(boolean value) {
            return this;
        }

        public Builder addRemainingStackDescriptionToActions(boolean value) {
            return this;
        }

        public Builder addActionDescriptions(boolean value) {
            return this;
        }

        public Builder addPotOddsToAction(boolean value) {
            return this;
        }

        public Builder stopAfterHeroFoldOrAllIn(boolean value) {
            this.stopAfterHeroFoldOrAllIn = value;
            return this;
        }

        public ConversionOptions build() {
            return new ConversionOptions(this);
        }
    }
}
