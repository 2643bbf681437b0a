package com.ixmemex.evlador.web;

import com.ixmemex.evlador.hud.HudController;
import com.ixmemex.evlador.loader.winamaxpoker.WinamaxPreferredSeat;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;

import java.util.List;

import org.apache.commons.lang3.SystemUtils;

/**
 * Builders for the preferred-seat model of the preferences overlay: the
 * room-wide {@code winamaxpoker} seat setting, the per-network per-table-size
 * seats, and the apply-on-change of a click on the network grid.
 */
final class WinamaxSeatPreferences {

    /** WINNING's table sizes, in display order. */
    static final List<TableSize> WINNING_TABLE_SIZES = List.of(TableSize.HEADS_UP,
            TableSize.THREE_PLAYERS, TableSize.SIX_PLAYERS, TableSize.EIGHT_PLAYERS, TableSize.NINE_PLAYERS);

    /** PARTY's table sizes, in display order. */
    static final List<TableSize> PARTY_TABLE_SIZES = List.of(TableSize.TEN_PLAYERS, TableSize.NINE_PLAYERS,
            TableSize.EIGHT_PLAYERS, TableSize.SEVEN_PLAYERS, TableSize.SIX_PLAYERS, TableSize.FIVE_PLAYERS,
            TableSize.FOUR_PLAYERS, TableSize.THREE_PLAYERS, TableSize.HEADS_UP);

    private WinamaxSeatPreferences() {
    }

    /** The room-wide {@code winamaxpoker} seat setting — a plain {@code choice}
     *  of the seat enum. */
    static JsonObject buildSeatPreferences() {
        JsonArray roomChoices = new JsonArray();
        for (WinamaxPreferredSeat seat : WinamaxPreferredSeat.values()) {
            JsonObject choice = new JsonObject();
            choice.addProperty("value", seat.name());
            choice.addProperty("label", seat.getDescription());
            roomChoices.add(choice);
        }
        JsonObject room = PreferenceItems.choiceItem(UserDefaults.WINAMAX_PREFERRED_SEAT,
                "preferences.pokerroomspecific.preferredseat", null, roomChoices);
        return room;
    }


    // --------------------------------------------------------------- Per-network seats

    /** The {@code winamax} section's payload: the networks and tables, ready to render. */
    static JsonObject buildNetworkPreferences() {
        JsonObject payload = new JsonObject();
        JsonArray networks = new JsonArray();
        // The Winning network is always listed; PartyPoker only on Windows, so the grid offers
        // PartyPoker seats nowhere else.
        networks.add(networkJson(PokerNetwork.WINNING_NETWORK, "Winning Poker Network", WINNING_TABLE_SIZES));
        if (SystemUtils.IS_OS_WINDOWS) {
            networks.add(networkJson(PokerNetwork.PARTY_POKER, "PartyPoker Network", PARTY_TABLE_SIZES));
        }
        payload.add("networks", networks);
        // Network and room labels are fixed English names, not translations.
        payload.addProperty("winamaxLabel", "Winamax Poker");
        payload.addProperty("seatLabel", Translations.translate("preferences.pokerroomspecific.preferredseat"));
        payload.addProperty("clearLabel", Translations.translate("preferences.pokerroomspecific.clear"));
        payload.addProperty("warning", Translations.translate("preferences.pokerroomspecific.warning"));
        return payload;
    }

    /** One poker network with its table sizes and each size's current preferred seat. */
    private static JsonObject networkJson(PokerNetwork network, String label, List<TableSize> sizes) {
        JsonObject json = new JsonObject();
        json.addProperty("id", network.name());
        json.addProperty("label", label);
        JsonArray tables = new JsonArray();
        for (TableSize size : sizes) {
            JsonObject table = new JsonObject();
            table.addProperty("size", size.name());
            table.addProperty("label", size.toString());
            // Sent so the grid can offer seats 1 through maxPlayers for that size.
            table.addProperty("seats", size.maxPlayers());
            PreferredSeat preferred = Preferences.getInstance().getNetworkPreferredSeat(network, size);
            // A missing or sub-1 preference is sent as 0, the grid's "Clear" value.
            table.addProperty("value", preferred != null && preferred.getValue() >= 1 ? preferred.getValue() : 0);
            tables.add(table);
        }
        json.add("tables", tables);
        return json;
    }

    /**
     * Applies a per-network seat click from the grid and recalculates the HUD;
     * {@code false} for any other key.
     */
    static boolean applySeatSetting(String key, JsonObject data) {
        // Returning false lets the caller try other handlers for this key; true means the key was
        // consumed, even when the data is rejected.
        if (!"seat".equals(key)) {
            return false;
        }
        // Missing "network", "size" or "value" fields throw from get(...).getAsString/getAsInt;
        // they are not treated as unknown.
        PokerNetwork network = findNetwork(data.get("network").getAsString());
        TableSize tableSize = findTableSize(data.get("size").getAsString());
        if (network == null || tableSize == null) { // unknown network or size: ignore
            return true;
        }
        int value = data.get("value").getAsInt();
        // For a six-player table, 0..6 is accepted and 7 or -1 is ignored without saving.
        if (value < 0 || value > tableSize.maxPlayers()) { // 0 = Clear; else 1..maxPlayers
            return true;
        }
        // Zero stores ANY, which clears the table's preference.
        PreferredSeat seat = value == 0 ? PreferredSeat.ANY : PreferredSeat.of(value);
        Preferences.getInstance().setNetworkPreferredSeat(network, tableSize, seat);
        // The HUD is recalculated so the new seat takes effect on open tables.
        HudController.getInstance().forceRecalculateAndRepaint();
        return true;
    }

    private static PokerNetwork findNetwork(String name) {
        // Only the two networks shown in the grid are accepted; any other network name gives null.
        for (PokerNetwork network : new PokerNetwork[]{PokerNetwork.WINNING_NETWORK, PokerNetwork.PARTY_POKER}) {
            if (network.name().equals(name)) {
                return network;
            }
        }
        return null;
    }

    /**
     * Any TableSize name is accepted here; applySeatSetting still bounds the value by that size's
     * maxPlayers.
     */
    private static TableSize findTableSize(String name) {
        for (TableSize size : TableSize.values()) {
            if (size.name().equals(name)) {
                return size;
            }
        }
        return null;
    }
}
