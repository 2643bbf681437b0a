package com.ixmemex.evlador.chart;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.google.common.base.Enums;
import com.google.common.base.Optional;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.util.List;

/**
 * Reads and writes the custom chart definition kept in the preferences, separately for tournaments
 * and ring games. Up to three lines can be saved; each is a plain statistic or a formula, and
 * untouched lines stay empty.
 */
public final class CustomChartPreferences {

    /**
     * applyDefinition writes exactly this many lines, resetting any the definition lacks.
     */
    public static final int LINE_COUNT = 3;

    /**
     * TOURNAMENTS selects the tournament keys; every other table type uses the ring-game keys.
     */
    private final TableType tableType;

    public CustomChartPreferences(TableType tableType) {
        this.tableType = tableType;
    }


    // -------------------------------------------------------------------------
    //   The definition: a domain and a list of lines
    // -------------------------------------------------------------------------

    public ChartDomain getChartDomain() {
        String stored = Preferences.getString(getDomainKey());
        // A stored name that matches no ChartDomain constant falls back to DAY.
        Optional<ChartDomain> domain = Enums.getIfPresent(ChartDomain.class, stored);
        return domain.or(ChartDomain.DAY);
    }

    public void setChartDomain(ChartDomain domain) {
        Preferences.setString(getDomainKey(), domain.name());
    }

    /** The first saved line. */
    public ChartLine getLine1() {
        return loadLine(1);
    }

    /** The second saved line. */
    public ChartLine getLine2() {
        return loadLine(2);
    }

    /** All three saved lines, in order. */
    public List<ChartLine> getLines() {
        // Always three entries, empty lines included.
        return List.of(loadLine(1), loadLine(2), loadLine(3));
    }

    /** The saved lines that carry something. */
    public List<ChartLine> getVisibleLines() {
        return getLines().stream().filter(line -> !line.isEmpty()).toList();
    }

    /** The saved definition as a {@link ChartDefinition}. */
    public ChartDefinition toChartDefinition() {
        return new ChartDefinition(getChartDomain(), getVisibleLines());
    }

    /** Persists a definition, replacing whatever was saved. */
    public void applyDefinition(ChartDefinition definition) {
        setChartDomain(definition.getDomain());
        List<ChartLine> lines = definition.getLines();
        for (int i = 1; i <= LINE_COUNT; i++) {
            ChartLine line = i <= lines.size() ? lines.get(i - 1) : null;
            if (line == null) {
                setStatistic(i, ChartStatistic.NULL_STATISTIC);
            } else if (line.hasFormula()) {
                // The line's old statistic key is left as it was; it is ignored on load while this
                // formula stays non-blank.
                setFormula(i, line.getFormula().getExpression());
            } else {
                setStatistic(i, line.getStatistic());
            }
        }
    }

    public void setStatistic(int lineNumber, ChartStatistic statistic) {
        Preferences.setString(getStatisticKey(lineNumber), statistic.name());
        // Clearing the formula is what lets the statistic just written take effect on the next
        // load.
        Preferences.setString(getFormulaKey(lineNumber), "");
    }

    public void setFormula(int lineNumber, String expression) {
        // parse throws before anything is written, so an invalid expression leaves the stored
        // formula unchanged. The saved expression is trimmed.
        ChartStatisticFormula.parse(expression); // validate before saving
        Preferences.setString(getFormulaKey(lineNumber), expression.trim());
    }

    public void clearFormula(int lineNumber) {
        // Once the formula is cleared, the line loads as whatever statistic was last stored for
        // it.
        Preferences.setString(getFormulaKey(lineNumber), "");
    }

    private ChartLine loadLine(int lineNumber) {
        String formula = Preferences.getString(getFormulaKey(lineNumber));
        // A formula that fails to parse is logged and the line falls back to its stored statistic,
        // so one bad entry does not break loading.
        if (formula != null && !formula.isBlank()) {
            try {
                return ChartLine.forFormula(ChartStatisticFormula.parse(formula));
            } catch (ChartFormulaException e) {
                Log.warning("Ignoring an unreadable custom chart formula: " + e.getMessage());
            }
        }
        return ChartLine.forStatistic(loadStatistic(lineNumber));
    }

    private ChartStatistic loadStatistic(int lineNumber) {
        ChartStatistic defaultStat = lineNumber == 1 ? ChartStatistic.TOTAL_WINNINGS_CHART_STATISTIC : ChartStatistic.NULL_STATISTIC;
        String stored = Preferences.getString(getStatisticKey(lineNumber));
        Optional<ChartStatistic> statistic = Enums.getIfPresent(ChartStatistic.class, stored);
        return statistic.or(defaultStat);
    }


    // -------------------------------------------------------------------------
    //   The two-statistic view
    // -------------------------------------------------------------------------

    /** Whether the first two lines are plain statistics and the third line is empty. */
    public boolean isSimple() {
        // Each call re-reads the preferences for all three lines.
        return !getLine1().hasFormula() && !getLine2().hasFormula() && loadLine(3).isEmpty();
    }

    public CustomChart toCustomChart() {
        // Formulas are ignored here: the statistic keys are read directly, so a line that has a
        // formula contributes whatever statistic is still stored under it.
        return new CustomChart(getChartDomain(), loadStatistic(1), loadStatistic(2));
    }


    // -------------------------------------------------------------------------
    //   Preference key resolution, per table type and line number
    // -------------------------------------------------------------------------

    private UserDefaults getDomainKey() {
        return isTournament()
                ? UserDefaults.CUSTOM_CHART_DOMAIN_TOURNAMENT
                : UserDefaults.CUSTOM_CHART_DOMAIN_RINGGAME;
    }

    /**
     * Any line number other than 1 or 2, including 0 or 4, maps to the third line's keys.
     */
    private UserDefaults getStatisticKey(int lineNumber) {
        if (lineNumber == 1) {
            return isTournament()
                    ? UserDefaults.CUSTOM_CHART_STAT_1_TOURNAMENT
                    : UserDefaults.CUSTOM_CHART_STAT_1_RINGGAME;
        } else if (lineNumber == 2) {
            return isTournament()
                    ? UserDefaults.CUSTOM_CHART_STAT_2_TOURNAMENT
                    : UserDefaults.CUSTOM_CHART_STAT_2_RINGGAME;
        } else {
            return isTournament()
                    ? UserDefaults.CUSTOM_CHART_STAT_3_TOURNAMENT
                    : UserDefaults.CUSTOM_CHART_STAT_3_RINGGAME;
        }
    }

    /**
     * Follows the same line-number mapping as getStatisticKey, so both keys of one line always
     * belong together.
     */
    private UserDefaults getFormulaKey(int lineNumber) {
        if (lineNumber == 1) {
            return isTournament()
                    ? UserDefaults.CUSTOM_CHART_FORMULA_1_TOURNAMENT
                    : UserDefaults.CUSTOM_CHART_FORMULA_1_RINGGAME;
        } else if (lineNumber == 2) {
            return isTournament()
                    ? UserDefaults.CUSTOM_CHART_FORMULA_2_TOURNAMENT
                    : UserDefaults.CUSTOM_CHART_FORMULA_2_RINGGAME;
        } else {
            return isTournament()
                    ? UserDefaults.CUSTOM_CHART_FORMULA_3_TOURNAMENT
                    : UserDefaults.CUSTOM_CHART_FORMULA_3_RINGGAME;
        }
    }

    private boolean isTournament() {
        return this.tableType == TableType.TOURNAMENTS;
    }

}
