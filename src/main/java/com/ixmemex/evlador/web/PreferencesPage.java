/*
 * Runs a preferences window whose HTML page talks to Java only through JSON strings: the
 * WebScreenWindow hands each page message to handleRequest and carries pushed messages back. A
 * request is either answered at once with a JSON result (the "ready" state, formula calls, icon
 * rule checks, tips), or queued on the Swing event thread, where a handler saves through
 * Preferences or a rule store and then calls pushState. pushState always sends a complete state
 * from buildPageState, never a diff, so the page stays in step with what was stored. setShowPage
 * shares the showPage and showSeq fields with buildPageState.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.ConfiguredPaths;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.colors.ColorMark;
import com.ixmemex.evlador.currency.CurrencyCodes;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.hud.ColorScheme;
import com.ixmemex.evlador.gui.fonts.FontManager;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.gui.forms.RegisterDialog;
import com.ixmemex.evlador.hud.DisplayScaling;
import com.ixmemex.evlador.hud.HudController;
import com.ixmemex.evlador.loader.HandHistoryFolders;
import com.ixmemex.evlador.preferences.ColorRuleStore;
import com.ixmemex.evlador.preferences.ExportPreferencesAction;
import com.ixmemex.evlador.preferences.ImportPreferencesAction;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.sharkscope.SharkScopeController;
import com.ixmemex.evlador.sharkscope.SignInState;
import com.ixmemex.evlador.tips.TipManager;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.BrowserUtil;
import com.ixmemex.evlador.util.FileChooser;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;

import java.awt.Color;
import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The preferences window: one HTML page (preferences.html) shown in a web
 * window. The page sends its requests as JSON messages, and after each change
 * the whole page state is built again and pushed back to the page.
 */
public final class PreferencesPage {

    /**
     * Created with the page instance and used for its whole life; every message from the page
     * arrives at handleRequest through this callback.
     */
    private final WebScreenWindow preferencesWindow = new WebScreenWindow("preferences.html", this::handleRequest);

    // The part the page should show, and a counter so that every new request
    // to show a part is told apart from the previous one.
    private volatile String showPage;
    /**
     * Both fields are volatile, so a value written by setShowPage is seen by whichever thread
     * builds the state next, such as the request thread answering "ready".
     */
    private volatile int showSeq;

    public JFrame openPreferences() {
        var window = preferencesWindow.openWindow(Translations.get("preferences.title"), 900, 620);
        // openWindow can return null; the state is pushed only when a window came back, and the
        // same null is handed to the caller.
        if (window != null) {
            pushState();
        }
        return window;
    }

    /** Points the page at one editing part and pushes a fresh state. */
    public void setShowPage(String page) {
        showPage = page;
        // Two calls for the same part still differ: asking for one part twice gives showSeq 1 and
        // then 2.
        showSeq++;
        pushState();
    }

    @SuppressWarnings("unused")
    public boolean isPreferencesOpen() {
        var window = preferencesWindow.getFrame();
        // The frame is read on each call, so this is false both before the window exists and while
        // it is hidden.
        return window != null && window.isVisible();
    }

    /**
     * Handles a message from the page. Most requests are carried out later on
     * the event thread, and the page then gets the new state through a push.
     *
     * @return the answer to send back right away, or null when the request
     * could not be read
     */
    private String handleRequest(String body) {
        try {
            // A body that is not a JSON object, or a request missing a field read with
            // get(...).getAsX(), throws a RuntimeException, which the catch at the end turns into
            // a logged null answer.
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            // A missing type becomes "", which matches no case and is not in editorKeys, so the
            // page gets the "unknown" status.
            String type = request.has("type") ? request.get("type").getAsString() : "";
            switch (type) {
                case "ready":
                    // Answered on the calling thread with the full state, so the page can draw
                    // itself before any push arrives.
                    return buildPageState().toString();
                case "account":
                    // A missing name or url becomes "", and "" falls to the default branch of
                    // handleAccountAction, which only logs it.
                    final String accountAction = request.has("name") ? request.get("name").getAsString() : "";
                    // The "ok" answer goes back before the action runs, because the browser and
                    // the registration dialog are opened later on the event thread.
                    SwingUtilities.invokeLater(() -> handleAccountAction(accountAction,
                            request.has("url") ? request.get("url").getAsString() : ""));
                    return "{\"status\":\"ok\"}";
                case "addFolder":
                    // The folder picker opens after the answer has gone back
                    SwingUtilities.invokeLater(this::chooseFolder);
                    return "{\"status\":\"ok\"}";
                case "removeFolder":
                    final String folder = request.get("value").getAsString();
                    SwingUtilities.invokeLater(() -> removeFolder(folder));
                    return "{\"status\":\"ok\"}";
                case "setFont": {
                    final String fontName = request.get("name").getAsString();
                    final int fontStyle = request.get("style").getAsInt();
                    final int fontSize = request.get("size").getAsInt();
                    // Only a target of exactly "hud" sets the HUD font; a missing or any other
                    // target sets the app font.
                    final boolean forHud = request.has("target") && "hud".equals(request.get("target").getAsString());
                    SwingUtilities.invokeLater(() -> {
                        if (forHud) {
                            applyHudFont(fontName, fontStyle, fontSize);
                        } else {
                            applyDefaultFont(fontName, fontStyle, fontSize);
                        }
                    });
                    return "{\"status\":\"ok\"}";
                }
                case "setColour": {
                    final String statistic = request.get("statistic").getAsString();
                    final int index = request.get("index").getAsInt();
                    // The text is not checked here; applyColour parses it later, so an unreadable
                    // colour still gets "ok" now and is only logged on the event thread.
                    final String hexColour = request.get("value").getAsString();
                    SwingUtilities.invokeLater(() -> applyColour(statistic, index, hexColour));
                    return "{\"status\":\"ok\"}";
                }
                case "iconRules": {
                    // A validation answer goes straight back to the page;
                    // otherwise the rules are applied like any editor request
                    JsonObject checked = IconPreferencesJson.validateRules(request.getAsJsonArray("rules"));
                    // A non-null result is the whole answer and the rules are not applied; only a
                    // null result lets the request on to the editor handlers, even though
                    // "iconRules" is not in editorKeys.
                    if (checked != null) {
                        return checked.toString();
                    }
                    SwingUtilities.invokeLater(() -> handleEditorRequest(type, request));
                    return "{\"status\":\"ok\"}";
                }
                case "set": {
                    final String key = request.get("key").getAsString();
                    final String value = request.get("value").getAsString();
                    // applySetting ends with its own pushState, so the page sees the saved value
                    // after this "ok".
                    SwingUtilities.invokeLater(() -> applySetting(key, value));
                    return "{\"status\":\"ok\"}";
                }
                case "setScaling": {
                    // For this type the "key" field carries the screen's id string and "value" the
                    // scaling text.
                    final String screenId = request.get("key").getAsString();
                    final String scaling = request.get("value").getAsString();
                    SwingUtilities.invokeLater(() -> applyDisplayScaling(screenId, scaling));
                    return "{\"status\":\"ok\"}";
                }
                case "defaultDatabase":
                    SwingUtilities.invokeLater(this::resetDatabase);
                    return "{\"status\":\"ok\"}";
                case "chooseDatabase":
                    SwingUtilities.invokeLater(this::chooseDatabase);
                    return "{\"status\":\"ok\"}";
                case "turnOffCurrentTips":
                    // Both tip requests run on the calling thread and push no state afterwards.
                    TipManager.getSelector().dismissAll();
                    return "{\"status\":\"ok\"}";
                case "resetTips":
                    TipManager.getSelector().reset();
                    // Besides clearing the selector, the tour is marked as not done, so it counts
                    // as unseen again.
                    TipManager.setTourDone(false);
                    return "{\"status\":\"ok\"}";
                case "importPreferences":
                    // The import and export dialogs take the preferences frame as parent; no
                    // pushState follows either one in this class.
                    SwingUtilities.invokeLater(() -> new ImportPreferencesAction()
                            .importPreferences(preferencesWindow.getFrame()));
                    return "{\"status\":\"ok\"}";
                case "exportPreferences":
                    SwingUtilities.invokeLater(() -> new ExportPreferencesAction()
                            .export(preferencesWindow.getFrame()));
                    return "{\"status\":\"ok\"}";
                case "saveFormula": {
                    // An absent or JSON-null id passes null, which saveFormula gets for a new
                    // formula; a missing description becomes "".
                    Integer formulaId = request.has("id") && !request.get("id").isJsonNull()
                            ? request.get("id").getAsInt() : null;
                    // Formula requests are answered on the calling thread with the API's JSON
                    // result and push no page state.
                    return CustomFormulaWebApi.saveFormula(formulaId, request.get("name").getAsString(),
                            request.has("description") ? request.get("description").getAsString() : "",
                            request.get("equation").getAsString()).toString();
                }
                case "deleteFormula":
                    return CustomFormulaWebApi.deleteFormula(request.get("id").getAsInt()).toString();
                case "previewFormula":
                    return CustomFormulaWebApi.previewFormula(request.get("equation").getAsString()).toString();
                case "formulaState":
                    return CustomFormulaWebApi.buildPreferences().toString();
                default:
                    // Set.of rejects duplicates when the class loads, so each editor key can be
                    // listed only once; a match leaves the switch through break and gets the
                    // shared "ok" below.
                    if (editorKeys.contains(type)) {
                        // Layout, icon, colour, seat and HUD import requests
                        SwingUtilities.invokeLater(() -> handleEditorRequest(type, request));
                        break;
                    }
                    // An unknown type is neither logged nor run; only the status tells the page it
                    // was ignored.
                    return "{\"status\":\"unknown\"}";
            }
            // Reached only through the break in the default branch; every other case returns on
            // its own.
            return "{\"status\":\"ok\"}";
        } catch (RuntimeException e) {
            // The whole body is logged; null is the documented answer for a request that could not
            // be read.
            Log.error("Bad request from the preferences page: " + body, e);
            return null;
        }
    }

    /** Request types that are passed on to the editor handlers. */
    static final java.util.Set<String> editorKeys = java.util.Set.of(
            // Layouts part
            "layoutActive", "layoutRename", "layoutStatistic", "layoutBackground", "layoutOpacity",
            "layoutPreset", "layoutRestore",
            // Icons part
            "iconSetAdd", "iconSetRemove", "iconRestore",
            // Colours part
            "colourThreshold",
            "colourMarkAdd", "colourMarkRemove", "colourRuleAdd", "colourRuleRemove",
            "colourDefaultStatistic", "restoreColours",
            "colourScheme", "iconStyle",
            // Networks part
            "seat",
            // Import export part
            "hudImportOpen", "hudImportText", "hudImportApply", "hudImportCancel", "hudImportUndo", "hudExport", "hudLibraryOpen");

    /**
     * Offers an editor request to the layout, icon, colour and seat handlers in
     * turn, then pushes a fresh state to the page.
     */
    private void handleEditorRequest(String type, JsonObject request) {
        // The frame is read when the queued request runs and is handed to each handler as the
        // parent for any dialog it opens.
        JFrame frame = preferencesWindow.getFrame();
        // The chain short-circuits, so the first handler that returns true takes the request and
        // later ones never see it; if two handlers took the same type, this order decides which
        // one wins.
        if (!HudWebBridge.handleAction(type, request, frame)
                && !IconPreferencesJson.applyAction(type, request, frame)
                && !HudColourActions.handleAction(type, request, frame)
                && !WinamaxSeatPreferences.applySeatSetting(type, request)) {
            Log.warning("Preferences page sent an editor request nothing answers: " + type);
        }
        // The state is pushed even when no handler answered, so the page falls back to the stored
        // values.
        pushState();
    }

    /** Lets the user pick a hand history folder, with the native chooser where there is one. */
    private void chooseFolder() {
        // The native chooser reports its result later through the addFolderPath callback; the
        // Swing chooser returns at once, with null on cancel, and its result goes to the same
        // method.
        if (NativeChooser.isAvailable()) {
            NativeChooser.chooseFolder(preferencesWindow.getWindowId(),
                    Translations.get("preferences.title"), this::addFolderPath);
            return;
        }
        addFolderPath(new FileChooser().chooseFolder(null));
    }

    private void addFolderPath(String path) {
        if (path == null) {
            // The chooser was cancelled -- nothing changed
            return;
        }
        // A folder that is not allowed is turned down with a dialog and returns before any push,
        // so the folder list on the page is not rebuilt.
        if (!ConfiguredPaths.isAllowedFolder(new File(path))) {
            MessageDialogs.showError(preferencesWindow.getFrame(),
                    "This folder can't be used.", "Please use a subfolder.",
                    Translations.get("button.ok"));
            return;
        }
        // LinkedHashSet keeps the stored order and drops repeats, so adding a folder already
        // listed returns false and skips the rescan; adding one folder twice rescans only once.
        var folders = new LinkedHashSet<>(ConfiguredPaths.loadFolders());
        if (folders.add(path)) {
            HandHistoryFolders.rescanFolders(folders);
        }
        pushState();
    }

    private void removeFolder(String folder) {
        var folders = new LinkedHashSet<>(ConfiguredPaths.loadFolders());
        // Removing a folder that is not listed returns false, so no rescan runs, but the page
        // still gets a fresh state.
        if (folders.remove(folder)) {
            HandHistoryFolders.rescanFolders(folders);
        }
        pushState();
    }

    @SuppressWarnings("deprecation")
    private void applySetting(String key, String value) {
        switch (key) {
            case "currencySymbol":
                // The symbol is saved without a push here; the pushState at the end of the method
                // sends it.
                CurrencyCodes.setCustomSymbol(value);
                break;
            case "displayCurrency":
                // Only a code from SUPPORTED_CODES becomes the display currency; any other value,
                // such as the page's own-symbol line, puts back the stored symbol.
                if (CurrencyCodes.SUPPORTED_CODES.contains(value)) {
                    CurrencyCodes.setDisplayCurrency(value);
                } else {
                    // Not a currency code: keep the own symbol
                    CurrencyCodes.setCustomSymbol(Preferences.getString(UserDefaults.CURRENCY_SYMBOL));
                }
                pushState();
                break;
            case "startingBankroll":
                try {
                    // The bankroll is stored in hundredths: "12.345" times 100 is 1234.5, which
                    // Math.round turns into 1235.
                    Preferences.setInt(UserDefaults.STARTING_BANKROLL,
                            (int) Math.round(Double.parseDouble(value) * 100));
                } catch (NumberFormatException e) {
                    Log.warning("Preferences page sent a starting bankroll that is not a number: " + value);
                }
                break;
            case "dayStartingHour":
                // A whole number: the preference stores the day start as time of day in milliseconds
                try {
                    // Only a whole hour is accepted: "6" is stored as 6 times
                    // PreferencePages.MILLIS_PER_HOUR, while "6.5" fails to parse and is only
                    // logged.
                    Preferences.setInt(UserDefaults.DAY_STARTING_TIME_IN_MILLIS_OF_DAY,
                            Integer.parseInt(value.trim()) * PreferencePages.MILLIS_PER_HOUR);
                } catch (NumberFormatException e) {
                    Log.warning("Preferences page sent a day-start hour that is not a number: " + value);
                }
                break;
            default:
                // An unknown key is logged, but the sign-in and HUD refresh steps below still run
                // for it.
                if (!PreferenceItems.setPreference(key, value)) {
                    Log.warning("Preferences page sent an unknown setting: " + key);
                }
                // Changed SharkScope details: sign in again and push the
                // result once it is known
                if ("SHARK_SCOPE_PASSWORD".equals(key)
                        || "SHARK_SCOPE_USERNAME".equals(key)) {
                    // The sign-in callback queues pushState on the event thread, so the page sees
                    // the new sign-in state once the result is known, after the push at the end of
                    // this method.
                    SharkScopeController.getInstance().signIn(
                            () -> SwingUtilities.invokeLater(this::pushState));
                }
                // hudRefreshFor chooses per key how much the HUD has to change: RECALCULATE
                // recomputes and repaints, REPAINT only updates, and any other value leaves the
                // HUD alone.
                switch (PreferencePages.hudRefreshFor(key)) {
                    case RECALCULATE:
                        HudController.getInstance().forceRecalculateAndRepaint();
                        break;
                    case REPAINT:
                        HudController.getInstance().update();
                        break;
                    default:
                        break;
                }
                break;
        }
        // Every branch reaches this push, failed number parses included, so the page shows the
        // stored value again in place of the text that was turned down.
        pushState();
    }

    /** Saves the app font chosen on the page. */
    private void applyDefaultFont(String name, int style, int size) {
        var font = new FontManager.FontSpec(name, style, size);
        // The app font is stored as a FontManager.FontSpec value; unlike the HUD font, no HUD
        // update follows.
        Preferences.setString(UserDefaults.DEFAULT_FONT,
                font.toPreferenceValue());
        pushState();
    }

    /** Saves the HUD font and redraws the HUD, so the change shows at once. */
    private void applyHudFont(String name, int style, int size) {
        Preferences.setString(UserDefaults.HUD_FONT,
                FontUtils.getFontManager().encodeFont(new Font(name, style, size)));
        HudController.getInstance().update();
        pushState();
    }

    /**
     * Saves one mark colour that came back from the page's colour dialog
     * and redraws the HUD, so the change shows right away.
     *
     * @param statistic the statistic's abbreviation, or "" for the default
     *                  colour rule
     * @param index     the position of the mark in that rule's list
     * @param value     the new colour as #rrggbb
     */
    private void applyColour(String statistic, int index, String value) {
        // An unreadable colour returns before anything is saved or pushed.
        Color colour = parseColour(value);
        if (colour == null) {
            Log.warning("Preferences page sent a colour that could not be read: " + value);
            return;
        }
        if (!statistic.isEmpty()) {
            // The rule list is copied, one entry is replaced, and the whole list is written back
            // with setRules.
            var schemes = new ArrayList<>(ColorRuleStore.getRules());
            for (int i = 0; i < schemes.size(); i++) {
                ColorScheme scheme = schemes.get(i);
                // Only the first rule whose abbreviation matches is changed; when none matches,
                // the list is written back unchanged.
                if (scheme.getStatistic().getAbbreviation().equals(statistic)) {
                    schemes.set(i, scheme.withEntries(withColourAt(scheme.getEntries(), index, colour)));
                    break;
                }
            }
            ColorRuleStore.setRules(schemes);
        } else {
            var scheme = ColorRuleStore.getDefaultRule();
            // The empty statistic id is the one coloursJson gives the default rule, so it lands
            // here.
            ColorRuleStore.setDefaultRule(scheme.withEntries(withColourAt(scheme.getEntries(), index, colour)));
        }
        HudController.getInstance().update();
        pushState();
    }

    /** Returns the mark list with one mark's colour replaced. */
    private static List<ColorMark> withColourAt(
            List<ColorMark> marks, int index, Color colour) {
        var updated = new ArrayList<>(marks);
        // An index outside the list changes nothing: index 3 on a three-mark list returns an
        // unchanged copy.
        if (index >= 0 && index < updated.size()) {
            updated.set(index, updated.get(index).withColor(colour));
        }
        return updated;
    }

    private static Color parseColour(String value) {
        try {
            // Color.decode reads "#rrggbb", so "#ff0000" gives red 255, green 0, blue 0; trim
            // allows spaces around the value, and text it cannot read gives null.
            return Color.decode(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Splits the translated explanation around its font tag, so the page can
     * show the middle part in the colour. A text without the tag is shown whole.
     */
    private static final Pattern colourTagPattern =
            Pattern.compile("(?is)(.*?)<font[^>]*>(.*?)</font>(.*)");

    static JsonObject colourRuleJson(ColorScheme defaults) {
        // The first mark is read without a size check, so the default rule needs at least one mark
        // here.
        ColorMark firstMark = defaults.getEntries().get(0);
        String colour = hexColour(firstMark.getColor());
        String text = Translations.get("colorrules.default.explanation",
                defaults.getStatistic().getAbbreviation(), String.valueOf(firstMark.getThresholdInt()), colour);

        var part = new JsonObject();
        // matches() must cover the whole text: "A <font color=x>B</font> C" gives before "A ",
        // coloured "B" and after " C".
        Matcher matcher = colourTagPattern.matcher(text);
        boolean tagged = matcher.matches();
        // Without a tag the whole text goes into "before" and the other two parts stay empty.
        part.addProperty("before", HtmlStripper.toPlainText(tagged ? matcher.group(1) : text));
        part.addProperty("coloured", tagged ? HtmlStripper.toPlainText(matcher.group(2)) : "");
        part.addProperty("after", tagged ? HtmlStripper.toPlainText(matcher.group(3)) : "");
        part.addProperty("colour", colour);
        return part;
    }

    private static String hexColour(Color colour) {
        // Each channel is written as two lowercase hex digits and alpha is dropped: Color(255, 8,
        // 0) gives "#ff0800".
        return String.format("#%02x%02x%02x", colour.getRed(), colour.getGreen(), colour.getBlue());
    }

    /**
     * Collects the SharkScope sign-in state for the page: the state's name and
     * the text that describes it.
     */
    private static JsonObject signInJson() {
        SignInState state = SharkScopeController.getSignInState();
        var json = new JsonObject();
        // The enum name is lowercased with Locale.ROOT so no locale's case rules change it:
        // SIGNED_IN is sent as "signed_in".
        json.addProperty("state", state.name().toLowerCase(Locale.ROOT));
        String text;
        switch (state) {
            case CHECKING:
                text = Translations.get("preferences.sharkscope.signin.checking");
                break;
            case SIGNED_IN:
                text = Translations.get("preferences.sharkscope.signin.signedin",
                        Preferences.getString(UserDefaults.SHARK_SCOPE_USERNAME));
                break;
            case REFUSED:
                text = Translations.get("preferences.sharkscope.signin.refused");
                break;
            case UNREACHABLE:
                text = Translations.get("preferences.sharkscope.signin.unreachable");
                break;
            // Any other state is sent with an empty text.
            default:
                text = "";
                break;
        }
        json.addProperty("text", text);
        return json;
    }

    /**
     * Answers one request from the account part: links open in the browser,
     * "enterKey" shows the registration dialog, and unknown requests are only
     * logged.
     */
    private static void handleAccountAction(String action, String url) {
        switch (action) {
            case "link":
                // A link is opened only when isSharkScopeUrl accepts it; any other url is dropped
                // without a log.
                if (RichTextConverter.isSharkScopeUrl(url)) {
                    BrowserUtil.openUrl(url);
                }
                break;
            case "signup":
                // The configured property is used as a translation key, and the translated text is
                // what the browser opens.
                BrowserUtil.openUrl(Translations.get(AppConfig.getProperty("create_account_url")));
                break;
            case "plans":
                BrowserUtil.openUrl(AppConstants.getPlansUrl());
                break;
            case "buy":
                BrowserUtil.openUrl(AppConstants.getBuyUrl());
                break;
            case "enterKey":
                // Each request builds a new registration dialog.
                WindowHelper.packAndShow(new RegisterDialog());
                break;
            default:
                Log.info("The Account page asked for something nobody knows: " + action);
                break;
        }
    }

    private void pushState() {
        // Every push serialises the whole state again, reading the current stores, so it shows
        // whatever the handlers have saved up to this point.
        preferencesWindow.pushMessage(buildPageState().toString());
    }

    private JsonObject buildPageState() {
        var state = new JsonObject();
        state.addProperty("title", Translations.get("preferences.title"));

        state.add("pages", PreferencePages.buildPages());
        state.add("account", AccountPayload.build());
        state.addProperty("findLabel", Translations.get("preferences.find"));
        state.addProperty("savedNote", Translations.get("preferences.saved"));

        state.add("font", fontJson());
        state.add("colours", coloursJson());
        var folders = new JsonArray();
        for (String folder : ConfiguredPaths.loadFolders()) {
            folders.add(folder);
        }
        state.add("folders", folders);
        state.addProperty("addFolderLabel", Translations.get("button.add"));
        state.addProperty("removeFolderLabel", Translations.get("preferences.remove"));
        state.addProperty("currencySymbolLabel", Translations.get("preferences.general.currencysymbol"));
        state.addProperty("currencySymbol", Preferences.getString(UserDefaults.CURRENCY_SYMBOL));
        // The display currency: the supported codes, plus a line for an own symbol
        state.addProperty("displayCurrencyLabel", Translations.get("preferences.general.displaycurrency"));
        state.addProperty("ownSymbolLabel", Translations.get("preferences.general.ownsymbol"));
        String displaySymbol = CurrencyCodes.getDisplayLabel();
        // A null display label is sent as "" so the page always gets a string.
        state.addProperty("displayCurrency", displaySymbol == null ? "" : displaySymbol);
        var currencies = new JsonArray();
        for (String code : CurrencyCodes.SUPPORTED_CODES) {
            var currency = new JsonObject();
            currency.addProperty("code", code);
            // Each currency's name has its code added in brackets after the display name for the
            // default locale.
            currency.addProperty("name", CurrencyCodes.displayName(code, Locale.getDefault())
                    + " (" + code + ")");
            currencies.add(currency);
        }
        state.add("displayCurrencies", currencies);
        state.addProperty("startingBankrollLabel", Translations.get("preferences.general.startingbankroll"));
        state.addProperty("startingBankroll",
                Preferences.getInt(UserDefaults.STARTING_BANKROLL) / 100.0);
        state.add("monitors", monitorsJson());

        state.addProperty("passwordLabel", Translations.get("preferences.sharkscope.addaccount.password"));
        state.add("signIn", signInJson());
        state.addProperty("databaseLocation", databaseLocationValue());
        state.addProperty("databaseChangeLabel", Translations.get("preferences.general.herohands.archive.choose.folder"));
        state.addProperty("databaseDefaultLabel", Translations.get("preferences.general.herohands.archive.reset.folder"));
        state.addProperty("databaseIsDefault", isDefaultDatabase(
                Preferences.getString(UserDefaults.DATABASE_LOCATION)));

        state.add("hudFont", hudFontJson());
        // Layouts: the HUD layouts and their statistics
        state.add("layouts", HudWebBridge.buildConfig());
        // Icons: the icon rules
        state.add("icons", IconPreferencesJson.buildPreferencesJson());
        state.add("rooms", WinamaxSeatPreferences.buildNetworkPreferences());
        // Only set after setShowPage was called
        if (showPage != null) {
            state.addProperty("show", showPage);
            state.addProperty("showSeq", showSeq);
        }

        state.add("formulaEditor", CustomFormulaWebApi.buildPreferences());

        state.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());

        // This runs last so that it walks every string added above; anything added after it would
        // be sent as it stands.
        HtmlStripper.stripStrings(state);
        return state;
    }

    /**
     * Collects the app font for its card: which families the system has, which
     * sizes are offered, and which font is set.
     */
    private JsonObject fontJson() {
        var json = new JsonObject();
        var families = new JsonArray();
        // The family list comes from the local graphics environment each time the state is built.
        for (String family : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()) {
            families.add(family);
        }
        json.add("families", families);

        var sizes = new JsonArray();
        // The size list is fixed; a font set at another size, such as 20, is still reported under
        // "selected" even though it is not offered.
        for (int size : new int[]{8, 9, 10, 11, 12, 13, 14, 15, 16, 18}) {
            sizes.add(size);
        }
        json.add("sizes", sizes);

        Font selected = FontUtils.getDefaultFont();
        var selectedJson = new JsonObject();
        selectedJson.addProperty("name", selected.getFamily());
        selectedJson.addProperty("style", selected.getStyle());
        selectedJson.addProperty("size", selected.getSize());
        json.add("selected", selectedJson);

        json.addProperty("note", Translations.get("preferences.lookandfeel.font.select"));
        return json;
    }

    /**
     * Collects the HUD font for its own card: which font is set, with the
     * card's label and note.
     */
    @SuppressWarnings("deprecation")
    private static JsonObject hudFontJson() {
        Font selected = FontUtils.getFontManager()
                .decodeFont(Preferences.getString(UserDefaults.HUD_FONT));
        var json = new JsonObject();
        var selectedJson = new JsonObject();
        selectedJson.addProperty("name", selected.getFamily());
        selectedJson.addProperty("style", selected.getStyle());
        selectedJson.addProperty("size", selected.getSize());
        json.add("selected", selectedJson);
        json.addProperty("label", Translations.get("preferences.hud.hudfont"));
        json.addProperty("note", Translations.get("preferences.hud.resizehudpanels"));
        return json;
    }

    /**
     * Collects the colour preferences: the default rule, one rule per
     * statistic, the statistic menu, the colour schemes and the labels.
     */
    private JsonObject coloursJson() {
        var json = new JsonObject();
        // The default rule gets the id "", which is the value applyColour treats as the default
        // rule.
        json.add("defaults", statisticJson("", Translations.get("colorrules.defaultcolour"),
                ColorRuleStore.getDefaultRule().getEntries()));
        var statistics = new JsonArray();
        for (var scheme : ColorRuleStore.getRules()) {
            // Each rule's id is its statistic's abbreviation, the same text applyColour compares
            // to find the rule.
            statistics.add(statisticJson(scheme.getStatistic().getAbbreviation(),
                    scheme.getStatistic().getText(), scheme.getEntries()));
        }
        json.add("statistics", statistics);
        // The default statistic is sent by its enum name, not by its abbreviation as in the rule
        // ids.
        json.addProperty("defaultStatistic", ColorRuleStore.getDefaultRule().getStatistic().name());
        // The categories and entries for choosing a statistic
        json.add("menu", HudStatisticLists.buildCategories(false, true));
        json.add("schemes", HudColourActions.schemesJson());

        var labels = new JsonObject();
        labels.addProperty("perStatistic",
                Translations.get("colorrules.statisticspecificcolourrules"));
        labels.add("explanation", colourRuleJson(ColorRuleStore.getDefaultRule()));
        labels.addProperty("add", Translations.get("button.add"));
        labels.addProperty("remove", Translations.get("button.remove"));
        labels.addProperty("restore", Translations.get("preferences.hud.restoredefaults"));
        json.add("labels", labels);
        return json;
    }

    /** One statistic's marks and their colours. */
    private static JsonObject statisticJson(String id, String label,
            List<ColorMark> marks) {
        var json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("label", label);
        var markArray = new JsonArray();
        for (var mark : marks) {
            var markJson = new JsonObject();
            markJson.addProperty("threshold", mark.getThreshold());
            markJson.addProperty("colour", hexColour(mark.getColor()));
            markArray.add(markJson);
        }
        json.add("marks", markArray);
        return json;
    }

    /**
     * Saves and applies the scaling the page sent for one monitor; a value
     * that cannot be read changes nothing.
     */
    private void applyDisplayScaling(String screenId, String value) {
        // A value parseStake cannot read gives null, which stops the loop before it starts, so
        // nothing is saved, but the page still gets a fresh state.
        Integer percent = QueryParams.parseStake(value);
        GraphicsDevice[] screens = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        for (int i = 0; percent != null && i < screens.length; i++) {
            // The screen is found by its id string, but its position in getScreenDevices is what
            // DisplayScaling stores, so the stored values follow the device order.
            if (screens[i].getIDstring().equals(screenId)) {
                DisplayScaling.setScale(i, percent);
                HudController.getInstance().update();
                break;
            }
        }
        pushState();
    }

    private static String databaseLocationValue() {
        String value = Preferences.getString(UserDefaults.DATABASE_LOCATION);
        // A null or blank stored location is shown as the default database folder.
        return value == null || value.isBlank()
                ? AppConstants.DEFAULT_DATABASE_FOLDER
                : value;
    }

    /**
     * True while the set location means the database's own default folder.
     */
    static boolean isDefaultDatabase(String value) {
        // Null, blank and the default folder's path all count as the default location.
        return value == null || value.isBlank()
                || value.equals(AppConstants.DEFAULT_DATABASE_FOLDER);
    }

    /** Goes back to the default database location. */
    private void resetDatabase() {
        // The empty string is the value that databaseLocationValue and isDefaultDatabase both read
        // as the default folder.
        Preferences.setString(UserDefaults.DATABASE_LOCATION, "");
        // The dialog is shown before the push, so the page is updated only after the user closes
        // it.
        MessageDialogs.showError(preferencesWindow.getFrame(),
                Translations.get("preferences.database.quit"), "", Translations.get("button.ok"));
        pushState();
    }

    private void chooseDatabase() {
        // Unlike chooseFolder, this always uses the Swing chooser.
        String dir = new FileChooser().chooseFolder(null);
        if (null == dir) {
            // The window was cancelled -- the location stays as it is
            return;
        }
        Preferences.setString(UserDefaults.DATABASE_LOCATION, dir);
        MessageDialogs.showError(preferencesWindow.getFrame(),
                Translations.get("preferences.database.quit"), "", Translations.get("button.ok"));
        pushState();
    }

    /**
     * Collects the screens for the general card: for each one its system id
     * (the key for its scaling), its readable line, and its stored scaling value.
     */
    private static JsonArray monitorsJson() {
        var monitors = new JsonArray();
        GraphicsDevice[] screens = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        String values = Preferences.getString(UserDefaults.DISPLAY_SCALING_VALUES);
        // The stored scaling values are one comma-separated list in screen order; a missing
        // preference gives an empty array, and the screen index is handed to
        // QueryParams.argOrDefault as it is.
        String[] perMonitor = values == null ? new String[0] : values.split(",");
        for (int i = 0; i < screens.length; i++) {
            JsonObject monitor = new JsonObject();
            monitor.addProperty("id", screens[i].getIDstring());
            DisplayMode mode = screens[i].getDisplayMode();
            // Screens are numbered from 1 in the label, so the second screen at 1920 by 1080 reads
            // as "2: 1920 x 1080" between the translated words.
            monitor.addProperty("label",
                    Translations.get("preferences.monitors.monitor") + " " + (i + 1) + ": "
                    + mode.getWidth() + " x " + mode.getHeight() + " "
                    + "(" + Translations.get("preferences.monitors.scaling") + " %)");
            monitor.addProperty("scaling", QueryParams.argOrDefault(perMonitor, i));
            monitors.add(monitor);
        }
        return monitors;
    }
}
