/*
 * Builds, once during class initialization, the list of poker room definitions for the running
 * operating system, then an index from each client to the room that reports it. Static fields are
 * set in order: the room list first, then the index built from it, then the singleton. The Mac
 * list mixes rooms returned by PokerRoomInfoLoader with loaders constructed directly here, while
 * the Windows list is mostly rooms from PokerRoomInfoLoader. Both the list and the index are
 * copied into Guava immutable collections, so callers of the singleton's getters cannot change
 * them.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.loader.barriere.BarrierePokerLoader;
import com.ixmemex.evlador.loader.fanduel.PokerStarsFanDuelCaLoader;
import com.ixmemex.evlador.loader.fanduel.PokerStarsFanDuelLoader;
import com.ixmemex.evlador.loader.sites.Poker888CaOntario;
import com.ixmemex.evlador.loader.sites.Poker888De;
import com.ixmemex.evlador.loader.sites.Poker888Dk;
import com.ixmemex.evlador.loader.sites.Poker888Es;
import com.ixmemex.evlador.loader.sites.Poker888It;
import com.ixmemex.evlador.loader.sites.Poker888Main;
import com.ixmemex.evlador.loader.sites.Poker888Pt;
import com.ixmemex.evlador.loader.sites.Poker888Ro;
import com.ixmemex.evlador.loader.sites.Poker888Se;
import com.ixmemex.evlador.loader.sites.WsopMiLoader;
import com.ixmemex.evlador.loader.sites.WsopNvLoader;
import com.ixmemex.evlador.loader.sites.WsopPaLoader;
import com.ixmemex.evlador.loader.sharkscope.SharkScopePokerSimLoader;
import com.ixmemex.evlador.loader.pokerstars.PokerStarsRoom;
import com.ixmemex.evlador.loader.ongame.BestPoker3D;
import com.ixmemex.evlador.loader.ongame.BestPokerClassic;
import com.ixmemex.evlador.loader.ongame.Bet24Poker;
import com.ixmemex.evlador.loader.ongame.BetsafeDk;
import com.ixmemex.evlador.loader.ongame.BetsafePokerRed;
import com.ixmemex.evlador.loader.ongame.BetssonPoker;
import com.ixmemex.evlador.loader.ongame.CasinoDiVenezia;
import com.ixmemex.evlador.loader.ongame.EuropokerFr;
import com.ixmemex.evlador.loader.ongame.GlamingPoker;
import com.ixmemex.evlador.loader.ongame.Goalwin;
import com.ixmemex.evlador.loader.ongame.GoldenPalace;
import com.ixmemex.evlador.loader.ongame.HeroBet;
import com.ixmemex.evlador.loader.ongame.HeyPoker;
import com.ixmemex.evlador.loader.ongame.JokaPoker;
import com.ixmemex.evlador.loader.ongame.PafSpadePoker;
import com.ixmemex.evlador.loader.ongame.PlayboyPoker;
import com.ixmemex.evlador.loader.ongame.PokerGr;
import com.ixmemex.evlador.loader.ongame.PokerIdol;
import com.ixmemex.evlador.loader.ongame.RedKingsPoker;
import com.ixmemex.evlador.loader.ongame.ScandicBookmakersPoker;
import com.ixmemex.evlador.loader.sites2.BetMgmMiLoader;
import com.ixmemex.evlador.loader.sites2.BetMgmNjLoader;
import com.ixmemex.evlador.loader.sites2.BetMgmPaLoader;
import com.ixmemex.evlador.loader.sites2.BorgataPaLoader;
import com.ixmemex.evlador.loader.sites2.BorgataPokerNjLoader;
import com.ixmemex.evlador.loader.sites2.BwinPokerFranceLoader;
import com.ixmemex.evlador.loader.sites2.BwinPokerLoader;
import com.ixmemex.evlador.loader.sites2.DanskeSpilPokerLoader;
import com.ixmemex.evlador.loader.sites2.GdPokerLoader;
import com.ixmemex.evlador.loader.sites2.PartyPokerEsLoader;
import com.ixmemex.evlador.loader.sites2.PartyPokerFrLoader;
import com.ixmemex.evlador.loader.sites2.PartyPokerItLoader;
import com.ixmemex.evlador.loader.sites2.PartyPokerLoader;
import com.ixmemex.evlador.loader.sites2.PartyPokerNjLoader;
import com.ixmemex.evlador.loader.sites2.PartyPokerSeLoader;
import com.ixmemex.evlador.loader.sites2.PmuPokerLoader;
import com.ixmemex.evlador.loader.sites2.PremiumPokerLoader;
import com.ixmemex.evlador.loader.winamaxpoker.WinamaxMacLoader;
import com.ixmemex.evlador.loader.winamaxpoker.WinamaxWindowsLoader;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.SystemUtils;

/**
 * Registry of all poker room definitions for the current operating system,
 * with an index from each client to its room.
 */
public class PokerRoomRegistry {


    /**
     * Declaration order matters: roomIndex reads rooms during class initialization, so rooms must
     * be built first.
     */
    private static final ImmutableList<PokerRoomInfo> rooms = buildRoomList();
    /**
     * Built once from rooms, so each getRoomFor call is a single map lookup instead of a scan over
     * every room and its clients.
     */
    private static final ImmutableMap<PokerRoomClient, PokerRoomInfo> roomIndex = buildRoomIndex();
    /**
     * The instance holds no state of its own; both getters read the static fields, so every caller
     * sees the same list and index.
     */
    private static final PokerRoomRegistry instance = new PokerRoomRegistry();

    /**
     * Private so that the instance returned by getInstance is the only one created.
     */
    private PokerRoomRegistry() {

    }

    /**
     * Runs inside static initialization, so an exception from any loader or constructor called
     * below surfaces as ExceptionInInitializerError, and later uses of the class then fail with
     * NoClassDefFoundError.
     */
    private static ImmutableList<PokerRoomInfo> buildRoomList() {
        // Any non-Mac system, Linux included, gets the Windows room list.
        return SystemUtils.IS_OS_MAC ? buildMacRoomList() : buildWindowsRoomList();
    }

    private static ImmutableList<PokerRoomInfo> buildMacRoomList() {

        // The Mac list starts with the PokerStars rooms, followed by the fixed rooms, then the
        // loaded Mac rooms, then the remaining sites; this order is what getRooms returns.
        final List<PokerRoomInfo> macRooms = new ArrayList<>(PokerRoomInfoLoader.loadPokerStarsMacSkinsPreferLocal());
        macRooms.addAll(Lists.newArrayList(
                new WinamaxMacLoader(),
                new BarrierePokerLoader(),
                new BestPokerClassic(),
                new BestPoker3D(),
                new BetsafePokerRed(),
                new BetsafeDk(),
                new BetssonPoker(),
                new Bet24Poker(),
                new CasinoDiVenezia(),
                new EuropokerFr(),
                new GlamingPoker(),
                new GdPokerLoader(),
                new Goalwin(),
                new GoldenPalace(),
                new HeroBet(),
                new HeyPoker(),
                new JokaPoker(),
                new PafSpadePoker(),
                new PlayboyPoker(),
                new PokerGr(),
                new PokerIdol(),
                new RedKingsPoker(),
                new ScandicBookmakersPoker(),

                new PartyPokerLoader(),
                new PartyPokerNjLoader(),
                new BorgataPaLoader(),
                new BorgataPokerNjLoader(),
                new PmuPokerLoader(),
                new PartyPokerFrLoader(),
                new PartyPokerEsLoader(),
                new PartyPokerSeLoader(),
                new BwinPokerLoader(),
                new BwinPokerFranceLoader(),
                new PremiumPokerLoader(),
                new DanskeSpilPokerLoader(),
                new PartyPokerItLoader(),
                new BetMgmMiLoader(),
                new BetMgmPaLoader(),
                new BetMgmNjLoader()));
        // These loaded rooms come after the fixed rooms above, so if one of them reports a client
        // that a fixed room also reports, the index maps that client to the loaded room.
        macRooms.addAll(PokerRoomInfoLoader.loadMacRoomsPreferLocal());
        macRooms.add(new PokerStarsFanDuelLoader());
        macRooms.add(new PokerStarsFanDuelCaLoader());
        macRooms.add(new SharkScopePokerSimLoader());
        macRooms.add(new Poker888Main());
        macRooms.add(new Poker888Es());
        macRooms.add(new Poker888Pt());
        macRooms.add(new Poker888It());
        macRooms.add(new Poker888Se());
        macRooms.add(new Poker888De());
        macRooms.add(new Poker888Dk());
        macRooms.add(new Poker888Ro());
        macRooms.add(new WsopPaLoader());
        macRooms.add(new WsopMiLoader());
        macRooms.add(new WsopNvLoader());
        macRooms.add(new Poker888CaOntario());
        // ImmutableList.copyOf throws NullPointerException on a null element, so a null inside any
        // loaded list stops class initialization.
        return ImmutableList.copyOf(macRooms);
    }

    private static ImmutableList<PokerRoomInfo> buildWindowsRoomList() {
        final List<PokerRoomInfo> windowsRooms = new ArrayList<>();
        // On Windows the first entry is always this room, built directly from literal arguments
        // instead of through PokerRoomInfoLoader, so it comes before every loaded room in
        // getRooms.
        windowsRooms.add(new PokerStarsRoom(
                "PokerStars",
                "PokerStars*", "Not used",
                "Not used",
                "PokerStars.com"
        ));
        windowsRooms.add(new WinamaxWindowsLoader());
        // The groups are appended in a fixed order, so the index favours later groups: a client
        // reported by both an 888 room and a Winning Network room maps to the Winning Network
        // room.
        windowsRooms.addAll(PokerRoomInfoLoader.load888PokerRooms());
        windowsRooms.addAll(PokerRoomInfoLoader.loadIpokerRoomsPreferLocal());
        windowsRooms.addAll(PokerRoomInfoLoader.loadPartyPokerRooms());
        windowsRooms.addAll(PokerRoomInfoLoader.loadRevolutionRooms());
        windowsRooms.addAll(PokerRoomInfoLoader.loadWinningNetworkRooms());
        // SharkScopePokerSimLoader is in both lists; here it is last, so any client it shares with
        // an earlier room maps to it in the Windows index.
        windowsRooms.add(new SharkScopePokerSimLoader());
        return ImmutableList.copyOf(windowsRooms);
    }

    public static PokerRoomRegistry getInstance() {
        return instance;
    }

    /**
     * Walks rooms in list order and every client of each room. For example, if the rooms at
     * positions 0 and 5 both report client X, the second put replaces the first and getRoomFor(X)
     * returns the room at position 5.
     */
    private static ImmutableMap<PokerRoomClient, PokerRoomInfo> buildRoomIndex() {
        final Map<PokerRoomClient, PokerRoomInfo> index = new HashMap<>();
        for (PokerRoomInfo room : rooms) {
            for (PokerRoomClient client : room.getClients()) {
                // A client shared by two rooms maps to the later room in the list, which
                // overwrites the earlier entry.
                index.put(client, room);
            }
        }
        // ImmutableMap.copyOf rejects null keys and values, so a room whose getClients contains
        // null fails class initialization. The copy is iterated in HashMap order, not in room
        // order.
        return ImmutableMap.copyOf(index);
    }

    /**
     * Returns the same immutable list on every call, in build order; callers that show rooms in
     * sequence get the platform order laid out above.
     */
    public ImmutableList<PokerRoomInfo> getRooms() {
        return rooms;
    }

    /**
     * Returns null for a client that belongs to no registered room.
     */
    public PokerRoomInfo getRoomFor(final PokerRoomClient client) {
        // The lookup relies on PokerRoomClient's equals and hashCode, so a client that is equal to
        // a registered one finds the same room even when it is a different object.
        return roomIndex.get(client);
    }
}
