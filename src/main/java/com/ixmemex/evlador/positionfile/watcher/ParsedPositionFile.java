/*
 * Turns the key/value fields of one decoded position-file line into a PositionInfo. The
 * constructor copies the raw strings, converts amounts to BigDecimal through parseAmount and
 * integers through Integer.parseInt, and builds one seat per configured seat. It then derives chip
 * type, game type, table type, display table number, hero seat and tournament number from those
 * fields. Each derived field reads fields assigned earlier, so the order of statements in the
 * constructor matters. Equality and hashing use only the raw parsed fields and the seat list, not
 * the derived ones.
 */
package com.ixmemex.evlador.positionfile.watcher;

import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.positionfile.PlayerSeat;
import com.ixmemex.evlador.positionfile.PositionInfo;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.TableType;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * @noinspection ALL
 */
public class ParsedPositionFile extends PositionInfo {

    /**
     * The keys smallblind, bigblind, ante, button and maxseats are required: a missing one reaches
     * parseAmount or Integer.parseInt as null and throws, so no partly built object is returned.
     * Missing text keys stay null, and missing boolean keys read as false.
     */
    public ParsedPositionFile(Map<String, String> map) {

        this.tableNumber = map.get("tablenumber");
        this.hand = map.get("hand");
        this.format = map.get("format");
        this.game = map.get("game");
        this.currency = map.get("currency");
        this.smallblind = parseAmount(map.get("smallblind"));
        this.bigblind = parseAmount(map.get("bigblind"));
        this.button = Integer.parseInt(map.get("button"));
        this.ante = parseAmount(map.get("ante"));
        this.zoom = Boolean.parseBoolean(map.get("zoom"));
        this.hilo = Boolean.parseBoolean(map.get("hilo"));
        // hilo ends up true if either spelling of the key says true; for example, hilo=false
        // together with hi-lo=true gives true.
        if (!this.hilo) {
            this.hilo = Boolean.parseBoolean(map.get("hi-lo")); // fall back to the "hi-lo" key
        }
        this.user = map.get("user");
        // A blank or absent userstack becomes zero instead of failing the parse.
        if (StringUtils.isNotBlank(map.get("userstack"))) {
            this.userstack = parseAmount(map.get("userstack"));
        } else {
            this.userstack = new BigDecimal(0);
        }
        this.maxseats = Integer.parseInt(map.get("maxseats"));
        // maxseats fixes how many seats are read; seat keys numbered above it are ignored.
        this.seatList = buildSeatList(map, this.maxseats);

        // A blank or absent currency means play money; any other value, TOURNAMENT included,
        // counts as cash.
        this.chipType = StringUtils.isBlank(this.getCurrency()) ? ChipType.PLAY_MONEY : ChipType.CASH;
        // Reads game and format through the getters, so the fields above must already be set.
        this.gameType = parseGameType(hilo);
        // tableType must be set before the next three lines, because each of them branches on it.
        this.tableType = "TOURNAMENT".equals(this.getCurrency()) ? TableType.TOURNAMENTS : TableType.RING_GAMES;
        this.pcpTableNumber = formatTableNumber();
        this.heroSeatNumber = findHeroSeatNumber();
        // For a tournament, the text before the first space is the tournament number: "123 4"
        // gives "123", while pcpTableNumber becomes "123-4". Ring games get an empty string.
        this.tournamentNumber = this.tableType == TableType.TOURNAMENTS ? StringUtils.substringBefore(this.tableNumber, " ") : "";
    }

    /**
     * Builds an immutable list with seat numbers 1 through maxseats, in order. Each seatNstack key
     * must be present and numeric, while a missing seatN name is passed on as null. A maxseats of
     * zero or less yields an empty list.
     */
    private ImmutableList<PlayerSeat> buildSeatList(Map<String, String> map, int maxseats) {
        ImmutableList.Builder<PlayerSeat> listBuilder = ImmutableList.builder();
        for (int i = 1; i <= maxseats; i++) {
            String name = map.get("seat" + i);
            BigDecimal stack = parseAmount(map.get("seat" + i + "stack"));
            listBuilder.add(new PlayerSeat(i, name, stack));
        }
        return listBuilder.build();
    }

    /**
     * If the table is a tournament table, replace spaces with hyphens.
     *
     * @return table number
     */
    private String formatTableNumber() {
        if (this.tableType == TableType.TOURNAMENTS) {
            return tableNumber.replace(' ', '-');
        } else {
            return tableNumber;
        }
    }

    /**
     * Example: "1,5" becomes "1.5" and then 1.5. A null argument throws at the equals call, and
     * text that BigDecimal cannot read throws NumberFormatException.
     */
    @NotNull
    private BigDecimal parseAmount(String original) {
        if (original.equals("2.1B")) { // "2.1B" is mapped to Integer.MAX_VALUE
            return BigDecimal.valueOf(Integer.MAX_VALUE);
        }
        // accept a comma as decimal separator
        String s = StringUtils.replaceChars(original, ',', '.');
        return new BigDecimal(s);
    }

    @NotNull
    private GameType parseGameType(boolean hilo) {
        // game is trimmed and a null game is treated as empty, but format is switched on as it
        // stands, so a null format throws NullPointerException.
        String gameType = getGame() == null ? "" : getGame().trim();
        switch (gameType) {
            case "": // a missing game is treated as Texas Hold'em
            case "TEXAS_HOLDEM":
                // When the format matches none of these cases, control falls through into the
                // Omaha cases below. The same three formats fail there too, so the method ends at
                // the exception.
                switch (getFormat()) {
                    case "LIMIT":
                        return GameType.LIMIT_TEXAS_HOLDEM;
                    case "POT_LIMIT":
                        return GameType.POT_LIMIT_HOLDEM;
                    case "NO_LIMIT":
                        return GameType.NO_LIMIT_TEXAS_HOLDEM;
                }
            case "OMAHA":
            case "5_OMAHA":
            case "6_OMAHA":
                switch (getFormat()) {
                    case "LIMIT":
                        if (!hilo) {
                            return GameType.LIMIT_OMAHA;
                        } else {
                            return GameType.HI_LO_LIMIT_OMAHA;
                        }
                    case "POT_LIMIT":
                        if (!hilo) {
                            return GameType.POT_LIMIT_OMAHA;
                        } else {
                            return GameType.HI_LO_LIMIT_OMAHA;
                        }
                    case "NO_LIMIT":
                        if (!hilo) {
                            return GameType.NO_LIMIT_OMAHA;
                        } else {
                            return GameType.HI_LO_NO_LIMIT_OMAHA;
                        }
                }
        }
        // Any other game name, or an unrecognised format, ends here, and the exception escapes the
        // constructor.
        throw new IllegalArgumentException("Game type/format combination not supported: " + getGame() + "/" + getFormat());
    }

    /**
     * Returns the number of the first seat whose player name equals user. It returns -1 when no
     * seat matches, which includes the case where user is absent.
     */
    private int findHeroSeatNumber() {
        for (PlayerSeat seat : seatList) {
            if (seat.getPlayerName().equals(user)) {
                return seat.getSeatNumber();
            }
        }
        return -1;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact same runtime class, so an instance of another PositionInfo type never
        // compares equal.
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        PositionInfo other = (PositionInfo) obj;
        return this.button == other.getButton()
                && this.zoom == other.isZoom()
                && this.hilo == other.isHilo()
                && this.maxseats == other.getMaxseats()
                && Objects.equals(this.tableNumber, other.getTableNumber())
                && Objects.equals(this.hand, other.getHand())
                && Objects.equals(this.format, other.getFormat())
                && Objects.equals(this.game, other.getGame())
                && Objects.equals(this.currency, other.getCurrency())
                && Objects.equals(this.smallblind, other.getSmallblind())
                && Objects.equals(this.bigblind, other.getBigblind())
                && Objects.equals(this.ante, other.getAnte())
                && Objects.equals(this.user, other.getUser())
                && Objects.equals(this.userstack, other.getUserstack())
                && Objects.equals(this.seatList, other.getSeats());
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, which keeps the two consistent.
        return Objects.hash(tableNumber, hand, format, game, currency, smallblind, bigblind, button,
                ante, zoom, hilo, user, userstack, maxseats, seatList);
    }

}
