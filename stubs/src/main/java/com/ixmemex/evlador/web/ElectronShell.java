package com.ixmemex.evlador.web;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.evlador.parser.logger.Log;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * STAND-IN for the Electron shell, the host program (a Chromium build) that shows the v9 web
 * pages; it is not rebuilt here. This stand-in runs in-process and speaks the shell's message
 * protocol with {@link NativeChooser}: it opens, shows, hides and closes views, hands the page's
 * requests to the Java side as {@code query} messages and the Java side's data to the page, and
 * answers {@code dialog} messages with a Swing file chooser.
 * <p>
 * It runs no page script. For each page it loads the bundled {@code .html} and companion
 * {@code .js} (through {@link WebResources}), reads the page declaration the script passes to
 * {@code pcpPage(...)} - the request sent on opening and the requests its controls send - and
 * shows the page's title, the JSON the page has been sent, and those requests as buttons. A
 * request that names a {@code list} of the data (an array, or one object) gets a choice of its
 * entries, whose fields fill the {@code {field}} placeholders; {@code {input}} is filled from a
 * text field.
 */
final class ElectronShell implements Consumer<String> {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([A-Za-z0-9_]+)\\}");

    private final Consumer<String> toJava;
    private final ExecutorService queries = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "electron-shell");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<Integer, PageStandIn> pages = new ConcurrentHashMap<>();
    private final AtomicInteger queryIds = new AtomicInteger();

    ElectronShell(Consumer<String> toJava) {
        this.toJava = toJava;
    }

    /** One message line from the Java side. */
    @Override
    public void accept(String line) {
        JsonObject message = JsonParser.parseString(line).getAsJsonObject();
        String type = message.get("type").getAsString();
        PageStandIn page = message.has("view") ? pages.get(message.get("view").getAsInt()) : null;
        switch (type) {
            case "open": {
                int viewId = message.get("view").getAsInt();
                PageStandIn opened = new PageStandIn(viewId, WebResources.fileNameFromUrl(message.get("url").getAsString()));
                pages.put(viewId, opened);
                SwingUtilities.invokeLater(opened::mount);
                if (opened.openRequest != null) {
                    opened.send(opened.openRequest);
                }
                break;
            }
            case "run":
                if (page != null) {
                    page.show(dataOfScript(message.get("script").getAsString()));
                }
                break;
            case "reply":
                if (page != null && message.has("payload") && !message.get("payload").isJsonNull()) {
                    page.show(message.get("payload").getAsString());
                }
                break;
            case "show":
                if (page != null) {
                    SwingUtilities.invokeLater(() -> page.showWindow(message.get("title").getAsString(),
                            message.get("width").getAsInt(), message.get("height").getAsInt()));
                }
                break;
            case "hide":
                if (page != null) {
                    SwingUtilities.invokeLater(page::hideWindow);
                }
                break;
            case "focus":
                if (page != null) {
                    SwingUtilities.invokeLater(page::toFront);
                }
                break;
            case "close":
                pages.remove(message.get("view").getAsInt());
                if (page != null) {
                    SwingUtilities.invokeLater(page::close);
                }
                break;
            case "dialog":
                SwingUtilities.invokeLater(() -> showDialog(message));
                break;
            default:
                // "print" and "attach" ask for what only the real shell does: printing a page,
                // showing the main window in its own.
                Log.info("Electron shell stand-in: no " + type + " here");
        }
    }

    /** The JSON a pushed script hands to {@code pcpOnData}, or null for any other script. */
    static String dataOfScript(String script) {
        int call = script.lastIndexOf("pcpOnData(");
        if (call < 0) {
            return null;
        }
        String data = script.substring(call + "pcpOnData(".length()).trim();
        if (data.endsWith(";")) {
            data = data.substring(0, data.length() - 1).trim();
        }
        return data.endsWith(")") ? data.substring(0, data.length() - 1) : data;
    }

    private void toJavaLater(JsonObject message) {
        queries.execute(() -> {
            try {
                toJava.accept(message.toString());
            } catch (RuntimeException e) {
                Log.error("Electron shell stand-in: the Java side failed on " + message, e);
            }
        });
    }

    private void showDialog(JsonObject dialog) {
        String mode = dialog.get("mode").getAsString();
        String path = dialog.has("path") && !dialog.get("path").isJsonNull() ? dialog.get("path").getAsString() : null;
        JFileChooser chooser = new JFileChooser(path == null ? null : new File(path).getParentFile());
        if (path != null && "save".equals(mode)) {
            chooser.setSelectedFile(new File(path));
        }
        if (dialog.has("title") && !dialog.get("title").isJsonNull()) {
            chooser.setDialogTitle(dialog.get("title").getAsString());
        }
        if ("folder".equals(mode)) {
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        } else if ("fileOrFolder".equals(mode)) {
            chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        }
        if (dialog.has("filter")) {
            JsonObject filter = dialog.getAsJsonObject("filter");
            List<String> extensions = new ArrayList<>();
            filter.getAsJsonArray("extensions").forEach(extension -> extensions.add(extension.getAsString()));
            chooser.setFileFilter(new FileNameExtensionFilter(filter.get("name").getAsString(), extensions.toArray(new String[0])));
        }
        int answer = "save".equals(mode) ? chooser.showSaveDialog(null) : chooser.showOpenDialog(null);
        JsonObject result = NativeChooser.message("result");
        result.add("id", dialog.get("id"));
        result.addProperty("path", answer == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile().getPath() : null);
        toJavaLater(result);
    }

    /** The page declaration a page script passes to {@code pcpPage(...)}, or an empty one. */
    static JsonObject declarationOf(String script) {
        int call = script == null ? -1 : script.indexOf("pcpPage(");
        if (call < 0) {
            return new JsonObject();
        }
        JsonReader reader = new JsonReader(new StringReader(script.substring(call + "pcpPage(".length())));
        reader.setLenient(true);
        return JsonParser.parseReader(reader).getAsJsonObject();
    }

    /**
     * A request with its placeholders filled: a string that is one whole {@code {field}} becomes
     * that field of the chosen entry (or else of the page's data) as it is, other placeholders are
     * replaced in the text.
     */
    static JsonElement fill(JsonElement request, JsonElement entry, String input, JsonObject data) {
        if (request.isJsonObject()) {
            JsonObject filled = new JsonObject();
            request.getAsJsonObject().entrySet().forEach(e -> filled.add(e.getKey(), fill(e.getValue(), entry, input, data)));
            return filled;
        }
        if (request.isJsonArray()) {
            JsonArray filled = new JsonArray();
            request.getAsJsonArray().forEach(element -> filled.add(fill(element, entry, input, data)));
            return filled;
        }
        if (!request.isJsonPrimitive() || !request.getAsJsonPrimitive().isString()) {
            return request;
        }
        String text = request.getAsString();
        Matcher whole = PLACEHOLDER.matcher(text);
        if (whole.matches() && !"input".equals(whole.group(1)) && field(entry, whole.group(1), data) != null) {
            return field(entry, whole.group(1), data);
        }
        StringBuilder filled = new StringBuilder();
        Matcher matcher = PLACEHOLDER.matcher(text);
        while (matcher.find()) {
            JsonElement value = "input".equals(matcher.group(1)) ? new JsonPrimitive(input) : field(entry, matcher.group(1), data);
            String replacement = value == null || value.isJsonNull() ? ""
                    : value.isJsonPrimitive() ? value.getAsString() : value.toString();
            matcher.appendReplacement(filled, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(filled);
        return new JsonPrimitive(filled.toString());
    }

    private static JsonElement field(JsonElement entry, String name, JsonObject data) {
        JsonElement value = null;
        if (entry != null && entry.isJsonObject()) {
            value = entry.getAsJsonObject().get(name);
        } else if (entry != null && "value".equals(name)) {
            value = entry;
        }
        return value != null ? value : data.get(name);
    }

    /** The element at a dotted path of the data, or null. */
    static JsonElement at(JsonObject data, String path) {
        JsonElement current = data;
        for (String part : path.split("\\.")) {
            if (current == null || !current.isJsonObject()) {
                return null;
            }
            current = current.getAsJsonObject().get(part);
        }
        return current;
    }

    private static String labelOf(JsonElement entry) {
        if (entry == null) {
            return "";
        }
        if (entry.isJsonObject()) {
            for (String name : new String[]{"title", "name", "label", "key", "id"}) {
                JsonElement value = entry.getAsJsonObject().get(name);
                if (value != null && value.isJsonPrimitive()) {
                    return value.getAsString();
                }
            }
        }
        String text = entry.isJsonPrimitive() ? entry.getAsString() : entry.toString();
        return text.length() > 80 ? text.substring(0, 80) + "..." : text;
    }

    /** What stands in for one web view: the page's title, its data and its requests. */
    private final class PageStandIn {

        private final int viewId;
        private final String pageName;
        private final String title;
        private final JsonElement openRequest;
        private final JsonArray actions;
        private final JPanel display = new JPanel(new BorderLayout());
        private final JTextArea dataText = new JTextArea();
        private final List<Runnable> listRefreshers = new ArrayList<>();
        private final JsonObject data = new JsonObject();
        private JFrame window;

        PageStandIn(int viewId, String pageName) {
            this.viewId = viewId;
            this.pageName = pageName;
            String html = asset(pageName);
            JsonObject declaration = declarationOf(asset(WebScreenHost.jsPathFor(pageName)));
            Matcher titleTag = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL).matcher(html == null ? "" : html);
            this.title = titleTag.find() ? titleTag.group(1).trim() : pageName;
            this.openRequest = declaration.get("open");
            this.actions = declaration.has("actions") ? declaration.getAsJsonArray("actions") : new JsonArray();
            if (html == null) {
                Log.warning("Electron shell stand-in: no page " + pageName);
            }
        }

        private String asset(String name) {
            try {
                byte[] bytes = WebResources.loadAsset(name);
                return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
            } catch (IOException e) {
                Log.error("Electron shell stand-in: could not read " + name, e);
                return null;
            }
        }

        /** Builds the display and puts it where the view's component is. */
        void mount() {
            JPanel controls = new JPanel(new FlowLayout(FlowLayout.LEFT)) {
                /** As high as the rows the controls wrap to at the width they have, so none is cut off. */
                @Override
                public Dimension getPreferredSize() {
                    Dimension size = super.getPreferredSize();
                    FlowLayout flow = (FlowLayout) getLayout();
                    int x = flow.getHgap();
                    int rows = 1;
                    int rowHeight = 0;
                    for (Component control : getComponents()) {
                        Dimension preferred = control.getPreferredSize();
                        if (getWidth() > 0 && x > flow.getHgap() && x + preferred.width + flow.getHgap() > getWidth()) {
                            rows++;
                            x = flow.getHgap();
                        }
                        x += preferred.width + flow.getHgap();
                        rowHeight = Math.max(rowHeight, preferred.height);
                    }
                    size.height = Math.max(size.height, rows * (rowHeight + flow.getVgap()) + flow.getVgap());
                    return size;
                }
            };
            controls.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    controls.revalidate();
                }
            });
            JLabel titleLabel = new JLabel(title);
            titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
            controls.add(titleLabel);
            for (JsonElement action : actions) {
                addAction(controls, action.getAsJsonObject());
            }
            dataText.setEditable(false);
            dataText.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
            display.add(controls, BorderLayout.NORTH);
            display.add(new JScrollPane(dataText), BorderLayout.CENTER);
            ElectronView view = NativeChooser.viewById(viewId);
            if (view != null && view.getComponent() instanceof Container container) {
                container.setLayout(new BorderLayout());
                container.add(display, BorderLayout.CENTER);
                container.revalidate();
            }
        }

        private void addAction(JPanel controls, JsonObject action) {
            JsonElement request = action.get("request");
            JComboBox<JsonElement> choice = null;
            if (action.has("list")) {
                String listPath = action.get("list").getAsString();
                JComboBox<JsonElement> entries = new JComboBox<>();
                entries.setRenderer(new DefaultListCellRenderer() {
                    @Override
                    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
                        return super.getListCellRendererComponent(list, labelOf((JsonElement) value), index, selected, focus);
                    }
                });
                listRefreshers.add(() -> {
                    entries.removeAllItems();
                    JsonElement list = at(data, listPath);
                    if (list != null && list.isJsonArray()) {
                        list.getAsJsonArray().forEach(entries::addItem);
                    } else if (list != null && list.isJsonObject()) {
                        entries.addItem(list);
                    }
                });
                controls.add(entries);
                choice = entries;
            }
            JTextField input = null;
            if (request.toString().contains("{input}")) {
                input = new JTextField(12);
                controls.add(input);
            }
            JButton button = new JButton(action.get("label").getAsString());
            JComboBox<JsonElement> chosen = choice;
            JTextField typed = input;
            button.addActionListener(click -> {
                JsonElement entry = chosen == null ? null : (JsonElement) chosen.getSelectedItem();
                if (chosen != null && entry == null) {
                    return;
                }
                send(fill(request, entry, typed == null ? "" : typed.getText(), data));
            });
            controls.add(button);
        }

        /** Hands one page request to the Java side. */
        void send(JsonElement request) {
            JsonObject query = NativeChooser.message("query");
            query.addProperty("view", viewId);
            query.addProperty("channel", "query");
            query.addProperty("payload", request.isJsonPrimitive() ? request.getAsString() : request.toString());
            query.addProperty("id", queryIds.incrementAndGet());
            toJavaLater(query);
        }

        /** Shows data the page was sent; an object's keys replace those the page had. */
        void show(String json) {
            if (json == null) {
                return;
            }
            JsonElement received;
            try {
                received = JsonParser.parseString(json);
            } catch (RuntimeException e) {
                received = new JsonPrimitive(json);
            }
            JsonElement shown = received;
            SwingUtilities.invokeLater(() -> {
                if (shown.isJsonObject()) {
                    shown.getAsJsonObject().entrySet().forEach(e -> data.add(e.getKey(), e.getValue()));
                } else {
                    data.add("data", shown);
                }
                // A page sent data again (a timer, a refresh) keeps the place its reader scrolled to.
                int caret = dataText.getCaretPosition();
                dataText.setText(new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(data));
                dataText.setCaretPosition(Math.min(caret, dataText.getDocument().getLength()));
                listRefreshers.forEach(Runnable::run);
            });
        }

        void showWindow(String windowTitle, int width, int height) {
            if (window == null) {
                window = new JFrame(windowTitle);
                window.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
                window.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        JsonObject closed = NativeChooser.message("closed");
                        closed.addProperty("view", viewId);
                        toJavaLater(closed);
                    }
                });
            }
            ElectronView view = NativeChooser.viewById(viewId);
            Component content = view == null ? display : view.getComponent();
            if (content.getParent() != window.getContentPane()) {
                window.getContentPane().add(content, BorderLayout.CENTER);
            }
            window.setSize(width, height);
            window.setLocationRelativeTo(null);
            window.setVisible(true);
        }

        void hideWindow() {
            if (window != null) {
                window.setVisible(false);
            }
        }

        void toFront() {
            if (window != null) {
                window.toFront();
            }
        }

        void close() {
            if (window != null) {
                window.dispose();
            }
            Log.info("Electron shell stand-in: closed " + pageName);
        }
    }
}
