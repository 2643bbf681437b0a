/*
 * Base for every merge-network site: subclasses pass names to one of three constructors, all of
 * which end in the five-argument one that fixes the network and works out the site's own history
 * folder. getNames then reports that folder plus one folder per client display name, keeping only
 * those present on disk, while seat layout comes from network-wide preferences and diagnostics are
 * always empty.
 */
package com.ixmemex.evlador.loader.merge;

import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.SystemInfo;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.SystemUtils;

public abstract class SiteLoader extends PokerRoomInfo {

    /**
     * Returned by getDisplayName and also handed to the parent as the room name.
     */
    private final String networkName;
    /**
     * Computed once at construction; getNames re-checks on each call whether it exists on disk.
     */
    private final String historyDir;

    /**
     * Wraps the lone client name in an array so it goes through the same client parsing as
     * multi-name sites.
     */
    public SiteLoader(String networkName, String clientName, String historyName, String shortName) {
        this(networkName, new String[]{clientName}, historyName, shortName);
    }

    /**
     * The network is always MERGE_NETWORK whatever the caller passes. Example with history name X:
     * on a Mac with home /Users/a the folder is /Users/a/Library/X/history, elsewhere
     * APPDATA_DIR\X\history.
     */
    public SiteLoader(String networkName, String historyName, boolean hidden, String shortName, PokerRoomClient... clients) {
        super(PokerNetwork.MERGE_NETWORK, networkName, shortName, hidden, clients);
        this.networkName = networkName;
        if (SystemUtils.IS_OS_MAC) {
            historyDir = SystemInfo.getUserHomeDir() + "/Library/" + historyName + "/history";
        } else {
            historyDir = AppSettings.APPDATA_DIR + "\\" + historyName + "\\history";
        }
    }

    public SiteLoader(String networkName, String[] clientNames, String historyName, String shortName) {
        // Every client name becomes its own PokerRoomClient, and each one's application name is probed
        // for an additional history folder.
        this(networkName, historyName, false, shortName, parseClients(PokerNetwork.MERGE_NETWORK, ImmutableList.copyOf(clientNames)));
    }

    @Override
    public List<String> getNames() {
        List<String> result = new ArrayList<>();
        // Existence is tested on every call, so a folder created after startup shows up without
        // rebuilding the loader.
        if (new File(historyDir).exists()) {
            result.add(historyDir);
        }
        // Client folders follow the same layout as historyDir; when a client's display name equals
        // historyName the same path is added twice, since the list is not deduplicated.
        for (PokerRoomClient client : getClients()) {
            String directory;
            if (SystemUtils.IS_OS_MAC) {
                directory = SystemInfo.getUserHomeDir() + "/Library/" + client.getDisplayName() + "/history";
            } else {
                directory = AppSettings.APPDATA_DIR + "\\" + client.getDisplayName() + "\\history";
            }
            if (new File(directory).exists()) {
                result.add(directory);
            }
        }
        return ImmutableList.copyOf(result);
    }

    @Override
    public String getDisplayName() {
        return networkName;
    }

    @Override
    public PreferredSeat getLayout(TableSize tableSize) {
        // Looked up by network rather than by site, so all merge sites share one preferred seat
        // per table size.
        return Preferences.getInstance().getNetworkPreferredSeat(getPokerNetwork(), tableSize);
    }

    @Override
    public List<DiagnosticTask> getDiagnostics() {
        return ImmutableList.of();
    }

}
