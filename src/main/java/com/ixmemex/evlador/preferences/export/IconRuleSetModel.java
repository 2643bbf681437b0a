/*
 * Groups a list of IconRuleModel entries together with tableSize and gameTypeIds. Both of these
 * are kept as Strings rather than parsed numbers or lists, and all three properties start null and
 * are stored as passed in.
 */
package com.ixmemex.evlador.preferences.export;

import java.util.List;

public class IconRuleSetModel {
    private List<IconRuleModel> list;
    private String tableSize;
    private String gameTypeIds;

    public List<IconRuleModel> getList() {
        return list;
    }

    public void setList(List<IconRuleModel> list) {
        this.list = list;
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
