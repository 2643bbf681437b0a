/*
 * Every request enters handle, which collapses repeated slashes in the path, wraps the exchange in
 * a Request that reads the whole body at once, gets a Response from route and writes it, turning
 * any RuntimeException into a 500 with no body. route picks a handler by path prefix or exact
 * path; SharkScope answers are built with success or error and wrapped in a top-level "Response"
 * object. Bodies kept through keep go into the reports map, which the synchronized methods guard
 * with the instance lock, and also into numbered files. Tournaments uploaded through
 * reportmissinggames are held only in memory, in a synchronized map that playerStatistics iterates
 * under that map's own lock. Promotions and exchange rates are read again from the data folder on
 * every request, so edits to those files take effect without a restart.
 */
package standin;

import com.ixmemex.evlador.currency.CurrencyCodes;
import com.ixmemex.evlador.loader.RoomInfoLoader;
import com.ixmemex.evlador.util.Hashes;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * STAND-IN for every outside service the program talks to (no such service can be reached from
 * here): the SharkScope API and site, SharkScope's AI hand analysis, the local ICMIZER program,
 * the vendor's licence, update, broadcast, report, feature-check, deals, referral, promotion,
 * population-statistics and analytics services, and the Facebook login. One small HTTP server on this machine; the
 * program's configuration ({@code config/<app>/config.properties}) points every service address
 * at it.
 * <p>
 * It answers in the formats the program's clients parse, from what each request carries and what
 * was sent to it earlier: tournaments uploaded by SharkScope Sync are what player statistics,
 * tournament results and later syncs are computed from, and statistics reports are what the
 * population figures for the global comparison are computed from. Sign-in accepts any account, as a free
 * (unpaid) SharkScope account. The licence server always refuses, billing-like activations answer
 * unpaid, analytics are accepted and dropped, and every report received is kept, in memory and as
 * a file under {@code <data dir>/reports/<kind>/}. The update feed offers no newer version until
 * one is set with {@link #offerUpdate} (or {@code POST /standin/update?version=...}); broadcast
 * messages are set with {@link #addBroadcast} (or {@code POST /standin/broadcast?id=..&message=..}).
 * Promotions are the campaigns kept in {@code <data dir>/promotions.json}, none at first, added with
 * {@link #addPromotion} (or {@code POST /standin/promotion?id=..&title=..&text=..}). Exchange rates
 * (units per US dollar of each currency the program knows) are read from {@code <data dir>/fxrates.properties},
 * written at the first start; SharkScope amounts are converted with them into the currency a lookup
 * asks for. Each player lookup answered with a player counts against the account's free searches of the day.
 * <p>
 * Usage: {@code ServicesStandIn [port, default 18080] [data dir, default standin-data]}
 */
public final class ServicesStandIn {

    private static final int FREE_DAILY_SEARCHES = 100;

    private final HttpServer server;
    private final Path dataDir;
    private final Map<String, List<String>> reports = new LinkedHashMap<>();
    private final Map<String, Tournament> tournaments = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<JsonObject> broadcasts = new CopyOnWriteArrayList<>();
    /** Analysis request ids go on from the start time, so the ids a program stored earlier are not handed out again. */
    private final AtomicInteger analysisIds = new AtomicInteger((int) (System.currentTimeMillis() / 1000));
    private volatile String offeredVersion;
    /** Player lookups answered with a player, per account and day ("account yyyy-mm-dd"). */
    private final Map<String, Integer> searches = new ConcurrentHashMap<>();

    public ServicesStandIn(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        if (!Files.exists(dataDir.resolve("fxrates.properties"))) {
            Files.createDirectories(dataDir);
            Files.writeString(dataDir.resolve("fxrates.properties"), "# Units of each currency per US dollar\n" + FX_RATES.replace(' ', '\n'));
        }
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        Path dir = Paths.get(args.length > 1 ? args[1] : "standin-data");
        ServicesStandIn standIn = new ServicesStandIn(port, dir);
        standIn.start();
        System.out.println("Services stand-in listening on http://localhost:" + standIn.port() + "/ (data in " + dir.toAbsolutePath() + ")");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Makes the update feed offer this version (null: offer nothing newer). */
    public void offerUpdate(String version) {
        offeredVersion = version;
    }

    public void addBroadcast(int id, String message) {
        JsonObject broadcast = new JsonObject();
        broadcast.addProperty("id", id);
        broadcast.addProperty("author", "Support");
        broadcast.addProperty("contact", "support@localhost");
        broadcast.addProperty("message", message);
        broadcasts.add(broadcast);
    }

    /** Keeps a promotion (a campaign shown on every brand and licence) in the data folder. */
    public synchronized void addPromotion(String id, String title, String text) {
        JsonObject campaign = new JsonObject();
        campaign.addProperty("id", id);
        campaign.addProperty("title", title);
        campaign.addProperty("text", text);
        JsonObject file = promotions();
        file.getAsJsonArray("campaigns").add(campaign);
        try {
            Files.createDirectories(dataDir);
            Files.writeString(dataDir.resolve("promotions.json"), file.toString());
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The reports of a kind (issue, crash, error, hand, icmizer, feedback, referral) received so far. */
    public synchronized List<String> reports(String kind) {
        return new ArrayList<>(reports.getOrDefault(kind, List.of()));
    }

    // ---------------------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            Request request = new Request(exchange, path);
            Response response = route(request);
            byte[] body = response.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            exchange.sendResponseHeaders(response.status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private Response route(Request request) {
        String path = request.path;
        if (path.startsWith("/sharkscope/")) {
            return sharkScope(request, path.substring("/sharkscope".length()));
        }
        if (path.startsWith("/site")) {
            return html("<html><body><h1>" + path + "</h1><p>Stand-in page.</p></body></html>");
        }
        if (path.startsWith("/updates/")) {
            return updates(request);
        }
        if (path.startsWith("/standin/")) {
            return control(request);
        }
        switch (path) {
            case "/api/licence/signin":
            case "/api/licence/ping":
                return json("{\"statusCode\": 10003, \"message\": \"This licence cannot be signed in.\"}");
            case "/api/licence/signout":
                return json("{\"statusCode\": 10003, \"message\": \"Not signed in.\"}");
            case "/api/keyreporter":
                return json("{\"Status\": \"Revoked\"}");
            case "/api/issuereporter":
                return keep("issue", request.body);
            case "/api/crashreporter":
                return keep("crash", request.body);
            case "/api/error_reporter":
                return keep("error", request.body);
            case "/api/user_hand_reporter":
                return keep("hand", request.body);
            case "/api/broadcaster":
                return json(broadcastsFor(request).toString());
            case "/api/analytics":
                return new Response(200, "text/plain", "");
            case "/api/featurescheck":
                return featuresCheck(request);
            case "/api/dealact":
                // Activating a deal is a purchase; the stand-in answers that nothing was paid.
                return text("resp=unpaid");
            case "/api/refertofriend/refer-to-friend":
                if ("POST".equals(request.method)) {
                    // The invitation is kept with the time the request carries (t, Unix seconds).
                    JsonObject invitation = JsonParser.parseString(request.body).getAsJsonObject();
                    invitation.addProperty("t", Long.parseLong(request.param("t")));
                    keep("referral", invitation.toString());
                    return json("{\"success\": true}");
                }
                return json(referrals(request).toString());
            case "/api/campaigns":
                return json(promotions().toString());
            case "/api/promotions":
                return html(promotionsPage());
            case "/api/fxrates":
                return json(fxRates(request).toString());
            case "/api/statisticsreport":
                return keep("statistics", request.body);
            case "/api/statistics":
                return json(populationStatistics().toString());
            case "/api/handdistribution":
            case "/api/databaseinfo":
                return keep("usage", request.body);
            case "/icmizer/discover":
                return json("{\"running\": true, \"port\": " + port() + ", \"can_accept_import\": true, \"ready\": true, \"reason\": null}");
            case "/v1/import/sharkscope":
                return icmizerImport(request);
            case "/facebook/me":
                // The user is named after the token the sign-in page handed out.
                String token = String.valueOf(request.param("access_token"));
                // The id is a hash of the token, and the sign-in page below issues a new random
                // token each time, so one person normally gets a different id on every sign-in and
                // the email is always empty, whereas Facebook's Graph API gives the same user the
                // same id on every sign-in.
                return json("{\"id\": \"" + Integer.toHexString(token.hashCode()) + "\", \"first_name\": \"Facebook\", \"last_name\": \"User\", \"email\": \"\"}");
            default:
                if (path.startsWith("/api/skininfo/skins")) {
                    return json(skinFiles());
                }
                if (path.startsWith("/api/skininfo/skin_file")) {
                    byte[] skinFile = skinFile(request.param("file"));
                    return skinFile == null ? new Response(404, "text/plain", "No skin file " + request.param("file"))
                            : text(new String(skinFile, StandardCharsets.UTF_8));
                }
                return new Response(404, "text/plain", "Not served by the stand-in: " + path);
        }
    }

    private Response control(Request request) {
        if (request.path.equals("/standin/update")) {
            offerUpdate(request.param("version"));
            return text("offered " + offeredVersion);
        }
        if (request.path.equals("/standin/broadcast")) {
            addBroadcast(Integer.parseInt(request.param("id")), request.param("message"));
            return text("broadcast " + request.param("id"));
        }
        if (request.path.equals("/standin/promotion")) {
            addPromotion(request.param("id"), request.param("title"), request.param("text"));
            return text("promotion " + request.param("id"));
        }
        return new Response(404, "text/plain", "");
    }

    /** The skin files the program ships are the ones this server holds, listed with their SHA-1. */
    private static String skinFiles() {
        JsonArray list = new JsonArray();
        for (String resource : RoomInfoLoader.skinFileNames) {
            String name = resource.substring(resource.lastIndexOf('/') + 1);
            byte[] data = skinFile(name);
            if (data != null) {
                JsonObject file = new JsonObject();
                file.addProperty("id", name);
                file.addProperty("filename", name);
                file.addProperty("modified", 0);
                file.addProperty("hash", Hashes.sha1Hex(data));
                list.add(file);
            }
        }
        return list.toString();
    }

    private static byte[] skinFile(String name) {
        for (String resource : RoomInfoLoader.skinFileNames) {
            if (resource.endsWith("/" + name)) {
                try (java.io.InputStream in = ServicesStandIn.class.getClassLoader().getResourceAsStream(resource)) {
                    return in == null ? null : in.readAllBytes();
                } catch (IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            }
        }
        return null;
    }

    private synchronized Response keep(String kind, String body) {
        reports.computeIfAbsent(kind, k -> new ArrayList<>()).add(body);
        try {
            Path dir = dataDir.resolve("reports").resolve(kind);
            Files.createDirectories(dir);
            Files.writeString(dir.resolve(reports.get(kind).size() + ".txt"), body);
        } catch (IOException e) {
            System.err.println("Stand-in cannot write the " + kind + " report: " + e);
        }
        return text("OK");
    }

    /**
     * The population figures the global comparison downloads, from the statistics reports sent so
     * far: for all, winning and losing reporters (by TAKEIN100H), the average and median of each
     * reported figure, named as the program looks them up (e.g. ALL_1_AVERAGE_VPIP).
     */
    private synchronized JsonObject populationStatistics() {
        Map<String, Map<String, List<Double>>> groups = new LinkedHashMap<>();
        for (String report : reports.getOrDefault("statistics", List.of())) {
            Map<String, String> figures = Request.parse(report);
            double take = parseOr(figures.get("TAKEIN100H"), 0);
            for (String group : new String[]{"ALL", take > 0 ? "WINNING" : take < 0 ? "LOSING" : null}) {
                if (group == null) {
                    continue;
                }
                for (Map.Entry<String, String> figure : figures.entrySet()) {
                    double value = parseOr(figure.getValue(), Double.NaN);
                    if (!Double.isNaN(value)) {
                        groups.computeIfAbsent(group, g -> new LinkedHashMap<>())
                                .computeIfAbsent(figure.getKey().toUpperCase(Locale.ROOT), c -> new ArrayList<>()).add(value);
                    }
                }
            }
        }
        JsonObject statistics = new JsonObject();
        groups.forEach((group, columns) -> columns.forEach((column, values) -> {
            Collections.sort(values);
            int n = values.size();
            double median = n % 2 == 1 ? values.get(n / 2) : (values.get(n / 2 - 1) + values.get(n / 2)) / 2;
            statistics.addProperty(group + "_1_AVERAGE_" + column, values.stream().mapToDouble(Double::doubleValue).average().orElse(0));
            statistics.addProperty(group + "_1_MEDIAN_" + column, median);
        }));
        JsonObject body = new JsonObject();
        body.add("statistics", statistics);
        return body;
    }

    private static double parseOr(String text, double fallback) {
        try {
            return text == null ? fallback : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // --- vendor services -------------------------------------------------------------------------

    /** install4j update descriptor: one entry only when a newer version is offered. */
    private Response updates(Request request) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<updateDescriptor baseUrl=\"\">\n");
        String version = offeredVersion;
        if (version != null) {
            String base = "http://localhost:" + port() + "/updates/files/";
            xml.append("  <entry targetMediaFileId=\"1\" updatableVersionMin=\"\" updatableVersionMax=\"\" fileName=\"setup-")
                    .append(version).append(".sh\" newVersion=\"").append(version)
                    .append("\" newMediaFileId=\"1\" fileSize=\"0\" bundledJre=\"\" archive=\"false\" singleBundle=\"false\" url=\"")
                    .append(base).append("setup-").append(version).append(".sh\">\n    <comment>Version ").append(version)
                    .append("</comment>\n  </entry>\n");
        }
        xml.append("</updateDescriptor>\n");
        return new Response(200, "text/xml", xml.toString());
    }

    private JsonArray broadcastsFor(Request request) {
        JsonArray array = new JsonArray();
        for (JsonObject broadcast : broadcasts) {
            JsonObject copy = broadcast.deepCopy();
            copy.addProperty("appShortName", request.param("productCode"));
            copy.addProperty("languageCode", request.param("languageCode"));
            array.add(copy);
        }
        return array;
    }

    /** The data field is Base64 of "os=..::app=..::user=..::features=A,B"; every feature asked for is on. */
    private Response featuresCheck(Request request) {
        String data = new String(Base64.getDecoder().decode(request.form().getOrDefault("data", "")), StandardCharsets.UTF_8);
        Map<String, String> fields = new LinkedHashMap<>();
        for (String part : data.split("::")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                fields.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("user", fields.getOrDefault("user", ""));
        JsonArray features = new JsonArray();
        for (String name : fields.getOrDefault("features", "").split(",")) {
            if (!name.isBlank()) {
                JsonObject feature = new JsonObject();
                feature.addProperty("name", name);
                feature.addProperty("value", "true");
                features.add(feature);
            }
        }
        reply.add("features", features);
        return json(reply.toString());
    }

    /**
     * The friends a referrer invited before, one per friend with the time of the latest
     * invitation, from the invitations kept. Nobody has purchased, so no purchase time is given.
     */
    private synchronized JsonObject referrals(Request request) {
        String referrer = request.param("re");
        Map<String, JsonObject> friends = new LinkedHashMap<>();
        for (String invitation : reports.getOrDefault("referral", List.of())) {
            JsonObject sent = JsonParser.parseString(invitation).getAsJsonObject();
            if (sent.get("rer").getAsString().equals(referrer)) {
                JsonObject friend = new JsonObject();
                friend.addProperty("referrer_email", fromBase64(sent.get("rer").getAsString()));
                friend.addProperty("referee_email", fromBase64(sent.get("ree").getAsString()));
                friend.addProperty("last_invitation_timestamp", sent.get("t").getAsLong());
                friend.addProperty("language", sent.get("lc").getAsString());
                friends.put(sent.get("ree").getAsString(), friend);
            }
        }
        JsonArray list = new JsonArray();
        friends.values().forEach(list::add);
        JsonObject reply = new JsonObject();
        reply.add("friends", list);
        return reply;
    }

    private synchronized JsonObject promotions() {
        try {
            Path file = dataDir.resolve("promotions.json");
            return JsonParser.parseString(Files.exists(file) ? Files.readString(file) : "{\"campaigns\": []}").getAsJsonObject();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The promotions page: each campaign's title and text. */
    private String promotionsPage() {
        JsonArray campaigns = promotions().getAsJsonArray("campaigns");
        StringBuilder page = new StringBuilder("<html><body>").append(campaigns.isEmpty() ? "<p>No promotions.</p>" : "");
        for (var campaign : campaigns) {
            JsonObject c = campaign.getAsJsonObject();
            page.append("<h2>").append(c.get("title").getAsString()).append("</h2><p>").append(c.get("text").getAsString()).append("</p>");
        }
        return page.append("</body></html>").toString();
    }

    private Properties rates() {
        Properties rates = new Properties();
        try (var in = Files.newBufferedReader(dataDir.resolve("fxrates.properties"))) {
            rates.load(in);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return rates;
    }

    /** The rates kept, the same on every day from {@code from} to {@code to}. */
    private JsonObject fxRates(Request request) {
        JsonObject rates = new JsonObject();
        rates().forEach((code, rate) -> rates.addProperty((String) code, Double.parseDouble((String) rate)));
        JsonArray days = new JsonArray();
        for (LocalDate day = LocalDate.parse(request.param("from")); !day.isAfter(LocalDate.parse(request.param("to"))); day = day.plusDays(1)) {
            JsonObject entry = new JsonObject();
            entry.addProperty("date", day.toString());
            entry.add("rates", rates);
            days.add(entry);
        }
        JsonObject body = new JsonObject();
        body.addProperty("base", "USD");
        body.add("days", days);
        return body;
    }

    private static String fromBase64(String base64) {
        return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    private Response icmizerImport(Request request) {
        Map<String, String> form = request.form();
        String hands = form.getOrDefault("hand_histories", "");
        keep("icmizer", hands);
        int count = hands.isBlank() ? 0 : hands.split("\n\n").length;
        return json("{\"title\": \"ICMIZER\", \"analysis\": \"Imported " + count + " hand(s).\"}");
    }

    // --- SharkScope ------------------------------------------------------------------------------

    private Response sharkScope(Request request, String path) {
        if (path.startsWith("/api/desktop/handanalysis/feedback")) {
            keep("feedback", request.body);
            return json(success(new JsonObject()).toString());
        }
        if (path.equals("/facebook/signin")) {
            // The sign-in page hands a fresh token back to the program's local server, whose port
            // is the query.
            String back = "http://localhost:" + request.query + "/?access_token=" + java.util.UUID.randomUUID();
            // The redirect fires at once (refresh delay 0) and asks for no credentials, whereas a
            // Facebook login makes the user sign in before any token is issued.
            return html("<html><head><meta http-equiv=\"refresh\" content=\"0; url=" + back + "\"></head>"
                    + "<body><a href=\"" + back + "\">Continue</a></body></html>");
        }
        if (!path.startsWith("/api/")) {
            return html("<html><body><h1>SharkScope " + path + "</h1></body></html>");
        }
        // Drop "/api/<application>/".
        String[] parts = path.split("/", 4);
        String rest = parts.length > 3 ? parts[3] : "";
        String[] segments = rest.split("/");
        JsonObject response;
        if (rest.startsWith("handanalysis")) {
            response = handAnalysis(request);
        } else if (rest.startsWith("metadata")) {
            response = success(metadata());
        } else if (rest.startsWith("user/metadata")) {
            response = userResponse(request);
            JsonObject filters = new JsonObject();
            filters.add("UserFilters", new JsonObject());
            response.add("UserMetadataResponse", filters);
        } else if (rest.startsWith("user/plan/status")) {
            response = success(new JsonObject());
            response.add("PlanStatusResponse", new JsonObject());
        } else if (rest.startsWith("deals/")) {
            // A deal is a purchase; the stand-in answers that nothing was paid.
            response = error(102004, "This offer needs a paid subscription.");
        } else if (rest.startsWith("playergroups/")) {
            // No personal player names were ever saved here, so the group is empty.
            response = userResponse(request);
            response.addProperty("PlayerGroupResponse", "");
        } else if (rest.startsWith("user/")) {
            response = userResponse(request);
            response.add("GenericResponse", new JsonObject());
        } else if (rest.equals("reportmissinggames")) {
            response = reportMissingGames(request);
        } else if (segments.length >= 3 && segments[0].equals("networks") && segments[1].equals("*") && segments[2].equals("bareTournaments")) {
            response = bareTournaments(request);
        } else if (segments.length >= 5 && segments[0].equals("networks") && segments[2].equals("players") && segments[4].equals("completedTournamentsById")) {
            response = completedTournaments(request, decode(segments[3]));
        } else if (segments.length >= 5 && segments[0].equals("networks") && segments[2].equals("players")) {
            response = userResponse(request);
        } else if (segments.length >= 4 && segments[0].equals("networks") && segments[2].equals("players")) {
            response = playerStatistics(request, decode(segments[3]));
        } else if (segments.length >= 4 && segments[0].equals("networks") && segments[2].equals("tournaments")) {
            response = tournamentResults(decode(segments[3]));
        } else if (segments.length >= 3 && segments[0].equals("networks") && segments[2].equals("activeTournaments")) {
            response = userResponse(request);
            response.add("ActiveTournamentsResponse", new JsonObject());
        } else {
            response = error(200001, "Unknown request " + rest);
        }
        JsonObject root = new JsonObject();
        root.add("Response", response);
        return json(root.toString());
    }

    private static JsonObject success(JsonObject response) {
        response.addProperty("@success", "true");
        response.addProperty("@timestamp", System.currentTimeMillis() / 1000);
        return response;
    }

    private static JsonObject error(int id, String text) {
        JsonObject error = new JsonObject();
        error.addProperty("@id", id);
        error.addProperty("$", text);
        JsonObject errorResponse = new JsonObject();
        errorResponse.add("Error", error);
        JsonObject response = new JsonObject();
        response.addProperty("@success", "false");
        response.addProperty("@timestamp", System.currentTimeMillis() / 1000);
        response.add("ErrorResponse", errorResponse);
        return response;
    }

    /** A successful response carrying the user info of the account the request signs in as. */
    private JsonObject userResponse(Request request) {
        JsonObject response = success(new JsonObject());
        response.add("UserInfo", userInfo(request));
        return response;
    }

    /** Any username (or token) is accepted as a free account; no credentials is a guest. */
    private JsonObject userInfo(Request request) {
        String username = request.header("Username");
        boolean token = request.header("Accesstoken") != null && !request.header("Accesstoken").isEmpty();
        boolean loggedIn = (username != null && !username.isEmpty()) || token;
        JsonObject info = new JsonObject();
        info.addProperty("@loggedIn", loggedIn);
        info.addProperty("@optedInForNewsletter", false);
        info.addProperty("@hasFacebook", token);
        String account = loggedIn ? (username != null && !username.isEmpty() ? username : "facebook-user@localhost") : "Guest";
        info.addProperty("Username", account);
        // Every account gets country GB, currency USD and the same Free daily subscription whoever
        // it is, whereas SharkScope returns each account's own settings and plan.
        info.addProperty("Country", "GB");
        info.addProperty("Currency", "USD");
        info.addProperty("RemainingSearches", FREE_DAILY_SEARCHES - searches.getOrDefault(searchDay(account), 0));
        JsonObject subscription = new JsonObject();
        subscription.addProperty("@class", "Free");
        subscription.addProperty("@accessLevel", 0);
        subscription.addProperty("@recurring", false);
        subscription.addProperty("@primary", true);
        subscription.addProperty("@quotaPeriod", "Daily");
        JsonObject subscriptions = new JsonObject();
        subscriptions.add("Subscription", subscription);
        info.add("Subscriptions", subscriptions);
        JsonObject networks = new JsonObject();
        networks.addProperty("@all", true);
        info.add("AuthorizedNetworks", networks);
        return info;
    }

    /** An account's searches are counted by day; the day ends at midnight in Los Angeles, as the program tells the user. */
    private static String searchDay(String account) {
        return account + " " + LocalDate.now(java.time.ZoneId.of("America/Los_Angeles"));
    }

    private static JsonObject metadata() {
        JsonObject definitions = new JsonObject();
        JsonArray definitionArray = new JsonArray();
        for (String[] statistic : STATISTICS) {
            JsonObject definition = new JsonObject();
            definition.addProperty("@id", statistic[0]);
            definition.addProperty("@name", statistic[1]);
            definition.addProperty("@type", statistic[2]);
            definitionArray.add(definition);
        }
        definitions.add("PlayerStatisticDefinition", definitionArray);
        JsonArray networkArray = new JsonArray();
        for (String name : NETWORKS) {
            JsonObject network = new JsonObject();
            network.addProperty("@name", name);
            network.addProperty("@region", "Global");
            network.addProperty("@code", name);
            network.addProperty("@closed", name.equals("FullTilt"));
            network.addProperty("@allowsReportMissing", true);
            networkArray.add(network);
        }
        JsonObject networks = new JsonObject();
        networks.add("Network", networkArray);
        JsonArray currencyArray = new JsonArray();
        for (String code : CurrencyCodes.SUPPORTED_CODES) {
            JsonObject currency = new JsonObject();
            currency.addProperty("@iso", code);
            currency.addProperty("@symbol", CurrencyCodes.symbolFor(code).strip());
            currencyArray.add(currency);
        }
        JsonObject currencies = new JsonObject();
        currencies.add("Currency", currencyArray);
        JsonObject metadata = new JsonObject();
        metadata.add("PlayerStatisticsDefinitions", definitions);
        metadata.add("Networks", networks);
        metadata.add("Currencies", currencies);
        JsonObject response = new JsonObject();
        response.add("MetadataResponse", metadata);
        return response;
    }

    /** The rates written at the first start, per US dollar, for every currency in the program's list. */
    private static final String FX_RATES = "USD=1 EUR=0.92 GBP=0.79 CAD=1.36 AUD=1.52 NZD=1.66 CNY=7.24 JPY=151 INR=83.4 CHF=0.9 SEK=10.6 "
            + "NOK=10.8 DKK=6.88 PLN=3.97 CZK=23.3 HUF=362 RON=4.58 BGN=1.8 UAH=39.5 RUB=92.5 BRL=5.05 MXN=16.8";

    private static final String[] NETWORKS = {"PokerStars", "888Poker", "iPoker", "PartyPoker", "WPN", "GGPoker", "Winamax.fr", "FullTilt"};

    private static final String[][] STATISTICS = {
            {"Count", "Games played", "Number"},
            {"Profit", "Profit", "Currency"},
            {"AvStake", "Average stake", "Currency"},
            {"AvROI", "Average ROI", "Percentage"},
            {"TotalROI", "Total ROI", "Percentage"},
            {"ITM", "In the money", "Percentage"},
    };

    /** Keeps an uploaded tournament; a later upload of the same tournament adds its entrants. */
    private JsonObject reportMissingGames(Request request) {
        Element root = parseXml(request.body);
        Tournament tournament = new Tournament();
        tournament.id = root.getAttribute("id");
        tournament.name = text(root, "Name", "#" + tournament.id);
        tournament.currency = text(root, "Currency", "USD");
        tournament.buyIn = Double.parseDouble(text(root, "Buyin", "0"));
        tournament.rake = Double.parseDouble(text(root, "Rake", "0"));
        tournament.network = networkName(text(root, "Network", ""));
        tournament.start = Long.parseLong(text(root, "StartDateTime", "0"));
        Element entrants = (Element) root.getElementsByTagName("Entrants").item(0);
        tournament.size = entrants == null ? 0 : Integer.parseInt(entrants.getAttribute("Size"));
        NodeList players = root.getElementsByTagName("Player");
        for (int i = 0; i < players.getLength(); i++) {
            Element player = (Element) players.item(i);
            Entry entry = new Entry();
            entry.name = text(player, "Username", "");
            entry.result = Double.parseDouble(text(player, "Result", "NaN"));
            entry.position = Integer.parseInt(text(player, "Position", "-1"));
            tournament.entries.add(entry);
        }
        tournaments.merge(tournament.id, tournament, Tournament::merge);
        keep("upload", request.body);
        JsonObject response = userResponse(request);
        response.add("MissingTournamentsResponse", new JsonObject());
        return response;
    }

    private JsonObject bareTournaments(Request request) {
        JsonArray bare = new JsonArray();
        for (String id : requestedIds(request)) {
            Tournament tournament = tournaments.get(id);
            if (tournament != null) {
                JsonObject t = new JsonObject();
                t.addProperty("@network", tournament.network);
                t.addProperty("@id", tournament.id);
                t.addProperty("@flags", "");
                t.addProperty("@gameClass", tournament.size <= 10 ? "sng" : "scheduled");
                t.addProperty("@playerResultCount", tournament.entries.size());
                bare.add(t);
            }
        }
        JsonObject list = new JsonObject();
        list.add("CompletedTournament", bare);
        JsonObject bareResponse = new JsonObject();
        bareResponse.add("BareTournaments", list);
        JsonObject response = userResponse(request);
        response.add("BareTournamentsResponse", bareResponse);
        return response;
    }

    /** The asked-for tournaments the player is known to have played. */
    private JsonObject completedTournaments(Request request, String player) {
        JsonArray played = new JsonArray();
        for (String id : requestedIds(request)) {
            Tournament tournament = tournaments.get(id);
            if (tournament != null && tournament.entryOf(player) != null) {
                played.add(tournament.toJson());
            }
        }
        JsonObject list = new JsonObject();
        list.add("Tournament", played);
        JsonObject playerObject = new JsonObject();
        playerObject.addProperty("@name", player);
        playerObject.add("CompletedTournaments", list);
        JsonObject view = new JsonObject();
        view.add("Player", playerObject);
        JsonObject playerResponse = new JsonObject();
        playerResponse.add("PlayerView", view);
        JsonObject response = userResponse(request);
        response.add("PlayerResponse", playerResponse);
        return response;
    }

    /** Statistics of a player over the tournaments uploaded with that player's result. */
    private JsonObject playerStatistics(Request request, String player) {
        String account = searchDay(userInfo(request).get("Username").getAsString());
        if (searches.getOrDefault(account, 0) >= FREE_DAILY_SEARCHES) {
            JsonObject response = error(102002, "Daily searches quota used up.");
            response.add("UserInfo", userInfo(request));
            return response;
        }
        Properties rates = rates();
        String asked = String.valueOf(request.param("Currency"));
        String display = rates.containsKey(asked) ? asked : "USD";
        // Only tournaments sent to reportmissinggames since this server started are searched,
        // because the tournaments map is never saved or reloaded; SharkScope itself reports the
        // games it tracks on a network, whether or not anyone uploaded them. A name with no kept
        // tournament gets error 200004 and uses up no search.
        List<Tournament> played = new ArrayList<>();
        synchronized (tournaments) {
            for (Tournament tournament : tournaments.values()) {
                if (tournament.entryOf(player) != null) {
                    played.add(tournament);
                }
            }
        }
        if (played.isEmpty()) {
            JsonObject response = error(200004, "Player " + player + " not found.");
            response.add("UserInfo", userInfo(request));
            return response;
        }
        searches.merge(account, 1, Integer::sum);
        double stakes = 0, profit = 0, roiSum = 0;
        int inTheMoney = 0;
        JsonArray recent = new JsonArray();
        JsonArray byGame = new JsonArray();
        for (Tournament tournament : played) {
            Entry entry = tournament.entryOf(player);
            // Amounts in the asked-for currency, at the rates kept (1 for a currency without one).
            double rate = parseOr(rates.getProperty(display), 1) / parseOr(rates.getProperty(tournament.currency), 1);
            double stake = (tournament.buyIn + tournament.rake) * rate;
            double result = Double.isNaN(entry.result) ? -stake : (entry.result - tournament.rake) * rate;
            stakes += stake;
            profit += result;
            roiSum += stake == 0 ? 0 : result / stake;
            if (!Double.isNaN(entry.result) && entry.result + tournament.buyIn > 0) {
                inTheMoney++;
            }
            recent.add(tournament.toJson());
            // One point of the profit graph per game, in upload order.
            JsonArray y = new JsonArray();
            y.add(dataValue("Profit", format(result)));
            y.add(dataValue("Stake", format(stake)));
            y.add(dataValue("Rake", format(tournament.rake * rate)));
            y.add(dataValue("FirstDate", String.valueOf(tournament.start)));
            JsonObject point = new JsonObject();
            point.addProperty("@x", byGame.size() + 1);
            point.add("Y", y);
            byGame.add(point);
        }
        int count = played.size();
        JsonArray statistics = new JsonArray();
        addStatistic(statistics, "Count", String.valueOf(count));
        addStatistic(statistics, "Profit", format(profit));
        addStatistic(statistics, "AvStake", format(stakes / count));
        addStatistic(statistics, "AvROI", format(100 * roiSum / count));
        addStatistic(statistics, "TotalROI", format(stakes == 0 ? 0 : 100 * profit / stakes));
        addStatistic(statistics, "ITM", format(100.0 * inTheMoney / count));
        JsonObject statisticsObject = new JsonObject();
        statisticsObject.addProperty("@displayCurrency", display);
        statisticsObject.addProperty("@optedIn", true);
        statisticsObject.add("Statistic", statistics);
        JsonObject dataSet = new JsonObject();
        dataSet.addProperty("@id", "ByGame");
        dataSet.add("Data", byGame);
        JsonArray dataSets = new JsonArray();
        dataSets.add(dataSet);
        statisticsObject.add("StatisticalDataSet", dataSets);
        JsonObject recentTournaments = new JsonObject();
        recentTournaments.add("Tournament", recent);
        JsonObject playerObject = new JsonObject();
        playerObject.addProperty("@name", player);
        playerObject.add("Statistics", statisticsObject);
        playerObject.add("RecentTournaments", recentTournaments);
        JsonObject view = new JsonObject();
        view.add("Player", playerObject);
        JsonObject playerResponse = new JsonObject();
        playerResponse.add("PlayerView", view);
        JsonObject response = userResponse(request);
        response.add("PlayerResponse", playerResponse);
        return response;
    }

    private static JsonObject dataValue(String id, String value) {
        JsonObject data = new JsonObject();
        data.addProperty("@id", id);
        data.addProperty("$", value);
        return data;
    }

    private static void addStatistic(JsonArray statistics, String id, String value) {
        JsonObject statistic = new JsonObject();
        statistic.addProperty("@id", id);
        statistic.addProperty("$", value);
        statistics.add(statistic);
    }

    private JsonObject tournamentResults(String id) {
        Tournament tournament = tournaments.get(id);
        if (tournament == null) {
            return error(200004, "Tournament " + id + " not found.");
        }
        JsonObject tournamentResponse = new JsonObject();
        tournamentResponse.add("CompletedTournament", tournament.toJson());
        JsonObject response = success(new JsonObject());
        response.add("TournamentResponse", tournamentResponse);
        return response;
    }

    /** Reads the hand sent for analysis and answers with a critique of each of its actions. */
    private JsonObject handAnalysis(Request request) {
        JsonObject hand;
        try {
            hand = JsonParser.parseString(request.body).getAsJsonObject();
        } catch (RuntimeException e) {
            JsonObject generic = new JsonObject();
            generic.addProperty("Response", "The hand could not be read.");
            JsonObject response = success(new JsonObject());
            response.add("GenericResponse", generic);
            return response;
        }
        keep("analysis", request.body);
        JsonArray actions = new JsonArray();
        int actionCount = 0;
        if (hand.has("rounds")) {
            for (var roundElement : hand.getAsJsonArray("rounds")) {
                JsonObject round = roundElement.getAsJsonObject();
                String street = round.has("name") ? round.get("name").getAsString() : "Round " + (actions.size() + 1);
                if (!round.has("actions")) {
                    continue;
                }
                for (var actionElement : round.getAsJsonArray("actions")) {
                    JsonObject action = actionElement.getAsJsonObject();
                    String player = action.has("player") ? action.get("player").getAsString() : "?";
                    String what = action.has("action") ? action.get("action").getAsString() : "?";
                    actionCount++;
                    // Only actions whose player is exactly "Hero" get an entry, and the critique
                    // just restates the action (a "Raise" on "Flop" gives "Hero raise on Flop."),
                    // whereas SharkScope's AI analysis judges the play; a hand with no such action
                    // is rated "N/A".
                    if ("Hero".equals(player)) {
                        JsonObject critique = new JsonObject();
                        critique.addProperty("Step", street + ": Hero " + what.toLowerCase(Locale.ROOT));
                        critique.addProperty("Critique", "Hero " + what.toLowerCase(Locale.ROOT) + " on " + street + ".");
                        actions.add(critique);
                    }
                }
            }
        }
        JsonObject analysis = new JsonObject();
        analysis.addProperty("RequestId", analysisIds.incrementAndGet());
        analysis.addProperty("Rating", actions.size() == 0 ? "N/A" : "OK");
        analysis.addProperty("HandSummary", "Stand-in analysis of a hand with " + actionCount + " action(s), " + actions.size() + " by Hero.");
        analysis.addProperty("GameType", hand.has("game") ? hand.get("game").getAsString() : "N/A");
        JsonObject actionList = new JsonObject();
        actionList.add("Action", actions);
        analysis.add("Actions", actionList);
        JsonObject response = success(new JsonObject());
        response.add("HandAnalysisResponse", analysis);
        return response;
    }

    /** "tournamentIDs" lines: "code,id,id" (bare) or "id,id" (per player). */
    private static List<String> requestedIds(Request request) {
        List<String> ids = new ArrayList<>();
        for (String line : request.form().getOrDefault("tournamentIDs", "").split("\n")) {
            for (String token : line.split(",")) {
                if (!token.isBlank() && token.chars().allMatch(Character::isDigit)) {
                    ids.add(token.trim());
                }
            }
        }
        return ids;
    }

    /** The network as SharkScope names it in its metadata: the program's "all..." codes lose their prefix. */
    private static String networkName(String code) {
        String name = code.startsWith("all") ? code.substring(3) : code;
        for (String network : NETWORKS) {
            if (network.equalsIgnoreCase(name)) {
                return network;
            }
        }
        return name;
    }

    private static String format(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static Element parseXml(String xml) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            return document.getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable XML: " + e.getMessage(), e);
        }
    }

    private static String text(Element parent, String tag, String fallback) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? fallback : nodes.item(0).getTextContent().trim();
    }

    private static final class Tournament {
        String id;
        String name;
        String currency;
        String network;
        double buyIn;
        double rake;
        long start;
        int size;
        final List<Entry> entries = new ArrayList<>();

        Entry entryOf(String player) {
            for (Entry entry : entries) {
                if (entry.name.equalsIgnoreCase(player)) {
                    return entry;
                }
            }
            return null;
        }

        Tournament merge(Tournament other) {
            for (Entry entry : other.entries) {
                if (entryOf(entry.name) == null) {
                    entries.add(entry);
                }
            }
            size = Math.max(size, other.size);
            return this;
        }

        /** A SharkScope tournament with its entries; prizes are the results plus the buy-in. */
        JsonObject toJson() {
            JsonObject t = new JsonObject();
            t.addProperty("@network", network);
            t.addProperty("@id", id);
            t.addProperty("@name", name);
            t.addProperty("@date", start);
            t.addProperty("@stake", format(buyIn));
            t.addProperty("@rake", format(rake));
            t.addProperty("@currency", currency);
            t.addProperty("@totalEntrants", Math.max(size, entries.size()));
            JsonArray entryArray = new JsonArray();
            for (Entry entry : entries) {
                JsonObject e = new JsonObject();
                e.addProperty("@playerName", entry.name);
                e.addProperty("@position", entry.position < 0 ? 0 : entry.position);
                if (!Double.isNaN(entry.result)) {
                    e.addProperty("@prize", format(Math.max(0, entry.result + buyIn)));
                }
                entryArray.add(e);
            }
            t.add("TournamentEntry", entryArray);
            return t;
        }
    }

    private static final class Entry {
        String name;
        double result;
        int position;
    }

    private static final class Request {
        final String method;
        final String path;
        final String query;
        final String body;
        final HttpExchange exchange;

        Request(HttpExchange exchange, String path) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = path;
            this.query = exchange.getRequestURI().getRawQuery();
            this.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String param(String name) {
            return parse(query).get(name);
        }

        Map<String, String> form() {
            return parse(body);
        }

        private static Map<String, String> parse(String encoded) {
            Map<String, String> values = new LinkedHashMap<>();
            if (encoded == null || encoded.isEmpty()) {
                return values;
            }
            for (String pair : encoded.trim().split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
            return values;
        }
    }

    private static final class Response {
        final int status;
        final String contentType;
        final String body;

        Response(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static Response json(String body) {
        return new Response(200, "application/json; charset=UTF-8", body);
    }

    private static Response html(String body) {
        return new Response(200, "text/html; charset=UTF-8", body);
    }

    private static Response text(String body) {
        return new Response(200, "text/plain; charset=UTF-8", body);
    }
}
