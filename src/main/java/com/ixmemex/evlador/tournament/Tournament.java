/*
 * Holds one tournament's descriptive fields and a single nested TournamentEntry as a plain mutable
 * bean, with a getter and setter per field and a toString. No field is checked or defaulted beyond
 * Java's own defaults, so unset strings stay null and unset numbers stay zero.
 */
package com.ixmemex.evlador.tournament;

public class Tournament {
    /**
     * Fields are package-private, so classes in this package can read and write them directly
     * without going through the accessors.
     */
    String date;
    int totalEntrants;
    String structure;
    String state;
    /**
     * Stake and rake are floats, so decimal amounts such as 0.1 are held only approximately.
     */
    float stake;
    float rake;
    String network;
    String name;
    String id;
    String gameClass;
    String game;
    String flags;
    String currency;
    /**
     * Only one entry is held per tournament; setEntry replaces the reference rather than adding to
     * a collection.
     */
    TournamentEntry entry;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTotalEntrants() {
        return totalEntrants;
    }

    public void setTotalEntrants(int totalEntrants) {
        this.totalEntrants = totalEntrants;
    }

    public String getStructure() {
        return structure;
    }

    public void setStructure(String structure) {
        this.structure = structure;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public float getStake() {
        return stake;
    }

    public void setStake(float stake) {
        this.stake = stake;
    }

    public float getRake() {
        return rake;
    }

    public void setRake(float rake) {
        this.rake = rake;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGameClass() {
        return gameClass;
    }

    public void setGameClass(String gameClass) {
        this.gameClass = gameClass;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getFlags() {
        return flags;
    }

    public void setFlags(String flags) {
        this.flags = flags;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public TournamentEntry getEntry() {
        return entry;
    }

    public void setEntry(TournamentEntry entry) {
        this.entry = entry;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and numbers are not; null fields print as null. The
        // nested entry prints through TournamentEntry's toString, which that class does not
        // override, so it shows the default class-name-and-hash form.
        final StringBuilder sb = new StringBuilder("Tournament{");
        sb.append("date='").append(date).append('\'');
        sb.append(", totalEntrants=").append(totalEntrants);
        sb.append(", structure='").append(structure).append('\'');
        sb.append(", state='").append(state).append('\'');
        sb.append(", stake=").append(stake);
        sb.append(", rake=").append(rake);
        sb.append(", network='").append(network).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", id='").append(id).append('\'');
        sb.append(", gameClass='").append(gameClass).append('\'');
        sb.append(", game='").append(game).append('\'');
        sb.append(", flags='").append(flags).append('\'');
        sb.append(", currency='").append(currency).append('\'');
        sb.append(", TournamentEntry=").append(entry);
        sb.append('}');
        return sb.toString();
    }
}
