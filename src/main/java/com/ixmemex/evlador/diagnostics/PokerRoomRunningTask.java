/*
 * Checks whether a supported poker room client is active and, for the details view, lists the
 * rooms supported on each network. runCheck stores the loader's room in an atomic reference that
 * getRoom, the sub-message and the details read afterwards. buildRoomList walks every PokerNetwork
 * value and joins one HTML section per network built by buildNetworkSection.
 */
package com.ixmemex.evlador.diagnostics;

import com.ixmemex.evlador.LoaderLocator;
import com.ixmemex.evlador.loader.PokerRoomRegistry;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.translations.Messages2;
import com.google.common.collect.Lists;
import com.evlador.parser.model.PokerNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

import static com.ixmemex.evlador.util.AppSettings.APP_NAME;

/**
 * Passes when LoaderLocator.findActiveLoader returns a room. Otherwise the details list the
 * supported rooms.
 */
public class PokerRoomRunningTask extends DiagnosticTask {

    /**
     * Holds the room from the last runCheck, or null when no room was found or runCheck has not
     * run yet.
     */
    private final AtomicReference<PokerRoomInfo> runningRoom = new AtomicReference<>(null);
    private final AtomicBoolean roomRunning = new AtomicBoolean(false);

    public PokerRoomInfo getRoom() {
        return runningRoom.get();
    }

    @Override
    public boolean runCheck() {
        // Storing the room first lets both roomRunning and the status come from a single lookup
        // result.
        runningRoom.set(LoaderLocator.findActiveLoader());
        roomRunning.set(runningRoom.get() != null);
        setStatus(roomRunning.get() ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
        return roomRunning.get();
    }

    @Override
    public String getName() {
        return "PokerRoomRunningTask";
    }

    @Override
    public String getDescription() {
        return Messages2.getMessage("diagnostics.pokerroomrunning.description");
    }

    @Override
    public String getSubMessage() {
        return runningRoom.get() == null ? Messages2.getMessage("diagnostics.pokerroomrunning.none") : runningRoom.get().getRoomDisplayName();
    }

    @Override
    public String getDetailsHtml() {
        String noSupportMessage = Messages2.getMessage("diagnostics.pokerroomrunning.nosupportpokerroomrunning");
        // The status row shows the active room's display name, or the no-support message when no
        // room is stored.
        return "<table>" +
                tableRow(Messages2.getMessage("diagnostics.status"), "<b>" + (runningRoom.get() == null ? noSupportMessage : runningRoom.get().getRoomDisplayName()) + "</b>") +
                tableRow("", "") +
                tableRow("", Messages2.getMessage("diagnostics.pokerroomrunning.pokercopilotworkswith", APP_NAME)) +
                tableRow("", buildRoomList()) +
                "</table>";
    }

    @Override
    public String getFailureMessage() {
        return Messages2.getMessage("diagnostics.pokerroomrunning.nosupportpokerroomrunning");
    }

    private String buildRoomList() {
        StringBuilder html = new StringBuilder();
        for (PokerNetwork pokerNetwork : PokerNetwork.values()) {
            html.append(buildNetworkSection(pokerNetwork));
        }
        return html.toString();
    }

    /**
     * Returns one HTML block made of the bold network name, indented bullet lines and trailing
     * spacing, or an empty string when the network is to be left out.
     */
    private String buildNetworkSection(PokerNetwork pokerNetwork) {
        StringBuilder html = new StringBuilder("<b>" + pokerNetwork.getText() + "</b><br/><br/>");
        // On Windows the PokerStars section comes from a fixed list of names and a red message
        // line, not from the registry.
        if (SystemUtils.IS_OS_WINDOWS && pokerNetwork.equals(PokerNetwork.POKER_STARS)) {            // Special case for PokerStars on Windows
            ArrayList<String> roomNames = Lists.newArrayList("PokerStars.eu", "PokerStars.com", "PokerStars.be", "PokerStars.bg", "PokerStars.ch", "PokerStars.dk", "PokerStars.ee", "PokerStars.es", "PokerStars.fr", "PokerStars.gr", "PokerStars.in", "PokerStars.it", "PokerStars.pt", "PokerStars.ro", "PokerStars.uk", "PokerStars.desh", "PokerStars.usmi", "PokerStars.usnj", "PokerStars.uspa", "PokerStars.caon", "Full Tilt", "Sisal.IT");
            for (String roomName : roomNames) {
                html.append("&nbsp;&nbsp;&nbsp;&nbsp;\u2022 ").append(roomName).append("<br/>");
            }
            html.append("<font color='red'>").append(Messages2.getMessage("diagnostics.pokerroomrunning.pokerstarsnetnotsupported")).append("</font><br/>");
            html.append("&nbsp;<br/><br/>");
            return html.toString();
        }
        // Every other network lists the registry rooms that belong to it and are not hidden.
        List<PokerRoomInfo> roomList = PokerRoomRegistry.getInstance().getRooms().stream()
                .filter(roomInfo -> roomInfo.getPokerNetwork() == pokerNetwork)
                .filter(roomInfo -> !roomInfo.isHidden())
                .collect(Collectors.toList());
        // When no such rooms exist, the four networks named here get one indented message line,
        // and every other network is left out.
        if (roomList.isEmpty()) {
            if (pokerNetwork == PokerNetwork.GGPOKER || pokerNetwork == PokerNetwork.PAIWANGLUO || pokerNetwork == PokerNetwork.BETCLIC || pokerNetwork == PokerNetwork.COINPOKER) {
            html.append("&nbsp;&nbsp;&nbsp;&nbsp;").append(Messages2.getMessage("diagnostics.pokerroomrunning.no.hud.only.hand.parsing.supported"));
            html.append("<br/><br/>");
            return html.toString();
            }
            return "";
        }
        for (PokerRoomInfo poker_room : roomList) {
            // A non-blank alternate name becomes the href of a link wrapped around the display
            // name; otherwise only the plain display name is shown.
            String url = poker_room.getAlternateName();
            String roomLink = StringUtils.isNotBlank(url) ? "<a href=\"" + url + "\">" + poker_room.getRoomDisplayName() + "</a>" : poker_room.getRoomDisplayName();
            html.append("&nbsp;&nbsp;&nbsp;&nbsp;\u2022 ").append(roomLink).append("<br/>");
        }
        html.append("&nbsp;<br/><br/>");

        return html.toString();
    }
}
