/*
 * Builds StatisticDefinition text for hand-player facts, HUD statistics and chart statistics from
 * three UTF-8 properties resources, which are loaded once when the class initialises. Keys take
 * the form name.field, and any field without an entry becomes an empty string. A HUD definition
 * falls back to text composed from its numerator and denominator facts' entries.
 * getDefinedStatisticNames lists the name prefixes present in one resource.
 */
package com.ixmemex.evlador.statistics;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

public final class StatisticDefinitions {

    /**
     * These paths have no leading slash, so Class.getResourceAsStream resolves them relative to
     * this class's package. They are also switch case labels in getDefinedStatisticNames, so they
     * must stay compile-time constants.
     */
    static final String handPlayerFactsPath = "definitions/hand-player-facts.properties";
    static final String hudStatisticsPath = "definitions/hud-statistics.properties";
    static final String chartStatisticsPath = "definitions/chart-statistics.properties";
    /**
     * Loaded during static initialisation. A missing or unreadable resource throws
     * IllegalStateException here, which makes the whole class fail to initialise.
     */
    private static final Properties handPlayerFacts = loadProperties(handPlayerFactsPath);
    private static final Properties hudStatistics = loadProperties(hudStatisticsPath);
    private static final Properties chartStatistics = loadProperties(chartStatisticsPath);
    /**
     * Default sample text for percentage HUD statistics that have a numerator fact but no sample
     * entry of their own.
     */
    private static final String SAMPLE_WARNING =
            "Read with caution under 30 opportunities; treat as settled from around 200.";

    private StatisticDefinitions() {
    }

    public static StatisticDefinition getHandPlayerFactDefinition(HandPlayerFact handPlayerFact) {
        String key = handPlayerFact.name();
        // An empty phrase yields an empty meaning rather than "The player ." For example, a phrase
        // "raised preflop" gives "The player raised preflop." Sample and whyBlank are always empty
        // for facts.
        String phrase = handPlayerFacts.getProperty(key + ".phrase", "");
        return new StatisticDefinition(
                phrase.isEmpty() ? "" : "The player " + phrase + ".",
                handPlayerFacts.getProperty(key + ".example", ""),
                "",
                "",
                handPlayerFacts.getProperty(key + ".note", ""),
                handPlayerFacts.getProperty(key + ".test", "")
        );
    }

    static String getFactPhrase(HandPlayerFact handPlayerFact) {
        return handPlayerFacts.getProperty(handPlayerFact.name() + ".phrase", "");
    }

    /**
     * Entries keyed by statisticName take priority. Each empty field can then be filled from the
     * facts, and afterUpgrade adds a sentence about stored hands being re-read in the background.
     */
    public static StatisticDefinition getHudStatisticDefinition(String statisticName,
                                                                HandPlayerFact numerator,
                                                                HandPlayerFact denominator,
                                                                boolean percentage,
                                            boolean afterUpgrade) {
        String meaning = hudStatistics.getProperty(statisticName + ".meaning", "");
        String example = hudStatistics.getProperty(statisticName + ".example", "");
        String note = hudStatistics.getProperty(statisticName + ".note", "");
        String whyBlank = hudStatistics.getProperty(statisticName + ".whyBlank", "");
        String test = hudStatistics.getProperty(statisticName + ".test", "");

        // All fallbacks need both facts to be present. With either one null, only the HUD
        // resource's own entries are used.
        if (numerator != null && denominator != null) {
            String numeratorPhrase = getFactPhrase(numerator);
            String denominatorPhrase = getFactPhrase(denominator);
            // The meaning is composed only when both fact phrases are non-empty, so an undefined
            // fact never produces a half-finished sentence.
            if (meaning.isEmpty() && !numeratorPhrase.isEmpty() && !denominatorPhrase.isEmpty()) {
                meaning = "How often the player " + numeratorPhrase + ", out of the times they "
                        + denominatorPhrase + ".";
            }
            if (example.isEmpty()) {
                example = handPlayerFacts.getProperty(numerator.name() + ".example", "");
            }
            if (note.isEmpty()) {
                // The numerator's note comes first. joinNotes drops empty notes and keeps a single
                // copy when the two notes are identical.
                note = joinNotes(handPlayerFacts.getProperty(numerator.name() + ".note", ""),
                        handPlayerFacts.getProperty(denominator.name() + ".note", ""));
            }
            if (whyBlank.isEmpty()) {
                whyBlank = "Shows nothing until the player " + denominatorPhrase
                        + " at least once in the hands the current filter includes."
                        + (afterUpgrade
                            ? " Hands stored before this statistic existed are read again in the background after the upgrade (V9-429), and count once that has finished."
                            : "");
            }
            if (test.isEmpty()) {
                test = handPlayerFacts.getProperty(numerator.name() + ".test", "");
            }
        }

        String sample = hudStatistics.getProperty(statisticName + ".sample", "");
        // The default warning needs only a numerator and the percentage flag; the denominator may
        // be null.
        if (sample.isEmpty() && percentage && numerator != null) {
            sample = SAMPLE_WARNING;
        }
        return new StatisticDefinition(meaning, example, sample, whyBlank, note, test);
    }

    public static StatisticDefinition getChartStatisticDefinition(String statisticName) {
        return new StatisticDefinition(
                chartStatistics.getProperty(statisticName + ".meaning", ""),
                chartStatistics.getProperty(statisticName + ".example", ""),
                chartStatistics.getProperty(statisticName + ".sample", ""),
                chartStatistics.getProperty(statisticName + ".whyBlank", ""),
                chartStatistics.getProperty(statisticName + ".note", ""),
                chartStatistics.getProperty(statisticName + ".test", "")
        );
    }

    static Set<String> getDefinedStatisticNames(String propertiesPath) {
        Properties properties;
        // A switch on a String compares by equals, so any path other than the three constants
        // throws IllegalArgumentException.
        switch (propertiesPath) {
            case handPlayerFactsPath:
                properties = handPlayerFacts;
                break;
            case hudStatisticsPath:
                properties = hudStatistics;
                break;
            case chartStatisticsPath:
                properties = chartStatistics;
                break;
            default:
                throw new IllegalArgumentException(propertiesPath);
        }
        Set<String> statisticNames = new TreeSet<>();
        // Each key is reduced to the text before its first dot, so "VPIP.meaning" and "VPIP.note"
        // both give "VPIP". A key with no dot is kept whole. The TreeSet removes duplicates and
        // sorts the names.
        for (String key : properties.stringPropertyNames()) {
            int firstDot = key.indexOf('.');
            statisticNames.add(firstDot < 0 ? key : key.substring(0, firstDot));
        }
        return Collections.unmodifiableSet(statisticNames);
    }

    /**
     * For example, ("a", "") gives "a", ("", "b") gives "b", ("a", "a") gives "a", and ("a", "b")
     * gives "a b".
     */
    private static String joinNotes(String first, String second) {
        if (first.isEmpty()) {
            return second;
        }
        if (second.isEmpty() || second.equals(first)) {
            return first;
        }
        return first + " " + second;
    }

    private static Properties loadProperties(String resourcePath) {
        Properties properties = new Properties();
        // try-with-resources closes the stream on both the success and the failure path.
        // getResourceAsStream returns null rather than throwing when the resource is absent.
        try (InputStream inputStream = StatisticDefinitions.class.getResourceAsStream(resourcePath)) {
            if (inputStream == null) {
                throw new IllegalStateException("Missing statistic definitions resource: " + resourcePath);
            }
            properties.load(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            return properties;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read statistic definitions resource: " + resourcePath, e);
        }
    }
}
