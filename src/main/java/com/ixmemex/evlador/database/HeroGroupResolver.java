/*
 * Keeps an in-memory index from every linked player id to its group, built by initialize from
 * PlayerLink joined to player. Readers only ever see a whole immutable map, because initialize
 * builds a new one and swaps it into the volatile field at the end. The write methods change
 * PlayerLink directly and then call initialize, so the index matches the table once they return.
 * Several public methods are aliases of lookup, allPlayerIds or idClause and give the same
 * results.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.services.Services;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.evlador.db.JdbcTemplate;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * The player links: screen names the user has linked as one person. The PlayerLink table maps each
 * linked player id to the person id, which is the player id of the name the group is shown as. The
 * links are read once into memory and read again after every change.
 */
public final class HeroGroupResolver {

    /**
     * The group of linked names a player belongs to.
     */
    public static final class CachedPlayer {
        private final int personId;
        private final SeatedPlayer shownAs;
        private final List<SeatedPlayer> links;

        CachedPlayer(int personId, SeatedPlayer shownAs, List<SeatedPlayer> links) {
            this.personId = personId;
            this.shownAs = shownAs;
            this.links = links;
        }

        /** The person id, which is the player id of the name the group is shown as. */
        public int getPersonId() {
            return personId;
        }

        public int getGroupKey() {
            return personId;
        }

        public int getId() {
            return personId;
        }

        /** The name the group is shown as, seated at its player id. */
        public SeatedPlayer getSeatedPlayer() {
            return shownAs;
        }

        public SeatedPlayer getShownAs() {
            return shownAs;
        }

        /** Every linked name, each seated at its player id. */
        public List<SeatedPlayer> getLinks() {
            return links;
        }

        public List<SeatedPlayer> getMembers() {
            return links;
        }

        public List<String> getNames() {
            return links.stream().map(SeatedPlayer::getName).collect(Collectors.toList());
        }

        int[] playerIds() {
            // Reads the seat field, which here holds the player id, so the result lists every
            // linked id in name order.
            return links.stream().mapToInt(SeatedPlayer::getSeat).toArray();
        }
    }

    /** Linked player id to its group. */
    private static volatile Map<Integer, CachedPlayer> groups = ImmutableMap.of();

    private HeroGroupResolver() {
    }

    /** Reads the links from the database. */
    public static void initialize() {
        // The query runs on the database server and this method waits for it. Rows come sorted by
        // person and then by name, and that order fixes both the order of the groups and the order
        // of each group's links.
        List<Object[]> rows = DatabaseServer.getInstance().submitAndWait(() -> template().queryForList("SELECT l.personid, l.playerid, p.name, p.casinoid FROM PlayerLink l JOIN player p ON p.playerid = l.playerid ORDER BY l.personid, p.name",
                (rs, rowNum) -> new Object[]{rs.getInt(1), rs.getInt(2), rs.getString(3), rs.getInt(4)}));
        Map<Integer, List<Object[]>> rowsByPerson = new LinkedHashMap<>();
        for (Object[] row : rows) {
            // The LinkedHashMap keeps persons in query order. Each kept row is {playerid, name,
            // casinoid}, which is why row[0], row[1] and row[2] below mean id, name and network.
            rowsByPerson.computeIfAbsent((Integer) row[0], k -> new ArrayList<>()).add(Arrays.copyOfRange(row, 1, 4));
        }
        ImmutableMap.Builder<Integer, CachedPlayer> builder = ImmutableMap.builder();
        rowsByPerson.forEach((personId, personRows) -> {
            List<SeatedPlayer> links = new ArrayList<>();
            SeatedPlayer shownAs = null;
            for (Object[] row : personRows) {
                SeatedPlayer player = new SeatedPlayer(new Player(PokerNetwork.findById((Integer) row[2]), (String) row[1]), (Integer) row[0]);
                links.add(player);
                if (player.getSeat() == personId) {
                    shownAs = player;
                }
            }
            // If the person's own id is not among the linked rows, the group is shown as its first
            // name in name order; for example, person 4 with links 7 (Ann) and 9 (Bob) is shown as
            // Ann.
            CachedPlayer group = new CachedPlayer(personId, shownAs == null ? links.get(0) : shownAs, ImmutableList.copyOf(links));
            for (SeatedPlayer link : links) {
                // Every member id maps to the same group object, so a lookup by any linked id
                // finds the whole group. The builder fails if one id appears under two persons;
                // saveGroup prevents this by deleting a player's old link before inserting the new
                // one.
                builder.put(link.getSeat(), group);
            }
        });
        // The finished map replaces the old one in a single volatile write, so readers never see a
        // half-built index.
        groups = builder.build();
    }

    /** Whether any names are linked. */
    public static boolean isEnabled() {
        return !groups.isEmpty();
    }

    /** The group of the player id, or null when the player is not linked. */
    public static CachedPlayer lookup(int playerId) {
        return groups.get(playerId);
    }

    public static CachedPlayer resolve(int playerId) {
        return lookup(playerId);
    }

    public static CachedPlayer findGroup(int playerId) {
        return lookup(playerId);
    }

    public static CachedPlayer findHeroGroup(int playerId) {
        return lookup(playerId);
    }

    /** The group of the first linked player with this name, or null. */
    public static CachedPlayer findCachedPlayer(String playerName) {
        for (Map.Entry<Integer, CachedPlayer> entry : groups.entrySet()) {
            for (SeatedPlayer link : entry.getValue().getLinks()) {
                // Only the link stored under its own id is compared, so each name is checked once
                // even though the group appears under every member id. The name match is exact and
                // case-sensitive.
                if (link.getSeat() == entry.getKey() && link.getName().equals(playerName)) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    /** The ids of every name linked with the player, or just the player's own id. */
    public static int[] allPlayerIds(int playerId) {
        CachedPlayer group = lookup(playerId);
        // For example, player 5 linked with player 8 gives both ids in name order, while an
        // unlinked player 5 gives {5}.
        return group == null ? new int[]{playerId} : group.playerIds();
    }

    public static int[] resolveAliasIds(int playerId) {
        return allPlayerIds(playerId);
    }

    public static int[] getPlayerIds(int playerId) {
        return allPlayerIds(playerId);
    }

    public static int[] resolvePlayerIds(int playerId) {
        return allPlayerIds(playerId);
    }

    /**
     * The condition matching the ids: {@code single} for one id, otherwise {@code column IN (?, ...)}
     * followed by a space. Either way one parameter per id.
     */
    public static String idClause(String single, String column, int[] ids) {
        // Zero ids and one id both give single. For ids {3, 7, 9} and column p.playerid, the
        // result is p.playerid IN (?, ?, ?) followed by a space.
        if (ids.length <= 1) {
            return single;
        }
        return column + " IN (" + StringUtils.repeat("?", ", ", ids.length) + ") ";
    }

    public static String buildIdCondition(String single, String column, int[] ids) {
        return idClause(single, column, ids);
    }

    /**
     * Links the members as one person shown as {@code display}, replacing group {@code linkId} (0 for
     * a new group) and taking the members out of any other group. Names without a player id are left
     * out.
     */
    public static void saveGroup(int linkId, List<SeatedPlayer> members, SeatedPlayer display) {
        JdbcTemplate template = template();
        if (linkId > 0) {
            // Clearing the old group first drops any member that was removed from it; a linkId of
            // 0 or less skips this step.
            template.executeUpdate("DELETE FROM PlayerLink WHERE personid=?", linkId);
        }
        for (SeatedPlayer member : members) {
            // Names not yet stored as players have a seat of 0 or less and are skipped.
            if (member.getSeat() > 0) {
                // Deleting by player id first takes the member out of any other group, so every
                // player id stays under a single person.
                template.executeUpdate("DELETE FROM PlayerLink WHERE playerid=?", member.getSeat());
                // Every member points at display's player id; display itself is linked only if it
                // is among the members.
                template.executeUpdate("INSERT INTO PlayerLink (playerid, personid) VALUES (?, ?)", member.getSeat(), display.getSeat());
            }
        }
        initialize();
    }

    /** Dissolves group {@code linkId}. */
    public static void deleteGroup(int linkId) {
        template().executeUpdate("DELETE FROM PlayerLink WHERE personid=?", linkId);
        initialize();
    }

    /**
     * Takes the player out of its group. A group left with one name is dissolved; a group that was
     * shown as this player is shown as another of its names.
     */
    public static void unlink(int playerId) throws SQLException {
        CachedPlayer group = lookup(playerId);
        if (group == null) {
            return;
        }
        JdbcTemplate template = template();
        template.executeUpdate("DELETE FROM PlayerLink WHERE playerid=?", playerId);
        // The remaining ids keep the group's name order, so rest[0] is the first remaining name.
        int[] rest = Arrays.stream(group.playerIds()).filter(id -> id != playerId).toArray();
        // With fewer than two names left the group is dissolved: unlinking 7 from {4, 7} also
        // removes the row for 4.
        if (rest.length < 2) {
            template.executeUpdate("DELETE FROM PlayerLink WHERE personid=?", group.getPersonId());
        } else if (group.getPersonId() == playerId) {
            // When the shown name is removed, the group moves to the first remaining name.
            // Unlinking 4 from {4, 7, 9}, where 7 comes first by name, sets person 7 on the rows
            // of both 7 and 9.
            template.executeUpdate("UPDATE PlayerLink SET personid=? WHERE personid=?", rest[0], playerId);
        }
        initialize();
    }

    private static JdbcTemplate template() {
        return Services.getInstance().getDatabase().getJdbcTemplate();
    }
}
