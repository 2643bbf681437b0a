/*
 * Holds fourteen independent on/off switches that control how a parsed hand is turned into
 * SharkScope hand-history JSON. The boolean constructor either turns every switch on or leaves all
 * of them at Java's default false, and setters change single switches afterwards.
 * HandHistoryExporter.toJson reads the object once per call. Thirteen switches are copied into the
 * converter's ConversionOptions builder, while removeFoldedPlayers is applied by the exporter
 * itself as a pass over the finished JSON. The object is plain mutable state with no validation,
 * so any combination of flags is accepted.
 */
package com.ixmemex.evlador.sharkscope;

public class ConversionSettings {

    /**
     * Passed to enablePlayerNameAnonymization; the exporter's deanonymizeAnalysis and findPlayer
     * both rely on the converter built from this setting.
     */
    private boolean anonymizePlayerNames;
    private boolean renamePlayerPositions;
    private boolean reorderPlayers;
    private boolean normalizeChipsToBb;
    private boolean stackDescriptions;
    private boolean handDescriptions;
    private boolean postFlopPositionDescriptions;
    private boolean postActionPotSize;
    private boolean potFractionDescriptions;
    private boolean remainingStackDescriptions;
    private boolean potOdds;
    private boolean stopAfterHeroFoldOrAllIn;
    /**
     * The only switch not handed to the converter: when set, the exporter removes preflop folders
     * from the serialized JSON after conversion.
     */
    private boolean removeFoldedPlayers;
    private boolean actionDescriptions;

    /**
     * With enableAll true every switch becomes true; with false nothing is assigned, so all
     * fourteen stay false, the same as with the no-argument constructor.
     */
    public ConversionSettings(boolean enableAll) {
        if (enableAll) {
            this.anonymizePlayerNames = true;
            this.renamePlayerPositions = true;
            this.reorderPlayers = true;
            this.normalizeChipsToBb = true;
            this.stackDescriptions = true;
            this.handDescriptions = true;
            this.postFlopPositionDescriptions = true;
            this.postActionPotSize = true;
            this.potFractionDescriptions = true;
            this.remainingStackDescriptions = true;
            this.potOdds = true;
            this.stopAfterHeroFoldOrAllIn = true;
            this.removeFoldedPlayers = true;
            this.actionDescriptions = true;
        }
    }

    /**
     * Leaves every switch false; callers turn on the ones they want with setters before passing
     * the object to HandHistoryExporter.toJson.
     */
    public ConversionSettings() {

    }

    public boolean isAnonymizePlayerNames() {
        return anonymizePlayerNames;
    }

    public void setAnonymizePlayerNames(boolean anonymizePlayerNames) {
        this.anonymizePlayerNames = anonymizePlayerNames;
    }

    public boolean isRenamePlayerPositions() {
        return renamePlayerPositions;
    }

    public void setRenamePlayerPositions(boolean renamePlayerPositions) {
        this.renamePlayerPositions = renamePlayerPositions;
    }

    public boolean isReorderPlayers() {
        return reorderPlayers;
    }

    public void setReorderPlayers(boolean reorderPlayers) {
        this.reorderPlayers = reorderPlayers;
    }

    public boolean isNormalizeChipsToBb() {
        return normalizeChipsToBb;
    }

    public void setNormalizeChipsToBb(boolean normalizeChipsToBb) {
        this.normalizeChipsToBb = normalizeChipsToBb;
    }

    public boolean isStackDescriptions() {
        return stackDescriptions;
    }

    public void setStackDescriptions(boolean stackDescriptions) {
        this.stackDescriptions = stackDescriptions;
    }

    public boolean isHandDescriptions() {
        return handDescriptions;
    }

    public void setHandDescriptions(boolean handDescriptions) {
        this.handDescriptions = handDescriptions;
    }

    public boolean isPostFlopPositionDescriptions() {
        return postFlopPositionDescriptions;
    }

    public void setPostFlopPositionDescriptions(boolean postFlopPositionDescriptions) {
        this.postFlopPositionDescriptions = postFlopPositionDescriptions;
    }

    public boolean isPostActionPotSize() {
        return postActionPotSize;
    }

    public void setPostActionPotSize(boolean postActionPotSize) {
        this.postActionPotSize = postActionPotSize;
    }

    public boolean isPotFractionDescriptions() {
        return potFractionDescriptions;
    }

    public void setPotFractionDescriptions(boolean potFractionDescriptions) {
        this.potFractionDescriptions = potFractionDescriptions;
    }

    public boolean isRemainingStackDescriptions() {
        return remainingStackDescriptions;
    }

    public void setRemainingStackDescriptions(boolean remainingStackDescriptions) {
        this.remainingStackDescriptions = remainingStackDescriptions;
    }

    public boolean isPotOdds() {
        return potOdds;
    }

    public void setPotOdds(boolean potOdds) {
        this.potOdds = potOdds;
    }

    public boolean isStopAfterHeroFoldOrAllIn() {
        return stopAfterHeroFoldOrAllIn;
    }

    public void setStopAfterHeroFoldOrAllIn(boolean stopAfterHeroFoldOrAllIn) {
        this.stopAfterHeroFoldOrAllIn = stopAfterHeroFoldOrAllIn;
    }

    public boolean isRemoveFoldedPlayers() {
        return removeFoldedPlayers;
    }

    public void setRemoveFoldedPlayers(boolean removeFoldedPlayers) {
        this.removeFoldedPlayers = removeFoldedPlayers;
    }

    public boolean isActionDescriptions() {
        return actionDescriptions;
    }

    public void setActionDescriptions(boolean actionDescriptions) {
        this.actionDescriptions = actionDescriptions;
    }


}
