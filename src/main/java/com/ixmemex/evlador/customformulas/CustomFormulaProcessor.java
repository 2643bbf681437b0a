/*
 * Evaluates user-defined HUD formulas against a player's aggregated statistics and stores or
 * returns one result per loaded formula. After start(), the singleton runs itself on a
 * single-thread executor. The worker drains two priority queues of FormulaTask objects, which
 * enqueuePrimary and enqueueSecondary fill only while running is true. Each task fetches the
 * player's stats through DatabaseServer, evaluates every formula and saves the results as
 * tournament or ring-game rows. calculateFormulas, calculateAndStore and calculateResults do the
 * same work on the caller's thread. Equations are compiled once into a shared cache. Their
 * V_NAME_V variables are resolved against names built from HandPlayerFact and CustomVariableEnum,
 * then bound to numbers by populateValues.
 */
package com.ixmemex.evlador.customformulas;

import com.ixmemex.evlador.CrashReporter;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.customformulas.CustomFormulaManager;
import com.ixmemex.evlador.database.customformulas.PlayerQueries;
import com.ixmemex.evlador.database.tournament.TournamentQueries;
import com.ixmemex.evlador.filter.ChipTypeFilter;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.formula.Formula;
import com.ixmemex.evlador.formula.FormulaException;
import com.ixmemex.evlador.formula.Scale;
import com.ixmemex.evlador.formula.ValueResolver;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.statistics.HandFacts;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.HandPlayerFactSet;
import com.ixmemex.evlador.statistics.MajorVersionGate;
import com.ixmemex.evlador.statistics.PlayerStatisticsReport;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.SeatPlayer;
import com.evlador.parser.model.TableSize;
import com.evlador.parser.model.TableType;
import com.evlador.parser.summary.HandSummary;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

/**
 * Implements Runnable so start() can hand this same instance to the executor. The queues, formula
 * list, variable names and compiled-formula cache are shared between the worker thread and calling
 * threads.
 */
public class CustomFormulaProcessor implements Runnable {
    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to obtain the
     * processor.
     */
    private static final CustomFormulaProcessor INSTANCE = new CustomFormulaProcessor();
    /**
     * One worker thread, so queued tasks are processed strictly one at a time.
     */
    private final ExecutorService exe = Executors.newSingleThreadExecutor();

    /**
     * Stays null until buildVariableNames first runs, then holds every wrapped variable name in
     * sorted order.
     */
    private List<String> variableNames;
    /**
     * PriorityBlockingQueue uses FormulaTask.compareTo, so poll returns the task with the lowest
     * position, and among equal positions the lowest hand number.
     */
    private final BlockingQueue<FormulaTask> primaryQueue = new PriorityBlockingQueue<>();
    /**
     * Ordered like the primary queue; the worker alternates polls between the two queues.
     */
    private final BlockingQueue<FormulaTask> secondaryQueue = new PriorityBlockingQueue<>();
    /**
     * Gates both enqueueing and the worker loop. stop() clears it, and the worker leaves after its
     * current drain and wait.
     */
    private boolean running = false;
    /**
     * Used only for wait/notify between the worker's idle wait and stop().
     */
    private final Object lock = new Object();

    /**
     * Copy-on-write, so the worker's for-each loops iterate a snapshot while loadFormulas replaces
     * the contents from another thread.
     */
    private final CopyOnWriteArrayList<CustomFormula> formulas = new CopyOnWriteArrayList<>();

    private CustomFormulaProcessor() {
    }

    public static CustomFormulaProcessor getInstance() {
        return INSTANCE;
    }

    public boolean hasFormulas() {
        return !formulas.isEmpty();
    }

    /**
     * Marks the manager stale, fetches its list, then refills the shared list. addIfAbsent
     * compares by equals, so a formula listed twice is kept once.
     */
    public void loadFormulas() {
        CustomFormulaManager.setStale(true);
        List<CustomFormula> list = CustomFormulaManager.getFormulas();
        formulas.clear();
        for (CustomFormula f : list) {
            formulas.addIfAbsent(f);
        }
    }

    /**
     * Synchronized so concurrent first callers build the list only once. Supported HandPlayerFact
     * names and every CustomVariableEnum name are wrapped and merged, then the whole list is
     * sorted; for example, VPIP_PRC becomes V_VPIP_PRC_V.
     */
    private synchronized void buildVariableNames() {
        if (variableNames == null) {
            variableNames = new ArrayList<>();
        }
        // Checked again inside the synchronized method, so a caller that waited behind another
        // builder does not append a second copy of every name.
        if (variableNames.isEmpty()) {
            List<String> varList = new ArrayList<>();
            // Only facts that MajorVersionGate.filterSupported keeps become variables, so which
            // statistic names users can reference depends on that gate.
            for (HandPlayerFact e : MajorVersionGate.filterSupported(Arrays.asList(HandPlayerFact.values()))) {
                varList.add(toVariableName(e.name()));
            }
            Collections.sort(varList);
            List<String> vec = new ArrayList<>();
            for (CustomVariableEnum c : CustomVariableEnum.values()) {
                vec.add(toVariableName(c.name()));
            }
            vec.addAll(varList);
            variableNames.addAll(vec);
            Collections.sort(variableNames);
        }
    }

    private static String toVariableName(String name) {
        return "V_" + name + "_V";
    }

    /**
     * Returns all variable names, the percentages ({@code _PRC}) first.
     *
     * @return the variable names.
     */
    public List<String> getVariableNames() {
        // The check itself is unsynchronized, but the build it triggers is synchronized and
        // rechecks emptiness.
        if ((variableNames == null) || variableNames.isEmpty()) {
            buildVariableNames();
        }
        // Two passes over the sorted list keep the sorted order inside each group. For example,
        // [V_A_V, V_B_PRC_V] comes back as [V_B_PRC_V, V_A_V]. Any name containing _PRC counts,
        // not only those ending with it.
        List<String> vec = new ArrayList<>();
        for (String n : variableNames) {
            if (n.contains("_PRC")) {
                vec.add(n);
            }
        }
        for (String n : variableNames) {
            if (!n.contains("_PRC")) {
                vec.add(n);
            }
        }
        return vec;
    }

    /**
     * running is set first so enqueue calls are accepted at once. Variable names and formulas are
     * loaded before the worker is submitted, so its first task already sees them.
     */
    public void start() {
        running = true;
        buildVariableNames();
        loadFormulas();
        exe.execute(this);
    }

    /**
     * notifyAll wakes the worker from its one-second wait, so it sees running false without
     * waiting out the timeout.
     */
    public void stop() {
        running = false;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * When the processor is not running, the task is dropped without any trace. Otherwise it is
     * queued for the worker, which decides later whether any formulas apply.
     */
    public void enqueuePrimary(SeatPlayer sp, HandSummary handSummary, int position, Hand hand, HandPlayerFactSet stats) {
        if (!running) {
            return;
        }
        FormulaTask task = new FormulaTask(sp, handSummary, position, hand);
        primaryQueue.add(task);
    }

    /**
     * Queues the formulas of a player whose hand was just saved; playerId is the task's position.
     */
    public void apply(SeatPlayer sp, HandSummary handSummary, int playerId, Hand hand, HandPlayerFactSet stats) {
        enqueuePrimary(sp, handSummary, playerId, hand, stats);
    }

    /**
     * Same as enqueuePrimary but goes to the secondary queue; the worker processes one task from
     * each queue per pass.
     */
    public void enqueueSecondary(SeatPlayer sp, HandSummary handSummary, int position, Hand hand, HandPlayerFactSet stats) {
        if (!running) {
            return;
        }
        FormulaTask task = new FormulaTask(sp, handSummary, position, hand);
        secondaryQueue.add(task);
    }

    @Override
    public void run() {
        // Throwables that escape the loop on this worker thread are logged and passed to
        // CrashReporter.
        Thread.currentThread().setUncaughtExceptionHandler((Thread t, Throwable e) -> {
            Log.error(e);
            CrashReporter r = new CrashReporter();
            r.uncaughtException(t, e);
        });
        FormulaTask task = null;
        FormulaTask secondary = null;
        Log.info("Custom HUD formula processor is running");
        /**
         * First let's eat any tasks we have enqueued
         */
        while (running) {
            // Each pass takes at most one primary and one secondary task, so a busy primary queue
            // does not starve the secondary one. The inner loop ends only when both polls come
            // back empty in the same pass. An exception is logged by message only; that task is
            // not retried and the loop goes on.
            do {
                try {
                    task = primaryQueue.poll();
                    if (task != null) {
                        processTask(task);
                    }
                    secondary = secondaryQueue.poll();
                    if (secondary != null) {
                        processTask(secondary);
                    }
                } catch (Exception ex) {
                    Log.error("Custom formula processor error: " + ex.getMessage());
                }
            } while ((task != null) || (secondary != null));
            /**
             * Wait up to one second, or until stop() notifies.
             */
            synchronized (lock) {
                // Adding to a queue does not notify the lock, so a task queued during this wait
                // can sit for up to one second.
                try {
                    lock.wait(1000);
                } catch (InterruptedException e) {
                    // ignored; the loop re-checks running
                }
            }
        }
        Log.info("Custom HUD formula processor is shutdown.");
    }

    /**
     * Returns early when no formulas are loaded or the position is zero or negative. Otherwise it
     * resolves the tournament id, fetches stats keyed by the task's position, and saves one result
     * per formula.
     */
    private void processTask(FormulaTask task) {
        if (formulas.isEmpty()) {
            return;
        }
        HandSummary handSummary = task.getHandSummary();
        // Most hand details come from the summary's hand; only the hero is taken from the task's
        // own hand further down.
        Hand hand = handSummary.getHand();
        Player player = task.getSeatPlayer().getPlayer();
        int internalSeatPosition = task.getPosition();
        if (internalSeatPosition <= 0) {
            return;
        }
        long tournamentId;
        // Tournament hands need the stored tournament id for the stats query; ring hands use -1.
        if (hand.isTournament()) {
            Tournament tournament = DatabaseServer.getInstance().runAndWait(
                    () -> TournamentQueries.findTournament(handSummary.getHand().getTournament().getTournamentNumber(), hand.getPokerNetwork())
            );
            tournamentId = tournament.getTournamentId();
        }
        else {
            tournamentId = -1;
        }

        Player hero = task.getHand().getHero();
        boolean isTournament
                = hand.isTournament();
        boolean isPlayMoney
                = hand.isPlayMoney();
        boolean isHero
                = hero != null && hero.equals(player);

        // The stats query runs on the database server's thread and blocks until it returns. The
        // chip type is passed both as an argument and as the only filter criterion, play money or
        // cash according to the hand.
        HandFacts report = DatabaseServer.getInstance().runAndWait(
                () -> PlayerQueries.getPlayerStats(
                        internalSeatPosition,
                        tournamentId,
                        false,
                        false,
                        hand.getTableType(),
                        hand.getGameType(),
                        hand.getTableDeclaration().getTableSize(),
                        hand.isFastFold(),
                        hand.getTableName(),
                        isPlayMoney ? ChipType.PLAY_MONEY : ChipType.CASH,
                        isHero,
                        false,
                        FilterSet.empty().withCriterion(new ChipTypeFilter(isPlayMoney ? ChipType.PLAY_MONEY : ChipType.CASH))
                )
        );
        // The report is stamped with the current time and carries the position as the seated
        // player's seat.
        PlayerStatisticsReport stats2 = new PlayerStatisticsReport(
                new SeatedPlayer(player, internalSeatPosition),
                DateTime.now(),
                isTournament,
                report
        );

        /**
         * Now we have the stats. Let's calculate each formula, and store the
         * result for each player.
         */
        for (CustomFormula customFormula : formulas) {
            // evaluate already returns 0 on failure, and a NaN result is turned into 0 here too,
            // so every formula yields a stored number.
            double value = this.evaluate(customFormula, stats2);
            if (Double.isNaN(value)) {
                value = 0;
            }
            CustomFormula2 formulaResult = new CustomFormula2(
                    customFormula.getId(),
                    customFormula.getName(),
                    player, isPlayMoney, hand.isFastFold(),
                    hand.getTableDeclaration().getTableSize(),
                    hand.getGameType(), hand.getPokerNetwork(),
                    isHero,
                    value);
            // The hand's own tournament flag picks the table the result is saved to.
            if (isTournament) {
                CustomFormulaManager.saveTournamentResult(formulaResult);
            }
            else {
                CustomFormulaManager.saveRingGameResult(formulaResult);
            }
        }
    }

    /**
     * Computes results on the caller's thread without saving them. worktableKey decides the table
     * type: for example, 0 gives TOURNAMENTS and -1 gives RING_GAMES. isTournament is passed
     * separately to the stats query, while the report's tournament flag follows the key. Returns
     * an immutable empty list when no formulas are loaded or the player id is unknown.
     */
    public List<CustomFormula2> calculateFormulas(PokerNetwork network, boolean playMoney, int playerId, GameType gameType, TableSize playerCount, long worktableKey, boolean fastFold, String tableName, boolean isTournament, boolean ignoreCache, boolean useTableKey) {

        if (formulas.isEmpty()) {
            return Collections.emptyList();
        }

        SeatedPlayer player = PlayerQueries.findPlayerById(playerId);
        if (player == null) {
            return Collections.emptyList();
        }
        HandFacts report;

        boolean isHero = PlayerQueries.isHero(playerId);
        boolean isTournamentTable = (worktableKey >= 0);

        TableType tableType = isTournamentTable ? TableType.TOURNAMENTS : TableType.RING_GAMES;

        report = PlayerQueries.getHeroStats(
                playerId,
                worktableKey,
                isTournament,
                ignoreCache,
                tableType,
                gameType,
                playerCount,
                fastFold,
                tableName,
                playMoney ? ChipType.PLAY_MONEY : ChipType.CASH,
                isHero,
                useTableKey,
                FilterSet.empty().withCriterion(new ChipTypeFilter(playMoney ? ChipType.PLAY_MONEY : ChipType.CASH)));

        PlayerStatisticsReport stats2 = new PlayerStatisticsReport(player, DateTime.now(), isTournamentTable, report);
        return calculateResults(stats2, player, isHero, fastFold, playMoney, gameType, playerCount, tableType);
    }

    /**
     * Like calculateFormulas, but each database call goes through DatabaseServer.runAndWait. The
     * table id is fixed at -1, and every formula result is logged and saved. Where results are
     * saved follows tableType, while the report's flag follows isTournament.
     */
    public void calculateAndStore(PokerNetwork network, boolean playMoney, int playerId, TableType tableType, GameType gameType, TableSize playerCount, boolean isTournament, boolean fastFold, String tableName) {

        if (formulas.isEmpty()) {
            return;
        }
        SeatedPlayer player = DatabaseServer.getInstance().runAndWait(() -> PlayerQueries.findPlayerById(playerId));
        if (player == null) {
            return;
        }
        HandFacts stats;

        boolean hero = DatabaseServer.getInstance().runAndWait(() -> PlayerQueries.isHero(playerId));
        long tableId = -1;

        stats = DatabaseServer.getInstance().runAndWait(
                () -> PlayerQueries.getPlayerStats(
                        playerId,
                        tableId,
                        false,
                        false,
                        tableType,
                        gameType,
                        playerCount,
                        fastFold,
                        tableName,
                        playMoney ? ChipType.PLAY_MONEY : ChipType.CASH,
                        hero,
                        false,
                        FilterSet.empty().withCriterion(new ChipTypeFilter(playMoney ? ChipType.PLAY_MONEY : ChipType.CASH))
                )
        );

        PlayerStatisticsReport stats2 = new PlayerStatisticsReport(player, DateTime.now(), isTournament, stats);

        double value = 0;

        /**
         * Now we have the stats. Let's calculate each formula, and store the
         * result for each player.
         */
        for (CustomFormula customFormula : formulas) {
            // value is reused across formulas; each iteration overwrites it before it is used.
            value = this.evaluate(customFormula, stats2);
            if (Double.isNaN(value)) {
                Log.warning("Custom formula: " + customFormula.getName() + " returned NaN for player :" + player.getPlayer().getName() + ", saving result as 0.");
                value = 0;
            }
            CustomFormula2 formulaResult = new CustomFormula2(customFormula.getId(), customFormula.getName(), player.getPlayer(), playMoney, fastFold, playerCount, gameType, network, hero, value);
            Log.info("Calculated custom formula '" + customFormula.getName() + "' for  player (" + tableType.name() + "," + player.getPokerNetwork().getInternalName() + "," + player.getPlayer().getName() + "): " + value);
            // Compares tableType with TOURNAMENTS, so any other table type is saved as a ring-game
            // result.
            if (TableType.TOURNAMENTS == tableType) {
                CustomFormulaManager.saveTournamentResult(formulaResult);
            }
            else {
                CustomFormulaManager.saveRingGameResult(formulaResult);
            }
        }
    }

    /**
     * Evaluates every loaded formula against an already built report and returns the results
     * without saving. The network is taken from the player record. A null player gives a fresh,
     * mutable empty list plus a warning.
     */
    public List<CustomFormula2> calculateResults(
            PlayerStatisticsReport stats,
            SeatedPlayer player,
            boolean hero,
            boolean fastFold,
            boolean playMoney,
            GameType gameType,
            TableSize playerCount,
            TableType tableType
    ) {
        if (player == null) {
            Log.warning("Custom formulas: no player record for this statistics row; no custom results.");
            return new ArrayList<>();
        }
        List<CustomFormula2> res = new ArrayList<>();
        double value;
        /**
         * Now we have the stats. Let's calculate each formula, and collect the
         * result for the player.
         */
        for (CustomFormula customFormula : formulas) {
            value = this.evaluate(customFormula, stats);
            if (Double.isNaN(value)) {
                Log.warning("Custom formula: " + customFormula.getName() + " returned NaN for player :" + player.getPlayer().getName() + ", saving result as 0.");
                value = 0;
            }
            CustomFormula2 formulaResult = new CustomFormula2(
                    customFormula.getId(),
                    customFormula.getName(),
                    player.getPlayer(),
                    playMoney,
                    fastFold,
                    playerCount,
                    gameType,
                    player.getPokerNetwork(),
                    hero, value
            );

            Log.info("Calculated custom formula '" + customFormula.getName() + "' for player (" + tableType.name() + "," + player.getPokerNetwork().getInternalName() + "," + player.getPlayer().getName() + "): " + value);
            res.add(formulaResult);
        }
        return res;
    }

    /**
     * Compiles the equation through the cache, binds each variable it uses, then evaluates. Any
     * exception gives 0. When the message contains the substring shown, which matches both
     * "Division by zero" and "division by zero", the failure is silent and uncounted. Every other
     * failure increments errorCount and logs a report with the values bound so far.
     * calculationCount only counts attempts that get past binding.
     */
    private Double evaluate(CustomFormula customFormula, PlayerStatisticsReport stats) {
        Map<String, Double> values
                = new HashMap<>();
        try {
            Formula<String> expression = getCompiledFormula(customFormula.getEquation());

            populateValues(expression.getVariables(), stats, values);

            calculationCount++;
            return expression.evaluate(values);
        }
        catch (Exception e) {
            if ((e.getMessage() == null) || !e.getMessage().contains("ivision by zero")) {
                errorCount++;
                Log.error(errorReport(customFormula, values, e));
            }
            return 0d;
        }
    }

    /**
     * Compiled formulas by equation; cleared once it holds more than 500 entries.
     */
    private final Map<String, Formula<String>> formulaCache = new ConcurrentHashMap<>();

    /**
     * The whole cache is dropped once it holds more than 500 entries; for example, the 502nd
     * distinct equation finds 501 entries, clears them and then compiles itself. If parsing
     * throws, computeIfAbsent stores nothing and the exception reaches the caller.
     */
    private Formula<String> getCompiledFormula(String equation) {
        if (formulaCache.size() > 500) {
            formulaCache.clear();
        }
        return formulaCache.computeIfAbsent(equation, eq -> Formula.parse(eq, formulaResolver, formulaMode));
    }

    // parse mode, chosen by whether v9 is enabled
    private final Formula.FormulaParseMode formulaMode =
            modeFor(com.ixmemex.evlador.statistics.MajorVersionGate.isV9Enabled());

    /**
     * Package-visible and static so the mapping can be checked apart from the singleton; true
     * selects V9, false LEGACY. The field that uses it is set once when the singleton is built.
     */
    static Formula.FormulaParseMode modeFor(boolean v9Enabled) {
        return v9Enabled ? Formula.FormulaParseMode.V9 : Formula.FormulaParseMode.LEGACY;
    }

    // resolves the V_..._V names typed by the user and reports each variable's scale
    private final ValueResolver<String> formulaResolver = new ValueResolver<>() {
        // Accepts only exact, case-sensitive matches against the built names and returns null for
        // anything else. It builds the names first, since parsing can happen before start().
        public String resolveVariable(String text) {
            buildVariableNames();
            return variableNames.contains(text) ? text : null;
        }

        // Delegates to the static scaleOf, so resolver and processor derive scales by the same
        // rule.
        public Scale variableScale(String name) {
            return CustomFormulaProcessor.scaleOf(name);
        }

        @Override
        public Scale scaleOf(String fact) {
            return variableScale(fact);
        }

        @Override
        public String parse(String inner) {
            return resolveVariable(inner);
        }
    };

    /** The scale follows from the variable name: {@code _PRC} is a proportion, {@code TAKE_IN_CENTS_PER_100_HANDS} is money, the rest are plain numbers. */
    static Scale scaleOf(String variableName) {
        // Normalizing first makes the check case-insensitive and independent of the wrapper; for
        // example, v_vpip_prc_v becomes VPIP_PRC and gets PROPORTION.
        String bare = normalizeVariable(variableName);
        if (bare.endsWith("_PRC")) {
            return Scale.PROPORTION;
        }
        if (bare.equals(CustomVariableEnum.TAKE_IN_CENTS_PER_100_HANDS.name())) {
            return Scale.MONEY;
        }
        return Scale.NUMBER;
    }

    /** Upper-cases the name and strips the {@code V_..._V} wrapper. */
    private static String normalizeVariable(String variableName) {
        // Locale.ENGLISH keeps upper-casing independent of the default locale, where some
        // languages map letters such as i differently.
        String bare = variableName.toUpperCase(java.util.Locale.ENGLISH);
        // Prefix and suffix are stripped independently; for example, V_X_V gives X and V_X gives
        // X.
        if (bare.startsWith("V_")) {
            bare = bare.substring(2);
        }
        if (bare.endsWith("_V")) {
            bare = bare.substring(0, bare.length() - 2);
        }
        return bare;
    }

    /**
     * Each variable is first tried as a HandPlayerFact and bound to its raw count under the name
     * as written in the formula. Otherwise it must be a CustomVariableEnum constant, bound to a
     * derived rate or percentage under the canonical V_NAME_V key. Blank names after normalizing
     * are skipped.
     */
    private void populateValues(Collection<String> expressionVariables, PlayerStatisticsReport stats, Map<String, Double> values) {
        for (String s : expressionVariables) {
            String v = normalizeVariable(s);
            if (StringUtils.isBlank(v)) {
                continue;
            }
            try {
                HandPlayerFact f = HandPlayerFact.valueOf(v);
                if (f != null) {
                    values.put(s, (double) stats.getCount(f));
                    continue;
                }
            } catch (IllegalArgumentException e) {
                /**
                 * Not a statistic key (i.e. a formula variable). Fall through
                 * to the custom variables.
                 */
            }
            // A name in neither enum makes valueOf throw IllegalArgumentException. The exception
            // escapes this method and is handled by the caller's catch, in evaluate or preview.
            CustomVariableEnum kv = CustomVariableEnum.valueOf(v);
            switch (kv) {
                case TAKE_IN_BIG_BLINDS:
                    values.put(wrapVariable(kv.name()), stats.getAverageTakePer100BB());
                    break;
                case TAKE_IN_CENTS_PER_100_HANDS:
                    values.put(wrapVariable(kv.name()), new BigDecimal(stats.getTakePer100Hands()).doubleValue());
                    break;
                case VPIP_PRC:
                    values.put(wrapVariable(kv.name()), stats.getVpipPercent());
                    break;
                case PREFLOP_RAISED_PRC:
                    values.put(wrapVariable(kv.name()), stats.getPreflopRaisePercent());
                    break;
                case CHECK_RAISED_PRC:
                    values.put(wrapVariable(kv.name()), stats.getCheckRaisedPercent());
                    break;
                case CHECK_FOLDED_PRC:
                    values.put(wrapVariable(kv.name()), stats.getCheckFoldedPercent());
                    break;
                case FLOP_SEEN_PRC:
                    values.put(wrapVariable(kv.name()), stats.getFlopSeenPercent());
                    break;
                case CALLED_PREFLOP_RAISE_PRC:
                    values.put(wrapVariable(kv.name()), stats.getCalledPreflopRaisePercent());
                    break;
                case THREE_BET_PREFLOP_PRC:
                    values.put(wrapVariable(kv.name()), stats.getThreeBetPercent());
                    break;
                case FOUR_BET_PREFLOP_PRC:
                    values.put(wrapVariable(kv.name()), stats.getFourBetPercent());
                    break;
                case CONTINUATION_BET_PRC:
                    values.put(wrapVariable(kv.name()), stats.getContinuationBetFlopPercent());
                    break;
                case DONK_BET_PRC:
                    values.put(wrapVariable(kv.name()), stats.getDonkBetFlopPercent());
                    break;
                case SQUEEZE_BET_PRC:
                    values.put(wrapVariable(kv.name()), stats.getSqueezeBetPercent());
                    break;
                case WENT_TO_SHOWDOWN_PRC:
                    values.put(wrapVariable(kv.name()), stats.getWentToShowdownPercent());
                    break;
                case WON_AT_SHOWDOWN_PRC:
                    values.put(wrapVariable(kv.name()), stats.getWonAtShowdownPercent());
                    break;
                case WON_WITHOUT_SHOWDOWN_PRC:
                    values.put(wrapVariable(kv.name()), stats.getWonWithoutShowdownPercent());
                    break;
                case BLIND_STEAL_ATTEMPT_PRC:
                    values.put(wrapVariable(kv.name()), stats.getBlindStealPercent());
                    break;
                case CONTINUATION_BET_TURN_PRC:
                    values.put(wrapVariable(kv.name()), stats.getContinuationBetTurnPercent());
                    break;
                case FOLDED_TO_CONTINUATION_BET_FLOP_PRC:
                    values.put(wrapVariable(kv.name()), stats.getFoldedToContinuationBetFlopPercent());
                    break;
                case FOLDED_TO_CONTINUATION_BET_TURN_PRC:
                    values.put(wrapVariable(kv.name()), stats.getFoldedToContinuationBetTurnPercent());
                    break;
                case AGGRESSION_FACTOR:
                    values.put(wrapVariable(kv.name()), stats.getAggressionFactor());
                    break;
                case AGGRESSION_FREQUENCY_PRC:
                    values.put(wrapVariable(kv.name()), stats.getAggressionFrequency());
                    break;
                // Reached by a CustomVariableEnum constant that has no case above. The
                // IllegalStateException makes the whole evaluation fail rather than leave that
                // variable unbound.
                default:
                    throw new IllegalStateException("No value bound for custom variable " + kv.name());
            }
        }
    }

    /**
     * Builds a text trace: one line per variable in the order it first appears in the text, then
     * the result. A variable with no bound value shows "?", and a NaN or infinite result shows
     * "--". Returns null after logging if compiling, binding or evaluating fails. For example:
     * "V_VPIP_PRC_V: 23.50" then " = 23.50".
     */
    public String preview(String expression, PlayerStatisticsReport stats) {

        List<String> expressionVariables = extractVariables(expression);
        Map<String, Double> values = new HashMap<>();
        double value;
        Formula<String> formula;
        try {
            // same compiled formula the evaluator uses (including the v9 parse mode)
            formula = getCompiledFormula(expression);
            populateValues(formula.getVariables(), stats, values);
            value = formula.evaluate(values);
        }
        catch (Exception e) {
            Log.error("Cannot preview custom formula '" + expression + "': " + e.getMessage());
            return null;
        }
        // Two fixed decimals, rounded by DecimalFormat's default HALF_EVEN mode.
        DecimalFormat f = new DecimalFormat("0.00");
        StringBuilder b = new StringBuilder();
        for (String s : expressionVariables) {
            Double v = values.get(s);
            b.append(s).append(": ").append((v == null) ? "?" : f.format(v)).append("\n");
        }
        b.append(" = ");
        b.append((Double.isNaN(value) || Double.isInfinite(value)) ? "--" : f.format(value));
        return b.toString();
    }

    /**
     * The compiled formula's canonical form.
     *
     * @return the canonical form, or empty when the formula does not compile
     */
    public java.util.Optional<String> describe(String expression) {
        // Only RuntimeExceptions, such as parse failures thrown from the cache, become an empty
        // Optional; otherwise the formula's own describe result is returned as is.
        try {
            return getCompiledFormula(expression).describe();
        } catch (RuntimeException e) {
            return java.util.Optional.empty();
        }
    }

    /**
     * A cash-only filter. withCriterion's result is assigned back, so the criterion added there is
     * what gets returned.
     */
    public static FilterSet defaultFilter() {
        FilterSet filterSet = FilterSet.empty();
        filterSet = filterSet.withCriterion(new ChipTypeFilter(ChipType.CASH));
        return filterSet;
    }

    /**
     * Produces the same V_NAME_V form as toVariableName, used as the key for custom variable
     * values.
     */
    private String wrapVariable(String v) {
        return "V_" + v + "_V";
    }

    /**
     * These counters only feed the error report text; they never affect evaluation.
     */
    private static volatile int calculationCount = 0;
    private static volatile int errorCount = 0;

    /**
     * Rejects null text, text shorter than five characters after trimming, or text without an
     * underscore. Every extracted variable must be a known name. It then evaluates five rounds
     * with random values between 1 and just under 101 for every variable. A FormulaException from
     * compiling, or an ArithmeticException from evaluating, is rethrown as
     * IllegalArgumentException.
     */
    public String generateSample(String formula) {
        if ((formula == null) || (formula.trim().length() < 5) || !formula.contains("_")) {
            throw new IllegalArgumentException("Invalid formula: " + formula);
        }
        List<String> vars = extractVariables(formula);
        if (!validateVariables(vars)) {
            throw new IllegalArgumentException("Invalid formula variables: " + formula);
        }
        Formula<String> expression;
        try {
            expression = getCompiledFormula(formula);
        } catch (FormulaException ee) {
            Log.error("Error evaluating expression: " + ee.getMessage());
            throw new IllegalArgumentException("Invalid formula: " + formula + " " + ee.getMessage(), ee);
        }
        Map<String, Double> values = new HashMap<>();
        StringBuilder b = new StringBuilder();
        DecimalFormat f = new DecimalFormat("0.00");
        int i = 0;
        // i only advances after a successful evaluation; the values map is reused, and every
        // variable is overwritten at the start of each round.
        while (i < 5) {
            for (String s : vars) {
                double random = (Math.random() * 100) + 1;
                values.put(s, random);
            }
            try {
                double r = expression.evaluate(values);
                for (String s : vars) {
                    b.append(s).append(": ").append(f.format(values.get(s))).append(" ");
                    b.append("\n");
                }
                b.append(" = ");
                b.append(f.format(r));
                b.append("\n\n");
                i++;
            }
            catch (ArithmeticException ae) {
                throw new IllegalArgumentException(ae.getMessage());
            }
        }
        return b.toString();
    }

    /**
     * Stops at the first unknown name and logs it; an empty list passes.
     */
    private boolean validateVariables(List<String> vars) {
        buildVariableNames();
        for (String s : vars) {
            if (!variableNames.contains(s)) {
                Log.error("Invalid formula variable: " + s);
                return false;
            }
        }
        return true;
    }

    public List<String> extractVariables(String formula) {
        // Only upper-case letters, digits and underscores are matched between V_ and _V. The
        // LinkedHashSet drops repeats but keeps first-seen order; for example, V_X_V/V_Y_V+V_X_V
        // gives [V_X_V, V_Y_V].
        Matcher m = Pattern.compile("V_[A-Z0-9_]+_V").matcher(formula);
        Set<String> vars = new LinkedHashSet<>();
        while (m.find()) {
            vars.add(m.group());
        }
        return new ArrayList<>(vars);
    }

    /**
     * Shows the counters at the moment of failure and only the values bound before the failure
     * happened.
     */
    private String errorReport(CustomFormula customFormula, Map<String, Double> values, Exception e) {
        StringBuilder b = new StringBuilder();
        b.append("----------------------------------------------------------");
        b.append("\nCustom formula error in: ");
        b.append(customFormula.getEquation());
        b.append("\nError Count: ");
        b.append(errorCount);
        b.append("\nCalculation Count: ");
        b.append(calculationCount);
        b.append("\nValues: ");
        for (String s : values.keySet()) {
            b.append(s);
            b.append("=");
            b.append(values.get(s));
            b.append(" ");
        }
        b.append("\nError: ");
        b.append(e.getMessage());
        b.append("----------------------------------------------------------");
        return b.toString();
    }

}
