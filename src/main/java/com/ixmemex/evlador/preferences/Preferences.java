/*
 * Stores and restores the application's user settings in a single java.util.prefs node under the
 * user root. It covers typed values keyed by UserDefaults, folder lists, window geometry, custom
 * charts, HUD statistic layouts, preferred seats, visible table columns, saved filters and skin
 * file hashes. Every accessor looks the node up again through getPreferences, so the node is the
 * only shared state and the singleton holds no fields. Lists are written by clearing a child node
 * or a key prefix and then storing numbered entries; most are read back by listing the keys and
 * sorting them.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.chart.ChartDefinition;
import com.ixmemex.evlador.chart.CustomChart;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.NamedFilter;
import com.ixmemex.evlador.gui.hud.HudConfiguration;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.hud.StatisticCategory;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.util.AppConstants;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;
import com.evlador.parser.model.TableType;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.prefs.BackingStoreException;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.jetbrains.annotations.NotNull;

/**
 * Eager singleton: the static typed accessors and the instance methods all read and write the same
 * preferences node.
 */
public final class Preferences {

    /**
     * saveFilters numbers entries from 1 after this prefix, and removeSavedFilters deletes every
     * key that starts with it.
     */
    public static final String FILTER_SAVED_PREFIX = "filter.saved.";
    /**
     * Absolute path, so userRoot().node resolves it from the root rather than relative to any
     * other node.
     */
    private static final String PREFERENCES_PATH_NAME = "/com/ixmemex/" + AppConstants.APP_NAME + "/preferences";
    /**
     * Created when the class initialises; the constructor is empty, so nothing depends on the
     * constants declared below.
     */
    private static final Preferences ourInstance = new Preferences();
    private static final String HAND_HISTORY_FOLDERS = "handHistoryFolders";
    private static final String CUSTOM_CHARTS = "customCharts";
    /**
     * ChartDefinition charts live in their own child node, kept apart from the CustomChart entries
     * under customCharts.
     */
    private static final String CUSTOM_CHARTS_V9 = "customChartsV9";
    /**
     * Base name that getHudStatisticsPathName combines with the configuration name to form a child
     * node path.
     */
    private static final String HUD_STATISTICS_RING_GAMES = "hudStatisticsRingGames";
    private static final String HUD_STATISTICS_TOURNAMENTS = "hudStatisticsTournaments";
    /**
     * Holds column ordinals as one comma-separated string, read by getVisibleTableColumns.
     */
    private static final String DEFAULT_TABLE_COLUMNS = "defaultTableColumns";
    private static final String DATABASE_FOLDERS = "databaseFolders";
    /**
     * JSON array of objects with filename and contentHash fields, maintained by setSkinFile.
     */
    private static final String SKINFILELIST = "skinFileList";
    /**
     * Epoch milliseconds of the last skin check, stored as text and read back with getLong.
     */
    private static final String SKINFILECHECK = "skinFileCheck";

    private Preferences() {
    }

    public static Preferences getInstance() {
        return ourInstance;
    }

    /**
     * Copies the array before sorting so the caller's array keeps its order. Keys compare as
     * strings, so zero padding matters: "hudStatistics.01" sorts before "hudStatistics.10".
     */
    private static String[] sortedCopy(String[] keys) {
        String[] result = new String[keys.length];
        System.arraycopy(keys, 0, result, 0, keys.length);
        Arrays.sort(result);
        return result;
    }

    public static void setString(UserDefaults key, String value) {
        ourInstance.put(key.getKey(), value);

    }

    /**
     * The default is cast to String, so a non-String default throws ClassCastException from the
     * cast. A null default makes a missing key return null.
     */
    public static String getString(UserDefaults key) {
        return ourInstance.getPreferences().get(key.getKey(), (String) key.getDefaultValue());

    }

    public static void setBoolean(UserDefaults key, boolean value) {
        ourInstance.getPreferences().putBoolean(key.getKey(), value);

    }

    /**
     * The default is type-checked on every call, so a wrongly typed default fails even when a
     * value is already stored.
     */
    public static boolean getBoolean(UserDefaults key) {
        Object defaultValue = key.getDefaultValue();
        if (defaultValue instanceof Boolean) {
            return ourInstance.getPreferences().getBoolean(key.getKey(), (Boolean) defaultValue);
        } else {
            throw new ClassCastException("Default value for " + key + " must be true or false, but is " + defaultValue);
        }
    }

    /**
     * The default must be boxed exactly as Long; an Integer default is rejected here.
     */
    public static long getLong(UserDefaults key) {
        Object defaultValue = key.getDefaultValue();
        if (defaultValue instanceof Long) {
            return ourInstance.getPreferences().getLong(key.getKey(), (Long) defaultValue);
        } else {
            throw new ClassCastException("Default value for " + key + " must be a valid long, but is " + defaultValue);
        }
    }

    public static void setLong(UserDefaults key, long value) {
        ourInstance.getPreferences().putLong(key.getKey(), value);
    }

    /**
     * The default must be an Integer; a Long default is rejected.
     */
    public static int getInt(UserDefaults key) {
        Object defaultValue = key.getDefaultValue();
        if (defaultValue instanceof Integer) {
            return ourInstance.getPreferences().getInt(key.getKey(), (Integer) defaultValue);
        } else {
            throw new ClassCastException("Default value for " + key + " must be a valid int, but is " + defaultValue);
        }
    }

    public static double getDouble(UserDefaults key) {
        Object defaultValue = key.getDefaultValue();
        if (defaultValue instanceof Double) {
            return ourInstance.getPreferences().getDouble(key.getKey(), (Double) defaultValue);
        } else {
            throw new ClassCastException("Default value for " + key + " must be a valid double, but is " + defaultValue);
        }
    }

    public static void setDouble(UserDefaults key, double value) {
        ourInstance.getPreferences().putDouble(key.getKey(), value);
    }

    public static void setInt(UserDefaults key, int value) {
        ourInstance.getPreferences().putInt(key.getKey(), value);
    }

    /**
     * After removal, the typed getters fall back to the key's default value again.
     */
    public static void remove(UserDefaults key) {
        ourInstance.getPreferences().remove(key.getKey());
    }

    public Set<String> getHandHistoryFolders() {
        // Paths are stored joined by commas with no trimming, so reading splits on every comma.
        String list = getPreferences().get(HAND_HISTORY_FOLDERS, "");

        if (list.isEmpty()) {
            // Empty or missing values give an empty set rather than a set holding one empty
            // string.
            return ImmutableSet.of();
        }

        // Guava's ImmutableSet keeps the stored order and drops repeated entries.
        return ImmutableSet.copyOf(list.split(","));
    }

    public void setHandHistoryFolders(Set<String> set) {
        String result = StringUtils.join(toCanonicalPaths(set), ",");
        // java.util.prefs rejects values longer than 8192 characters, so an over-long list is
        // logged and not written, and the previously stored list stays.
        if (result.length() < 8192) {
            put(HAND_HISTORY_FOLDERS, result);
        } else {
            Log.warning("Unable to save hand history folder list: too many folders.");
        }
    }

    public Set<String> getDatabaseFolders() {
        String list = getPreferences().get(DATABASE_FOLDERS, "");

        if (list.isEmpty()) {
            return ImmutableSet.of();
        }

        return ImmutableSet.copyOf(list.split(","));
    }

    public void setDatabaseFolders(Set<String> set) {
        String result = StringUtils.join(toCanonicalPaths(set), ",");
        if (result.length() < 8192) {
            put(DATABASE_FOLDERS, result);
        } else {
            Log.warning("Unable to save database folder list: too many folders.");
        }
    }

    /**
     * Returns canonical paths in first-seen order without repeats. For example, "a/../b" and "b"
     * both resolve to the same canonical path, so only the first is kept.
     */
    @NotNull
    private List<String> toCanonicalPaths(Collection<String> folders) {
        List<String> list = new ArrayList<String>();
        Set<String> done = new HashSet<String>();
        for (String s : folders) {
            File file = new File(s);
            String canonicalPath = null;
            try {
                canonicalPath = file.getCanonicalPath();
            } catch (IOException e) {
                // When the path cannot be resolved, the raw string is used, so such entries are
                // deduplicated only against identical text.
                canonicalPath = s;
            }
            if (done.contains(canonicalPath)) {
                continue;
            }
            list.add(canonicalPath);
            done.add(canonicalPath);
        }

        return list;
    }

    /**
     * Reads a stored "x,y" pair, so "120,45" yields Point(120, 45). A missing key, a value without
     * a comma or non-numeric parts all yield null.
     */
    public Point getWindowLocation(String windowName) {
        Point result = null;
        String x_y = getPreferences().get(windowName + ".location", null);
        if (x_y != null) {
            try {
                String[] split = x_y.split(",");
                int x = Integer.parseInt(split[0]);
                int y = Integer.parseInt(split[1]);
                result = new Point(x, y);
            } catch (Exception ignore) {
            }
        }
        return result;
    }

    public void setWindowLocation(String windowName, Point point) {
        put(windowName + ".location", point.x + "," + point.y);
    }

    /**
     * Same "w,h" format as locations. A null result tells the caller to choose its own size.
     */
    public Dimension getWindowSize(String windowName) {
        Dimension result;
        String x_y = getPreferences().get(windowName + ".size", null);
        if (x_y != null) {
            try {
                String[] split = x_y.split(",");
                int x = Integer.parseInt(split[0]);
                int y = Integer.parseInt(split[1]);
                result = new Dimension(x, y);

            } catch (Exception e) {
                result = null;
            }
        } else {
            result = null;
        }

        return result;
    }

    public void setWindowSize(String windowName, Dimension dimension) {
        put(windowName + ".size", dimension.width + "," + dimension.height);
    }

    private void put(String key, String value) {
        getPreferences().put(key, value);
    }

    private void putInt(String key, int value) {
        getPreferences().putInt(key, value);
    }

    /**
     * node() creates the node if it is missing, so callers always get a usable node even on first
     * run.
     */
    public java.util.prefs.Preferences getPreferences() {
        return java.util.prefs.Preferences.userRoot().node(PREFERENCES_PATH_NAME);
    }

    /**
     * Builds a key=value dump with CRLF line endings. A backing-store failure is logged and
     * returns whatever was appended so far, possibly an empty string.
     */
    public String getAllPreferencesAsString() {
        StringBuilder sb = new StringBuilder();

        String[] keys;
        try {
            keys = getPreferences().keys();

            sb.append("---- User preferences ----");
            sb.append("\r\n");
            for (String key : keys) {
                // The match ignores case, so any key containing "password" in any casing is left
                // out entirely.
                if (key.toLowerCase(Locale.ENGLISH).contains("password")) {
                    // passwords are left out
                } else if (key.toLowerCase(Locale.ENGLISH).contains("licensekey")) {
                    String value = getPreferences().get(key, "");
                    // License key values keep their first 15 characters followed by "..."; shorter
                    // values are shown unchanged.
                    if (value.length() > 15) {
                        value = value.substring(0, 15) + "...";
                    }
                    sb.append(key);
                    sb.append("=" + value);
                    sb.append("\r\n");
                } else {
                    sb.append(key);
                    sb.append("=");
                    sb.append(getPreferences().get(key, ""));
                    sb.append("\r\n");
                }
            }
        } catch (BackingStoreException e) {
            Log.error("Getting all preferences failed", e);
        }
        return sb.toString();
    }

    /**
     * Writes into the existing customCharts child node. setCustomCharts deletes that node first,
     * so no stale numbered entries remain.
     */
    private void createCustomChartNodes(List<CustomChart> chartList) {
        java.util.prefs.Preferences node = getPreferences().node(CUSTOM_CHARTS);

        for (int i = 0; i < chartList.size(); i++) {
            CustomChart chart = chartList.get(i);
            String value = chart.toJson();
            // Entries are numbered from 1, giving keys customCharts.1, customCharts.2 and so on.
            node.put(CUSTOM_CHARTS + "." + (1 + i), value);
        }
    }

    /**
     * Loads charts in sorted key order. A chart whose JSON fails to parse is logged and skipped,
     * so one bad entry does not lose the others.
     */
    public List<CustomChart> getCustomCharts() {
        List<CustomChart> chartList = new ArrayList<CustomChart>();

        final String path = CUSTOM_CHARTS;
        try {
            java.util.prefs.Preferences node = getPreferences().node(path);
            // Keys are not zero padded here, so their order follows plain string comparison.
            String[] keys = sortedCopy(node.keys());
            for (String key : keys) {
                String value = node.get(key, null);
                try {
                    CustomChart chart = CustomChart.fromJson(value);
                    chartList.add(chart);
                } catch (Exception e) {
                    Log.warning("Unable to restore custom chart: " + e.getMessage());
                }
            }
        } catch (BackingStoreException e) {
            Log.error("Unable to list preference keys [" + path + "]", e);
        }

        return chartList;
    }

    /**
     * Same scheme as getCustomCharts, but for ChartDefinition entries kept in their own node.
     */
    public List<ChartDefinition> getV9CustomCharts() {
        List<ChartDefinition> chartList = new ArrayList<ChartDefinition>();

        final String path = CUSTOM_CHARTS_V9;
        try {
            java.util.prefs.Preferences node = getPreferences().node(path);
            String[] keys = sortedCopy(node.keys());
            for (String key : keys) {
                String value = node.get(key, null);
                try {
                    ChartDefinition chart = ChartDefinition.fromJson(value);
                    chartList.add(chart);
                } catch (Exception e) {
                    Log.warning("Unable to restore a v9 custom chart: " + e.getMessage());
                }
            }
        } catch (BackingStoreException e) {
            Log.error("Unable to list preference keys [" + path + "]", e);
        }

        return chartList;
    }

    public void setV9CustomCharts(List<ChartDefinition> chartList) {
        final String path = CUSTOM_CHARTS_V9;
        try {
            // Deleting first removes entries left over from a longer earlier list. If the delete
            // throws, nothing new is written and the old node stays.
            deleteNode(path);
            java.util.prefs.Preferences node = getPreferences().node(path);
            for (int i = 0; i < chartList.size(); i++) {
                ChartDefinition chart = chartList.get(i);
                node.put(path + "." + (1 + i), chart.toJson());
            }
        } catch (BackingStoreException e) {
            Log.error("Unable to delete preference [" + path + "]", e);
        }
    }

    /**
     * Replaces the whole customCharts node. A failed delete is logged and the new list is not
     * stored.
     */
    public void setCustomCharts(List<CustomChart> chartList) {
        final String path = CUSTOM_CHARTS;
        try {
            deleteNode(path);
            createCustomChartNodes(chartList);
        } catch (BackingStoreException e) {
            Log.error("Unable to delete preference [" + path + "]", e);
        }
    }

    /**
     * Replaces the statistic list for one table type and configuration pair. Nulls are rejected
     * before any node is touched.
     */
    public void setHUDStatistics(TableType tableType, HudConfiguration hudConfiguration,
                                 List<HUDStatistic> statisticList) {
        Objects.requireNonNull(tableType);
        Objects.requireNonNull(hudConfiguration);
        Objects.requireNonNull(statisticList);

        final String pathName = getHudStatisticsPathName(tableType, hudConfiguration);
        try {
            deleteNode(pathName);
            createHudStatisticsNode(statisticList, pathName);
        } catch (BackingStoreException e) {
            Log.error("Unable to delete preference [" + pathName + "]", e);
        }
    }

    private void createHudStatisticsNode(List<HUDStatistic> statisticList, String pathName) {
        java.util.prefs.Preferences node = getPreferences().node(pathName);
        for (int i = 0; i < statisticList.size(); i++) {
            HUDStatistic hudStatistic = statisticList.get(i);
            // Pads to two digits so string sorting keeps slot order: i=0 gives "01", and i=9 gives
            // "010", trimmed to "10".
            String pad = StringUtils.right("0" + (1 + i), 2);
            // Custom formula statistics also store their abbreviation after a dot, so
            // getHudStatisticses can restore it.
            if (hudStatistic.getCategory() == StatisticCategory.CUSTOM_FORMULAS) {
                node.put("hudStatistics." + pad, hudStatistic.name() + "." + hudStatistic.getCustomAbbreviation());
            } else {
                node.put("hudStatistics." + pad, hudStatistic.name());
            }
        }
    }

    /**
     * node() creates the node if absent, so removeNode always has a node to remove.
     */
    private void deleteNode(String pathName) throws BackingStoreException {
        getPreferences().node(pathName).removeNode();
    }

    /**
     * Uses the table type's active preset; see the two-argument overload for how values are
     * loaded.
     */
    public List<HUDStatistic> getHUDStatistics(TableType tableType) {
        final HudConfiguration activePreset = HudConfiguration.getActivePreset(tableType);
        return getHUDStatistics(tableType, activePreset);
    }

    /**
     * Same lookup, but against the AI analysis default configuration rather than the active
     * preset.
     */
    public List<HUDStatistic> getAIAnalysisHUDStatistics(TableType tableType) {
        final HudConfiguration aiAnalysisDefault = HudConfiguration.getAiAnalysisDefault();
        return getHUDStatistics(tableType, aiAnalysisDefault);
    }

    public ImmutableList<HUDStatistic> getHUDStatistics(TableType tableType, HudConfiguration hudConfiguration) {
        Objects.requireNonNull(tableType);
        Objects.requireNonNull(hudConfiguration);

        // Must run before reading, so values stored under the unprefixed node name are copied into
        // the prefixed node first.
        updateHudStatisticsIfNecessary(tableType, hudConfiguration);

        final String pathName = getHudStatisticsPathName(tableType, hudConfiguration);
        return getHudStatisticses(hudConfiguration, pathName);
    }

    private void updateHudStatisticsIfNecessary(TableType tableType, HudConfiguration hudConfiguration) {
        String newNodeName = getHudStatisticsPathName(tableType, hudConfiguration);
        // The node name without the "hudConfig_" prefix. For ring games it is
        // "hudStatisticsRingGames_" followed by the configuration name.
        final String nodeName = (tableType == TableType.RING_GAMES ? HUD_STATISTICS_RING_GAMES : HUD_STATISTICS_TOURNAMENTS) + "_" + hudConfiguration.getName();

        try {
            boolean newNodeExists = getPreferences().nodeExists(newNodeName);
            boolean nodeExists = getPreferences().nodeExists(nodeName);

            // Copies only when the prefixed node is absent, so a later save is never overwritten.
            // The unprefixed node is left in place.
            if (!newNodeExists && nodeExists) {
                setHUDStatistics(tableType, hudConfiguration, getHudStatisticses(hudConfiguration, nodeName));
            }

        } catch (BackingStoreException e) {
            Log.error("Unable to update HUD statistics", e);
        }
    }

    /**
     * For example, tournaments give "hudConfig_hudStatisticsTournaments_" followed by the
     * configuration name.
     */
    private String getHudStatisticsPathName(TableType tableType, HudConfiguration hudConfiguration) {
        return "hudConfig_" + (tableType == TableType.RING_GAMES ? HUD_STATISTICS_RING_GAMES : HUD_STATISTICS_TOURNAMENTS) + "_" + hudConfiguration.getName();
    }

    /**
     * Reads one HUD node into a statistic list, then passes it through
     * HudConfiguration.padStatistics.
     */
    private ImmutableList<HUDStatistic> getHudStatisticses(HudConfiguration hudConfiguration, String pathName) {
        List<HUDStatistic> statisticList = new ArrayList<HUDStatistic>();
        try {
            java.util.prefs.Preferences node = getPreferences().node(pathName);
            String[] keys = node.keys();
            // An empty or newly created node means nothing has been saved yet, so the
            // configuration's own statistics are used.
            if (keys.length == 0) {
                statisticList.addAll(hudConfiguration.getStatistics());
            } else {
                for (String key : sortedCopy(keys)) {
                    try {
                        String defaultValue = HUDStatistic.NONE.toString();
                        String savedValue = node.get(key, defaultValue);
                        HUDStatistic statistic;
                        // Values containing the custom formula name take the text after the last
                        // dot as the abbreviation and bind it to a free custom slot.
                        if (savedValue.contains(HUDStatistic.CUSTOM_FORMULA.name())) {
                            // stored as name.abbreviation
                            int i = savedValue.lastIndexOf(".");
                            String abbrev = savedValue.substring(i + 1);
                            statistic = HUDStatistic.getAvailableCustomSlot(abbrev);
                            statistic.setCustomAbbreviation(abbrev);
                        } else {
                            statistic = HUDStatistic.valueOf(savedValue);
                        }

                        statisticList.add(statistic);
                    } catch (Exception e) {
                        Log.error("Unable to parse HUDStatistic [" + key + "], error: " + e.getMessage());
                        statisticList.add(HUDStatistic.NONE);
                    }
                }
            }
        } catch (BackingStoreException e) {
            // On a listing failure the list may be empty or partial before padding.
            Log.error("Unable to list preference keys [" + pathName + "]", e);
        }

        return HudConfiguration.padStatistics(statisticList);
    }

    /**
     * Builds a key from the network text and the table size, such as "abCd.preferredSeat."
     * followed by the table size's string form for a network shown as "Ab Cd".
     */
    private String toString(TableSize tableSize, PokerNetwork pokerNetwork) {
        return toFirstLetterLowerNoSpacesString(pokerNetwork) + ".preferredSeat." + tableSize;
    }

    @NotNull
    private String toFirstLetterLowerNoSpacesString(PokerNetwork pokerNetwork) {
        // Lowercases the first character and then removes spaces; empty network text would throw
        // at charAt(0).
        String s = pokerNetwork.getText();
        s = Character.toLowerCase(s.charAt(0)) + s.substring(1);
        return StringUtils.remove(s, ' ');
    }

    public void setNetworkPreferredSeat(PokerNetwork pokerNetwork, TableSize tableSize, PreferredSeat preferredSeat) {
        putInt(toString(tableSize, pokerNetwork), preferredSeat.getValue());
    }

    public PreferredSeat getNetworkPreferredSeat(PokerNetwork pokerNetwork, TableSize tableSize) {
        String setting = toString(tableSize, pokerNetwork);
        // A missing key reads as ANY's value, which returns ANY directly without calling
        // PreferredSeat.of.
        int settingValue = getPreferences().getInt(setting, PreferredSeat.ANY.getValue());
        if (settingValue == PreferredSeat.ANY.getValue()) {
            return PreferredSeat.ANY;
        }
        return PreferredSeat.of(settingValue);
    }

    public ImmutableList<Integer> getVisibleTableColumns() {
        // This default column list applies only while the key is absent.
        String columnOrdinalsFromPrefs = getPreferences().get(DEFAULT_TABLE_COLUMNS, "0,1,2,3,4,5,7,21");
        Iterable<String> split = Splitter.on(",").trimResults().split(columnOrdinalsFromPrefs);
        List<Integer> result = new ArrayList<Integer>();
        for (String s : split) {
            // Entries are trimmed before parsing. A non-integer entry throws NumberFormatException
            // to the caller.
            int i = Integer.parseInt(s);
            result.add(i);
        }

        return ImmutableList.copyOf(result);
    }

    public void setVisibleTableColumns(List<Integer> savedColumns) {
        put(DEFAULT_TABLE_COLUMNS, Joiner.on(",").join(savedColumns));
    }

    /**
     * Removes every saved filter and then writes them all back with keys numbered from 1 in list
     * order. The filter name is embedded in each JSON value.
     */
    public void saveFilters(List<NamedFilter> filters) {
        removeSavedFilters();
        for (int i = 0; i < filters.size(); i++) {
            NamedFilter filter = filters.get(i);
            String name = filter.getName();
            JsonObject jsonObject = filter.getDefinition().toJson(name);
            String key = FILTER_SAVED_PREFIX + (i + 1);
            getPreferences().put(key, jsonObject.toString());
        }
    }

    private void removeSavedFilters() {
        try {
            for (String key : getPreferences().keys()) {
                if (key.startsWith(FILTER_SAVED_PREFIX)) {
                    getPreferences().remove(key);
                }
            }
        } catch (Exception e) {
            Log.error("Unable to remove saved filters", e);
        }
    }

    public ImmutableList<NamedFilter> getSavedFilters() {
        List<NamedFilter> filters = new ArrayList<NamedFilter>();

        try {
            // Keys are not sorted, so filters come back in the order that keys() returns.
            for (String key : getPreferences().keys()) {
                if (key.startsWith(FILTER_SAVED_PREFIX)) {
                    String rawJson = getPreferences().get(key, null);
                    JsonObject jsonObject = JsonParser.parseString(rawJson).getAsJsonObject();
                    String name = jsonObject.getAsJsonPrimitive("name").getAsString();
                    FilterSet filterSet = FilterSet.fromJson(jsonObject);
                    filters.add(new NamedFilter(name, filterSet));
                }
            }
        } catch (Exception e) {
            Log.error("Unable to load saved filters", e);
        }

        return ImmutableList.copyOf(filters);
    }

    /**
     * A missing value gives 0, which is the epoch start in the default time zone.
     */
    public DateTime lastTimeChecked() {
        long time = getPreferences().getLong(SKINFILECHECK, 0);
        return new DateTime(time);
    }

    public void setlastTimeCheckedToNow() {
        // Stored as decimal text, which getLong parses back in lastTimeChecked.
        getPreferences().put(SKINFILECHECK, "" + new DateTime().getMillis());
    }

    /**
     * Returns null rather than an empty list when nothing is stored, so callers must check for
     * null. A malformed JSON array throws to the caller.
     */
    public List<SkinFile> getSkinFiles() {
        String content = getPreferences().get(SKINFILELIST, null);

        if (StringUtils.isBlank(content)) {
            return null;
        }

        List<SkinFile> skinFileList = new LinkedList<SkinFile>();

        JsonArray json = JsonParser.parseString(content).getAsJsonArray();
        Iterator<JsonElement> iterator = json.iterator();
        while (iterator.hasNext()) {
            JsonElement element = iterator.next();
            JsonObject jsonObject = element.getAsJsonObject();
            String filename = jsonObject.get("filename").getAsString();
            String contentHash = jsonObject.get("contentHash").getAsString();
            skinFileList.add(new SkinFile(filename, contentHash));
        }

        return skinFileList;
    }

    /**
     * Inserts or updates by filename, keeping the existing order. Every stored entry with a
     * matching filename gets the new hash.
     */
    public void setSkinFile(SkinFile skinFile) {
        String content = getPreferences().get(SKINFILELIST, null);
        final JsonArray newArray = new JsonArray();

        boolean added = false;
        if (StringUtils.isNotBlank(content)) {
            JsonArray json = JsonParser.parseString(content).getAsJsonArray();
            Iterator<JsonElement> iterator = json.iterator();
            while (iterator.hasNext()) {
                JsonElement element = iterator.next();
                JsonObject jsonObject = element.getAsJsonObject();
                String filename = jsonObject.get("filename").getAsString();
                if (filename.equals(skinFile.getFilename())) {
                    added = true;
                    JsonObject newObject = new JsonObject();
                    newObject.addProperty("filename", filename);
                    newObject.addProperty("contentHash", skinFile.getContentHash());
                    newArray.add(newObject);
                } else {
                    newArray.add(element);
                }
            }
        }

        // An unknown filename is appended as a new entry at the end.
        if (!added) {
            JsonObject newObject = new JsonObject();
            newObject.addProperty("filename", skinFile.getFilename());
            newObject.addProperty("contentHash", skinFile.getContentHash());
            newArray.add(newObject);
        }

        getPreferences().put(SKINFILELIST, newArray.toString());
        // Saving any skin file also resets the last-checked time to now.
        setlastTimeCheckedToNow();
    }
}
