/*
 * Maps a process, given by pid and name, to a PokerRoomClient of the registered rooms.
 * findByProcess picks a path by OS. On Windows it looks up the pid and then makes two name passes
 * limited by each client's WindowsProcessMatcher; elsewhere it runs a ProcessMatcher test, looks
 * up the pid and then matches the name against all clients. Name matching lowercases and trims
 * names and strips .app and .exe. It then tries compact keys, numbered variants and finally the
 * longest prefix. The class has no state, and every method is static.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.jna.ProcessIdToPokerRoomClientMap;
import com.ixmemex.evlador.jna.win.WindowsProcessMatcher;
import com.ixmemex.evlador.process.ProcessMatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

public final class PokerRoomMatcher {
    /**
     * Only static methods, so instances are never created.
     */
    private PokerRoomMatcher() {}

    /**
     * Finds the client that owns the given process: first by pid through the
     * given map, then by process name.
     *
     * On non-Windows systems a pid recognised by ProcessMatcher yields no client.
     */
    public static PokerRoomClient findByProcess(long pid, String processName, ProcessIdToPokerRoomClientMap pidToClientMap) {
        if (SystemUtils.IS_OS_WINDOWS) {
            // The candidates are a fresh union of all registered clients, rebuilt on each call.
            return findInCandidates(pid, processName, pidToClientMap, PokerRoomInfo.getAllClients());
        }
        return findByProcessOrName(pid, processName, pidToClientMap);
    }

    /**
     * Windows matching logic over the given candidate clients.
     */
    static PokerRoomClient findInCandidates(long pid, String processName,
                                              ProcessIdToPokerRoomClientMap pidToClientMap,
                                              Iterable<PokerRoomClient> candidates) {
        // A pid hit wins over any name, even a blank one.
        PokerRoomClient byPid = pidToClientMap.get(pid);
        if (byPid != null) {
            return byPid;
        }
        // A blank name cannot match anything, so no scan is made.
        if (StringUtils.isBlank(processName)) {
            return null;
        }

        // First pass: only clients whose process matcher checks nothing more
        // than the name.
        List<PokerRoomClient> checkedClients = new ArrayList<>();
        for (PokerRoomClient client : candidates) {
            WindowsProcessMatcher matcher = client.getProcessMatcher();
            // A client with no process matcher counts as name-only and joins the first pass.
            if (matcher == null || !matcher.checksMoreThanTheName(client)) {
                checkedClients.add(client);
            }
        }
        // A first-pass hit returns at once, so clients with PokerClientMatcher only get a chance
        // when no name-only client matched.
        PokerRoomClient checked = findByName(processName, checkedClients);
        if (checked != null) {
            return checked;
        }

        // Second pass: clients using the iPoker process matcher, PokerClientMatcher.
        List<PokerRoomClient> familyNames = new ArrayList<>();
        for (PokerRoomClient client : candidates) {
            // instanceof is false for a null matcher, so matcher-less clients never enter this
            // pass.
            if (client.getProcessMatcher() instanceof PokerClientMatcher) {
                familyNames.add(client);
            }
        }
        return findByName(processName, familyNames);
    }

    private static PokerRoomClient findByProcessOrName(long pid, String processName, ProcessIdToPokerRoomClientMap pidToClientMap) {
        if (ProcessMatcher.test(pid)) {
            return null;
        }
        PokerRoomClient byPid = pidToClientMap.get(pid);
        if (byPid != null) {
            return byPid;
        }
        if (StringUtils.isBlank(processName)) {
            return null;
        }
        // Unlike the Windows path, candidates are not filtered by matcher type here.
        return findByName(processName, PokerRoomInfo.getAllClients());
    }

    public static PokerRoomClient findByAliasOrName(String alias, String processName, Iterable<PokerRoomClient> clients) {
        // The alias is trimmed and compared case-insensitively with each client's alternate name,
        // and the first such client in iteration order wins; with no alias hit, matching falls
        // back to the process name.
        if (!StringUtils.isBlank(alias)) {
            String normalizedAlias = alias.trim();
            for (PokerRoomClient client : clients) {
                if (client.getAlternateName() != null && client.getAlternateName().equalsIgnoreCase(normalizedAlias)) {
                    return client;
                }
            }
        }
        return findByName(processName, clients);
    }

    /**
     * Finds a client whose names match the given process name. The first client
     * matching on its compact names or as a numbered variant ("GGPoker 2",
     * "GGPoker-2") is returned at once; otherwise the client with the longest
     * prefix name that starts the process name wins.
     */
    public static PokerRoomClient findByName(String processName, Iterable<PokerRoomClient> clients) {
        if (StringUtils.isBlank(processName)) return null;
        // For example, " GGPoker.exe" normalises to "ggpoker", and its compact key is also
        // "ggpoker".
        String normalizedProcessName = normalizeName(processName);
        String compactProcessName = toCompactKey(normalizedProcessName);

        PokerRoomClient moreSpecific = null;
        // Starting at -1 lets any non-empty prefix win, and the strict > below keeps the earlier
        // client on ties.
        int bestLength = -1;
        for (PokerRoomClient client : clients) {
            // An exact or numbered match returns even after an earlier client set a prefix match,
            // so exact matches beat prefixes whatever the order.
            if (matchesName(client, compactProcessName)) {
                return client;
            }
            if (isNumberedVariant(normalizedProcessName, normalizeName(client.getProcessName()))) {
                return client;
            }
            for (String name : client.getPrefixProcessNames()) {
                String normalized = normalizeName(name);
                // Empty names are skipped because every string starts with "", which would match
                // every process. With prefixes "poker" and "pokerstars", the process "pokerstars
                // eu" picks the length-10 "pokerstars".
                if (!normalized.isEmpty()
                        && normalizedProcessName.startsWith(normalized)
                        && normalized.length() > bestLength) {
                    moreSpecific = client;
                    bestLength = normalized.length();
                }
            }
        }
        return moreSpecific;
    }

    private static boolean matchesName(PokerRoomClient client, String compactProcessName) {
        // Compact keys keep only a-z and 0-9, so "Poker Stars" and "poker-stars.exe" both become
        // "pokerstars".
        if (toCompactKey(client.getProcessName()).equals(compactProcessName)) {
            return true;
        }
        for (String name : client.getExactProcessNames()) {
            if (toCompactKey(name).equals(compactProcessName)) {
                return true;
            }
        }
        // The display name is tried only when it differs from the process name, which was already
        // checked above.
        if (!client.getDisplayName().equals(client.getProcessName())
                && toCompactKey(client.getDisplayName()).equals(compactProcessName)) {
            return true;
        }
        return false;
    }

    @Deprecated
    public static boolean namesMatch(String processName, String clientName) {
        // Unlike findByName, this compares normalised rather than compact names, so "poker stars"
        // does not match "pokerstars" here.
        if (processName == null || clientName == null) return false;
        String normalizedProcessName = normalizeName(processName);
        String normalizedClientName = normalizeName(clientName);
        if (normalizedClientName.equals(normalizedProcessName)) return true;
        return isNumberedVariant(normalizedProcessName, normalizedClientName);
    }

    private static boolean isNumberedVariant(String normalizedProcessName, String normalizedClientName) {
        if (normalizedClientName.isEmpty()) return false;
        if ((normalizedClientName + " ").equals(normalizedProcessName)) return true;
        // Only suffixes 2 through 9 count, with a space or a hyphen: "ggpoker 2" and "ggpoker-9"
        // match, but "ggpoker 1" and "ggpoker 10" do not.
        for (int i = 2; i < 10; i++) {
            if ((normalizedClientName + " " + i).equals(normalizedProcessName)) return true;
            if ((normalizedClientName + "-" + i).equals(normalizedProcessName)) return true;
        }
        return false;
    }

    static String toCompactKey(String name) {
        // Example: "Party Poker.exe" becomes "party poker" and then "partypoker".
        return normalizeName(name).replaceAll("[^a-z0-9]", "");
    }

    static String normalizeName(String name) {
        // Null becomes "", which isNumberedVariant rejects as a client name.
        if (name == null) return "";
        // Locale.ENGLISH keeps the lowercasing free of locale rules such as the Turkish dotless i.
        String result = name.toLowerCase(Locale.ENGLISH).trim();
        // .app is stripped before .exe, so "x.exe.app" ends as "x", but "x.app.exe" keeps ".app".
        if (result.endsWith(".app")) result = result.substring(0, result.length() - 4);
        if (result.endsWith(".exe")) result = result.substring(0, result.length() - 4);
        return result;
    }
}
