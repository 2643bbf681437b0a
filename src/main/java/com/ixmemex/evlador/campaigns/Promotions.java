package com.ixmemex.evlador.campaigns;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.DemoMode;
import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.util.AppConstants;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The promotions for the desktop: the campaigns file is fetched from the configured address, the last good copy is
 * kept on disk for when it cannot be fetched, and it is filtered down to what should be shown this build, this user
 * and this day. Dismissals and the day of the last pop-up are saved in the app data.
 */
public final class Promotions {

  private Promotions() {}

  /**
   * What is showing this build: what the file offers now, filtered through the brand, the date and the user's
   * licence (trial days counted down into the text). When no file can be had, nothing is shown.
   *
   * <p>The set comes out pressing first: featured before routine, the higher priority before the lower.
   */
  public static List<Campaign> loadPromotions() {
    // The SSD build also counts as a full account when the licence label is worked out.
    final Campaigns.Brand brand = AppConstants.SSD_BUILD ? Campaigns.Brand.SSD : Campaigns.Brand.PCP;
    final String content = fetchCampaigns();
    if (content == null) return List.of();

    try {
      // Demo accounts are treated as licence type 1, full.
      final int licenseType = DemoMode.isDemoAccount() ? 1 : LicenseManager.updateLicenseStatus();
      final String licence = Campaigns.licenceLabel(licenseType, AppConstants.SSD_BUILD);
      // Only the two trial types count days; others put 0 into the text.
      final long trialDays = licenseType == 3 || licenseType == 4
          ? LicenseManager.getRemainingDays(licenseType) : 0;

      final List<Campaign> shown = new ArrayList<>();
      for (final Campaign campaign : Campaigns.filterActive(Campaigns.parseCampaigns(content), brand, licence,
          LocalDate.now())) {
        // Copied with trial days filled into title and text; every other field is kept.
        shown.add(new Campaign(campaign.id(),
            Campaigns.fillTrialDays(campaign.title(), trialDays),
            Campaigns.fillTrialDays(campaign.text(), trialDays),
            campaign.image(), campaign.ctaLabel(), campaign.ctaUrl(), campaign.starts(), campaign.ends(),
            campaign.featured(), campaign.priority(), campaign.brands(), campaign.licences(), campaign.placement()));
      }
      return shown;
    } catch (final IOException e) {
      Log.warning("Promotions: campaigns not readable: " + e.getMessage());
      return List.of();
    }
  }

  private static final Path DISMISSED_FILE =
      Path.of(AppConstants.DATA_DIR, "Promotions", "dismissed.json");

  /**
   * Unreadable or malformed file gives an empty set, so every campaign shows again.
   */
  public static synchronized Set<String> loadDismissedIds() {
    final Set<String> ids = new LinkedHashSet<>();
    try {
      if (Files.exists(DISMISSED_FILE)) {
        for (final JsonElement element : JsonParser.parseString(
            Files.readString(DISMISSED_FILE, StandardCharsets.UTF_8)).getAsJsonArray()) {
          ids.add(element.getAsString());
        }
      }
    } catch (final IOException | RuntimeException e) {
      Log.warning("Promotions: dismissed campaigns not readable: " + e.getMessage());
    }
    return ids;
  }

  public static synchronized void dismiss(final String campaignId) {
    final Set<String> ids = loadDismissedIds();
    // Already dismissed: nothing is written.
    if (!ids.add(campaignId)) return;
    final JsonArray array = new JsonArray();
    ids.forEach(array::add);
    try {
      Files.createDirectories(DISMISSED_FILE.getParent());
      Files.writeString(DISMISSED_FILE, array.toString(), StandardCharsets.UTF_8);
    } catch (final IOException e) {
      Log.warning("Promotions: dismissal not saved: " + e.getMessage());
    }
  }

  private static final Path POPUP_SHOWN_FILE =
      Path.of(AppConstants.DATA_DIR, "Promotions", "popup-shown.txt");

  /** The day the last pop-up was shown, or null when none is saved or it cannot be read. */
  public static synchronized LocalDate loadPopupShownDate() {
    try {
      return Files.exists(POPUP_SHOWN_FILE)
          ? LocalDate.parse(Files.readString(POPUP_SHOWN_FILE, StandardCharsets.UTF_8).trim())
          : null;
    } catch (final IOException | RuntimeException e) {
      // An unreadable date counts as never shown, so a pop-up may appear.
      return null;
    }
  }

  public static synchronized void savePopupShownDate(final LocalDate day) {
    try {
      Files.createDirectories(POPUP_SHOWN_FILE.getParent());
      Files.writeString(POPUP_SHOWN_FILE, day.toString(), StandardCharsets.UTF_8);
    } catch (final IOException e) {
      Log.warning("Promotions: pop-up date not saved: " + e.getMessage());
    }
  }

  /**
   * In demo mode the campaigns come from a file bundled beside this class; otherwise they are downloaded from the
   * configured address, falling back to the last saved copy.
   */
  private static String fetchCampaigns() {
    if (DemoMode.isDemo()) {
      try (final InputStream stream =
          Promotions.class.getResourceAsStream("demo-campaigns.json")) {
        // No bundled file means no campaigns, as with a failed download.
        return stream == null ? null : new String(stream.readAllBytes(), StandardCharsets.UTF_8);
      } catch (final IOException e) {
        return null;
      }
    }

    final String url = AppConfig.getProperty("campaigns_url");
    // No address configured: nothing is fetched and the saved copy is not read.
    if (url == null || url.isBlank()) return null;

    // A copy worth keeping replaces the last one; one that fails to download or to parse never does.
    final Path cache = Path.of(AppConstants.DATA_DIR, "Promotions", "campaigns.json");
    try {
      final String content = download(url);
      // Parsed only to validate; the result is thrown away and parsed again by the caller.
      Campaigns.parseCampaigns(content);   // refuse what the rules would refuse to read
      Files.createDirectories(cache.getParent());
      // Written beside the target first so a reader never sees a half-written cache.
      final Path tmp = cache.resolveSibling(cache.getFileName() + ".tmp");
      Files.writeString(tmp, content, StandardCharsets.UTF_8);
      // The atomic move may fail on some file systems; that lands in the catch and the old copy is
      // used.
      Files.move(tmp, cache, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
      return content;
    } catch (final IOException | RuntimeException e) {
      Log.info("Promotions: campaigns not fetched (" + e.getMessage() + "); the copy kept is used");
      try {
        return Files.exists(cache)
            ? Files.readString(cache, StandardCharsets.UTF_8) : null;
      } catch (final IOException ignored) {
        return null;
      }
    }
  }

  private static String download(final String url) throws IOException {
    final HttpClient client = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(15))
        .followRedirects(HttpClient.Redirect.NORMAL)
        .build();
    try {
      final HttpResponse<String> response = client.send(
          HttpRequest.newBuilder(URI.create(url))
              .header("Accept", "application/json")
              .timeout(Duration.ofSeconds(30))
              .GET().build(),
          HttpResponse.BodyHandlers.ofString());
      // Redirects are followed first; any final status other than 200 is a failure.
      if (response.statusCode() != 200) throw new IOException(response.statusCode() + " from " + url);
      return response.body();
    } catch (final InterruptedException e) {
      // Restores the interrupt flag before turning it into an IOException.
      Thread.currentThread().interrupt();
      throw new IOException("interrupted", e);
    }
  }
}
