/*
 * One named filter whose tableSize and gameTypeIds are kept as Strings, the same pair of fields
 * IconRuleSetModel carries; all three start null and are stored as given.
 */
package com.ixmemex.evlador.preferences.export;

public class SharkScopeFilterModel {
    private String name;
    private String tableSize;
    private String gameTypeIds;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTableSize() {
        return tableSize;
    }

    public void setTableSize(String tableSize) {
        this.tableSize = tableSize;
    }

    public String getGameTypeIds() {
        return gameTypeIds;
    }

    public void setGameTypeIds(String gameTypeIds) {
        this.gameTypeIds = gameTypeIds;
    }
}
