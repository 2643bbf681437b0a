/*
 * Builds a GET request for a range of USD-based daily rates and sends it on one shared HttpClient.
 * The request carries the current Unix time in seconds and a digest of that time joined with a
 * configured key as query parameters. A 200 response body is turned into an ExchangeRates snapshot
 * by parseRates. Interruption, any non-200 status and a malformed body all surface to the caller
 * as IOException.
 */
package com.ixmemex.evlador.currency;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.util.Digests;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Map;
import java.util.TreeMap;

/** Fetches daily USD-based exchange rates from the configured endpoint, signing each request
 *  with a timestamp. */
public final class ExchangeRateClient {

    private final HttpClient client = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10)).build();

    /** Fetches the rates for the days from {@code from} to {@code to}. */
    public ExchangeRates fetchRates(LocalDate from, LocalDate to) throws IOException {
        String base = AppConfig.getProperty("fx_rates_url");
        String key = AppConfig.getProperty("hand_distribution_code");
        // Whole seconds since the epoch. The same string is sent as t and hashed ahead of the key,
        // so the two values always agree.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // LocalDate prints as ISO yyyy-mm-dd, which is the form sent for from and to.
        String url = base + "?from=" + from + "&to=" + to
                + "&t=" + timestamp + "&a=" + Digests.sha1Hex(timestamp + key);
        HttpResponse<String> response;
        try {
            response = client.send(HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(30))
                    .GET().build(), HttpResponse.BodyHandlers.ofString());
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers up the stack still see the interruption, then
            // wraps it so they only need to handle IOException.
            Thread.currentThread().interrupt();
            throw new IOException("interrupted fetching exchange rates", e);
        }
        // Only 200 counts as success; any other status, other 2xx codes included, fails without
        // reading the body.
        if (response.statusCode() != 200) {
            throw new IOException("exchange rates: " + response.statusCode() + " from " + base);
        }
        return parseRates(response.body());
    }

    /**
     * Parses a body of the form
     * <pre>{"base":"USD","days":[{"date":"yyyy-mm-dd","rates":{"CAD":1.36,"CHF":0.78}}]}</pre>
     */
    static ExchangeRates parseRates(String json) throws IOException {
        try {
            JsonObject body = JsonParser.parseString(json).getAsJsonObject();
            // A body with no base is taken as USD. This IOException is not a RuntimeException, so
            // it leaves the try unwrapped.
            if (body.has("base") && !"USD".equals(body.get("base").getAsString())) {
                throw new IOException("exchange rates are not in USD");
            }
            // Each withDay returns a new snapshot, and a repeated date replaces that day's earlier
            // rates. start and end stay null because EMPTY has none and withDay keeps them.
            ExchangeRates result = ExchangeRates.EMPTY;
            for (JsonElement element : body.getAsJsonArray("days")) {
                JsonObject day = element.getAsJsonObject();
                Map<String, Double> rates = new TreeMap<>();
                for (Map.Entry<String, JsonElement> rate : day.getAsJsonObject("rates").entrySet()) {
                    // A non-numeric value throws here and is reported below as a shape error. For
                    // example, 0 and NaN are dropped while 1.36 is kept.
                    double units = rate.getValue().getAsDouble();
                    // Non-positive or non-finite rates are skipped, as conversion divides by them.
                    if (units > 0 && Double.isFinite(units)) {
                        rates.put(rate.getKey(), units);
                    }
                }
                result = result.withDay(LocalDate.parse(day.get("date").getAsString()), rates);
            }
            return result;
        } catch (RuntimeException e) {
            // Any shape error in the body is reported as an IOException.
            throw new IOException("exchange rates are not in the agreed shape", e);
        }
    }
}
