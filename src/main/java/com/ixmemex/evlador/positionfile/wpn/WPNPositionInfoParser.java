/*
 * Turns one seating JSON record into a PositionInfo. parseFile reads a whole file and parseLine
 * takes a single line. Both deserialize into FileInfo with Gson and hand the result to
 * parseFromFileInfo. That method fills table identity, game type, seats, blinds and hero details
 * from the raw fields. Table numbers are cut out of the table name with string rules rather than
 * read from a dedicated field.
 */
package com.ixmemex.evlador.positionfile.wpn;

import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.positionfile.PlayerSeat;
import com.ixmemex.evlador.positionfile.PositionInfo;
import com.google.common.collect.ImmutableList;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.TableType;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class WPNPositionInfoParser {
    public PositionInfo parseFile(File wpnFile) {

        PositionInfo positionInfo = null;

        // LOWER_CASE_WITH_UNDERSCORES maps a JSON key such as big_blind_amount to the field
        // bigBlindAmount.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        // Only IOException is caught here, and in that case null is returned.
        try (FileReader reader = new FileReader(wpnFile)) {
            FileInfo fileInfo = gson.fromJson(reader, FileInfo.class);
            positionInfo = parseFromFileInfo(fileInfo);
        } catch (IOException e) {
            Log.error("Cannot parse WPN seating file: " + e.getMessage());
        }

        return positionInfo;
    }

    /**
     * Unlike parseFile, this catches nothing, so exceptions from Gson or from field parsing reach
     * the caller.
     */
    public PositionInfo parseLine(String line) {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        FileInfo fileInfo = gson.fromJson(line, FileInfo.class);
        return parseFromFileInfo(fileInfo);
    }

    private PositionInfo parseFromFileInfo(FileInfo fileInfo) {
        // Gson returns null for empty input, so this covers an empty document.
        if (fileInfo == null) {
            Log.error("Cannot parse from empty fileInfo");
            return null;
        }

        WPNPositionInfo positionInfo = new WPNPositionInfo();

        positionInfo.setTableNumber(parseTableNumber(fileInfo));
        // A missing game_number concatenates as the text "null".
        positionInfo.setHand(fileInfo.gameNumber + "");

        // Game parsing dereferences tableName and seat parsing iterates players, so both keys must
        // be present or a NullPointerException follows.
        parseGameInfo(positionInfo, fileInfo);
        parseSeats(positionInfo, fileInfo);

        positionInfo.setGame(fileInfo.tableName);
        positionInfo.setPcpTableNumber(toPCPTableNumber(fileInfo));
        positionInfo.setCurrency(fileInfo.currency);
        // new BigDecimal throws on a null or non-numeric string, so both blind amounts are
        // required, while the ante may be absent.
        positionInfo.setBigblind(new BigDecimal(fileInfo.bigBlindAmount));
        positionInfo.setSmallblind(new BigDecimal(fileInfo.smallBlindAmount));
        positionInfo.setButton(fileInfo.buttonSeat);
        positionInfo.setAnte(fileInfo.anteAmount != null ? new BigDecimal(fileInfo.anteAmount) : null);
        positionInfo.setZoom(fileInfo.fastFold);
        positionInfo.setMaxseats(fileInfo.tableSize);
        // Tournament tables reuse the PCP table number as the tournament number, and ring tables
        // get null.
        positionInfo.setTournamentNumber(fileInfo.tournament ? positionInfo.getPcpTableNumber() : null);

        // Hero seat and stack are set only when a player's name matches hero_player.
        Player heroPlayer = findOutHeroPlayer(fileInfo);

        if (heroPlayer != null) {
            positionInfo.setHeroSeatNumber(heroPlayer.seat);
            positionInfo.setUserstack(new BigDecimal(heroPlayer.startingStack));
        }
        // The user name is set from hero_player even when no seat matched it.
        positionInfo.setUser(fileInfo.heroPlayer);

        return positionInfo;
    }

    private void parseGameInfo(WPNPositionInfo positionInfo, FileInfo fileInfo) {
        // Locale.ENGLISH keeps the lower-casing independent of the default locale.
        String tableNameLower = fileInfo.tableName.toLowerCase(Locale.ENGLISH);

        // Hold'em is recognised from the table name or a game_type of Holdem, and Omaha only from
        // the name. Within each, "pot limit" is checked last, so it wins when both phrases appear.
        // A name with neither phrase leaves the game type unset.
        if (tableNameLower.contains("hold'em") || "Holdem".equalsIgnoreCase(fileInfo.gameType)) {
            if (tableNameLower.contains("no limit")) {
                positionInfo.setGameType(GameType.NO_LIMIT_TEXAS_HOLDEM);
            }
            if (tableNameLower.contains("pot limit")) {
                positionInfo.setGameType(GameType.POT_LIMIT_HOLDEM);
            }
        } else if (tableNameLower.contains("omaha")) {
            if (tableNameLower.contains("no limit")) {
                positionInfo.setGameType(GameType.NO_LIMIT_OMAHA);
            }
            if (tableNameLower.contains("pot limit")) {
                positionInfo.setGameType(GameType.POT_LIMIT_OMAHA);
            }
        }

        positionInfo.setTableType(fileInfo.tournament ? TableType.TOURNAMENTS : TableType.RING_GAMES);
        // A blank or missing currency is treated as play money.
        positionInfo.setChipType(StringUtils.isBlank(fileInfo.currency) ? ChipType.PLAY_MONEY : ChipType.CASH);
    }

    private void parseSeats(WPNPositionInfo positionInfo, FileInfo fileInfo) {
        ImmutableList.Builder<PlayerSeat> builder = ImmutableList.builder();
        for (Player player : fileInfo.players) {
            // Seats keep the file's player order, and each starting stack must be numeric.
            PlayerSeat playerSeat = new PlayerSeat(player.seat, player.name, new BigDecimal(player.startingStack));
            builder.add(playerSeat);
        }
        positionInfo.setSeatList(builder.build());
    }

    /**
     * Builds the PCP table number. For example, "Blitz Poker - 0.10/0.25 - 7" keeps everything
     * before the second dash, giving "Blitz Poker - 0.10/0.25". "Table (4521)" gives "4521". A
     * name that matches neither rule is returned whole.
     */
    private String toPCPTableNumber(FileInfo fileInfo) {
        String tableNumber = fileInfo.tableName;
        if (tableNumber.startsWith("Blitz Poker -")) {
            // Searching from index 14 skips the prefix's own dash at index 12 and the space after
            // it.
            int trim = tableNumber.indexOf("-", 14);
            if (trim > 0) {
                tableNumber = tableNumber.substring(0, trim).trim();
            }
        } else {
            int openParen = tableNumber.lastIndexOf("(");
            int closeParen = tableNumber.lastIndexOf(")");
            // openParen > 0 ignores a parenthesis at the very start, and lastIndexOf picks the
            // final pair when there are several.
            if (openParen > 0 && closeParen > openParen) {
                tableNumber = tableNumber.substring(openParen + 1, closeParen);
            }
        }
        return tableNumber;
    }

    /**
     * Applies the same parenthesis rule as the non-Blitz branch above, but falls back to "N/A"
     * instead of the full name.
     */
    private String parseTableNumber(FileInfo fileInfo) {
        String tableNumber = fileInfo.tableName;
        int openParen = tableNumber.lastIndexOf("(");
        int closeParen = tableNumber.lastIndexOf(")");
        if (openParen > 0 && closeParen > openParen) {
            return tableNumber.substring(openParen + 1, closeParen);
        }
        return "N/A";
    }

    private Player findOutHeroPlayer(FileInfo fileInfo) {
        // A record without players has no hero.
        if (fileInfo.players == null) {
            return null;
        }
        String heroPlayer = fileInfo.heroPlayer;
        for (Player player : fileInfo.players) {
            // The match is exact and case-sensitive, and the first player with that name is
            // returned.
            if (heroPlayer.equals(player.name)) {
                return player;
            }
        }
        return null;
    }

}
