package stubserver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * A plain stand-in for the app's own server, which can't be had. It answers the "service/..."
 * calls the app's tasks make, in the JSON shapes the app's model classes read, from the seed
 * catalogue (stubs/server/catalogue.json, or system property stub.data) plus accounts, scores and
 * purchases kept in memory. Every answer is {"header":{"code","message","count"},"data":...};
 * the WTOKEN request header names the user, and calls that need one answer HTTP 401 without it.
 */
public class WODServer {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final DateTimeFormatter SHOWN_DATE = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US);
    private static final String[] IMAGE_NAMES = {"default.png", "share.png", "qr.png", "workout.png", "plan.png"};
    private static final int[] IMAGE_COLOURS = {0x9E9E9E, 0xFF9800, 0x212121, 0x1E88E5, 0x43A047};

    private final HttpServer http;
    private final String base;
    private final Map<Integer, JsonNode> locations = new LinkedHashMap<>();
    private final Map<Integer, String> aliases = new LinkedHashMap<>();
    private final Map<Integer, JsonNode> daily = new LinkedHashMap<>();
    private final Map<String, JsonNode> plans = new LinkedHashMap<>();

    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final List<Score> scores = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private long sequence;

    /** An account, made only by registration. */
    private static final class User {
        String id, firstName, lastName, email, password, phone = "", gender = "", socialId, imageUrl, token;
        boolean fingerprint;
        final List<Integer> locations = new ArrayList<>();
        final Set<String> plans = new LinkedHashSet<>();
        final Set<String> completed = new HashSet<>();
    }

    /** One submitted score: per user, workout and day (a non-challenge workout has one day). */
    private static final class Score {
        User user;
        int workoutId, locationId, socialShare;
        LocalDate day;
        String score, comments, workoutTime;
        boolean favorite;
        long time, seq;
    }

    private WODServer(int port, File catalogueFile) throws IOException {
        JsonNode catalogue = JSON.readTree(catalogueFile);
        for (JsonNode l : catalogue.path("locations")) locations.put(l.path("id").asInt(), l);
        for (JsonNode c : catalogue.path("categories")) aliases.put(c.path("id").asInt(), c.path("alias").asText());
        for (JsonNode w : catalogue.path("workouts")) daily.put(w.path("id").asInt(), w);
        for (JsonNode p : catalogue.path("training_plans")) plans.put(p.path("id").asText(), p);
        for (int i = 0; i < IMAGE_NAMES.length; i++) images.put(IMAGE_NAMES[i], png(IMAGE_COLOURS[i]));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://localhost:" + http.getAddress().getPort() + "/";
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the stand-in on localhost at the given port and returns it. */
    public static WODServer start(int port) {
        String data = System.getProperty("stub.data", "stubs/server/catalogue.json");
        try {
            return new WODServer(port, new File(data));
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot start the stub server with catalogue " + data, e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8080);
        WODServer server = start(port);
        System.out.println("WOD stub server listening on " + server.base);
    }

    // ---- HTTP plumbing -------------------------------------------------------------------------

    /** What a handler answers: HTTP status, content type and body. */
    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) {
                reply = route(ex, body);
            }
        } catch (JsonProcessingException e) {
            reply = answer(400, "400", "Malformed JSON body", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            reply = answer(500, "500", "Server error: " + e, null, null);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(HttpExchange ex, byte[] raw) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        boolean json = raw.length > 0 && type != null && type.contains("json");
        JsonNode body = json ? JSON.readTree(raw) : JSON.createObjectNode();

        if (method.equals("GET") && path.startsWith("/images/")) {
            byte[] image = images.get(path.substring("/images/".length()));
            String imageType = image != null && image[0] == (byte) 0xFF ? "image/jpeg" : "image/png";
            return image == null ? notFound() : new Reply(200, imageType, image);
        }
        switch (method + " " + path) {
            case "GET /terms-conditions":
                return page("Terms and Conditions", "These are stand-in terms for local testing.");
            case "GET /privacy-policy":
                return page("Privacy Policy", "This stand-in keeps everything in memory and forgets it on exit.");
            case "POST /service/user/register":
                return register(body.path("user"), false);
            case "POST /service/user/social_register":
                return register(body.path("user"), true);
            case "POST /service/user/login":
                return login(body);
            case "POST /service/user/forgot_password":
                return forgotPassword(body);
            case "POST /service/user/social_login":
                return socialLogin(text(body, "social_id"), text(body, "image_url"));
            case "GET /service/user/social_login":
                return socialLogin(q.get("social_id"), null);
            default:
                break;
        }
        if (!path.startsWith("/service/")) {
            return notFound();
        }
        User user = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("WTOKEN")));
        switch (method + " " + path) {
            case "GET /service/user/getuser":
            case "POST /service/user/add_location":
            case "POST /service/user/update_user_profile":
            case "POST /service/user/update_userimage":
            case "DELETE /service/user/remove_userimage":
            case "POST /service/user/changepass":
            case "GET /service/workouts/today":
            case "GET /service/workouts/filter_workouts_with_date":
            case "POST /service/workouts/submit_score":
            case "GET /service/workouts/search":
            case "GET /service/workouts/feed":
            case "GET /service/workouts/recent":
            case "GET /service/workouts/favorite":
            case "GET /service/training_plans/getTrainingPlans":
            case "GET /service/training_plans/purchasedTrainingPlan":
            case "POST /service/training_plans/insertPurchasedTraining":
            case "POST /service/training_plans/completeWorkout":
                if (user == null) {
                    return answer(401, "401", "Unauthorized: unknown or missing token", null, null);
                }
                break;
            default:
                return notFound();
        }
        switch (path) {
            case "/service/user/getuser":
                return ok("User details", null, userData(user));
            case "/service/user/add_location":
                return addLocation(user, body, ex.getRequestHeaders().getFirst("WLOCATION"));
            case "/service/user/update_user_profile":
                return updateProfile(user, body.path("user"));
            case "/service/user/update_userimage":
                return updateImage(user, raw, type);
            case "/service/user/remove_userimage":
                images.remove(imageKey(user.imageUrl));
                user.imageUrl = null;
                return ok("Profile image removed", null, userData(user));
            case "/service/user/changepass":
                return changePassword(user, body);
            case "/service/workouts/today":
                return q.containsKey("locid") ? todaysWorkouts(user, q) : todaysCounts(user);
            case "/service/workouts/filter_workouts_with_date":
                return workoutsOnDate(user, q.get("date"));
            case "/service/workouts/submit_score":
                return submitScore(user, body);
            case "/service/workouts/search":
                return q.containsKey("workout_id") ? leaderboard(user, q) : scoredWorkouts();
            case "/service/workouts/feed":
                return leaderboard(user, q);
            case "/service/workouts/recent":
                return history(user, q, false);
            case "/service/workouts/favorite":
                return history(user, q, true);
            case "/service/training_plans/getTrainingPlans":
                return trainingPlans(user);
            case "/service/training_plans/purchasedTrainingPlan":
                return purchasedPlan(user, q.get("id"));
            case "/service/training_plans/insertPurchasedTraining":
                return insertPurchased(user, body.path("id"));
            case "/service/training_plans/completeWorkout":
                return completeWorkout(user, body);
            default:
                return notFound();
        }
    }

    // ---- user ----------------------------------------------------------------------------------

    private Reply register(JsonNode u, boolean social) {
        String email = text(u, "email");
        if (empty(email) || (social ? empty(text(u, "social_id")) : empty(text(u, "password")))) {
            return fail("400", social ? "Email and Facebook id are required" : "Email and password are required");
        }
        if (userBy(email, null) != null) {
            return fail("400", "An account with the email " + email + " already exists");
        }
        if (social && userBy(null, text(u, "social_id")) != null) {
            return fail("400", "This Facebook account is already registered");
        }
        User user = new User();
        user.id = String.valueOf(users.size() + 1);
        user.email = email.trim();
        user.firstName = orEmpty(text(u, "first_name"));
        user.lastName = orEmpty(text(u, "last_name"));
        user.phone = orEmpty(text(u, "phone_number"));
        user.gender = orEmpty(text(u, "gender")).trim();
        user.password = social ? null : text(u, "password");
        user.socialId = social ? text(u, "social_id") : null;
        user.imageUrl = empty(text(u, "image_url")) ? null : text(u, "image_url");
        for (JsonNode l : locations.values()) {
            if (l.path("default").asBoolean()) user.locations.add(l.path("id").asInt());
        }
        if (user.locations.isEmpty()) user.locations.addAll(locations.keySet());
        users.add(user);
        return ok("Registration successful", null, session(user));
    }

    private Reply login(JsonNode body) {
        User user = userBy(text(body, "email"), null);
        String password = text(body, "password");
        if (user == null) {
            return fail("401", "Invalid email or password");
        }
        if (bool(body, "authenticate") && empty(password)) {
            if (!user.fingerprint) return fail("401", "Fingerprint login is not enabled for this account");
        } else if (user.password == null || !user.password.equals(password)) {
            return fail("401", "Invalid email or password");
        } else {
            user.fingerprint = bool(body, "is_touch_id_enabled");
        }
        return ok("Login successful", null, session(user));
    }

    private Reply forgotPassword(JsonNode body) {
        String email = text(body, "email");
        return userBy(email, null) == null
                ? fail("404", "No account is registered with " + email)
                : ok("Password reset instructions have been sent to " + email, null, null);
    }

    private Reply socialLogin(String socialId, String imageUrl) {
        User user = empty(socialId) ? null : userBy(null, socialId);
        if (user == null) {
            return fail("401", "No account is linked to this Facebook login");
        }
        if (user.imageUrl == null && !empty(imageUrl)) user.imageUrl = imageUrl;
        return ok("Login successful", null, session(user));
    }

    /** The location comes from the body when it names one, else from the WLOCATION header. */
    private Reply addLocation(User user, JsonNode body, String headerLocation) {
        JsonNode u = body.has("user") ? body.get("user") : body;
        int id = -1;
        for (String field : new String[]{"location_id", "loc_id", "id"}) {
            if (id < 0) id = number(text(u, field));
        }
        if (id < 0) id = number(headerLocation);
        if (!locations.containsKey(id)) {
            return fail("400", "Unknown location");
        }
        if (!user.locations.contains(id)) user.locations.add(id);
        ObjectNode data = JSON.createObjectNode();
        data.putArray("location").add(locationJson(id));
        return ok("Location added", 1, data);
    }

    private Reply updateProfile(User user, JsonNode u) {
        if (u.has("first_name") && empty(text(u, "first_name"))) {
            return fail("400", "First name is required");
        }
        if (text(u, "first_name") != null) user.firstName = text(u, "first_name");
        if (text(u, "last_name") != null) user.lastName = text(u, "last_name");
        if (text(u, "phone_number") != null) user.phone = text(u, "phone_number");
        if (text(u, "gender") != null) user.gender = text(u, "gender").trim();
        return ok("Profile updated", null, userData(user));
    }

    private Reply updateImage(User user, byte[] raw, String type) {
        byte[] image = type == null ? null : part(raw, type, "filedata");
        if (image == null || image.length == 0) {
            return fail("400", "No image received in part 'filedata'");
        }
        images.remove(imageKey(user.imageUrl));
        String key = "user/" + user.id + "-" + (++sequence) + (image[0] == (byte) 0xFF ? ".jpg" : ".png");
        images.put(key, image);
        user.imageUrl = base + "images/" + key;
        ObjectNode data = JSON.createObjectNode().put("image_url", user.imageUrl);
        return ok("Profile image updated", null, data);
    }

    private Reply changePassword(User user, JsonNode body) {
        String password = text(body, "password");
        if (empty(password)) {
            return fail("400", "New password is required");
        }
        if (user.password != null && !user.password.equals(text(body, "old_password"))) {
            return fail("400", "The current password is incorrect");
        }
        user.password = password;
        return ok("Password changed", null, null);
    }

    // ---- workouts ------------------------------------------------------------------------------

    private Reply todaysCounts(User user) {
        ObjectNode data = JSON.createObjectNode();
        ArrayNode results = data.putArray("results");
        for (int loc : user.locations) {
            int count = 0;
            for (JsonNode w : daily.values()) {
                if (w.path("loc_id").asInt() == loc && activeOn(w, today())) count++;
            }
            results.add(JSON.createObjectNode().put("location_id", loc)
                    .put("location_name", locations.get(loc).path("name").asText()).put("count", count));
        }
        return ok("Today's workout counts", results.size(), data);
    }

    private Reply todaysWorkouts(User user, Map<String, String> q) {
        int loc = number(q.get("locid"));
        if (!locations.containsKey(loc)) {
            return fail("400", "Unknown location");
        }
        Set<Integer> wanted = new LinkedHashSet<>();
        Matcher m = Pattern.compile("\\d+").matcher(orEmpty(q.get("categories")));
        while (m.find()) wanted.add(Integer.parseInt(m.group()));
        if (wanted.isEmpty()) wanted.addAll(aliases.keySet());
        ObjectNode data = JSON.createObjectNode();
        int total = 0;
        for (int category : wanted) {
            if (!aliases.containsKey(category)) continue;
            ArrayNode list = JSON.createArrayNode();
            for (JsonNode w : sorted(daily.values())) {
                if (w.path("loc_id").asInt() == loc && w.path("category").asInt() == category && activeOn(w, today())) {
                    list.add(workoutJson(w, user, today(), null));
                }
            }
            total += list.size();
            ObjectNode slot = data.putObject(String.valueOf(category)).put("alias", aliases.get(category));
            slot.set("workouts", list);
        }
        return ok("Today's workouts", total, data);
    }

    private Reply workoutsOnDate(User user, String date) {
        LocalDate day;
        try {
            day = LocalDate.parse(orEmpty(date).trim().substring(0, Math.min(10, orEmpty(date).trim().length())));
        } catch (RuntimeException e) {
            return fail("400", "Invalid date, expected yyyy-MM-dd");
        }
        ObjectNode data = JSON.createObjectNode();
        ArrayNode list = data.putArray("workout_list");
        for (JsonNode w : sorted(daily.values())) {
            if (user.locations.contains(w.path("loc_id").asInt()) && activeOn(w, day)) {
                list.add(workoutJson(w, user, day, null));
            }
        }
        return ok("Workouts on " + day, list.size(), data);
    }

    private Reply submitScore(User user, JsonNode body) {
        int workoutId = number(text(body, "workout_id"));
        JsonNode w = daily.get(workoutId);
        if (w == null) {
            return fail("400", "Unknown workout");
        }
        if (empty(text(body, "score"))) {
            return fail("400", "Score is required");
        }
        long time = utcMillis(text(body, "workout_date"));
        LocalDate submitted = Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate();
        Score s = new Score();
        s.user = user;
        s.workoutId = workoutId;
        s.day = isChallenge(w) ? submitted : scheduledDay(w);
        s.score = text(body, "score").trim();
        s.comments = orEmpty(text(body, "comments"));
        s.workoutTime = orEmpty(text(body, "workout_time"));
        s.locationId = body.has("location_id") ? number(text(body, "location_id")) : w.path("loc_id").asInt();
        s.socialShare = Math.max(0, number(text(body, "social_share_id")));
        s.favorite = bool(body, "is_favorite") || bool(body, "isis_favorite");
        s.time = time;
        s.seq = ++sequence;
        scores.removeIf(old -> old.user == user && old.workoutId == workoutId && old.day.equals(s.day));
        scores.add(s);
        return ok("Score submitted", null, null);
    }

    /** The workouts that have scores, newest score first, for the leaderboard's spinner. */
    private Reply scoredWorkouts() {
        ObjectNode data = JSON.createObjectNode();
        ArrayNode list = data.putArray("workouts");
        Set<Integer> seen = new HashSet<>();
        for (Score s : newestFirst(scores)) {
            if (!seen.add(s.workoutId)) continue;
            list.add(leaderboardWorkout(daily.get(s.workoutId)));
        }
        return ok("Workouts with scores", list.size(), data);
    }

    /**
     * Ranked best score per user, paged. The feed pages the same list, since the app shows the
     * leaderboard's first page as the feed's first page and appends the feed's pages to it.
     */
    private Reply leaderboard(User user, Map<String, String> q) {
        JsonNode w = daily.get(number(q.get("workout_id")));
        if (w == null) {
            return fail("400", "Unknown workout");
        }
        int loc = q.containsKey("location_id") ? number(q.get("location_id")) : -1;
        List<Score> rows = new ArrayList<>();
        for (Score s : ranked(w)) {
            if (s.workoutId == w.path("id").asInt() && (loc < 0 || s.locationId == loc)) rows.add(s);
        }
        Set<User> seen = new HashSet<>();
        rows.removeIf(s -> !seen.add(s.user));
        ObjectNode entry = leaderboardWorkout(w);
        entry.set("workout", workoutJson(w, user, isChallenge(w) ? today() : scheduledDay(w), null));
        ArrayNode list = entry.putArray("users");
        for (Score s : page(rows, q)) list.add(userEntry(s, w));
        for (Score s : rows) {
            String top = "M".equalsIgnoreCase(s.user.gender) ? "male_top_score_user" : "female_top_score_user";
            if (!entry.has(top) && s.user.gender.matches("(?i)[MF]")) entry.set(top, userEntry(s, w));
        }
        ObjectNode data = JSON.createObjectNode();
        data.putArray("workouts").add(entry);
        return ok("Leaderboard", rows.size(), data);
    }

    /** The user's scored workouts newest first, or the favourite ones (latest score per workout). */
    private Reply history(User user, Map<String, String> q, boolean favourites) {
        List<Score> rows = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();
        for (Score s : newestFirst(scores)) {
            if (s.user != user || (favourites && (!seen.add(s.workoutId) || !s.favorite))) continue;
            rows.add(s);
        }
        ObjectNode data = JSON.createObjectNode();
        ArrayNode list = data.putArray("result");
        for (Score s : page(rows, q)) {
            list.add(workoutJson(daily.get(s.workoutId), user, s.day, null).put("workout_date", s.time));
        }
        return ok(favourites ? "Favourite workouts" : "Recent workouts", rows.size(), data);
    }

    // ---- training plans ------------------------------------------------------------------------

    private Reply trainingPlans(User user) {
        ObjectNode data = JSON.createObjectNode();
        ArrayNode available = data.putArray("available_plans");
        ArrayNode purchased = data.putArray("purchased_plans");
        for (JsonNode p : plans.values()) {
            (user.plans.contains(p.path("id").asText()) ? purchased : available).add(planJson(p));
        }
        return ok("Training plans", plans.size(), data);
    }

    private Reply purchasedPlan(User user, String id) {
        JsonNode plan = plans.get(orEmpty(id));
        if (plan == null) {
            return fail("404", "Unknown training plan");
        }
        if (!user.plans.contains(id)) {
            return fail("403", "This training plan has not been purchased");
        }
        ObjectNode data = JSON.createObjectNode();
        ArrayNode list = data.putArray("workout_list");
        for (JsonNode g : plan.path("workout_groups")) {
            ObjectNode group = list.addObject()
                    .put("workout_name", g.path("workout_name").asText())
                    .put("description", g.path("description").asText())
                    .put("group_name", g.path("group_name").asText())
                    .put("starting_date", shown(today().plusDays(g.path("start_offset").asInt())))
                    .put("ending_date", shown(today().plusDays(g.path("end_offset").asInt())));
            ArrayNode workouts = group.putArray("workouts");
            for (JsonNode w : g.path("workouts")) workouts.add(workoutJson(w, user, null, id));
        }
        return ok(plan.path("name").asText(), list.size(), data);
    }

    private Reply insertPurchased(User user, JsonNode ids) {
        int known = 0;
        for (JsonNode id : ids.isArray() ? ids : JSON.createArrayNode().add(ids)) {
            if (plans.containsKey(id.asText())) {
                user.plans.add(id.asText());
                known++;
            }
        }
        return known > 0 ? ok("Purchases recorded", known, null) : fail("400", "No known training plan in the request");
    }

    private Reply completeWorkout(User user, JsonNode body) {
        String planId = orEmpty(text(body, "id"));
        int workoutId = number(text(body, "workout_id"));
        if (!user.plans.contains(planId)) {
            return fail("403", "This training plan has not been purchased");
        }
        for (JsonNode g : plans.get(planId).path("workout_groups")) {
            for (JsonNode w : g.path("workouts")) {
                if (w.path("id").asInt() == workoutId) {
                    user.completed.add(planId + "/" + workoutId);
                    return ok("Workout completed", null, null);
                }
            }
        }
        return fail("400", "Workout " + workoutId + " is not part of this plan");
    }

    // ---- JSON shapes ---------------------------------------------------------------------------

    private ObjectNode session(User user) {
        user.token = UUID.randomUUID().toString();
        tokens.put(user.token, user);
        return userData(user);
    }

    /** WODUser: the user, their current token and the share and QR image URLs. */
    private ObjectNode userData(User user) {
        ObjectNode data = JSON.createObjectNode();
        ObjectNode u = data.putObject("user")
                .put("user_id", user.id).put("first_name", user.firstName).put("last_name", user.lastName)
                .put("email", user.email).put("gender", user.gender).put("phone_number", user.phone)
                .put("image_url", user.imageUrl != null ? user.imageUrl : base + "images/default.png");
        if (user.socialId != null) u.put("social_user_id", user.socialId);
        ArrayNode locs = u.putArray("location");
        for (int id : user.locations) locs.add(locationJson(id));
        return data.put("token", user.token)
                .put("workout_share_image_url", base + "images/share.png")
                .put("qr_image", base + "images/qr.png");
    }

    private ObjectNode locationJson(int id) {
        return JSON.createObjectNode().put("location_id", id)
                .put("location_name", locations.get(id).path("name").asText());
    }

    /** WODWorkouts as seen by the user on the given day (or as part of a plan when planId is set). */
    private ObjectNode workoutJson(JsonNode w, User user, LocalDate day, String planId) {
        ObjectNode o = (ObjectNode) expandUrls(w.deepCopy());
        o.remove(Arrays.asList("category", "day_offset", "end_offset"));
        int loc = w.path("loc_id").asInt();
        o.put("id", w.path("id").asText()).put("loc_id", String.valueOf(loc)).put("primary_loc_id", String.valueOf(loc))
                .put("location_name", locations.containsKey(loc) ? locations.get(loc).path("name").asText() : "")
                .put("description", w.path("description").asText())
                .put("is_challenge", isChallenge(w)).put("timer", w.path("timer").asBoolean())
                .put("is_todays_workout", today().equals(day));
        if (!o.has("sort_order")) o.put("sort_order", "1");
        if (planId == null) {
            o.put("workout_date", day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
            if (isChallenge(w)) {
                o.put("starting_date", shown(today().plusDays(w.path("day_offset").asInt())))
                        .put("ending_date", shown(today().plusDays(w.path("end_offset").asInt())));
            }
        }
        Score s = planId != null ? null : scoreOf(user, w, day);
        boolean done = planId != null ? user.completed.contains(planId + "/" + w.path("id").asText()) : s != null;
        o.put("status", done ? 1 : 0)
                .put("score", s != null ? s.score : "")
                .put("comments", s != null ? s.comments : "")
                .put("workout_time", s != null ? s.workoutTime : "")
                .put("is_favorite", s != null && s.favorite ? 1 : 0);
        return o;
    }

    private ObjectNode leaderboardWorkout(JsonNode w) {
        int loc = w.path("loc_id").asInt();
        return JSON.createObjectNode()
                .put("workout_id", w.path("id").asInt()).put("workout_name", w.path("name").asText())
                .put("location_id", loc).put("location_name", locations.get(loc).path("name").asText())
                .put("is_challenge", isChallenge(w));
    }

    /** WODLeaderboardUserDetails for one score; a challenge adds the user's score of today. */
    private ObjectNode userEntry(Score s, JsonNode w) {
        ObjectNode o = JSON.createObjectNode().put("user_id", s.user.id)
                .put("user_username", (s.user.firstName + " " + s.user.lastName).trim())
                .put("user_image", s.user.imageUrl != null ? s.user.imageUrl : base + "images/default.png")
                .put("gender", s.user.gender)
                .put("scoring_type", w.path("scoring_type").asText())
                .put("scoring_unit", w.path("scoring_unit").asText())
                .put("score", s.score).put("comments", s.comments).put("workout_time", s.workoutTime)
                .put("social_share_id", s.socialShare).put("is_favorite", s.favorite ? 1 : 0);
        Score todays = isChallenge(w) ? scoreOf(s.user, w, today()) : null;
        if (todays != null) o.put("today_score", todays.score);
        return o;
    }

    private ObjectNode planJson(JsonNode p) {
        int members = 0;
        for (User u : users) if (u.plans.contains(p.path("id").asText())) members++;
        ObjectNode o = JSON.createObjectNode();
        String[] fields = {"id", "name", "description", "price", "image_url", "video_url", "groups", "location"};
        for (String field : fields) {
            o.put(field, expandUrl(p.path(field).asText()));
        }
        o.put("members_count", String.valueOf(members));
        ArrayNode workouts = o.putArray("workouts");
        for (JsonNode g : p.path("workout_groups")) {
            workouts.addObject().put("name", g.path("workout_name").asText())
                    .put("description", g.path("description").asText());
        }
        return o;
    }

    private Reply ok(String message, Integer count, JsonNode data) {
        return answer(200, "200", message, count, data);
    }

    private Reply fail(String code, String message) {
        return answer(200, code, message, null, null);
    }

    private static Reply answer(int status, String code, String message, Integer count, JsonNode data) {
        ObjectNode o = JSON.createObjectNode();
        ObjectNode header = o.putObject("header").put("code", code).put("message", message);
        header.put("count", String.valueOf(count != null ? count : data != null ? 1 : 0));
        if (data != null) o.set("data", data);
        try {
            return new Reply(status, "application/json;charset=UTF-8", JSON.writeValueAsBytes(o));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Reply page(String title, String text) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
        return new Reply(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return answer(404, "404", "Not found", null, null);
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static LocalDate today() {
        return LocalDate.now();
    }

    private static boolean isChallenge(JsonNode w) {
        return w.path("is_challenge").asBoolean();
    }

    private static LocalDate scheduledDay(JsonNode w) {
        return today().plusDays(w.path("day_offset").asInt());
    }

    private static boolean activeOn(JsonNode w, LocalDate day) {
        long offset = day.toEpochDay() - today().toEpochDay();
        int first = w.path("day_offset").asInt();
        return offset >= first && offset <= w.path("end_offset").asInt(first);
    }

    private static String shown(LocalDate day) {
        return SHOWN_DATE.format(day);
    }

    private static List<JsonNode> sorted(Iterable<JsonNode> workouts) {
        List<JsonNode> list = new ArrayList<>();
        workouts.forEach(list::add);
        list.sort(Comparator.comparingInt((JsonNode w) -> w.path("category").asInt())
                .thenComparingInt(w -> number(w.path("sort_order").asText())));
        return list;
    }

    /** The user's score for the workout: on that day for a challenge, else its only one. */
    private Score scoreOf(User user, JsonNode w, LocalDate day) {
        for (Score s : scores) {
            boolean sameDay = !isChallenge(w) || s.day.equals(day);
            if (s.user == user && s.workoutId == w.path("id").asInt() && sameDay) return s;
        }
        return null;
    }

    private static List<Score> newestFirst(List<Score> scores) {
        List<Score> list = new ArrayList<>(scores);
        list.sort(Comparator.comparingLong((Score s) -> s.time).thenComparingLong(s -> s.seq).reversed());
        return list;
    }

    /** Best first: time scores lowest, "None" scores earliest, others highest; ties go to the earlier. */
    private List<Score> ranked(JsonNode w) {
        String unit = w.path("scoring_unit").asText();
        boolean time = unit.equalsIgnoreCase("Time");
        Comparator<Score> byValue = Comparator.comparingDouble(s -> time ? value(s.score, true)
                : -value(s.score, false));
        Comparator<Score> byTime = Comparator.comparingLong((Score s) -> s.time).thenComparingLong(s -> s.seq);
        List<Score> list = new ArrayList<>(scores);
        list.sort(unit.equalsIgnoreCase("None") ? byTime : byValue.thenComparing(byTime));
        return list;
    }

    /** "mm.ss" / "h:mm:ss" for time, "rounds+reps", or a plain number; unreadable ranks last. */
    private static double value(String score, boolean time) {
        try {
            if (time) {
                double v = 0;
                for (String part : score.split("[.:]")) v = v * 60 + Double.parseDouble(part.trim());
                return v;
            }
            if (score.contains("+")) {
                String[] parts = score.split("\\+");
                return Double.parseDouble(parts[0].trim()) * 1000 + Double.parseDouble(parts[1].trim());
            }
            return Double.parseDouble(score.replaceAll("[^0-9.\\-]", ""));
        } catch (RuntimeException e) {
            return time ? Double.MAX_VALUE : -Double.MAX_VALUE;
        }
    }

    private static <T> List<T> page(List<T> rows, Map<String, String> q) {
        int start = Math.max(0, number(q.get("start")));
        int pageSize = q.containsKey("rows") ? number(q.get("rows")) : 20;
        int end = Math.min(rows.size(), start + Math.max(0, pageSize));
        return start >= end ? new ArrayList<T>() : rows.subList(start, end);
    }

    /** The score's time as sent by the app: a UTC "yyyy-MM-dd HH:mm:ss" (leniently), else now. */
    private static long utcMillis(String when) {
        if (when != null) {
            String s = when.trim().replace('T', ' ');
            try {
                if (s.matches("\\d{9,}")) return Long.parseLong(s);
                s = s.length() == 10 ? s + " 00:00:00" : s.length() == 16 ? s + ":00"
                        : s.substring(0, Math.min(19, s.length()));
                return LocalDateTime.parse(s, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                        .toInstant(ZoneOffset.UTC).toEpochMilli();
            } catch (RuntimeException ignored) {
                // falls through to now
            }
        }
        return System.currentTimeMillis();
    }

    private User userBy(String email, String socialId) {
        for (User u : users) {
            if (email != null && email.trim().equalsIgnoreCase(u.email)) return u;
            if (socialId != null && socialId.equals(u.socialId)) return u;
        }
        return null;
    }

    private JsonNode expandUrls(JsonNode node) {
        if (node.isObject()) {
            for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> e = it.next();
                if (e.getValue().isTextual()) ((ObjectNode) node).put(e.getKey(), expandUrl(e.getValue().asText()));
                else expandUrls(e.getValue());
            }
        } else if (node.isArray()) {
            node.forEach(this::expandUrls);
        }
        return node;
    }

    /** Catalogue URLs starting with "/" are served here. */
    private String expandUrl(String value) {
        return value.startsWith("/") ? base + value.substring(1) : value;
    }

    private String imageKey(String url) {
        return url != null && url.startsWith(base + "images/user/") ? url.substring((base + "images/").length()) : "";
    }

    private static String text(JsonNode node, String field) {
        JsonNode v = node.get(field);
        return v == null || v.isNull() || v.isContainerNode() ? null : v.asText();
    }

    private static boolean bool(JsonNode node, String field) {
        JsonNode v = node.get(field);
        return v != null && (v.asBoolean() || "1".equals(v.asText()));
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** The bytes of the named part of a multipart/form-data body, or null. */
    private static byte[] part(byte[] body, String contentType, String name) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!m.find()) return null;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String chunk : all.split(Pattern.quote("--" + m.group(1)))) {
            int headerEnd = chunk.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !chunk.substring(0, headerEnd).contains("name=\"" + name + "\"")) continue;
            String content = chunk.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    /** A 48x48 PNG: one filled circle of the given colour on transparent. */
    private static byte[] png(int rgb) {
        int size = 48;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            pixels.write(0);
            for (int x = 0; x < size; x++) {
                double dx = x - size / 2.0 + 0.5, dy = y - size / 2.0 + 0.5;
                boolean in = dx * dx + dy * dy <= (size / 2.0 - 1) * (size / 2.0 - 1);
                pixels.write(rgb >> 16 & 0xFF);
                pixels.write(rgb >> 8 & 0xFF);
                pixels.write(rgb & 0xFF);
                pixels.write(in ? 0xFF : 0);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(pixels.toByteArray());
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) idat.write(buffer, 0, deflater.deflate(buffer));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 6, 0, 0, 0});
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, data.length);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        writeInt(out, crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, long v) {
        for (int shift = 24; shift >= 0; shift -= 8) out.write((int) (v >> shift) & 0xFF);
    }
}
