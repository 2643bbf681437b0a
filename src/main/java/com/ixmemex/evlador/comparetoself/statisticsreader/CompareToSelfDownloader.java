/*
 * download fetches the configured URL with Java's HttpClient and parses the whole JSON answer into
 * ValuePair and PlayerDistribution2 lists. Only then does it store both lists in one job on the
 * DatabaseServer thread. Because parsing finishes before anything is stored, a malformed step or
 * an unknown option ends the download with nothing written.
 */
package com.ixmemex.evlador.comparetoself.statisticsreader;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.comparetoself.CompareToSelfOption;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.PlayerDistribution2;
import com.ixmemex.evlador.database.customformulas.StatisticsCalc;
import com.evlador.parser.logger.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Downloads the population statistics and distributions that the global comparison sets the
 * hero's figures against, from {@code statistics_url}, and stores them in the database.
 *
 * <p>The answer is a JSON object: {@code statistics} maps names to values, and
 * {@code distributions} lists steps with {@code distribution}, {@code option}, {@code step},
 * {@code min}, {@code max} and {@code count}.
 */
public class CompareToSelfDownloader {

    private static final CompareToSelfDownloader instance = new CompareToSelfDownloader();

    public static CompareToSelfDownloader getInstance() {
        return instance;
    }

    public void download() throws IOException, InterruptedException {
        final String url = AppConfig.getProperty("statistics_url");
        // A missing property fails as an IOException, the same type as a network error, so callers
        // handle both alike.
        if (url == null) {
            throw new IOException("No statistics_url configured");
        }
        // Makes a new client for each download. The 30-second timeout limits how long this request
        // waits for the response.
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(30)).GET().build(), HttpResponse.BodyHandlers.ofString());
        // Any status other than 200 is a failure, including redirects, which the default client
        // does not follow. The body is not read in that case.
        if (response.statusCode() != 200) {
            throw new IOException("Statistics server answered " + response.statusCode());
        }
        // Text that is not a JSON object throws an unchecked exception from Gson, not an
        // IOException.
        JsonObject body = JsonParser.parseString(response.body()).getAsJsonObject();

        final List<ValuePair> statistics = new ArrayList<>();
        if (body.has("statistics")) {
            for (Map.Entry<String, JsonElement> entry : body.getAsJsonObject("statistics").entrySet()) {
                // Values are kept as text: the number 12.5 becomes "12.5" and a JSON null becomes
                // a null value.
                statistics.add(new ValuePair(entry.getKey(), entry.getValue().isJsonNull() ? null : entry.getValue().getAsString()));
            }
        }
        final List<PlayerDistribution2> distributions = new ArrayList<>();
        if (body.has("distributions")) {
            for (JsonElement element : body.getAsJsonArray("distributions")) {
                JsonObject step = element.getAsJsonObject();
                // valueOf throws for an option name the enum lacks. A missing field gives null,
                // which fails on getAsString. Either case ends the whole download.
                distributions.add(new PlayerDistribution2(step.get("distribution").getAsString(),
                        CompareToSelfOption.valueOf(step.get("option").getAsString()),
                        step.get("step").getAsInt(),
                        new BigDecimal(step.get("min").getAsString()),
                        new BigDecimal(step.get("max").getAsString()),
                        step.get("count").getAsInt()));
            }
        }
        // submitAndWait blocks until the database job ends. Statistics are always stored, even as
        // an empty list, while storeDistributions is skipped when the answer had no steps.
        DatabaseServer.getInstance().submitAndWait(() -> {
            StatisticsCalc.storeStatistics(statistics);
            if (!distributions.isEmpty()) {
                StatisticsCalc.storeDistributions(distributions);
            }
            return null;
        });
        Log.info("Downloaded " + statistics.size() + " statistics and " + distributions.size() + " distribution steps.");
    }
}
