/*
 * CyrusStubServer: a stand-in for the Cyrus canvassing server (/test/handler.php and
 * /prod/handler.php) and for the directions service (/directions/json), for local runs and tests
 * of Cyrus Mobile. It loads stubs/data.json (or the file named by -Dcyrus.stub.data) into memory
 * on start, computes every answer from that data and the request, and records what was posted.
 */
package com.belnodor.cyrusmobile.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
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
    /** Telemetry query parameters, one object per post_telemetry call. */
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
    private static final double WALK = 1.4, DRIVE = 13.0, BIKE = 4.5, METRES_PER_MILE = 1609.344;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer server;
    private final ExecutorService pool;
    private final JsonObject data;
    private final Object lock = new Object();
    private final Map<String, Session> sessions = new HashMap<String, Session>();

    /** A live login: which host issued it, for whom, and the last known position. */
    private static final class Session {
        final String id, prefix;
        final JsonObject user;
        double[] fix;

        Session(String id, String prefix, JsonObject user) {
            this.id = id;
            this.prefix = prefix;
            this.user = user;
        }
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

    /** Loads the data file afresh and serves on all interfaces; port 0 picks a free port. */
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

    /** Query parameters, plus form-encoded body parameters the query does not already have. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<String, String>();
        parseInto(p, ex.getRequestURI().getRawQuery());
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (buf.size() > 0 && type != null && type.contains("x-www-form-urlencoded")) {
            parseInto(p, new String(buf.toByteArray(), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static void parseInto(Map<String, String> p, String raw) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!p.containsKey(name)) p.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /**
     * URL-decodes one parameter. Spring encodes a space as %20 and leaves '+' as it is, so when a
     * value holds %20 a '+' is literal; otherwise '+' is read as a form-encoded space. A stray '%'
     * (not followed by two hex digits) is kept literally instead of failing.
     */
    static String decode(String raw) {
        String s = raw.replaceAll("%(?![0-9A-Fa-f]{2})", "%25");
        if (s.contains("%20")) s = s.replace("+", "%2B");
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject reply(int level, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("response_level", level);
        o.addProperty("response_text", text);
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
        JsonObject user = null;
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("username").getAsString().equals(p.get("username"))) user = e.getAsJsonObject();
        }
        if (user == null || !str(user, "password").equals(p.get("password"))) {
            return reply(1, "Invalid user name or password.");
        }
        if (!str(user, "acct_id").equals(p.get("acct_id"))) return reply(1, "Invalid account number.");
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes) id.append(String.format("%02x", b));
        sessions.put(id.toString(), new Session(id.toString(), prefix, user));

        JsonObject o = reply(0, "Welcome, " + str(user, "first_name") + ".");
        o.addProperty("ses_id", id.toString());
        o.addProperty("user_id", str(user, "user_id"));
        o.addProperty("first_name", str(user, "first_name"));
        o.addProperty("last_visit", str(user, "last_visit"));
        o.addProperty("cache_refresh", intOr(user, "cache_refresh", intOr(data, "cache_refresh", 60000)));
        o.addProperty("ping_refresh", intOr(user, "ping_refresh", intOr(data, "ping_refresh", 30000)));
        o.addProperty("gps", str(user, "gps").isEmpty() ? "1" : str(user, "gps"));
        o.addProperty("usertype", str(user, "usertype").isEmpty() ? "0" : str(user, "usertype"));
        user.addProperty("last_visit", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return o;
    }

    private JsonObject walklists(Session s, Map<String, String> p) {
        String userId = p.get("user_id");
        if (userId != null && !userId.isEmpty() && !userId.equals(str(s.user, "user_id"))) {
            return reply(1, "User does not match session.");
        }
        double[] from = origin(s, p);
        JsonArray out = new JsonArray();
        for (JsonObject list : assigned(s.user, "walklists", "walklists", "list_id")) {
            JsonArray hh = list.getAsJsonArray("household");
            int voters = 0;
            double route = 0;
            for (int i = 0; i < hh.size(); i++) {
                voters += hh.get(i).getAsJsonObject().getAsJsonArray("voter").size();
                if (i > 0) route += metres(point(hh.get(i - 1).getAsJsonObject()), point(hh.get(i).getAsJsonObject()));
            }
            JsonObject w = new JsonObject();
            w.addProperty("list_id", str(list, "list_id"));
            w.addProperty("description", str(list, "description"));
            w.addProperty("routed", str(list, "routed").isEmpty() ? "no" : str(list, "routed"));
            w.addProperty("voter_total", voters);
            w.addProperty("household_total", hh.size());
            w.addProperty("survey_id", str(list, "survey_id"));
            boolean known = from != null && hh.size() > 0;
            double away = known ? metres(from, point(hh.get(0).getAsJsonObject())) : 0;
            w.addProperty("distance", known ? miles(away) : "n/a");
            w.addProperty("time", known ? minutes(away / WALK) : "n/a");
            w.addProperty("avg_walk_time", minutes(hh.size() > 1 ? route / WALK / (hh.size() - 1) : 0));
            w.addProperty("total_distance", miles(route));
            out.add(w);
        }
        return listOf("walklist", out);
    }

    private JsonObject households(Session s, String listId) {
        for (JsonObject list : assigned(s.user, "walklists", "walklists", "list_id")) {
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
            o.addProperty("partyCode", str(v, "party"));
            String voterSurvey = strOr(v, "survey_id", survey);
            o.addProperty("survey_id", voterSurvey);
            JsonObject sv = find(data.getAsJsonArray("surveys"), "survey_id", voterSurvey);
            o.addProperty("survey_name", sv == null ? "" : str(sv, "survey"));
            o.addProperty("took_survey", intOr(v, "took_survey", 0));
            o.addProperty("visit_id", intOr(v, "visit_id", 0));
            voters.add(o);
            names.add(str(v, "namelast"));
            parties.add(str(v, "party"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("addr_hhold", str(h, "addr_hhold"));
        o.addProperty("family_name", strOr(h, "family_name", String.join(" / ", names)));
        for (String k : new String[]{"address", "city", "state", "addr_zip"}) o.addProperty(k, str(h, k));
        o.addProperty("latitude", h.get("latitude").getAsDouble());
        o.addProperty("longitude", h.get("longitude").getAsDouble());
        o.addProperty("note", str(h, "note"));
        String color = parties.size() == 1 ? partyColor(parties.iterator().next()) : "#A349A4";
        o.addProperty("party_color", strOr(h, "party_color", color));
        o.addProperty("survey_id", survey);
        o.add("voter", voters);
        return o;
    }

    private JsonObject surveys(String surveyId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("surveys")) {
            JsonObject sv = e.getAsJsonObject();
            if (surveyId != null && !surveyId.isEmpty() && !str(sv, "survey_id").equals(surveyId)) continue;
            JsonArray questions = new JsonArray();
            for (JsonElement qe : sv.getAsJsonArray("question")) {
                JsonObject q = qe.getAsJsonObject(), qo = new JsonObject();
                qo.addProperty("question_id", str(q, "question_id"));
                qo.addProperty("question", str(q, "question"));
                qo.addProperty("multiple", strOr(q, "multiple", "0"));
                JsonArray responses = new JsonArray();
                JsonArray rs = q.getAsJsonArray("response");
                for (int i = 0; i < rs.size(); i++) {
                    JsonObject r = rs.get(i).getAsJsonObject(), ro = new JsonObject();
                    ro.addProperty("response_id", str(r, "response_id"));
                    ro.addProperty("question_id", str(q, "question_id"));
                    ro.addProperty("sort_order", strOr(r, "sort_order", String.valueOf(i + 1)));
                    ro.addProperty("response", str(r, "response"));
                    ro.addProperty("response_type", strOr(r, "response_type", "1"));
                    ro.addProperty("next_qid", intOr(r, "next_qid", -1));
                    responses.add(ro);
                }
                qo.add("response", responses);
                questions.add(qo);
            }
            JsonObject so = new JsonObject();
            so.addProperty("survey_id", str(sv, "survey_id"));
            so.addProperty("survey", str(sv, "survey"));
            so.add("question", questions);
            out.add(so);
        }
        if (out.size() == 0) return reply(1, "Unknown survey: " + surveyId);
        return listOf("survey", out);
    }

    private JsonObject precincts(Session s, Map<String, String> p) {
        double[] from = origin(s, p);
        JsonArray out = new JsonArray();
        for (JsonObject pr : assigned(s.user, "precincts", "precincts", "precinct")) {
            JsonArray voters = pr.getAsJsonArray("voter");
            int tally = 0;
            for (JsonElement v : voters) if ("1".equals(str(v.getAsJsonObject(), "voted"))) tally++;
            double away = from == null || !pr.has("latitude") ? -1 : metres(from, point(pr));
            JsonObject o = new JsonObject();
            o.addProperty("precinct", str(pr, "precinct"));
            o.addProperty("description", str(pr, "description"));
            o.addProperty("distance", away < 0 ? "n/a" : miles(away));
            o.addProperty("time", away < 0 ? "n/a" : minutes(away / DRIVE));
            o.addProperty("voter_total", String.valueOf(voters.size()));
            o.addProperty("vote_tally", String.valueOf(tally));
            out.add(o);
        }
        return listOf("precinct", out);
    }

    private JsonObject voterList(Session s, String precinct) {
        for (JsonObject pr : assigned(s.user, "precincts", "precincts", "precinct")) {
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
            int visit = 1;
            try {
                visit = (int) Double.parseDouble(str(r, "visit_id"));
            } catch (NumberFormatException ignored) {
                // not a number: counts as a plain visit
            }
            if (visit <= 0) visit = 1;
            for (JsonObject v : votersOf(str(r, "addr_hhold"), str(r, "voter_id"))) {
                v.addProperty("visit_id", visit);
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
            for (JsonElement pe : data.getAsJsonArray("precincts")) {
                JsonObject v = find(pe.getAsJsonObject().getAsJsonArray("voter"), "voter_id", str(r, "voter_id"));
                if (v == null) continue;
                v.addProperty("voted", "1".equals(str(r, "status")) ? "1" : "0");
                changed++;
            }
        }
        return reply(0, "Recorded " + results.size() + " voted status(es); " + changed + " voter(s) updated.");
    }

    // ---------------------------------------------------------------- canvassing helpers

    /** A JSON array parameter whose elements are all objects (a lone object counts as one). */
    private static JsonArray entries(Map<String, String> p, String key) {
        String raw = p.get(key);
        if (raw == null || raw.trim().isEmpty()) throw new IllegalArgumentException("Missing parameter: " + key);
        JsonElement e;
        try {
            e = JsonParser.parseString(raw);
        } catch (JsonParseException x) {
            throw new IllegalArgumentException("Malformed JSON in " + key + ": " + x.getMessage());
        }
        JsonArray a = new JsonArray();
        if (e.isJsonArray()) a = e.getAsJsonArray();
        else if (e.isJsonObject()) a.add(e);
        else throw new IllegalArgumentException("Malformed JSON in " + key + ": expected an array of objects.");
        for (JsonElement x : a) {
            if (!x.isJsonObject()) throw new IllegalArgumentException("Malformed JSON in " + key + ": expected an array of objects.");
        }
        return a;
    }

    private static JsonObject listOf(String key, JsonArray items) {
        JsonObject o = reply(0, items.size() + " " + key + (items.size() == 1 ? "" : "s") + ".");
        o.add(key, items);
        return o;
    }

    /** The data entries (data[section]) whose ids are listed in user[userKey], in that order. */
    private List<JsonObject> assigned(JsonObject user, String userKey, String section, String idKey) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (!user.has(userKey)) return out;
        for (JsonElement id : user.getAsJsonArray(userKey)) {
            JsonObject o = find(data.getAsJsonArray(section), idKey, id.getAsString());
            if (o != null) out.add(o);
        }
        return out;
    }

    /** Voters of the household with that id, plus the voter with that id (walklist data). */
    private List<JsonObject> votersOf(String hholdId, String voterId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject h : allHouseholds()) {
            boolean whole = !hholdId.isEmpty() && str(h, "addr_hhold").equals(hholdId);
            for (JsonElement e : h.getAsJsonArray("voter")) {
                if (whole || (!voterId.isEmpty() && str(e.getAsJsonObject(), "voter_id").equals(voterId))) out.add(e.getAsJsonObject());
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

    /** Names, age (from dob), sex and party in words, shared by both kinds of voter. */
    private static JsonObject person(JsonObject v) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"voter_id", "namefirst", "namemiddle", "namelast", "namesuffix"}) o.addProperty(k, str(v, k));
        String age = str(v, "age");
        try {
            if (age.isEmpty()) age = String.valueOf(Period.between(LocalDate.parse(str(v, "dob")), LocalDate.now()).getYears());
        } catch (RuntimeException ignored) {
            // no usable date of birth: age stays empty
        }
        o.addProperty("age", age);
        o.addProperty("sex", word(str(v, "sex"), "F", "Female", "M", "Male", "U", "Unknown"));
        o.addProperty("party", word(str(v, "party"), "D", "Democrat", "R", "Republican", "G", "Green",
                "L", "Libertarian", "U", "Unaffiliated"));
        for (String k : new String[]{"dob", "phone", "mobile", "email"}) o.addProperty(k, str(v, k));
        return o;
    }

    private static String word(String code, String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) if (pairs[i].equalsIgnoreCase(code)) return pairs[i + 1];
        return code;
    }

    private static String partyColor(String code) {
        return word(code, "D", "#3F48CC", "R", "#ED1C24", "G", "#22B14C", "L", "#FF7F27", "U", "#7F7F7F");
    }

    /** The request's position if given and not 0,0; else the session's last telemetry fix; else null. */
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
            encodeValue(lat - lastLat, sb);
            encodeValue(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    // ---------------------------------------------------------------- directions service

    private JsonObject directions(Map<String, String> p) {
        String mode = p.containsKey("mode") ? p.get("mode").toLowerCase(Locale.US) : "driving";
        log.add("directions " + mode);
        JsonObject out = new JsonObject();
        out.add("routes", new JsonArray());
        String from = p.get("origin"), to = p.get("destination");
        if (from == null || to == null || from.trim().isEmpty() || to.trim().isEmpty()) {
            out.addProperty("status", "INVALID_REQUEST");
            return out;
        }
        double[] a, b;
        synchronized (lock) {
            a = place(from);
            b = place(to);
        }
        if (a == null || b == null) {
            out.addProperty("status", "NOT_FOUND");
            return out;
        }
        double speed = mode.equals("walking") ? WALK : mode.equals("bicycling") ? BIKE : DRIVE;

        // Block-style way: north/south to half the latitude gap, east/west all the way, then
        // north/south again; a way along one axis only is cut in two halves.
        List<double[]> pts = new ArrayList<double[]>();
        pts.add(a);
        double midLat = (a[0] + b[0]) / 2;
        boolean ns = metres(a, new double[]{b[0], a[1]}) >= 1, ew = metres(a, new double[]{a[0], b[1]}) >= 1;
        if (ns && ew) {
            pts.add(new double[]{midLat, a[1]});
            pts.add(new double[]{midLat, b[1]});
        } else {
            pts.add(new double[]{midLat, (a[1] + b[1]) / 2});
        }
        pts.add(b);

        JsonArray steps = new JsonArray();
        int totalM = 0, totalS = 0;
        String prev = null;
        String endAddress = addressAt(b);
        for (int i = 0; i + 1 < pts.size(); i++) {
            double[] s = pts.get(i), e = pts.get(i + 1);
            String dir = heading(s, e);
            int m = (int) Math.round(metres(s, e)), secs = (int) Math.round(m / speed);
            String html = prev == null ? "Head <b>" + dir + "</b>"
                    : dir.equals(prev) ? "Continue <b>" + dir + "</b>" : "Turn <b>" + turn(prev, dir) + "</b>";
            if (i + 2 == pts.size()) html += "<div style=\"font-size:0.9em\">Arrive at " + endAddress + "</div>";
            JsonObject step = new JsonObject();
            step.add("distance", pair(distanceText(m), m));
            step.add("duration", pair(durationText(secs), secs));
            step.add("start_location", location(s));
            step.add("end_location", location(e));
            step.addProperty("html_instructions", html);
            JsonObject poly = new JsonObject();
            poly.addProperty("points", encodePolyline(Arrays.asList(s, e)));
            step.add("polyline", poly);
            step.addProperty("travel_mode", mode.toUpperCase(Locale.US));
            steps.add(step);
            totalM += m;
            totalS += secs;
            prev = dir;
        }
        JsonObject leg = new JsonObject();
        leg.add("distance", pair(distanceText(totalM), totalM));
        leg.add("duration", pair(durationText(totalS), totalS));
        leg.add("start_location", location(a));
        leg.add("end_location", location(b));
        leg.addProperty("start_address", addressAt(a));
        leg.addProperty("end_address", endAddress);
        leg.add("steps", steps);
        JsonObject route = new JsonObject(), overview = new JsonObject();
        JsonArray legs = new JsonArray();
        legs.add(leg);
        route.add("legs", legs);
        overview.addProperty("points", encodePolyline(pts));
        route.add("overview_polyline", overview);
        route.addProperty("summary", "Stub route");
        out.getAsJsonArray("routes").add(route);
        out.addProperty("status", "OK");
        return out;
    }

    /** "lat,lng", or the street address (optionally followed by city etc.) of a household. */
    private double[] place(String text) {
        String[] parts = text.split(",");
        double[] q = parts.length == 2 ? latLng(parts[0], parts[1]) : null;
        if (q != null) return q;
        for (JsonObject h : allHouseholds()) {
            if (text.trim().toLowerCase(Locale.US).startsWith(str(h, "address").toLowerCase(Locale.US))) return point(h);
        }
        return null;
    }

    /** The address of a household within 15 m of the point, else the point as "lat,lng". */
    private String addressAt(double[] pt) {
        synchronized (lock) {
            for (JsonObject h : allHouseholds()) {
                if (metres(pt, point(h)) <= 15) {
                    return str(h, "address") + ", " + str(h, "city") + ", " + str(h, "state") + " " + str(h, "addr_zip");
                }
            }
        }
        return String.format(Locale.US, "%.6f,%.6f", pt[0], pt[1]);
    }

    private static String heading(double[] s, double[] e) {
        double north = e[0] - s[0], east = (e[1] - s[1]) * Math.cos(Math.toRadians(s[0]));
        if (Math.abs(north) >= Math.abs(east)) return north >= 0 ? "north" : "south";
        return east >= 0 ? "east" : "west";
    }

    /** Left or right, from the sign of the cross product of the two compass headings. */
    private static String turn(String from, String to) {
        int[] f = vector(from), t = vector(to);
        return f[0] * t[1] - f[1] * t[0] > 0 ? "left" : "right";
    }

    private static int[] vector(String dir) {
        return dir.equals("north") ? new int[]{0, 1} : dir.equals("south") ? new int[]{0, -1}
                : dir.equals("east") ? new int[]{1, 0} : new int[]{-1, 0};
    }

    private static JsonObject pair(String text, int value) {
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        o.addProperty("value", value);
        return o;
    }

    private static JsonObject location(double[] pt) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", pt[0]);
        o.addProperty("lng", pt[1]);
        return o;
    }
}
