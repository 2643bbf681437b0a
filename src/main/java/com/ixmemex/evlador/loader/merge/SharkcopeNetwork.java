/*
 * Gives merge-network rooms a shared base. The constructors turn a name, a folder and clients into
 * a PokerRoomInfo under MERGE_NETWORK, and they fix one OS-specific history path. getNames then
 * probes that path plus one path per client window title, and it keeps only the folders that
 * exist.
 */
package com.ixmemex.evlador.loader.merge;

import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.DefaultFolderPath;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.SystemUtils;

public abstract class SharkcopeNetwork extends PokerRoomInfo {

    /**
     * Display name, which getCode returns as the room code.
     */
    private final String name;
    private final String historyPath;

    /**
     * Wraps the single alternate name in a one-element array and hands it to the array
     * constructor.
     */
    public SharkcopeNetwork(String name, String alternateName, String folder, String sharkScopeName) {
        this(name, new String[]{alternateName}, folder, sharkScopeName);
    }

    /**
     * Every constructor ends here. For folder OverBet on macOS, the path is the home folder plus
     * /Library/OverBet/history.
     */
    public SharkcopeNetwork(String name, String folder, boolean hudSupported, String sharkScopeName, PokerRoomClient... clients) {
        super(PokerNetwork.MERGE_NETWORK, name, sharkScopeName, hudSupported, clients);
        this.name = name;

        if (SystemUtils.IS_OS_MAC) {
            this.historyPath = DefaultFolderPath.getHomeFolder() + "/Library/" + folder + "/history";
        } else {
            this.historyPath = AppConstants.WINDOWS_DATA_FOLDER + "\\" + folder + "\\history";
        }
    }

    /**
     * Copies the names into an ImmutableList, which throws on null elements, and always passes
     * hudSupported as false.
     */
    public SharkcopeNetwork(String name, String[] alternateNames, String folder, String sharkScopeName) {
        this(name, folder, false, sharkScopeName, parseClients(PokerNetwork.MERGE_NETWORK, ImmutableList.copyOf(alternateNames)));
    }

    @Override
    public List<String> getNames() {
        List<String> list = new ArrayList<>();

        if (new File(historyPath).exists()) {
            list.add(historyPath);
        }

        for (PokerRoomClient client : getClients()) {
            final String path;
            if (SystemUtils.IS_OS_MAC) {
                path = DefaultFolderPath.getHomeFolder() + "/Library/" + client.getWindowTitle() + "/history";
            } else {
                path = AppConstants.WINDOWS_DATA_FOLDER + "\\" + client.getWindowTitle() + "\\history";
            }

            if (new File(path).exists()) {
                list.add(path);
            }
        }

        return ImmutableList.copyOf(list);
    }

    @Override
    public String getCode() {
        return name;
    }

    @Override
    public PreferredSeat getLayout(TableSize tableSize) {
        return Preferences.getInstance().getNetworkPreferredSeat(getPokerNetwork(), tableSize);
    }

    @Override
    public List<DiagnosticTask> getDiagnostics() {
        return ImmutableList.of();
    }

}
