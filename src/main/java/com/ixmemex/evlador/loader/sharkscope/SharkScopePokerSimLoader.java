/*
 * Describes a poker sim client that runs under two product names, on Windows or macOS. The
 * constructor registers one client descriptor per product name, built for the current OS by
 * createProcessDescriptors. getNames returns the hand history folders to scan on that OS, and
 * every table size maps to seat 1.
 */
package com.ixmemex.evlador.loader.sharkscope;

import com.ixmemex.evlador.loader.CaseInsensitiveProcessMatcher;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.util.DefaultFolderPath;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;
import com.sun.jna.platform.win32.ShlObj;
import com.sun.jna.platform.win32.Shell32Util;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.SystemUtils;

public final class SharkScopePokerSimLoader extends PokerRoomInfo {

    private static final String networkName = "SharkScope Poker Sim";

    public SharkScopePokerSimLoader() {
        // defaultProcessDescriptors is static, so it can run inside the super call before any
        // instance field exists.
        super(PokerNetwork.SHARKSCOPE_POKER_SIM, networkName, networkName, false, defaultProcessDescriptors());
    }

    private static final List<String> productNames = List.of(
                                                networkName,
                                                "SharkScope Poker Trainer");
    private static final String appFolderName = "SharkScopePokerSim";
    private static final String handHistoryFolder = "HandHistory";

    static private PokerRoomClient[] defaultProcessDescriptors() {

        return createProcessDescriptors(SystemUtils.IS_OS_MAC);
    }

    /**
     * The OS is taken as a parameter, so either descriptor shape can be built whatever OS is
     * running. On macOS a descriptor matches the bare product name. On Windows it uses
     * productName.exe, puts the product name in the next two positions and adds a case-insensitive
     * matcher. Descriptors come out in the order of productNames.
     */
    static PokerRoomClient [] createProcessDescriptors(final boolean isMac) {

        return productNames.stream()
                .map(productName -> isMac ?
                        PokerRoomClient.builder()
                                .withNetwork(PokerNetwork.SHARKSCOPE_POKER_SIM)
                                .withProcessName(productName)
                                .withDisplayName(networkName)
                                .build()
                        :
                         PokerRoomClient.of(productName + ".exe",
                                                productName,
                                                productName,
                                                "",
                                                PokerNetwork.SHARKSCOPE_POKER_SIM,
                                                new CaseInsensitiveProcessMatcher())
                )
                .toArray(PokerRoomClient[]::new);
    }

    @Override
    public List<String> getNames() {

        if (SystemUtils.IS_OS_MAC) {

            // macOS has a single candidate: appFolderName/HandHistory under the user's
            // Library/Application Support.
            return ImmutableList.of(DefaultFolderPath.get() +
                    "/Library/Application Support/" + appFolderName + "/" + handHistoryFolder);
        } else {

            try {

                // Any failure resolving the roaming app data folder yields an empty list instead
                // of an exception, also where the Windows shell library cannot be loaded.
                final String appDataFolder = Shell32Util.getFolderPath(ShlObj.CSIDL_APPDATA);
                return buildHandHistoryPaths(appDataFolder, DefaultFolderPath.get());
            } catch (Exception | LinkageError ignored) {

                return ImmutableList.of();
            }
        }
    }

    static List<String> buildHandHistoryPaths(String appDataFolder,
                                              final String defaultFolderPath) {

        // Windows gets two candidates, joined with File.separator. For an appDataFolder X, the
        // first is X, then appFolderName, then HandHistory. The second is the same pair under
        // Library and Application Support inside the default folder.
        return ImmutableList.of(String.join(File.separator, appDataFolder, appFolderName, handHistoryFolder),
                String.join(File.separator, defaultFolderPath, "Library", "Application Support", appFolderName, handHistoryFolder));
    }

    @Override
    public String getCode() {
        return networkName;
    }

    @Override
    public PreferredSeat getLayout(TableSize tableSize) {
        return PreferredSeat.of(1);
    }
}
