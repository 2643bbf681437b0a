/*
 * Turns a PokerStars audit CSV into per-tournament totals and saves them. The file is read three
 * times: once to check the first line, once to take the hero's name from it, and once to find the
 * column header row and fold each later row into a sorted map of ParsedAuditTournament keyed by
 * the tournament number's leading digits. Registration rows create entries. Prize, rebuy, add-on
 * and bounty rows put an updated value back under the same key, and unregistration rows remove the
 * key. importAudit then stores each entry in turn through the database executor, reporting
 * progress to the listener, and, when authenticated, passes the entries to a background rebuy
 * report.
 */
package com.ixmemex.evlador.loader.pokerstars;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.tournament.TournamentQueries;
import com.ixmemex.evlador.database.tournament.TournamentSummaryDao;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.sharkscope.SharkScopeController;
import com.ixmemex.evlador.sharkscope.RebuyReporter;
import com.ixmemex.evlador.util.AppConstants;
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
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Imports a PokerStars audit CSV (hero name from the first line, then one row per money movement)
 * and folds rows into one ParsedAuditTournament per tournament id, keyed in a sorted map.
 */
public class PokerStarsAuditParser {

    /**
     * Manual run that checks a fixed file, reads its hero, parses it and prints every entry; it
     * never calls saveTournaments, and its listener ignores all progress.
     */
    public static void main(String[] ss) {
        PokerStarsAuditParser parser = new PokerStarsAuditParser(new ProgressListener() {
            @Override
            public void progressMade(ProgressNotification notification) {
            }
        });

        final boolean isValid = parser.isValidAuditFile("D:\\Projects\\pokercopilot_production\\tmp\\audits\\pha_2.csv");
        System.out.println("isValid = " + isValid);
        Player player = parser.readHeroPlayer("D:\\Projects\\pokercopilot_production\\tmp\\audits\\pha_2.csv");
        System.out.println("hero = " + player);

        Map<String, ParsedAuditTournament> entryMap = parser.parseTournaments("D:\\Projects\\pokercopilot_production\\tmp\\audits\\pha_2.csv");

        entryMap.entrySet().forEach(entry -> {
            System.out.println("entry = " + entry);
        });
    }

    /**
     * Receives one READING_CSV_FILE notification per data row and one UPDATING_DATABASE
     * notification per saved entry; it is called without a null check, so a listener must be
     * supplied.
     */
    private final ProgressListener progressListener;
    /**
     * parseTournaments stops looking for the column header once the current record index reaches
     * this value, and fails the parse if no header row was seen before then.
     */
    private static final int MAX_HEADER_SEARCH_ROWS = 10;

    /**
     * Logical columns. mapColumns assigns them indices from the header text, so the file's column
     * order does not matter. applyRow reads DateTime, Action, TableNameTournament, GameInfo,
     * Currency, Amount and TMoney. If any of these has no index, unboxing the null index throws,
     * and that row fails the whole parse.
     */
    public enum PokerStarsCsvColumnHeader { DateTime, Action, TableNameTournament, GameInfo, PaymentMethod, Currency, Amount, AccruedStarsCoin, TMoney, WMoney, TotalAccruedStarsCoins, Balance, TMoneyAfter, WMoneyAfter, TotalMonthlyVPP, TotalYearlyVPP, TotalAccruedFPP }
    /**
     * Shared formatter for "yyyy-MM-dd HH:mm:ss" timestamps, read as wall-clock time in the
     * EST5EDT zone rather than the machine's zone.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withZone(DateTimeZone.forID("EST5EDT"));
    /**
     * Static, so an unknown action is logged at most once per distinct lowercased text across all
     * parsers and files for the life of the class.
     */
    private static final Set<String> warnedActions = new HashSet<>();

    public PokerStarsAuditParser(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Returns -1 when the first line is not an audit header; otherwise it returns the number of
     * tournaments whose database task completed without error. The upload is only queued, so the
     * count comes back before the rebuy report runs.
     */
    public int importAudit(String fileName) {
        // parse the file
        if (!isValidAuditFile(fileName)) {
            return -1;
        }
        Player hero = readHeroPlayer(fileName);
        Map<String, ParsedAuditTournament> entries = parseTournaments(fileName);

        // insert or update tournament_summary
        int count = saveTournaments(entries, hero);

        Log.info("Added parsed tournament information to database");

        // The rebuy upload happens only after the save loop has finished, and only when the
        // SharkScope flag is set.
        if (AppConstants.SHARKSCOPE_AUTHENTICATED) {
            uploadTournaments(entries, hero);
        }

        return count;
    }

    /**
     * Reads the first line of the file to check for the audit file header.
     * @param fileName path of the audit file
     * @return true if a valid audit file was found
     */
    @SneakyThrows
    public boolean isValidAuditFile(String fileName) {
        // The encoding is detected from one stream, and a fresh stream is opened for the CSV
        // reader so that parsing starts at the beginning of the file.
        Charset playerHandEncoding = new CharsetDetector(new FileInputStream(fileName)).getProbableEncoding();
        CsvReader reader = new CsvReader(new FileInputStream(fileName), playerHandEncoding);
        reader.readRecord();
        // Only the first field of the first record is tested; if that line contains a comma, the
        // CSV reader splits it, and only the text before the comma is checked.
        boolean isValidAuditFile = isAuditHeaderLine(reader.get(0));
        reader.close();
        return isValidAuditFile;
    }


    /**
     * The test is case-insensitive after removing a BOM and surrounding whitespace: "Audit: 'x'"
     * becomes "audit: 'x'", which starts with "audit:" and is accepted; "Playing History Audit"
     * anywhere in the field is also accepted.
     */
    private static boolean isAuditHeaderLine(String firstLine) {
        String line = stripBom(firstLine).trim().toLowerCase(Locale.ENGLISH);
        return line.contains("playing history audit") || line.startsWith("audit:");
    }

    /**
     * Removes a single leading U+FEFF mark that a decoder can leave as the first character;
     * without this, startsWith("audit:") would fail on such files. An empty string is returned
     * unchanged.
     */
    private static String stripBom(String firstLine) {
        if (!firstLine.isEmpty() && firstLine.charAt(0) == '\ufeff') {
            return firstLine.substring(1);
        }
        return firstLine;
    }

    @SneakyThrows
    public Player readHeroPlayer(String fileName) {
        // This reader is built from the file name alone, without the encoding detected by the
        // other two readers.
        CsvReader reader = new CsvReader(fileName);
        reader.readRecord();
        String header = stripBom(reader.get(0));
        final String heroName;
        // Example: the header "Audit 'abc' ..." yields "abc". A header without quotes uses the
        // text between the first '<' and the next '>'. substringBetween returns null when the
        // closing delimiter is absent, and that null becomes the player's name.
        if (header.contains("'")) {
            // hero name between single quotes
            heroName = StringUtils.substringBetween(header, "'");
        }
        else {
            // hero name between angle brackets
            heroName = StringUtils.substringBetween(header, "<", ">");
        }
        Player hero = new Player(PokerNetwork.POKER_STARS, heroName);
        reader.close();
        return hero;
    }

    @SneakyThrows
    public Map<String, ParsedAuditTournament> parseTournaments(String fileName) {
        Log.info("Parsing PokerStars tournament audit file " + fileName);

        Charset playerHandEncoding = new CharsetDetector(new FileInputStream(fileName)).getProbableEncoding();

        // Reads with a comma delimiter and the detected charset; the detector's own stream is
        // separate from this reader.
        CsvReader reader = new CsvReader(fileName, ',', playerHandEncoding);
        // A TreeMap orders tournament ids as strings, so "9" sorts after "10"; saveTournaments
        // stores entries in that order.
        Map<String, ParsedAuditTournament> entries = Maps.newTreeMap();
        try {
            boolean foundHeader = false;
            // Title and blank lines above the column header row are skipped. The loop also ends at
            // end of file, which then leads to the missing-header exception below.
            while (reader.readRecord() && reader.getCurrentRecord() < MAX_HEADER_SEARCH_ROWS) {
                String[] row = reader.getValues();
                if (isHeaderRow(row)) {
                    foundHeader = true;
                    break;
                }
            }
            if (!foundHeader) {
                throw new IOException("Could not find the column header row in " + fileName);
            }
            // getValues still returns the header row, because the loop broke right after reading
            // it.
            Map<PokerStarsCsvColumnHeader, Integer> columnMapping = mapColumns(reader.getValues());

            while (reader.readRecord()) {
                final long currentRecord = reader.getCurrentRecord();
                // A max of -1 tells the listener that the total row count is unknown while the
                // file is being read.
                progressListener.progressMade(new ProgressNotification(NotificationType.READING_CSV_FILE, currentRecord, -1));
                applyRow(reader, entries, columnMapping);
            }
        } catch (Exception e) {
            // Every failure, including the missing-header IOException and any exception from
            // applyRow, is rethrown unchecked with the current record index, and the reader is
            // closed in all cases.
            throw new RuntimeException("Error in CSV file on line " + reader.getCurrentRecord(), e);
        } finally {
            reader.close();
        }

        // The UK integer format adds grouping separators, so a count of 12345 is logged as
        // "12,345".
        Log.info("Tournaments parsed: " + NumberFormat.getIntegerInstance(Locale.UK).format(entries.size()));
        return entries;
    }

    /**
     * Handles one data row. Amounts are parsed as US-format decimals and converted to cents by
     * moving the point two places and truncating: "-1.10" becomes -110. Actions are compared after
     * lowercasing, and rows that name no earlier-registered tournament are ignored by every update
     * branch.
     */
    private static void applyRow(CsvReader reader, Map<String, ParsedAuditTournament> entries, Map<PokerStarsCsvColumnHeader, Integer> columnMapping) throws IOException {
        DateTime auditDate = parseIsoOrAuditDate(reader.get(columnMapping.get(PokerStarsCsvColumnHeader.DateTime)));
        String action = reader.get(columnMapping.get(PokerStarsCsvColumnHeader.Action)).toLowerCase();
        // Only the leading digits of the table or tournament field are kept, so "123456 Some
        // Event" gives the key "123456". A field that starts with a non-digit gives "", and all
        // such rows share that key.
        String tableName = extractTableId(reader.get(columnMapping.get(PokerStarsCsvColumnHeader.TableNameTournament)));
        String gameField = reader.get(columnMapping.get(PokerStarsCsvColumnHeader.GameInfo));
        String currency = reader.get(columnMapping.get(PokerStarsCsvColumnHeader.Currency));
        int amount, tMoney;
        try {
            // Only the Amount parse is wrapped so that the error message shows the raw row; a bad
            // T-money value fails with parseDecimal's own message.
            amount = parseDecimal(reader.get(columnMapping.get(PokerStarsCsvColumnHeader.Amount))).movePointRight(2).intValue();
        } catch (Exception e) {
            throw new RuntimeException("Row #" + reader.getCurrentRecord() + " invalid: " + reader.getRawRecord(), e);
        }
        tMoney = parseDecimal(reader.get(columnMapping.get(PokerStarsCsvColumnHeader.TMoney))).movePointRight(2).intValue();

        // The buy-in text is taken from after the last "Buy-In: " in the game field, or else from
        // the field's leading token. Example: "Buy-In: $10.00/$1.00" gives buyIn 1000 and fee 100
        // after the symbols are stripped. When neither source has text, both are zero.
        if (action.equals("tourn register") || action.startsWith("tournament registration")) {
            String buyInBean = StringUtils.substringAfterLast(gameField, "Buy-In: ");
            if (StringUtils.isBlank(buyInBean)) {
                buyInBean = extractBuyIn(gameField);
            }
            long buyIn, fee;
            if (StringUtils.isBlank(buyInBean)) {
                buyIn = 0;
                fee = 0;
            } else {
                buyIn = parseDecimal(stripNonNumeric(StringUtils.substringBefore(buyInBean, "/"))).movePointRight(2).longValue();
                fee = parseDecimal(stripNonNumeric(StringUtils.substringAfter(buyInBean, "/"))).movePointRight(2).longValue();
            }

            // The row's cash and T-money amounts are summed and stored negated as the hero's
            // stake: a row of -11.00 and 0.00 (amounts -1100 and 0) gives a stake of 1100.
            int cost = amount + tMoney;
            // The raw table field is checked before the game field, so a game named in the table
            // field takes precedence.
            GameType gameType = detectGameType(reader.get(columnMapping.get(PokerStarsCsvColumnHeader.TableNameTournament)), gameField);
            // A repeated registration for the same id replaces the earlier entry, which discards
            // any totals accumulated before it.
            ParsedAuditTournament entry = new ParsedAuditTournament(tableName, gameType, auditDate, -cost, 0, 0, 0, 0, 0, 0, buyIn, fee, currency);
            entries.put(entry.tournamentNumber, entry);
        } else if (action.equals("tourn finished") || action.equals("tourn finished regular") || action.equals("tournament won") || action.startsWith("tournament prize") || action.startsWith("repeat tournament winner") || action.equals("tournament finished with deal") || action.equals("tournament interim payout")) {
            ParsedAuditTournament entry = entries.get(tableName);
            if (entry != null) {
                int winnings = amount + tMoney;
                entries.put(entry.tournamentNumber, entry.withWinnings(entry.winnings + winnings));
            }
        } else if (action.equals("tourn rebuy") || action.equals("tournament rebuy") || action.equals("tournament re-entry")) {
            ParsedAuditTournament entry = entries.get(tableName);
            if (entry != null) {
                ParsedAuditTournament modified = entry.addRebuy(amount + tMoney);
                entries.put(entry.tournamentNumber, modified);
            }
        } else if (action.equals("tourn addon") || action.equals("tournament addon")) {
            ParsedAuditTournament entry = entries.get(tableName);
            if (entry != null) {
                // The add-on sign is flipped to a positive cost, whereas rebuy passes the raw
                // signed amount to addRebuy.
                entries.put(entry.tournamentNumber, entry.addAddon(-(amount + tMoney)));
            }
        } else if (action.equals("3063") || action.equals("knockout bounty") || action.equals("reward: knockout bounty")) {
            ParsedAuditTournament entry = entries.get(tableName);
            if (entry != null) {
                entries.put(entry.tournamentNumber, entry.addBounty(amount));
            }
        } else if (action.equals("tourn unregister") || action.equals("tournament unregistration") || action.startsWith("tournament canceled")) {
            // Unregistering or cancelling drops the entry, so rebuy or prize rows that follow are
            // ignored until a new registration row creates a fresh entry.
            entries.remove(tableName);
        } else if (action.equals("vip status set") || action.equals("deposit (player)")
                || action.equals("fpp earned (tournament)")
                || action.equals("cashout")
                || action.equals("affiliate payment")
                // ring game related
                || action.startsWith("table buy in") || action.equals("table rebuy")
                || action.equals("table auto rebuy") || action.startsWith("leave table")
                || action.equals("fpp earned")
                || action.equals("real money transfer sent") || action.equals("fpp store: order canceled") || action.equals("fpp store: item purchase (multiple)")
                || action.equals("real money transfer received")
                || action.equals("buy chips bonus") || action.equals("fpp store: vip bonus purchased")
                || action.equals("tournament ticket issued") || action.equals("pokerstars action (admin)")
                || action.equals("tournament currency conversion (auto)")
                || action.equals("vpp earned (tournament)") || action.equals("buy chips reward") || action.startsWith("casino: ")
                || action.startsWith("starscoin store: ") || action.equals("pokerstars to full tilt transfer")
                || action.equals("inter account transfer")
                || action.startsWith("redemption points earned") || action.startsWith("table rebuy") || action.startsWith("mini game")
                || action.startsWith("chest reward") || action.startsWith("mass registration")
                || action.startsWith("funds returned") || action.startsWith("remove unused t-ticket")
                || action.equals("tournament ticket won") || action.equals("satellite ticket winner")
                || action.equals("game ticket issued") || action.equals("tournament rake refund")
                || action.equals("withdrawal")
        ) {
            // do nothing
        } else {
            // The logged row number is the record index plus one.
            if (!warnedActions.contains(action)) {
                warnedActions.add(action);  // avoid warning again
                Log.warning("Unknown action '" + action + "' in Poker Stars audit file in row " + (reader.getCurrentRecord() + 1));
            }
        }
    }

    /**
     * Parses with US conventions (dot as the decimal point, comma as the grouping separator)
     * straight into a BigDecimal, which avoids rounding through double. "-1,234.56" gives
     * -1234.56. Parsing stops at the first character that cannot be read, so "12.5x" gives 12.5.
     * Text with no leading number, including "", throws a ParseException, which is rethrown
     * unchecked. A new format is built on every call.
     */
    private static BigDecimal parseDecimal(String number) {
        try {
            DecimalFormat format = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
            format.setParseBigDecimal(true);
            return (BigDecimal) format.parse(number);
        } catch (ParseException e) {
            throw new RuntimeException("Error parsing number from '" + number + "'", e);
        }
    }

    /**
     * The fields are checked in argument order, and the first one that matches any pattern decides
     * the result; a non-blank field that matches nothing passes to the next field. The no-limit
     * and pot-limit tests run before the bare "Limit Hold'em" test because both of their phrases
     * contain that text.
     */
    private static GameType detectGameType(String... gameFields) {
        for (String g : gameFields) {
            if (!StringUtils.isBlank(g)) {
                if (g.contains("NL Hold'em") || g.contains("NLHE") || g.contains("No Limit Hold'em")) {
                    return GameType.NO_LIMIT_TEXAS_HOLDEM;
                } else if (g.contains("PL Hold'em") || g.contains("Pot Limit Hold'em")) {
                    return GameType.POT_LIMIT_HOLDEM;
                } else if (g.contains("Limit Hold'em")) {
                    return GameType.LIMIT_TEXAS_HOLDEM;
                }
            }
        }
        return GameType.NO_LIMIT_TEXAS_HOLDEM; // fallback when no game type is recognised
    }

    private static DateTime parseIsoOrAuditDate(final String dateString) {
        // The length test comes before the charAt checks, so strings shorter than 19 characters
        // never index out of range and go to PokerStarsDateParser. The shape test uses the
        // untrimmed string, so a leading space also sends the value there.
        if (dateString.length() >=19 && dateString.charAt(4) == '-' && dateString.charAt(7) == '-') {
            // yyyy-MM-dd HH:mm:ss format
            return DATE_TIME_FORMATTER.parseDateTime(dateString.trim());
        }
        return new PokerStarsDateParser().parseAuditDate(dateString);
    }



    /**
     * Extracts the "Buy-In" column, up to and including the fee. Example
     * "60.00/6.00 PLN Freeroll, PL Hold'em, Tournament #122236138" =>
     * "60.00/6.00".
     */
    private static String extractBuyIn(String str) {
        // Only the first space-separated token is considered, and it is accepted only if it
        // contains '/' and at least one digit. "Freeroll, NL Hold'em" gives "Freeroll,", which is
        // rejected, so the result is "".
        String buyInWithMaybeFee = StringUtils.substringBefore(str.trim(), " ");
        return buyInWithMaybeFee.contains("/") && buyInWithMaybeFee.matches(".*\\d.*") ? buyInWithMaybeFee : "";
    }

    private static String stripNonNumeric(String text) {
        // Keeps digits, dots, commas and minus signs, so "$1,000.00" becomes "1,000.00", which
        // parseDecimal reads as 1000.00.
        return text.replaceAll("[^0-9.,\\-]", "");
    }

    /**
     * A row counts as the header only if one cell contains both "date" and "time" and another cell
     * is exactly "action", ignoring case and whitespace. Because of the else-if, a single cell can
     * never satisfy both tests.
     */
    private static boolean isHeaderRow(String[] row) {
        boolean isHeader = false;
        boolean hasAction = false;
        for (String cell : row) {
            String lowerCell = cell.toLowerCase(Locale.ENGLISH).trim();
            if (lowerCell.contains("date") && lowerCell.contains("time")) {
                isHeader = true;
            } else if (lowerCell.equals("action")) {
                hasAction = true;
            }
        }
        return isHeader && hasAction;
    }

    /**
     * Returns the longest run of leading digits; empty text or text that starts with a non-digit
     * gives "".
     */
    private static String extractTableId(String text) {
        int i = 0;
        int n = text.length();
        while (i < n && Character.isDigit(text.charAt(i))) {
            i++;
        }
        return text.substring(0, i);
    }

    /**
     * READING_CSV_FILE carries the record index with max -1; UPDATING_DATABASE carries a running
     * 1-based count and the number of entries.
     */
    public enum NotificationType { READING_CSV_FILE, UPDATING_DATABASE }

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

    /**
     * Called synchronously on the thread that parses or saves, so a slow listener slows the import
     * itself.
     */
    public interface ProgressListener {
        void progressMade(ProgressNotification notification);
    }

    /**
     * Runs on SharkScopeController's executor; any exception from the report is logged there and
     * never reaches importAudit.
     */
    private void uploadTournaments(final Map<String, ParsedAuditTournament> entries, final Player hero) {
        SharkScopeController.getInstance().getExecutor().execute(() -> {
            try {
                new RebuyReporter().reportRebuys(hero, entries.values());
            } catch (Exception e) {
                Log.error(e);
            }
        });
    }

    /**
     * Maps header text to logical columns by substring, and the order of the else-if chain
     * matters. A later header that matches the same test overwrites the earlier index, except for
     * T money and W money: their first column is the main one and their second is the "after"
     * column. The first balance column becomes Amount when no amount column has been seen before
     * it. So headers ["Amount", "T Money", "Balance", "T Money"] give Amount=0, TMoney=1,
     * Balance=2, TMoneyAfter=3. If a balance column comes before the amount column, the later
     * "amount" header overwrites Amount with its own index.
     */
    private Map<PokerStarsCsvColumnHeader, Integer> mapColumns(String[] headers) {
        Map<PokerStarsCsvColumnHeader, Integer> columnDefinition = new HashMap<>();
        for (int i = 0; i < headers.length; i++) {
            String header = headers[i].toLowerCase(Locale.ENGLISH).trim();
            if (header.contains("date") && header.contains("time")) {
                columnDefinition.put(PokerStarsCsvColumnHeader.DateTime, i);
            } else if (header.equals("action")) {
                columnDefinition.put(PokerStarsCsvColumnHeader.Action, i);
            } else if (header.contains("table name") && header.contains("tournament") || header.equals("object")) {
                columnDefinition.put(PokerStarsCsvColumnHeader.TableNameTournament, i);
            } else if (header.contains("game")) {
                columnDefinition.put(PokerStarsCsvColumnHeader.GameInfo, i);
            } else if (header.startsWith("payment")) {
                columnDefinition.put(PokerStarsCsvColumnHeader.PaymentMethod, i);
            } else if (header.contains("currency")) {
                columnDefinition.put(PokerStarsCsvColumnHeader.Currency, i);
            } else if (header.contains("amount")) {
                columnDefinition.put(PokerStarsCsvColumnHeader.Amount, i);
            } else if (header.contains("accrued")) {
                // An "accrued" header without "starscoin" matches no inner branch and is skipped
                // without a warning.
                if (header.contains("total") && header.contains("starscoin")) {
                    columnDefinition.put(PokerStarsCsvColumnHeader.TotalAccruedStarsCoins, i);
                } else if (header.contains("starscoin")) {
                    columnDefinition.put(PokerStarsCsvColumnHeader.AccruedStarsCoin, i);
                }
            } else if (header.contains("t money") || header.contains("t-money")) {
                if (columnDefinition.containsKey(PokerStarsCsvColumnHeader.TMoney)) {
                    columnDefinition.put(PokerStarsCsvColumnHeader.TMoneyAfter, i);
                } else {
                    columnDefinition.put(PokerStarsCsvColumnHeader.TMoney, i);
                }
            } else if (header.contains("w money") || header.contains("w-money")) {
                if (columnDefinition.containsKey(PokerStarsCsvColumnHeader.WMoney)) {
                    columnDefinition.put(PokerStarsCsvColumnHeader.WMoneyAfter, i);
                } else {
                    columnDefinition.put(PokerStarsCsvColumnHeader.WMoney, i);
                }
            } else if (header.contains("balance")) { // used as the amount column when there is none yet
                if (!columnDefinition.containsKey(PokerStarsCsvColumnHeader.Amount)) {
                    columnDefinition.put(PokerStarsCsvColumnHeader.Amount, i);
                } else {
                    if (!columnDefinition.containsKey(PokerStarsCsvColumnHeader.Balance)) {
                        columnDefinition.put(PokerStarsCsvColumnHeader.Balance, i);
                    }
                }
            } else {
                Log.warning("Unknown column value '" + header + "'");
            }
        }
        return columnDefinition;
    }

    /**
     * Stores the entries in key order. Each one is submitted as a LOW-priority task to the
     * database server, and the loop blocks until that task ends. The progress count advances for
     * every attempt, whether or not it succeeds.
     */
    private int saveTournaments(final Map<String, ParsedAuditTournament> entries, final Player hero) {
        long i = 0, max = entries.size();
        int saved = 0;
        for (final String tournamentId : entries.keySet()) {
            progressListener.progressMade(new ProgressNotification(NotificationType.UPDATING_DATABASE, ++i, max));
            final ParsedAuditTournament toImport = entries.get(tournamentId);

            Future<?> future = DatabaseServer.getInstance().submitCallableWithPriority(
                    Executors.callable(() -> {
                        // Looks up any tournament already stored under this id for PokerStars;
                        // when none exists, the summary is built from this file's data alone.
                        Tournament existing = TournamentQueries.findTournament(tournamentId, PokerNetwork.POKER_STARS);
                        // Entries, ranking, name, flags and prize pool come from any stored tournament
                        // (TournamentRowMapper's places); new ones get zeros and the id as name.
                        int entrants = existing == null ? 0 : existing.getBuyInCents();
                        int ranking = existing == null ? 0 : existing.getStartingChips();
                        boolean zoom = existing != null && existing.isMultiDay();
                        boolean playMoney = existing != null && existing.isFreeroll();
                        String tournamentName = existing == null ? tournamentId : existing.getName();
                        // The winnings in cents, bounties apart.
                        int rank = toImport.winnings;
                        // -1 is passed when no stored tournament exists.
                        long createdAt = existing != null ? existing.getCreatedAt() : -1;

                        int bountiesWon = toImport.bountiesWonInCents;

                        // The result list holds only the hero, since an audit file describes one
                        // player's transactions.
                        ImmutableList<TournamentPlayerResult> allResults = ImmutableList.of(
                                new TournamentPlayerResult(hero, ranking, rank));
                        // The cost field is the sum of the stake from registration and the rebuy
                        // and add-on totals as ParsedAuditTournament holds them.
                        new TournamentSummaryDao().saveSummary(new TournamentSummary(
                                tournamentId, toImport.buyInExcludingRake, toImport.rake, toImport.totalHeroStake + toImport.rebuy + toImport.addon, // costs
                                entrants, ranking, rank, bountiesWon,
                                hero, toImport.startTime, toImport.currency, PokerNetwork.POKER_STARS,
                                toImport.gameType, tournamentName, zoom, playMoney, false, "", allResults, createdAt));
                    }), DatabaseTaskPriority.LOW);
            // Executors.callable wraps the task so that its future yields null; get is used only
            // to wait for the task to finish and to surface its failure.
            try {
                // Blocking on each task keeps saves sequential; a failure is logged and the loop
                // goes on, and only the saved tournaments are counted.
                future.get(); // wait for task to be done before moving onto next tournament
                saved++;
            } catch (InterruptedException | ExecutionException e) {
                Log.error("PokerStarsAuditParser, addToDatabase error", e);
            }
        }
        return saved;
    }

}
