// Stand-in for the app's backend: one HTTP server on 127.0.0.1 serving every endpoint the app calls, over in-memory state seeded from stubs/backend-data.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Every host the app names (api.service.example, service.example, updates.example,
 * api.vendorapi.example, signup.example and their test/staging twins) is this one server: the app
 * keeps its paths and swaps scheme, host and port. Paths under /v4/legacy/ are served as the same
 * paths under /v2/ (the test-API form of the user block/allow list URL).
 *
 * <p>Bodies are the app's envelope: {"result":{"meta":{"status","message","correlation_id"},
 * "records":{...}}}; meta.status is "success" or "error". The update check answers
 * {"meta":{...},"payload":{...}} instead, as UpdateCheckService reads it.
 *
 * <p>Auth: "user" endpoints take "Basic base64(key:secret)" of the account named in the path (or,
 * for finalize, of any account); "app" endpoints take any other Basic header, which is how the
 * app's built-in default header is accepted without knowing it. A missing or unknown header gives
 * 401, another user's key/secret 403, a wrong password 401 (the app's UNAUTHORIZED, which it maps
 * to INVALID_CREDENTIALS). Headers are compared as sent; nothing is decoded.
 */
public final class BackendServer {
    public static final String STATUS_ENABLED = "Enabled";
    public static final String STATUS_PENDING = "Pending";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIME_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").withZone(ZoneOffset.UTC);
    private static final Set<String> ACTIVITY_RECORD_KEYS = new LinkedHashSet<>(Arrays.asList(
            "installActivityRecord", "loginActivityRecord", "uninstallActivityRecord",
            "switchUserActivityRecord", "circumventionRecord"));

    private final SecureRandom random = new SecureRandom();
    private final BackendData data;
    private final Map<String, BackendData.Account> accounts = new LinkedHashMap<>();
    private final Map<String, BlockAllowList> userLists = new HashMap<>();
    private final BlockAllowList globalList;
    private final Map<String, BackendData.Plan> plans = new LinkedHashMap<>();
    private final List<String> vpnWhitelist = new ArrayList<>();
    private final Map<String, String> purchaseTokens = new HashMap<>();
    private final Map<String, Integer> forcedStatus = new LinkedHashMap<>();

    private final List<Received> requests = new ArrayList<>();
    private final List<JsonObject> telemetry = new ArrayList<>();
    private final List<JsonObject> updateChecks = new ArrayList<>();
    private final List<JsonObject> finalizations = new ArrayList<>();
    private final Map<String, JsonObject> deviceRegistrations = new LinkedHashMap<>();
    private final List<ActivityLog> activityLogs = new ArrayList<>();
    private final List<Received> pdlRequests = new ArrayList<>();

    private String dohUrl;
    private volatile DohServer publicDohFilter;
    private String updateRecommendation;
    private long serverTimeOffsetMillis;

    private final LocalHttpServer listener;

    /** A rule of a block/allow list: a domain name (a leading "." included as given) and "Block" or "Allow". */
    public static final class Rule {
        public final String name;
        public final String action;

        public Rule(String name, String action) {
            this.name = name;
            this.action = action;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Rule && ((Rule) o).name.equals(name) && ((Rule) o).action.equals(action);
        }

        @Override
        public int hashCode() {
            return name.hashCode() * 31 + action.hashCode();
        }

        @Override
        public String toString() {
            return name + "=" + action;
        }
    }

    /**
     * A versioned block/allow list. Every change makes a new version; the server answers "what
     * changed since version N" by comparing the list at N with the current one. Since 0, or since a
     * version it doesn't know, it sends the whole list with from_version 0.
     */
    public static final class BlockAllowList {
        private final TreeMap<Integer, Set<Rule>> versions = new TreeMap<>();

        BlockAllowList(List<BackendData.ListVersion> seed) {
            versions.put(0, Collections.emptySet());
            if (seed != null) {
                for (BackendData.ListVersion version : seed) {
                    Set<Rule> rules = new LinkedHashSet<>();
                    for (BackendData.Item item : version.items) {
                        rules.add(new Rule(item.name, item.action));
                    }
                    versions.put(version.version, rules);
                }
            }
        }

        public synchronized int version() {
            return versions.lastKey();
        }

        public synchronized Set<Rule> rules() {
            return new LinkedHashSet<>(versions.lastEntry().getValue());
        }

        /** Puts name with the given action (dropping any other action for it); returns the new version. */
        public synchronized int put(String name, String action) {
            Set<Rule> next = rules();
            next.removeIf(rule -> rule.name.equals(name));
            next.add(new Rule(name, action));
            return replace(next);
        }

        /** Removes every rule for name; returns the new version. */
        public synchronized int remove(String name) {
            Set<Rule> next = rules();
            next.removeIf(rule -> rule.name.equals(name));
            return replace(next);
        }

        /** Makes rules the current list; returns the new version. */
        public synchronized int replace(Collection<Rule> rules) {
            int next = version() + 1;
            versions.put(next, new LinkedHashSet<>(rules));
            return next;
        }

        synchronized JsonObject deltaSince(int since) {
            int current = version();
            Set<Rule> now = versions.get(current);
            Set<Rule> then = since > 0 ? versions.get(since) : null;
            int from = then == null ? 0 : since;
            if (then == null) {
                then = Collections.emptySet();
            }
            JsonArray toAdd = new JsonArray();
            for (Rule rule : now) {
                if (!then.contains(rule)) {
                    toAdd.add(ruleJson(rule));
                }
            }
            JsonArray toRemove = new JsonArray();
            for (Rule rule : then) {
                if (!now.contains(rule)) {
                    toRemove.add(ruleJson(rule));
                }
            }
            JsonObject delta = new JsonObject();
            delta.addProperty("from_version", from);
            delta.addProperty("current_version", current);
            delta.add("to_add", toAdd);
            delta.add("to_remove", toRemove);
            return delta;
        }

        private static JsonObject ruleJson(Rule rule) {
            JsonObject item = new JsonObject();
            item.addProperty("name", rule.name);
            item.addProperty("action", rule.action);
            return item;
        }
    }

    /** One request as received. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String query;
        public final String authorization;
        public final Map<String, List<String>> headers;
        public final String body;

        Received(HttpExchange exchange, String body) {
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.query = exchange.getRequestURI().getRawQuery();
            this.authorization = exchange.getRequestHeaders().getFirst("Authorization");
            Map<String, List<String>> copy = new LinkedHashMap<>();
            exchange.getRequestHeaders().forEach((name, values) -> copy.put(name, new ArrayList<>(values)));
            this.headers = Collections.unmodifiableMap(copy);
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query);
        }
    }

    /** One uploaded activity-log entry and the user it was uploaded for. */
    public static final class ActivityLog {
        public final String username;
        public final JsonObject entry;

        ActivityLog(String username, JsonObject entry) {
            this.username = username;
            this.entry = entry;
        }

        /** installActivityRecord, loginActivityRecord, uninstallActivityRecord, switchUserActivityRecord or circumventionRecord. */
        public String kind() {
            return entry.keySet().iterator().next();
        }
    }

    private static final class Response {
        final int code;
        final String contentType;
        final String body;

        Response(int code, String contentType, String body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }
    }

    public BackendServer(BackendData data) {
        this(data, 0);
    }

    /** @param port the port to listen on; 0 takes any free port */
    public BackendServer(BackendData data, int port) {
        this.data = data;
        this.listener = new LocalHttpServer("backend-stand-in", port, this::handle);
        for (BackendData.Account account : data.accounts) {
            addAccount(account);
        }
        this.globalList = new BlockAllowList(data.globalBlockAllowList);
        for (BackendData.Plan plan : data.plans) {
            plans.put(plan.id, plan);
        }
        vpnWhitelist.addAll(data.vpnWhitelistAppIds);
    }

    /** A server over stubs/backend-data.json. */
    public static BackendServer fromDefaultData() throws IOException {
        return new BackendServer(BackendData.loadDefault());
    }

    // ---------------------------------------------------------------- life cycle

    public BackendServer start() throws IOException {
        listener.start(address -> HttpServer.create(address, 0));
        return this;
    }

    /** Stops listening; a later {@link #start()} listens on the same port again. */
    public void stop() {
        listener.stop();
    }

    public int port() {
        return listener.port();
    }

    /** Scheme, host and port, e.g. http://127.0.0.1:40123 (no trailing slash). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    // ---------------------------------------------------------------- what tests set

    /** The DoH URL that "{doh_url}" in a filter's over_https_url stands for. */
    public synchronized void setDohUrl(String dohUrl) {
        this.dohUrl = dohUrl;
    }

    /**
     * The DoH stand-in that answers for the public DoH filter (the app's default DoH URL, whose
     * host maps here like every other): requests under /doh/ go to it while it runs, and get 503
     * while it is stopped.
     */
    public void setPublicDohFilter(DohServer doh) {
        this.publicDohFilter = doh;
    }

    /**
     * The update check's answer: "now", "later" or "none". Null (the default) answers the data
     * file's recommendation to a client older than its latest_version and "none" to the others.
     */
    public synchronized void setUpdateRecommendation(String recommendation) {
        this.updateRecommendation = recommendation;
    }

    /** How far the server's clock is ahead of this machine's (negative: behind). */
    public synchronized void setServerTimeOffsetMillis(long offsetMillis) {
        this.serverTimeOffsetMillis = offsetMillis;
    }

    public synchronized void setVpnWhitelist(List<String> appIds) {
        vpnWhitelist.clear();
        vpnWhitelist.addAll(appIds);
    }

    /** Every request whose path contains pathFragment is answered with status and an error body. */
    public synchronized void failWith(String pathFragment, int status) {
        forcedStatus.put(pathFragment, status);
    }

    public synchronized void clearFailures() {
        forcedStatus.clear();
    }

    /** The live account record (changes show in the next response), or null. */
    public synchronized BackendData.Account account(String username) {
        return accounts.get(key(username));
    }

    public synchronized void addAccount(BackendData.Account account) {
        accounts.put(key(account.username), account);
        userLists.put(key(account.username), new BlockAllowList(account.blockAllowList));
    }

    /**
     * What the sign-up page does: a new account with no services and status "Pending", which the
     * IAP finalize turns active. Returns null when the username is taken.
     */
    public synchronized BackendData.Account signUp(String username, String password) {
        if (accounts.containsKey(key(username))) {
            return null;
        }
        BackendData.Account account = new BackendData.Account();
        account.username = username;
        account.password = password;
        account.id = String.valueOf(2000 + accounts.size());
        account.email = username.contains("@") ? username : username + "@mail.example";
        account.firstName = "";
        account.lastName = "";
        account.status = STATUS_PENDING;
        account.services = new ArrayList<>();
        account.upgradePath = "";
        addAccount(account);
        return account;
    }

    public BlockAllowList globalList() {
        return globalList;
    }

    /** The account's block/allow list, or null for an unknown user. */
    public synchronized BlockAllowList userList(String username) {
        return userLists.get(key(username));
    }

    // ---------------------------------------------------------------- what tests read

    public synchronized List<Received> requests() {
        return new ArrayList<>(requests);
    }

    /** Telemetry batches as posted: {"entries":[...],"auth":{"user_id":...}}. */
    public synchronized List<JsonObject> telemetry() {
        return new ArrayList<>(telemetry);
    }

    public synchronized List<ActivityLog> activityLogs() {
        return new ArrayList<>(activityLogs);
    }

    /** Finalize bodies as posted, each with the "username" it was finalized for added. */
    public synchronized List<JsonObject> finalizations() {
        return new ArrayList<>(finalizations);
    }

    /** Device registrations by the UUID handed out, each the body as posted. */
    public synchronized Map<String, JsonObject> deviceRegistrations() {
        return new LinkedHashMap<>(deviceRegistrations);
    }

    public synchronized List<JsonObject> updateChecks() {
        return new ArrayList<>(updateChecks);
    }

    /** Requests to the PDL test endpoint (/test/pdl/...). */
    public synchronized List<Received> pdlRequests() {
        return new ArrayList<>(pdlRequests);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        DohServer doh = publicDohFilter;
        if (doh != null && exchange.getRequestURI().getRawPath().startsWith("/doh/")) {
            if (doh.isRunning()) {
                doh.handle(exchange);
            } else {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
            }
            return;
        }
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Response response;
            try {
                synchronized (this) {
                    requests.add(new Received(exchange, body));
                    response = forced(exchange.getRequestURI().getRawPath());
                    if (response == null) {
                        response = route(exchange, body);
                    }
                }
            } catch (RuntimeException e) {
                response = error(500, "Internal error: " + e);
            }
            byte[] bytes = response.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            exchange.sendResponseHeaders(response.code, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private Response forced(String rawPath) {
        for (Map.Entry<String, Integer> entry : forcedStatus.entrySet()) {
            if (rawPath.contains(entry.getKey())) {
                return error(entry.getValue(), "Failure set by the test");
            }
        }
        return null;
    }

    private Response route(HttpExchange exchange, String body) {
        String method = exchange.getRequestMethod();
        List<String> path = segments(exchange.getRequestURI().getRawPath());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");

        if (path.size() >= 2 && path.get(0).equals("test") && path.get(1).equals("pdl")) {
            return pdl(exchange, body);
        }
        if (matches(path, "signup-v2") || matches(path, "signup-v2", "explain-upgrade-free-account")) {
            return method.equals("GET") ? signUpPage(path.size() == 2, auth) : notAllowed();
        }
        if (matches(path, "signup-v2", "api", "account")) {
            return method.equals("POST") ? signUpAccount(body) : notAllowed();
        }
        if (matches(path, "v2", "user", "*", "basic_authentication.json")) {
            return method.equals("POST") ? signIn(path.get(2), auth, body) : notAllowed();
        }
        if (matches(path, "v2", "user", "*", "information.json")) {
            return method.equals("GET") ? userInformation(path.get(2), auth) : notAllowed();
        }
        if (matches(path, "v2", "user", "*", "filter", "settings.json")) {
            return method.equals("GET") ? filterSettings(path.get(2), auth) : notAllowed();
        }
        if (matches(path, "v2", "user", "*", "filter", "settings", "domains.json")
                || matches(path, "v2", "user", "*", "filter", "settings", "domains.json", "*")) {
            return method.equals("GET") ? userBlockAllowList(path.get(2), auth, path.size() == 7 ? path.get(6) : "0") : notAllowed();
        }
        if (matches(path, "v2", "user", "*", "activity_logs.json")) {
            return method.equals("POST") ? activityLogUpload(path.get(2), auth, body) : notAllowed();
        }
        if (matches(path, "v2", "client", "filter", "settings", "domains.json")
                || matches(path, "v2", "client", "filter", "settings", "domains.json", "*")) {
            return method.equals("GET") ? globalBlockAllowList(auth, path.size() == 6 ? path.get(5) : "0") : notAllowed();
        }
        if (matches(path, "v2", "client", "vpn", "whitelist.json")) {
            return method.equals("GET") ? vpnWhitelist(auth) : notAllowed();
        }
        if (matches(path, "v2", "client", "time.json")) {
            return method.equals("GET") ? serverTime() : notAllowed();
        }
        if (matches(path, "v2", "device", "device_registration.json")) {
            return method.equals("POST") ? deviceRegistration(auth, body) : notAllowed();
        }
        if (matches(path, "v4", "v1", "telemetry", "store")) {
            return method.equals("POST") ? telemetryStore(body) : notAllowed();
        }
        if (matches(path, "v4", "v1", "desktop_client_update")) {
            return method.equals("POST") ? updateCheck(body) : notAllowed();
        }
        if (matches(path, "v4", "v1", "account", "finalize")) {
            return method.equals("POST") ? finalizePurchase(auth, body) : notAllowed();
        }
        return error(404, "No such endpoint");
    }

    /** Decoded path segments; /v4/legacy/... reads as /v2/.... */
    private static List<String> segments(String rawPath) {
        List<String> segments = new ArrayList<>();
        for (String raw : rawPath.split("/")) {
            if (!raw.isEmpty()) {
                // Path segments: "+" is a plus sign, only %XX is decoded.
                segments.add(URLDecoder.decode(raw.replace("+", "%2B"), StandardCharsets.UTF_8));
            }
        }
        if (segments.size() >= 2 && segments.get(0).equals("v4") && segments.get(1).equals("legacy")) {
            segments.remove(0);
            segments.set(0, "v2");
        }
        return segments;
    }

    private static boolean matches(List<String> path, String... pattern) {
        if (path.size() != pattern.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (!pattern[i].equals("*") && !pattern[i].equals(path.get(i))) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- endpoints

    /** POST /v2/user/{username}/basic_authentication.json, app auth, {"password"}. */
    private Response signIn(String username, String auth, String body) {
        if (!isAppAuth(auth)) {
            return error(401, "Client authorization required");
        }
        JsonObject request = object(body);
        String password = request == null ? null : string(request, "password");
        if (password == null || password.isEmpty()) {
            return error(400, "password is required");
        }
        BackendData.Account account = accounts.get(key(username));
        if (account == null || !password.equals(account.password)) {
            return error(401, "Invalid username or password");
        }
        if (account.key == null || account.key.isEmpty() || account.secret == null || account.secret.isEmpty()) {
            account.key = "k-" + randomHex(8);
            account.secret = "s-" + randomHex(16);
        }
        JsonObject basic = new JsonObject();
        basic.addProperty("key", account.key);
        basic.addProperty("secret", account.secret);
        JsonObject records = new JsonObject();
        records.add("basicAuthentication", basic);
        return ok(records);
    }

    /** GET /v2/user/{username}/information.json, user auth. */
    private Response userInformation(String username, String auth) {
        Object checked = requireUser(username, auth);
        if (checked instanceof Response) {
            return (Response) checked;
        }
        BackendData.Account account = (BackendData.Account) checked;
        JsonObject records = new JsonObject();
        records.addProperty("email", nonNull(account.email));
        records.addProperty("id", nonNull(account.id));
        records.addProperty("status", nonNull(account.status));
        records.add("services", strings(account.services));
        records.addProperty("upgrade_path", nonNull(account.upgradePath));
        JsonObject name = new JsonObject();
        name.addProperty("firstName", nonNull(account.firstName));
        name.addProperty("lastName", nonNull(account.lastName));
        records.add("name", name);
        return ok(records);
    }

    /** GET /v2/user/{username}/filter/settings.json, user auth. */
    private Response filterSettings(String username, String auth) {
        Object checked = requireUser(username, auth);
        if (checked instanceof Response) {
            return (Response) checked;
        }
        BackendData.Account account = (BackendData.Account) checked;
        String url = "";
        String level = "";
        if (account.filter != null && account.services != null && account.services.contains("DNS Filtering")) {
            url = nonNull(account.filter.overHttpsUrl);
            if (dohUrl != null) {
                url = url.replace(BackendData.DOH_URL_PLACEHOLDER, dohUrl);
            }
            level = nonNull(account.filter.cleanBrowsingLevel);
        }
        JsonObject records = new JsonObject();
        records.addProperty("over_https_url", url);
        records.addProperty("clean_browsing_level", level);
        return ok(records);
    }

    /** GET /v2/user/{username}/filter/settings/domains.json/{version}, user auth. */
    private Response userBlockAllowList(String username, String auth, String version) {
        Object checked = requireUser(username, auth);
        if (checked instanceof Response) {
            return (Response) checked;
        }
        Integer since = version(version);
        if (since == null) {
            return error(400, "version must be a whole number");
        }
        return ok(userLists.get(key(username)).deltaSince(since));
    }

    /** GET /v2/client/filter/settings/domains.json[/{version}], app auth. */
    private Response globalBlockAllowList(String auth, String version) {
        if (!isAppAuth(auth)) {
            return error(401, "Client authorization required");
        }
        Integer since = version(version);
        if (since == null) {
            return error(400, "version must be a whole number");
        }
        return ok(globalList.deltaSince(since));
    }

    /** POST /v2/user/{username}/activity_logs.json, user auth, a JSON array of entries (or one entry). */
    private Response activityLogUpload(String username, String auth, String body) {
        Object checked = requireUser(username, auth);
        if (checked instanceof Response) {
            return (Response) checked;
        }
        JsonElement parsed = parse(body);
        List<JsonObject> entries = new ArrayList<>();
        if (parsed != null && parsed.isJsonArray()) {
            for (JsonElement element : parsed.getAsJsonArray()) {
                if (!element.isJsonObject()) {
                    return error(400, "each entry must be an object");
                }
                entries.add(element.getAsJsonObject());
            }
        } else if (parsed != null && parsed.isJsonObject()) {
            entries.add(parsed.getAsJsonObject());
        } else {
            return error(400, "expected a JSON array of activity-log entries");
        }
        if (entries.isEmpty()) {
            return error(400, "no activity-log entries");
        }
        for (JsonObject entry : entries) {
            if (entry.size() != 1 || !ACTIVITY_RECORD_KEYS.contains(entry.keySet().iterator().next())
                    || !entry.get(entry.keySet().iterator().next()).isJsonObject()) {
                return error(400, "an entry must hold exactly one of " + ACTIVITY_RECORD_KEYS);
            }
        }
        String stored = ((BackendData.Account) checked).username;
        for (JsonObject entry : entries) {
            activityLogs.add(new ActivityLog(stored, entry.deepCopy()));
        }
        JsonObject records = new JsonObject();
        records.addProperty("stored", entries.size());
        return ok(records);
    }

    /** GET /v2/client/vpn/whitelist.json, app auth. */
    private Response vpnWhitelist(String auth) {
        if (!isAppAuth(auth)) {
            return error(401, "Client authorization required");
        }
        JsonObject records = new JsonObject();
        records.add("vpn_bypass_app_ids", strings(vpnWhitelist));
        return ok(records);
    }

    /** GET /v2/client/time.json, no auth. */
    private Response serverTime() {
        JsonObject records = new JsonObject();
        records.addProperty("time", TIME_FORMAT.format(Instant.now().plusMillis(serverTimeOffsetMillis)));
        return ok(records);
    }

    /** POST /v2/device/device_registration.json, app auth, {"platform","device_name"}; the new UUID is meta.message. */
    private Response deviceRegistration(String auth, String body) {
        if (!isAppAuth(auth)) {
            return error(401, "Client authorization required");
        }
        JsonObject request = object(body);
        if (request == null || isBlank(string(request, "platform")) || isBlank(string(request, "device_name"))) {
            return error(400, "platform and device_name are required");
        }
        String uuid = UUID.randomUUID().toString();
        deviceRegistrations.put(uuid, request);
        return json(200, envelope("success", uuid, null));
    }

    /** POST /v4/v1/telemetry/store, no auth, {"entries":[...],"auth":{"user_id"}}. */
    private Response telemetryStore(String body) {
        JsonObject request = object(body);
        if (request == null || !request.has("entries") || !request.get("entries").isJsonArray()
                || !request.has("auth") || !request.get("auth").isJsonObject()) {
            return error(400, "entries and auth are required");
        }
        for (JsonElement entry : request.getAsJsonArray("entries")) {
            if (!entry.isJsonObject() || !entry.getAsJsonObject().has("timestamp") || !entry.getAsJsonObject().has("fields")) {
                return error(400, "each entry needs timestamp and fields");
            }
        }
        telemetry.add(request);
        return okMessage("Stored " + request.getAsJsonArray("entries").size() + " entries");
    }

    /** POST /v4/v1/desktop_client_update, no auth. */
    private Response updateCheck(String body) {
        JsonObject request = object(body);
        String current = request == null ? null : string(request, "current_app_version");
        if (request == null || isBlank(string(request, "app_name")) || isBlank(current)) {
            return error(400, "app_name and current_app_version are required");
        }
        updateChecks.add(request);
        BackendData.Update update = data.update != null ? data.update : new BackendData.Update();
        String recommendation = updateRecommendation;
        if (recommendation == null) {
            recommendation = compareVersions(current, update.latestVersion) < 0 ? update.recommendation : "none";
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("recommendation", recommendation);
        payload.addProperty("app_name", nonNull(update.appName));
        payload.addProperty("app_version", nonNull(update.latestVersion));
        payload.addProperty("app_download_link", nonNull(update.appDownloadLink));
        payload.addProperty("download_page_link", nonNull(update.downloadPageLink));
        payload.addProperty("release_notes_page_link", nonNull(update.releaseNotesPageLink));
        JsonObject response = new JsonObject();
        response.add("meta", meta("success", "OK"));
        response.add("payload", payload);
        return json(200, response);
    }

    /**
     * POST /v4/v1/account/finalize, user auth (the new account's key/secret),
     * {"payment_system":"google","purchase_token","subscription_plan_id","package_name"}: activates
     * the account with the plan's services.
     */
    private Response finalizePurchase(String auth, String body) {
        BackendData.Account account = accountForHeader(auth);
        if (account == null) {
            return error(401, "User authorization required");
        }
        JsonObject request = object(body);
        if (request == null) {
            return error(400, "expected a JSON object");
        }
        if (!"google".equals(string(request, "payment_system"))) {
            return error(400, "payment_system must be google");
        }
        String token = string(request, "purchase_token");
        if (isBlank(token) || isBlank(string(request, "package_name"))) {
            return error(400, "purchase_token and package_name are required");
        }
        BackendData.Plan plan = plans.get(nonNull(string(request, "subscription_plan_id")));
        if (plan == null) {
            return error(400, "Unknown subscription_plan_id");
        }
        String owner = purchaseTokens.get(token);
        if (owner != null && !owner.equals(key(account.username))) {
            return error(409, "Purchase already finalized for another account");
        }
        purchaseTokens.put(token, key(account.username));
        account.status = STATUS_ENABLED;
        account.services = new ArrayList<>(plan.services);
        account.upgradePath = "";
        JsonObject stored = request.deepCopy();
        stored.addProperty("username", account.username);
        finalizations.add(stored);
        return okMessage("Purchase finalized");
    }

    /** GET /signup-v2/ (new member) and /signup-v2/explain-upgrade-free-account (user auth). */
    private Response signUpPage(boolean upgrade, String auth) {
        if (!upgrade) {
            return new Response(200, "text/html; charset=utf-8", SignUpPage.NEW_MEMBER.replace("{plans}", planOptions()));
        }
        BackendData.Account account = accountForHeader(auth);
        if (account == null) {
            return new Response(401, "text/html; charset=utf-8", "<html><body><p>Please sign in first.</p></body></html>");
        }
        return new Response(200, "text/html; charset=utf-8", SignUpPage.UPGRADE
                .replace("{plans}", planOptions())
                .replace("{username}", htmlEscape(account.username))
                .replace("{username_js}", new Gson().toJson(account.username)));
    }

    /** POST /signup-v2/api/account, no auth, {"username","password"}: what the sign-up page posts. */
    private Response signUpAccount(String body) {
        JsonObject request = object(body);
        String username = request == null ? null : string(request, "username");
        String password = request == null ? null : string(request, "password");
        if (isBlank(username) || isBlank(password)) {
            return error(400, "username and password are required");
        }
        if (signUp(username.trim(), password) == null) {
            return error(409, "That username is taken");
        }
        JsonObject records = new JsonObject();
        records.addProperty("username", username.trim());
        return ok(records);
    }

    /**
     * Any method on /test/pdl/...: the target for PDL-EDI HTTP requests in tests. Records the
     * request; answers ?status=NNN with that code, otherwise success.
     */
    private Response pdl(HttpExchange exchange, String body) {
        Received received = new Received(exchange, body);
        pdlRequests.add(received);
        String query = received.query == null ? "" : received.query;
        for (String pair : query.split("&")) {
            if (pair.startsWith("status=")) {
                Integer status = version(pair.substring("status=".length()));
                if (status != null && status >= 200 && status <= 599) {
                    return status < 300 ? okMessage("PDL test request " + status) : error(status, "PDL test failure");
                }
            }
        }
        return okMessage("PDL test request received");
    }

    // ---------------------------------------------------------------- auth

    private static String basicHeader(String key, String secret) {
        return "Basic " + Base64.getEncoder().encodeToString((key + ":" + secret).getBytes(StandardCharsets.UTF_8));
    }

    private BackendData.Account accountForHeader(String auth) {
        if (auth == null) {
            return null;
        }
        for (BackendData.Account account : accounts.values()) {
            if (account.key != null && account.secret != null && !account.key.isEmpty()
                    && auth.trim().equals(basicHeader(account.key, account.secret))) {
                return account;
            }
        }
        return null;
    }

    /** Any Basic header that isn't a user's key/secret: the app's own default header. */
    private boolean isAppAuth(String auth) {
        return auth != null && auth.trim().length() > 6 && auth.trim().regionMatches(true, 0, "Basic ", 0, 6)
                && accountForHeader(auth) == null;
    }

    /** The account named in the path when the header is its key/secret; otherwise the 401/403 answer. */
    private Object requireUser(String username, String auth) {
        BackendData.Account caller = accountForHeader(auth);
        if (caller == null) {
            return error(401, "User authorization required");
        }
        if (!key(caller.username).equals(key(username))) {
            return error(403, "Not allowed for this user");
        }
        return caller;
    }

    // ---------------------------------------------------------------- bodies

    private static JsonObject meta(String status, String message) {
        JsonObject meta = new JsonObject();
        meta.addProperty("status", status);
        meta.addProperty("message", message);
        meta.addProperty("correlation_id", UUID.randomUUID().toString());
        return meta;
    }

    private static JsonObject envelope(String status, String message, JsonObject records) {
        JsonObject result = new JsonObject();
        result.add("meta", meta(status, message));
        if (records != null) {
            result.add("records", records);
        }
        JsonObject root = new JsonObject();
        root.add("result", result);
        return root;
    }

    private static Response json(int code, JsonObject body) {
        return new Response(code, "application/json; charset=utf-8", GSON.toJson(body));
    }

    private static Response ok(JsonObject records) {
        return json(200, envelope("success", "OK", records));
    }

    private static Response okMessage(String message) {
        return json(200, envelope("success", message, null));
    }

    private static Response error(int code, String message) {
        return json(code, envelope("error", message, null));
    }

    private static Response notAllowed() {
        return error(405, "Method not allowed");
    }

    private static JsonElement parse(String body) {
        try {
            return JsonParser.parseString(body);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static JsonObject object(String body) {
        JsonElement parsed = parse(body);
        return parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && value.isJsonPrimitive() && ((JsonPrimitive) value).isString() ? value.getAsString() : null;
    }

    private static JsonArray strings(Collection<String> values) {
        JsonArray array = new JsonArray();
        if (values != null) {
            for (String value : values) {
                array.add(value);
            }
        }
        return array;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    private static Integer version(String text) {
        try {
            int value = Integer.parseInt(text);
            return value < 0 ? null : value;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String key(String username) {
        return username == null ? "" : username.trim().toLowerCase(Locale.ROOT);
    }

    private String randomHex(int bytes) {
        byte[] buffer = new byte[bytes];
        random.nextBytes(buffer);
        StringBuilder hex = new StringBuilder();
        for (byte b : buffer) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Compares dotted version numbers: "5.28.6" < "5.29.0". Non-numeric parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] left = nonNull(a).split("\\.");
        String[] right = nonNull(b).split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? number(left[i]) : 0;
            int r = i < right.length ? number(right[i]) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String planOptions() {
        StringBuilder options = new StringBuilder();
        for (String id : plans.keySet()) {
            options.append("<option value=\"").append(htmlEscape(id)).append("\">").append(htmlEscape(id)).append("</option>");
        }
        return options.toString();
    }

    private static String htmlEscape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The sign-up pages. They talk to the app through the "googleIap" JS object (MemberSignUpMessageHandler). */
    private static final class SignUpPage {
        static final String SCRIPT = ""
                + "<script>\n"
                + "function post(message) { if (window.googleIap) { googleIap.postMessage(JSON.stringify(message)); } }\n"
                + "function cancelFlow() { post({type: 'cancel_signup_flow'}); }\n"
                + "function pay(username, password, plan) {\n"
                + "  post({type: 'user_credentials', username: username, password: password});\n"
                + "  post({type: 'request_payment', plan: plan});\n"
                + "}\n"
                + "</script>\n";

        static final String NEW_MEMBER = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Sign up</title>\n"
                + SCRIPT
                + "<script>\n"
                + "function signUp(form) {\n"
                + "  var username = form.username.value, password = form.password.value, plan = form.plan.value;\n"
                + "  fetch('/signup-v2/api/account', {method: 'POST', headers: {'Content-Type': 'application/json'},\n"
                + "    body: JSON.stringify({username: username, password: password})})\n"
                + "    .then(function (r) { return r.json().then(function (body) { return {ok: r.ok, body: body}; }); })\n"
                + "    .then(function (r) {\n"
                + "      if (r.ok) { pay(username, password, plan); }\n"
                + "      else { document.getElementById('error').textContent = r.body.result.meta.message; }\n"
                + "    });\n"
                + "  return false;\n"
                + "}\n"
                + "</script></head><body>\n"
                + "<h1>Create your account</h1>\n"
                + "<form onsubmit=\"return signUp(this)\">\n"
                + "<label>Username <input name=\"username\" id=\"username\"></label>\n"
                + "<label>Password <input name=\"password\" id=\"password\" type=\"password\"></label>\n"
                + "<label>Plan <select name=\"plan\" id=\"plan\">{plans}</select></label>\n"
                + "<button type=\"submit\" id=\"subscribe\">Subscribe</button>\n"
                + "<button type=\"button\" id=\"cancel\" onclick=\"cancelFlow()\">Cancel</button>\n"
                + "</form><p id=\"error\"></p>\n"
                + "</body></html>\n";

        static final String UPGRADE = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Upgrade</title>\n"
                + SCRIPT
                + "<script>var ACCOUNT = {username_js};</script>\n"
                + "</head><body>\n"
                + "<h1>Upgrade your free account</h1>\n"
                + "<p>Signed in as <span id=\"account\">{username}</span>.</p>\n"
                + "<form onsubmit=\"pay(ACCOUNT, this.password.value, this.plan.value); return false;\">\n"
                + "<label>Password <input name=\"password\" id=\"password\" type=\"password\"></label>\n"
                + "<label>Plan <select name=\"plan\" id=\"plan\">{plans}</select></label>\n"
                + "<button type=\"submit\" id=\"subscribe\">Subscribe</button>\n"
                + "<button type=\"button\" id=\"cancel\" onclick=\"cancelFlow()\">Cancel</button>\n"
                + "</form>\n"
                + "</body></html>\n";
    }

    // ---------------------------------------------------------------- command line

    /**
     * Starts the DoH stand-in and the backend from a data file (a path argument, or
     * stubs/backend-data.json), prints the backend's base URL on stdout (the DoH URL on stderr)
     * and runs until killed. "--port N" fixes the backend's port; "--doh-https" serves the DoH
     * stand-in over TLS (self-signed, see {@link DohServer#useHttps()}).
     */
    public static void main(String[] args) throws Exception {
        String file = BackendData.DEFAULT_FILE;
        int port = 0;
        boolean dohHttps = false;
        for (int i = 0; i < args.length; i++) {
            if ("--port".equals(args[i]) && i + 1 < args.length) {
                port = Integer.parseInt(args[++i]);
            } else if ("--doh-https".equals(args[i])) {
                dohHttps = true;
            } else {
                file = args[i];
            }
        }
        BackendData data = BackendData.load(Paths.get(file));
        DohServer doh = DohServer.fromData(data);
        if (dohHttps) {
            doh.useHttps();
        }
        doh.start();
        BackendServer backend = new BackendServer(data, port);
        backend.setDohUrl(doh.url());
        backend.setPublicDohFilter(doh);
        backend.start();
        System.out.println(backend.baseUrl());
        System.err.println("DoH filter stand-in: " + doh.url());
        Thread.currentThread().join();
    }
}
