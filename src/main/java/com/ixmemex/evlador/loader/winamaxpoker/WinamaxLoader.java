/*
 * The shared base of the Winamax room loaders. Subclasses supply only the platform data folder,
 * and getNames turns that folder into the list of per-account history folders. The layout is fixed
 * to no preferred seat for every table size.
 */
package com.ixmemex.evlador.loader.winamaxpoker;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.model.PreferredSeat;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Winamax room: the client keeps one history folder per account under
 * &lt;data folder&gt;/documents/accounts/&lt;account&gt;/history.
 */
abstract class WinamaxLoader extends PokerRoomInfo {

    WinamaxLoader(PokerRoomClient client) {
        super(PokerNetwork.WINAMAX_POKER, "Winamax", "Winamax.fr", false, client);
    }

    /**
     * The folder that holds the client's "documents" folder.
     */
    protected abstract File getDataFolder();

    @Override
    public List<String> getNames() {
        List<String> folders = new ArrayList<>();
        // The File::isDirectory filter keeps only account folders and ignores loose files under
        // accounts.
        File[] accounts = new File(getDataFolder(), "documents/accounts").listFiles(File::isDirectory);
        // listFiles returns null when the client was never installed.
        if (accounts != null) {
            for (File account : accounts) {
                File history = new File(account, "history");
                // An account folder without a history folder adds nothing. For example,
                // D/documents/accounts/acc1/history is listed only if it is a directory.
                if (history.isDirectory()) {
                    folders.add(history.getAbsolutePath());
                }
            }
        }
        return folders;
    }

    @Override
    public PreferredSeat getLayout(TableSize tableSize) {
        // The same answer for every table size.
        return PreferredSeat.NONE;
    }
}
