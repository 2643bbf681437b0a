/*
 * Talks to the Electron shell in JSON messages. Outgoing ones go through ElectronLauncher.send;
 * incoming ones arrive in receive and are dispatched by type. Views register under ids from a
 * counter, so page queries find their handler. Each dialog is a numbered request whose future
 * waits in pendingResults until a result with the same id completes it; it completes with null at
 * once when no shell takes the message. After attach, the shell drives the main window's menu bar
 * and splash progress by sending back indexes and values, and those callbacks run on the EDT.
 */
package com.ixmemex.evlador.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;

import java.awt.EventQueue;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * The Java end of the Electron shell's message channel, and the shell's native file dialogs.
 * <p>
 * Every message is one JSON object with a {@code type}. The views opened through
 * {@link ElectronViews} are registered here by id, so the page queries the shell passes on
 * ({@code query}) reach their handler and the answer goes back as a {@code reply}. A dialog is a
 * {@code dialog} message answered by a {@code result} with the same id.
 */
public final class NativeChooser {

    /**
     * The counters start at zero, so the first view id and request id are 1. incrementAndGet keeps
     * ids unique across threads.
     */
    private static final AtomicInteger viewIds = new AtomicInteger();
    private static final AtomicInteger requestIds = new AtomicInteger();
    /**
     * Written by register and unregister and read on the shell thread in receive, hence the
     * concurrent maps.
     */
    private static final Map<Integer, ElectronView> views = new ConcurrentHashMap<>();
    /**
     * Futures of dialog requests still waiting, keyed by request id. An entry leaves when its
     * result arrives or when its send fails.
     */
    private static final Map<Integer, CompletableFuture<JsonObject>> pendingResults = new ConcurrentHashMap<>();

    // Set by attach: the main window's menu bar and the splash progress, both driven by the shell.
    private static volatile JMenuBar attachedMenuBar;
    private static volatile Consumer<Float> attachedProgress;

    private NativeChooser() {
    }

    /**
     * Whether the shell shows the main window itself: the v9 interface is on and an Electron pack
     * is installed.
     */
    public static boolean isEnabled() {
        return WebScreenFlags.isV9Enabled() && ElectronPacks.getInstalledPath() != null;
    }

    /** Starts the shell ahead of its first use. */
    public static void activate() {
        ElectronLauncher.start();
    }

    /**
     * Whether web views and native dialogs can be had: only with the v9 interface on, and then the
     * shell is started on the first ask.
     */
    public static boolean isAvailable() {
        // Unlike isEnabled, this starts the shell as a side effect and then reports whether it
        // runs.
        if (!WebScreenFlags.isV9Enabled()) {
            return false;
        }
        ElectronLauncher.start();
        return ElectronLauncher.isStarted();
    }

    /** Whether the shell is running now. */
    public static boolean isActive() {
        return ElectronLauncher.isStarted();
    }

    /** Whether the shell's own choosers are used. */
    public static boolean isElectron() {
        // The same as isAvailable, so asking also starts the shell.
        return isAvailable();
    }

    /**
     * Hands the main window's menu bar and the splash progress to the shell, which shows the main
     * window from now on.
     */
    public static void attach(JMenuBar menuBar, Consumer<Float> progress) {
        attachedMenuBar = menuBar;
        attachedProgress = progress;
        JsonObject attach = message("attach");
        JsonArray menus = new JsonArray();
        // A null menu bar sends an empty menus list; a null menu gets an empty label and no items.
        for (int i = 0; menuBar != null && i < menuBar.getMenuCount(); i++) {
            JMenu menu = menuBar.getMenu(i);
            JsonObject menuJson = new JsonObject();
            menuJson.addProperty("label", menu == null ? "" : menu.getText());
            JsonArray items = new JsonArray();
            for (int j = 0; menu != null && j < menu.getItemCount(); j++) {
                JMenuItem item = menu.getItem(j);
                // Separators are null items; they stay in the list so indexes match.
                items.add(item == null ? "" : item.getText());
            }
            menuJson.add("items", items);
            menus.add(menuJson);
        }
        attach.add("menus", menus);
        // The menu and item positions sent here are the indexes the shell's menu messages later
        // send back.
        send(attach);
    }

    /** A new message of the given type. */
    static JsonObject message(String type) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        return message;
    }

    /** Sends a message to the shell; false, and dropped, while no shell runs. */
    static boolean send(JsonObject message) {
        return ElectronLauncher.send(message.toString());
    }

    static int nextViewId() {
        return viewIds.incrementAndGet();
    }

    static void register(ElectronView view) {
        views.put(view.getViewId(), view);
    }

    static void unregister(ElectronView view) {
        views.remove(view.getViewId());
    }

    /** The registered views. */
    static List<ElectronView> views() {
        // Returns a copy, so callers can iterate while views register or close.
        return new ArrayList<>(views.values());
    }

    /** The registered view with this id, or null. */
    static ElectronView viewById(int viewId) {
        return views.get(viewId);
    }

    /**
     * Handles one message from the shell. Called on the shell's own thread, never on the EDT.
     */
    static void receive(String line) {
        JsonObject message;
        try {
            message = JsonParser.parseString(line).getAsJsonObject();
        } catch (RuntimeException e) {
            Log.warning("Electron shell sent a message that is not a JSON object: " + line);
            return;
        }
        // Lines that are not JSON objects were already dropped above. A message with no type falls
        // through to the default case and is only logged.
        String type = message.has("type") ? message.get("type").getAsString() : "";
        switch (type) {
            case "query": {
                // A query needs view and id; channel and payload default to empty strings when
                // absent.
                int viewId = message.get("view").getAsInt();
                ElectronView view = views.get(viewId);
                String channel = message.has("channel") ? message.get("channel").getAsString() : "";
                String payload = message.has("payload") ? message.get("payload").getAsString() : "";
                // A query for a closed view is answered with null, so the page never waits forever.
                String answer = view == null ? null : view.query(channel, payload);
                JsonObject reply = message("reply");
                reply.addProperty("view", viewId);
                // The id is echoed as the same JSON element, so the page can match the reply
                // whatever type of id it sent.
                reply.add("id", message.get("id"));
                // A null answer is sent as a JSON null payload.
                reply.addProperty("payload", answer);
                send(reply);
                break;
            }
            case "closed": {
                // The customer closed a view's window in the shell.
                ElectronView view = views.get(message.get("view").getAsInt());
                if (view != null) {
                    view.forceHide();
                }
                break;
            }
            case "result": {
                // remove makes each result complete its future only once; a result for an unknown
                // or already answered id is dropped.
                CompletableFuture<JsonObject> pending = pendingResults.remove(message.get("id").getAsInt());
                if (pending != null) {
                    pending.complete(message);
                }
                break;
            }
            case "menu": {
                JMenuBar menuBar = attachedMenuBar;
                int menuIndex = message.get("menu").getAsInt();
                int itemIndex = message.get("item").getAsInt();
                if (menuBar != null) {
                    // Swing is touched only on the EDT. The menu bar was read once above, so the
                    // indexes act on the bar that was attached when the message arrived.
                    SwingUtilities.invokeLater(() -> {
                        JMenuItem item = menuBar.getMenu(menuIndex).getItem(itemIndex);
                        // A separator is a null item and has nothing to click.
                        if (item != null) {
                            item.doClick();
                        }
                    });
                }
                break;
            }
            case "progress": {
                Consumer<Float> progress = attachedProgress;
                float value = message.get("value").getAsFloat();
                if (progress != null) {
                    // The value is read on the shell thread and handed to the callback on the EDT.
                    SwingUtilities.invokeLater(() -> progress.accept(value));
                }
                break;
            }
            default:
                Log.info("Electron shell sent a message nobody handles: " + type);
        }
    }

    /**
     * Shows the shell's file dialog and waits for the choice.
     *
     * @param mode "file", "folder" or "save"
     * @param title the dialog's title, or null
     * @param path the suggested file or folder, or null
     * @return the chosen path, or null when cancelled
     */
    public static String showNativeDialog(String mode, String title, String path) {
        JsonObject dialog = message("dialog");
        dialog.addProperty("mode", mode);
        // A null title or path is sent as JSON null.
        dialog.addProperty("title", title);
        dialog.addProperty("path", path);
        // Blocks until the result arrives. A cancel, a missing shell or a failed wait all give
        // null.
        return pathOf(await(dialog));
    }

    /** As {@link #showNativeDialog}. */
    public static String choose(String mode, String title, String suggestion) {
        return showNativeDialog(mode, title, suggestion);
    }

    /**
     * Shows the shell's folder dialog over a view's window without waiting; the choice, or null
     * when cancelled, is handed to {@code onChosen} on the EDT.
     */
    public static void chooseFolder(int windowId, String title, Consumer<String> onChosen) {
        JsonObject dialog = message("dialog");
        dialog.addProperty("mode", "folder");
        dialog.addProperty("title", title);
        dialog.addProperty("window", windowId);
        // thenAccept runs on whichever thread completes the future: the shell thread in receive,
        // or this one when no shell runs. So the callback is moved to the EDT.
        request(dialog).thenAccept(result -> SwingUtilities.invokeLater(() -> onChosen.accept(pathOf(result))));
    }

    /**
     * Shows the shell's chooser that picks either a file matching the filter or a folder, and
     * waits for the choice.
     *
     * @return the chosen path, or null when cancelled
     */
    public static String showChooser(String title, String startDirectory, ExtensionFilter filter, ChooserButton buttons) {
        JsonObject dialog = message("dialog");
        dialog.addProperty("mode", "fileOrFolder");
        dialog.addProperty("title", title);
        dialog.addProperty("path", startDirectory);
        JsonObject filterJson = new JsonObject();
        // The filter's name and extensions, and the three button labels, go into nested objects of
        // the dialog message.
        filterJson.addProperty("name", filter.name());
        JsonArray extensions = new JsonArray();
        for (String extension : filter.extensions()) {
            extensions.add(extension);
        }
        filterJson.add("extensions", extensions);
        dialog.add("filter", filterJson);
        JsonObject buttonsJson = new JsonObject();
        buttonsJson.addProperty("file", buttons.file());
        buttonsJson.addProperty("folder", buttons.folder());
        buttonsJson.addProperty("cancel", buttons.cancel());
        dialog.add("buttons", buttonsJson);
        return pathOf(await(dialog));
    }

    private static String pathOf(JsonObject result) {
        // A null result comes from a request with no shell to answer it; a missing or JSON-null
        // path also means nothing was chosen.
        if (result == null || !result.has("path")) {
            return null;
        }
        JsonElement path = result.get("path");
        return path.isJsonNull() ? null : path.getAsString();
    }

    private static CompletableFuture<JsonObject> request(JsonObject message) {
        int id = requestIds.incrementAndGet();
        CompletableFuture<JsonObject> result = new CompletableFuture<>();
        // The future is stored before sending, so a result that arrives at once on the shell
        // thread already finds it.
        pendingResults.put(id, result);
        message.addProperty("id", id);
        if (!send(message)) {
            // No shell to answer: the request counts as cancelled.
            pendingResults.remove(id);
            result.complete(null);
        }
        return result;
    }

    /**
     * Sends a request and waits for its result. On the EDT the wait keeps events flowing, so the
     * dialog itself can be shown meanwhile.
     */
    private static JsonObject await(JsonObject message) {
        CompletableFuture<JsonObject> result = request(message);
        // On the EDT a plain get would freeze the interface, so a secondary loop keeps dispatching
        // events until the future completes.
        if (EventQueue.isDispatchThread() && !result.isDone()) {
            SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
            // whenComplete runs at once if the future is already done, calling exit before enter.
            // The second isDone check stops enter from then waiting for an exit that never comes.
            result.whenComplete((value, error) -> loop.exit());
            if (!result.isDone()) {
                loop.enter();
            }
        }
        try {
            // Off the EDT this blocks the calling thread; on the EDT the future is already done by
            // now.
            return result.get();
        } catch (InterruptedException e) {
            // The interrupt flag is restored for the caller, and the wait counts as cancelled.
            Thread.currentThread().interrupt();
            return null;
        } catch (ExecutionException e) {
            Log.error("Electron shell dialog failed", e);
            return null;
        }
    }

    /** The files a chooser offers: a name and the extensions, without dots. */
    public record ExtensionFilter(String name, String... extensions) {
    }

    /** The labels of a chooser's buttons: pick a file, pick a folder, cancel. */
    public record ChooserButton(String file, String folder, String cancel) {
    }
}
