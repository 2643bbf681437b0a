/*
 * Keeps user settings in a single java.util.prefs node under the user root, reached through one
 * eagerly built singleton. Static typed accessors read and write keys taken from UserDefaults and
 * check the type of each default before reading. Instance methods store structured values in text
 * form: folder lists and window geometry as comma-joined strings, saved filters and skin files as
 * JSON, and custom charts and HUD statistic lists in child nodes under numbered keys. Writers of
 * lists delete the old entries before writing new ones. Readers fall back to defaults, null or a
 * partial list when stored data is missing or cannot be parsed.
 */
package com.ixmemex.evlador.preferences;

import com.ixmemex.evlador.chart.CustomChart;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.SavedFilter;
import com.ixmemex.evlador.gui.hud.HudConfiguration;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.util.AppSettings;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.prefs.BackingStoreException;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

public final class Preferences {

  /**
   * Node path built from the product code; getPreferences resolves it on every call, so every key
   * here lives in this node or in its child nodes.
   */
  private final static String PREFERENCES_PATH_NAME = "/com/ixmemex/" + AppSettings.PRODUCT_CODE + "/preferences";
  /**
   * Built when the class loads; the static UserDefaults accessors all work through this instance.
   */
  private final static Preferences ourInstance = new Preferences();

  private final static String HAND_HISTORY_FOLDERS = "handHistoryFolders";
  private final static String CUSTOM_CHARTS = "customCharts";
  private final static String HUD_STATISTICS_RING_GAMES = "hudStatisticsRingGames";
  private final static String HUD_STATISTICS_TOURNAMENTS = "hudStatisticsTournaments";
  private final static String DEFAULT_TABLE_COLUMNS = "defaultTableColumns";
  private final static String DATABASE_FOLDERS = "databaseFolders";
  /**
   * removeSavedFilters and getSavedFilters match keys with startsWith on this prefix, so any other
   * key that begins with it is treated as a saved filter.
   */
  public final static String FILTER_SAVED_PREFIX = "filter.saved.";
  /**
   * Holds a JSON array of objects with "filename" and "contentHash" fields.
   */
  private final static String SKINFILELIST = "skinFileList";
  /**
   * Holds epoch milliseconds as a decimal string, written by setlastTimeCheckedToNow.
   */
  private final static String SKINFILECHECK = "skinFileCheck";


  public static Preferences getInstance() {
    return ourInstance;
  }

  private Preferences() {
  }

  /**
   * keys() returns keys in no guaranteed order, so readers sort a copy to get a stable string
   * order that matches the numbered write order.
   */
  private static String[] sortedCopy(final String[] keys) {
    String[] result = new String[keys.length];
    System.arraycopy(keys, 0, result, 0, keys.length);
    Arrays.sort(result);
    return result;
  }

  public static void setString(final UserDefaults userDefaults, final String value) {
    ourInstance.put(userDefaults.getKey(),value);
  }

  public static String getString(final UserDefaults userDefaults) {
    final String key = userDefaults.getKey();
    // The cast throws ClassCastException when the UserDefaults default is not a String; a null
    // default is allowed and gives null when the key is absent.
    final String def = (String) userDefaults.getDefaultValue();
    return ourInstance.getPreferences().get(key,def);
  }

  public static void setBoolean(final UserDefaults userDefaults, final boolean value) {
    ourInstance.getPreferences().putBoolean(userDefaults.getKey(),value);
  }

  /**
   * The stored text is parsed by the Preferences API, which returns the default when the key is
   * absent or unreadable; a null or non-Boolean default throws before any read.
   */
  public static boolean getBoolean(final UserDefaults userDefaults) {
    final Object def = userDefaults.getDefaultValue();
    if (def instanceof Boolean) {
      return ourInstance.getPreferences().getBoolean(userDefaults.getKey(),(Boolean)def);
    }
    else {
      throw new ClassCastException("Default value for " + userDefaults + " must be true or false, but is " + def);
    }
  }

  /**
   * The default must be exactly a Long: an Integer default of 5 fails the instanceof test and
   * throws, even though it would fit.
   */
  public static long getLong(final UserDefaults userDefaults) {
    final Object def = userDefaults.getDefaultValue();
    if (def instanceof Long) {
      return ourInstance.getPreferences().getLong(userDefaults.getKey(),(Long)def);
    }
    else {
      throw new ClassCastException("Default value for " + userDefaults + " must be a valid long, but is " + def);
    }
  }

  public static void setLong(final UserDefaults userDefaults, final long value) {
    ourInstance.getPreferences().putLong(userDefaults.getKey(), value);
  }

  /**
   * Same pattern as getLong, but the default must be an Integer.
   */
  public static int getInt(final UserDefaults userDefaults) {
    final Object def = userDefaults.getDefaultValue();
    if (def instanceof Integer) {
      return ourInstance.getPreferences().getInt(userDefaults.getKey(), (Integer) def);
    } else {
      throw new ClassCastException("Default value for " + userDefaults + " must be a valid int, but is " + def);
    }
  }

  /**
   * Same pattern as getLong, but the default must be a Double.
   */
  public static double getDouble(final UserDefaults userDefaults) {
    final Object def = userDefaults.getDefaultValue();
    if (def instanceof Double) {
      return ourInstance.getPreferences().getDouble(userDefaults.getKey(), (Double) def);
    } else {
      throw new ClassCastException("Default value for " + userDefaults + " must be a valid double, but is " + def);
    }
  }

  public static void setDouble(final UserDefaults userDefaults, final double value) {
    ourInstance.getPreferences().putDouble(userDefaults.getKey(), value);
  }

  public static void setInt(final UserDefaults userDefaults, final int value) {
    ourInstance.getPreferences().putInt(userDefaults.getKey(), value);
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public static void remove(final UserDefaults userDefaults) {
    // After removal, the typed getters return the UserDefaults default again.
    ourInstance.getPreferences().remove(userDefaults.getKey());
  }

  public Set<String> getHandHistoryFolders() {
    String paths  = getPreferences().get(HAND_HISTORY_FOLDERS, "");
    // The empty check is needed because "".split(",") gives one empty element, which would
    // otherwise become a set holding one empty path.
    if (paths.isEmpty()) {
      return ImmutableSet.of();
    }
    return ImmutableSet.copyOf(paths.split(","));
  }


  public void setHandHistoryFolders(final Set<String> folders) {
    // Paths are canonicalized and de-duplicated before joining; an empty set is stored as "", and
    // the getter turns that back into an empty set.
    String paths = StringUtils.join(toCanonicalPaths(folders), ",");
    // Java Preferences rejects values longer than MAX_VALUE_LENGTH, so a list that is too long is
    // logged and the earlier stored value is kept.
    if (paths.length() < java.util.prefs.Preferences.MAX_VALUE_LENGTH) {
      put(HAND_HISTORY_FOLDERS, paths);
    } else {
      Log.warning("Unable to save hand history folder list: too many folders.");
    }
  }

  public Set<String> getDatabaseFolders() {
    // Uses the same comma-joined scheme as the hand history folders, under its own key.
    String paths  = getPreferences().get(DATABASE_FOLDERS, "");
    if (paths.isEmpty()) {
      return ImmutableSet.of();
    }
    return ImmutableSet.copyOf(paths.split(","));
  }

  public void setDatabaseFolders(final Set<String> folders) {
    String paths = StringUtils.join(toCanonicalPaths(folders), ",");
    if (paths.length() < java.util.prefs.Preferences.MAX_VALUE_LENGTH) {
      put(DATABASE_FOLDERS, paths);
    } else {
      Log.warning("Unable to save database folder list: too many folders.");
    }
  }

  @NotNull
  private List<String> toCanonicalPaths(final Collection<String> folders) {
    final List<String> result = new ArrayList<>();
    final Set<String>  check = new HashSet<>();
    for (final String folder : folders) {
      String canonicalPath;
      final File file = new File(folder);
      try {
        canonicalPath = file.getCanonicalPath();
      } catch (IOException e) {
        canonicalPath = folder;
      }
      if (!check.contains(canonicalPath)) {
        result.add(canonicalPath);
        check.add(canonicalPath);
      }
    }
    return result;
  }

  public Point getWindowLocation(final String name) {
    // The value is stored as "x,y" under name + ".location".
    String p = getPreferences().get(name + ".location", null);
    Point pt = null;
    if (p != null) {
      try {
        String[] coordinates = p.split(",");
        int x = Integer.parseInt(coordinates[0]);
        int y = Integer.parseInt(coordinates[1]);
        pt = new Point(x, y);
      } catch (Exception ignored) {
        // ignored
      }
    }
    return pt;
  }
  
  public void setWindowLocation(final String name, final Point pt) {
    // Writes the "x,y" form that getWindowLocation parses; pt must not be null.
    put(name + ".location", pt.x + "," + pt.y);
  }

  public Dimension getWindowSize(final String name) {
    // Stored as "width,height" under name + ".size"; the method returns null when the value is
    // missing or malformed, with the same parsing rules as getWindowLocation.
    String s = getPreferences().get(name + ".size", null);
    Dimension dim = null;
    if (s != null) {
      try {
        String[] sizes = s.split(",");
        int w = Integer.parseInt(sizes[0]);
        int h = Integer.parseInt(sizes[1]);
        dim = new Dimension(w, h);
      } catch (Exception ignored) {
        // ignored
      }
    }
    return dim;
  }

  public void setWindowSize(final String name, final Dimension dim) {
    this.put(name + ".size", dim.width + "," + dim.height);
  }

  private void put(String key, String value) {
    getPreferences().put(key, value);
  }
  
  private void putInt(String key, int value) {
    getPreferences().putInt(key, value);
  }

  public java.util.prefs.Preferences getPreferences() {
    // node() creates the node if it does not exist, and the node is looked up again on every call
    // instead of being cached.
    return java.util.prefs.Preferences.userRoot().node(PREFERENCES_PATH_NAME);
  }

  public String getAllPreferencesAsString() {
    final StringBuilder sb = new StringBuilder();
    try {
      // Only keys directly in this node are listed, so entries in child nodes such as custom
      // charts and HUD statistics are not included.
      String[] preferenceKeys = getPreferences().keys();
      sb.append("---- User preferences ----");
      sb.append("\r\n");
      for (String key : preferenceKeys) {
        // Keys containing "password" in any letter case are left out; lowercasing with
        // Locale.ENGLISH makes the match independent of the default locale.
        if (!key.toLowerCase(Locale.ENGLISH).contains("password")) {
          sb.append(key);
          sb.append("=");
          sb.append(getPreferences().get(key, ""));
          sb.append("\r\n");
        }
      }
    } catch (BackingStoreException e) {
      // On failure the text built so far is returned, which may be only the header line.
      Log.error("BackingStoreException", e);
    }
    return sb.toString();
  }

  private void createCustomChartNodes(final List<CustomChart> list) {
    java.util.prefs.Preferences node = getPreferences().node(CUSTOM_CHARTS);
    for (int i = 0; i < list.size(); i++) {
      CustomChart customChart = list.get(i);
      String json = customChart.toJson();
      // Keys are numbered from 1 in list order, for example "customCharts.1" for the first chart.
      node.put(CUSTOM_CHARTS + "." + (i + 1), json);
    }
  }

  public List<CustomChart> getCustomCharts() {
    List<CustomChart> list = new ArrayList<>();
    String nodeName = CUSTOM_CHARTS;
    try {
      java.util.prefs.Preferences customCharts = getPreferences().node(nodeName);
      String[] customChartKeys = sortedCopy(customCharts.keys());
      for (String key : customChartKeys) {
        String json = customCharts.get(key, null);
        try {
          // A chart whose JSON fails to parse is logged and skipped, so the other charts still
          // load.
          list.add(CustomChart.fromJson(json));
        } catch (Exception e) {
          Log.warning("Unable to restore custom chart: " + e.getMessage());
        }
      }
    } catch (BackingStoreException e) {
      Log.error("Unable to list preference keys [" + nodeName + "]", e);
    }
    return list;
  }

  public void setCustomCharts(List<CustomChart> list) {
    String nodeName = CUSTOM_CHARTS;
    try {
      // The whole child node is removed before the list is rewritten, so charts left out of the
      // list disappear. If removal throws, the error is logged and the new list is not written.
      deleteNode(nodeName);
      createCustomChartNodes(list);
    } catch (BackingStoreException e) {
      Log.error("Unable to delete preference [" + nodeName + "]", e);
    }
  }

  public void setHUDStatistics(final TableType tableType, final HudConfiguration hudConfig, final List<HUDStatistic> statisticses) {
    Objects.requireNonNull(tableType);
    Objects.requireNonNull(hudConfig);
    // Null arguments fail here, before anything stored is removed.
    Objects.requireNonNull(statisticses);

    final String hudStatisticsPathName = getHudStatisticsPathName(tableType, hudConfig);
    try {
      // Delete then recreate, so the node holds exactly the given list.
      deleteNode(hudStatisticsPathName);
      createHudStatisticsNode(statisticses, hudStatisticsPathName);
    } catch (BackingStoreException e) {
      Log.error("Unable to delete preference [" + hudStatisticsPathName + "]", e);
    }
  }

  private void createHudStatisticsNode(final List<HUDStatistic> statisticses, final String nodeName) {
    java.util.prefs.Preferences node = getPreferences().node(nodeName);

    for (int i = 0; i < statisticses.size(); i++) {
      HUDStatistic hudStatistic = statisticses.get(i);
      // Keys get two-digit zero padding so that string sorting keeps list order: index 8 becomes
      // "hudStatistics.09", which sorts before "hudStatistics.10". The value is the enum name,
      // which the reader turns back with valueOf.
      node.put("hudStatistics." + StringUtils.right("0" + (i + 1), 2), hudStatistic.name());
    }
  }

  private void deleteNode(final String nodeName) throws BackingStoreException {
    // Because node() creates a missing node first, deleting a node that was never written does not
    // fail just because it is absent.
    getPreferences().node(nodeName).removeNode();
  }

  /** The "active" HUDConfiguration's HUDStatistics for tableType. */
  public List<HUDStatistic> getHUDStatistics(final TableType tableType) {
    return getHUDStatistics(tableType, HudConfiguration.getActiveConfiguration(tableType));
  }

  /** The "active" AI Analysis configuration's HUDStatistics for tableType. */
  public List<HUDStatistic> getAIAnalysisHUDStatistics(final TableType tableType) {
    return getHUDStatistics(tableType, HudConfiguration.getAiAnalysisConfiguration());
  }

  /** The HUDStatistics for tableType in configuration. */
  public ImmutableList<HUDStatistic> getHUDStatistics(final TableType tableType, final HudConfiguration hudConfig) {
    Objects.requireNonNull(tableType);
    Objects.requireNonNull(hudConfig);
    // Runs before the read so that statistics found under the unprefixed node name are copied into
    // the prefixed node first.
    updateHudStatisticsIfNecessary(tableType, hudConfig);
    final String nodeName = getHudStatisticsPathName(tableType, hudConfig);
    return getHudStatisticses(hudConfig, nodeName);
  }

  private void updateHudStatisticsIfNecessary(final TableType tableType, final HudConfiguration hudConfig) {
    final String nodeName = getHudStatisticsPathName(tableType, hudConfig);
    final String oldPlaypackageNodeName;
    if (tableType == TableType.RING_GAMES) {
      // For ring games with a configuration named X, the target is
      // "hudConfig_hudStatisticsRingGames_X" and the source is "hudStatisticsRingGames_X".
      oldPlaypackageNodeName = HUD_STATISTICS_RING_GAMES + "_" + hudConfig.getName();
    } else {
      oldPlaypackageNodeName = HUD_STATISTICS_TOURNAMENTS + "_" + hudConfig.getName();
    }

    try {
      final boolean targetExists = getPreferences().nodeExists(nodeName);
      final boolean sourceExists = getPreferences().nodeExists(oldPlaypackageNodeName);
      // Copies only when the target is absent and the source is present; the source node is left
      // in place. The copied list passes through getHudStatisticses, so it already has defaults
      // and NONE substitution applied.
      if (!targetExists && sourceExists) {
        final List<HUDStatistic> oldStats = getHudStatisticses(hudConfig, oldPlaypackageNodeName);
        setHUDStatistics(tableType, hudConfig, oldStats);
      }
    } catch (BackingStoreException e) {
      Log.error("Unable to update HUD statistics", e);
    }
  }

  private String getHudStatisticsPathName(final TableType tableType, final HudConfiguration hudConfig) {
    final String hudName;
    // Any table type other than RING_GAMES uses the tournament node name.
    if (tableType == TableType.RING_GAMES) {
      hudName = HUD_STATISTICS_RING_GAMES;
    } else {
      hudName = HUD_STATISTICS_TOURNAMENTS;
    }
    return "hudConfig_" + hudName + "_" + hudConfig.getName();
  }

  private ImmutableList<HUDStatistic> getHudStatisticses(final HudConfiguration hudConfig, final String nodeName) {
    List<HUDStatistic> list = new ArrayList<>();
    try {
      java.util.prefs.Preferences node = getPreferences().node(nodeName);
      String[] statsKeys = node.keys();
      // An empty or new node falls back to the configuration's own statistics.
      if (statsKeys.length == 0) {
        list.addAll(hudConfig.getStatistics());
      } else {
        statsKeys = sortedCopy(statsKeys);
        for (String key : statsKeys) {
          try {
            // The NONE default covers a key that disappears between keys() and get().
            HUDStatistic hudStatistic = HUDStatistic.valueOf(node.get(key, HUDStatistic.NONE.toString()));
            list.add(hudStatistic);
          } catch (IllegalArgumentException ignored) {
            // An unknown stored name becomes NONE, so later statistics keep their positions.
            list.add(HUDStatistic.NONE);
          }
        }
      }
    } catch (BackingStoreException e) {
      // After a listing failure, whatever was collected, possibly nothing, is still passed to
      // padStatistics.
      Log.error("Unable to list preference keys [" + nodeName + "]", e);
    }

    return HudConfiguration.padStatistics(list);
  }

  private String toString(final TableSize tableSize, final PokerNetwork pokerNetwork) {
    // For a network whose getText is "Big Room", the key starts "bigRoom.preferredSeat." and ends
    // with the table size's string form.
    return toFirstLetterLowerNoSpacesString(pokerNetwork) + ".preferredSeat." + tableSize;
  }

  @NotNull
  private String toFirstLetterLowerNoSpacesString(final PokerNetwork pokerNetwork) {
    String name = pokerNetwork.getText();
    // getText must not be empty, because charAt(0) throws on an empty name.
    name = Character.toLowerCase(name.charAt(0)) + name.substring(1);
    return StringUtils.remove(name, ' ');
  }

  public void setNetworkPreferredSeat(final PokerNetwork mNetwork, final TableSize key, final PreferredSeat preferredSeat) {
    putInt(toString(key, mNetwork), preferredSeat.getValue());
  }

  public PreferredSeat getNetworkPreferredSeat(final PokerNetwork pokerNetwork, final TableSize tableSize) {
    String key = toString(tableSize, pokerNetwork);
    // SEAT_NEGATIVE_TWO's value is the default, meaning no seat is stored. That value is returned
    // as the constant directly, and every other stored value goes through PreferredSeat.of.
    int value = getPreferences().getInt(key, PreferredSeat.SEAT_NEGATIVE_TWO.getValue());
    if (value == PreferredSeat.SEAT_NEGATIVE_TWO.getValue()) {
      return PreferredSeat.SEAT_NEGATIVE_TWO;
    } else {
      return PreferredSeat.of(value);
    }
  }

  public ImmutableList<Integer> getVisibleTableColumns() {
    // The default leaves out column 6; parts are trimmed, so "1, 2" parses, and a part that is not
    // a number throws NumberFormatException to the caller.
    String columns = getPreferences().get(DEFAULT_TABLE_COLUMNS, "0,1,2,3,4,5,7");
    Iterable<String> parts = Splitter.on(",").trimResults().split(columns);
    List<Integer> list = new ArrayList<>();
    for (final String part : parts) {
      list.add(Integer.parseInt(part));
    }
    return ImmutableList.copyOf(list);
  }

  public void setVisibleTableColumns(final List<Integer> selectedColumns) {
    put(DEFAULT_TABLE_COLUMNS, Joiner.on(",").join(selectedColumns));
  }

  public void saveFilters(final List<SavedFilter> list) {
    // All old prefixed keys are removed first, so filters missing from the list are gone; the new
    // ones are written as "filter.saved.1" and onward, in list order.
    removeSavedFilters();
    for (int i = 0; i < list.size(); i++) {
      SavedFilter savedFilter = list.get(i);
      String filterName = savedFilter.getName();
      // getSavedFilters reads the filter name back from the JSON "name" field.
      JsonObject json = savedFilter.getFilter().toJson(filterName);
      String preferenceName = FILTER_SAVED_PREFIX + (i + 1);
      getPreferences().put(preferenceName, json.toString());
    }
  }

  private void removeSavedFilters() {
    try {
      // keys() returns an array snapshot, so removing keys inside the loop does not affect the
      // iteration.
      for (final String key : getPreferences().keys()) {
        if (key.startsWith(FILTER_SAVED_PREFIX)) {
          getPreferences().remove(key);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.error("Unable to remove saved filters", e);
    }
  }

  public ImmutableList<SavedFilter> getSavedFilters() {
    List<SavedFilter> list = new ArrayList<>();
    try {
      // Keys are read in the order keys() returns them, without sorting. The first entry that
      // fails to parse ends the whole loop, and only the filters loaded before it are returned.
      for (final String key : getPreferences().keys()) {
        if (key.startsWith(FILTER_SAVED_PREFIX)) {
          JsonObject json = JsonParser.parseString(getPreferences().get(key, null)).getAsJsonObject();
          String filterName = json.getAsJsonPrimitive("name").getAsString();
          FilterSet filterSet = FilterSet.fromJson(json);
          list.add(new SavedFilter(filterName, filterSet));

        }
      }
    } catch (Exception e) {
      Log.error("Unable to load saved filters", e);
    }
    return ImmutableList.copyOf(list);
  }

   public DateTime lastTimeChecked() {
     // Returns the epoch instant when no check time has been stored; getLong parses the decimal
     // string written by setlastTimeCheckedToNow.
     long   millis  = getPreferences().getLong(SKINFILECHECK, 0);
     return new DateTime(millis);
   }

  public void setlastTimeCheckedToNow() {
    getPreferences().put(SKINFILECHECK,"" + new DateTime().getMillis());

  }
   public List<SkinFile> getSkinFiles() {
      String listAsJson = getPreferences().get(SKINFILELIST, null);

      // Returns null, not an empty list, when nothing is stored or the value is blank, so callers
      // must check for null.
      if(StringUtils.isBlank(listAsJson)) { return null; }

      List<SkinFile>  result = new LinkedList<>();
      JsonElement granular = JsonParser.parseString(listAsJson);
      JsonArray  allFiles  = granular.getAsJsonArray();
      for (JsonElement file : allFiles) {
        JsonObject currentFile = file.getAsJsonObject();
        // Each entry must have both fields; a missing field makes get return null and the call
        // throw.
        String filename =  currentFile.get("filename").getAsString();
        String hash     =  currentFile.get("contentHash").getAsString();
        result.add(new SkinFile(filename,hash));
      }
      return result;
  }

  public void setSkinFile(final SkinFile skinFile) {
    String listAsJson = getPreferences().get(SKINFILELIST, null);
    JsonArray result = new JsonArray();
    Boolean replaced = false;

    // Upserts by exact filename: a match gets the new hash in its existing position, and every
    // other entry is copied unchanged. If nothing matches, the file is appended at the end.
    if(StringUtils.isNotBlank(listAsJson)) {
      JsonElement granular = JsonParser.parseString(listAsJson);
      JsonArray  allFiles  = granular.getAsJsonArray();
      for (JsonElement file : allFiles) {
        JsonObject currentFile = file.getAsJsonObject();
        String currentFilename    =  currentFile.get("filename").getAsString();
        if(currentFilename.equals(skinFile.getFilename()) ) {
          replaced = true;
          JsonObject jObj = new JsonObject();
          jObj.addProperty("filename",currentFilename);
          jObj.addProperty("contentHash", skinFile.getContentHash());
          result.add(jObj);
        } else {
          result.add(file);
        }
      }
    }
    if(!replaced) {
      JsonObject jObj = new JsonObject();
      jObj.addProperty("filename",skinFile.getFilename());
      jObj.addProperty("contentHash", skinFile.getContentHash());
      result.add(jObj);
    }
    // The whole array is rewritten as one string, and the check time is then set to now on every
    // call.
    getPreferences().put(SKINFILELIST, result.toString());
    setlastTimeCheckedToNow();
  }
}
