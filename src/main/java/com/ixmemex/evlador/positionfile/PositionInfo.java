/*
 * Holds one table's position data: a no-argument object filled field by field through setters and
 * read back through matching getters, with toString printing every field. No method reads any
 * field other than its own, so fields can be set in any order.
 */
package com.ixmemex.evlador.positionfile;

import com.ixmemex.evlador.model.ChipType;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.TableType;

import java.math.BigDecimal;
import java.util.List;
import org.jetbrains.annotations.NotNull;

/**
 * Mutable holder of one table's position data. Every field starts null, 0 or false until set, and
 * nothing checks that they agree with each other.
 */
public class PositionInfo {

    protected String tableNumber;
    protected String hand;
    protected String format;
    /**
     * The string game and the enum gameType further down are stored apart; nothing here derives
     * one from the other or keeps them in step.
     */
    protected String game;
    protected String currency;
    /**
     * Blind, ante and stack amounts are BigDecimal, so decimal values keep their exact scale; no
     * relation between small and big blind is checked.
     */
    protected BigDecimal smallblind;
    protected BigDecimal bigblind;
    /**
     * Being a primitive int, an unset button reads as 0, which cannot be told apart from a button
     * explicitly set to 0.
     */
    protected int button;
    protected BigDecimal ante;
    /**
     * Both flags read false until set, so an unset value looks the same as an explicit false.
     */
    protected boolean zoom;
    protected boolean hilo;
    protected String user;
    protected BigDecimal userstack;
    /**
     * As with button, 0 here can mean either unset or set to 0.
     */
    protected int maxseats;
    /**
     * Stored as an ImmutableList so callers of getSeats cannot change the seats through it.
     */
    protected ImmutableList<PlayerSeat> seatList;
    protected ChipType chipType;
    protected GameType gameType;
    /**
     * Kept separately from tableNumber; no method links or compares the two.
     */
    protected String pcpTableNumber;
    protected TableType tableType;
    /**
     * Not checked against maxseats or seatList.
     */
    protected int heroSeatNumber;
    protected String tournamentNumber;

    /**
     * Sets nothing, so every field keeps its Java default until a setter runs.
     */
    public PositionInfo() {
    }

    /**
     * Returns the field as stored; this class adds no null check of its own behind the annotation.
     */
    @NotNull
    public ChipType getChipType() {
        return chipType;
    }

    public String getTableNumber() {
        return tableNumber;
    }

    public String getHand() {
        return hand;
    }

    public String getFormat() {
        return format;
    }

    public String getGame() {
        return game;
    }

    public String getCurrency() {
        return currency;
    }

    public BigDecimal getSmallblind() {
        return smallblind;
    }

    public BigDecimal getBigblind() {
        return bigblind;
    }

    public int getButton() {
        return button;
    }

    public BigDecimal getAnte() {
        return ante;
    }

    public boolean isZoom() {
        return zoom;
    }

    public boolean isHilo() {
        return hilo;
    }

    public String getUser() {
        return user;
    }

    public BigDecimal getUserstack() {
        return userstack;
    }

    public int getMaxseats() {
        return maxseats;
    }

    /**
     * Null until setSeatList has been called.
     */
    public List<PlayerSeat> getSeats() {
        return seatList;
    }

    public GameType getGameType() {
        return gameType;
    }

    public int getHeroSeatNumber() {
        return heroSeatNumber;
    }

    public String getPcpTableNumber() {
        return pcpTableNumber;
    }

    public String getTournamentNumber() {
        return tournamentNumber;
    }

    public void setTableNumber(String tableNumber) {
        this.tableNumber = tableNumber;
    }

    public void setHand(String hand) {
        this.hand = hand;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setSmallblind(BigDecimal smallblind) {
        this.smallblind = smallblind;
    }

    public void setBigblind(BigDecimal bigblind) {
        this.bigblind = bigblind;
    }

    public void setButton(int button) {
        this.button = button;
    }

    public void setAnte(BigDecimal ante) {
        this.ante = ante;
    }

    public void setZoom(boolean zoom) {
        this.zoom = zoom;
    }

    public void setHilo(boolean hilo) {
        this.hilo = hilo;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setUserstack(BigDecimal userstack) {
        this.userstack = userstack;
    }

    public void setMaxseats(int maxseats) {
        this.maxseats = maxseats;
    }

    /**
     * The parameter type is ImmutableList, so a caller holding a plain List must copy it first,
     * for example with ImmutableList.copyOf. The reference is stored as given.
     */
    public void setSeatList(ImmutableList<PlayerSeat> seatList) {
        this.seatList = seatList;
    }

    public void setChipType(ChipType chipType) {
        this.chipType = chipType;
    }

    public void setGameType(GameType gameType) {
        this.gameType = gameType;
    }

    public void setPcpTableNumber(String pcpTableNumber) {
        this.pcpTableNumber = pcpTableNumber;
    }

    public void setTableType(TableType tableType) {
        this.tableType = tableType;
    }

    /**
     * Any int is accepted, including 0 or a negative value.
     */
    public void setHeroSeatNumber(int heroSeatNumber) {
        this.heroSeatNumber = heroSeatNumber;
    }

    public void setTournamentNumber(String tournamentNumber) {
        this.tournamentNumber = tournamentNumber;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes while numbers, BigDecimals, booleans, enums
        // and the seat list are not; for example tableNumber "7" prints as tableNumber='7' and an
        // unset one as tableNumber='null'. The seat list prints through its own toString.
        return "PositionInfo{" +
                "tableNumber='" + tableNumber + '\'' +
                ", hand='" + hand + '\'' +
                ", format='" + format + '\'' +
                ", game='" + game + '\'' +
                ", currency='" + currency + '\'' +
                ", smallblind=" + smallblind +
                ", bigblind=" + bigblind +
                ", button=" + button +
                ", ante=" + ante +
                ", zoom=" + zoom +
                ", hilo=" + hilo +
                ", user='" + user + '\'' +
                ", userstack=" + userstack +
                ", maxseats=" + maxseats +
                ", seatList=" + seatList +
                ", chipType=" + chipType +
                ", gameType=" + gameType +
                ", pcpTableNumber='" + pcpTableNumber + '\'' +
                ", tableType=" + tableType +
                ", heroSeatNumber=" + heroSeatNumber +
                ", tournamentNumber='" + tournamentNumber + '\'' +
                '}';
    }

    /**
     * Returns whatever setTableType last stored, null if it was never called.
     */
    public TableType getTableType() {
        return tableType;
    }
}
