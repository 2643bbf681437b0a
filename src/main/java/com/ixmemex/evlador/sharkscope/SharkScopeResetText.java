/*
 * Builds a translated label telling the user when SharkScope searches reset, shown in a given zone
 * and locale. The reset is taken to be the next midnight in Los Angeles time.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.translations.Translations;

import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

public class SharkScopeResetText {
    private static final ZoneId RESET_ZONE = ZoneId.of("America/Los_Angeles");

    public static String getResetText() {
        return getResetTextFor(ZoneId.systemDefault(), Locale.getDefault());
    }

    public static String getResetTextFor(ZoneId zone, Locale locale) {
        // Next midnight in Los Angeles: at 15:00 there, this is 00:00 on the following day, which
        // is then shifted to the target zone.
        ZonedDateTime resetAt = ZonedDateTime.now(RESET_ZONE).toLocalDate().plusDays(1).atStartOfDay(RESET_ZONE);
        ZonedDateTime localResetAt = resetAt.withZoneSameInstant(zone);
        final String resets = Translations.get("bottombar.sharkscope.resets");
        // When the reset falls exactly on local midnight, a fixed "12am" is used instead of the
        // locale's short time format.
        if (localResetAt.toLocalTime().equals(LocalTime.MIDNIGHT)) {
            return resets + " 12am";
        }
        String localResetTime = localResetAt.format(
                DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(locale));
        return resets + " " + localResetTime;
    }
}
