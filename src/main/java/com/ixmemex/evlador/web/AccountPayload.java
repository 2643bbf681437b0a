/*
 * Builds the JSON object for the account view from two sources: the SharkScope sign-in status and
 * the licence status, plus the translated labels the page shows. build assembles the licence
 * number, the days left and the holder, then hands them to licencePayload. licencePayload depends
 * only on its arguments and translations, so it can be called directly with any combination. In
 * demo mode, fixed values replace the live SharkScope state and licence 1 replaces the real
 * licence.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.DemoMode;
import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.sharkscope.BottomBarStatus;
import com.ixmemex.evlador.sharkscope.SharkScopeController;
import com.ixmemex.evlador.sharkscope.SharkScopeStatus;
import com.ixmemex.evlador.sharkscope.SharkScopeUserInfo;
import com.ixmemex.evlador.sharkscope.SignInState;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * The account payload: the SharkScope sign-in status and the Poker Copilot
 * licence status with what can be done about it.
 */
final class AccountPayload {

    private AccountPayload() {}

    /** The SharkScope status, the licence and their labels */
    static JsonObject build() {
        JsonObject payload = new JsonObject();

        // When this flag is set, licencePayload ignores the licence number: the kind is
        // SUBSCRIPTION, no holder is shown and both buttons are hidden.
        final boolean ssd = AppConstants.SSD;
        payload.add("sharkScope", sharkScopePayload());

        // A demo account is treated as licence 1, which maps to FULL and hides the enter-key and
        // buy buttons.
        final int licence = DemoMode.isDemoAccount() ? 1 : LicenseManager.getLicenseStatus();
        // only the trial states (3 and 4) have days left
        final long daysLeft = licence == 3 || licence == 4 ? LicenseManager.getRemainingDays(licence) : 0;
        // The empty holder in demo mode is blank, so licencePayload leaves the holder line empty
        // even though licence 1 would otherwise show it.
        final String holder = DemoMode.isDemoAccount() ? "" : LicenseManager.getLicenseHolder();
        payload.add("licence", licencePayload(licence, ssd, holder, daysLeft));

        final JsonObject labels = new JsonObject();
        labels.addProperty("sharkScope", Translations.get("account.sharkscope"));
        labels.addProperty("licence", Translations.get("account.licence"));
        labels.addProperty("signedOut", Translations.get("account.sharkscope.signedout"));
        labels.addProperty("refused", Translations.get("shell.sharkscope.refused"));
        labels.addProperty("fix", Translations.get("shell.sharkscope.fix"));
        labels.addProperty("settings", Translations.get("account.sharkscope.settings"));
        labels.addProperty("plans", Translations.get("account.sharkscope.plans"));
        labels.addProperty("enterKey", Translations.get("account.licence.enterkey"));
        labels.addProperty("buy", Translations.get("account.licence.buy"));
        payload.add("labels", labels);
        return payload;
    }

    /** The SharkScope sign-in state, status text and colours */
    private static JsonObject sharkScopePayload() {
        final JsonObject out = new JsonObject();

        // The demo branch returns before SharkScopeController is touched, so a demo account never
        // depends on a live SharkScope session.
        if (DemoMode.isDemoAccount()) {
            out.addProperty("signedIn", true);
            out.addProperty("refused", false);
            out.addProperty("user", "Demo player");
            out.add("parts", RichTextConverter.toRichText("Demo player \u00b7 <b>Gold</b> \u00b7 <b>1,000</b> searches left this month"));
            out.addProperty("ink", "rgb(107,78,0)");
            out.addProperty("fill", "rgb(247,231,176)");
            return out;
        }

        final SharkScopeUserInfo userInfo = SharkScopeController.getInstance().getUserInfo();
        // A null user info counts as signed out, in the same way as a user info that reports not
        // logged in.
        final boolean signedIn = userInfo != null && userInfo.getLoggedIn();
        out.addProperty("signedIn", signedIn);
        out.addProperty("refused", SharkScopeController.getSignInState() == SignInState.REFUSED);
        // The username is sent only when signed in; otherwise an empty string keeps the key
        // present for the page.
        out.addProperty("user", signedIn ? Preferences.getString(UserDefaults.SHARK_SCOPE_USERNAME) : "");
        // The status may be null, so each of the three reads below checks it and passes null on
        // instead of dereferencing it.
        final SharkScopeStatus info = BottomBarStatus.getStatusBarInfo(userInfo, SharkScopeController.getInstance().ensurePlanStatus());
        out.add("parts", RichTextConverter.toRichText(info == null ? null : info.getText()));
        out.addProperty("ink", RichTextConverter.toCssRgb(info == null ? null : info.getInkColour()));
        out.addProperty("fill", RichTextConverter.toCssRgb(info == null ? null : info.getFillColour()));
        return out;
    }

    /** The licence panel's title, detail and which buttons show */
    static JsonObject licencePayload(int licence, boolean ssd, String holder, long daysLeft) {
        final JsonObject out = new JsonObject();
        String kind;
        String detail = "";
        // This flag takes precedence over the licence number, whatever that number is.
        if (ssd) {
            kind = "SUBSCRIPTION";
            detail = Translations.get("account.licence.ssd");
        } else {
            // Any value not listed, such as 0 or 7, becomes NONE. The kind also selects the title
            // key below, so TRIAL_PERIOD looks up "account.licence.trial_period".
            kind = switch (licence) {
                case 1 -> "FULL";
                case 2 -> "REVOKED";
                case 3 -> "TRIAL";
                case 4 -> "TRIAL_PERIOD";
                case 5 -> "SMALL_STAKES";
                case 6 -> "MICRO_STAKES";
                case -1 -> "UNKNOWN";
                default -> "NONE";
            };
            // Only trial states get a days-left detail. build passes 0 for all other states, and
            // the value is not read for them.
            if (licence == 3 || licence == 4) {
                detail = Translations.get("account.licence.daysleft", daysLeft);
            } else if (licence == 5) {
                detail = Translations.get("account.licence.smallstakes.limit");
            } else if (licence == 6) {
                detail = Translations.get("account.licence.microstakes.limit");
            }
        }
        out.addProperty("kind", kind);
        out.addProperty("title", Translations.get("account.licence." + kind.toLowerCase(Locale.ROOT)));
        out.addProperty("detail", detail);
        // The holder is shown only for licences 1, 5 and 6 with a non-blank holder. For example, a
        // licence of 3 with a holder set still gets an empty string.
        final boolean showHolder = !ssd && holder != null && !holder.isBlank()
                && (licence == 1
                || licence == 5
                || licence == 6);
        out.addProperty("holder", showHolder ? Translations.get("account.licence.holder", holder) : "");
        // The enter-key button shows for every non-flagged licence except 1. Buy is also hidden
        // for -1, so licence -1 gives enterKey true and buy false.
        out.addProperty("enterKey", !ssd && licence != 1);
        out.addProperty("buy", !ssd && licence != 1
                && licence != -1);
        return out;
    }

}
