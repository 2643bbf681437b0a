package com.ixmemex.evlador.web;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.clipboard.ClipboardUtils;
import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.database.customformulas.HandNoteStore;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.HandsUpdatedEvent;
import com.ixmemex.evlador.gui.AiHandAnalysisAction;
import com.ixmemex.evlador.handtext.ClipboardPayload;
import com.ixmemex.evlador.handtext.HandFormatter;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.replayer.CritiqueEngine;
import com.ixmemex.evlador.replayer.ReplayerAction;
import com.ixmemex.evlador.replayer.ReplayerCursor;
import com.ixmemex.evlador.replayer.ReplayerHandModel;
import com.ixmemex.evlador.replayer.SeatLayout;
import com.ixmemex.evlador.sharkscope.SharkScopeAIAnalysis;
import com.ixmemex.evlador.sharkscope.SharkScopeAccess;
import com.ixmemex.evlador.sharkscope.SharkScopeController;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.NumberFormats;
import com.ixmemex.evlador.util.ThreadFactories;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Card;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.Position;
import com.evlador.parser.model.SeatPlayer;
import com.evlador.parser.model.Street;
import com.evlador.parser.model.TableSize;
import com.evlador.parser.model.TableType;

import java.awt.geom.Point2D;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Bridge between the hand loaded into the replayer and {@code replayer.html}.
 *
 * The whole hand is converted to one snapshot per streamed action — seat stacks
 * and bets, the pot and the board — so the page can rebuild the table by lookup.
 */
public final class ReplayerBridge {

    private final WebScreenWindow page = new WebScreenWindow("replayer.html", this::handleMessage);

    /**
     * Replaced on every load; read by background threads ({@link #loadAnalysis()}, the
     * AI analysis) launched for an earlier hand. Each captures the model and drops its
     * result if it no longer matches this field.
     */
    private volatile ReplayerHandModel replay;
    private volatile String rawText;

    /** Database id of the loaded hand, or {@code -1} when unknown. */
    private volatile int handId = -1;
    private volatile int handNumber = 1;
    private volatile int totalHands = 1;
    private volatile boolean starred;

    /** The user's note for this hand, or {@code null} when there is none. */
    private volatile String note;

    private volatile SharkScopeAIAnalysis analysis;
    /** Progress of the AI hand analysis: none, fetching, ready, or failed. */
    private volatile String analysisState = "none";

    /** Whether the analysis panel should open as soon as the page is ready. */
    private volatile boolean showPending;
    /** The analysis state at the last push to the page. */
    private volatile String lastStateJson;
    /** {@code true} once the page has loaded and can receive pushed messages. */
    private volatile boolean pageReady;

    /** Opens the replayer window. */
    public JFrame openWindow () {
        return page.openWindow(Translations.get("handreplayer.title"), 980, 760);
    }

    /** The replayer window. */
    public JFrame getWindow () {
        return page.getFrame();
    }

    /** Loads a hand without its raw text or database id. */
    public void load (Hand hand, int number, int total, boolean isStarred) {
        load(hand, number, total, isStarred, null);
    }

    /** Loads a hand together with the raw text the page's "raw" tab displays, without its database id. */
    public void load (Hand hand, int number, int total, boolean isStarred, String handText) {
        load(hand, number, total, isStarred, handText, -1);
    }

    /**
     * Loads a hand for the given hand-list position; also fetches the hand's existing
     * AI analysis and note, if any.
     *
     * @param number the hand's number within the hands list
     * @param total the total number of (filtered) hands
     * @param handText the hand as raw text, or {@code null} when unknown
     * @param id the hand's database id, or {@code -1} when unknown; loads the note and analysis keyed by id
     */
    public void load (Hand hand, int number, int total, boolean isStarred, String handText, int id) {
        // The fields are set one by one, and the new model is published before the others are
        // reset. A background thread may briefly see the new model with the previous hand's
        // counters.
        handId = id;
        rawText = handText;
        replay = new ReplayerHandModel(hand);

        handNumber = number;
        totalHands = total;
        starred = isStarred;
        analysis = null;
        analysisState = "none";
        lastStateJson = null;
        note = null;

        // The full state is pushed before the background loads start, so their later note and
        // analysis pushes arrive on top of this hand.
        page.pushMessage(buildState().toString());
        loadAnalysis();
        loadNote();
    }

    /** The {@code note} part pushed to the page, carrying the text and whether the note is known. */
    static JsonObject noteToJson (String note, boolean hasNote) {
        JsonObject json = new JsonObject();
        json.addProperty("part", "note");
        json.addProperty("text", note == null ? "" : note);
        json.addProperty("known", hasNote);
        return json;
    }

    /** Loads the current hand's note from the database so the note toolbar shows its state. */
    private void loadNote () {
        final ReplayerHandModel token = replay;
        final int id = handId;
        // Without a database id there can be no stored note. The page is told at once that the
        // note is unknown, so it does not wait for a read.
        if (id <= 0) {
            page.pushMessage(noteToJson(null, false).toString());
            return;
        }
        ThreadFactories.named("Replayer hand note").newThread(() -> {
            String loaded = null;
            try {
                loaded = HandNoteStore.getNote(id);
            } catch (RuntimeException e) {
                Log.info("Could not read the note for this hand: " + e);
            }
            // A newer hand may have loaded while the database was read. Comparing against the
            // captured model drops this result rather than showing one hand's note on another.
            if (replay != token) return;
            note = loaded;
            page.pushMessage(noteToJson(loaded, true).toString());
        }).start();
    }

    /**
     * Applies a note the page asked to save, persists it off the UI thread and confirms
     * it back to the page.
     *
     * @return {@code false} when the note was not taken
     */
    private boolean saveNote (String requested) {
        final int id = handId;
        // A note is only taken for a hand with a database id; normalizeNote may also refuse it by
        // returning null.
        String changed = id > 0 ? HandsPageActions.normalizeNote(starred, note, requested) : null;
        if (changed == null) {
            Log.warning("The replayer sent a note that was not taken, for hand " + id);
            return false;
        }
        // An empty note is kept in memory as null, meaning no note, while the empty string itself
        // is what gets persisted.
        note = changed.isEmpty() ? null : changed;
        ThreadFactories.named("Replayer hand note").newThread(() -> {
            try {
                HandNoteStore.setNote(id, changed);
            } catch (RuntimeException e) {
                Log.error("Could not save the note for hand " + id, e);
            }
        }).start();
        // Confirms the note before the write finishes. A failed write is only logged and does not
        // change what the page shows.
        page.pushMessage(noteToJson(note, true).toString());
        return true;
    }

    /**
     * Loads the saved AI analysis for the current hand, then — when the user opened the
     * panel with no analysis stored yet — runs it automatically if the user may. The run
     * and its outcome are reported back through {@link #pushAnalysis(boolean)}.
     */
    private void loadAnalysis () {
        final ReplayerHandModel token = replay;
        if (token == null) return;
        final Hand hand = token.getHand();
        ThreadFactories.named("Replayer AI Analysis").newThread(() -> {
            SharkScopeAIAnalysis saved = null;
            try {
                // A hand with a database id is looked up by id; otherwise it is looked up by
                // network and hand number.
                saved = handId > 0 ? AnalysisRepository.findAnalysis(handId)
                        : AnalysisRepository.findAnalysisByHand(hand.getPokerNetwork(), hand.getHandNumber());
            } catch (RuntimeException e) {
                Log.info("Could not read the saved AI analysis for this hand: " + e);
            }
            // Same staleness check as for the note: a late read for an earlier hand must not
            // overwrite the current analysis or trigger a run for it.
            if (replay != token) return;
            if (saved != null) {
                analysis = saved;
                analysisState = "ready";
            }
            // The panel opens from whichever comes second, the page's ready message or this load.
            // The flag is cleared here so the ready handler does not open it a second time.
            boolean reveal = showPending && pageReady;
            if (reveal) showPending = false;
            pushAnalysis(reveal);
            // Runs automatically only when the panel is revealed now, nothing is stored, and the
            // user may analyse. A stored analysis is shown and never re-fetched here.
            if (reveal && saved == null && canAnalyse()) startAnalysis();
        }).start();
    }

    /**
     * Marks the AI analysis panel to open as soon as the page is able to show it. The
     * intent is held until the {@code ready} message arrives or the analysis is loaded.
     */
    public void requestShowAnalysis () {
        showPending = true;
    }

    /** {@code true} when the user has AI analysis on and an eligible SharkScope hand is loaded. */
    private boolean canAnalyse () {
        final ReplayerHandModel token = replay;
        return token != null
            && AiHandAnalysisAction.isAnalysisEnabled()
            && AiHandAnalysisAction.isHandEligible(token.getHand());
    }

    /** Runs the AI hand analysis for the current hand on a background thread, updating the panel as it goes. */
    private void startAnalysis () {
        final ReplayerHandModel token = replay;
        // A second request while one is fetching is ignored, so at most one run is started from
        // this state per hand.
        if (token == null || "fetching".equals(analysisState)) return;
        final Hand hand = token.getHand();
        final int id = handId;
        analysisState = "fetching";
        refresh();

        ThreadFactories.named("Replayer AI Analysis").newThread(() -> {
            try {
                // Marking the request is best effort. A database failure is logged and the
                // analysis still runs.
                if (id > 0) AnalysisRepository.markAnalysisRequested(id);
                else AnalysisRepository.markAnalysisRequested(hand.getPokerNetwork(), hand.getHandNumber());
            } catch (Exception e) {
                Log.info("Could not mark this hand as requesting AI analysis: " + e);
            }
            try {
                final SharkScopeAIAnalysis result = SharkScopeController.getInstance().analyzeHandLimited(hand, new HashMap<>(), id);
                // The result of a run for an earlier hand is dropped. The refresh below still
                // pushes the current hand's state.
                if (replay != token) return;
                analysis = result;
                analysisState = result == null ? "failed" : "ready";
            } catch (Exception e) {
                Log.error("SharkScope could not analyse this hand", e);
                // The failure is recorded in the database even when the hand has changed, but the
                // visible state changes only for the hand that was run.
                if (replay == token) analysisState = "failed";
                try {
                    if (id > 0) AnalysisRepository.markAnalysisFailed(id);
                    else AnalysisRepository.markAnalysisFailed(hand.getPokerNetwork(), hand.getHandNumber());
                } catch (Exception dbException) {
                    Log.info("Could not mark this hand's AI analysis as failed: " + dbException);
                }
            }
            refresh();
        }).start();
    }

    /** Pushes the current analysis state without opening the panel. */
    private void refresh () {
        pushAnalysis(false);
    }

    /**
     * Pushes the current analysis state to the page. When {@code show} is set the panel
     * is revealed.
     */
    private void pushAnalysis (boolean show) {
        // Built and pushed on the Swing thread, so pushes from background threads reach the page
        // in the order they were queued.
        SwingUtilities.invokeLater(() -> {
            final JsonObject json = analysisJson();
            if (show) json.addProperty("show", true);
            // Records the state without the show flag, so a later comparison is not affected by
            // whether the panel was opened.
            lastStateJson = analysisJson().toString();
            page.pushMessage(json.toString());
        });
    }

    private JsonObject buildState () {
        final JsonObject state = new JsonObject();
        state.addProperty("title", Translations.get("handreplayer.title"));
        final ReplayerHandModel token = replay;
        // With no hand loaded, the page gets only the title, the empty-hand text, the labels and
        // the theme.
        if (token == null) {
            state.addProperty("empty", Translations.get("replayer.emptyhanderror"));
            state.add("labels", buildLabels());
            state.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());
            return state;
        }

        final Hand hand = token.getHand();
        state.addProperty("handNumber", handNumber);
        state.addProperty("totalHands", totalHands);
        state.addProperty("starred", starred);
        state.add("hand", handJson(hand));
        state.add("seats", buildSeats(token, hand));
        state.add("stages", buildStages(token, hand));

        // Findings are computed only while enabled. The page always receives a finding object,
        // empty when there is none.
        final JsonObject finding = StatsTablePage.findingsEnabled.getAsBoolean() ? buildFinding(token, hand) : null;
        state.add("finding", finding == null ? new JsonObject() : finding);
        state.add("labels", buildLabels());
        state.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());
        return state;
    }

    /**
     * The hero's preflop finding for this hand, or {@code null} when the hero is
     * unknown to the hand.
     */
    private static JsonObject buildFinding (ReplayerHandModel token, Hand hand) {
        final Player hero = hand.getHero();
        // Without a hero there is no finding, and the caller sends an empty object instead.
        if (hero == null) return null;
        Position heroPosition = null;
        for (SeatPlayer seat : hand.getSeatPlayer()) {
            // If the hero appears more than once, the last seat found wins. If the hero is never
            // found, the position stays null.
            if (seat.getPlayer().equals(hero)) heroPosition = seat.getPosition();
        }
        final TableType tableType = hand.isTournament() ? TableType.TOURNAMENTS : TableType.RING_GAMES;
        return PreflopFindings.findingFor(tableType, hero.getName(), heroPosition, token.getActions());
    }

    /** The loaded hand's identity: table, network, game type, and tournament flag. */
    private static JsonObject handJson (Hand hand) {
        final JsonObject json = new JsonObject();
        json.addProperty("table", hand.getTableName());
        json.addProperty("network", String.valueOf(hand.getPokerNetwork()));
        json.addProperty("game", String.valueOf(hand.getGameType()));
        json.addProperty("tournament", hand.isTournament());
        return json;
    }

    /** Seats, with layout positions rotated relative to the hero's seat. */
    private static JsonArray buildSeats (ReplayerHandModel token, Hand hand) {
        final TableSize tableSize = hand.getTableDeclaration().getTableSize();
        final List<Point2D.Double> layout = SeatLayout.seatPositions.get(tableSize);
        final SeatPlayer[] seatPlayers = hand.getSeatPlayer();
        final Player hero = hand.getHero();
        int heroSeatNumber = 0;
        for (SeatPlayer sp : seatPlayers) {
            if (sp.getPlayer().equals(hero)) heroSeatNumber = sp.getSeatNumber();
        }

        final JsonArray seats = new JsonArray();
        final int layoutSize = layout == null ? 0 : layout.size();
        for (SeatPlayer sp : seatPlayers) {
            final Player player = sp.getPlayer();
            final JsonObject seat = new JsonObject();
            seat.addProperty("seat", sp.getSeatNumber());
            seat.addProperty("name", player.getName());
            seat.addProperty("anonymous", token.getPosition(player));
            seat.addProperty("hero", player.equals(hero));
            seat.addProperty("startingStack", token.getStacks().get(player));
            seat.addProperty("button", sp.getPosition() == Position.BUTTON);
            // With no layout for this table size, the seats carry no x or y and the page has to
            // place them itself.
            if (layoutSize > 0) {
                // floorMod, not %, so seats numbered below the hero still give an index from 0 to
                // layoutSize - 1. If the hero is not seated, heroSeatNumber stays 0 and the
                // rotation is by raw seat number.
                final int offset = Math.floorMod(sp.getSeatNumber() - heroSeatNumber, layoutSize);
                // offset 0 is the hero's seat, so the hero always lands on the last layout point;
                // other seats follow in seat order and wrap. With 6 points, hero seat 4 and seat
                // 1: offset = floorMod(1 - 4, 6) = 3, and the point used is floorMod(5 + 3, 6) =
                // 2.
                final Point2D.Double rotated = layout.get(Math.floorMod(layoutSize - 1 + offset, layoutSize));
                seat.addProperty("x", rotated.x);
                seat.addProperty("y", rotated.y);
            }
            seats.add(seat);
        }
        return seats;
    }

    /** One snapshot per streamed action; index 0 is the deal. */
    private JsonArray buildStages (ReplayerHandModel token, Hand hand) {
        final List<ReplayerAction> actions = token.getActions();
        final boolean inBigBlinds = Preferences.getBoolean(UserDefaults.USE_BIG_BLINDS_IN_REPLAYER);
        final long bigBlind = hand.getBigBlindAmount();
        final NumberFormat money = moneyFormat(hand, inBigBlinds);

        final JsonArray stages = new JsonArray();
        // The loop runs to index == actions.size() inclusive: stage 0 is the deal and stage k is
        // the table just after action k - 1. Three actions give four stages.
        for (int index = 0; index <= actions.size(); index++) {
            final ReplayerCursor cursor = new ReplayerCursor(token, index);
            final JsonObject stage = new JsonObject();
            stage.addProperty("index", index);
            stage.addProperty("street", cursor.getStreet().name());
            stage.addProperty("pot", money.format(toAmount(cursor.getTotalPot(), inBigBlinds, bigBlind)));
            stage.addProperty("actingSeat", cursor.getLastActionSeat());
            // Stage 0 has no action, so it carries no action, text or player fields.
            if (index > 0) {
                final ReplayerAction action = actions.get(index - 1);
                stage.addProperty("action", action.getActionType().name());
                stage.addProperty("text", action.getActionType().createActionString(action, money, inBigBlinds, bigBlind));
                stage.addProperty("player", action.getPlayerName());
            }
            stage.add("board", boardCards(hand, cursor.getStreet(), index, actions));
            stage.add("seats", buildStageSeats(token, hand, cursor, index, money, inBigBlinds, bigBlind));
            stages.add(stage);
        }
        return stages;
    }

    /** Every seat's stack, bet, hole cards and in-hand state at this stage. */
    private static JsonArray buildStageSeats (ReplayerHandModel token, Hand hand, ReplayerCursor cursor, int index,
                                              NumberFormat money, boolean inBigBlinds, long bigBlind) {
        final JsonArray seats = new JsonArray();
        for (SeatPlayer sp : hand.getSeatPlayer()) {
            final int seatNumber = sp.getSeatNumber();
            final JsonObject seat = new JsonObject();
            seat.addProperty("seat", seatNumber);
            seat.addProperty("stack", money.format(toAmount(cursor.getRemainingStack(seatNumber), inBigBlinds, bigBlind)));
            final long bet = cursor.getCurrentStreetBet(seatNumber);
            // Zero bets are sent as JSON null, so the page draws no chip for that seat.
            seat.addProperty("bet", bet == 0 ? null : money.format(toAmount(bet, inBigBlinds, bigBlind)));
            seat.addProperty("playing", cursor.isInHand(seatNumber));
            seat.add("cards", cardsJson(token.getHoleCards(sp.getPlayer(), index)));
            seats.add(seat);
        }
        return seats;
    }

    /** Board cards dealt up to, but excluding, the action at this stage. */
    private static JsonArray boardCards (Hand hand, Street street, int index, List<ReplayerAction> actions) {
        boolean flop = false, turn = false, river = false;
        // Board cards come from the deal actions already passed, not from the street name. A flop
        // is shown only once a FLOP action lies before this stage, and only if the hand records
        // one.
        for (int i = 0; i < index; i++) {
            switch (actions.get(i).getActionType().name()) {
                case "FLOP":  flop = true; break;
                case "TURN":  turn = true; break;
                case "RIVER": river = true; break;
            }
        }
        final JsonArray cards = new JsonArray();
        if (flop && hand.getFlop() != null) {
            for (Card c : hand.getFlop()) cards.add(cardJson(c));
        }
        if (turn && hand.getTurn() != null) {
            cards.add(cardJson(hand.getTurn()));
        }
        if (river && hand.getRiver() != null) {
            cards.add(cardJson(hand.getRiver()));
        }
        return cards;
    }

    private static JsonArray cardsJson (Card[] cards) {
        final JsonArray array = new JsonArray();
        if (cards == null) return array;
        for (Card card : cards) {
            if (card != null) array.add(cardJson(card));
        }
        return array;
    }

    private static JsonObject cardJson (Card c) {
        final JsonObject json = new JsonObject();
        json.addProperty("r", String.valueOf(c.rank()));
        json.addProperty("s", String.valueOf(c.suit().getText()));
        return json;
    }

    static double toAmount (long cents, boolean inBigBlinds, long bigBlindCents) {
        if (!inBigBlinds) return cents / 100.0;
        // In big blinds, a big blind of 0 yields 0 rather than dividing by zero. Otherwise cents
        // become currency units: 250 gives 2.5, or 2.5 big blinds when the big blind is 100.
        return bigBlindCents == 0 ? 0 : (double) cents / bigBlindCents;
    }

    private static NumberFormat moneyFormat (Hand hand, boolean inBigBlinds) {
        if (inBigBlinds) return NumberFormats.getNumberFormat(1);
        // Tournament amounts use the integer format and ring games use the currency format.
        // Big-blind amounts use one decimal place, going by the argument 1.
        return hand.isTournament() ? NumberFormats.getIntegerDashFormat() : NumberFormats.getSymbolCurrencyFormat(false);
    }

    /**
     * The "text" view parts — formatted, raw and 2+2 — built on demand from the
     * loaded hand with {@link HandFormatter}.
     */
    private JsonObject textJson () {
        final JsonObject part = new JsonObject();
        final ReplayerHandModel token = replay;
        if (token == null) return part;
        final Hand hand = token.getHand();
        try {
            part.addProperty("formatted", HandFormatter.create(hand, false, ThemeManager.getInstance().isNightViewMode()).toHtml());
            part.addProperty("forum", HandFormatter.createSummary(hand, false).toHtml());
        } catch (RuntimeException e) {
            Log.error("Cannot format the hand for the text view", e);
            part.addProperty("formatted", Translations.get("replayer.emptyhanderror"));
        }
        part.addProperty("raw", rawText);
        return part;
    }

    /** Copies the requested text view to the system clipboard. */
    private void copyView (String view) {
        final ReplayerHandModel token = replay;
        if (token == null) return;
        final Hand hand = token.getHand();
        try {
            switch (view) {
                case "formatted":
                    ClipboardUtils.copyToClipboard(new ClipboardPayload(
                        HandFormatter.createDetailed(hand, false).toHtml(),
                        HandFormatter.create(hand, false, ThemeManager.getInstance().isNightViewMode()).toHtml()));
                    break;
                case "forum":
                    ClipboardUtils.copyText(HandFormatter.createSummary(hand, false).toHtml());
                    break;
                case "raw":
                    if (rawText != null) ClipboardUtils.copyText(rawText);
                    break;
                default:
                    Log.info("Nothing to copy for the replayer view: " + view);
            }
        } catch (RuntimeException e) {
            Log.error("Could not copy the hand to the clipboard", e);
        }
    }

    /**
     * The analysis part of the state: whether it is allowed, its progress, and — once
     * available — the summary, rating and critiques with the stages they belong to.
     */
    JsonObject analysisJson () {
        final JsonObject json = new JsonObject();
        json.addProperty("part", "analysis");
        json.addProperty("state", analysisState);
        final SharkScopeAccess.Block block = AiHandAnalysisAction.isAnalysisEnabled()
            ? SharkScopeAccess.checkAccess(SharkScopeAccess.Need.SEARCHES)
            : SharkScopeAccess.Block.NONE;
        // Allowed only when the user can analyse this hand and SharkScope access is not blocked.
        // Access is checked only while analysis is enabled, and counts as unblocked otherwise.
        final boolean allowed = canAnalyse() && block == SharkScopeAccess.Block.NONE;
        json.addProperty("allowed", allowed);
        if (!allowed) {
            // Explain why the analysis is not allowed.
            json.addProperty("reason", block != SharkScopeAccess.Block.NONE
                ? SharkScopeBlockActions.blockToJson(block).get("text").getAsString()
                : stripHtml(Translations.get(AiHandAnalysisAction.isAnalysisEnabled()
                    ? "handreplayer.ai.analysis.forbidden" : "handreplayer.ai.requires.subscription")));
        }
        json.add("labels", analysisLabels());

        final SharkScopeAIAnalysis current = analysis;
        final ReplayerHandModel token = replay;
        // Until an analysis exists, or while no hand is loaded, the page gets only the state,
        // permission and labels.
        if (current == null || token == null) return json;

        json.addProperty("summary", current.getSummary());
        json.addProperty("gameType", current.getGameType());
        json.addProperty("created", current.getCreated() == null
            ? null : current.getCreated().toString("d MMM yyyy, HH:mm"));
        final String rating = current.getRating() == null ? "" : current.getRating();
        json.addProperty("rating", ratingLabel(rating));
        json.addProperty("ratingTone", ratingTone(rating));

        final JsonArray critiques = new JsonArray();
        // Critiques are matched to replayer actions, so each one carries the stage index the page
        // should attach it to.
        for (CritiqueEngine.Critique critique
            : CritiqueEngine.match(current.getActionList(), token.getActions())) {
            final JsonObject entry = new JsonObject();
            entry.addProperty("stage", critique.getStageIndex());
            entry.addProperty("step", critique.getAnalysisStep().getStep());
            entry.addProperty("critique", critique.getAnalysisStep().getCritique());
            critiques.add(entry);
        }
        json.add("critiques", critiques);
        return json;
    }

    /**
     * The analysis part as {@code ready} sends it: the current state, carrying a pending
     * request to show the panel. Clears the flag.
     */
    JsonObject takeAnalysisJson () {
        final JsonObject json = analysisJson();
        if (showPending) {
            showPending = false;
            json.addProperty("show", true);
        }
        return json;
    }

    private static String ratingLabel (String rating) {
        if ("GREAT".equalsIgnoreCase(rating)) return Translations.get("handreplayer.ai.rating.great");
        if ("POOR".equalsIgnoreCase(rating)) return Translations.get("handreplayer.ai.rating.poor");
        // Any rating other than GREAT or POOR is labelled mediocre, and an empty rating has no
        // label.
        return rating.isEmpty() ? null : Translations.get("handreplayer.ai.rating.mediocre");
    }

    private static String ratingTone (String rating) {
        if ("GREAT".equalsIgnoreCase(rating)) return "good";
        if ("POOR".equalsIgnoreCase(rating)) return "bad";
        return "neutral";
    }

    private static JsonObject analysisLabels () {
        final JsonObject labels = new JsonObject();
        labels.addProperty("title", Translations.get("handreplayer.ai.response.hand.analysis"));
        labels.addProperty("summary", Translations.get("handreplayer.ai.response.summary"));
        labels.addProperty("rating", Translations.get("handreplayer.ai.response.rating"));
        labels.addProperty("action", Translations.get("handreplayer.ai.response.action"));
        labels.addProperty("gameType", Translations.get("filter.gametype"));
        labels.addProperty("fetch", Translations.get("handreplayer.fetch.from.sharkscope"));
        labels.addProperty("refetch", Translations.get("handreplayer.fetch.new.from.sharkscope"));
        labels.addProperty("fetching", Translations.get("handreplayer.ai.performing.analysis"));
        labels.addProperty("failed", Translations.get("handreplayer.ai.error.occurred"));
        labels.addProperty("cost", stripHtml(Translations.get("handreplayer.ai.click.the.button")));
        labels.addProperty("warning", stripHtml(Translations.get("handreplayer.ai.warning")));
        return labels;
    }

    /** Removes HTML tags and break elements that some catalogue entries carry. */
    private static String stripHtml (String text) {
        // Break tags are turned into spaces before the other tags are removed, so text on either
        // side of a break does not run together.
        return text == null ? null : text
            .replaceAll("(?i)<br\\s*/?>", " ")
            .replaceAll("<[^>]+>", "")
            .replaceAll("\\s+", " ")
            .trim();
    }

    private static JsonObject buildLabels () {
        final JsonObject labels = new JsonObject();
        labels.addProperty("start", Translations.get("replayer.actions.firstHand"));
        labels.addProperty("previous", Translations.get("replayer.actions.previousStep"));
        labels.addProperty("play", Translations.get("replayer.actions.startStop"));
        labels.addProperty("next", Translations.get("replayer.actions.nextStep"));
        labels.addProperty("end", Translations.get("replayer.actions.lastHand"));
        labels.addProperty("previousStreet", Translations.get("replayer.actions.previousStreet"));
        labels.addProperty("nextStreet", Translations.get("replayer.actions.nextStreet"));
        labels.addProperty("flop", Translations.get("replayer.actions.jumpToFlop"));
        labels.addProperty("turn", Translations.get("replayer.actions.jumpToTurn"));
        labels.addProperty("river", Translations.get("replayer.actions.jumpToRiver"));
        labels.addProperty("star", Translations.get("replayer.starhand"));
        labels.addProperty("unstar", Translations.get("replayer.unstarhand"));
        labels.addProperty("pot", Translations.get("replayer.pot"));
        labels.addProperty("empty", Translations.get("replayer.emptyhanderror"));
        labels.addProperty("table", Translations.get("handreplayer.view.replayer"));
        labels.addProperty("formatted", Translations.get("handreplayer.view.formatted"));
        labels.addProperty("raw", Translations.get("handreplayer.view.rawtext"));
        labels.addProperty("forum", Translations.get("handreplayer.view.twoplustwo"));
        labels.addProperty("forumNote", Translations.get("handreplayer.view.twoplustwo.info"));
        labels.addProperty("copy", Translations.get("handreplayer.copytoclipboard"));
        labels.addProperty("analysis", Translations.get("handreplayer.view.ai.analysis"));
        labels.addProperty("note", Translations.get("handnote.add"));
        labels.addProperty("editNote", Translations.get("handnote.edit"));
        labels.add("noteEditor", HandsPageActions.buildNoteDialogLabels());
        return labels;
    }

    /** The replayer's label set, exactly as it is sent to the page. */
    static JsonObject getLabels () {
        return buildLabels();
    }

    private String handleMessage (String body) {
        try {
            final JsonObject message = JsonParser.parseString(body).getAsJsonObject();
            final String type = message.has("type") ? message.get("type").getAsString() : "";
            switch (type) {
                case "ready":
                    // Set before the state is returned, so an analysis load finishing after this
                    // point can reveal the panel itself.
                    pageReady = true;
                    // Queued on the Swing thread so the analysis and note are pushed after this
                    // reply has returned the full state.
                    SwingUtilities.invokeLater(() -> {
                        final JsonObject analysis = takeAnalysisJson();
                        lastStateJson = analysisJson().toString();
                        page.pushMessage(analysis.toString());
                        // Hand the current hand's note to the page once it is ready.
                        if (replay != null) page.pushMessage(noteToJson(note, handId > 0).toString());
                    });
                    return buildState().toString();
                case "analyse":
                    startAnalysis();
                    return "{\"status\":\"ok\"}";
                case "star":
                    // The star is applied in memory at once. It is persisted only for a hand with
                    // a database id, and a failed write is only logged.
                    starred = message.get("value").getAsBoolean();
                    final int id = handId;
                    final boolean star = starred;
                    if (id > 0) {
                        ThreadFactories.named("Replayer star").newThread(() -> {
                            try {
                                AnalysisRepository.setStarred(star, new int[]{id});
                            } catch (RuntimeException e) {
                                Log.error("Could not star hand " + id, e);
                            }
                        }).start();
                    }
                    return "{\"status\":\"ok\"}";
                case "note":
                    final String requested = message.has("text") ? message.get("text").getAsString() : null;
                    // A missing text field reaches saveNote as null.
                    return saveNote(requested) ? "{\"status\":\"ok\"}" : "{\"status\":\"refused\"}";
                case "text":
                    return textJson().toString();
                case "copy":
                    final String view = message.has("view") ? message.get("view").getAsString() : "";
                    // Clipboard work runs on the Swing thread; the page gets ok before the copy is
                    // done, even for an unknown view.
                    SwingUtilities.invokeLater(() -> copyView(view));
                    return "{\"status\":\"ok\"}";
                case "screen":
                    // The page switched screens: post the screen id on the event bus.
                    if (message.has("id")) AppEventBus.getInstance().post(new HandsUpdatedEvent(message.get("id").getAsString()));
                    break;
                default:
                    return "{\"status\":\"unknown\"}";
            }
            return "{\"status\":\"ok\"}";
        } catch (RuntimeException e) {
            Log.error("Bad request from the replayer page: " + body, e);
        }
        return null;
    }
}
