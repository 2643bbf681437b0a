package com.ixmemex.evlador.web;

import com.ixmemex.evlador.database.Database;
import com.ixmemex.evlador.database.customformulas.HandNoteStore;
import com.ixmemex.evlador.gui.AiHandAnalysisAction;
import com.ixmemex.evlador.gui.CopyHandHistoryAction;
import com.ixmemex.evlador.gui.DeleteHandAction;
import com.ixmemex.evlador.gui.HandReplayerLauncher;
import com.ixmemex.evlador.gui.HandStarring;
import com.ixmemex.evlador.gui.RecordHandAction;
import com.ixmemex.evlador.gui.ReportHandAction;
import com.ixmemex.evlador.gui.SendHandToIcmizerAction;
import com.ixmemex.evlador.gui.ViewHandHistoryTextAction;
import com.ixmemex.evlador.gui.VerifyHandsAction;
import com.ixmemex.evlador.gui.tables.RecentHandsTable;
import com.ixmemex.evlador.model.HandRecord2;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.DatabaseTaskService;
import com.ixmemex.evlador.sharkscope.SharkScopeAccess;
import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Card;
import com.evlador.parser.model.Cards;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Handles the messages of the web hands page and builds its context-menu and note-dialog
 * payloads. The hands themselves belong to the host.
 */
final class HandsPageActions {

    private HandsPageActions() {
    }

    /**
     * What the hands page needs from its host: its hands, a redraw after a change, and the
     * window that dialogs belong to.
     */
    interface HandsPageHost {

        List<HandRecord2> getHands();

        void refresh();

        /** The window that dialogs opened from the page belong to. */
        Window getWindow();
    }

    /**
     * Whether this class handles the given message action.
     */
    static boolean isKnownAction(final String action) {
        // The names listed here must match the cases of handleAction; a case added there without a
        // name here is never routed to this class.
        return "star".equals(action)
            || "replay".equals(action)
            || "menu".equals(action)
            || "selection".equals(action)
            || "note".equals(action);
    }

    /**
     * Handles one message from the page; the return value is the reply JSON, or null for an
     * unknown action.
     */
    static String handleAction(final String action, final JsonObject data, final HandsPageHost host) {
        // A missing or mistyped field in data throws from the Gson getters; nothing here catches
        // it, so the caller sees the exception instead of a reply.
        switch (action) {

            case "star" -> {
                setStarred(data.get("id").getAsInt(), data.get("value").getAsBoolean(), host);
                return "{\"status\":\"ok\"}";
            }

            case "replay" -> {
                final int id = data.get("id").getAsInt();
                // The position and total come from the page and are passed to the replayer as they
                // are, unlike showReplayForHand, which counts them from the host's list.
                final int index = data.get("number").getAsInt();
                final int size = data.get("total").getAsInt();

                // The replayer opens later on the Swing thread; the page gets its answer at once.
                SwingUtilities.invokeLater(() -> showReplay(id, index, size, host));
                return "{\"status\":\"ok\"}";
            }

            case "menu" -> {
                // The ids are read here, before invokeLater, so a malformed "ids" field throws
                // while the reply is still being built rather than later on the Swing thread.
                final String menuAction = data.get("action").getAsString();

                // Run later on the Swing thread like "replay"; the answer is already out.
                SwingUtilities.invokeLater(() -> runMenuAction(menuAction, readIds(data), host));
                return "{\"status\":\"ok\"}";
            }

            case "note" -> {
                // A missing "text" field becomes an empty note, which normalizeNote accepts as
                // long as the hand may carry a note.
                return saveNote(data.get("id").getAsInt(),
                    data.has("text") ? data.get("text").getAsString() : "", host)
                    ? "{\"status\":\"ok\"}"
                    : "{\"status\":\"refused\"}";
            }

            case "selection" -> {
                // Missing "starred" and "noted" counts are taken as zero, so the star entry stays
                // enabled and unstar and note stay disabled.
                return buildMenuContextCounted(data.get("count").getAsInt(),
                        data.has("starred") ? data.get("starred").getAsInt() : 0,
                        data.has("noted") ? data.get("noted").getAsInt() : 0)
                    .toString();
            }

            default -> {
                return null;
            }
        }
    }

    private static List<Integer> readIds(final JsonObject data) {
        final JsonArray array = data.get("ids").getAsJsonArray();
        final List<Integer> ids = new ArrayList<>(array.size());
        for (final JsonElement element : array) {
            ids.add(element.getAsInt());
        }
        return ids;
    }

    /**
     * The context-menu state for a selection of {@code count} hands, {@code starred} of
     * them starred.
     */
    static JsonObject buildMenuContext(final int count, final int starred) {
        // With no noted count, the note entry is enabled only for a single starred hand.
        return buildMenuContextCounted(count, starred, 0);
    }

    /**
     * The same, also counting the selected hands that carry a note: the note entry needs a
     * single selected hand that is starred or already has a note.
     */
    static JsonObject buildMenuContextCounted(final int count, final int starred, final int noted) {
        final JsonObject menu = new JsonObject();

        final boolean anySelected = count > 0;
        final boolean singleSelected = count == 1;

        // Actions on a single hand.
        menu.addProperty("replayerEnabled", singleSelected);
        menu.addProperty("textEnabled", singleSelected);
        menu.addProperty("reportEnabled", singleSelected);
        menu.addProperty("icmizerEnabled", singleSelected);

        // Actions on the whole selection.
        menu.addProperty("copyEnabled", anySelected);
        menu.addProperty("deleteEnabled", anySelected);
        menu.addProperty("recordEnabled", anySelected);
        menu.addProperty("verifyEnabled", anySelected);

        // Starring needs an unstarred hand in the selection, unstarring a starred one.
        menu.addProperty("starEnabled", count > starred);
        menu.addProperty("unstarEnabled", starred > 0);

        menu.addProperty("noteEnabled", singleSelected && (starred > 0 || noted > 0));

        // AI analysis needs the feature, no SharkScope block and at most 100 hands.
        final SharkScopeAccess.Block sharkBlock = AiHandAnalysisAction.isAnalysisEnabled()
                ? SharkScopeAccess.checkAccess(SharkScopeAccess.Need.SEARCHES)
                : SharkScopeAccess.Block.NONE;
        menu.addProperty("aiEnabled", anySelected
                && AiHandAnalysisAction.isAnalysisEnabled() && sharkBlock == SharkScopeAccess.Block.NONE
                && count <= AiHandAnalysisAction.MAX_HANDS_PER_ANALYSIS);
        menu.addProperty("aiBlocked", SharkScopeBlockActions.blockToJson(sharkBlock)
                .get("text").getAsString());

        // Record names the hand count when more than one hand is selected.
        menu.addProperty("record", count > 1
            ? Translations.translate("action.recordselectedhandsaction")
                + " (" + Translations.translate("bottombar.hands", count) + ")"
            : Translations.translate("action.recordhandaction"));

        final JsonObject context = new JsonObject();
        context.add("menuContext", menu);
        return context;
    }

    /**
     * The localized labels of the context menu.
     */
    static JsonObject buildActionLabels() {
        final JsonObject labels = new JsonObject();
        labels.addProperty("replayer", Translations.translate("action.viewinreplayertext"));
        labels.addProperty("star", Translations.translate("action.starselectedhands"));
        labels.addProperty("unstar", Translations.translate("action.unstarselectedhands"));
        labels.addProperty("copy", Translations.translate("action.copyrawhandhistorytext"));
        labels.addProperty("text", Translations.translate("action.viewhandhistorytext"));
        labels.addProperty("ai", Translations.translate("summary.recenthands.ai.analysis"));
        labels.addProperty("report", Translations.translate("action.report.hand"));
        labels.addProperty("record", Translations.translate("action.recordhandaction"));
        labels.addProperty("verify", Translations.translate("action.verify.hands"));
        labels.addProperty("del", Translations.translate("action.deletehand"));
        labels.addProperty("icmizer", Translations.translate("action.send.hand.to.icmizer"));
        labels.addProperty("note", Translations.translate("handnote.add"));
        labels.addProperty("editNote", Translations.translate("handnote.edit"));
        return labels;
    }

    /** The note dialog's localized strings and its length limit. */
    static JsonObject buildNoteDialogLabels() {
        final JsonObject labels = new JsonObject();
        labels.addProperty("title", Translations.translate("handnote.title"));
        labels.addProperty("placeholder", Translations.translate("handnote.placeholder"));
        labels.addProperty("save", Translations.translate("button.save"));
        labels.addProperty("cancel", Translations.translate("button.cancel"));
        labels.addProperty("delete", Translations.translate("handnote.delete"));
        labels.addProperty("column", Translations.translate("handnote.column"));
        labels.addProperty("starFirst", Translations.translate("handnote.starfirst"));
        // This limit must match the one in normalizeNote, or the dialog would let through notes
        // the server refuses.
        labels.addProperty("maxLength", HandNoteStore.MAX_NOTE_LENGTH);
        return labels;
    }

    /**
     * The stripped note text to store, or null when the note is refused: no proposed text,
     * neither {@code hasShowdownKnowledge} nor a current note, or more than 2000 characters.
     */
    static String normalizeNote(final boolean hasShowdownKnowledge, final String currentNote, final String proposedText) {
        // A hand with an existing note may still be edited after it is unstarred; only a new note
        // needs showdown knowledge.
        if (proposedText == null || (!hasShowdownKnowledge && currentNote == null)) {
            return null;
        }
        // The length is checked after stripping, so surrounding whitespace does not count toward
        // the limit. An all-whitespace text is stored as an empty note.
        final String trimmed = proposedText.strip();
        return trimmed.length() > HandNoteStore.MAX_NOTE_LENGTH ? null : trimmed;
    }

    /**
     * Stores a note sent by the page for one of the host's hands: the hand is updated at
     * once, the database in the background. Returns false when the note is refused.
     */
    private static boolean saveNote(final int handNumber, final String text, final HandsPageHost host) {
        HandRecord2 hand = null;

        // Only hands the host currently holds can take a note; a number not in the list is
        // refused.
        for (final HandRecord2 candidate : host.getHands()) {
            if (candidate.getHandNumber() == handNumber) {
                hand = candidate;
                break;
            }
        }

        final String storedText = hand == null ? null
                : normalizeNote(hand.isShowdown(), hand.getNote(), text);

        if (storedText == null) {
            Log.warning("A hands page sent a note that was not taken, for hand " + handNumber);
            return false;
        }

        // The hand is updated before the database write runs, so the page shows the note at once
        // even if the background write fails later.
        hand.setNote(storedText);
        DatabaseTaskService.getInstance().submitCallable(Executors.callable(() -> {
            Database.HandNoteStore.setNote(handNumber, storedText);
        }), DatabaseTaskPriority.MEDIUM);
        return true;
    }

    /**
     * The clicked menu action, on the page's own knowledge of its hands.
     */
    private static void runMenuAction(final String menuAction, final List<Integer> ids, final HandsPageHost host) {
        // An empty selection does nothing, which keeps the ids.get(0) calls below in bounds.
        if (ids.isEmpty()) {
            return;
        }

        switch (menuAction) {

            case "star", "unstar" -> {
                final boolean starred = "star".equals(menuAction);
                // Starring is recorded with setShowdown, the same flag that grants note rights in
                // normalizeNote and that the row's "star" value shows.
                HandStarring.setStarred(ids, starred);

                for (final HandRecord2 hand : host.getHands()) {
                    if (ids.contains(hand.getHandNumber())) {
                        hand.setShowdown(starred);
                    }
                }

                host.refresh();
            }

            case "copy" -> CopyHandHistoryAction.copyHandHistories(ids);

            // Single-hand actions use only the first id and ignore the rest of the selection.
            case "report" -> ReportHandAction.reportHand(host.getWindow(), ids.get(0));

            // A host window that is not a JFrame is passed as null.
            case "record" -> RecordHandAction.recordHands(asFrame(host), ids);

            case "verify" -> VerifyHandsAction.verifyHands(host.getWindow(), ids);

            case "delete" -> DeleteHandAction.confirmAndDelete(host.getWindow(), ids);

            case "icmizer" -> SendHandToIcmizerAction.sendHandToIcmizer(host.getWindow(), ids.get(0));

            case "text" -> {
                ViewHandHistoryTextAction.hideReplayer();
                // The text view follows the replayer, which shows the hand only if the host still
                // holds it.
                showReplayForHand(ids.get(0), host);
            }

            case "ai" -> {
                // One hand opens in the replayer; several hands are analysed after confirmation.
                if (ids.size() == 1) {
                    // The replayer is reset before loading so that the one hand opens fresh.
                    HandReplayerLauncher.getInstance().reset();
                    showReplayForHand(ids.get(0), host);
                } else if (AiHandAnalysisAction.confirmAnalysis(host.getWindow(), ids.size())) {
                    RecentHandsTable.fetchSharkScopeStats(ids);
                }
            }

            default -> Log.warning("A hands page sent an unknown menu action: " + menuAction);
        }
    }

    /**
     * Stars or unstars a hand: the host's hand is updated at once, the database in the
     * background.
     */
    private static void setStarred(final int handNumber, final boolean starred, final HandsPageHost host) {
        // A hand not in the host's list is still written to the database; only the displayed copy
        // is skipped.
        for (final HandRecord2 hand : host.getHands()) {
            if (hand.getHandNumber() == handNumber) {
                hand.setShowdown(starred);
                break;
            }
        }

        DatabaseTaskService.getInstance().submitCallable(Executors.callable(() -> {
            Database.AnalysisRepository.setStarred(starred, new int[]{handNumber});
        }), DatabaseTaskPriority.MEDIUM);
    }

    /**
     * Opens the replayer on a hand, numbered by its place in the host's list.
     */
    private static void showReplayForHand(final int handNumber, final HandsPageHost host) {
        final List<HandRecord2> hands = host.getHands();

        for (int i = 0; i < hands.size(); i++) {
            if (hands.get(i).getHandNumber() == handNumber) {
                // The index is 1-based: the first hand in the list opens as number 1 of
                // hands.size().
                showReplay(handNumber, i + 1, hands.size(), host);
                return;
            }
        }
    }

    /**
     * Loads one of the host's hands into the replayer; does nothing for an unknown hand.
     */
    private static void showReplay(final int handNumber, final int index, final int total, final HandsPageHost host) {
        HandRecord2 hand = null;

        for (final HandRecord2 candidate : host.getHands()) {
            if (candidate.getHandNumber() == handNumber) {
                hand = candidate;
                break;
            }
        }

        if (hand == null) {
            return;
        }

        final HandReplayerLauncher replayer = HandReplayerLauncher.getInstance();
        replayer.loadAndShow(handNumber, index, total, describeCards(hand.getCommunityCards()));
        // Autoplay follows the star flag.
        replayer.setAutoplay(hand.isShowdown());
    }

    /**
     * The cards as rank and suit text; null for no cards.
     */
    static String describeCards(final Cards cards) {
        if (cards == null) {
            return null;
        }

        final StringBuilder builder = new StringBuilder();

        for (final Card card : cards.getCards()) {
            if (card != null) {
                // Null cards are skipped, so cards with no non-null card give an empty string, not
                // null.
                builder.append(card.rank()).append(card.suit().getText());
            }
        }

        return builder.toString();
    }

    private static JFrame asFrame(final HandsPageHost host) {
        return host.getWindow() instanceof JFrame frame ? frame : null;
    }
}
