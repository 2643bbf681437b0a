/*
 * Keeps one process-wide, read-only catalogue of site descriptors, built once when the class
 * loads. buildSites picks a macOS list or a Windows list, each made from directly constructed
 * descriptors plus groups returned by RoomInfoLoader, and freezes it. indexByKey then walks that
 * list and maps every client key each site reports back to that site. getInstance hands out the
 * single registry, and getSites and findSite read only these two static collections, so nothing
 * changes after class initialization.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.loader.barriere.BarrierePokerLoader;
import com.ixmemex.evlador.loader.ongame.BestPoker;
import com.ixmemex.evlador.loader.ongame.BestPoker3D;
import com.ixmemex.evlador.loader.ongame.Bet24Poker;
import com.ixmemex.evlador.loader.ongame.Betsafe;
import com.ixmemex.evlador.loader.ongame.BetsafeDk;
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
import com.ixmemex.evlador.loader.partypoker.BetMgmMichiganPoker;
import com.ixmemex.evlador.loader.partypoker.BetMgmNjPoker;
import com.ixmemex.evlador.loader.partypoker.BetMgmPennsylvaniaPoker;
import com.ixmemex.evlador.loader.partypoker.BorgataNjPoker;
import com.ixmemex.evlador.loader.partypoker.BorgataPennsylvaniaPoker;
import com.ixmemex.evlador.loader.partypoker.BwinPoker;
import com.ixmemex.evlador.loader.partypoker.BwinPokerFrance;
import com.ixmemex.evlador.loader.partypoker.DanskeSpilPoker;
import com.ixmemex.evlador.loader.partypoker.GdPoker;
import com.ixmemex.evlador.loader.partypoker.PartyPoker;
import com.ixmemex.evlador.loader.partypoker.PartyPokerEs;
import com.ixmemex.evlador.loader.partypoker.PartyPokerFr;
import com.ixmemex.evlador.loader.partypoker.PartyPokerIt;
import com.ixmemex.evlador.loader.partypoker.PartyPokerNj;
import com.ixmemex.evlador.loader.partypoker.PartyPokerSe;
import com.ixmemex.evlador.loader.partypoker.PmuPoker;
import com.ixmemex.evlador.loader.partypoker.PremiumPoker;
import com.ixmemex.evlador.loader.pokerstars.PokerStarsRoom;
import com.ixmemex.evlador.loader.sites.Poker888CaOnSite;
import com.ixmemex.evlador.loader.sites.Poker888DeSite;
import com.ixmemex.evlador.loader.sites.Poker888DkSite;
import com.ixmemex.evlador.loader.sites.Poker888EsSite;
import com.ixmemex.evlador.loader.sites.Poker888ItSite;
import com.ixmemex.evlador.loader.sites.Poker888PtSite;
import com.ixmemex.evlador.loader.sites.Poker888RoSite;
import com.ixmemex.evlador.loader.sites.Poker888SeSite;
import com.ixmemex.evlador.loader.sites.Poker888Site;
import com.ixmemex.evlador.loader.sites.WsopComLoader;
import com.ixmemex.evlador.loader.sites.WsopMiSite;
import com.ixmemex.evlador.loader.sites.WsopNvSite;
import com.ixmemex.evlador.loader.winamaxpoker.WinamaxMacLoader;
import com.ixmemex.evlador.loader.winamaxpoker.WinamaxWindowsLoader;
import com.ixmemex.evlador.loader.winningnetwork.WinningNetworkDirectoryLoader;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.SystemUtils;

public class PokerSiteRegistry {

    /**
     * Static fields initialize top to bottom, so siteList must stay above siteByKey. indexByKey
     * iterates siteList, and if this line moved below, that loop would see null and class
     * initialization would fail.
     */
    private static final ImmutableList<PokerRoomInfo> siteList = buildSites();
    private static final ImmutableMap<PokerRoomClient, PokerRoomInfo> siteByKey = indexByKey();
    /**
     * Declared last so the constructor runs after both collections exist; the instance holds no
     * state of its own.
     */
    private static final PokerSiteRegistry instance = new PokerSiteRegistry();

    private PokerSiteRegistry() {
    }

    private static ImmutableList<PokerRoomInfo> buildSites() {
        // Every OS other than macOS, Linux included, receives the Windows list.
        return SystemUtils.IS_OS_MAC ? buildMacSites() : buildWindowsSites();
    }

    private static ImmutableList<PokerRoomInfo> buildMacSites() {
        final List<PokerRoomInfo> materialList = new ArrayList<>();
        // Entries are appended in this order, which is the order getSites returns and the order
        // that settles duplicate keys in indexByKey.
        materialList.addAll(RoomInfoLoader.loadPokerStarsMacRooms());
        materialList.addAll(Lists.newArrayList(
                new WinamaxMacLoader(),
                new BarrierePokerLoader(),
                new BestPoker(),
                new BestPoker3D(),
                new Betsafe(),
                new BetsafeDk(),
                new BetssonPoker(),
                new Bet24Poker(),
                new CasinoDiVenezia(),
                new EuropokerFr(),
                new GlamingPoker(),
                new GdPoker(),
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
                new PartyPoker(),
                new PartyPokerNj(),
                new BorgataPennsylvaniaPoker(),
                new BorgataNjPoker(),
                new PmuPoker(),
                new PartyPokerFr(),
                new PartyPokerEs(),
                new PartyPokerSe(),
                new BwinPoker(),
                new BwinPokerFrance(),
                new PremiumPoker(),
                new DanskeSpilPoker(),
                new PartyPokerIt(),
                new BetMgmMichiganPoker(),
                new BetMgmPennsylvaniaPoker(),
                new BetMgmNjPoker()
        ));
        // On macOS these eight descriptors are built here from five constructor strings each,
        // while the Windows list gets its group for this loader type from RoomInfoLoader.
        materialList.add(new WinningNetworkDirectoryLoader("America's Cardroom", "AmericasCardroom", "AmericasCardroom", "http://record.secure.acraffiliates.com/_HkcgE5GobwDliGzWYUsF-2Nd7ZgqdRLk/1/", "AmericasCardroom"));
        materialList.add(new WinningNetworkDirectoryLoader("ACR Poker", "ACRPoker", "ACRPoker", "http://record.secure.acraffiliates.com/_HkcgE5GobwDliGzWYUsF-2Nd7ZgqdRLk/1/", "ACR Poker"));
        materialList.add(new WinningNetworkDirectoryLoader("BlackChip Poker", "BlackChipPoker", "BlackChipPoker", "https://www.blackchippoker.eu/", "BlackChipPoker"));
        materialList.add(new WinningNetworkDirectoryLoader("TruePoker", "TruePoker", "TruePoker", "https://www.truepoker.eu/", "TruePoker"));
        materialList.add(new WinningNetworkDirectoryLoader("PokerKing", "PokerKing", "PokerKing", "http://www.pokerking.com/", "PokerKing"));
        materialList.add(new WinningNetworkDirectoryLoader("YaPoker", "YaPoker", "YaPoker", "http://www.yapoker.com/", "YaPoker"));
        materialList.add(new WinningNetworkDirectoryLoader("pokernuts", "PokerNuts", "PokerNuts", "https://www.pokernuts.eu/", "PokerNuts"));
        materialList.add(new WinningNetworkDirectoryLoader("FabulousPoker", "FabulousPoker", "FabulousPoker", "https://www.fabulouspoker.com/", "FabulousPoker"));
        // Each of these descriptors creates its own SiteSettingsReader during construction, so
        // building this list also builds their diagnostics, though no settings file is read until
        // a query needs it.
        materialList.add(new Poker888Site());
        materialList.add(new Poker888EsSite());
        materialList.add(new Poker888PtSite());
        materialList.add(new Poker888ItSite());
        materialList.add(new Poker888SeSite());
        materialList.add(new Poker888DeSite());
        materialList.add(new Poker888DkSite());
        materialList.add(new Poker888RoSite());
        materialList.add(new WsopComLoader());
        materialList.add(new WsopMiSite());
        materialList.add(new WsopNvSite());
        materialList.add(new Poker888CaOnSite());
        // ImmutableList.copyOf throws on a null element, so a loader group containing null aborts
        // class initialization.
        return ImmutableList.copyOf(materialList);
    }

    private static ImmutableList<PokerRoomInfo> buildWindowsSites() {
        final List<PokerRoomInfo> materialList = new ArrayList<>();
        // The Windows list begins with two directly built descriptors and then appends five
        // RoomInfoLoader groups in a fixed order. A key reported by two groups ends up mapped to
        // the site of the later group.
        materialList.add(new PokerStarsRoom("PokerStars", "PokerStars*", "Not used", "Not used", "PokerStars.com"));
        materialList.add(new WinamaxWindowsLoader());
        materialList.addAll(RoomInfoLoader.loadIPokerRooms());
        materialList.addAll(RoomInfoLoader.load888PokerRooms());
        materialList.addAll(RoomInfoLoader.loadPartyPokerRooms());
        materialList.addAll(RoomInfoLoader.loadRevolutionRooms());
        materialList.addAll(RoomInfoLoader.loadWinningNetworkRooms());
        return ImmutableList.copyOf(materialList);
    }

    public static PokerSiteRegistry getInstance() {
        return instance;
    }

    /**
     * Maps every client of every site back to its site. When two sites report an equal PokerRoomClient,
     * the later site in siteList wins, because HashMap.put replaces the earlier value.
     */
    private static ImmutableMap<PokerRoomClient, PokerRoomInfo> indexByKey() {
        // A plain HashMap is used because ImmutableMap.Builder throws on duplicate keys, whereas
        // put simply overwrites the earlier entry.
        final Map<PokerRoomClient, PokerRoomInfo> materialMap = new HashMap<>();
        for (PokerRoomInfo site : siteList) {
            for (PokerRoomClient key : site.getClients()) {
                materialMap.put(key, site);
            }
        }
        // copyOf rejects null keys and values, so a site reporting a null client fails class
        // initialization. The result iterates in HashMap order, not siteList order.
        return ImmutableMap.copyOf(materialMap);
    }

    /**
     * Returns the shared immutable list, so callers can iterate it but cannot add or remove sites.
     */
    public ImmutableList<PokerRoomInfo> getSites() {
        return siteList;
    }

    public PokerRoomInfo findSite(final PokerRoomClient room) {
        // Returns null when no registered site reports an equal client key.
        return siteByKey.get(room);
    }
}
