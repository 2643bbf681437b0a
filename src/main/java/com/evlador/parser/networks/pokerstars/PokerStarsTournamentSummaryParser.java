/*
 * Splits a PokerStars summary file into summaries, each starting with "PokerStars Tournament #",
 * and turns each one into a TournamentSummary. readSummary gathers one summary's lines. It reads
 * the next header line ahead and keeps it in nextStart for the following call, so the calls must
 * follow one another on one reader. parseNext parses each group; any that fails is reported and
 * skipped, so one bad summary does not stop the rest of the file.
 */
package com.evlador.parser.networks.pokerstars;

import com.evlador.parser.TournamentSummaryParser;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TournamentPlayerResult;
import com.evlador.parser.model.TournamentSummary;
import com.evlador.parser.parsingsupport.GameTypes;
import com.evlador.parser.parsingsupport.HandHistoryParser;
import com.evlador.parser.parsingsupport.exceptions.ParserException;
import org.joda.time.DateTime;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.evlador.parser.parsingsupport.HandBuilder.cents;

/**
 * Parses PokerStars tournament summaries, e.g.
 * <pre>
 * PokerStars Tournament #2800000000, No Limit Hold'em
 * Buy-In: $1.98/$0.22 USD
 * 9 players
 * Total Prize Pool: $17.82 USD
 * Tournament started 2020/01/15 12:00:00 CET [2020/01/15 6:00:00 ET]
 *   1: Player1 (Germany), $8.91 (50%)
 *   2: Hero (Netherlands), $5.35 (30%)
 *   3: Player3 (Canada),
 * You finished in 2nd place.
 * </pre>
 * A summary of a tournament the hero still plays is reported as an error and skipped.
 */
public class PokerStarsTournamentSummaryParser extends TournamentSummaryParser {

    private static final String START = "PokerStars Tournament #";
    private static final Pattern HEADER = Pattern.compile("^PokerStars Tournament #(\\d+), (.+)$");
    private static final Pattern BUY_IN = Pattern.compile("^Buy-In: (.+?)(?: ([A-Z]{3}))?$");
    private static final Pattern PLAYERS = Pattern.compile("^(\\d+) players");
    private static final Pattern PRIZE_POOL = Pattern.compile("^Total Prize Pool: (\\S+)");
    /**
     * For "  1: Player1 (Germany), $8.91 (50%)", the groups are 1, Player1 and "$8.91". For "  3:
     * Player3 (Canada),", group 3 is empty.
     */
    private static final Pattern RESULT = Pattern.compile("^\\s*(\\d+): (.+?)(?: \\([^()]*\\))?,\\s*(\\S*)");
    private static final Pattern FINISHED = Pattern.compile("^You finished in (\\d+)");
    private static final Pattern RECEIVED = Pattern.compile("^You received a total of (\\S+?)\\.?$");
    private static final Pattern RE_ENTRIES = Pattern.compile("^You made (\\d+) re-entr");

    private final BufferedReader reader;
    private final File file;
    /**
     * Holds the header line of the next summary, read while the current one was being collected;
     * it is null when nothing has been read ahead.
     */
    private String nextStart;

    public PokerStarsTournamentSummaryParser(File file, Reader reader) {
        this.reader = new BufferedReader(reader);
        this.file = file;
    }

    @Override
    public TournamentSummary parseNext() {
        List<String> lines;
        // A read failure is thrown from readSummary outside the try block, so it ends the parsing
        // instead of being reported and skipped.
        while ((lines = readSummary()) != null) {
            try {
                return parseSummary(lines);
            } catch (RuntimeException e) {
                // The summary's first line names it in the report, and the exception's message is
                // used when there is one.
                HandHistoryParser.reportError(file, "Cannot parse PokerStars tournament summary '" + lines.get(0) + "': "
                        + (e.getMessage() != null ? e.getMessage() : e.toString()), PokerNetwork.POKER_STARS, null);
            }
        }
        return null;
    }

    private List<String> readSummary() {
        List<String> lines = new ArrayList<>();
        try {
            String line = nextStart;
            nextStart = null;
            if (line == null) {
                // Only on the first call: lines are skipped until the first summary header. A
                // leading byte order mark is ignored when checking for the header.
                while ((line = reader.readLine()) != null && !line.replace("\uFEFF", "").startsWith(START)) {
                    // text before the first summary
                }
            }
            while (line != null) {
                // Byte order marks and trailing spaces are removed, so the patterns' anchors and
                // the end-of-line matches work.
                line = line.replace("\uFEFF", "").stripTrailing();
                // The first line is always added, so the header that opens this summary never ends
                // it.
                if (line.startsWith(START) && !lines.isEmpty()) {
                    nextStart = line;
                    break;
                }
                lines.add(line);
                line = reader.readLine();
            }
        } catch (IOException e) {
            throw new ParserException("Cannot read " + (file == null ? "tournament summary" : file) + ": " + e.getMessage());
        }
        // Trailing blank lines are removed; a group with no lines left gives null, which ends
        // parseNext.
        while (!lines.isEmpty() && lines.get(lines.size() - 1).isEmpty()) {
            lines.remove(lines.size() - 1);
        }
        return lines.isEmpty() ? null : lines;
    }

    private TournamentSummary parseSummary(List<String> lines) {
        Matcher header = HEADER.matcher(lines.get(0));
        if (!header.find()) {
            throw new ParserException("Unknown header");
        }
        String description = header.group(2);
        GameType gameType = GameTypes.find(description);
        long buyIn = 0;
        long rake = 0;
        String currency = null;
        boolean fpp = false;
        boolean playMoney = false;
        int entrants = 0;
        long prizePool = 0;
        DateTime start = null;
        int heroPosition = -1;
        Long received = null;
        int entries = 1;
        List<TournamentPlayerResult> results = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            Matcher m;
            if (line.startsWith("You are still playing")) {
                throw new ParserException("tournament is still playing");
            } else if ((m = BUY_IN.matcher(line)).find()) {
                // Every part but the last adds to the buy-in, and the last part is the rake.
                // "$1.98/$0.22" gives 198 and 22, and "$1.98/$1.00/$0.22" gives 298 and 22.
                String[] parts = m.group(1).split("/");
                for (int i = 0; i < parts.length - 1; i++) {
                    buyIn += cents(parts[i]);
                }
                rake = parts.length > 1 ? cents(parts[parts.length - 1]) : 0;
                // A single part with a digit is all buy-in with no rake; a part without a digit,
                // as in a freeroll, leaves both at 0.
                if (parts.length == 1 && parts[0].matches(".*\\d.*")) {
                    buyIn = cents(parts[0]);
                }
                fpp = line.contains("FPP");
                currency = fpp ? null : m.group(2);
                // A buy-in with digits but no dollar, euro or pound sign counts as play money,
                // unless it is in FPP.
                playMoney = !fpp && !line.matches(".*[$\u20ac\u00a3].*") && line.matches(".*\\d.*");
            } else if ((m = PLAYERS.matcher(line)).find()) {
                entrants = Integer.parseInt(m.group(1));
            } else if ((m = PRIZE_POOL.matcher(line)).find()) {
                prizePool = cents(m.group(1));
            } else if (line.startsWith("Tournament started")) {
                start = new PokerStarsDateParser().parseDate(line);
            } else if ((m = RESULT.matcher(line)).find()) {
                // A finisher without prize money has an empty or non-numeric amount and gets 0.
                long won = m.group(3).matches(".*\\d.*") ? cents(m.group(3)) : 0;
                results.add(new TournamentPlayerResult(new Player(PokerNetwork.POKER_STARS, m.group(2)), Integer.parseInt(m.group(1)), won));
            } else if ((m = FINISHED.matcher(line)).find()) {
                heroPosition = Integer.parseInt(m.group(1));
            } else if ((m = RECEIVED.matcher(line)).find()) {
                received = cents(m.group(1));
            } else if ((m = RE_ENTRIES.matcher(line)).find()) {
                entries += Integer.parseInt(m.group(1));
            }
        }
        Player hero = null;
        long heroWinnings = 0;
        // The hero is the result at the place from "You finished in"; if that line is missing,
        // heroPosition stays -1 and no hero is set.
        for (TournamentPlayerResult result : results) {
            if (result.getPosition() == heroPosition) {
                hero = result.getPlayer();
                heroWinnings = result.getResult();
            }
        }
        // Whatever the hero received beyond their prize counts as bounties, never below 0.
        // Receiving $7.35 with a $5.35 prize gives 200 cents.
        long bounties = received == null ? 0 : Math.max(0, received - heroWinnings);
        // The total cost counts every entry. With one re-entry and 198 + 22 cents, it is 2 × 220 =
        // 440.
        return new TournamentSummary(header.group(1), buyIn, rake, entries * (buyIn + rake), entrants, heroPosition, heroWinnings,
                bounties, hero, start, currency, PokerNetwork.POKER_STARS, gameType, description, description.contains("Zoom"),
                playMoney, fpp, String.join("\n", lines), results, prizePool);
    }
}
