/*
 * CyrusStubServer: a stand-in for the Cyrus canvassing server (/test/handler.php and
 * /prod/handler.php) and for the directions service (/directions/json), for local runs and tests
 * of Cyrus Mobile. It loads stubs/data.json (or the file named by -Dcyrus.stub.data) into memory
 * on start, computes every answer from that data and the request, and records what was posted.
 */
package com.belnodor.cyrusmobile.stubs;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CyrusStubServer {

    /** "prefix action" per canvassing call (e.g. "test authenticate"), "directions mode" per route. */
    public final List<String> log = new CopyOnWriteArrayList<String>();
    /** Query parameters of each post_telemetry call (without action, platform, version). */
    public final List<JsonObject> telemetry = new CopyOnWriteArrayList<JsonObject>();
    /** Each entry of every post_visit_result "results" array, as posted. */
    public final List<JsonObject> visitResults = new CopyOnWriteArrayList<JsonObject>();
    /** Each entry of every post_response "responses" array, as posted. */
    public final List<JsonObject> surveyResponses = new CopyOnWriteArrayList<JsonObject>();
    /** Each entry of every post_voted_status "results" array, as posted. */
    public final List<JsonObject> votedStatus = new CopyOnWriteArrayList<JsonObject>();

    private static final Pattern HANDLER = Pattern.compile("^/+(test|prod)/+handler\\.php/?$");
    private static final List<String> ACTIONS = Arrays.asList("end_session", "get_walklists", "get_households",
            "get_surveys", "get_visit_results", "get_precincts", "get_voter_list", "post_telemetry",
            "post_visit_result", "post_response", "post_voted_status");
    private static final double WALK = 1.4, DRIVE = 13.0, METRES_PER_MILE = 1609.344;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer server;
    private final ExecutorService pool;
    private final JsonObject data;
    private final Object lock = new Object();
    private final Map<String, Session> sessions = new HashMap<String, Session>();

    /** A live login: the host prefix that issued it, the user, and the last known position. */
    private static final class Session {
        String id, prefix;
        JsonObject user;
        double[] fix;
    }

    private CyrusStubServer(int port, JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cyrus-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Loads the data file afresh and serves on all interfaces until stop(); port 0 picks a free port. */
    public static CyrusStubServer start(int port) {
        String path = System.getProperty("cyrus.stub.data", "stubs/data.json");
        try {
            String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            return new CyrusStubServer(port, JsonParser.parseString(text).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot start the stub server with " + Paths.get(path).toAbsolutePath(), e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        CyrusStubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Cyrus stub server listening on http://localhost:" + s.port()
                + " (hosts /test and /prod, directions at /directions/json)");
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject out;
        try {
            Map<String, String> p = params(ex);
            String path = ex.getRequestURI().getPath();
            Matcher m = HANDLER.matcher(path);
            if (m.matches()) {
                out = canvass(m.group(1), p);
            } else if (path.endsWith("/directions/json")) {
                out = directions(p);
            } else {
                status = 404;
                out = reply(1, "No such endpoint: " + path);
            }
        } catch (RuntimeException e) {
            out = reply(1, "Stub server error: " + e);
        }
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    /** The query parameters; the app sends every parameter in the URL, posts included. */
    private static Map<String, String> params(HttpExchange ex) {
        Map<String, String> p = new LinkedHashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return p;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!pair.isEmpty() && !p.containsKey(name)) p.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return p;
    }

    /**
     * URL-decodes one parameter. Spring encodes a space as %20 and leaves '+' alone, so in a value
     * holding %20 a '+' is literal; otherwise '+' is read as a form-encoded space. A stray '%' (not
     * followed by two hex digits) is kept as it is instead of failing.
     */
    static String decode(String raw) {
        String s = raw.replaceAll("%(?![0-9A-Fa-f]{2})", "%25");
        if (s.contains("%20")) s = s.replace("+", "%2B");
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JSON object from alternating keys and values (String, Number or JsonElement). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v == null ? JsonNull.INSTANCE
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static JsonObject reply(int level, String text) {
        return obj("response_level", level, "response_text", text);
    }

    private static JsonObject listOf(String key, JsonArray items) {
        JsonObject o = reply(0, items.size() + " " + key + (items.size() == 1 ? "" : "s") + ".");
        o.add(key, items);
        return o;
    }

    // ---------------------------------------------------------------- canvassing server

    private JsonObject canvass(String prefix, Map<String, String> p) {
        String action = p.containsKey("action") ? p.get("action") : "";
        log.add(prefix + " " + action);
        synchronized (lock) {
            try {
                if (action.equals("authenticate")) return authenticate(prefix, p);
                if (!ACTIONS.contains(action)) return reply(1, "Unknown action: " + action);
                Session s = sessions.get(p.get("ses_id"));
                if (s == null || !s.prefix.equals(prefix)) return reply(1, "Invalid session.");
                switch (action) {
                    case "end_session":
                        sessions.remove(s.id);
                        return reply(0, "Session ended.");
                    case "get_walklists": return walklists(s, p);
                    case "get_households": return households(s, p.get("list_id"));
                    case "get_surveys": return surveys(p.get("survey_id"));
                    case "get_visit_results": return listOf("result", data.getAsJsonArray("visit_results"));
                    case "get_precincts": return precincts(s, p);
                    case "get_voter_list": return voterList(s, p.get("precinct"));
                    case "post_telemetry": return postTelemetry(s, p);
                    case "post_visit_result": return postVisitResult(p);
                    case "post_response": return postResponse(p);
                    default: return postVotedStatus(p);
                }
            } catch (IllegalArgumentException | IllegalStateException | JsonParseException e) {
                return reply(1, e.getMessage());
            }
        }
    }

    private JsonObject authenticate(String prefix, Map<String, String> p) {
        JsonObject user = find(data.getAsJsonArray("users"), "username", p.get("username"));
        if (user == null || !str(user, "password").equals(p.get("password"))) {
            return reply(1, "Invalid user name or password.");
        }
        if (!str(user, "acct_id").equals(p.get("acct_id"))) return reply(1, "Invalid account number.");
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes) id.append(String.format("%02x", b));
        Session session = new Session();
        session.id = id.toString();
        session.prefix = prefix;
        session.user = user;
        sessions.put(session.id, session);
        JsonObject o = obj("response_level", 0, "response_text", "Welcome, " + str(user, "first_name") + ".",
                "ses_id", id.toString(), "user_id", str(user, "user_id"), "first_name", str(user, "first_name"),
                "last_visit", str(user, "last_visit"),
                "cache_refresh", intOr(user, "cache_refresh", intOr(data, "cache_refresh", 60000)),
                "ping_refresh", intOr(user, "ping_refresh", intOr(data, "ping_refresh", 30000)),
                "gps", strOr(user, "gps", "1"), "usertype", strOr(user, "usertype", "0"));
        user.addProperty("last_visit", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return o;
    }

    private JsonObject walklists(Session s, Map<String, String> p) {
        double[] from = origin(s, p);
        JsonArray out = new JsonArray();
        for (JsonObject list : assigned(s.user, "walklists", "list_id")) {
            JsonArray hh = list.getAsJsonArray("household");
            int voters = 0;
            double route = 0;
            for (int i = 0; i < hh.size(); i++) {
                voters += hh.get(i).getAsJsonObject().getAsJsonArray("voter").size();
                if (i > 0) route += metres(point(hh.get(i - 1).getAsJsonObject()), point(hh.get(i).getAsJsonObject()));
            }
            boolean known = from != null && hh.size() > 0;
            double away = known ? metres(from, point(hh.get(0).getAsJsonObject())) : 0;
            out.add(obj("list_id", str(list, "list_id"), "description", str(list, "description"),
                    "routed", strOr(list, "routed", "no"), "voter_total", voters, "household_total", hh.size(),
                    "survey_id", str(list, "survey_id"),
                    "distance", known ? miles(away) : "n/a", "time", known ? minutes(away / WALK) : "n/a",
                    "avg_walk_time", minutes(hh.size() > 1 ? route / WALK / (hh.size() - 1) : 0),
                    "total_distance", miles(route)));
        }
        // With none assigned the answer has no walklist member, which the app reads as none found.
        if (out.size() == 0) return reply(0, "0 walklists.");
        return listOf("walklist", out);
    }

    private JsonObject households(Session s, String listId) {
        for (JsonObject list : assigned(s.user, "walklists", "list_id")) {
            if (!str(list, "list_id").equals(listId)) continue;
            JsonArray out = new JsonArray();
            for (JsonElement e : list.getAsJsonArray("household")) out.add(household(list, e.getAsJsonObject()));
            return listOf("household", out);
        }
        return reply(1, "Unknown walklist: " + listId);
    }

    private JsonObject household(JsonObject list, JsonObject h) {
        String survey = strOr(h, "survey_id", str(list, "survey_id"));
        JsonArray voters = new JsonArray();
        Set<String> names = new LinkedHashSet<String>(), parties = new LinkedHashSet<String>();
        for (JsonElement e : h.getAsJsonArray("voter")) {
            JsonObject v = e.getAsJsonObject(), o = person(v);
            String voterSurvey = strOr(v, "survey_id", survey);
            JsonObject sv = find(data.getAsJsonArray("surveys"), "survey_id", voterSurvey);
            o.addProperty("partyCode", str(v, "party"));
            o.addProperty("survey_id", voterSurvey);
            o.addProperty("survey_name", sv == null ? "" : str(sv, "survey"));
            o.addProperty("took_survey", intOr(v, "took_survey", 0));
            o.addProperty("visit_id", intOr(v, "visit_id", 0));
            voters.add(o);
            names.add(str(v, "namelast"));
            parties.add(str(v, "party"));
        }
        String color = parties.size() == 1 ? partyColor(parties.iterator().next()) : "#A349A4";
        return obj("addr_hhold", str(h, "addr_hhold"), "family_name", strOr(h, "family_name", String.join(" / ", names)),
                "address", str(h, "address"), "city", str(h, "city"), "state", str(h, "state"),
                "addr_zip", str(h, "addr_zip"), "latitude", point(h)[0], "longitude", point(h)[1],
                "note", str(h, "note"), "party_color", strOr(h, "party_color", color), "survey_id", survey,
                "voter", voters);
    }

    private JsonObject surveys(String surveyId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("surveys")) {
            JsonObject sv = e.getAsJsonObject();
            if (surveyId != null && !surveyId.isEmpty() && !str(sv, "survey_id").equals(surveyId)) continue;
            JsonArray questions = new JsonArray();
            for (JsonElement qe : sv.getAsJsonArray("question")) {
                JsonObject q = qe.getAsJsonObject();
                JsonArray rs = q.getAsJsonArray("response"), responses = new JsonArray();
                for (int i = 0; i < rs.size(); i++) {
                    JsonObject r = rs.get(i).getAsJsonObject();
                    responses.add(obj("response_id", str(r, "response_id"), "question_id", str(q, "question_id"),
                            "sort_order", strOr(r, "sort_order", String.valueOf(i + 1)), "response", str(r, "response"),
                            "response_type", strOr(r, "response_type", "1"), "next_qid", intOr(r, "next_qid", -1)));
                }
                questions.add(obj("question_id", str(q, "question_id"), "question", str(q, "question"),
                        "multiple", strOr(q, "multiple", "0"), "response", responses));
            }
            out.add(obj("survey_id", str(sv, "survey_id"), "survey", str(sv, "survey"), "question", questions));
        }
        return out.size() == 0 ? reply(1, "Unknown survey: " + surveyId) : listOf("survey", out);
    }

    private JsonObject precincts(Session s, Map<String, String> p) {
        double[] from = origin(s, p);
        JsonArray out = new JsonArray();
        for (JsonObject pr : assigned(s.user, "precincts", "precinct")) {
            JsonArray voters = pr.getAsJsonArray("voter");
            int tally = 0;
            for (JsonElement v : voters) if ("1".equals(str(v.getAsJsonObject(), "voted"))) tally++;
            double away = from == null || !pr.has("latitude") ? -1 : metres(from, point(pr));
            out.add(obj("precinct", str(pr, "precinct"), "description", str(pr, "description"),
                    "distance", away < 0 ? "n/a" : miles(away), "time", away < 0 ? "n/a" : minutes(away / DRIVE),
                    "voter_total", String.valueOf(voters.size()), "vote_tally", String.valueOf(tally)));
        }
        return listOf("precinct", out);
    }

    private JsonObject voterList(Session s, String precinct) {
        for (JsonObject pr : assigned(s.user, "precincts", "precinct")) {
            if (!str(pr, "precinct").equals(precinct)) continue;
            JsonArray out = new JsonArray();
            for (JsonElement e : pr.getAsJsonArray("voter")) {
                JsonObject v = e.getAsJsonObject(), o = person(v);
                o.addProperty("sex_code", str(v, "sex"));
                o.addProperty("party_code", str(v, "party"));
                o.addProperty("voted", "1".equals(str(v, "voted")) ? "1" : "0");
                out.add(o);
            }
            return listOf("voter", out);
        }
        return reply(1, "Unknown precinct: " + precinct);
    }

    private JsonObject postTelemetry(Session s, Map<String, String> p) {
        JsonObject t = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!Arrays.asList("action", "platform", "version").contains(e.getKey())) t.addProperty(e.getKey(), e.getValue());
        }
        telemetry.add(t);
        double[] fix = latLng(p.get("latitude"), p.get("longitude"));
        if (fix != null && (fix[0] != 0 || fix[1] != 0)) s.fix = fix;
        return reply(0, "Telemetry recorded.");
    }

    private JsonObject postVisitResult(Map<String, String> p) {
        JsonArray results = entries(p, "results");
        int marked = 0;
        for (JsonElement e : results) {
            JsonObject r = e.getAsJsonObject();
            visitResults.add(r);
            int visit = intOr(r, "visit_id", 1);
            for (JsonObject v : votersOf(str(r, "addr_hhold"), str(r, "voter_id"))) {
                v.addProperty("visit_id", visit > 0 ? visit : 1);
                marked++;
            }
        }
        return reply(0, "Recorded " + results.size() + " visit result(s); " + marked + " voter(s) marked visited.");
    }

    private JsonObject postResponse(Map<String, String> p) {
        JsonArray responses = entries(p, "responses");
        Set<JsonObject> marked = new LinkedHashSet<JsonObject>();
        for (JsonElement e : responses) {
            JsonObject r = e.getAsJsonObject();
            surveyResponses.add(r);
            for (JsonObject v : votersOf(str(r, "addr_hhold"), str(r, "voter_id"))) {
                v.addProperty("took_survey", 1);
                marked.add(v);
            }
        }
        return reply(0, "Recorded " + responses.size() + " survey response(s); " + marked.size() + " voter(s) surveyed.");
    }

    private JsonObject postVotedStatus(Map<String, String> p) {
        JsonArray results = entries(p, "results");
        int changed = 0;
        for (JsonElement e : results) {
            JsonObject r = e.getAsJsonObject();
            votedStatus.add(r);
            for (JsonElement pr : data.getAsJsonArray("precincts")) {
                JsonObject v = find(pr.getAsJsonObject().getAsJsonArray("voter"), "voter_id", str(r, "voter_id"));
                if (v == null) continue;
                v.addProperty("voted", "1".equals(str(r, "status")) ? "1" : "0");
                changed++;
            }
        }
        return reply(0, "Recorded " + results.size() + " voted status(es); " + changed + " voter(s) updated.");
    }

    // ---------------------------------------------------------------- canvassing helpers

    /** A JSON array parameter whose elements are all objects (a lone object counts as one entry). */
    private static JsonArray entries(Map<String, String> p, String key) {
        String raw = p.get(key);
        if (raw == null || raw.trim().isEmpty()) throw new IllegalArgumentException("Missing parameter: " + key);
        String bad = "Malformed JSON in " + key + ": ";
        JsonElement e;
        try {
            e = JsonParser.parseString(raw);
        } catch (JsonParseException x) {
            throw new IllegalArgumentException(bad + x.getMessage());
        }
        JsonArray a = new JsonArray();
        if (e.isJsonArray()) a = e.getAsJsonArray();
        else if (e.isJsonObject()) a.add(e);
        else throw new IllegalArgumentException(bad + "expected an array of objects.");
        for (JsonElement x : a) if (!x.isJsonObject()) throw new IllegalArgumentException(bad + "expected an array of objects.");
        return a;
    }

    /** The entries of data[section] whose ids (idKey) are listed in user[section], in that order. */
    private List<JsonObject> assigned(JsonObject user, String section, String idKey) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (!user.has(section)) return out;
        for (JsonElement id : user.getAsJsonArray(section)) {
            JsonObject o = find(data.getAsJsonArray(section), idKey, id.getAsString());
            if (o != null) out.add(o);
        }
        return out;
    }

    /** Every voter of the household with that id, plus the voter with that id (walklist data). */
    private List<JsonObject> votersOf(String hholdId, String voterId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject h : allHouseholds()) {
            boolean whole = !hholdId.isEmpty() && str(h, "addr_hhold").equals(hholdId);
            for (JsonElement e : h.getAsJsonArray("voter")) {
                JsonObject v = e.getAsJsonObject();
                if (whole || (!voterId.isEmpty() && str(v, "voter_id").equals(voterId))) out.add(v);
            }
        }
        return out;
    }

    private List<JsonObject> allHouseholds() {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement l : data.getAsJsonArray("walklists")) {
            for (JsonElement h : l.getAsJsonObject().getAsJsonArray("household")) out.add(h.getAsJsonObject());
        }
        return out;
    }

    /** Names, age (from dob unless given), sex and party in words: the fields both kinds of voter share. */
    private static JsonObject person(JsonObject v) {
        String age = str(v, "age");
        try {
            if (age.isEmpty()) age = String.valueOf(Period.between(LocalDate.parse(str(v, "dob")), LocalDate.now()).getYears());
        } catch (RuntimeException noUsableDob) {
            age = "";
        }
        return obj("voter_id", str(v, "voter_id"), "namefirst", str(v, "namefirst"), "namemiddle", str(v, "namemiddle"),
                "namelast", str(v, "namelast"), "namesuffix", str(v, "namesuffix"), "age", age,
                "sex", word(str(v, "sex"), "F", "Female", "M", "Male", "U", "Unknown"),
                "party", word(str(v, "party"), "D", "Democrat", "R", "Republican", "G", "Green",
                        "L", "Libertarian", "U", "Unaffiliated"),
                "dob", str(v, "dob"), "phone", str(v, "phone"), "mobile", str(v, "mobile"), "email", str(v, "email"));
    }

    private static String word(String code, String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) if (pairs[i].equalsIgnoreCase(code)) return pairs[i + 1];
        return code;
    }

    private static String partyColor(String code) {
        return word(code, "D", "#3F48CC", "R", "#ED1C24", "G", "#22B14C", "L", "#FF7F27", "U", "#7F7F7F");
    }

    /** The request's position if given and not 0,0 (then remembered); else the session's last fix; else null. */
    private static double[] origin(Session s, Map<String, String> p) {
        double[] q = latLng(p.get("latitude"), p.get("longitude"));
        if (q != null && (q[0] != 0 || q[1] != 0)) s.fix = q;
        return s.fix;
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement e : items) if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    /** A member as a string, "" when absent or null. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String strOr(JsonObject o, String key, String fallback) {
        return str(o, key).isEmpty() ? fallback : str(o, key);
    }

    /** A member as an int ("4", 4 and 4.0 alike), or the fallback when absent or not a number. */
    private static int intOr(JsonObject o, String key, int fallback) {
        try {
            return str(o, key).isEmpty() ? fallback : (int) Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ---------------------------------------------------------------- geometry and formats

    private static double[] latLng(String lat, String lng) {
        try {
            double a = Double.parseDouble(lat.trim()), b = Double.parseDouble(lng.trim());
            return Math.abs(a) <= 90 && Math.abs(b) <= 180 ? new double[]{a, b} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double[] point(JsonObject o) {
        return new double[]{o.get("latitude").getAsDouble(), o.get("longitude").getAsDouble()};
    }

    /** Great-circle distance in metres (haversine). */
    static double metres(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static String miles(double m) {
        return String.format(Locale.US, "%.1f mi", m / METRES_PER_MILE);
    }

    private static String minutes(double seconds) {
        return seconds <= 0 ? "0 min" : Math.max(1, Math.round(seconds / 60)) + " min";
    }

    /**
     * Always metric, whereas the real service by default uses the units of the origin's country,
     * such as miles and feet in the United States.
     */
    private static String distanceText(int m) {
        return m < 1000 ? m + " m" : String.format(Locale.US, "%.1f km", m / 1000.0);
    }

    private static String durationText(int seconds) {
        long mins = Math.max(1, Math.round(seconds / 60.0));
        String m = (mins % 60) + ((mins % 60) == 1 ? " min" : " mins");
        return mins < 60 ? m : (mins / 60) + ((mins / 60) == 1 ? " hour " : " hours ") + m;
    }

    /** Standard encoded polyline: 1e5 precision, deltas, zigzag sign, 5-bit chunks plus 63. */
    static String encodePolyline(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] pt : points) {
            long lat = Math.round(pt[0] * 1e5), lng = Math.round(pt[1] * 1e5);
            for (long v : new long[]{lat - lastLat, lng - lastLng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                for (; v >= 0x20; v >>= 5) sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                sb.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- directions service

    private JsonObject directions(Map<String, String> p) {
        // Unlike the Google Directions API, this answers without an API key and builds its route
        // from the two points alone. Origin and destination must be "lat,lng" text; an address
        // gets NOT_FOUND where the real service would geocode it. The path is a synthetic
        // block-style line rather than a road route, and each route carries only legs, with no
        // overview_polyline, bounds or summary, and no geocoded_waypoints.
        String mode = p.containsKey("mode") ? p.get("mode").toLowerCase(Locale.US) : "driving";
        log.add("directions " + mode);
        String from = p.get("origin"), to = p.get("destination");
        if (from == null || to == null || from.trim().isEmpty() || to.trim().isEmpty()) {
            return obj("status", "INVALID_REQUEST", "routes", new JsonArray());
        }
        double[] a, b;
        String startAddress, endAddress;
        synchronized (lock) {
            a = place(from);
            b = place(to);
            if (a == null || b == null) return obj("status", "NOT_FOUND", "routes", new JsonArray());
            // The addresses are those of a stored household within 15 m, else bare coordinates,
            // rather than the reverse-geocoded addresses the real service returns.
            startAddress = addressAt(a);
            endAddress = addressAt(b);
        }
        // Time is distance over a fixed speed, 1.4 m/s walking or 13 m/s otherwise, with no
        // traffic. Bicycling and transit are therefore timed as driving, where the real service
        // routes each mode on its own.
        double speed = mode.equals("walking") ? WALK : DRIVE;

        // Block-style way: north/south to half the latitude gap, east/west all the way, then
        // north/south again (3 steps); a way along one axis only is cut into two halves (2 steps).
        List<double[]> pts = new ArrayList<double[]>();
        double midLat = (a[0] + b[0]) / 2;
        pts.add(a);
        if (metres(a, new double[]{b[0], a[1]}) >= 1 && metres(a, new double[]{a[0], b[1]}) >= 1) {
            pts.add(new double[]{midLat, a[1]});
            pts.add(new double[]{midLat, b[1]});
        } else {
            pts.add(new double[]{midLat, (a[1] + b[1]) / 2});
        }
        pts.add(b);

        JsonArray steps = new JsonArray();
        int totalM = 0, totalS = 0;
        String prev = null;
        for (int i = 0; i + 1 < pts.size(); i++) {
            double[] s = pts.get(i), e = pts.get(i + 1);
            String dir = heading(s, e);
            int m = (int) Math.round(metres(s, e)), secs = (int) Math.round(m / speed);
            String html = prev == null ? "Head <b>" + dir + "</b>"
                    : dir.equals(prev) ? "Continue <b>" + dir + "</b>" : "Turn <b>" + turn(prev, dir) + "</b>";
            if (i + 2 == pts.size()) html += "<div style=\"font-size:0.9em\">Arrive at " + endAddress + "</div>";
            steps.add(obj("distance", obj("text", distanceText(m), "value", m),
                    "duration", obj("text", durationText(secs), "value", secs),
                    "start_location", location(s), "end_location", location(e), "html_instructions", html,
                    "polyline", obj("points", encodePolyline(Arrays.asList(s, e)))));
            totalM += m;
            totalS += secs;
            prev = dir;
        }
        JsonObject leg = obj("distance", obj("text", distanceText(totalM), "value", totalM),
                "duration", obj("text", durationText(totalS), "value", totalS),
                "start_location", location(a), "end_location", location(b),
                "start_address", startAddress, "end_address", endAddress, "steps", steps);
        JsonArray legs = new JsonArray(), routes = new JsonArray();
        legs.add(leg);
        routes.add(obj("legs", legs));
        return obj("status", "OK", "routes", routes);
    }

    /** A point given as "lat,lng", or null. */
    private static double[] place(String text) {
        String[] parts = text.split(",");
        return parts.length == 2 ? latLng(parts[0], parts[1]) : null;
    }

    /** The full address of a household within 15 m of the point, else the point as "lat,lng". */
    private String addressAt(double[] pt) {
        for (JsonObject h : allHouseholds()) {
            if (metres(pt, point(h)) <= 15) {
                return str(h, "address") + ", " + str(h, "city") + ", " + str(h, "state") + " " + str(h, "addr_zip");
            }
        }
        return String.format(Locale.US, "%.6f,%.6f", pt[0], pt[1]);
    }

    private static String heading(double[] s, double[] e) {
        double north = e[0] - s[0], east = (e[1] - s[1]) * Math.cos(Math.toRadians(s[0]));
        if (Math.abs(north) >= Math.abs(east)) return north >= 0 ? "north" : "south";
        return east >= 0 ? "east" : "west";
    }

    /** Left or right, from the two compass headings (clockwise order: north, east, south, west). */
    private static String turn(String from, String to) {
        List<String> compass = Arrays.asList("north", "east", "south", "west");
        return (compass.indexOf(to) - compass.indexOf(from) + 4) % 4 == 1 ? "right" : "left";
    }

    private static JsonObject location(double[] pt) {
        return obj("lat", pt[0], "lng", pt[1]);
    }
}
