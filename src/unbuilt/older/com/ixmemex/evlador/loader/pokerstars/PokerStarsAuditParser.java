/*
 * Imports a PokerStars playing-history audit CSV into tournament records. importAudit checks the
 * title line and reads the hero's name from it. It then parses every row into a map of
 * ParsedAuditTournament keyed by tournament number and saves each entry to the database one by
 * one. When SharkScope is authenticated, it also hands the same map to a background rebuy report.
 * mapColumns turns the column header row into an index map that parseRow uses for every record,
 * and progress goes to the listener both while reading rows and while saving.
 */
package com.ixmemex.evlador.loader.pokerstars;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.TournamentQueries;
import com.ixmemex.evlador.database.TournamentRecord;
import com.ixmemex.evlador.database.TournamentWriter;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.sharkscope.RebuyReporter;
import com.ixmemex.evlador.sharkscope.SharkScopeService;
import com.ixmemex.evlador.util.AppSettings;
import com.csvreader.CsvReader;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.evlador.parser.charsetdetector.CharsetDetector;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TournamentPlayerResult;
import com.evlador.parser.model.TournamentSummary;
import com.evlador.parser.networks.pokerstars.PokerStarsDateParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

import static com.ixmemex.evlador.loader.pokerstars.PokerStarsAuditParser.NotificationType.*;
import static com.ixmemex.evlador.loader.pokerstars.PokerStarsAuditParser.PokerStarsCsvColumnHeader.*;
import static com.evlador.parser.model.GameType.LIMIT_TEXAS_HOLDEM;
import static com.evlador.parser.model.GameType.NO_LIMIT_TEXAS_HOLDEM;
import static com.evlador.parser.model.GameType.POT_LIMIT_HOLDEM;
import static com.evlador.parser.model.PokerNetwork.POKER_STARS;

public class PokerStarsAuditParser {

    /**
     * Actions already logged as unknown; the set is static, so each unknown action is warned about
     * only once per run across all parser instances.
     */
    private static final Set<String> warnedActions = new HashSet<>();

    // -----------------------------------------------------------------------------------------------------------------

    private final ProgressListener progressListener;

    public PokerStarsAuditParser(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Runs the validity check, hero read and parse on one audit file and prints the results, with
     * a listener that discards progress.
     */
    public static void main(String[] args) {
        PokerStarsAuditParser parser = new PokerStarsAuditParser(new ProgressListener() {
            @Override
            public void progressMade(ProgressNotification notification) {
                // swallow
            }
        });
        boolean validAudit = parser.isValidAudit("D:\\Projects\\pokercopilot_production\\tmp\\audits\\pha_2.csv");
        System.out.println("isValid = " + validAudit);
        Player player = parser.readHero("D:\\Projects\\pokercopilot_production\\tmp\\audits\\pha_2.csv");
        System.out.println("hero = " + player);
        Map<String, ParsedAuditTournament> theseTournaments = parser.parseTournaments("D:\\Projects\\pokercopilot_production\\tmp\\audits\\pha_2.csv");

        for (Map.Entry<String, ParsedAuditTournament> entry : theseTournaments.entrySet()) {
            System.out.println("entry = " + entry);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------

    public int importAudit(String fileName) {
        // Returns -1 for a file that is not an audit, otherwise the number of tournaments handed
        // to the database, which counts entries whose save failed as well.
        if (!isValidAudit(fileName)) {
            return -1;
        }
        Player hero = readHero(fileName);
        Map<String, ParsedAuditTournament> parsedAuditTournamentMap = parseTournaments(fileName);
        int result = saveTournaments(parsedAuditTournamentMap, hero);
        Log.info("Added parsed tournament information to database");
        // The upload runs on another executor, so importAudit returns without waiting for it.
        if (AppSettings.SHARKSCOPE_AUTHENTICATED) {
            uploadToSharkScope(parsedAuditTournamentMap, hero);
        }
        return result;
    }

    /**
     * The encoding is detected from one stream and the record read from a second, because
     * detection reads its own stream. An empty file yields false, and any error is rethrown
     * unchanged.
     */
    public boolean isValidAudit(String fileName) {
        try {
            CharsetDetector detector = new CharsetDetector(new FileInputStream(fileName));
            Charset charset = detector.getProbableEncoding();

            CsvReader csvReader = new CsvReader(new FileInputStream(fileName), charset);

            boolean isValid = false;
            if (csvReader.readRecord()) {
                String titleLine = csvReader.get(0);
                isValid = titleLine.contains("Playing History Audit ");
            }
            csvReader.close();

            return isValid;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Takes the hero name as the text between the first two single quotes in the first cell; with
     * no quotes StringUtils gives null and the player is created with a null name.
     */
    public Player readHero(String fileName) {
        try {
            CsvReader csvReader = new CsvReader(fileName);
            csvReader.readRecord();
            String titleLine = csvReader.get(0);
            String heroName = StringUtils.substringBetween(titleLine, "'");
            Player hero = new Player(PokerNetwork.POKER_STARS, heroName);
            csvReader.close();
            return hero;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Returns a map sorted by tournament number as text, so "100" comes before "99". Errors inside
     * the row loop are wrapped with the reader's current record index, and others are rethrown
     * unchanged.
     */
    public Map<String, ParsedAuditTournament> parseTournaments(String fileName) {
        try {
            Log.info("Parsing PokerStars tournament audit file " + fileName);

            FileInputStream fileInputStream = new FileInputStream(fileName);
            CsvReader csvReader = new CsvReader(fileName, ',', new CharsetDetector(fileInputStream).getProbableEncoding());

            Map<String, ParsedAuditTournament> tournaments;
            try {
                tournaments = Maps.newTreeMap();

                // skip the title lines; the loop stops once the column header row has been read
                while (csvReader.readRecord() && csvReader.getCurrentRecord() < 2L) {
                    // skip
                }
                // Records 0 and 1 keep the loop going and record 2 ends it, so its values are the
                // column names.
                String[] columnNames = csvReader.getValues();
                Map<PokerStarsCsvColumnHeader, Integer> indexes = mapColumns(columnNames);

                // throws if the T Money column is missing
                int x = indexes.get(TMoney);

                while (csvReader.readRecord()) {
                    long currentRecord = csvReader.getCurrentRecord();
                    // Max is -1 because the total row count is not known while reading.
                    progressListener.progressMade(new ProgressNotification(READING_CSV_FILE, currentRecord, -1));
                    parseRow(csvReader, tournaments, indexes);
                }
            } catch (Exception e) {
                throw new RuntimeException("Error in CSV file on line " + csvReader.getCurrentRecord(), e);
            } finally {
                csvReader.close();
            }
            Log.info("Tournaments parsed: " + NumberFormat.getIntegerInstance(Locale.UK).format(tournaments.size()));
            return tournaments;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Handles one audit row: it reads the mapped cells, converts Amount and T Money to cents, then
     * branches on the lower-cased action. Registration creates or replaces the tournament entry,
     * while payouts, rebuys, addons and bounties update an existing entry. Those updates are
     * ignored when no registration row for that number came earlier. Unregistration or
     * cancellation removes the entry, known non-tournament actions are ignored, and any other
     * action is warned about once.
     */
    private static void parseRow(CsvReader csvReader, Map<String, ParsedAuditTournament> tournaments, Map<PokerStarsCsvColumnHeader, Integer> indexes) throws IOException {
        PokerStarsDateParser parser = new PokerStarsDateParser();
        // A column missing from the header gives a null index, and unboxing it here throws, which
        // parseTournaments wraps with the record number.
        DateTime zuluDate = parser.parseAuditDate(csvReader.get(indexes.get(DateTime)));
        String action = csvReader.get(indexes.get(Action)).toLowerCase();
        // Keeps only the leading digits of the table or tournament cell, e.g. "123456 Table 2"
        // gives "123456"; every cell starting with a non-digit gives the empty string, so such
        // rows share one key.
        String tournamentNumber = leadingDigits(csvReader.get(indexes.get(TableNameTournament)));
        String gameInfo = csvReader.get(indexes.get(GameInfo));
        String currency = csvReader.get(indexes.get(Currency));
        int amount = 0;
        try {
            // BigDecimal keeps the value exact before the point moves, so "-5.50" becomes -550;
            // any digits beyond cents are dropped by intValue.
            amount = parseDecimal(csvReader.get(indexes.get(Amount))).movePointRight(2).intValue();
        } catch (Exception e) {
            throw new RuntimeException("Row #" + csvReader.getCurrentRecord() + " invalid: " + csvReader.getRawRecord(), e);
        }
        // T Money is combined with the cash amount in every tournament branch except bounties, so
        // amounts paid in tournament money count too.
        int tmoney = parseDecimal(csvReader.get(indexes.get(TMoney))).movePointRight(2).intValue();

        if (action.equals("tourn register") || action.startsWith("tournament registration")) {
            // parse the buy-in out of the game info, add new tournament

            String moneyPart = StringUtils.substringAfterLast(gameInfo, "Buy-In: ");
            long buyIn;
            long rake;
            // No "Buy-In: " text in the game info means a zero buy-in and zero rake.
            if (StringUtils.isBlank(moneyPart)) { // assume freeroll
                buyIn = 0;
                rake = 0;
            } else {
                // For "Buy-In: $10/$1" this gives 1000 and 100 cents; a leading currency symbol is
                // skipped before parsing.
                buyIn = parseDecimal(stripLeadingCurrencySymbols(StringUtils.substringBefore(moneyPart, "/"))).movePointRight(2).longValue();
                rake = parseDecimal(stripLeadingCurrencySymbols(StringUtils.substringAfter(moneyPart, "/"))).movePointRight(2).longValue();
            }

            // The stake is the negated sum: a registration row with amount -11.00 and T Money 0
            // gives 1100. A second registration for the same number replaces the first, dropping
            // its earlier totals.
            ParsedAuditTournament parsedAuditTournament = new ParsedAuditTournament(tournamentNumber, parseGameType(csvReader), zuluDate,
                    -(amount + tmoney), 0, 0, 0, 0, 0, 0, buyIn, rake, currency);
            tournaments.put(parsedAuditTournament.tournamentNumber, parsedAuditTournament);

        } else if (action.equals("tourn finished") || action.equals("tourn finished regular") || action.equals("tournament won") || action.startsWith("tournament prize") || action.startsWith("repeat tournament winner") || action.equals("tournament finished with deal") || action.equals("tournament interim payout")) {
            ParsedAuditTournament parsedAuditTournament = tournaments.get(tournamentNumber);
            if (parsedAuditTournament != null) {
                // Interim payouts, deals and final prizes for one tournament all add up here.
                ParsedAuditTournament updatedTournament = parsedAuditTournament.withWinnings(parsedAuditTournament.winnings + (amount + tmoney));
                tournaments.put(parsedAuditTournament.tournamentNumber, updatedTournament);
            }

        } else if (action.equals("tourn rebuy") || action.equals("tournament rebuy") || action.equals("tournament re-entry")) {
            ParsedAuditTournament parsedAuditTournament = tournaments.get(tournamentNumber);
            if (parsedAuditTournament != null) {
                ParsedAuditTournament updatedTournament = parsedAuditTournament.addRebuy(amount + tmoney);
                tournaments.put(parsedAuditTournament.tournamentNumber, updatedTournament);
            }

        } else if (action.equals("tourn addon") || action.equals("tournament addon")) {
            ParsedAuditTournament parsedAuditTournament = tournaments.get(tournamentNumber);
            if (parsedAuditTournament != null) {
                // Negated so the addon is stored as a positive cost; addAddon adds it to the
                // amounts of earlier addons.
                ParsedAuditTournament updatedTournament = parsedAuditTournament.addAddon(-(amount + tmoney));
                tournaments.put(parsedAuditTournament.tournamentNumber, updatedTournament);
            }

        } else if (action.equals("3063") || action.equals("knockout bounty") || action.equals("reward: knockout bounty")) {
            ParsedAuditTournament parsedAuditTournament = tournaments.get(tournamentNumber);
            if (parsedAuditTournament != null) {
                // Only the cash amount is added; T Money is not counted in the bounty.
                ParsedAuditTournament updatedTournament = parsedAuditTournament.addBounty(amount);
                tournaments.put(parsedAuditTournament.tournamentNumber, updatedTournament);
            }

        } else if (action.equals("tourn unregister") || action.equals("tournament unregistration") || action.equals("tournament canceled")) {
            // After removal, payout, rebuy, addon and bounty rows for this number are ignored
            // until a new registration row creates it again.
            tournaments.remove(tournamentNumber);

        } else if (action.equals("vip status set") || action.equals("deposit (player)") ||
                action.equals("fpp earned (tournament)") || action.equals("cashout") ||
                action.equals("affiliate payment") || action.startsWith("table buy in") ||
                action.equals("table rebuy") || action.equals("table auto rebuy") ||
                action.startsWith("leave table") || action.equals("fpp earned") ||
                action.equals("real money transfer sent") || action.equals("fpp store: order canceled") ||
                action.equals("fpp store: item purchase (multiple)") || action.equals("real money transfer received") ||
                action.equals("buy chips bonus") || action.equals("fpp store: vip bonus purchased") ||
                action.equals("tournament ticket issued") || action.equals("pokerstars action (admin)") ||
                action.equals("tournament currency conversion (auto)") || action.equals("vpp earned (tournament)") ||
                action.equals("buy chips reward") || action.startsWith("casino: ") || action.startsWith("starscoin store: ") ||
                action.equals("pokerstars to full tilt transfer") || action.equals("inter account transfer")) {
            // we don't care about these actions

        } else if (warnedActions.contains(action)) {
            // we've already warned about it

        } else {
            // we don't know about it, warn
            warnedActions.add(action);
            // The record index is zero-based, so one is added for the row number in the message.
            Log.warning("Unknown action '" + action + "' in Poker Stars audit file in row " + (csvReader.getCurrentRecord() + 1));
        }
    }

    /**
     * Uses the US number format, so commas group digits and the point separates decimals:
     * "1,234.50" parses to 1234.50. DecimalFormat.parse reads only a leading number, and text with
     * no leading number throws a ParseException, wrapped here with the input.
     */
    private static BigDecimal parseDecimal(String s) {
        try {
            DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
            decimalFormat.setParseBigDecimal(true);
            return (BigDecimal) decimalFormat.parse(s);
        } catch (ParseException e) {
            throw new RuntimeException("Error parsing number from '" + s + "'", e);
        }
    }

    /**
     * Reads column 2 directly rather than through the column index map. The order of tests
     * matters: "No Limit Hold'em" and "Pot Limit Hold'em" both contain "Limit Hold'em", so they
     * are tested first. Anything unmatched falls back to no-limit.
     */
    private static GameType parseGameType(CsvReader csvReader) throws IOException {
        GameType gameType;
        if (csvReader.get(2).contains("NL Hold'em") || csvReader.get(2).contains("NLHE") || csvReader.get(2).contains("No Limit Hold'em")) {
            gameType = NO_LIMIT_TEXAS_HOLDEM;
        } else if (csvReader.get(2).contains("PL Hold'em") || csvReader.get(2).contains("Pot Limit Hold'em")) {
            gameType = POT_LIMIT_HOLDEM;
        } else if (csvReader.get(2).contains("Limit Hold'em")) {
            gameType = LIMIT_TEXAS_HOLDEM;
        } else {
            gameType = NO_LIMIT_TEXAS_HOLDEM;
        }
        return gameType;
    }

    /**
     * Returns the digits before the first non-digit: "987x" gives "987", an all-digit string comes
     * back whole, and an empty string stays empty.
     */
    private static String leadingDigits(String s) {
        int length = s.length();
        int index = 0;
        while (index < length && Character.isDigit(s.charAt(index))) {
            index++;
        }
        return s.substring(0, index);
    }

    /**
     * Trims, then skips only leading currency symbol characters: "$10" gives "10", and "10" is
     * returned unchanged.
     */
    private static String stripLeadingCurrencySymbols(String s) {
        String trimmed = s.trim();
        int index = 0;
        while (index < trimmed.length() && Character.getType(trimmed.charAt(index)) == Character.CURRENCY_SYMBOL) {
            index++;
        }
        return trimmed.substring(index);
    }

    /**
     * Hands the map to a RebuyReporter on SharkScope's executor; exceptions are logged inside the
     * task, so they never reach importAudit.
     */
    private void uploadToSharkScope(final Map<String, ParsedAuditTournament> tournaments, final Player hero) {
        Executor executor = SharkScopeService.getInstance().getExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final RebuyReporter rebuyReporter = new RebuyReporter();
                    rebuyReporter.reportRebuys(hero, tournaments.values());
                } catch (Exception e) {
                    Log.error(e);
                }
            }
        });
    }

    // -----------------------------------------------------------------------------------------------------------------

    private Map<PokerStarsCsvColumnHeader, Integer> mapColumns(String[] fields) {
        // Lower-cases and trims each header and tests the patterns in order, so the first match
        // decides. For example, a header containing both "currency" and "amount" maps to Currency,
        // and a repeated header overwrites the earlier index for the same key.
        Map<PokerStarsCsvColumnHeader, Integer> columnIndexes = new HashMap<>();

        for (int index = 0; index < fields.length; index++) {
            String fieldValue = fields[index].toLowerCase(Locale.ENGLISH).trim();
            if (fieldValue.contains("date") && fieldValue.contains("time")) {
                columnIndexes.put(DateTime, index);

            } else if (fieldValue.equals("action")) {
                columnIndexes.put(Action, index);

            } else if (fieldValue.contains("table name") && fieldValue.contains("tournament")) {
                columnIndexes.put(TableNameTournament, index);

            } else if (fieldValue.contains("game")) {
                columnIndexes.put(GameInfo, index);

            } else if (fieldValue.startsWith("payment")) {
                columnIndexes.put(PaymentMethod, index);

            } else if (fieldValue.contains("currency")) {
                columnIndexes.put(Currency, index);

            } else if (fieldValue.contains("amount")) {
                columnIndexes.put(Amount, index);

            } else if (fieldValue.contains("accrued")) {
                // Accrued columns without "starscoin" are neither mapped nor warned about.
                if (fieldValue.contains("total") && fieldValue.contains("starscoin")) {
                    columnIndexes.put(TotalAccruedStarsCoins, index);
                } else if (fieldValue.contains("starscoin")) {
                    columnIndexes.put(AccruedStarsCoin, index);
                }

            } else if (fieldValue.contains("t money")) {
                // The first "t money" header is the T Money amount and the second is the value
                // after it; W money columns are paired the same way.
                if (columnIndexes.containsKey(TMoney)) {
                    columnIndexes.put(TMoneyAfter, index);
                } else {
                    columnIndexes.put(TMoney, index);
                }

            } else if (fieldValue.contains("w money")) {
                if (columnIndexes.containsKey(WMoney)) {
                    columnIndexes.put(WMoneyAfter, index);
                } else {
                    columnIndexes.put(WMoney, index);
                }

            } else if (fieldValue.contains("balance")) {
                columnIndexes.put(Balance, index);

            } else {
                // Unrecognised headers are logged but do not stop parsing.
                Log.warning("Unknown column value '" + fieldValue + "'");
            }
        }

        return columnIndexes;
    }

    /**
     * Saves tournaments one at a time in key order. Each save is submitted to the database server
     * at low priority and waited on before the next starts. A failed or interrupted save is logged
     * and the loop moves on to the next tournament.
     */
    private int saveTournaments(Map<String, ParsedAuditTournament> tournaments, final Player hero) {
        long count = 0;
        long max = tournaments.size();
        for (final String key : tournaments.keySet()) {
            count++;
            progressListener.progressMade(new ProgressNotification(UPDATING_DATABASE, count, max));
            final ParsedAuditTournament parsedAuditTournament = tournaments.get(key);
            Future<?> future = DatabaseServer.getInstance().submit(Executors.callable(new Runnable() {
                @Override
                public void run() {
                    // An existing record supplies the entry count, ranking, zoom and play-money
                    // flags, description and session. Without one, zeros and false are used, with
                    // the tournament number as description and -1 as session.
                    TournamentRecord t = TournamentQueries.findByTournamentNumber(key, POKER_STARS);

                    int entries = t == null ? 0 : t.getEntries();
                    int heroRanking = t == null ? 0 : t.getHeroRanking();
                    boolean zoom = t != null && t.isZoom();
                    boolean playMoney = t != null && t.isPlayMoney();
                    String description = t == null ? key : t.getDescription();
                    int winningsInCents = parsedAuditTournament.winnings;
                    long sessionId = t != null ? t.getSessionId() : -1;
                    int bountiesWonInCents = parsedAuditTournament.bountiesWonInCents;

                    ImmutableList<TournamentPlayerResult> playerResultList = ImmutableList.of(new TournamentPlayerResult(hero, heroRanking, winningsInCents));
                    // Total cost is stake plus addons plus rebuys, e.g. 1100 + 500 + 2200 = 3800
                    // cents.
                    TournamentSummary summary = new TournamentSummary(key,
                            parsedAuditTournament.buyInExcludingRake,
                            parsedAuditTournament.rake,
                            parsedAuditTournament.totalHeroStake + parsedAuditTournament.addon + parsedAuditTournament.rebuy,
                            entries, heroRanking, winningsInCents, bountiesWonInCents, hero,
                            parsedAuditTournament.startTime,
                            parsedAuditTournament.currency,
                            PokerNetwork.POKER_STARS,
                            parsedAuditTournament.gameType, description, zoom,
                            playMoney, false, "", playerResultList, sessionId);
                    new TournamentWriter().save(summary);
                }
            }), DatabaseTaskPriority.LOW);
            try {
                future.get();
            } catch (InterruptedException | ExecutionException e) {
                Log.error(e);
            }
        }

        return tournaments.size();
    }

    // rethrows any exception, checked or not, without wrapping or declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original exception object is thrown as is. The
        // RuntimeException return type is never produced and only lets callers write "throw
        // rethrow(e)" so the compiler sees the path end.
        throw (T) thrown;
    }

    // -----------------------------------------------------------------------------------------------------------------

    public interface ProgressListener {
        void progressMade(ProgressNotification e);
    }

    /**
     * Which phase a progress event belongs to: reading rows or writing to the database.
     */
    public enum NotificationType {
        READING_CSV_FILE,
        UPDATING_DATABASE
    }

    /**
     * One progress event: the phase, the current count and the total, with -1 as the total while
     * rows are read.
     */
    public static class ProgressNotification {

        private final NotificationType type;
        private final long value;
        private final long max;

        public ProgressNotification(NotificationType type, long value, long max) {
            this.type = type;
            this.value = value;
            this.max = max;
        }

        public NotificationType getType() {
            return type;
        }

        public long getValue() {
            return value;
        }

        public long getMax() {
            return max;
        }

        @Override
        public String toString() {
            return "ParseNotification{" +
                    "type=" + type +
                    ", value=" + value +
                    ", max=" + max +
                    '}';
        }
    }

    // -----------------------------------------------------------------------------------------------------------------

    public static enum PokerStarsCsvColumnHeader {
        /**
         * Keys for the column index map; mapColumns fills only those whose header text it
         * recognises, and parseRow reads a subset of them.
         */
        DateTime, Action, TableNameTournament, GameInfo, PaymentMethod, Currency, Amount, AccruedStarsCoin, TMoney, WMoney, TotalAccruedStarsCoins, Balance, TMoneyAfter, WMoneyAfter, TotalMonthlyVPP, TotalYearlyVPP, TotalAccruedFPP
    }

}
