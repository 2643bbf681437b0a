/*
 * Keeps two in-memory maps, one from player to note text and one from player to label slot. Both
 * are filled from one XML properties file when the instance is built, and save writes both back in
 * full after every change. getInstance lazily creates the single shared instance. setNote saves
 * only when the stored note really changes; then, if SharkScope is enabled in preferences, it
 * pushes the new text on a background thread. Related notes are found through HeroGroupResolver's
 * cached entry for a name and gathered from the notes map as "name: note" lines.
 */
package com.ixmemex.evlador.notes;

import com.ixmemex.evlador.database.HeroGroupResolver;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.sharkscope.SharkScopeController;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The user's notes on players and the colour labels they gave them, kept in an XML file in the
 * data folder. With SharkScope on, a note is also sent to the user's SharkScope notes.
 * Players linked to one another share their notes as related notes.
 */
public final class PlayerNotes {

    /**
     * load tells notes from labels by these prefixes and save writes them, so they must stay in
     * step with files already written.
     */
    private static final String NOTE = "note.";
    private static final String LABEL = "label.";

    private static PlayerNotes instance;

    private final File file;
    /**
     * Concurrent maps let relatedNotes and save iterate while another thread changes an entry,
     * without a ConcurrentModificationException.
     */
    private final Map<Player, String> notes = new ConcurrentHashMap<>();
    private final Map<Player, Integer> labels = new ConcurrentHashMap<>();

    /**
     * Loads at once, so a PlayerNotes is usable as soon as it is built; package visibility allows
     * an instance on another file besides the shared one.
     */
    PlayerNotes(File file) {
        this.file = file;
        load();
    }

    public static synchronized PlayerNotes getInstance() {
        // Synchronized, so two threads calling at the same moment still get one instance and one
        // load.
        if (instance == null) {
            instance = new PlayerNotes(new File(AppConstants.APP_DATA_DIR, "playerNotes.xml"));
        }
        return instance;
    }

    // notes

    public boolean hasNote(Player player) {
        return player != null && notes.containsKey(player);
    }

    public String getNote(Player player) {
        // Null when the player has no note.
        return notes.get(player);
    }

    /** A blank note removes the player's note. */
    public void setNote(Player player, String note) {
        // The old value is kept for comparison, so an unchanged note costs no file write and no
        // SharkScope call.
        String old = notes.get(player);
        if (note == null || note.isBlank()) {
            notes.remove(player);
        } else {
            notes.put(player, note);
        }
        String now = notes.get(player);
        // Null-safe equality: for example, clearing a note that never existed gives null and null,
        // and the method returns here.
        if (now == null ? old == null : now.equals(old)) {
            return;
        }
        save();
        if (Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
            // A removed note is sent as an empty string; the text is captured before the thread
            // starts, so the thread sends the value from this call.
            String text = now == null ? "" : now;
            // The network call runs off the caller's thread; a runtime failure is logged as a
            // warning and not retried.
            new Thread(() -> {
                try {
                    SharkScopeController.getInstance().updatePlayerNote(player, text);
                } catch (RuntimeException e) {
                    Log.warning("Could not send the note on " + player + " to SharkScope: " + e.getMessage());
                }
            }, "PlayerNoteSync").start();
        }
    }

    /** Whether the player or one of the players linked to them has a note. */
    public boolean hasRelatedNote(Player player) {
        return hasNote(player) || !getRelatedNotes(player).isEmpty();
    }

    public boolean hasRelatedNote(String playerName) {
        // Unlike the Player overload, this accepts any stored note whose player has this name, on
        // any network.
        for (Player player : notes.keySet()) {
            if (player.getName().equals(playerName)) {
                return true;
            }
        }
        // self is null here, so relatedNotes leaves out no player, not even the one named.
        return !relatedNotes(playerName, null).isEmpty();
    }

    /** The notes of the players linked to this one, a "name: note" line each. */
    public String getRelatedNotes(Player player) {
        return relatedNotes(player.getName(), player);
    }

    /** The player's own note followed by the related notes. */
    public String getCombinedNote(Player player) {
        // Example: an own note "tight" and related "Bob: loose" give "tight\nBob: loose"; if
        // either part is empty, the other is returned alone with no newline.
        String own = hasNote(player) ? getNote(player) : "";
        String related = getRelatedNotes(player);
        if (own.isEmpty() || related.isEmpty()) {
            return own + related;
        }
        return own + "\n" + related;
    }

    private String relatedNotes(String playerName, Player self) {
        // No cached entry for the name means no linked players, so the result is "".
        HeroGroupResolver.CachedPlayer cached = HeroGroupResolver.findCachedPlayer(playerName);
        if (cached == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (String name : cached.getNames()) {
            // Each linked name is checked against every stored note, so a name with notes on
            // several networks gives one line per network. Lines follow the order of the names,
            // then the map's order.
            for (Map.Entry<Player, String> entry : notes.entrySet()) {
                // self is left out by Player equality, so a player with the same name on another
                // network still counts.
                if (entry.getKey().getName().equals(name) && !entry.getKey().equals(self)) {
                    if (text.length() > 0) {
                        text.append('\n');
                    }
                    text.append(name).append(": ").append(entry.getValue());
                }
            }
        }
        return text.toString();
    }

    // colour labels

    /** The label slot, or null. */
    public Integer getLabel(Player player) {
        return player == null ? null : labels.get(player);
    }

    public Integer labelFor(Player player) {
        return getLabel(player);
    }

    /** Null clears the label. */
    public void setLabel(Player player, Integer slot) {
        if (slot == null) {
            labels.remove(player);
        } else {
            labels.put(player, slot);
        }
        // Saves even when the slot did not change.
        save();
    }

    public Map<Player, Integer> getLabels() {
        // A copy, so callers can change it without touching the stored labels.
        return new LinkedHashMap<>(labels);
    }

    /** Sets the given labels, keeping those of other players. */
    public void setLabels(Map<Player, Integer> newLabels) {
        // Adds or overwrites entries: players missing from newLabels keep their label, and nothing
        // is removed here.
        labels.putAll(newLabels);
        save();
    }

    // persistence: keys are note.<network id>.<name> and label.<network id>.<name>

    private void load() {
        // No file yet means no notes and no labels.
        if (!file.exists()) {
            return;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.loadFromXML(in);
        } catch (IOException e) {
            Log.error("Could not read the player notes from " + file, e);
            return;
        }
        for (String key : properties.stringPropertyNames()) {
            boolean note = key.startsWith(NOTE);
            String rest = key.substring(note ? NOTE.length() : LABEL.length());
            // Only the first dot splits the key: "note.3.a.b" gives network id 3 and the name
            // "a.b", so names that contain dots survive.
            int dot = rest.indexOf('.');
            if (dot < 0) {
                continue;
            }
            try {
                // A non-numeric id, or a label value that is not an integer, throws a runtime
                // exception, and only that entry is skipped.
                PokerNetwork network = PokerNetwork.findById(Integer.parseInt(rest.substring(0, dot)));
                Player player = new Player(network, rest.substring(dot + 1));
                if (note) {
                    notes.put(player, properties.getProperty(key));
                } else {
                    labels.put(player, Integer.valueOf(properties.getProperty(key)));
                }
            } catch (RuntimeException e) {
                Log.warning("Skipping unreadable player note entry " + key);
            }
        }
    }

    /**
     * Synchronized, so saves from two threads never write the file at the same time; each save
     * rebuilds the whole file from both maps.
     */
    private synchronized void save() {
        Properties properties = new Properties();
        for (Map.Entry<Player, String> entry : notes.entrySet()) {
            properties.setProperty(NOTE + key(entry.getKey()), entry.getValue());
        }
        for (Map.Entry<Player, Integer> entry : labels.entrySet()) {
            properties.setProperty(LABEL + key(entry.getKey()), String.valueOf(entry.getValue()));
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            properties.storeToXML(out, "Player notes");
        } catch (IOException e) {
            Log.error("Could not save the player notes to " + file, e);
        }
    }

    private static String key(Player player) {
        // Example: a player named Alice on the network with id 3 gives "3.Alice", which load
        // splits at its first dot.
        return player.getPokerNetwork().getId() + "." + player.getName();
    }
}
