/*
 * Hosts the custom statistics HTML page through WebScreenHost with its translated title and page
 * resource. Each message from the page is a JSON object whose "type" field chooses the action in
 * CustomFormulaWebApi, and the reply is returned as JSON text. It has no Swing screen, ignores the
 * filter and reports itself as not enabled.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;

/**
 * The "Custom Statistics" preferences screen, shown as an HTML page. Requests from the page
 * are handed to {@link CustomFormulaWebApi}.
 */
public final class CustomFormulasPage extends WebScreenHost {

    public CustomFormulasPage(String id) {
        super(id, Translations.translate("preferences.hud.custom.formulas"), "custom-formulas.html");
    }

    @Override
    protected AbstractTabPanel createSwingScreen() {
        return null; // a browser-only page: there is no Swing screen to embed
    }

    /**
     * Nothing on this screen uses the filter.
     */
    @Override
    public void applyFilter(FilterSet filter) {
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    /**
     * "ready" and "formulaState" both return the full state, built fresh each time. A missing
     * "type" becomes "" and, like any unknown type, gets status "unknown". A missing name,
     * equation or id field throws and is handled below.
     */
    @Override
    protected String handleMessage(String message) {
        try {
            com.google.gson.JsonObject request = JsonParser.parseString(message).getAsJsonObject();
            String type = request.has("type") ? request.get("type").getAsString() : "";
            switch (type) {
                case "ready":
                case "formulaState":
                    return buildState().toString();

                case "saveFormula": {
                    // An absent or JSON-null id means a new formula; a number means an edit of
                    // that formula.
                    Integer id = request.has("id") && !request.get("id").isJsonNull() ? request.get("id").getAsInt() : null;
                    String name = request.get("name").getAsString();
                    String description = request.has("description") ? request.get("description").getAsString() : "";
                    String equation = request.get("equation").getAsString();
                    return CustomFormulaWebApi.saveFormula(id, name, description, equation).toString();
                }

                case "deleteFormula":
                    return CustomFormulaWebApi.deleteFormula(request.get("id").getAsInt()).toString();

                case "previewFormula":
                    return CustomFormulaWebApi.previewFormula(request.get("equation").getAsString()).toString();

                default:
                    return "{\"status\":\"unknown\"}";
            }
        } catch (RuntimeException runtimeException) {
            // Malformed JSON, a non-object message, a missing field or a runtime failure in the
            // delete calls is logged with the raw message and answered with null instead of a JSON
            // reply.
            Log.error("Bad request from the custom statistics screen: " + message, runtimeException);
            return null;
        }
    }

    /**
     * Everything the screen shows, gathered by {@link CustomFormulaWebApi}, plus the screen
     * title and the night view setting.
     */
    private com.google.gson.JsonObject buildState() {
        // Adds the title and night view flag to the object CustomFormulaWebApi builds.
        com.google.gson.JsonObject state = CustomFormulaWebApi.buildPreferences();
        state.addProperty("title", getTitle());
        state.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());
        return state;
    }
}
