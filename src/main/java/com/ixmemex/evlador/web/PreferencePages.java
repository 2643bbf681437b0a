/*
 * Assembles the preferences window as a JSON array of page objects, each built fresh by a private
 * page method from calls into PreferenceItems, so translations and stored preference values are
 * read anew on every build. buildPages fixes the page order: groups appear in the order they are
 * appended, and pages within a group in argument order. appendGroup adds a translated "group"
 * property to each page before adding it to the array. hudRefreshFor answers which HUD refresh a
 * changed key needs: it checks a few keys by name, then falls back to scanning the "settings"
 * array of a newly built HUD page.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.model.HeroNameMode;
import com.ixmemex.evlador.model.SearchMode;
import com.ixmemex.evlador.preferences.HeroStatsPreference;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.OverriddenLocale;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * Declarative description of every page in the preferences window, built as JSON with each page stamped
 * with its translated group name.
 */
final class PreferencePages {

	/**
	 * Item key for the day-start choice on the other page; its value is a whole hour as a string,
	 * not a preference name from UserDefaults.
	 */
	static final String DAY_STARTING_HOUR_KEY = "dayStartingHour";
	/**
	 * 60 × 60 × 1000 = 3,600,000, which fits comfortably in an int, so the division in otherPage
	 * cannot overflow.
	 */
	static final int MILLIS_PER_HOUR = 60 * 60 * 1000;

	private PreferencePages() {
	}

	/** Builds the full page list, grouped. Translations and current preference values are read on each call. */
	static JsonArray buildPages() {
		// Every page object is created during this call and only this array holds it, so the
		// "group" properties added by appendGroup cannot leak into another build.
		JsonArray pages = new JsonArray();
		// appendGroup stamps each page with its macro group before adding it to the list.
		appendGroup(pages, "preferences.group.hands",
				handHistoriesPage(), roomsPage(), importExportPage(), handVerificationPage(), databasePage());
		appendGroup(pages, "preferences.group.looks",
				lookAndFeelPage(), languagePage(), currencyPage(), monitorsPage());
		appendGroup(pages, "preferences.group.hud",
				hudPage(), layoutsPage(), coloursPage(), iconsPage());
		appendGroup(pages, "preferences.group.sharkscope", sharkScopePage());
		appendGroup(pages, "preferences.group.app",
				accountPage(), otherPage(), tipsPage(), errorsPage());
		// The result has one entry per page argument above, in order: five hand pages, four look
		// pages, four HUD pages, one page from the fourth group, then four app pages.
		return pages;
	}

	/** The account page: the SharkScope account and the Poker Copilot licence in one place. */
	private static JsonObject accountPage() {
		// The id passed to findItem matches the page id, and the three keys follow it as the
		// entries findItem receives.
		return PreferenceItems.newSettingsItem("account", "preferences.account",
				PreferenceItems.arrayOf(PreferenceItems.findItem("account",
						"account.sharkscope", "account.licence", "account.licence.enterkey")));
	}

	/**
	 * Adds the given pages to the list, stamping each page with its translated {@code group} name.
	 */
	private static void appendGroup(JsonArray pages, String groupKey, JsonObject... groupPages) {
		// The group name is translated once per group and shared by all its pages, so every page
		// in a group carries the same label string.
		String group = Translations.get(groupKey);
		for (JsonObject page : groupPages) {
			// This mutates the caller's page object in place before it is added; the page builders
			// return new objects, so nothing else sees the change.
			page.addProperty("group", group);
			pages.add(page);
		}
	}

	// ---- Declarative pages -------------------------------------------------------------------

	private static JsonObject handHistoriesPage() {
		// When hand-tracking support is absent, this array receives a null in the toggle's slot
		// rather than a shorter argument list, so the remaining items keep their positions.
		return PreferenceItems.newSettingsItem("folders", "preferences.general.handhistories",
				PreferenceItems.arrayOf(
						PreferenceItems.customItem("folders"),
						// The hand tracking toggle is only offered when hand tracking is available.
						AppConstants.HAND_TRACKING_AVAILABLE ? PreferenceItems.toggleItem(UserDefaults.HAND_TRACKING_ENABLED, "preferences.general.handtrackingenabled", null) : null,
						PreferenceItems.toggleItem(UserDefaults.AUTO_DETECT, "preferences.general.autodetecthandhistoryfolders", null),
						PreferenceItems.toggleItem(UserDefaults.HH_FILE_ARCHIVE_ENABLED, "preferences.general.herohands.archive.enabled", null),
						PreferenceItems.toggleItem(UserDefaults.HH_FILE_ARCHIVE_MOVE_FILES, "preferences.general.herohands.archive.move.files", null)));
	}

	private static JsonObject currencyPage() {
		return PreferenceItems.newSettingsItem("currency", "preferences.general.currency",
				PreferenceItems.arrayOf(PreferenceItems.customItem("currency")));
	}

	private static JsonObject lookAndFeelPage() {
		return PreferenceItems.newSettingsItem("font", "preferences.lookandfeel",
				PreferenceItems.arrayOf(
						PreferenceItems.findItem("font", "fontwindow.title", "fontchooser.typeface", "fontchooser.size"),
						PreferenceItems.choiceItem(UserDefaults.CARD_DECK, "preferences.cards.deck", null, PreferenceItems.optionsArray(
								"four", Translations.get("preferences.cards.deck.four"),
								"two", Translations.get("preferences.cards.deck.two"))),
						PreferenceItems.choiceItem(UserDefaults.CARD_NIGHT_FACE, "preferences.cards.nightface", "preferences.cards.note", PreferenceItems.optionsArray(
								"dark", Translations.get("preferences.cards.nightface.dark"),
								"light", Translations.get("preferences.cards.nightface.light")))));
	}

	private static JsonObject coloursPage() {
		return PreferenceItems.newSettingsItem("colours", "preferences.hud.colours",
				PreferenceItems.arrayOf(
						PreferenceItems.customItem("colours"),
						PreferenceItems.numberItem(UserDefaults.COLOR_THRESHOLD, "preferences.hud.colorthreshold", null)));
	}

	private static JsonObject monitorsPage() {
		return PreferenceItems.newSettingsItem("monitors", "preferences.general.monitors",
				PreferenceItems.arrayOf(
						PreferenceItems.noteItem("hud.menu.tooltip.usedisplayscaling"),
						PreferenceItems.customItem("monitors")));
	}

	private static JsonObject languagePage() {
		// Language options are built here rather than through optionsArray because their count
		// depends on the supported locales.
		JsonArray languages = new JsonArray();
		// The automatic choice is always the first option; one option per supported locale
		// follows, in the order Translations.supportedLocales returns them.
		languages.add(localeOption(OverriddenLocale.AUTO));
		for (Locale locale : Translations.supportedLocales()) {
			languages.add(localeOption(OverriddenLocale.fromLocale(locale)));
		}
		return PreferenceItems.newSettingsItem("language", "preferences.language",
				PreferenceItems.arrayOf(
						PreferenceItems.choiceItem(UserDefaults.OVERRIDDEN_LOCALE, "preferences.general.language", null, languages),
						PreferenceItems.noteItem("preferences.general.language.china.japan.advice")));
	}

	private static JsonObject otherPage() {
		JsonArray hours = new JsonArray();
		// The loop runs for hours 0 through 12 inclusive, which gives 13 options.
		for (int hour = 0; hour <= 12; hour++) {
			JsonObject option = new JsonObject();
			// Value and label are the same decimal string, so the stored value for hour 7 is "7".
			option.addProperty("value", String.valueOf(hour));
			option.addProperty("label", String.valueOf(hour));
			hours.add(option);
		}
		// Integer division truncates toward zero: 18,000,000 ms gives 5, and 5,400,000 ms (1.5
		// hours) gives 1.
		int currentHour = Preferences.getInt(UserDefaults.DAY_STARTING_TIME_IN_MILLIS_OF_DAY) / MILLIS_PER_HOUR;
		// The day-start item uses choiceItemWithValue because its current value comes from the
		// hour computed above rather than from a stored preference under DAY_STARTING_HOUR_KEY.
		return PreferenceItems.newSettingsItem("other", "preferences.general.other",
				PreferenceItems.arrayOf(
						PreferenceItems.toggleItem(UserDefaults.USE_SMART_DATES, "preferences.general.usesmartdates", "preferences.general.usesmartdates.explanation"),
						PreferenceItems.toggleItem(UserDefaults.USE_24_HOUR_DATES, "preferences.general.use24HourTime", null),
						PreferenceItems.toggleItem(UserDefaults.CLOSE_WHEN_ROOM_FORBIDS_TOOLS, "preferences.general.closewhenroomforbidstools", "preferences.general.closewhenroomforbidstools.explanation"),
						PreferenceItems.choiceItemWithValue(DAY_STARTING_HOUR_KEY, "preferences.general.playingdaystartsat", "preferences.general.onlyappliestonewhands", String.valueOf(currentHour), hours)));
	}

	private static JsonObject handVerificationPage() {
		return PreferenceItems.newSettingsItem("handverification", "preferences.handverification",
				PreferenceItems.arrayOf(
						PreferenceItems.toggleItem(UserDefaults.HAND_VERIFICATION_AUTO_VERIFY, "preferences.handverification.autoverify", "preferences.handverification.autoverify.explanation"),
						PreferenceItems.toggleItem(UserDefaults.HAND_VERIFICATION_EXCLUDE_INVALID_FROM_STATS, "preferences.handverification.excludefromstats", "preferences.handverification.excludefromstats.explanation"),
						PreferenceItems.toggleItem(UserDefaults.HAND_VERIFICATION_AUTO_REPORT, "preferences.handverification.autoreport", "preferences.handverification.autoreport.explanation"),
						PreferenceItems.toggleItem(UserDefaults.LANGUAGE_SAMPLING_ALLOWED, "preferences.languagesampling", "preferences.languagesampling.explanation")));
	}

	private static JsonObject localeOption(OverriddenLocale locale) {
		JsonObject option = new JsonObject();
		// The stored value is the locale tag, while the visible label comes from toString, so
		// renaming a label does not change what is saved.
		option.addProperty("value", locale.getTag());
		option.addProperty("label", locale.toString());
		return option;
	}

	private static JsonObject hudPage() {
		return PreferenceItems.newSettingsItem("hud", "preferences.hud.general",
				PreferenceItems.arrayOf(
						PreferenceItems.toggleItem(UserDefaults.HUD_ENABLED, "preferences.hud.enable", null),
						PreferenceItems.toggleItem(UserDefaults.HUD_SHOW_PLAYER_NAMES, "preferences.hud.showplayernames", null),
						PreferenceItems.toggleItem(UserDefaults.HUD_SHOW_HAND_COUNT_AFTER_PLAYER_NAME, "preferences.hud.showhandcountwithplayername", null),
						PreferenceItems.toggleItem(UserDefaults.SHOW_HUD_LABELS, "preferences.hud.statisticlabels", null),
						PreferenceItems.toggleItem(UserDefaults.SHOW_TABLE_STATS_ON_HUD, "preferences.hud.showtablestats", null),
						PreferenceItems.toggleItem(UserDefaults.HUD_CONTROL_BAR_COMPACT, "preferences.hud.compactcontrolbar", "preferences.hud.compactcontrolbar.note"),
						PreferenceItems.toggleItem(UserDefaults.SHOW_MUCKED_CARDS_ON_HUD, "preferences.hud.showmuckedcards", null),
						PreferenceItems.toggleItem(UserDefaults.SHOW_COMMUNITY_CARDS_ON_HUD, "preferences.hud.showcommunitycards", null),
						PreferenceItems.toggleItem(UserDefaults.HUD_CREATE_VILLAIN_HERO_HUDS, "preferences.hud.createvillainhuds", null),
						PreferenceItems.toggleItem(UserDefaults.KEEP_HUD_ON_TOP_WHEN_OBSCRURED, "preferences.hud.keephudontopwhenobscured", null),
						PreferenceItems.toggleItem(UserDefaults.RESIZE_HUD_PANELS, "preferences.hud.resizehudpanels", null),
						PreferenceItems.toggleItem(UserDefaults.HUD_SHOWS_FRACTIONS, "preferences.hud.show.as.fractions", null),
						PreferenceItems.toggleItem(UserDefaults.HUD_SHOWS_PROBABILITIES, "preferences.hud.showprobabilitiesinsteadofstatistics", null),
						PreferenceItems.toggleItem(UserDefaults.HUD_BLENDED_ESTIMATES, "preferences.hud.blendedestimates", "preferences.hud.blendedestimates.note"),
						PreferenceItems.toggleItem(UserDefaults.SHOW_NO_STATS_FOR_SEAT_MESSAGE, "preferences.hud.shownostatsmessage", null),
						PreferenceItems.toggleItem(UserDefaults.HUD_IGNORE_TABLE_SIZE_RING_GAME_QUERIES, "preferences.hud.ignoretablesize.ringgames", null),
						PreferenceItems.toggleItem(UserDefaults.HUD_IGNORE_TABLE_SIZE_TOURNAMENT_QUERIES, "preferences.hud.ignoretablesize.tournaments", null),
						PreferenceItems.toggleItem(UserDefaults.SHOW_WINNINGS_ON_TABLE_HUDS, "preferences.hud.showwinningsontablehuds", null),
						PreferenceItems.toggleItem(UserDefaults.WEIGHTING_ACTIVE, "preferences.hud.enablestatisticweighting", null),
						PreferenceItems.numberItem(UserDefaults.WEIGHT_THRESHOLD, "preferences.hud.weightingthreshold", null),
						PreferenceItems.numberItem(UserDefaults.WEIGHT_FACTOR, "preferences.hud.weightingfactor", null),
						PreferenceItems.choiceItem(UserDefaults.HERO_STATS_PREFERENCE, "preferences.hud.herohud", null, heroStatsOptions()),
						PreferenceItems.choiceItem(UserDefaults.OPPONENTS_STATS_FOR_CURRENT_TABLE_ONLY, "preferences.hud.opponenthud", null, PreferenceItems.optionsArray(
								"false", Translations.get("preferences.hud.alltimestatistics"),
								"true", Translations.get("preferences.hud.currentsessionandtabletournamentstatistics"))),
						PreferenceItems.findItem("hudFont", "fontwindow.title", "hud.popup.fontsize")));
	}

	private static JsonArray heroStatsOptions() {
		JsonArray options = new JsonArray();
		// One option per enum constant, in declaration order; the stored value is name(), so
		// renaming a constant changes what is saved and matched.
		for (HeroStatsPreference preference : HeroStatsPreference.values()) {
			JsonObject option = new JsonObject();
			option.addProperty("value", preference.name());
			option.addProperty("label", preference.toString());
			options.add(option);
		}
		return options;
	}

	// ---- HUD refresh requirements ------------------------------------------------------------

	/** How much work a HUD setting change requires before the table is fully up to date. */
	public enum HudRefresh {

		/** No HUD refresh is needed. */
		NONE,

		/** Redraw the HUD. */
		REPAINT,

		/** The shown statistics themselves may have changed, so they are recalculated and then drawn. */
		RECALCULATE
	}

	/**
	 * The refresh a change to the preference named {@code key} requires. Any other setting declared on the
	 * HUD page needs a repaint.
	 */
	static HudRefresh hudRefreshFor(String key) {
		// These three decide which statistics are shown at all.
		if (UserDefaults.HUD_ENABLED.name().equals(key)
				|| UserDefaults.HERO_STATS_PREFERENCE.name().equals(key)
				|| UserDefaults.OPPONENTS_STATS_FOR_CURRENT_TABLE_ONLY.name().equals(key)) {
			// These three keys are on the HUD page, so they must be tested before the scan below,
			// which would otherwise answer REPAINT for them.
			return HudRefresh.RECALCULATE;
		}
		// The recent-hands count sits on the icons page, not the HUD page, so without this check
		// it would fall through to NONE.
		if (UserDefaults.ICON_RECENT_HANDS.name().equals(key)) {
			return HudRefresh.RECALCULATE;
		}
		// Both thresholds live on the colours and icons pages, so the HUD-page scan would not find
		// them; they only change how existing values are drawn.
		if (UserDefaults.COLOR_THRESHOLD.name().equals(key)
				|| UserDefaults.ICON_THRESHOLD.name().equals(key)) {
			return HudRefresh.REPAINT;
		}

		// The HUD page is rebuilt on every call just to read its keys, which also rereads its
		// translations and preference values.
		for (JsonElement item : hudPage().getAsJsonArray("settings")) {
			JsonObject entry = item.getAsJsonObject();
			// Entries without a "key" property, such as the font finder item, are skipped. A null
			// key never matches here or in the checks above, so null yields NONE.
			if (entry.has("key") && entry.get("key").getAsString().equals(key)) {
				return HudRefresh.REPAINT;
			}
		}
		// Reached for any key that is neither named above nor declared on the HUD page, for
		// example the card deck or language keys.
		return HudRefresh.NONE;
	}

	private static JsonObject layoutsPage() {
		return PreferenceItems.newSettingsItem("layouts", "preferences.hud.layouts",
				PreferenceItems.arrayOf(PreferenceItems.customItem("layouts")));
	}

	private static JsonObject iconsPage() {
		return PreferenceItems.newSettingsItem("icons", "preferences.hud.icons",
				PreferenceItems.arrayOf(
						PreferenceItems.numberItem(UserDefaults.ICON_THRESHOLD, "preferences.hud.iconthreshold", null),
						PreferenceItems.numberItem(UserDefaults.ICON_RECENT_HANDS, "preferences.hud.iconrecenthands", "preferences.hud.iconrecenthands.note"),
						PreferenceItems.noteItem("preferences.hud.icons.note"),
						PreferenceItems.customItem("icons")));
	}

	// ---- Mixed pages (declarative items plus one or more custom panels) ----------------------

	private static JsonObject roomsPage() {
		// The seat preferences built by WinamaxSeatPreferences come first on the page, ahead of
		// the custom rooms panel.
		return PreferenceItems.newSettingsItem("rooms", "preferences.pokerrooms",
				PreferenceItems.arrayOf(
						WinamaxSeatPreferences.buildSeatPreferences(),
						PreferenceItems.customItem("rooms")));
	}

	private static JsonObject sharkScopePage() {
		// Both option lists are built from enum values in declaration order; hero name modes store
		// name(), while search modes store their numeric getValue() as a string.
		JsonArray heroModes = new JsonArray();
		for (HeroNameMode mode : HeroNameMode.values()) {
			JsonObject option = new JsonObject();
			option.addProperty("value", mode.name());
			option.addProperty("label", mode.toString());
			heroModes.add(option);
		}
		JsonArray searchModes = new JsonArray();
		for (SearchMode mode : SearchMode.values()) {
			JsonObject option = new JsonObject();
			// For search modes the stored value is the number, not the constant name, so
			// reordering or renaming constants does not change what is saved.
			option.addProperty("value", String.valueOf(mode.getValue()));
			option.addProperty("label", mode.toString());
			searchModes.add(option);
		}
		// This page is created with newItem and a literal title instead of newSettingsItem with a
		// translation key; its two cache choices pass null for both label and note.
		return PreferenceItems.newItem("sharkscope", "SharkScope",
				PreferenceItems.arrayOf(
						PreferenceItems.toggleItem(UserDefaults.SHARK_SCOPE_ENABLED, "preferences.sharkscope.account", null),
						PreferenceItems.textItem(UserDefaults.SHARK_SCOPE_USERNAME, "preferences.sharkscope.email", null),
						PreferenceItems.customItem("sharkscopePassword"),
						PreferenceItems.toggleItem(UserDefaults.SHARKSCOPE_ENABLED_FOR_ZOOM, "preferences.sharkscope.enabledforzoom", null),
						PreferenceItems.numberItem(UserDefaults.SHARKSCOPE_MIN_HANDS, "preferences.sharkscope.minimumhandsbeforefetchinginfo", null),
						PreferenceItems.choiceItem(UserDefaults.SHARKSCOPE_SEARCH_MODE, "preferences.sharkscope.search.mode", null, searchModes),
						PreferenceItems.choiceItem(UserDefaults.SHARKSCOPE_SYNC_HERONAME_SEARCH_MODE, "preferences.sharkscope.heroname.mode.label", null, heroModes),
						PreferenceItems.choiceItem(UserDefaults.SHARKSCOPE_CACHE_DURATION_HOURS, null, null, PreferenceItems.optionsArray(
								"24", Translations.get("preferences.sharkscope.cacheplayerinfofor24hours"),
								"1", Translations.get("preferences.sharkscope.cacheplayerinfofor1hour"))),
						PreferenceItems.choiceItem(UserDefaults.SHARKSCOPE_CACHE_HERO_STATS, null, null, PreferenceItems.optionsArray(
								"1", Translations.get("preferences.sharkscope.showheroinfoandkeepincache"),
								"2", Translations.get("preferences.sharkscope.showheroinfoanddontcache"),
								"3", Translations.get("preferences.sharkscope.dontshowheroinfo"))),
						PreferenceItems.noteItem("preferences.sharkscopewillshowafterrestart")));
	}

	// ---- Small utility pages -----------------------------------------------------------------

	private static JsonObject tipsPage() {
		// The two action items carry an action id instead of a preference key, so they store
		// nothing directly and are told apart by that id.
		return PreferenceItems.newSettingsItem("tips", "preferences.tips",
				PreferenceItems.arrayOf(
						PreferenceItems.toggleItem(UserDefaults.TIPS_NEW_FEATURES, "preferences.tips.newfeatures", "preferences.tips.newfeatures.note"),
						PreferenceItems.actionItem("turnOffCurrentTips", "preferences.tips.turnoff", "preferences.tips.turnoff.note"),
						PreferenceItems.actionItem("resetTips", "preferences.tips.reset", "preferences.tips.reset.note")));
	}

	private static JsonObject importExportPage() {
		// The explicit String cast gives the null note a type, so this call resolves to the same
		// actionItem overload as the calls on the tips page that pass note keys.
		return PreferenceItems.newSettingsItem("importexport", "preferences.general.importexport",
				PreferenceItems.arrayOf(
						PreferenceItems.actionItem("importPreferences", "preferences.import", (String) null),
						PreferenceItems.actionItem("exportPreferences", "preferences.export", (String) null)));
	}

	private static JsonObject databasePage() {
		return PreferenceItems.newSettingsItem("database", "preferences.database",
				PreferenceItems.arrayOf(
						PreferenceItems.noteItem("preferences.database.instructions"),
						PreferenceItems.customItem("database")));
	}

	private static JsonObject errorsPage() {
		// The explanation key doubles as the item's note, so the page shows the reporting
		// instructions right under the toggle.
		return PreferenceItems.newSettingsItem("errors", "preferences.error.reporting",
				PreferenceItems.arrayOf(
						PreferenceItems.toggleItem(UserDefaults.ERROR_REPORTING_ALLOWED, "preferences.error.reporting.allowed", "preferences.error.reporting.instructions")));
	}
}
