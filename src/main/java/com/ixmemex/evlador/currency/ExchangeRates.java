package com.ixmemex.evlador.currency;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * Daily USD-based exchange rates as an immutable snapshot, together with the range of days
 * that has been fetched.
 */
public final class ExchangeRates {

    /**
     * The empty snapshot has null start and end; extendRange and missingRanges read a null start
     * as "nothing covered yet".
     */
    public static final ExchangeRates EMPTY = new ExchangeRates(new TreeMap<>(), null, null);

    private static final String BASE_CURRENCY = "USD";

    private final NavigableMap<LocalDate, Map<String, Double>> rates;
    private final LocalDate start;
    private final LocalDate end;

    private ExchangeRates(NavigableMap<LocalDate, Map<String, Double>> rates,
                          LocalDate start, LocalDate end) {
        this.rates = rates;
        this.start = start;
        this.end = end;
    }

    public ExchangeRates withDay(LocalDate day, Map<String, Double> dayRates) {
        TreeMap<LocalDate, Map<String, Double>> updated = new TreeMap<>(this.rates);
        // The day's map is copied, so later changes by the caller do not reach the snapshot; a
        // null key or value throws.
        updated.put(day, Map.copyOf(dayRates));
        return new ExchangeRates(updated, start, end);
    }

    public ExchangeRates merge(ExchangeRates more) {
        TreeMap<LocalDate, Map<String, Double>> updated = new TreeMap<>(this.rates);
        // Days in both snapshots take the rates from the argument; the covered range stays this
        // one's.
        updated.putAll(more.rates);
        return new ExchangeRates(updated, start, end);
    }

    /** Widens the covered range by the given days when they touch or overlap it. */
    public ExchangeRates extendRange(LocalDate from, LocalDate to) {
        if (start == null) {
            return new ExchangeRates(rates, from, to);
        }
        // A range that neither touches nor overlaps replaces the covered one only when it starts earlier.
        if (from.isAfter(end.plusDays(1)) || to.isBefore(start.minusDays(1))) {
            // Example: covered 10–20 Mar, new 1–5 Mar gives 1–5 Mar; new 25–30 Mar keeps 10–20
            // Mar.
            return from.isBefore(start) ? new ExchangeRates(rates, from, to) : this;
        }
        // Example: covered 10–20 Mar, new 21–25 Mar touches it and gives 10–25 Mar.
        return new ExchangeRates(rates, from.isBefore(start) ? from : start, to.isAfter(end) ? to : end);
    }

    public NavigableMap<LocalDate, Map<String, Double>> getRates() {
        return Collections.unmodifiableNavigableMap(rates);
    }

    public LocalDate getStart() {
        return start;
    }

    public LocalDate getEnd() {
        return end;
    }

    /** A currency's units per US dollar on a date, taking the nearest rate at or before it. */
    public Double rateOn(String isoCode, LocalDate day) {
        String code = normalize(isoCode);
        if (code == null) {
            return null;
        }
        if (BASE_CURRENCY.equals(code)) {
            return 1.0;
        }
        // Walks back one day at a time until a day holds this currency, so a currency missing from
        // recent days takes its last known rate.
        for (Map.Entry<LocalDate, Map<String, Double>> entry = rates.floorEntry(day);
             entry != null;
             entry = rates.lowerEntry(entry.getKey())) {
            Double rate = entry.getValue().get(code);
            if (rate != null) {
                return rate;
            }
        }
        return null;
    }

    /** The amount in {@code to}, rounded to a whole amount — or {@code null} when a rate is
     *  missing for either currency. */
    public Long convert(long amount, String from, String to, LocalDate day) {
        Double fromRate = rateOn(from, day);
        Double toRate = rateOn(to, day);
        if (fromRate == null || toRate == null) {
            return null;
        }
        // Divides first to reach US dollars, then multiplies. Example: 1000 at EUR 0.9 to CAD 1.35
        // is 1000 / 0.9 * 1.35 = 1500.
        return Math.round(amount / fromRate * toRate);
    }

    /** An upper-case three-letter code, or null for anything else; T$ counts as US dollars. */
    private static String normalize(String code) {
        if (code == null) {
            return null;
        }
        // Locale.ROOT keeps the upper-casing the same in every locale, for example under Turkish
        // dotted and dotless i.
        String trimmed = code.trim().toUpperCase(Locale.ROOT);
        if ("T$".equals(trimmed)) {
            return BASE_CURRENCY;
        }
        return trimmed.matches("[A-Z]{3}") ? trimmed : null;
    }
}
