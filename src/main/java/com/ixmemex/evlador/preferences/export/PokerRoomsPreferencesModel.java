/*
 * Bundles the four room-specific models that make up the pokerRooms section of PreferencesModel.
 * Three of them share one shape, a String-to-Integer map, while the fourth holds a single
 * preferred-seat object of its own type. Each reference starts null and is set on its own, so a
 * reader must handle any subset being absent. Nothing here creates the nested models.
 */
package com.ixmemex.evlador.preferences.export;

public class PokerRoomsPreferencesModel {
    private WinamaxPreferencesModel winamaxPreferencesModel;
    private WinningNetworkPreferencesModel winningNetworkPreferencesModel;
    private MergeNetworkPreferencesModel mergeNetworkPreferencesModel;
    private PartyPokerPreferencesModel partyPokerPreferencesModel;

    /**
     * Getters return the stored nested model itself, so setting fields on it changes this bundle
     * without calling the setter again.
     */
    public WinamaxPreferencesModel getWinamaxPreferencesModel() {
        return winamaxPreferencesModel;
    }

    public void setWinamaxPreferencesModel(WinamaxPreferencesModel winamaxPreferencesModel) {
        this.winamaxPreferencesModel = winamaxPreferencesModel;
    }

    public WinningNetworkPreferencesModel getWinningNetworkPreferencesModel() {
        return winningNetworkPreferencesModel;
    }

    public void setWinningNetworkPreferencesModel(WinningNetworkPreferencesModel winningNetworkPreferencesModel) {
        this.winningNetworkPreferencesModel = winningNetworkPreferencesModel;
    }

    public MergeNetworkPreferencesModel getMergeNetworkPreferencesModel() {
        return mergeNetworkPreferencesModel;
    }

    public void setMergeNetworkPreferencesModel(MergeNetworkPreferencesModel mergeNetworkPreferencesModel) {
        this.mergeNetworkPreferencesModel = mergeNetworkPreferencesModel;
    }

    public PartyPokerPreferencesModel getPartyPokerPreferencesModel() {
        return partyPokerPreferencesModel;
    }

    public void setPartyPokerPreferencesModel(PartyPokerPreferencesModel partyPokerPreferencesModel) {
        this.partyPokerPreferencesModel = partyPokerPreferencesModel;
    }
}
