/*
 * Keeps one TCP connection to a local poker app's JSON-RPC server and turns its table messages
 * into events on the application event bus. getInstance creates the instance, and its constructor
 * starts a thread running run. That thread tries localhost ports 8000 to 8004, sends an
 * Authenticate request, and then repeatedly reads bytes, splits them at zero bytes and hands each
 * message to handleMessage. Tables are tracked in a map keyed by the server's table key: new keys
 * get a generated id and an OPEN event, and null entries post CLOSED and are removed. stop clears
 * the static running flag and wakes the thread. The thread then sends Disconnect, closes the
 * socket, posts CLOSED for every table left in the map and clears the instance.
 */
package com.ixmemex.evlador.loader.winamaxnewclient;

import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.NetworkTableEvent;
import com.ixmemex.evlador.event.NetworkTableStatusEvent;
import com.evlador.parser.logger.Log;

import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class WinamaxLocalConnection implements Runnable {

    /**
     * Null whenever no connection thread is alive; run resets it on every exit path, so
     * getInstance can start a fresh one.
     */
    private static volatile WinamaxLocalConnection instance = null;

    /**
     * The <id> and <ts> placeholders are filled by plain string replacement just before sending;
     * <ts> becomes Unix time in seconds.
     */
    private static final String RESULT_TEMPLATE = "{\"jsonrpc\":\"2.0\",\"id\":<id>,\"result\":{}}";
    private static final String AUTH_TEMPLATE = "{\"jsonrpc\":\"2.0\",\"method\":\"Authenticate\",\"params\":{\"key\":\"YOUR_TRACKER_KEY\"},\"id\":1,\"ns\":\"winamax/tracker\",\"ts\":<ts>}";
    private static final String DISCONNECT_TEMPLATE = " {\"jsonrpc\":\"2.0\",\"method\":\"Disconnect\",\"params\":{},\"id\":<id>,\"ns\":\"winamax/tracker\",\"ts\":<ts>}";

    private Socket socket = null;
    private DataInputStream input = null;
    private DataOutputStream output = null;

    /**
     * Static state shared by stop, isRunning, main and the connection thread; the thread object
     * also serves as the monitor for the timed waits and for stop's notifyAll.
     */
    private static boolean running = false;
    private static Thread thread;

    /**
     * Keyed by the server's table key. ConcurrentHashMap lets the closing loops remove entries
     * while iterating keySet without a ConcurrentModificationException.
     */
    private final Map<String, NetworkTableEvent> tables = new ConcurrentHashMap<>();

    /**
     * Overwritten with the id of each incoming message, echoed in Ping replies and incremented for
     * the final Disconnect.
     */
    private final AtomicInteger requestId = new AtomicInteger();

    /**
     * Base for generated table ids. Each new table gets the next counter value plus a random
     * offset below 1,000,000; the first table, for example, gets 10000001 plus that offset.
     */
    private final AtomicLong tableIdCounter = new AtomicLong(10000000L);

    /**
     * running is set before the thread starts, so isRunning reports true as soon as getInstance
     * returns.
     */
    private WinamaxLocalConnection() {
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * A new connection and thread are created once the previous thread has ended, including after a
     * failed connect.
     */
    public static WinamaxLocalConnection getInstance() {
        if (instance == null) {
            instance = new WinamaxLocalConnection();
        }
        return instance;
    }

    /**
     * Does nothing unless running is set. notifyAll cuts short the thread's 50 ms or 800 ms wait
     * so it sees the cleared flag sooner; the socket itself is closed by the thread.
     */
    public static void stop() {
        if (running) {
            running = false;
            if (instance != null) {
                synchronized (thread) {
                    thread.notifyAll();
                }
            }
        }
    }

    public void run() {
        Log.info("Winamax local connection thread started.");
        // On failure, instance is cleared so that a later getInstance builds a new connection and
        // thread.
        if (!connect()) {
            running = false;
            Log.error("Cannot connect to local Winamax poker app, Winamax local connection thread stopped!");
            instance = null;
            return;
        }

        int availableBytes;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        while (running) {
            try {
                // Drains whatever bytes are available, pausing 50 ms after each chunk so that a
                // message arriving in pieces can finish before the buffer is split.
                while((availableBytes = input.available()) > 0) {
                    byte buffer[] = new byte[availableBytes];
                    // read may return fewer bytes than were available, so only the count it
                    // returns is appended.
                    outputStream.write(buffer, 0, input.read(buffer));
                    synchronized (thread) {
                        thread.wait(50);
                    }
                }

                if (outputStream.size() > 0) {
                    byte[] newBuff = outputStream.toByteArray();
                    List<String> messages = splitMessages(newBuff);
                    for (String s: messages) {
                        handleMessage(s);
                    }
                    // Any bytes after the last zero terminator are kept for the next read.
                    int tail = newBuff.length;
                    // Example: for bytes {'a','b',0,'c'}, tail stops at 3, so only 'c' is carried
                    // over. With no zero byte at all, tail reaches 0 and the whole buffer is
                    // carried over.
                    while (tail > 0 && newBuff[tail - 1] != 0) {
                        tail--;
                    }
                    outputStream.reset();
                    outputStream.write(newBuff, tail, newBuff.length - tail);
                }

                synchronized (thread) {
                    // Idle pause of up to 800 ms between polls; stop's notifyAll ends it early.
                    thread.wait(800);
                }
                // available() alone cannot reveal a closed stream, so a read with a 1 ms timeout
                // is tried. End of stream becomes an EOFException, a byte that does arrive is
                // buffered, and the timeout is reset to 0 (no timeout) in every case.
                if (running && input.available() == 0) {
                    socket.setSoTimeout(1);
                    try {
                        int next = input.read();
                        if (next < 0) {
                            throw new EOFException();
                        }
                        outputStream.write(next);
                    } catch (SocketTimeoutException ignored) {
                    } finally {
                        socket.setSoTimeout(0);
                    }
                }
            } catch (EOFException e) {
                if (running) {
                    Log.info("Winamax local server shutdown itself.");
                    running = false;
                } else {
                    Log.info("Winamax local server connection closed by us.");
                }
            } catch (IOException e) {
                Log.error("Winamax local server error: " + e.getMessage());
                running = false;
            } catch (InterruptedException ignored) {
            } catch (Exception e) {
                Log.error("Unknown error: " + e.getMessage());
                outputStream.reset();
            }
        }

        if (!running) {
            Log.info("Closing Winamax local connection thread...");
            try {
                if (socket.isConnected()) {
                    // Sends Disconnect with the next request id and waits 200 ms for it to go out
                    // before closing the streams and the socket.
                    sendMessage(DISCONNECT_TEMPLATE
                            .replace("<id>", "" + requestId.incrementAndGet()).replace("<ts>", timestamp()));
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ignored) { }
                    output.close();
                    input.close();
                    socket.close();
                }
            } catch (Exception e) {
                Log.error("Error while closing WinamaxAppConnectionThread: " + e.getMessage());
            }
        }

        // Each table still tracked gets a CLOSED event with its stored name and id, so listeners
        // are not left with open tables.
        for (String key: tables.keySet()) {
            NetworkTableEvent table = tables.get(key);
            NetworkTableStatusEvent cls = new NetworkTableStatusEvent(NetworkTableStatusEvent.TABLE_STATUS.CLOSED,
                    table.getTableName(), table.getTableId());

            AppEventBus.getInstance().post(cls);
        }

        Log.info("Winamax local connection thread ended.");
        running = false;
        // Clearing instance last lets getInstance start a new connection after this thread has
        // ended.
        instance = null;
    }

    /**
     * Makes up to five attempts, moving to the next port and pausing 500 ms after each
     * IOException. Example: a refusal on 8000 and success on 8001 takes two attempts. Sending the
     * Authenticate request is part of each attempt.
     */
    private boolean connect() {
        boolean connected = false;
        int count = 1;
        int maxCount = 5;
        int port = 8000;

        Log.info("Finding Winamax local connection port.");

        while (!connected && count <= maxCount) {
            Log.info("Trying to connect to Winamax local application port: " + port);
            socket = new Socket();
            try {
                socket.setKeepAlive(true);
                socket.connect(new InetSocketAddress("localhost", port));
                output = new DataOutputStream(socket.getOutputStream());
                input = new DataInputStream(socket.getInputStream());
                sendMessage(AUTH_TEMPLATE.replace("<ts>", timestamp()));
                connected = true;
                Log.info("Winamax local connection OK, port is " + port);
            } catch (IOException e) {
                port++;
                Log.error("Winamax local connection failed: " + e.getMessage());
                count++;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ignored) { }
            }
        }

        return connected;
    }

    /**
     * Encodes the message as US-ASCII and appends one zero byte, the same terminator that
     * splitMessages splits on. Returns false after logging if the write fails.
     */
    private boolean sendMessage(String message) {
        try {
            byte[] bytes = message.getBytes(StandardCharsets.US_ASCII);
            byte[] finalBytes = new byte[bytes.length + 1];
            finalBytes[finalBytes.length - 1] = 0;

            System.arraycopy(bytes, 0, finalBytes, 0, bytes.length);
            output.write(finalBytes);
            output.flush();
            return true;
        } catch (IOException e) {
            Log.error("Cannot send message to Winamax localhost server: " + e.getMessage());
            return false;
        }
    }

    /**
     * Each zero byte ends one message, decoded as UTF-8. Bytes after the last zero are not
     * returned; run keeps them. Example: "a\0\0b" yields "a" and an empty string, which
     * handleMessage ignores, while "b" stays buffered.
     */
    private List<String> splitMessages(byte[] bytes) {
        List<String> messages = new ArrayList<>();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        for (byte b: bytes) {
            if (b != 0) {
                stream.write(b);
            } else {
                String s = stream.toString(StandardCharsets.UTF_8);
                Log.info("Winamax message: " + s);
                messages.add(s);
                stream.reset();
            }
        }
        return messages;
    }

    private void handleMessage(String message) {
        if (message == null || message.isEmpty()) {
            return;
        }

        // Only text containing "jsonrpc" is parsed as JSON; anything else is logged and dropped.
        if (!message.contains("jsonrpc")) {
            Log.error("Unknown message: " + message);
            return;
        }

        JSONObject json = new JSONObject(message);
        // optInt gives 0 when there is no numeric id, so such a message sets requestId to 0.
        Integer msgId = json.optInt("id");
        if (msgId != null) {
            requestId.set(msgId);
        }

        // now identify message type and route it
        if (message.contains("tables")) {
            // A missing params or tables object throws JSONException, which run's catch-all
            // handler catches.
            JSONObject tables = json.getJSONObject("params").getJSONObject("tables");
            Iterator it = tables.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                // A null entry means the table was closed. An unknown key here has no entry in
                // the map and is skipped.
                if (tables.isNull(key)) {
                    Log.info("Closing of table " + key + " received.");
                    NetworkTableEvent closedTable = this.tables.get(key);
                    if (closedTable == null) {
                        continue;
                    }
                    long tableId = closedTable.getTableId();
                    NetworkTableStatusEvent cls = new NetworkTableStatusEvent(NetworkTableStatusEvent.TABLE_STATUS.CLOSED,
                            key, tableId);

                    AppEventBus.getInstance().post(cls);
                    this.tables.remove(key);
                    continue;
                }
                if (tables.has(key)) {
                    JSONObject tab = tables.getJSONObject(key);
                    // Entries without a name are skipped. Once a name is present, window,
                    // isVisible and isFocused are required, and getString or getBoolean throws if
                    // any is absent.
                    if (!tab.has("name")) {
                        continue;
                    }
                    String tableName = tab.getString("name");
                    String window = tab.getString("window");
                    boolean isVisible = tab.getBoolean("isVisible");
                    boolean isFocused = tab.getBoolean("isFocused");
                    // The id of -1 and the empty number are placeholders; a new table gets its
                    // real id below.
                    WinamaxTable table = new WinamaxTable(-1, tableName, window,
                            isVisible, isFocused, "");
                    if (tab.has("bounds")) {
                        JSONObject bounds = tables.getJSONObject(key).getJSONObject("bounds");
                        if (bounds != null) {
                            // A missing x or y stays UNSET_COORDINATE, and a missing width or
                            // height stays 0. Fractional sizes are truncated by the cast, for
                            // example 812.7 becomes 812.
                            int x = NetworkTableEvent.UNSET_COORDINATE;
                            if (bounds.has("x")) {
                                x = bounds.getInt("x");
                            }
                            int y = NetworkTableEvent.UNSET_COORDINATE;
                            if (bounds.has("y")) {
                                y = bounds.getInt("y");
                            }
                            int width = 0;
                            if (bounds.has("width")) {
                                width = (int) bounds.getFloat("width");
                            }

                            int height = 0;
                            if (bounds.has("height")) {
                                height = (int) bounds.getFloat("height");
                            }

                            table.setBounds(new Rectangle(x, y, width, height));
                        }
                    }

                    NetworkTableEvent networkTable = null;
                    // For a known key, the merged event returned by updateFrom is posted, and the
                    // map keeps the entry it already had.
                    if (this.tables.containsKey(key)) {
                        networkTable = NetworkTableEvent.updateFrom(this.tables.get(key), table);
                    } else {
                        // The generated id is set on the table before the event is built, so the
                        // OPEN event and the stored event both carry it.
                        table.setId(tableIdCounter.incrementAndGet() + (long)(Math.random() * 1_000_000));
                        networkTable = new NetworkTableEvent(table);
                        this.tables.put(key, networkTable);
                        Log.info("New Winamax table: " + table);
                        NetworkTableStatusEvent opn = new NetworkTableStatusEvent(NetworkTableStatusEvent.TABLE_STATUS.OPEN,
                                table.getName(), table.getId());

                        AppEventBus.getInstance().post(opn);
                    }
                    AppEventBus.getInstance().post(networkTable);
                }
            }
        } else if (message.contains("Ping")) {
            // Replies with an empty result that carries the Ping's own id, which was stored in
            // requestId just above.
            sendMessage(RESULT_TEMPLATE.replace("<id>", "" + requestId.get()));
        } else if (message.contains("result")) {
            // it's OK, do nothing
        } else if (message.contains("error")) {
            JSONObject result = json.optJSONObject("error");
            int code = result.optInt("code");
            // Error codes 1 and 2 clear running, so the read loop ends and runs its disconnect and
            // close-out steps; other codes are only logged.
            if (code == 1 || code == 2) {
                // close connection
                running = false;
            }
            Log.error("Winamax local connection: Server error: " + message);
        } else if (message.contains("UpdateDatas")) {
            // A Playground update closes every tracked table, posting CLOSED for each one and
            // removing it from the map.
            if (message.contains("Playground")) {
                Log.info("Playground closed - message received.");
                for (String key : this.tables.keySet()) {
                    long tableId = this.tables.get(key).getTableId();
                    NetworkTableStatusEvent cls = new NetworkTableStatusEvent(NetworkTableStatusEvent.TABLE_STATUS.CLOSED,
                            key, tableId);

                    AppEventBus.getInstance().post(cls);

                    this.tables.remove(key);
                }
            } else if (message.contains("Winamax")) {
                Log.info("Winamax app closed - message received.");
            } else {
                Log.warning("Unknown Winamax UpdateDatas message: " + message);
            }
        } else {
            Log.warning("Unknown Winamax message: " + message);
        }
    }

    /**
     * Whole seconds since the epoch as text; for example, 5,999 ms becomes "5".
     */
    private String timestamp() {
        return "" + (new Date().getTime() / 1000);
    }

    /**
     * Console harness: starts the connection, then reads lines until one contains q. The running
     * flag is checked only after each line is read; stop is called once the loop ends.
     */
    public static void main(String[] args) {
        try {
            WinamaxLocalConnection.getInstance();
            InputStreamReader consoleReader = new InputStreamReader(System.in);
            BufferedReader reader = new BufferedReader(consoleReader);

            System.out.println("Type q and press enter to quit.");
            while (true) {
                String msg = reader.readLine();
                if (msg.contains("q")) {
                    break;
                }
                System.out.println("Type q and press enter to quit.");
                if (!running) {
                    break;
                }
            }
            WinamaxLocalConnection.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
