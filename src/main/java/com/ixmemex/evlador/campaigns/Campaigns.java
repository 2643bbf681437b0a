package com.ixmemex.evlador.campaigns;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * The campaign parsing and the pure rules the display is built on: the date, brand and licence filters, the pick of
 * the banner and the pop-up, and the trial days in a campaign's text. Everything takes its date and its licence as
 * arguments.
 */
public final class Campaigns {

  /** The brand a build belongs to. */
  public enum Brand { PCP, SSD }

  /** The days after the last pop-up was shown before another may appear. */
  static final int POPUP_SUPPRESS_DAYS = 7;

  private Campaigns() {}

  public static List<Campaign> parseCampaigns(final String json) throws IOException {
    final JsonArray array;
    try {
      final JsonElement root = JsonParser.parseString(json);
      // A root that is an object without "campaigns" is rejected like an unparseable one.
      if (!root.isJsonObject() || !root.getAsJsonObject().has("campaigns")) {
        throw new IOException("not a campaign file");
      }
      // If "campaigns" is not an array this throws ClassCastException, turned into IOException
      // below.
      array = root.getAsJsonObject().getAsJsonArray("campaigns");
    } catch (final JsonParseException | IllegalStateException | ClassCastException e) {
      throw new IOException("not a campaign file: " + e.getMessage(), e);
    }
    final List<Campaign> campaigns = new ArrayList<>();
    for (final JsonElement element : array) {
      // An element that is not an object throws here, outside the catch above, and escapes as an
      // unchecked exception.
      final JsonObject o = element.getAsJsonObject();
      final JsonObject cta = o.has("cta") && o.get("cta").isJsonObject()
          ? o.getAsJsonObject("cta") : new JsonObject();
      campaigns.add(new Campaign(
          stringField(o, "id"),
          stringField(o, "title"),
          stringField(o, "text"),
          stringField(o, "image"),
          stringField(cta, "label"),
          stringField(cta, "url"),
          dateField(o, "starts"),
          dateField(o, "ends"),
          o.has("featured") && o.get("featured").getAsBoolean(),
          o.has("priority") ? o.get("priority").getAsInt() : 0,
          stringList(o, "brands"),
          stringList(o, "licences"),
          stringField(o, "placement").isEmpty() ? "page" : stringField(o, "placement")));
    }
    return campaigns;
  }

  /**
   * The campaigns live today for the brand with no licence known: a campaign restricted to some licences is then
   * held back.
   */
  public static List<Campaign> filterActive(final List<Campaign> campaigns, final Brand brand,
      final LocalDate today) {
    return filterActive(campaigns, brand, null, today);
  }

  /**
   * The campaigns live today, for the brand and the licence in hand, most pressing first: featured ahead of the rest,
   * then the higher priority.
   *
   * @param licence the user's licence label, or null when unknown.
   */
  public static List<Campaign> filterActive(final List<Campaign> campaigns, final Brand brand,
      final String licence, final LocalDate today) {
    final List<Campaign> active = new ArrayList<>();
    for (final Campaign c : campaigns) {
      // An empty brand list means every brand.
      if (!c.brands().isEmpty() && !c.brands().contains(brand.name())) continue;
      // Both ends of the date range are inclusive; a missing or unparseable date leaves that side
      // open.
      if (c.starts() != null && today.isBefore(c.starts())) continue;
      if (c.ends() != null && today.isAfter(c.ends())) continue;
      // An empty licence list means every licence; a restricted campaign needs a known, listed
      // licence.
      if (!c.licences().isEmpty() && (licence == null || !c.licences().contains(licence))) continue;
      active.add(c);
    }
    // Stable sort, so ties in featured and priority keep file order.
    active.sort(Comparator.comparing(Campaign::featured).reversed()
        .thenComparing(Comparator.comparingInt(Campaign::priority).reversed()));
    return active;
  }

  /** The banner to show right now: the first banner campaign that was not dismissed. */
  public static Campaign bannerFor(final List<Campaign> active, final Set<String> dismissed) {
    for (final Campaign c : active) {
      if ("banner".equals(c.placement()) && !dismissed.contains(c.id())) return c;
    }
    return null;
  }

  /**
   * The one pop-up to show, if any: none when one was already shown this session or when the last one was shown
   * less than seven days ago.
   *
   * @param popupShownAt the day the last pop-up was shown, or null when none was.
   */
  public static Campaign popupFor(final List<Campaign> active, final Set<String> dismissed,
      final LocalDate popupShownAt, final LocalDate today, final boolean alreadyShownThisSession) {
    // With shown-at 1 March, a pop-up may appear again from 8 March.
    if (alreadyShownThisSession || popupShownAt != null && today.isBefore(popupShownAt.plusDays(POPUP_SUPPRESS_DAYS))) {
      return null;
    }
    for (final Campaign c : active) {
      if ("popup".equals(c.placement()) && !dismissed.contains(c.id())) return c;
    }
    return null;
  }

  /** What a campaign means by a user's licence, in the names the file uses. */
  public static String licenceLabel(final int licenseType, final boolean fullAccount) {
    // A full account wins over whatever the licence type says.
    if (fullAccount) return "FULL";
    switch (licenseType) {
      case 1: return "FULL";
      case 5: return "SMALL_STAKES";
      case 6: return "MICRO_STAKES";
      case 3: return "TRIAL";
      case 4: return "TRIAL_PERIOD";
      case 2: return "REVOKED";
      default: return "NONE";
    }
  }

  /** The days of a trial cast into a campaign's text. */
  public static String fillTrialDays(final String text, final long daysLeft) {
    // Only the exact token "{trialDaysLeft}" is replaced; text without it is unchanged.
    return text.replace("{trialDaysLeft}", String.valueOf(daysLeft));
  }

  /** The days down to a campaign's end, -1 when it runs without one. */
  public static long daysRemaining(final Campaign campaign, final LocalDate today) {
    // 0 on the end day itself, negative once past it.
    return campaign.ends() == null ? -1 : ChronoUnit.DAYS.between(today, campaign.ends());
  }

  private static String stringField(final JsonObject o, final String name) {
    final JsonElement element = o.get(name);
    // A missing or null field reads as ""; an object or array value throws.
    return element == null || element.isJsonNull() ? "" : element.getAsString();
  }

  private static LocalDate dateField(final JsonObject o, final String name) {
    final String value = stringField(o, name);
    try {
      // An unparseable date reads as missing, leaving that side of the range open.
      return value.isEmpty() ? null : LocalDate.parse(value);
    } catch (final DateTimeParseException e) {
      return null;
    }
  }

  private static List<String> stringList(final JsonObject o, final String name) {
    final List<String> values = new ArrayList<>();
    if (o.has(name) && o.get(name).isJsonArray()) {
      for (final JsonElement element : o.getAsJsonArray(name)) {
        // Each element must be a plain value; a nested array or object throws.
        values.add(element.getAsString());
      }
    }
    return values;
  }
}
