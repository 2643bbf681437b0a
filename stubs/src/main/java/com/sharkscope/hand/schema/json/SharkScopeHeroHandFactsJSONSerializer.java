// Stand-in for the SharkScope hand schema SDK's JSON serializer (vendor library, not published):
// writes a HandHistory as JSON.
package com.sharkscope.hand.schema.json;

import com.sharkscope.hand.schema.entities.HandHistory;
import com.google.gson.Gson;

public class SharkScopeHeroHandFactsJSONSerializer {

    private final Gson gson = new Gson();

    public String toJson(HandHistory handHistory) {
        return gson.toJson(handHistory);
    }
}
