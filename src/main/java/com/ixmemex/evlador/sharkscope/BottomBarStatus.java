/*
 * Turns the SharkScope account state into a coloured HTML status line for the bottom bar.
 * buildStatusBarInfo does the work. From the user info it chooses pay-as-you-go, guest,
 * free-account or paid-plan text, and fills in translated text with the remaining searches and the
 * reset time. For paid plans it also appends a plan-end link from formatPlanEnd and uses colours
 * from pickColors. getStatusBarInfo wraps it with a catch-all error line, and getStatusBarInfoAt
 * adds a connection prefix plus a not-connected line when there is no user info.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.parser.logger.Log;

import java.awt.Color;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

public class BottomBarStatus {

    /**
     * Read once when the class is initialised, so a theme switched later is not reflected in
     * statuses built here; buildStatusBarInfo copies it into a local of the same name.
     */
    private static final boolean darkTheme = ThemeManager.getInstance().isNightViewMode();

    // Color palette per plan tier, for light and dark theme
    private static final Color LIGHT_BLUE_BG = new Color(0xE7, 0xF0, 0xF8);
    /**
     * Together with LIGHT_BLUE_BG, these four colour the not-connected, guest and free-account
     * states; the tier groups below are reached only through pickColors.
     */
    private static final Color DEEP_BLUE     = new Color(0x24, 0x50, 0x6F);
    private static final Color NAVY          = new Color(0x12, 0x21, 0x30);
    private static final Color STEEL_BLUE    = new Color(0xA9, 0xC4, 0xDA);

    /**
     * Bronze-tier colours, also chosen for a plan named exactly "shared" in any case.
     */
    private static final Color CREAM         = new Color(0xEF, 0xDC, 0xC8);
    private static final Color BROWN         = new Color(0x6E, 0x44, 0x1C);
    private static final Color DARK_BROWN    = new Color(0x43, 0x30, 0x1C);
    private static final Color TAN           = new Color(0xE0, 0xB1, 0x84);

    private static final Color PALE_GREY     = new Color(0xE6, 0xEB, 0xF0); // Silver light
    private static final Color SLATE         = new Color(0x4A, 0x59, 0x67); // Silver light text
    private static final Color DARK_SLATE    = new Color(0x2B, 0x3A, 0x48); // Silver dark bg
    private static final Color LIGHT_SLATE   = new Color(0xC2, 0xD0, 0xDD); // Silver dark text

    private static final Color PALE_YELLOW   = new Color(0xF7, 0xE7, 0xB0); // Gold light
    private static final Color DARK_GOLD     = new Color(0x6B, 0x4E, 0x00); // Gold light text
    private static final Color DARK_OLIVE    = new Color(0x45, 0x3A, 0x12); // Gold dark bg
    private static final Color GOLD          = new Color(0xEC, 0xD0, 0x7A); // Gold dark text

    private static final Color ICE           = new Color(0xDF, 0xE6, 0xEE); // Platinum light
    private static final Color GRAPHITE      = new Color(0x39, 0x48, 0x5C); // Platinum light text
    private static final Color DARK_GRAPHITE = new Color(0x2A, 0x34, 0x41); // Platinum dark bg
    private static final Color MIST          = new Color(0xC3, 0xD0, 0xDD); // Platinum dark text

    private static final Color PALE_CYAN    = new Color(0xDA, 0xEC, 0xF3); // Diamond light
    private static final Color TEAL         = new Color(0x1F, 0x5A, 0x70); // Diamond light text
    private static final Color DARK_TEAL    = new Color(0x12, 0x36, 0x42); // Diamond dark bg
    private static final Color SKY          = new Color(0x8F, 0xD0, 0xE0); // Diamond dark text

    private static final Color PALE_GREEN   = new Color(0xE5, 0xEF, 0xE4); // Default light
    private static final Color FOREST       = new Color(0x2F, 0x5A, 0x2A); // Default light text
    private static final Color DARK_FOREST  = new Color(0x1E, 0x33, 0x26); // Default dark bg
    private static final Color SAGE         = new Color(0x93, 0xD0, 0x9F); // Default dark text

    /**
     * Any exception thrown while building is logged and replaced by a white/black error line,
     * prefixed with the username when user info is present. A null user info is not turned into
     * text here: buildStatusBarInfo's null result is returned as is.
     */
    public static SharkScopeStatus getStatusBarInfo(SharkScopeUserInfo sharkScopeUserInfo, PlanStatus planStatus) {
        try {
            return buildStatusBarInfo(sharkScopeUserInfo, planStatus, DateTime.now());
        } catch (Exception e) {
            Log.error("Error getting SharkScope status bar info: " + e.getMessage());
            return new SharkScopeStatus((sharkScopeUserInfo != null ? sharkScopeUserInfo.getUsername() + " - " : "") + "Error: cannot get subscription status", Color.WHITE, Color.BLACK);
        }
    }

    // Builds status text for a provided DateTime 'today'
    public static SharkScopeStatus getStatusBarInfoAt(SharkScopeUserInfo sharkScopeUserInfo, PlanStatus planStatus, DateTime today) {
        // There is no try/catch here, so exceptions from buildStatusBarInfo reach the caller.
        SharkScopeStatus base = buildStatusBarInfo(sharkScopeUserInfo, planStatus, today);

        // base is null only when sharkScopeUserInfo is null; that case shows a not-connected line
        // with a connect action and a pricing link, in the guest colours.
        if (base == null) {
            boolean fallbackDark = darkTheme;
            String notConnectedText = Translations.translate("bottombar.sharkscope.notconnected") + " "
                    + Translations.translate("bottombar.sharkscope.notconnected.line")
                    + " — <a href=\"copilot:connect\"><b>" + Translations.translate("bottombar.sharkscope.connect") + "</b></a>"
                    + " · <a href=\"https://www.sharkscope.com/pricing\"><b>" + Translations.translate("bottombar.sharkscope.see_plans") + "</b></a>";
            return new SharkScopeStatus(notConnectedText, fallbackDark ? STEEL_BLUE : DEEP_BLUE, fallbackDark ? NAVY : LIGHT_BLUE_BG);
        }

        // Reaching this point means sharkScopeUserInfo is non-null; the base colours are passed on
        // in the same argument order they came out of base.
        boolean isLoggedIn = sharkScopeUserInfo.getLoggedIn();
        String connectionPrefix = Translations.translate(
                isLoggedIn ? "bottombar.sharkscope.connected" : "bottombar.sharkscope.notconnected");

        String combinedText = connectionPrefix + " · " + base.getText();
        return new SharkScopeStatus(combinedText, base.getForegroundColor(), base.getBackgroundColor());
    }

    /**
     * Returns null for null user info; otherwise the text is built from HTML fragments (bold
     * counts, anchor links) joined by " · " and " — " separators.
     */
    public static SharkScopeStatus buildStatusBarInfo(SharkScopeUserInfo sharkScopeUserInfo, PlanStatus planStatus, DateTime today) {
        if (sharkScopeUserInfo == null) {
            return null;
        }

        // Common data
        String username = sharkScopeUserInfo.getUsername();
        Locale locale = Locale.getDefault();
        ZoneId zoneId = ZoneId.systemDefault();
        boolean darkTheme = BottomBarStatus.darkTheme;

        boolean isLoggedIn = sharkScopeUserInfo.getLoggedIn();
        boolean hasStandAloneTicket = sharkScopeUserInfo.hasStandAloneTicket();
        SubscriptionPlan primarySubscription = sharkScopeUserInfo.getPrimarySubscription();

        // "Has plan": a real plan (>= 100 searches), not guest and not free-account
        boolean hasPlan = isLoggedIn && primarySubscription != null && primarySubscription.getSearchLimit() >= 100;

        // Negative counts are clamped, so -3 shows as 0; the integer formatter groups digits per
        // locale, so 1234 becomes "1,234" in an English locale.
        int remaining = Math.max(0, sharkScopeUserInfo.getRemainingSearches());
        String remainingText = "<b>" + NumberFormat.getIntegerInstance(locale).format(remaining) + "</b>";
        String resetLeftText = SharkScopeResetText.getResetTextFor(zoneId, locale);

        StringBuilder textBuilder = new StringBuilder();
        Color bgColor;
        Color textColor;

        // Username and stand-alone badge form the prefix for the free-account, paid-plan and
        // ticket-holding guest texts; pay-as-you-go and guests without a ticket discard it.
        if (StringUtils.isNotBlank(username)) {
            textBuilder.append(username);
        }
        // Stand-alone ticket badge appended (informative)
        if (hasStandAloneTicket) {
            String standAloneLabel = Translations.translate("bottombar.sharkscope.standalone");
            textBuilder.append(" (").append(standAloneLabel).append(")");
        }

        String planName = primarySubscription.getName();

        // PayAsYouGo special-case: show username + remaining + plan name only
        if ("PayAsYouGo".equalsIgnoreCase(planName)) {
            String payAsYouGoText = Translations.translate("bottombar.sharkscope.payasyougo", username, remaining, planName);
            Color[] pay = pickColors(planName, darkTheme);
            bgColor = pay[0];
            textColor = pay[1];
            return new SharkScopeStatus(payAsYouGoText, textColor, bgColor);
        }

        // A guest holding a stand-alone ticket keeps only the username and badge prefix; without a
        // ticket the prefix is cleared and replaced by guest text with free searches, reset time,
        // and pricing and sign-up links.
        if (!isLoggedIn) {
            bgColor = darkTheme ? STEEL_BLUE : DEEP_BLUE;
            textColor = darkTheme ? NAVY : LIGHT_BLUE_BG;
            if (!hasStandAloneTicket) {
                textBuilder.setLength(0); // clear
                textBuilder.append(Translations.translate("bottombar.sharkscope.guest"))
                        .append(" · ")
                        .append(Translations.translate("bottombar.sharkscope.free_searches_left_today", remainingText))
                        .append(" · ")
                        .append(resetLeftText)
                        .append(" — ")
                        .append("<a href=\"https://www.sharkscope.com/pricing\"><b>").append(Translations.translate("bottombar.sharkscope.see_plans")).append("</b></a>")
                        .append(" · ")
                        .append("<a href=\"copilot:signup\"><b>").append(Translations.translate("bottombar.sharkscope.create_free_account")).append("</b></a>");
            }
        } else {
            // Logged in but not a paid plan -> Free Account
            if (!hasPlan) {
                bgColor = darkTheme ? STEEL_BLUE : DEEP_BLUE;
                textColor = darkTheme ? NAVY : LIGHT_BLUE_BG;

                textBuilder.append(" · ")
                        .append(Translations.translate("bottombar.sharkscope.free_account"))
                        .append(" · ")
                        .append(Translations.translate("bottombar.sharkscope.searches_left_today", remainingText))
                        .append(" · ")
                        .append(resetLeftText)
                        .append(" — ")
                        .append("<a href=\"https://www.sharkscope.com/pricing\"><b>")
                        .append(Translations.translate("bottombar.sharkscope.see_plans"))
                        .append("</b></a>");
            } else {
                // Has plan: display plan colors and remaining searches; include plan end hint if available
                textBuilder.append(" · ");
                String planNameLogged = primarySubscription.getName();
                // The period is matched case-insensitively; a monthly plan shows only the searches
                // left this month, and any other period shows the daily count plus the reset time.
                boolean monthly = "MONTHLY".equalsIgnoreCase(primarySubscription.getPeriod());
                textBuilder.append(planNameLogged).append(" · ");
                if (monthly) {
                    textBuilder.append(Translations.translate("bottombar.sharkscope.searches_left_this_month", remainingText));
                } else {
                    textBuilder.append(Translations.translate("bottombar.sharkscope.searches_left_today", remainingText))
                            .append(" · ")
                            .append(resetLeftText);
                }

                // Plan-end hint using dedicated plan status info when available
                if (planStatus != null && planStatus.getExpiryEpochSeconds() > 0) {
                    String planEnd = formatPlanEnd(planStatus, zoneId, locale);
                    if (!planEnd.isEmpty()) {
                        textBuilder.append(planEnd);
                    }
                }

                // Indices here are read as text=colors[0] and bg=colors[1], then passed to the
                // constructor as (text, bg, text) in the order of the return below (bgColor, textColor).
                Color[] colors = pickColors(planNameLogged, darkTheme);
                textColor = colors[0];
                bgColor = colors[1];
            }
        }

        // Guest and free-account colours sit in the same argument positions as in the
        // not-connected fallback of getStatusBarInfoAt.
        return new SharkScopeStatus(textBuilder.toString(), bgColor, textColor);
    }

    /**
     * Builds " · <b>end</b> — <a href=link><b>action</b></a>". The expiry epoch seconds are placed
     * in the given zone and compared with today's date in that zone. An expiry later on the
     * current day reads as ends-today, while one on 20 October is formatted "20 Oct" in an English
     * locale and passed to the plan_ends message.
     */
    private static String formatPlanEnd(PlanStatus planStatus, ZoneId zoneId, Locale locale) {
        ZonedDateTime expiryZdt = Instant.ofEpochSecond(planStatus.getExpiryEpochSeconds()).atZone(zoneId);
        LocalDate todayDate = LocalDate.now(zoneId);
        String endLabel;
        if (expiryZdt.toLocalDate().isEqual(todayDate)) {
            endLabel = Translations.translate("bottombar.sharkscope.plan_ends_today");
        } else {
            // Day and short month without year (e.g., "20 Oct"), inserted into the localized message
            String datePart = expiryZdt.format(DateTimeFormatter.ofPattern("d MMM", locale));
            endLabel = Translations.translate("bottombar.sharkscope.plan_ends", datePart);
        }

        // Plan end hint + action
        boolean notRenewed = "NOT_RENEWED".equalsIgnoreCase(planStatus.getRenewalStatus());
        String actionLabel = notRenewed ? Translations.translate("bottombar.sharkscope.keep_my_plan")
                : Translations.translate("bottombar.sharkscope.renew");

        String encodedPlan = urlEncode(planStatus.getPlanCode() != null ? planStatus.getPlanCode() : "");
        String months = String.valueOf(planStatus.getMonths());
        String actionLink;

        String planId = planStatus.getPlanId();
        String renewPlanId = planStatus.getRenewPlanId();
        // The keep-plan link is used only when the plan is not renewed and has a non-empty plan id
        // equal to the renew plan id. Otherwise a checkout link is built from the URL-encoded plan
        // code (empty when null) and the month count, e.g. code "Gold Plan" with 3 months gives
        // plan=Gold+Plan&months=3.
        boolean usePlanId = notRenewed && planId != null && !planId.isEmpty() && planId.equals(renewPlanId);

        if (usePlanId) {
            actionLink = "https://www.sharkscope.com/account/subscriptions?keepplan=" + urlEncode(planId);
        } else {
            actionLink = "https://www.sharkscope.com/checkout?plan=" + encodedPlan + "&months=" + months;
        }

        return " · <b>" + endLabel + "</b> — <a href=\"" + actionLink + "\"><b>" + actionLabel + "</b></a>";
    }

    private static Color[] pickColors(String planName, boolean darkTheme) {
        // Lowercasing with a fixed English locale keeps matching independent of the default
        // locale; null becomes "" and falls through to the default green pair.
        String name = planName == null ? "" : planName.toLowerCase(Locale.ENGLISH);
        // The first match wins, so a name containing both "silver" and "gold" gets silver colours;
        // each pair holds the palette's background-labelled colour first and its text-labelled
        // colour second.
        if (name.equals("shared") || name.contains("bronze")) {
            return darkTheme ? new Color[]{DARK_BROWN, TAN} : new Color[]{CREAM, BROWN};
        } else if (name.contains("silver")) {
            return darkTheme ? new Color[]{DARK_SLATE, LIGHT_SLATE} : new Color[]{PALE_GREY, SLATE};
        } else if (name.contains("gold")) {
            return darkTheme ? new Color[]{DARK_OLIVE, GOLD} : new Color[]{PALE_YELLOW, DARK_GOLD};
        } else if (name.contains("platinum")) {
            return darkTheme ? new Color[]{DARK_GRAPHITE, MIST} : new Color[]{ICE, GRAPHITE};
        } else if (name.contains("diamond")) {
            return darkTheme ? new Color[]{DARK_TEAL, SKY} : new Color[]{PALE_CYAN, TEAL};
        } else {
            return darkTheme ? new Color[]{DARK_FOREST, SAGE} : new Color[]{PALE_GREEN, FOREST};
        }
    }

    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
