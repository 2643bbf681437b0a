/*
 * Plays six-handed hands in a Swing window and appends each one to a file as text. main builds the
 * object (every stack at 200 cents, output file named from the New York date at that moment) and
 * runs show on the Swing event thread. show opens the window and starts a Swing Timer whose ticks
 * call playHand and then repaint, so playHand and paintTable both run on the event thread and
 * share stacks, button and lastAction without locking. Every hand goes to that one file, so a run
 * past midnight keeps the starting day's name.
 */
package standin;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.platform.unix.X11;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * STAND-IN for a poker client's table window (no poker client runs on this machine). It opens one
 * 6-max No Limit Hold'em cash table window titled the way the client titles its tables (a Winning
 * Poker Network client as the program's WPN title parser reads such a title, any other client as
 * PokerStars does), names its application (X11 WM_CLASS) after the client, and plays a hand among
 * six players at a fixed interval, appending each hand in PokerStars' hand-history text format to a
 * file in the given folder, where the program's import finds it.
 * <p>
 * Usage: {@code PokerTableStandIn <hand-history folder> [table name] [hero] [client name] [seconds]}
 */
public final class PokerTableStandIn {

    private static final String[] NAMES = {"Hero", "Aldebaran7", "BlueRiver", "CheckMate22", "DonkeyKong_X", "EagleEye"};
    private static final String RANKS = "23456789TJQKA";
    private static final String SUITS = "cdhs";
    private static final long SMALL_BLIND = 1;
    private static final long BIG_BLIND = 2;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    /** The Winning Poker Network clients the program lists (PokerSiteRegistry). */
    private static final List<String> WPN_CLIENTS = List.of("AmericasCardroom", "ACRPoker", "BlackChipPoker", "TruePoker",
            "PokerKing", "YaPoker", "PokerNuts", "FabulousPoker");

    private final File file;
    private final String table;
    private final String[] players;
    private final long[] stacks = new long[6];
    private final Random random = new Random();
    private long handNumber = 200000000000L + System.currentTimeMillis() / 1000;
    private int button = 0;
    private String lastAction = "";

    private PokerTableStandIn(File folder, String table, String hero) {
        this.table = table;
        this.players = NAMES.clone();
        players[0] = hero;
        for (int i = 0; i < stacks.length; i++) {
            stacks[i] = 200;
        }
        String day = ZonedDateTime.now(ZoneId.of("America/New_York")).format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        this.file = new File(folder, "HH" + day + " " + table + " - $0.01-$0.02 - USD No Limit Hold'em.txt");
    }

    public static void main(String[] args) throws Exception {
        File folder = new File(args[0]);
        folder.mkdirs();
        String table = args.length > 1 ? args[1] : "Halley II";
        String hero = args.length > 2 ? args[2] : NAMES[0];
        String client = args.length > 3 ? args[3] : "PokerStars";
        int seconds = args.length > 4 ? Integer.parseInt(args[4]) : 5;
        PokerTableStandIn standIn = new PokerTableStandIn(folder, table, hero);
        SwingUtilities.invokeAndWait(() -> standIn.show(client, seconds));
    }

    /**
     * The table window's title: a WPN client's {@code <table> - No Limit Hold'em - <stakes>}, from which the
     * program's title parser reads the table name (cut at " Hold'em", then at " - No Limit"), any other
     * client's as PokerStars writes it.
     */
    public static String title(String client, String table, String hero) {
        return WPN_CLIENTS.contains(client) ? table + " - No Limit Hold'em - $0.01/$0.02"
                : table + " - $0.01/$0.02 USD - No Limit Hold'em - Logged In as " + hero;
    }

    private void show(String client, int seconds) {
        JFrame frame = new JFrame(title(client, table, players[0]));
        JPanel felt = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                paintTable((Graphics2D) g, getWidth(), getHeight());
            }
        };
        felt.setBackground(new Color(0x20, 0x20, 0x24));
        frame.setContentPane(felt);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setBounds(460, 60, 800, 560);
        frame.setVisible(true);
        setApplicationName(frame, client);
        Timer timer = new Timer(seconds * 1000, e -> {
            playHand();
            felt.repaint();
        });
        timer.setInitialDelay(1000);
        timer.start();
    }

    /** Names the window's application as the client does, in WM_CLASS ("name\0class\0"). */
    private static void setApplicationName(JFrame frame, String client) {
        X11 x = X11.INSTANCE;
        X11.Display display = x.XOpenDisplay(null);
        if (display == null) {
            return;
        }
        byte[] value = (client + "\0" + client + "\0").getBytes(StandardCharsets.US_ASCII);
        Memory data = new Memory(value.length);
        data.write(0, value, 0, value.length);
        X11.Window window = new X11.Window(Native.getWindowID(frame));
        x.XChangeProperty(display, window, X11.XA_WM_CLASS, X11.XA_STRING, 8, X11.PropModeReplace, data, value.length);
        x.XFlush(display);
        x.XCloseDisplay(display);
    }

    private void paintTable(Graphics2D g, int width, int height) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0x1f, 0x6b, 0x3a));
        g.fillOval(90, 90, width - 180, height - 180);
        g.setColor(new Color(0x5a, 0x3a, 0x1e));
        g.setStroke(new BasicStroke(12));
        g.drawOval(90, 90, width - 180, height - 180);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 13));
        for (int seat = 0; seat < 6; seat++) {
            double angle = Math.PI / 2 + seat * Math.PI / 3;
            int cx = (int) (width / 2 + Math.cos(angle) * (width / 2 - 90));
            int cy = (int) (height / 2 + Math.sin(angle) * (height / 2 - 80));
            g.setColor(new Color(0x10, 0x10, 0x12));
            g.fillRoundRect(cx - 60, cy - 20, 120, 40, 12, 12);
            g.setColor(Color.WHITE);
            g.drawString(players[seat], cx - 52, cy - 3);
            g.setColor(new Color(0xf2, 0xc9, 0x4c));
            g.drawString(money(stacks[seat]) + (seat == button ? "  D" : ""), cx - 52, cy + 14);
        }
        g.setColor(Color.WHITE);
        g.drawString(lastAction, width / 2 - 120, height / 2);
    }

    /**
     * Plays one hand: blinds, a pre-flop round where each player folds, calls or raises, and on the
     * flop the first player still in bets and the others fold.
     */
    private void playHand() {
        handNumber++;
        button = (button + 1) % 6;
        List<String> deck = new ArrayList<>();
        for (char r : RANKS.toCharArray()) {
            for (char s : SUITS.toCharArray()) {
                deck.add("" + r + s);
            }
        }
        Collections.shuffle(deck, random);
        for (int i = 0; i < 6; i++) {
            // Stacks under 100 cents go back to 200 before the deal; a real cash table never
            // refills chips.
            if (stacks[i] < 100) {
                stacks[i] = 200;
            }
        }
        int sb = (button + 1) % 6;
        int bb = (button + 2) % 6;
        long[] put = new long[6];
        boolean[] in = {true, true, true, true, true, true};
        StringBuilder h = new StringBuilder();
        h.append("PokerStars Hand #").append(handNumber).append(":  Hold'em No Limit ($0.01/$0.02 USD) - ")
                .append(ZonedDateTime.now(ZoneId.of("America/New_York")).format(TIME)).append(" ET\n");
        h.append("Table '").append(table).append("' 6-max Seat #").append(button + 1).append(" is the button\n");
        for (int i = 0; i < 6; i++) {
            h.append("Seat ").append(i + 1).append(": ").append(players[i]).append(" (").append(money(stacks[i])).append(" in chips)\n");
        }
        h.append(players[sb]).append(": posts small blind ").append(money(SMALL_BLIND)).append('\n');
        h.append(players[bb]).append(": posts big blind ").append(money(BIG_BLIND)).append('\n');
        put[sb] = SMALL_BLIND;
        put[bb] = BIG_BLIND;
        h.append("*** HOLE CARDS ***\n");
        h.append("Dealt to ").append(players[0]).append(" [").append(deck.get(0)).append(' ').append(deck.get(1)).append("]\n");
        long toCall = BIG_BLIND;
        int raiser = -1;
        for (int k = 3; k < 9; k++) {
            int p = (button + k) % 6;
            int others = 0;
            for (int i = 0; i < 6; i++) {
                others += i != p && in[i] ? 1 : 0;
            }
            if (others == 0) {
                // everyone else folded: the big blind wins without acting
                break;
            }
            double roll = random.nextDouble();
            // One raise at most, always to three big blinds; a real table allows re-raises.
            if (raiser < 0 && roll < 0.2) {
                long to = BIG_BLIND * 3;
                h.append(players[p]).append(": raises ").append(money(to - toCall)).append(" to ").append(money(to)).append('\n');
                toCall = to;
                put[p] = to;
                raiser = p;
            } else if (roll < 0.45 || (p == bb && toCall == BIG_BLIND)) {
                if (put[p] == toCall) {
                    h.append(players[p]).append(": checks\n");
                } else {
                    h.append(players[p]).append(": calls ").append(money(toCall - put[p])).append('\n');
                    put[p] = toCall;
                }
            } else {
                h.append(players[p]).append(": folds\n");
                in[p] = false;
            }
        }
        // Action goes round once only, so anyone still in who has not matched a raise is written
        // as folding, where a real table would bring the action back to them.
        List<Integer> left = new ArrayList<>();
        for (int k = 1; k <= 6; k++) {
            int p = (button + k) % 6;
            if (in[p] && put[p] == toCall) {
                left.add(p);
            } else if (in[p]) {
                h.append(players[p]).append(": folds\n");
                in[p] = false;
            }
        }
        long pot = 0;
        for (long amount : put) {
            pot += amount;
        }
        int winner;
        String board = "";
        boolean[] sawFlop = new boolean[6];
        if (left.size() == 1) {
            winner = left.get(0);
            long second = 0;
            for (int i = 0; i < 6; i++) {
                if (i != winner) {
                    second = Math.max(second, put[i]);
                }
            }
            if (put[winner] > second) {
                h.append("Uncalled bet (").append(money(put[winner] - second)).append(") returned to ").append(players[winner]).append('\n');
                pot -= put[winner] - second;
                put[winner] = second;
            }
        } else {
            for (int p : left) {
                sawFlop[p] = true;
            }
            // No hand passes the flop: the first player left bets half the pot (at least the big
            // blind; a 14-cent pot draws 7 cents) and the rest fold, so there is never a turn,
            // river or showdown as in real play.
            board = deck.get(13) + " " + deck.get(14) + " " + deck.get(15);
            h.append("*** FLOP *** [").append(board).append("]\n");
            winner = left.get(0);
            long bet = Math.max(BIG_BLIND, pot / 2);
            h.append(players[winner]).append(": bets ").append(money(bet)).append('\n');
            for (int i = 1; i < left.size(); i++) {
                h.append(players[left.get(i)]).append(": folds\n");
            }
            h.append("Uncalled bet (").append(money(bet)).append(") returned to ").append(players[winner]).append('\n');
        }
        for (int i = 0; i < 6; i++) {
            stacks[i] -= put[i];
        }
        stacks[winner] += pot;
        h.append(players[winner]).append(" collected ").append(money(pot)).append(" from pot\n");
        h.append(players[winner]).append(": doesn't show hand\n");
        h.append("*** SUMMARY ***\n");
        // Rake is always $0, while PokerStars takes rake from cash pots that see a flop.
        h.append("Total pot ").append(money(pot)).append(" | Rake $0\n");
        if (!board.isEmpty()) {
            h.append("Board [").append(board).append("]\n");
        }
        for (int i = 0; i < 6; i++) {
            h.append("Seat ").append(i + 1).append(": ").append(players[i]);
            h.append(i == button ? " (button)" : i == sb ? " (small blind)" : i == bb ? " (big blind)" : "");
            h.append(i == winner ? " collected (" + money(pot) + ")" : sawFlop[i] ? " folded on the Flop"
                    : put[i] == 0 ? " folded before Flop (didn't bet)" : " folded before Flop");
            h.append('\n');
        }
        h.append("\n\n\n");
        lastAction = players[winner] + " wins " + money(pot) + " (hand #" + handNumber + ")";
        try {
            Files.write(file.toPath(), h.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            lastAction = "cannot write " + file + ": " + e.getMessage();
        }
    }

    private static String money(long cents) {
        return String.format("$%d.%02d", cents / 100, cents % 100);
    }
}
