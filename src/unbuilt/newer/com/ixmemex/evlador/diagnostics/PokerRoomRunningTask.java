/*
 * Diagnostic that checks whether a poker client is running and, if not, tells apart three reasons.
 * check looks up the default poker room and, on macOS only, probes window visibility and running
 * iPhone/iPad-style apps. It stores the room, a Detection value, the first such app name and a
 * running flag in atomic fields. The status, summary and HTML getters read only those fields, so
 * they show the last check's result. In the ordinary case the details list, per poker network, the
 * rooms taken from the AppRegistry loaders.
 */
package com.ixmemex.evlador.diagnostics;

import com.ixmemex.evlador.AppRegistry;
import com.ixmemex.evlador.hud.MacWindowsGetter;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.process.ProcessMatcher;
import com.ixmemex.evlador.process.ProcessMonitor;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.google.common.collect.Lists;
import com.evlador.parser.model.PokerNetwork;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

public class PokerRoomRunningTask
        extends DiagnosticTask {

    /**
     * Written by check and read by the getters. Before any check, detection is NO_CLIENT_RUNNING
     * and the room is null, so the getters show the "none" texts.
     */
    private final AtomicReference<PokerRoomInfo> pokerRoom = new AtomicReference<>(null);
    private final AtomicBoolean running = new AtomicBoolean(false);
    private final AtomicReference<Detection> detection = new AtomicReference<>(Detection.NO_CLIENT_RUNNING);
    private final AtomicReference<String> iosAppName = new AtomicReference<>(null);

    public PokerRoomInfo getPokerRoom() {
        return pokerRoom.get();
    }

    /**
     * How the poker-room detection found its poker application.
     * <p>
     * {@code CANNOT_SEE_WINDOWS} separates not being able to see other applications' windows
     * from genuinely having no poker room open.
     */
    public enum Detection {
        CLIENT_RUNNING,
        CANNOT_SEE_WINDOWS,
        NO_CLIENT_RUNNING,
        /**
         * An iPhone/iPad poker app is running on the Mac; its tables cannot be read and it
         * saves no hand histories.
         */
        IOS_APP_RUNNING
    }

    /**
     * Treats no iPhone/iPad app as running.
     */
    static Detection detect(boolean pokerClientRunning, boolean seesOtherWindows) {
        return detect(pokerClientRunning, seesOtherWindows, false);
    }

    /**
     * The checks have a fixed priority: a running client wins, then an iPhone/iPad app, then
     * window visibility. So (false, false, true) gives IOS_APP_RUNNING even though no windows are
     * visible.
     */
    static Detection detect(boolean pokerClientRunning, boolean seesOtherWindows, boolean iosAppRunning) {
        if (pokerClientRunning) {
            return Detection.CLIENT_RUNNING;
        }
        // An iPhone/iPad-style app will never produce a table, so say what it is instead of blaming
        // a generic "no table open".
        if (iosAppRunning) {
            return Detection.IOS_APP_RUNNING;
        }
        // Only when other windows are visible does an empty result mean no poker room is open.
        return seesOtherWindows ? Detection.NO_CLIENT_RUNNING : Detection.CANNOT_SEE_WINDOWS;
    }

    @Override
    public boolean check() {
        pokerRoom.set(PokerRoomInfo.getDefaultRoom());
        boolean pokerClientRunning = pokerRoom.get() != null;
        // A found client, or any non-Mac system, counts as seeing windows, so CANNOT_SEE_WINDOWS
        // can only come up on macOS. The window probe runs only when both shortcuts fail.
        boolean seesOtherWindows = pokerClientRunning
                || !SystemUtils.IS_OS_MAC
                || MacWindowsGetter.hasOtherVisibleWindow();
        // Only looked for on macOS when no poker client was found.
        List<String> iosApps = pokerClientRunning || !SystemUtils.IS_OS_MAC
                ? List.of()
                : ProcessMonitor.getInstance().getIosAppNames();
        // Only the first app name is kept, and an empty list stores null, which is what marks no
        // iPhone/iPad app below.
        iosAppName.set(iosApps.isEmpty() ? null : iosApps.get(0));
        detection.set(detect(pokerClientRunning, seesOtherWindows, iosAppName.get() != null));
        running.set(pokerClientRunning);
        // Only a running client passes. IOS_APP_RUNNING, CANNOT_SEE_WINDOWS and NO_CLIENT_RUNNING
        // all mark the task FAILED.
        setStatus(running.get() ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
        return running.get();
    }

    @Override
    public String getName() {
        return "PokerRoomRunningTask";
    }

    @Override
    public String getDescription() {
        return Translations.translate("diagnostics.pokerroomrunning.description");
    }

    @Override
    public String getStatusText() {
        // The two special detections take precedence over the room name, in the same order as in
        // getDetailsHtml and getSummary.
        if (detection.get() == Detection.IOS_APP_RUNNING) {
            return iosAppMessage(iosAppName.get());
        }
        if (detection.get() == Detection.CANNOT_SEE_WINDOWS) {
            return cannotSeeWindowsMessage;
        }
        return pokerRoom.get() == null ? Translations.translate("diagnostics.pokerroomrunning.none") : pokerRoom.get().getDisplayName();
    }

    @Override
    public String getDetailsHtml() {
        if (detection.get() == Detection.IOS_APP_RUNNING) {
            return iosAppAdvice(iosAppName.get());
        }
        if (detection.get() == Detection.CANNOT_SEE_WINDOWS) {
            return cannotSeeWindowsHtml();
        }
        // In the ordinary case the status row shows the room's display name, or this no-support
        // text when no room was found.
        String noSupport = Translations.translate("diagnostics.pokerroomrunning.nosupportpokerroomrunning");
        return "<table>" +
               tableRow(Translations.translate("diagnostics.status"), "<b>" + (pokerRoom.get() == null ? noSupport : pokerRoom.get().getDisplayName()) + "</b>") +
               tableRow("", "") +
               tableRow("", Translations.translate("diagnostics.pokerroomrunning.pokercopilotworkswith", AppConstants.APP_NAME)) +
               tableRow("", networkListHtml()) +
               "</table>";
    }

    @Override
    public String getSummary() {
        if (detection.get() == Detection.IOS_APP_RUNNING) {
            return iosAppMessage(iosAppName.get());
        }
        if (detection.get() == Detection.CANNOT_SEE_WINDOWS) {
            return cannotSeeWindowsMessage;
        }
        // Outside the two special detections, the same no-support text is returned whether or not
        // a client was found.
        return Translations.translate("diagnostics.pokerroomrunning.nosupportpokerroomrunning");
    }

    // Shared by the status line and the summary.
    private static final String cannotSeeWindowsMessage =
            AppConstants.APP_NAME + " cannot see any other application's windows, so it cannot find your poker tables";

    // Status line for a running iPhone/iPad poker app.
    static String iosAppMessage(String appName) {
        // The app name is inserted exactly as given.
        return "You are running an iPhone/iPad poker app (" + appName + "), which " + AppConstants.APP_NAME + " cannot work with";
    }

    // Steps for switching to the poker room's Mac version; the Mac app is named when its name is
    // known, otherwise the advice stays generic.
    String iosAppAdvice(String appName) {
        // aliasFor maps the running app's name to the Mac app's name. A null result selects the
        // generic advice without a name.
        String actualAppName = ProcessMatcher.aliasFor(appName);
        String findIt = actualAppName == null
                ? "<li>Open the Mac version. Both apps may be called PokerStars or similar, so check "
                        + "you start the one you downloaded from the poker room's website, not the one "
                        + "from the App Store.</li>"
                : "<li>Open the Mac version, called <b>" + actualAppName + "</b>. Both apps may look "
                        + "like PokerStars, so search for " + actualAppName + " in Spotlight or Finder to "
                        + "be sure you start the right one.</li>";
        return "<table>" +
               tableRow(Translations.translate("diagnostics.status"), "<b>" + iosAppMessage(appName) + "</b>") +
               tableRow("", "") +
               tableRow("", "<p>The poker program running on this Mac, <b>" + appName + "</b>, is the poker "
                     + "room's iPhone/iPad app. Macs with Apple silicon can run iPhone/iPad apps, but "
                     + AppConstants.APP_NAME + " cannot read their tables, and they do not save hand histories: "
                     + "the iPhone/iPad app has no \"Save My Hand History\" setting. "
                     + "Reinstalling it will not help.</p>"
                     + "<p>Use the poker room's <b>Mac version</b> instead:</p>"
                     + "<ol>"
                     + "<li>Quit " + appName + ".</li>"
                     + "<li>If you do not have it yet, download the Mac version from the poker room's "
                     + "website. It is a separate download, not the App Store app.</li>"
                     + findIt
                     + "<li>In its settings, make sure it saves your hand histories, then check here "
                     + "again.</li>"
                     + "</ol>") +
               "</table>";
    }

    // Explains how to grant the Screen Recording permission again.
    private String cannotSeeWindowsHtml() {
        // Uses the same status text as getStatusText and getSummary, so the three stay in step.
        return "<table>" +
               tableRow(Translations.translate("diagnostics.status"), "<b>" + cannotSeeWindowsMessage + "</b>") +
               tableRow("", "") +
               tableRow("", "<p>This is not the same as no poker room being open. " + AppConstants.APP_NAME + " "
                     + "cannot see <i>any</i> other application on this Mac, so it cannot find a poker "
                     + "table even when one is on screen. Reinstalling " + AppConstants.APP_NAME + " or your "
                     + "poker client will not change this, and neither will installing an older version.</p>"
                     + "<p>macOS grants this permission per application, and it often has to be granted "
                     + "again after the application is updated. A stale entry cannot be repaired by "
                     + "switching it off and on \u2014 the app has to be removed from the list and "
                     + "added back:</p>"
                     + "<ol>"
                     + "<li>Quit " + AppConstants.APP_NAME + ".</li>"
                     + "<li>Open <b>System Settings</b> &rarr; <b>Privacy &amp; Security</b> &rarr; "
                     + "<b>Screen Recording</b> (called <b>Screen &amp; System Audio Recording</b> on "
                     + "the newest macOS). <a href='file:x-apple.systempreferences:com.apple.preference."
                     + "security?Privacy'>Open now</a></li>"
                     + "<li>Select " + AppConstants.APP_NAME + " and remove it with the <b>&minus;</b> button.</li>"
                     + "<li>Add it back with <b>+</b> from your Applications folder, and make sure it "
                     + "is switched on.</li>"
                     + "<li>Start " + AppConstants.APP_NAME + ", then open your poker room.</li>"
                     + "</ol>") +
               "</table>";
    }

    /**
     * One section per PokerNetwork value, in enum order. Networks with nothing to show add an
     * empty string, so they are left out entirely.
     */
    private String networkListHtml() {
        StringBuilder stringBuilder = new StringBuilder();
        for (PokerNetwork pokerNetwork : PokerNetwork.values()) {
            stringBuilder.append(networkHtml(pokerNetwork));
        }
        return stringBuilder.toString();
    }

    private String networkHtml(PokerNetwork pokerNetwork) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<b>").append(pokerNetwork.getText()).append("</b><br/><br/>");
        // On Windows, PokerStars gets a fixed list of site names and a red not-supported notice,
        // and returns early without consulting the loaders. On other systems it goes through the
        // loader path below like every other network.
        if (SystemUtils.IS_OS_WINDOWS && pokerNetwork.equals(PokerNetwork.POKER_STARS)) {
            for (String network : Lists.newArrayList("PokerStars.eu", "PokerStars.com", "PokerStars.be", "PokerStars.bg", "PokerStars.ch", "PokerStars.dk", "PokerStars.ee", "PokerStars.es", "PokerStars.fr", "PokerStars.gr", "PokerStars.in", "PokerStars.it", "PokerStars.pt", "PokerStars.ro", "PokerStars.uk", "PokerStars.desh", "PokerStars.usmi", "PokerStars.usnj", "PokerStars.uspa", "PokerStars.caon", "Full Tilt", "Sisal.IT", "Betfair.UK", "PaddyPower.UK")) {
                stringBuilder.append("&nbsp;&nbsp;&nbsp;&nbsp;\u2022 ").append(network).append("<br/>");
            }
            stringBuilder.append("<font color='red'>").append(Translations.translate("diagnostics.pokerroomrunning.pokerstarsnetnotsupported")).append("</font><br/>");
            stringBuilder.append("&nbsp;<br/><br/>");
            return stringBuilder.toString();
        }
        // Keeps the loaders on this network whose isHudSupported returns false.
        List<PokerRoomInfo> supportedPokerRooms = AppRegistry.getInstance().getLoaders().stream()
                .filter(info -> info.getNetwork() == pokerNetwork)
                .filter(info -> !info.isHudSupported())
                .collect(Collectors.toList());
        if (!supportedPokerRooms.isEmpty()) {
            for (PokerRoomInfo room : supportedPokerRooms) {
                String text = null;
                String alternateName = room.getAlternateName();
                // A non-blank alternate name becomes the link target around the display name.
                // Otherwise the name is plain text.
                if (StringUtils.isNotBlank(alternateName)) {
                    text = "<a href=\"" + alternateName + "\">" + room.getDisplayName() + "</a>";
                } else {
                    text = room.getDisplayName();
                }
                stringBuilder.append("&nbsp;&nbsp;&nbsp;&nbsp;\u2022 ").append(text).append("<br/>");
            }
            stringBuilder.append("&nbsp;<br/><br/>");
        } else if ((pokerNetwork == PokerNetwork.GGPOKER)
                || (pokerNetwork == PokerNetwork.PAIWANGLUO)
                || (pokerNetwork == PokerNetwork.BETCLIC)
                || (pokerNetwork == PokerNetwork.COINPOKER)
                || (pokerNetwork == PokerNetwork.GLOBAL_POKER)) {
            // Reached only for these five networks when no loader matched. It shows a translated
            // note in place of a room list.
            stringBuilder.append("&nbsp;&nbsp;&nbsp;&nbsp;").append(Translations.translate("diagnostics.pokerroomrunning.no.hud.only.hand.parsing.supported"));
            stringBuilder.append("<br/><br/>");
        } else {
            // Any other network without matching loaders is dropped, heading included, because the
            // builder holding the heading is discarded.
            return "";
        }
        return stringBuilder.toString();
    }

}
