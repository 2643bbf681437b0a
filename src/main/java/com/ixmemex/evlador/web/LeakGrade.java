/*
 * Grades leak findings by how many standard errors their value stands from the rule. It also
 * estimates how many more hands a possible finding needs, and gives a cost range. A working-on
 * item records a finding's start value and direction; progress compares it with a later
 * Findings.Report. parseWorkingList and formatWorkingList store the list as a JSON array with
 * matching keys.
 */
package com.ixmemex.evlador.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * How sure a finding is, and the user's working-on list graded against later snapshots.
 * <p>
 * A finding is CONFIRMED when its value stands at least 1.96 standard errors from the rule (95%
 * sure the leak is real), otherwise POSSIBLE.
 */
final class LeakGrade {

    /** Standard errors for 95% certainty. */
    private static final double Z = 1.96;

    enum Grade {
        CONFIRMED,
        POSSIBLE
    }

    /** How a worked-on finding stands now, against its value on the day work began. */
    enum Progress {
        FIXED,
        BETTER,
        SAME,
        WORSE,
        TOO_EARLY
    }

    /** A finding the user works on, with its value and rule on the day work began. */
    record WorkingItem(String id, String title, long epochDay, double startValue, double ruleValue,
                       Findings.Direction direction) {
    }

    private LeakGrade() {
    }

    static Grade grade(Findings.Finding finding) {
        // With value 30, rule 25 and standard error 2, the distance 5 is at least 3.92, so the
        // finding is CONFIRMED; a distance exactly at the bound counts as confirmed too.
        return distance(finding) >= Z * finding.standardError() ? Grade.CONFIRMED : Grade.POSSIBLE;
    }

    /**
     * More hands needed before the finding's distance from the rule reaches 95% certainty, at the
     * same value: the standard error shrinks with the square root of the sample.
     */
    static long handsToConfirm(Findings.Finding finding) {
        // The sample needed is trials · (1.96 · SE / distance)². With SE 4, distance 5 and 400
        // trials, the ratio 1.568 gives 983.4, rounded up to 984, so 584 more hands. A finding
        // already confirmed gives zero or less.
        double ratio = Z * finding.standardError() / distance(finding);
        double needed = finding.trials() * ratio * ratio;
        // A zero distance makes the ratio infinite, and with zero trials as well the product is
        // NaN. Both cases return 0 instead of casting a non-finite value.
        if (Double.isNaN(needed) || Double.isInfinite(needed)) {
            return 0L;
        }
        return (long) Math.ceil(needed) - finding.trials();
    }

    /** The 95% range of a measured cost, never below zero; null when the cost is unpriced. */
    static double[] costRange(Findings.Finding finding) {
        if (finding.costKind() != Findings.Cost.MEASURED) {
            return null;
        }
        double margin = Z * finding.costError();
        // A cost of 3 with error 2 gives a margin of 3.92 and a range of 0 to 6.92, the low end
        // clamped at zero.
        return new double[]{Math.max(0, finding.costValue() - margin), finding.costValue() + margin};
    }

    /**
     * The item against a snapshot of the findings since work began: FIXED when it is no longer
     * flagged, TOO_EARLY when the snapshot has too few hands to judge it, otherwise whether its value
     * moved toward the rule by more than one standard error.
     */
    static Progress progress(WorkingItem item, Findings.Report snapshot) {
        Findings.Finding now = find(snapshot.findings(), item.id());
        if (now == null) {
            // A finding missing from findings but listed in notJudged has too few hands; one
            // missing from both is no longer flagged.
            return find(snapshot.notJudged(), item.id()) != null ? Progress.TOO_EARLY : Progress.FIXED;
        }
        double moved = now.youValue() - item.startValue();
        // A move no larger than the current standard error counts as noise.
        if (Math.abs(moved) <= now.standardError()) {
            return Progress.SAME;
        }
        boolean up = moved > 0;
        // A rise counts as better only for a TOO_LOW item; for any other direction a fall is
        // better. Starting at 30 and now at 27 with SE 2, a TOO_HIGH item is BETTER.
        return up == (item.direction() == Findings.Direction.TOO_LOW) ? Progress.BETTER : Progress.WORSE;
    }

    static List<WorkingItem> parseWorkingList(String text) {
        List<WorkingItem> list = new ArrayList<>();
        if (text == null || text.isBlank()) {
            return list;
        }
        try {
            // Every entry needs all six keys. The first unreadable entry stops the parse, and the
            // entries read before it are kept.
            for (JsonElement element : JsonParser.parseString(text).getAsJsonArray()) {
                JsonObject item = element.getAsJsonObject();
                list.add(new WorkingItem(item.get("id").getAsString(), item.get("title").getAsString(),
                        item.get("day").getAsLong(), item.get("start").getAsDouble(), item.get("rule").getAsDouble(),
                        Findings.Direction.valueOf(item.get("direction").getAsString())));
            }
        } catch (RuntimeException e) {
            Log.warning("Unreadable insights working-on list: " + text);
        }
        return list;
    }

    static String formatWorkingList(List<WorkingItem> list) {
        JsonArray array = new JsonArray();
        for (WorkingItem item : list) {
            JsonObject object = new JsonObject();
            object.addProperty("id", item.id());
            object.addProperty("title", item.title());
            object.addProperty("day", item.epochDay());
            object.addProperty("start", item.startValue());
            object.addProperty("rule", item.ruleValue());
            // Written as the constant name so parseWorkingList can read it back with valueOf.
            object.addProperty("direction", item.direction().name());
            array.add(object);
        }
        return array.toString();
    }

    private static double distance(Findings.Finding finding) {
        return Math.abs(finding.youValue() - finding.ruleValue());
    }

    private static Findings.Finding find(List<Findings.Finding> findings, String id) {
        for (Findings.Finding finding : findings) {
            if (finding.id().equals(id)) {
                return finding;
            }
        }
        return null;
    }
}
