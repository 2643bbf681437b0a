/*
 * Static handlers that turn requests from the custom statistics page into JSON replies, each with
 * a "status" of "ok" or "error", plus a "message" on errors and sometimes a "report" on previews.
 * buildPreferences gathers the stored formulas, the variable list, the translated labels and the
 * limits into one object. saveFormula and previewFormula both first mark the variables in the raw
 * equation through resolveFormula, then validate it with the processor's generateSample, which
 * signals bad input by throwing IllegalArgumentException. A successful save or delete ends with
 * refreshFormulas, so the processor reloads and the player filler is asked to refresh. The class
 * keeps no state of its own; all data goes through the service and processor singletons.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.customformulas.CustomFormula;
import com.ixmemex.evlador.customformulas.CustomFormulaPlayerFiller;
import com.ixmemex.evlador.customformulas.CustomFormulaProcessor;
import com.ixmemex.evlador.customformulas.CustomFormulaService;
import com.ixmemex.evlador.customformulas.FormulaTextUtils;
import com.ixmemex.evlador.customformulas.FormulaVariables;
import com.ixmemex.evlador.gui.hud.HudLayouts;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.services.DatabaseTaskService;
import com.ixmemex.evlador.services.TableStatsService;
import com.ixmemex.evlador.statistics.PlayerStatisticsReport;
import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.regex.Pattern;

/**
 * Message handling for the web custom statistics screen: it lists the formulas, saves and
 * deletes them, and previews a formula against the hero's statistics.
 */
final class CustomFormulaWebApi {

    /** The most formulas that can be kept. */
    private static final int MAX_FORMULAS = 15;

    /**
     * Longest formula name saveFormula accepts, counted after trimming; it is also sent to the
     * page as "maxNameLength".
     */
    private static final int MAX_NAME_LENGTH = 10;

    /** Formula names: letters, digits, underscores and hyphens only. */
    private static final Pattern NAME_PATTERN = Pattern.compile("^[a-zA-Z0-9_-]+$");

    /**
     * Only static members are used, so no instance is ever made.
     */
    private CustomFormulaWebApi() {
    }

    /** Everything the screen shows: the formulas, the variables, the strings and the limits. */
    static JsonObject buildPreferences() {
        JsonObject result = new JsonObject();
        // saveFormula checks the same two limits again, so these values only let the page mirror
        // them.
        result.addProperty("limit", MAX_FORMULAS);
        result.addProperty("maxNameLength", MAX_NAME_LENGTH);
        result.add("formulas", buildFormulasJson());
        result.add("variables", buildVariablesJson());
        result.add("labels", buildLabelsJson());
        return result;
    }

    private static JsonArray buildFormulasJson() {
        JsonArray formulas = new JsonArray();
        final List<CustomFormula> stored;
        try {
            stored = CustomFormulaService.getInstance().getFormulas();
        } catch (Exception exception) {
            Log.error("Cannot read custom formulas for the preferences page", exception);
            // A failed read is logged and gives an empty array, so the rest of the preferences
            // reply is still built.
            return formulas;
        }
        for (CustomFormula formula : stored) {
            JsonObject json = new JsonObject();
            json.addProperty("id", formula.getId());
            json.addProperty("name", formula.getName());
            json.addProperty("description", formula.getDescription());
            // The stored equation is passed through unwrapVariable before it is sent, as is every
            // equation and error text this class returns.
            json.addProperty("equation", FormulaTextUtils.unwrapVariable(formula.getEquation()));
            // A formula that holds a HUD statistic slot is flagged as on the HUD
            json.addProperty("onHud", HUDStatistic.getCustomFormulaSlot(formula.getName()) != null);
            formulas.add(json);
        }
        return formulas;
    }

    private static JsonArray buildVariablesJson() {
        JsonArray variables = new JsonArray();
        for (FormulaVariables.StatisticOption statistic : FormulaVariables.getStatisticOptions()) {
            JsonObject json = new JsonObject();
            json.addProperty("token", statistic.getToken());
            // The variable name as it is written in an equation
            json.addProperty("name", FormulaTextUtils.unwrapVariable(statistic.getToken()));
            json.addProperty("label", statistic.getLabel());
            json.addProperty("percentage", statistic.isPercentage());
            variables.add(json);
        }
        return variables;
    }

    /**
     * The translated strings of the screen itself.
     */
    private static JsonObject buildLabelsJson() {
        JsonObject labels = new JsonObject();
        labels.addProperty("name", Translations.translate("custom.formula.editor.formula.title"));
        labels.addProperty("description", Translations.translate("custom.formula.editor.formula.description"));
        labels.addProperty("save", Translations.translate("custom.formula.editor.formula.save"));
        labels.addProperty("delete", Translations.translate("custom.formula.editor.delete.formula"));
        labels.addProperty("clear", Translations.translate("custom.formula.editor.clear.fields"));
        labels.addProperty("newFormula", Translations.translate("custom.formula.editor.formula.new.formula"));
        labels.addProperty("select", Translations.translate("custom.formula.editor.formula.select"));
        labels.addProperty("filter", Translations.translate("sharkscopefilter.filter"));
        labels.addProperty("help", Translations.translate("custom.formula.editor.description"));
        labels.addProperty("examples", Translations.translate("custom.formula.editor.formula.show.examples"));
        labels.addProperty("examplesText", Translations.translate("custom.formula.editor.formula.show.examples.text"));
        labels.addProperty("maximum", Translations.translate("custom.formula.editor.formula.maximumnumberofformulas"));
        labels.addProperty("tooMany", Translations.translate("custom.formula.editor.formula.error.too.many"));
        labels.addProperty("nameError", Translations.translate("custom.formula.editor.formula.title.error"));
        labels.addProperty("nameTooLong", Translations.translate("custom.formula.editor.formula.title.error.too.long"));
        labels.addProperty("formulaError", Translations.translate("custom.formula.editor.formula.error"));
        labels.addProperty("saved", Translations.translate("custom.formula.editor.formula.saved"));
        labels.addProperty("results", Translations.translate("custom.formula.editor.formula.validation.test.results"));
        labels.addProperty("confirmDelete", Translations.translate("custom.formula.editor.delete.formula.confirm.subtitle"));
        labels.addProperty("cancel", Translations.translate("button.cancel"));
        labels.addProperty("ok", Translations.translate("button.ok"));
        labels.addProperty("percentage", Translations.translate("hudstatistictype.percentage"));
        labels.addProperty("count", Translations.translate("hudstatistictype.integer"));
        return labels;
    }

    /** Adds a new formula, or renames/rewrites an existing one when its id is given. */
    static JsonObject saveFormula(Integer id, String name, String description, String equation) {
        // The equation is marked before anything else, so validation, variable extraction and the
        // stored text all use the marked form.
        equation = resolveFormula(equation);
        name = name == null ? "" : name.trim();
        // The shape check runs before the length check, so a long name that also has a space, such
        // as "my formula", gets the name error rather than the too-long error; a name of only
        // spaces trims to "" and fails here.
        if (name.isEmpty() || !NAME_PATTERN.matcher(name).matches()) {
            return errorResponse(Translations.translate("custom.formula.editor.formula.title.error"));
        }
        if (name.length() > MAX_NAME_LENGTH) {
            return errorResponse(Translations.translate("custom.formula.editor.formula.title.error.too.long"));
        }

        final List<CustomFormula> stored;
        try {
            stored = CustomFormulaService.getInstance().getFormulas();
        } catch (Exception exception) {
            Log.error("Cannot read custom formulas before saving", exception);
            return errorResponse(Translations.translate("custom.formula.editor.formula.error"));
        }
        // Only new formulas (id null) count against the limit: with 15 stored, saving with id 3
        // still passes.
        if (id == null && stored.size() >= MAX_FORMULAS) {
            return errorResponse(Translations.translate("custom.formula.editor.formula.error.too.many"));
        }
        // Names are compared without regard to case; the upper-case form is also the label in the
        // log and the target of the layout rename below.
        String upperName = name.toUpperCase(Locale.ENGLISH);
        for (CustomFormula formula : stored) {
            boolean nameTaken = formula.getName().equalsIgnoreCase(upperName);
            // When editing, the formula's own entry is not a clash, so formula 4 can be saved
            // again under its own name; with no id, any match is a clash and reuses the name
            // error.
            boolean differentFormula = id == null || formula.getId() != id.intValue();
            if (nameTaken && differentFormula) {
                return errorResponse(Translations.translate("custom.formula.editor.formula.title.error"));
            }
        }

        // Validate the formula before saving it
        CustomFormulaProcessor processor = CustomFormulaProcessor.getInstance();
        final List<String> variables;
        try {
            // generateSample is called only for its exception and its result is dropped;
            // errorMessage picks the text shown.
            processor.generateSample(equation);
            variables = processor.extractVariables(equation);
        } catch (IllegalArgumentException bad) {
            return errorResponse(FormulaTextUtils.unwrapVariable(errorMessage(bad)));
        }
        // An equation that parses but uses no variables is refused.
        if (variables.isEmpty()) {
            return errorResponse(Translations.translate("custom.formula.editor.formula.error"));
        }

        // Looked up before saving, from the list read above; null for a new formula or an id not
        // in the list.
        String oldName = findFormulaName(stored, id);
        try {
            // Variables are stored joined by commas, so ["a", "b"] becomes "a,b"; a null
            // description is stored as "".
            CustomFormulaService.getInstance().addFormula(id, name,
                    description == null ? "" : description, equation, String.join(",", variables));
        } catch (RuntimeException exception) {
            Log.error("Could not save custom formula " + upperName, exception);
            return errorResponse(Translations.translate("custom.formula.editor.formula.error"));
        }

        // Layouts are renamed only after a successful save and only when the name changes: old
        // "ABC" saved as "abc" gives upper name "ABC", so nothing is renamed, while "abd" renames
        // ABC to ABD.
        if (oldName != null && !oldName.equals(upperName)) {
            HudLayouts.renameCustomFormulaInLayouts(oldName, upperName);
        }
        refreshFormulas();
        return okResponse();
    }

    /**
     * Deletes a formula, first taking it off the HUD layouts and releasing its slot.
     */
    static JsonObject deleteFormula(int id) {
        final List<CustomFormula> stored;
        try {
            stored = CustomFormulaService.getInstance().getFormulas();
        } catch (Exception exception) {
            Log.error("Cannot read custom formulas before deleting", exception);
            return errorResponse(Translations.translate("custom.formula.editor.formula.error"));
        }
        String name = findFormulaName(stored, id);
        if (name == null) {
            return errorResponse(Translations.translate("custom.formula.editor.formula.error"));
        }
        HudLayouts.removeCustomFormulaFromLayouts(name);
        HUDStatistic.releaseCustomFormulaSlot(name);
        CustomFormulaService.getInstance().removeFormula(id);
        refreshFormulas();
        return okResponse();
    }

    /**
     * Previews a formula the user is still writing, against their own statistics.
     * The report and the description are joined into one text.
     */
    static JsonObject previewFormula(String equation) {
        equation = resolveFormula(equation);
        CustomFormulaProcessor processor = CustomFormulaProcessor.getInstance();
        try {
            processor.generateSample(equation);
        } catch (IllegalArgumentException bad) {
            return errorResponse(FormulaTextUtils.unwrapVariable(errorMessage(bad)));
        }

        // Blocks until the statistics are read; null when they cannot be.
        PlayerStatisticsReport hero = loadPreviewStatistics();
        // Without statistics there is no report, but the described text may still be returned.
        String report = hero == null ? null : processor.preview(equation, hero);
        String error = processor.describe(equation).orElse(null);
        if (report == null && error == null) {
            return okResponse();
        }
        // Report "R" and described text "E" give "R", a blank line, then "E"; with only one of
        // them, that one is sent alone.
        String combined = report == null ? error : (error == null ? report : report + "\n\n" + error);
        JsonObject result = okResponse();
        result.addProperty("report", FormulaTextUtils.unwrapVariable(combined));
        return result;
    }

    /** The message of the cause when it has one, else that of the exception itself. */
    private static String errorMessage(IllegalArgumentException bad) {
        Throwable cause = bad.getCause();
        return cause == null || cause.getMessage() == null ? bad.getMessage() : cause.getMessage();
    }

    /**
     * The hero's ring game statistics for the preview, or {@code null} when they cannot be read.
     */
    private static PlayerStatisticsReport loadPreviewStatistics() {
        try {
            FutureTask<PlayerStatisticsReport> statistics = TableStatsService.getInstance()
                    .loadTableStats(CustomFormulaProcessor.defaultFilter(), TableType.RING_GAMES);
            DatabaseTaskService.getInstance().submitCallable(Executors.callable(statistics), null);
            return statistics.get();
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            return null;
        } catch (Exception exception) {
            Log.error("Cannot read the hero's statistics for a formula preview: " + exception.getMessage());
            return null;
        }
    }

    /**
     * Marks the variables in {@code equation}, using the processor's variable names.
     */
    private static String resolveFormula(String equation) {
        return FormulaTextUtils.markVariables(equation, CustomFormulaProcessor.getInstance().getVariableNames());
    }

    /** The stored name of the formula with this id; {@code null} when not found. */
    private static String findFormulaName(List<CustomFormula> stored, Integer id) {
        if (id == null) {
            return null;
        }
        for (CustomFormula formula : stored) {
            if (formula.getId() == id.intValue()) {
                return formula.getName();
            }
        }
        return null;
    }

    /** The formulas changed: reload them and ask the filler to refresh. */
    private static void refreshFormulas() {
        try {
            CustomFormulaProcessor.getInstance().loadFormulas();
        } catch (Exception exception) {
            Log.error("Cannot refresh custom formulas: " + exception.getMessage());
        }
        CustomFormulaPlayerFiller.getInstance().requestRefresh();
    }

    private static JsonObject okResponse() {
        JsonObject result = new JsonObject();
        result.addProperty("status", "ok");
        return result;
    }

    private static JsonObject errorResponse(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("status", "error");
        // A null message, as errorMessage can return, falls back to the generic formula error
        // text.
        result.addProperty("message", message == null
                ? Translations.translate("custom.formula.editor.formula.error") : message);
        return result;
    }
}
