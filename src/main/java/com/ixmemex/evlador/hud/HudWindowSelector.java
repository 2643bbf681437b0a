/*
 * Decides which OS windows get HUDs. getWindowSet takes the windows from WindowsGetter, drops
 * those matching other HUD products, and keeps those whose process maps to a poker client with a
 * registered site and whose title and bounds parse as a table. Tables that overlap an
 * earlier-listed window, unless the keep-on-top preference is set, or that are narrower than the
 * minimum width, go to the non-visible list. All other tables go to the visible list, and both
 * lists are returned in a WindowSet.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.jna.PidScanner;
import com.ixmemex.evlador.jna.ProcessIdToPokerRoomClientMap;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.loader.PokerSiteRegistry;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.windowtitle.WindowTitleParsers;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * The core algorithm for determining which windows ought to have HUDs.
 */
public class HudWindowSelector {

    // windows of other HUD products; these are excluded and get no HUD
    private final ImmutableList<OtherHudProduct> windowFilters;

    /**
     * Filters are loaded once for each selector instance.
     */
    public HudWindowSelector() {
        this.windowFilters = OtherHudProduct.loadAll();
    }


    /**
     * Uses Rectangle.intersects, which needs a non-empty overlap, so rectangles that only share an
     * edge do not count.
     */
    private static boolean intersectsAny(final Rectangle rect, final List<Rectangle> rects) {
        for (Rectangle o : rects) {
            if (rect.intersects(o)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A window is kept only when its pid maps to a client, the registry finds a site for that
     * client, and the window parses as a table of that network.
     */
    private List<OsWindow> filterPokerWindows(final List<OsWindow> osWindows,
                                              final ProcessIdToPokerRoomClientMap map) {
        final List<OsWindow> results = new ArrayList<>();
        for (final OsWindow osWindow : osWindows) {
            final PokerRoomClient client = map.get(osWindow.getPid());
            boolean isMatch = false;
            if (client != null) {
                final PokerRoomInfo roomInfo = PokerSiteRegistry.getInstance().findSite(client);
                if (roomInfo != null) {
                    isMatch = isMatchingTable(osWindow, roomInfo);
                }
            }
            if (isMatch) {
                results.add(osWindow);
            }
        }
        return results;
    }

    private boolean isMatchingTable(final OsWindow osWindow, final PokerRoomInfo roomInfo) {
        return WindowTitleParsers.isTableWindow(roomInfo.getPokerNetwork(), osWindow.getTitle(), osWindow.getBounds());
    }

    private PokerRoomWindow toHudWindow(final OsWindow osWindow,
                                        final PokerRoomInfo roomInfo) {
        return new PokerRoomWindow(osWindow.getWindowId(), roomInfo, osWindow.getTitle(), osWindow.getBounds());
    }

    /**
     * Find the windows that intersect a window listed before them
     */
    private List<OsWindow> findObscured(final Iterable<OsWindow> osWindows) {
        // The first window can never be returned. Given A, then B overlapping A, then C
        // overlapping only B, both B and C are returned, because every earlier window counts,
        // including ones that were themselves obscured.
        final List<Rectangle> seenWindowRects = new ArrayList<>();
        final List<OsWindow> results = new ArrayList<>();

        for (OsWindow osWindow : osWindows) {
            final boolean intersectsAny = intersectsAny(osWindow.getBounds(), seenWindowRects);
            // Bounds are added after the test so a window is never compared with itself.
            seenWindowRects.add(osWindow.getBounds());
            if (intersectsAny) {
                results.add(osWindow);
            }
        }
        return results;
    }

    public WindowSet getWindowSet() {
        final List<OsWindow> allWindows = filterExcluded(WindowsGetter.getInstance().getWindows());

        final List<OsWindow> fullyObscured;
        if (!Preferences.getBoolean(UserDefaults.KEEP_HUD_ON_TOP_WHEN_OBSCRURED)) {
            // obscured windows go to the non-visible set
            fullyObscured = findObscured(allWindows);
        } else {
            // With the preference on, no window is treated as obscured.
            fullyObscured = new ArrayList<>();
        }


        final ProcessIdToPokerRoomClientMap processIdToPokerRoomClientMap = PidScanner.getInstance().getProcessIdToPokerRoomClientMap();

        // Obscuring is checked against all non-excluded windows, but only poker tables are kept
        // from here on.
        final List<OsWindow> pokerWindows = filterPokerWindows(allWindows, processIdToPokerRoomClientMap);

        // apply size filter
        final int minimumWindowWidth;
        if (Preferences.getBoolean(UserDefaults.HIDE_HUD_ON_SMALL_WINDOWS)) {
            minimumWindowWidth = Preferences.getInt(UserDefaults.MINIMUM_WINDOW_WIDTH_FOR_HUD);
        } else {
            // A width of 0 means no window is narrower, so nothing is dropped for size.
            minimumWindowWidth = 0;
        }
        final List<OsWindow> tooSmallWindows = filterNarrowerThan(pokerWindows, minimumWindowWidth);


        // The linked set keeps the original window order; the removals rely on OsWindow equality.
        final Set<OsWindow> visibleWindows = Sets.newLinkedHashSet(pokerWindows);
        for (final OsWindow fullyHiddenWindow : fullyObscured) {
            visibleWindows.remove(fullyHiddenWindow);
        }
        for (final OsWindow tooSmall : tooSmallWindows) {
            visibleWindows.remove(tooSmall);
        }

        final ImmutableList<PokerRoomWindow> hudVisibleWindows = toHudWindows(
                processIdToPokerRoomClientMap,
                visibleWindows);


        // The non-visible set is the poker tables minus the visible ones, that is, those obscured
        // or too narrow.
        final Set<OsWindow> nonVisibleWindows2 = Sets.newLinkedHashSet(pokerWindows);
        nonVisibleWindows2.removeAll(visibleWindows);
        final ImmutableList<PokerRoomWindow> hudNonVisibleWindows = toHudWindows(
                processIdToPokerRoomClientMap,
                nonVisibleWindows2
        );

        return new WindowSet(hudVisibleWindows, hudNonVisibleWindows);
    }

    private List<OsWindow> filterExcluded(final List<OsWindow> windows) {
        final List<OsWindow> results = new ArrayList<>();
        for (final OsWindow window : windows) {
            if (!isExcluded(window)) {
                results.add(window);
            }
        }

        return results;
    }

    /**
     * A filter matches on an exact process name or, when its name has "::" after position 0, when
     * the window's process name contains the part before "::". For example, "foo::x" matches
     * "myfoo.exe". The title must then fully match the filter's pattern.
     */
    private boolean isExcluded(final OsWindow window) {
        for (final OtherHudProduct info : windowFilters) {
            final String string = window.getProcessName();
            final String processName = info.getProcessName();
            final boolean matches = string.equals(processName) ||
                    ((processName.indexOf("::") > 0) && string.contains(processName.substring(0, processName.indexOf("::"))));
            if (matches) {
                final Matcher matcher = info.getWindowTitlePattern().matcher(window.getTitle());
                if (matcher.matches()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks up the client and site again by pid and re-checks the table match, so only windows
     * that still parse as tables are converted.
     */
    private ImmutableList<PokerRoomWindow> toHudWindows(final ProcessIdToPokerRoomClientMap map,
                                                        final Set<OsWindow> visibleWindows) {
        final List<PokerRoomWindow> results = new ArrayList<>();
        for (final OsWindow visibleWindow : visibleWindows) {
            final PokerRoomClient client = map.get(visibleWindow.getPid());
            final PokerRoomInfo roomInfo = PokerSiteRegistry.getInstance().findSite(client);
            if (isMatchingTable(visibleWindow, roomInfo)) {
                results.add(toHudWindow(visibleWindow, roomInfo));
            }
        }
        return ImmutableList.copyOf(results);
    }

    /**
     * Returns the windows strictly narrower than minWidth, which are the ones to hide.
     */
    private List<OsWindow> filterNarrowerThan(final List<OsWindow> windows, final int minWidth) {
        final List<OsWindow> results = new ArrayList<>();
        for (OsWindow window : windows) {
            if (window.getBounds().getWidth() < minWidth) {
                results.add(window);
            }
        }
        return results;
    }
}
