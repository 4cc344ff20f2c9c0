/*
 * Serves the app's backend paths, an S3-style bucket and Google Maps-style place, geocode and
 * route paths, all from in-memory state built from a JSON seed; where it copies AWS S3 and the
 * Google Maps web services, it checks less and returns less than they do.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Stand-in for the backend of the obvalin agent app, which can't be had. It keeps agents, their
 * duty status and path, tasks with their content, offers, availability, earnings, wallet and
 * Stripe details in memory, loaded from a seed a dispatcher would write (seed.json beside this
 * package: agents with e-mail and password, tasks dated by "day_offset" from today, places, teams,
 * languages), and answers every path of obvalin.retrofit2.ApiInterface from that state, plus the
 * Google Places, geocoding and directions paths the maps clients call, and, in place of AWS S3, the fleet's
 * bucket "obvalin" that AppManager.uploadFile puts files in (path-style, under /obvalin/).
 *
 * <p>Every answer is HTTP 200 with {"status", "message", "data"}: 200 success, 202 task deleted,
 * 400 bad request, 401 unknown access token, 402 refused with a message, 403 no Stripe account
 * (obvalin.appdata.Codes.StatusCode).
 *
 * <p>How a test points the app at it: start it ({@code ObvalinServer.start(seedFile)} or
 * {@code ObvalinServer.start()} for stubs/server/seed.json), then, before the first request,
 * write to the SharedPreferences file "obvalin_agent_prefs" the string
 * {@code obvalin_app_mode = "MANUAL"} and {@code obvalin_app_manual_mode = server.url()} (as the
 * login screen's manual-server dialog does), and set the system properties
 * {@code obvalin.maps_base_url} and {@code obvalin.directions_base_url} to {@code server.url()} for
 * the place search and directions clients of RestClient. RestClient builds each client once per
 * process, so one server serves a whole test run. The system property {@code obvalin.s3_endpoint}
 * set to {@code server.url()} without its last slash sends the uploads here.
 */
public class ObvalinServer {

  static final int SUCCESS = 200, TASK_DELETED = 202, REQUEST_ERROR = 400, INVALID_TOKEN = 401,
      SHOW_ERROR = 402, STRIPE_ERROR = 403;
  static final int ASSIGNED = 1, ACKNOWLEDGED = 2, ACCEPTED = 3, STARTED = 4, ARRIVED = 5,
      SUCCESSFUL = 6, PARTIAL = 7, FAILED = 8, DECLINED = 9, CANCELED = 10;
  static final DateTimeFormatter SERVER_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
  static final DateTimeFormatter ISO_UTC =
      DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
  /** Task keys only this server reads; they are left out of what the app gets. */
  private static final String[] SERVER_KEYS = {"fleet_id", "offered_to", "declined_by",
      "freelancer", "otp", "day_offset", "time", "deleted", "calls", "completed_at",
      "offer_seconds"};

  /** An agent as the dispatcher set them up and as they changed themselves. */
  static class Agent {
    int fleetId;
    int status = 1;
    String email, password, token, username, firstName, lastName, phone, countryCode, team;
    String imageUrl, transportType = "0", transportDesc, license, color, otp, deviceToken;
    boolean online;
    int consent, hideFlag, faceAuth, signupStatus;
    JsonObject settings = new JsonObject();
    JsonArray signupFields = new JsonArray();
    String templateName;
    boolean signupEditable = true;
    final List<double[]> path = new ArrayList<>();
    final List<JsonObject> transactions = new ArrayList<>();
    final Map<String, JsonArray> availability = new HashMap<>();
    final Map<DayOfWeek, JsonArray> weeklyAvailability = new HashMap<>();
    final List<Map<String, String>> requests = new ArrayList<>();
    JsonObject stripe;
    final List<String> stripeDocuments = new ArrayList<>();
  }

  private final StubServer http = new StubServer();
  private final Gson gson = new Gson();
  private final Random random = new Random();
  final List<Agent> agents = new ArrayList<>();
  final List<JsonObject> tasks = new ArrayList<>();
  private final Map<String, byte[]> files = new HashMap<>();
  /** The fleet's S3 key pair, which its agents get in the fleet info, and the bucket's objects. */
  private final JsonObject s3Keys = new JsonObject();
  private final Map<String, byte[]> objects = new HashMap<>();
  private JsonObject seed = new JsonObject();
  private long nextId = 1000;

  /** Starts a server with stubs/server/seed.json (else the seed.json beside this class). */
  public static ObvalinServer start() throws IOException {
    File file = new File("stubs/server/seed.json");
    InputStream in = ObvalinServer.class.getResourceAsStream("seed.json");
    if (file.exists() || in == null) {
      return start(file.exists() ? file : null);
    }
    try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
      return new ObvalinServer().load(JsonParser.parseReader(reader).getAsJsonObject()).listen();
    }
  }

  /** Starts a server with the given seed file; null starts it empty. */
  public static ObvalinServer start(File seed) throws IOException {
    JsonObject json = seed == null ? new JsonObject()
        : JsonParser.parseString(Files.readString(seed.toPath())).getAsJsonObject();
    return new ObvalinServer().load(json).listen();
  }

  /** Serves stubs/server/seed.json as changed by edit, so that a test starts from its own state. */
  public static ObvalinServer start(java.util.function.Consumer<JsonObject> edit) throws IOException {
    JsonObject json = JsonParser.parseString(Files.readString(new File("stubs/server/seed.json").toPath()))
        .getAsJsonObject();
    edit.accept(json);
    return new ObvalinServer().load(json).listen();
  }

  /** Serves the seed (the file given, else stubs/server/seed.json) until the process ends. */
  public static void main(String[] args) throws IOException {
    ObvalinServer server = args.length > 0 ? start(new File(args[0])) : start();
    System.out.println("obvalin backend stand-in at " + server.url());
  }

  public String url() {
    return http.url();
  }

  public void stop() {
    http.stop();
  }

  /** The requests served so far, oldest first. */
  public List<Request> requests() {
    return http.requests();
  }

  /** The task with this job id as the server holds it (a copy), or null. */
  public synchronized JsonObject task(long jobId) {
    JsonObject task = findTask(String.valueOf(jobId));
    return task == null ? null : task.deepCopy();
  }

  /** The one-time code last sent to the agent with this e-mail (sign-up), or null. */
  public synchronized String otpOf(String email) {
    Agent agent = byEmail(email);
    return agent == null ? null : agent.otp;
  }

  // ---------------------------------------------------------------- seed

  private ObvalinServer load(JsonObject json) {
    seed = json;
    s3Keys.addProperty("accessKey", "AKIA" + Long.toHexString(random.nextLong()).toUpperCase(Locale.ENGLISH));
    s3Keys.addProperty("secretKey", UUID.randomUUID().toString());
    LocalDate today = LocalDate.now();
    for (JsonElement e : array(json, "agents")) {
      JsonObject a = e.getAsJsonObject();
      Agent agent = new Agent();
      agent.fleetId = a.get("fleet_id").getAsInt();
      agent.email = str(a, "email");
      agent.password = str(a, "password");
      agent.username = str(a, "username");
      agent.firstName = str(a, "first_name");
      agent.lastName = str(a, "last_name");
      agent.phone = str(a, "phone");
      agent.countryCode = str(a, "country_code");
      agent.team = str(a, "team");
      agent.status = a.has("status") ? a.get("status").getAsInt() : 1;
      agent.consent = a.has("consent") ? a.get("consent").getAsInt() : 1;
      agent.online = a.has("online") && a.get("online").getAsBoolean();
      agent.transportType = a.has("transport_type") ? str(a, "transport_type") : "0";
      agent.transportDesc = str(a, "transport_desc");
      agent.license = str(a, "license");
      agent.color = str(a, "color");
      if (a.has("settings")) {
        agent.settings = a.getAsJsonObject("settings");
      }
      for (JsonElement t : array(a, "transactions")) {
        JsonObject given = t.getAsJsonObject();
        addTransaction(agent, str(given, "reference_id"), num(given, "transaction_type"),
            given.get("amount").getAsDouble(), str(given, "description"),
            str(given, "creation_datetime"), num(given, "wallet_type"));
      }
      agents.add(agent);
    }
    for (JsonElement e : array(json, "tasks")) {
      JsonObject task = e.getAsJsonObject().deepCopy();
      String when = today.plusDays(task.has("day_offset") ? task.get("day_offset").getAsInt() : 0)
          + " " + (task.has("time") ? str(task, "time") : "09:00:00");
      if (!task.has("pickupDateTime")) {
        task.addProperty("pickupDateTime", when);
      }
      if (!task.has("deliveryDateTime")) {
        task.addProperty("deliveryDateTime", when);
      }
      if (!task.has("jobNumber")) {
        task.addProperty("jobNumber", nextId);
      }
      nextId = Math.max(nextId, task.get("jobNumber").getAsLong() + 1);
      prepare(task);
      tasks.add(task);
    }
    return this;
  }

  /** Fills what every task carries: status, fields and history. */
  private void prepare(JsonObject task) {
    if (!task.has("statusValue")) {
      task.addProperty("statusValue", task.has("fleet_id") ? "1" : "0");
    }
    if (!task.has("fields")) {
      task.add("fields", new JsonObject());
    }
    JsonObject fields = task.getAsJsonObject("fields");
    for (String key : new String[] {"customFields", "optionalFields"}) {
      if (!fields.has(key)) {
        fields.add(key, new JsonArray());
      }
    }
    if (!task.has("history")) {
      task.add("history", new JsonArray());
    }
    long now = System.currentTimeMillis();
    if (!task.has("createdTime")) {
      task.addProperty("createdTime", now);
    }
    task.addProperty("updatedTime", now);
  }

  private ObvalinServer listen() throws IOException {
    session();
    signup();
    duty();
    taskRoutes();
    contentRoutes();
    scheduleAndMoney();
    maps();
    // The background-check pages BackgroundCheckActivity and AuthorizationActivity show.
    http.route("checker/", r -> ("<html><body><h3>Background check "
        + r.path.substring(r.path.lastIndexOf('/') + 1) + "</h3><p>" + r.get("company_name", "")
        + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    http.route("files/", r -> files.containsKey(r.path) ? files.get(r.path)
        : new Reply(404, StubServer.error(404, "No such file")));
    open("obvalin/", this::s3);
    http.start();
    return this;
  }

  /**
   * The bucket: PUT keeps an object signed with the fleet's access key and answers the MD5 of its
   * bytes as ETag (the client checks it); GET serves it, the objects being public-read.
   */
  private Object s3(Request r) {
    String key = r.path.substring("/obvalin/".length());
    if (r.method.equals("GET")) {
      // A GET returns the stored bytes with no ETag, Last-Modified or Content-Type header,
      // although S3 sends these with every object it serves. A Content-Type given on the PUT is
      // not kept.
      return objects.containsKey(key) ? objects.get(key)
          : s3Error(404, "NoSuchKey", "The specified key does not exist.");
    }
    // Only the access key named in the Credential scope is compared. S3 recomputes the Signature
    // Version 4 from the secret key, the signed headers and the date, and refuses a mismatch. Here
    // any signature passes, and the secret key handed out in the fleet info is never read.
    if (!r.headers.getOrDefault("authorization", "").contains("Credential=" + str(s3Keys, "accessKey") + "/")) {
      return s3Error(403, "InvalidAccessKeyId", "The AWS Access Key Id you provided does not exist in our records.");
    }
    // Signed as a stream, the body comes as aws-chunked: "<hex size>;chunk-signature=<sig>\r\n",
    // the data and "\r\n" per chunk, ending with an empty chunk.
    byte[] bytes = r.body;
    if (r.headers.getOrDefault("x-amz-content-sha256", "").startsWith("STREAMING-")) {
      String chunks = new String(r.body, StandardCharsets.ISO_8859_1);
      StringBuilder data = new StringBuilder();
      // Each chunk's hex size is parsed and its data copied, but the chunk-signature after the
      // semicolon is skipped. S3 verifies every chunk signature in the chain.
      for (int at = 0, size; (size = Integer.parseInt(chunks.substring(at, chunks.indexOf(';', at)), 16)) > 0; ) {
        int start = chunks.indexOf("\r\n", at) + 2;
        data.append(chunks, start, start + size);
        at = start + size + 2;
      }
      bytes = data.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
    objects.put(key, bytes);
    try {
      String md5 = String.format("%032x", new java.math.BigInteger(1,
          java.security.MessageDigest.getInstance("MD5").digest(bytes)));
      return new Reply(200, new byte[0]).header("ETag", "\"" + md5 + "\"");
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  private static Reply s3Error(int code, String error, String message) {
    // S3 error documents also carry RequestId and HostId elements, and often the Key or access key
    // involved. These give only Code and Message.
    return new Reply(code, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + error
        + "</Code><Message>" + message + "</Message></Error>").getBytes(StandardCharsets.UTF_8))
        .header("Content-Type", "application/xml");
  }

  // ---------------------------------------------------------------- plumbing

  interface AgentHandler {
    Object handle(Request request, Agent agent);
  }

  private void open(String path, StubServer.Handler handler) {
    http.route(path, r -> {
      synchronized (this) {
        return handler.handle(r);
      }
    });
  }

  /** A path that needs the access token of a known agent. */
  private void authed(String path, AgentHandler handler) {
    open(path, r -> {
      Agent agent = byToken(r.get("access_token", r.get("fleet_access_token")));
      Object answer = agent == null ? expired() : handler.handle(r, agent);
      // A change sent from the app's offline store names its record, which the app then drops.
      if (r.get("app_id") != null && answer instanceof Map) {
        ((Map<String, Object>) answer).put("app_id", r.get("app_id"));
      }
      return answer;
    });
  }

  static Map<String, Object> ok(String message, Object data) {
    Map<String, Object> map = StubServer.error(SUCCESS, message);
    map.put("data", data == null ? new JsonObject() : data);
    return map;
  }

  static Map<String, Object> expired() {
    return StubServer.error(INVALID_TOKEN, "Your session has expired. Please log in again.");
  }

  static Map<String, Object> refuse(String message) {
    return StubServer.error(SHOW_ERROR, message);
  }

  static Map<String, Object> missing(Request r, String... keys) {
    for (String key : keys) {
      if (r.get(key) == null || r.get(key).isEmpty()) {
        return StubServer.error(REQUEST_ERROR, "Missing parameter: " + key);
      }
    }
    return null;
  }

  private Agent byToken(String token) {
    for (Agent agent : agents) {
      if (token != null && token.equals(agent.token)) {
        return agent;
      }
    }
    return null;
  }

  private Agent byEmail(String email) {
    for (Agent agent : agents) {
      if (agent.email != null && agent.email.equalsIgnoreCase(email == null ? "" : email.trim())) {
        return agent;
      }
    }
    return null;
  }

  private static JsonArray array(JsonObject json, String key) {
    return json != null && json.has(key) && json.get(key).isJsonArray() ? json.getAsJsonArray(key)
        : new JsonArray();
  }

  private static String str(JsonObject json, String key) {
    return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
  }

  private static int num(JsonObject json, String key) {
    try {
      return Integer.parseInt(str(json, key));
    } catch (Exception e) {
      return 0;
    }
  }

  private static JsonArray parseArray(String text) {
    try {
      JsonElement json = JsonParser.parseString(text);
      return json.isJsonArray() ? json.getAsJsonArray() : new JsonArray();
    } catch (Exception e) {
      return new JsonArray();
    }
  }

  private static String now() {
    return LocalDateTime.now().format(SERVER_TIME);
  }

  /** Keeps an uploaded file and gives the URL it is served at. */
  private String keep(byte[] bytes, String name) {
    String path = "/files/" + UUID.randomUUID() + "-" + name;
    files.put(path, bytes);
    return url() + path.substring(1);
  }

  private String keepUpload(Request r, String part) {
    byte[] bytes = r.files.get(part);
    return bytes == null ? null : keep(bytes, part);
  }

  // ---------------------------------------------------------------- agents

  /** The agent as the app's FleetInfo reads it (its own field names). */
  private JsonObject fleetInfo(Agent a) {
    JsonObject info = new JsonObject();
    info.addProperty("name", String.valueOf(a.fleetId));
    info.addProperty("code", a.token);
    info.addProperty("fleetId", a.status);
    // The app reads FleetInfo's email as the phone and its phone as the e-mail (ProfileActivity,
    // CreateTaskActivity).
    info.addProperty("email", a.phone);
    info.addProperty("phone", a.email);
    info.addProperty("tagline", a.username);
    info.addProperty("surname", a.lastName);
    info.addProperty("middleName", a.firstName);
    info.addProperty("zipCode", a.imageUrl);
    info.addProperty("tag", a.transportType);
    info.addProperty("label", a.transportDesc);
    info.addProperty("token", a.color);
    info.addProperty("notes", a.license);
    info.addProperty("reference", a.online ? "1" : "0");
    info.addProperty("stateFlag", a.consent);
    info.addProperty("hideFlag", a.hideFlag);
    info.addProperty("faceAuthStatus", a.faceAuth);
    info.addProperty("profileImageStatus", a.imageUrl == null ? 0 : 1);
    info.addProperty("signupStatus", a.signupStatus);
    info.addProperty("stripeConnectRequired", a.stripe == null ? 1 : 0);
    JsonArray teams = new JsonArray();
    for (JsonElement t : array(seed, "teams")) {
      if (str(t.getAsJsonObject(), "name").equals(a.team)) {
        teams.add(t);
      }
    }
    info.add("teams", teams);
    info.add("customFields", a.signupFields);
    JsonObject checker = new JsonObject();
    checker.addProperty("url", url() + "checker/disclosure");
    checker.addProperty("previewUrl", url() + "checker/authorization");
    info.add("checkerDocumentUrl", checker);
    JsonArray active = new JsonArray();
    for (JsonObject task : tasksOf(a, t -> status(t) == STARTED || status(t) == ARRIVED)) {
      active.add(view(task));
    }
    info.add("tasks", active);
    info.add("aws", s3Keys);
    if (a.stripe != null) {
      JsonObject stripe = new JsonObject();
      stripe.addProperty("country", str(a.stripe.getAsJsonObject("bank_details"), "country"));
      stripe.addProperty("currency", str(a.stripe.getAsJsonObject("bank_details"), "currency"));
      stripe.addProperty("status", a.stripeDocuments.isEmpty() ? 0 : 1);
      info.add("stripeDetails", stripe);
    } else {
      // The fleet's currency, which StripeActivity preselects for a new account.
      JsonObject stripe = new JsonObject();
      stripe.addProperty("currency",
          seed.has("currency") ? str(seed, "currency").toLowerCase(Locale.ENGLISH) : "");
      info.add("stripeDetails", stripe);
    }
    for (Map.Entry<String, JsonElement> e : a.settings.entrySet()) {
      info.add(e.getKey(), e.getValue());
    }
    return info;
  }

  private JsonObject loginData(Agent a) {
    JsonObject data = new JsonObject();
    JsonArray infos = new JsonArray();
    infos.add(fleetInfo(a));
    data.add("fleet_info", infos);
    JsonObject popup = new JsonObject();
    if (seed.has("popup")) {
      popup = seed.getAsJsonObject("popup");
    }
    data.add("popup", popup);
    return data;
  }

  private void session() {
    StubServer.Handler login = r -> {
      Agent agent;
      if (r.get("access_token") != null && !r.get("access_token").isEmpty()) {
        agent = byToken(r.get("access_token"));
        if (agent == null) {
          return expired();
        }
      } else {
        Object error = missing(r, "email", "password");
        if (error != null) {
          return error;
        }
        agent = byEmail(r.get("email").trim());
        if (agent == null) {
          return refuse("No account is registered with this email.");
        }
        if (!agent.password.equals(r.get("password"))) {
          return refuse("The password is incorrect.");
        }
        agent.token = UUID.randomUUID().toString().replace("-", "");
      }
      agent.deviceToken = r.get("device_token", agent.deviceToken);
      addPoint(agent, r.get("latitude"), r.get("longitude"));
      return ok("Logged in successfully.", loginData(agent));
    };
    open("fleet_login", login);
    open("fleet_access_token_login", login);
    authed("fleet_logout", (r, a) -> {
      a.token = null;
      a.online = false;
      return ok("Logged out successfully.", null);
    });
    open("fleet_forgot_password", r -> {
      Agent agent = byEmail(r.get("email"));
      if (agent == null) {
        return refuse("No account is registered with this email.");
      }
      agent.requests.add(Map.of("type", "password_reset", "time", now()));
      return ok("A link to reset your password was sent to " + agent.email + ".", null);
    });
    authed("update_fleet_consent", (r, a) -> {
      a.consent = r.getInt("terms_and_conditions", 0);
      return ok("Consent saved.", null);
    });
    authed("insert_checker_fleet", (r, a) -> {
      Object error = missing(r, "signed_name", "ssn_number");
      if (error != null) {
        return error;
      }
      a.requests.add(Map.of("type", "background_check", "signed_name", r.get("signed_name"),
          "copy_requested", r.get("copy_requested", "0")));
      a.hideFlag = 1;
      return ok("Your background check was submitted.", null);
    });
    authed("authenticate_face_image", (r, a) -> {
      if (!r.files.containsKey("fleet_image")) {
        return StubServer.error(REQUEST_ERROR, "Missing parameter: fleet_image");
      }
      keepUpload(r, "fleet_image");
      a.faceAuth = 1;
      return ok("Face verified.", null);
    });
    authed("edit_profile", (r, a) -> {
      if (r.get("new_password") != null && !r.get("new_password").isEmpty()) {
        if (!a.password.equals(r.get("old_password"))) {
          return refuse("The old password is incorrect.");
        }
        a.password = r.get("new_password");
      }
      a.username = r.get("username", a.username);
      a.firstName = r.get("first_name", a.firstName);
      a.lastName = r.get("last_name", a.lastName);
      a.phone = r.get("phone", a.phone);
      a.team = r.get("team", a.team);
      a.transportType = r.get("transport_type", a.transportType);
      a.transportDesc = r.get("transport_desc", a.transportDesc);
      a.license = r.get("license", a.license);
      a.color = r.get("color", a.color);
      a.deviceToken = r.get("device_token", a.deviceToken);
      JsonObject data = profile(a);
      // ProfileActivity keeps getImageUrl() of this answer as the access token.
      data.addProperty("imageUrl", a.token);
      return ok("Profile updated.", data);
    });
    authed("upload_profile_pic", (r, a) -> {
      String url = keepUpload(r, "fleet_image");
      if (url == null) {
        return StubServer.error(REQUEST_ERROR, "Missing parameter: fleet_image");
      }
      a.imageUrl = url;
      JsonObject data = profile(a);
      // ProfileActivity keeps getName() of this answer as the picture's URL.
      data.addProperty("name", url);
      return ok("Profile picture updated.", data);
    });
    open("get_all_languages", r -> {
      JsonObject data = new JsonObject();
      data.add("languages", array(seed, "languages"));
      return ok("Success", data);
    });
    open("get_translations", r -> {
      JsonObject all = seed.has("translations") ? seed.getAsJsonObject("translations") : new JsonObject();
      String lang = r.get("lang", "en");
      if (!all.has(lang)) {
        return refuse("No translations for " + lang + ".");
      }
      JsonObject data = new JsonObject();
      data.add("translations", all.get(lang));
      return ok("Success", data);
    });
    authed("submit_fleet_right", (r, a) -> {
      Object error = missing(r, "right_type");
      if (error != null) {
        return error;
      }
      a.requests.add(Map.of("type", "right", "right_type", r.get("right_type"),
          "comments", r.get("comments", ""), "time", now()));
      return ok("Your request was submitted.", null);
    });
    authed("get_support_email", (r, a) -> {
      JsonObject data = new JsonObject();
      data.addProperty("email", str(seed, "support_email"));
      return ok("Success", data);
    });
  }

  /** The agent as UniversalPojo reads it. */
  private JsonObject profile(Agent a) {
    JsonObject data = new JsonObject();
    data.addProperty("name", a.username);
    data.addProperty("phone", a.phone);
    data.addProperty("email", a.email);
    data.addProperty("imageUrl", a.imageUrl);
    data.addProperty("team", a.team);
    data.addProperty("status", a.status);
    data.addProperty("accessToken", a.token);
    data.add("fleetInfo", fleetInfo(a));
    return data;
  }

  private void signup() {
    open("fleet_sign_up", r -> {
      Object error = missing(r, "email", "password", "phone");
      if (error != null) {
        return error;
      }
      if (byEmail(r.get("email")) != null) {
        return refuse("An account with this email already exists.");
      }
      Agent agent = new Agent();
      agent.fleetId = agents.stream().mapToInt(x -> x.fleetId).max().orElse(100) + 1;
      agent.email = r.get("email").trim();
      agent.password = r.get("password");
      agent.firstName = r.get("first_name");
      agent.lastName = r.get("last_name");
      agent.username = r.get("name", (r.get("first_name", "") + " " + r.get("last_name", "")).trim());
      agent.phone = r.get("phone");
      agent.countryCode = r.get("country_code");
      agent.deviceToken = r.get("device_token");
      agent.status = 2;
      // The sign-up template the new agent fills in for verification.
      agent.signupFields = array(seed, "signup_fields").deepCopy();
      agent.token = UUID.randomUUID().toString().replace("-", "");
      agent.otp = String.format(Locale.ENGLISH, "%04d", random.nextInt(10000));
      agents.add(agent);
      return ok("A code was sent to " + agent.phone + ".", profile(agent));
    });
    authed("verify_otp", (r, a) -> {
      if (a.otp == null || !a.otp.equals(r.get("otp"))) {
        return refuse("The code is incorrect.");
      }
      a.otp = null;
      a.status = array(seed, "signup_fields").size() > 0 ? 3 : 1;
      return ok("Phone number verified.", profile(a));
    });
    authed("resend_otp", (r, a) -> {
      a.otp = String.format(Locale.ENGLISH, "%04d", random.nextInt(10000));
      return ok("A new code was sent to " + a.phone + ".", null);
    });
    authed("get_team_tags_on_signup", (r, a) -> {
      JsonObject data = new JsonObject();
      JsonArray names = new JsonArray();
      for (JsonElement t : array(seed, "teams")) {
        names.add(str(t.getAsJsonObject(), "name"));
      }
      data.add("skills", names);
      return ok("Success", data);
    });
    authed("submit_sign_up_template", (r, a) -> {
      JsonArray submitted = parseArray(r.get("fields", "[]"));
      JsonArray fields = array(seed, "signup_fields").deepCopy();
      for (JsonElement f : fields) {
        for (JsonElement s : submitted) {
          if (str(f.getAsJsonObject(), "label").equals(str(s.getAsJsonObject(), "label"))) {
            f.getAsJsonObject().add("data", s.getAsJsonObject().get("data"));
            f.getAsJsonObject().add("expiryDate", s.getAsJsonObject().get("expiry_date"));
          }
        }
      }
      a.signupFields = fields;
      a.team = r.get("team", a.team);
      a.templateName = r.get("template_name", a.templateName);
      a.signupEditable = r.getInt("is_editable", 1) == 1;
      a.signupStatus = 1;
      // The dispatcher reviews the submitted template; until then the account waits (status 4).
      a.status = 4;
      return ok("Your details were submitted for verification.", profile(a));
    });
    authed("acknowledge_signup_verification", (r, a) -> {
      // A verified agent (status 7) who saw the result becomes active.
      a.status = a.status == 7 ? 1 : a.status;
      return ok("Success", loginData(a));
    });
    authed("view_signup_fleet", (r, a) -> {
      JsonObject data = new JsonObject();
      data.add("fields", a.signupFields.size() > 0 ? a.signupFields : array(seed, "signup_fields"));
      data.addProperty("template_name", a.templateName);
      data.addProperty("signup_status", a.signupStatus);
      data.addProperty("is_editable", a.signupEditable);
      return ok("Success", data);
    });
    open("get_image_url", r -> upload(r, "ref_image"));
    authed("get_document_url", (r, a) -> upload(r, "ref_doc"));
  }

  private Object upload(Request r, String part) {
    String url = keepUpload(r, part);
    if (url == null) {
      return StubServer.error(REQUEST_ERROR, "Missing parameter: " + part);
    }
    JsonObject data = new JsonObject();
    data.addProperty("imageUrl", url);
    return ok("Uploaded.", data);
  }

  // ---------------------------------------------------------------- duty and path

  private void addPoint(Agent a, String lat, String lng) {
    addPoint(a, lat, lng, System.currentTimeMillis());
  }

  private void addPoint(Agent a, String lat, String lng, long time) {
    try {
      a.path.add(new double[] {Double.parseDouble(lat), Double.parseDouble(lng), time});
    } catch (Exception ignored) {
      // A request without a position adds no point.
    }
  }

  private void duty() {
    authed("change_fleet_status", (r, a) -> {
      Object error = missing(r, "is_available");
      if (error != null) {
        return error;
      }
      a.online = r.getInt("is_available", 0) == 1;
      addPoint(a, r.get("latitude"), r.get("longitude"));
      return ok(a.online ? "You are on duty." : "You are off duty.", null);
    });
    authed("update_on_duty_location", (r, a) -> {
      addPoint(a, r.get("latitude"), r.get("longitude"));
      return ok("Location updated.", null);
    });
    authed("update_fleet_location", (r, a) -> {
      for (JsonElement e : parseArray(r.get("location", "[]"))) {
        JsonObject point = e.getAsJsonObject();
        long time = point.has("tm_stmp") ? point.get("tm_stmp").getAsLong() : System.currentTimeMillis();
        addPoint(a, str(point, "lat"), str(point, "lng"), time);
      }
      return ok("Location updated.", null);
    });
    authed("get_path_for_date", (r, a) -> {
      String date = r.get("date", LocalDate.now().toString()).substring(0, 10);
      JsonArray points = new JsonArray();
      double metres = 0;
      double[] last = null;
      long first = 0;
      long end = 0;
      for (double[] p : a.path) {
        LocalDate day = Instant.ofEpochMilli((long) p[2]).atZone(ZoneId.systemDefault()).toLocalDate();
        if (!day.toString().equals(date)) {
          continue;
        }
        JsonObject point = new JsonObject();
        point.addProperty("latitude", p[0]);
        point.addProperty("longitude", p[1]);
        points.add(point);
        metres += last == null ? 0 : distance(last[0], last[1], p[0], p[1]);
        first = last == null ? (long) p[2] : first;
        end = (long) p[2];
        last = p;
      }
      JsonObject data = new JsonObject();
      data.addProperty("completed_tasks",
          tasksOf(a, t -> status(t) == SUCCESSFUL && date.equals(dateOf(t))).size());
      data.addProperty("time_in_sec", (end - first) / 1000);
      data.addProperty("distance_in", "KM");
      data.addProperty("distance_in_metres", String.valueOf(Math.round(metres)));
      data.add("path_history", points);
      return ok("Success", data);
    });
  }

  static double distance(double lat1, double lng1, double lat2, double lng2) {
    double dLat = Math.toRadians(lat2 - lat1);
    double dLng = Math.toRadians(lng2 - lng1);
    double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
        * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
    return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
  }

  // ---------------------------------------------------------------- tasks

  static int status(JsonObject task) {
    return num(task, "statusValue");
  }

  static boolean isOpen(JsonObject task) {
    return !task.has("fleet_id") || task.get("fleet_id").getAsInt() == 0;
  }

  /** The day of a task: its delivery time for a delivery, else its pick-up time. */
  static String dateOf(JsonObject task) {
    String when = str(task, num(task, "typeValue") == 1 ? "deliveryDateTime" : "pickupDateTime");
    return when == null || when.length() < 10 ? "" : when.substring(0, 10);
  }

  private JsonObject findTask(String jobId) {
    for (JsonObject task : tasks) {
      if (id(task).equals(jobId)) {
        return task;
      }
    }
    return null;
  }

  private List<JsonObject> tasksOf(Agent a, Predicate<JsonObject> filter) {
    List<JsonObject> list = new ArrayList<>();
    for (JsonObject task : tasks) {
      if (!isOpen(task) && task.get("fleet_id").getAsInt() == a.fleetId && !task.has("deleted")
          && filter.test(task)) {
        list.add(task);
      }
    }
    list.sort((x, y) -> String.valueOf(time(x)).compareTo(String.valueOf(time(y))));
    return list;
  }

  /** "pickup" for a pick-up task, else "delivery": the side whose fields the app reads. */
  static String side(JsonObject task) {
    return num(task, "typeValue") == 0 ? "pickup" : "delivery";
  }

  private static String time(JsonObject task) {
    return str(task, num(task, "typeValue") == 1 ? "deliveryDateTime" : "pickupDateTime");
  }

  /** Open tasks offered to the agent that they have not declined. */
  private List<JsonObject> offersFor(Agent a, boolean freelancer) {
    List<JsonObject> list = new ArrayList<>();
    for (JsonObject task : tasks) {
      if (isOpen(task) && status(task) == 0 && !task.has("deleted")
          && (num(task, "freelancer") == 1) == freelancer
          && (array(task, "offered_to").size() == 0 || hasId(array(task, "offered_to"), a.fleetId))
          && !hasId(array(task, "declined_by"), a.fleetId)) {
        list.add(task);
      }
    }
    return list;
  }

  private static boolean hasId(JsonArray ids, int id) {
    for (JsonElement e : ids) {
      if (e.getAsInt() == id) {
        return true;
      }
    }
    return false;
  }

  static String id(JsonObject task) {
    return String.valueOf(task.get("jobNumber").getAsLong());
  }

  /** A task as the app reads it, without the server's own keys. */
  static JsonObject view(JsonObject task) {
    JsonObject copy = task.deepCopy();
    for (String key : SERVER_KEYS) {
      copy.remove(key);
    }
    return copy;
  }

  /** Tasks grouped by their pick-up/delivery relationship (label), in time order. */
  private static JsonArray groups(List<JsonObject> list, boolean asOffers) {
    Map<String, JsonArray> byLabel = new LinkedHashMap<>();
    for (JsonObject task : list) {
      String label = str(task, "label");
      String key = label == null || label.isEmpty() ? "job" + id(task) : label;
      byLabel.computeIfAbsent(key, k -> new JsonArray()).add(asOffers ? offer(task) : view(task));
    }
    JsonArray groups = new JsonArray();
    byLabel.values().forEach(groups::add);
    return groups;
  }

  /** An open task as the app's NewTask reads an offer. */
  static JsonObject offer(JsonObject task) {
    JsonObject o = new JsonObject();
    o.addProperty("taskId", id(task));
    o.addProperty("customerName", str(task, side(task) + "CustomerName"));
    o.addProperty("deliveryAddress", str(task, "deliveryAddress"));
    o.addProperty("deliveryLatitude", str(task, "deliveryLatitude"));
    o.addProperty("deliveryLongitude", str(task, "deliveryLongitude"));
    o.addProperty("deliveryTime", str(task, "deliveryDateTime"));
    o.addProperty("deliveryName", str(task, "deliveryCustomerName"));
    o.addProperty("pickupAddress", str(task, "pickupAddress"));
    o.addProperty("pickupLatitude", str(task, "pickupLatitude"));
    o.addProperty("pickupLongitude", str(task, "pickupLongitude"));
    o.addProperty("pickupName", str(task, "pickupCustomerName"));
    o.addProperty("pickupTime", str(task, "pickupDateTime"));
    o.addProperty("pickupPhone", str(task, "phone"));
    o.addProperty("status", status(task));
    o.addProperty("taskTypeCode", String.valueOf(num(task, "typeValue")));
    o.addProperty("statusCode", str(task, "taxiStatus"));
    o.addProperty("description", str(task, "description"));
    o.addProperty("label", str(task, "label"));
    o.addProperty("pickupDeliveryRelationship", str(task, "label"));
    o.addProperty("creationTime", task.get("createdTime").getAsLong());
    o.addProperty("pushTime", task.get("createdTime").getAsLong());
    o.addProperty("timer", task.has("offer_seconds") ? task.get("offer_seconds").getAsLong() : 0);
    o.addProperty("acceptButton", 1);
    o.add("customFields", task.get("fields"));
    return o;
  }

  private void taskRoutes() {
    authed("view_task_for_date", (r, a) -> {
      String date = r.get("date", LocalDate.now().toString()).substring(0, 10);
      // The history (show_history) has the day's finished tasks; the home has the day's tasks
      // and, on today, as other tasks the ones of earlier days still open.
      boolean history = r.getInt("show_history", 0) == 1;
      List<JsonObject> day = tasksOf(a, t -> date.equals(dateOf(t)) && (!history || status(t) >= SUCCESSFUL));
      List<JsonObject> earlier = history || !date.equals(LocalDate.now().toString()) ? List.of()
          : tasksOf(a, t -> dateOf(t).compareTo(date) < 0 && status(t) < SUCCESSFUL);
      List<JsonObject> offers = offersFor(a, false);
      JsonObject data = new JsonObject();
      data.add("tasks", groups(day, false));
      data.add("other_tasks", groups(earlier, false));
      data.add("new_tasks", groups(offers, true));
      data.addProperty("new_task_count", offers.size());
      JsonArray ids = new JsonArray();
      offers.forEach(t -> ids.add(id(t)));
      data.add("new_task_ids", ids);
      data.addProperty("task_count", day.size());
      return ok("Success", data);
    });
    authed("view_tasks_for_month", (r, a) -> {
      Object error = missing(r, "month", "year");
      if (error != null) {
        return error;
      }
      LocalDate day = LocalDate.of(r.getInt("year", 2000), r.getInt("month", 1), 1);
      JsonArray days = new JsonArray();
      for (; day.getDayOfMonth() > 1 || days.size() == 0; day = day.plusDays(1)) {
        String date = day.toString();
        List<JsonObject> list = tasksOf(a, t -> date.equals(dateOf(t)));
        long done = list.stream().filter(t -> status(t) >= SUCCESSFUL).count();
        JsonObject entry = new JsonObject();
        entry.addProperty("title", date);
        entry.addProperty("count", list.size() - done);
        entry.addProperty("completed", done);
        entry.addProperty("total", list.size());
        days.add(entry);
      }
      return ok("Success", days);
    });
    authed("get_new_tasks", (r, a) -> {
      String date = r.get("date");
      List<JsonObject> offers = offersFor(a, false);
      if (date != null) {
        offers.removeIf(t -> !date.startsWith(dateOf(t)));
      }
      JsonObject data = new JsonObject();
      data.add("new_tasks", groups(offers, true));
      return ok("Success", data);
    });
    authed("view_task_via_id", (r, a) -> {
      JsonObject task = visible(a, r.get("job_id"));
      if (task == null) {
        return refuse("The task was not found.");
      }
      JsonArray list = new JsonArray();
      list.add(view(task));
      return ok("Success", list);
    });
    authed("get_related_task", (r, a) -> {
      JsonObject task = visible(a, r.get("job_id"));
      String label = r.get("pickup_delivery_relationship", task == null ? null : str(task, "label"));
      if (label == null) {
        return refuse("The task was not found.");
      }
      JsonArray list = new JsonArray();
      for (JsonObject t : tasksOf(a, t -> label.equals(str(t, "label")))) {
        list.add(view(t));
      }
      return ok("Success", list);
    });
    authed("scan_tasks", (r, a) -> {
      String code = r.get("barcode", "");
      for (JsonObject task : tasksOf(a, t -> true)) {
        if (code.equals(str(task, "orderId")) || code.equals(id(task))) {
          return ok("Found task " + id(task) + " for " + code + ".", view(task));
        }
      }
      return refuse("No task found for the barcode " + code + ".");
    });
    authed("get_templates", (r, a) -> {
      JsonArray names = new JsonArray();
      for (JsonElement t : array(seed, "templates")) {
        names.add(str(t.getAsJsonObject(), "name"));
      }
      return ok("Success", names);
    });
    authed("create_task", this::createTask);
    authed("edit_task", this::editTask);
    authed("change_job_status", (r, a) -> changeStatus(r, a, false));
    authed("agent_change_job_status", (r, a) -> changeStatus(r, a, true));
    authed("verify_task_otp", (r, a) -> {
      JsonObject task = visible(a, r.get("job_id"));
      if (task == null) {
        return refuse("The task was not found.");
      }
      if (!task.has("otp") || !str(task, "otp").equals(r.get("otp"))) {
        return refuse("The OTP is incorrect.");
      }
      task.addProperty("otpRequired", 0);
      return ok("OTP verified.", view(task));
    });
    authed("make_mask_call", (r, a) -> {
      JsonObject task = visible(a, r.get("job_id"));
      if (task == null) {
        return refuse("The task was not found.");
      }
      if (str(task, "phone") == null) {
        return refuse("The customer has no phone number.");
      }
      task.addProperty("calls", num(task, "calls") + 1);
      return ok("Connecting you to the customer. You will receive a call shortly.", null);
    });
    authed("export_job_pdf", (r, a) -> {
      JsonObject task = visible(a, r.get("job_id"));
      if (task == null) {
        return refuse("The task was not found.");
      }
      return ok("Success", keep(pdf(task), "job-" + id(task) + ".pdf"));
    });
    authed("get_extras", (r, a) -> {
      JsonObject task = visible(a, r.get("job_id"));
      if (task == null) {
        return refuse("The task was not found.");
      }
      String html = "<html><body><h3>Task " + id(task) + "</h3><p>"
          + str(task, side(task) + "CustomerName")
          + "<br>" + str(task, side(task) + "Address")
          + "</p><p>Total: " + cost(task) + "</p></body></html>";
      JsonObject data = new JsonObject();
      data.addProperty("url", keep(html.getBytes(StandardCharsets.UTF_8), "invoice.html"));
      data.addProperty("html", html);
      data.addProperty("value", true);
      return ok("Success", data);
    });
    authed("fetch_job_report", (r, a) -> {
      JsonObject task = visible(a, r.get("job_id"));
      return task == null ? refuse("The task was not found.") : ok("Success", report(task));
    });
    authed("upload_user_rating", (r, a) -> {
      JsonObject task = visible(a, r.get("job_id"));
      if (task == null) {
        return refuse("The task was not found.");
      }
      task.addProperty("rating", r.getDouble("rating", 0));
      task.addProperty("comments", r.get("comment", ""));
      return ok("Thank you for your rating.", null);
    });
    authed("get_freelancer_job_for_date", (r, a) -> {
      String date = r.get("job_date", LocalDate.now().toString());
      List<JsonObject> open = offersFor(a, true);
      open.removeIf(t -> !date.startsWith(dateOf(t)));
      JsonArray jobs = new JsonArray();
      for (JsonElement group : groups(open, false)) {
        JsonObject job = new JsonObject();
        JsonArray pickups = new JsonArray();
        JsonArray deliveries = new JsonArray();
        for (JsonElement t : group.getAsJsonArray()) {
          JsonObject task = findTask(id(t.getAsJsonObject()));
          (num(task, "typeValue") == 0 ? pickups : deliveries).add(offer(task));
          job.addProperty("label", str(task, "label"));
        }
        job.add("pickups", pickups);
        job.add("deliveries", deliveries);
        jobs.add(job);
      }
      JsonObject data = new JsonObject();
      data.add("tasks", jobs);
      return ok("Success", data);
    });
    authed("decline_freelancer_job", (r, a) -> {
      List<JsonObject> declined = new ArrayList<>();
      for (JsonObject task : offersFor(a, true)) {
        String label = r.get("pickup_delivery_relationship");
        if (id(task).equals(r.get("job_id"))
            || (label != null && label.equals(str(task, "label")))) {
          declined.add(task);
        }
      }
      if (declined.isEmpty()) {
        return refuse("The job is no longer open.");
      }
      declined.forEach(t -> decline(t, a));
      return ok("Job declined.", null);
    });
  }

  /** A task the agent may see: one of theirs, or an open one offered to them. */
  private JsonObject visible(Agent a, String jobId) {
    JsonObject task = findTask(jobId);
    if (task == null || task.has("deleted")) {
      return null;
    }
    if (isOpen(task)) {
      return offersFor(a, false).contains(task) || offersFor(a, true).contains(task) ? task : null;
    }
    return task.get("fleet_id").getAsInt() == a.fleetId ? task : null;
  }

  private static void decline(JsonObject task, Agent a) {
    if (!task.has("declined_by")) {
      task.add("declined_by", new JsonArray());
    }
    task.getAsJsonArray("declined_by").add(a.fleetId);
  }

  /** The statuses a task may move to from each status (Task.getNextStatus/getNegativeStatus). */
  static boolean allowed(int from, int to) {
    switch (from) {
      case 0:
        return to == ACKNOWLEDGED || to == ACCEPTED || to == DECLINED;
      case ASSIGNED:
        return to == ACKNOWLEDGED || to == ACCEPTED || to == STARTED || to == ARRIVED
            || to == DECLINED || to == CANCELED;
      case ACKNOWLEDGED:
      case ACCEPTED:
        return to == STARTED || to == ARRIVED || to == CANCELED;
      case STARTED:
        return to == ARRIVED || to == SUCCESSFUL || to == PARTIAL || to == FAILED || to == CANCELED;
      case ARRIVED:
        return to == STARTED || to == SUCCESSFUL || to == PARTIAL || to == FAILED || to == CANCELED;
      default:
        return false;
    }
  }

  private Object changeStatus(Request r, Agent a, boolean manual) {
    Object error = missing(r, "job_id", "job_status");
    if (error != null) {
      return error;
    }
    JsonObject task = findTask(r.get("job_id"));
    if (task != null && task.has("deleted")) {
      return StubServer.error(TASK_DELETED, "This task was deleted.");
    }
    task = visible(a, r.get("job_id"));
    if (task == null) {
      return refuse("The task was not found.");
    }
    String refusal = applyStatus(task, a, r.getInt("job_status", -1), r.get("reason"),
        r.get("lat"), r.get("lng"), now());
    if (refusal != null) {
      return refuse(refusal);
    }
    for (JsonElement e : parseArray(r.get("custom_fields", "[]"))) {
      setField(task, str(e.getAsJsonObject(), "custom_field_label"), e.getAsJsonObject().get("data"));
    }
    return ok(manual ? "Status updated." : "Status changed.",
        status(task) == SUCCESSFUL ? report(task) : view(task));
  }

  /** Moves a task to a status by the rules; gives the refusal, or null when it moved. */
  private String applyStatus(JsonObject task, Agent a, int to, String reason, String lat,
      String lng, String when) {
    int from = status(task);
    if (!allowed(from, to)) {
      return from >= SUCCESSFUL ? "This task is already finished."
          : "The task can't move from status " + from + " to " + to + ".";
    }
    if (to == SUCCESSFUL && num(task, "otpRequired") == 1) {
      return "Verify the customer's OTP first.";
    }
    if (from == 0) {
      if (to == DECLINED) {
        decline(task, a);
        return null;
      }
      task.addProperty("fleet_id", a.fleetId);
    }
    task.addProperty("statusValue", String.valueOf(to));
    task.addProperty("updatedTime", System.currentTimeMillis());
    JsonObject entry = historyEntry("state_changed", "Status changed to " + to, lat, lng);
    entry.addProperty("reason", reason);
    entry.addProperty("userName", a.username);
    task.getAsJsonArray("history").add(entry);
    addPoint(a, lat, lng);
    if (to == SUCCESSFUL || to == PARTIAL) {
      task.addProperty("completed_at", when);
      if (cost(task) != 0) {
        addTransaction(a, id(task), 2, cost(task), "Earnings for task " + id(task), when, 1);
      }
    }
    return null;
  }

  static double cost(JsonObject task) {
    try {
      return Double.parseDouble(str(task, "cost"));
    } catch (Exception e) {
      return 0;
    }
  }

  /** The earnings of a task as JobEarningsReport reads them. */
  private JsonObject report(JsonObject task) {
    JsonObject report = new JsonObject();
    JsonArray earnings = task.has("earnings") ? task.getAsJsonArray("earnings") : new JsonArray();
    if (earnings.size() == 0) {
      JsonObject fare = new JsonObject();
      fare.addProperty("label", "Task fare");
      fare.addProperty("value", String.valueOf(cost(task)));
      // JobEarningReportAdapter shows fieldName as the value.
      fare.addProperty("fieldName",
          String.format(Locale.ENGLISH, "%s %.2f", str(seed, "currency"), cost(task)));
      earnings.add(fare);
    }
    report.add("earningsFields", earnings);
    report.add("deductionFields", new JsonArray());
    report.addProperty("currency", str(seed, "currency"));
    report.addProperty("total", String.valueOf(cost(task)));
    report.addProperty("amount", cost(task));
    report.addProperty("date", task.has("completed_at") ? str(task, "completed_at") : time(task));
    report.addProperty("jobId", id(task));
    report.addProperty("count", 1);
    report.addProperty("totalDistance", String.valueOf(
        task.has("totalDistance") ? task.get("totalDistance").getAsDouble() : 0));
    report.addProperty("totalDuration", str(task, "durationSeconds"));
    return report;
  }

  private Object createTask(Request r, Agent a) {
    // auto_assign 1 ("Send to others") leaves the task open to the fleet's agents; without it the
    // agent takes the task.
    boolean assign = r.getInt("auto_assign", 0) != 1;
    String label = "rel" + nextId;
    JsonObject result = new JsonObject();
    String[][] kinds = {{"pickups", "0"}, {"deliveries", "1"}, {"appointments", "2"}};
    int count = 0;
    for (String[] kind : kinds) {
      JsonArray created = new JsonArray();
      for (JsonElement e : parseArray(r.get(kind[0], "[]"))) {
        JsonObject in = e.getAsJsonObject();
        JsonObject task = new JsonObject();
        String side = kind[1].equals("0") ? "pickup" : "delivery";
        task.addProperty("jobNumber", nextId++);
        task.addProperty("typeValue", Integer.parseInt(kind[1]));
        task.addProperty("label", label);
        task.addProperty(side + "Address", str(in, "address"));
        task.addProperty(side + "Latitude", str(in, "latitude"));
        task.addProperty(side + "Longitude", str(in, "longitude"));
        task.addProperty(side + "CustomerName", str(in, "name"));
        String when = in.has("time") ? str(in, "time") : str(in, "start_time");
        task.addProperty("pickupDateTime", when == null || when.isEmpty() ? now() : when);
        task.addProperty("deliveryDateTime", in.has("end_time") ? str(in, "end_time") : str(task, "pickupDateTime"));
        task.addProperty("phone", str(in, "phone"));
        task.addProperty("description", str(in, "description"));
        task.addProperty("templateName", str(in, "template_name"));
        if (assign) {
          // The agent who made the task has seen it: it starts acknowledged.
          task.addProperty("fleet_id", a.fleetId);
          task.addProperty("statusValue", String.valueOf(ACKNOWLEDGED));
        }
        prepare(task);
        for (JsonElement t : array(seed, "templates")) {
          if (str(t.getAsJsonObject(), "name").equals(str(in, "template_name"))) {
            task.getAsJsonObject("fields").add("customFields", array(t.getAsJsonObject(), "fields").deepCopy());
          }
        }
        tasks.add(task);
        created.add(view(task));
        count++;
      }
      if (created.size() > 0) {
        result.add(kind[0], created);
      }
    }
    return count == 0 ? refuse("Add at least one pick-up, delivery or appointment.")
        : ok("Task created.", result);
  }

  private Object editTask(Request r, Agent a) {
    JsonObject task = visible(a, r.get("job_id"));
    if (task == null) {
      return refuse("The task was not found.");
    }
    if (status(task) >= SUCCESSFUL) {
      return refuse("A finished task can't be edited.");
    }
    String side = side(task);
    Map<String, String> keys = new LinkedHashMap<>();
    keys.put("job_description", "description");
    keys.put("order_id", "taskCode");
    keys.put("tags", "taskTitle");
    keys.put("customer_phone", "phone");
    keys.put("job_pickup_phone", "phone");
    keys.put("latitude", side + "Latitude");
    keys.put("longitude", side + "Longitude");
    keys.put("customer_address", "deliveryAddress");
    keys.put("customer_username", "deliveryCustomerName");
    keys.put("customer_email", "deliveryEmail");
    keys.put("job_delivery_datetime", "deliveryDateTime");
    keys.put("job_pickup_latitude", "pickupLatitude");
    keys.put("job_pickup_longitude", "pickupLongitude");
    keys.put("job_pickup_address", "pickupAddress");
    keys.put("job_pickup_name", "pickupCustomerName");
    keys.put("job_pickup_email", "pickupEmail");
    keys.put("job_pickup_datetime", "pickupDateTime");
    for (Map.Entry<String, String> key : keys.entrySet()) {
      if (r.get(key.getKey()) != null) {
        task.addProperty(key.getValue(), r.get(key.getKey()));
      }
    }
    // fleet_data is the custom field list; meta_data holds it under "items".
    JsonArray given = parseArray(r.get("fleet_data", "[]"));
    try {
      given.addAll(array(JsonParser.parseString(r.get("meta_data", "{}")).getAsJsonObject(), "items"));
    } catch (RuntimeException e) {
      // meta_data was left out or is not an object.
    }
    for (JsonElement e : given) {
      setField(task, str(e.getAsJsonObject(), "label"), e.getAsJsonObject().get("data"));
    }
    task.addProperty("updatedTime", System.currentTimeMillis());
    return ok("Task updated.", view(task));
  }

  /** A small one-page PDF with the task's details. */
  private static byte[] pdf(JsonObject task) {
    String text = "Task " + id(task) + " - " + time(task) + " - "
        + str(task, side(task) + "Address")
        + " - status " + status(task);
    text = text.replace("\\", "").replace("(", "").replace(")", "");
    String stream = "BT /F1 11 Tf 40 800 Td (" + text + ") Tj ET";
    String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>",
        "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
            + " /Resources << /Font << /F1 5 0 R >> >> >>",
        "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
    StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
    StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
    for (int i = 0; i < objects.length; i++) {
      xref.append(String.format(Locale.ENGLISH, "%010d 00000 n \n", pdf.length()));
      pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
    }
    int start = pdf.length();
    pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start)
        .append("\n%%EOF\n");
    return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
  }

  // ---------------------------------------------------------------- task content

  /** Sets the data of the task's custom field with this label; gives false when none has it. */
  private static boolean setField(JsonObject task, String label, JsonElement data) {
    for (JsonElement e : task.getAsJsonObject("fields").getAsJsonArray("customFields")) {
      JsonObject field = e.getAsJsonObject();
      if (label != null && label.equals(str(field, "label"))) {
        field.add("data", data);
        field.addProperty("updatedAt", now());
        return true;
      }
    }
    return false;
  }

  private static JsonObject historyEntry(String type, String description, String lat, String lng) {
    JsonObject entry = new JsonObject();
    entry.addProperty("type", type);
    entry.addProperty("description", description);
    entry.addProperty("createdAt", ISO_UTC.format(Instant.now()));
    entry.addProperty("latitude", lat);
    entry.addProperty("longitude", lng);
    entry.addProperty("timestamp", System.currentTimeMillis());
    return entry;
  }

  /**
   * Adds a note, barcode or image to the task's history. The app reads a note's or barcode's
   * server id from "id" and its text from "description"; an image's caption from "id" and its
   * URL from "description". "data" holds the server id of every entry.
   */
  private String addDetail(JsonObject task, String type, String text, String image, String lat,
      String lng) {
    String id = String.valueOf(nextId++);
    boolean isImage = type.startsWith("image") || type.startsWith("signature");
    JsonObject entry = historyEntry(type, isImage ? image : text, lat, lng);
    entry.addProperty("id", isImage ? (text == null ? "" : text) : id);
    entry.addProperty("data", id);
    task.getAsJsonArray("history").add(entry);
    return id;
  }

  /**
   * The table field's data with all its rows replaced by the sent ones (the table screen sends
   * its rows without a row number), or null when the task has no such table.
   */
  private static JsonElement withRows(JsonObject task, String label, String rows) {
    for (JsonElement e : task.getAsJsonObject("fields").getAsJsonArray("customFields")) {
      JsonObject field = e.getAsJsonObject();
      if (label != null && label.equals(str(field, "label")) && field.has("data")
          && field.get("data").isJsonObject()) {
        field.getAsJsonObject("data").add("body", JsonParser.parseString(rows));
        return field.get("data");
      }
    }
    return null;
  }

  private static JsonObject findDetail(JsonObject task, String id) {
    for (JsonElement e : task.getAsJsonArray("history")) {
      JsonObject entry = e.getAsJsonObject();
      if (id != null && !entry.get("type").getAsString().equals("state_changed")
          && (id.equals(str(entry, "data")) || id.equals(str(entry, "description"))
          // An image goes by its file name without extension (Utils.extractImageId).
          || id.equals(String.valueOf(str(entry, "description")).replaceAll(".*/|\\.[^./]*$", "")))) {
        return entry;
      }
    }
    return null;
  }

  private void contentRoutes() {
    authed("update_custom_fields", (r, a) -> {
      JsonObject task = visible(a, r.get("job_id"));
      if (task == null) {
        return refuse("The task was not found.");
      }
      String url = r.get("custom_url");
      if (url == null && !r.files.isEmpty()) {
        url = keep(r.files.values().iterator().next(), "field");
      }
      String label = r.get("custom_field_label");
      JsonElement data = url != null ? new com.google.gson.JsonPrimitive(url)
          : new com.google.gson.JsonPrimitive(r.get("data", ""));
      if (url != null) {
        for (JsonElement e : task.getAsJsonObject("fields").getAsJsonArray("customFields")) {
          JsonObject field = e.getAsJsonObject();
          if (label != null && label.equals(str(field, "label"))) {
            JsonArray images = field.has("data") && field.get("data").isJsonArray()
                ? field.getAsJsonArray("data") : new JsonArray();
            if ("0".equals(r.get("status"))) {
              images.remove(data);
            } else {
              images.add(data);
              if (!r.get("caption", "").isEmpty()) {
                // A caption is kept under the image's URL, as the app reads it back.
                JsonObject caption = new JsonObject();
                caption.addProperty("label", url);
                caption.addProperty("text", r.get("caption"));
                if (!field.has("captions")) {
                  field.add("captions", new JsonArray());
                }
                field.getAsJsonArray("captions").add(caption);
              }
            }
            data = images;
          }
        }
      }
      if (!setField(task, label, data)) {
        return refuse("The task has no field " + label + ".");
      }
      // A file's URL comes back as the path the app keeps for it.
      return ok("Field updated.", url);
    });
    authed("update_table_fields", (r, a) -> {
      JsonObject task = visible(a, r.get("job_id"));
      if (task == null) {
        return refuse("The task was not found.");
      }
      String label = r.get("custom_field_label");
      JsonElement data;
      if (r.get("row") == null) {
        data = withRows(task, label, r.get("data", "[]"));
      } else {
        data = null;
        for (JsonElement e : task.getAsJsonObject("fields").getAsJsonArray("customFields")) {
          JsonObject field = e.getAsJsonObject();
          if (label != null && label.equals(str(field, "label")) && field.has("data")
              && field.get("data").isJsonObject()) {
            data = field.get("data");
            JsonArray row = data.getAsJsonObject().getAsJsonArray("body").get(r.getInt("row", 0))
                .getAsJsonArray();
            row.get(r.getInt("col", 0)).getAsJsonObject().addProperty("val", r.get("data"));
          }
        }
      }
      return data != null && setField(task, label, data) ? ok("Table updated.", null)
          : refuse("The task has no table " + label + ".");
    });
    authed("add_task_details", (r, a) -> {
      JsonObject task = visible(a, r.get("job_id"));
      if (task == null) {
        return refuse("The task was not found.");
      }
      Object error = missing(r, "type");
      if (error != null) {
        return error;
      }
      String image = r.get("image");
      if (image == null && !r.files.isEmpty()) {
        image = keep(r.files.values().iterator().next(), "image");
      }
      String id = addDetail(task, r.get("type"), r.get("text", r.get("extra_fields")), image,
          r.get("lat"), r.get("lng"));
      JsonObject pojo = new JsonObject();
      pojo.addProperty("tag", id);
      pojo.addProperty("imageUrl", image);
      return ok("Added.", pojo);
    });
    authed("update_task_detail", (r, a) -> {
      JsonObject task = visible(a, r.get("job_id"));
      JsonObject entry = task == null ? null : findDetail(task, r.get("id"));
      if (entry == null) {
        return refuse("The item was not found.");
      }
      String image = r.get("image");
      if (image == null && !r.files.isEmpty()) {
        image = keep(r.files.values().iterator().next(), "image");
      }
      if (r.get("text") != null) {
        String kind = str(entry, "type");
        entry.addProperty(kind.startsWith("image") || kind.startsWith("signature") ? "id" : "description", r.get("text"));
      }
      if (image != null) {
        entry.addProperty("description", image);
      }
      entry.addProperty("type", r.get("type", str(entry, "type")));
      entry.addProperty("updatedAt", ISO_UTC.format(Instant.now()));
      return ok("Updated.", null);
    });
    authed("delete_task_detail", (r, a) -> {
      JsonObject task = visible(a, r.get("job_id"));
      JsonObject entry = task == null ? null : findDetail(task, r.get("id"));
      if (entry == null) {
        return refuse("The item was not found.");
      }
      String type = r.get("type", str(entry, "type").replace("_added", "_deleted"));
      entry.addProperty("type", type);
      entry.addProperty("updatedAt", ISO_UTC.format(Instant.now()));
      return ok("Deleted.", null);
    });
    authed("update_offline_data", (r, a) -> {
      JsonObject task = findTask(r.get("job_id"));
      JsonObject pojo = new JsonObject();
      pojo.addProperty("userId", Long.parseLong(r.get("job_id", "0")));
      if (task == null || task.has("deleted")) {
        Map<String, Object> deleted = StubServer.error(TASK_DELETED, "This task was deleted.");
        deleted.put("data", pojo);
        return deleted;
      }
      if (visible(a, r.get("job_id")) == null) {
        return refuse("The task was not found.");
      }
      JsonObject data = JsonParser.parseString(r.get("data", "{}")).getAsJsonObject();
      for (JsonElement e : array(data, "statuses")) {
        JsonObject s = e.getAsJsonObject();
        String refusal = applyStatus(task, a, num(s, "job_status"), str(s, "reason"),
            str(s, "latitude"), str(s, "longitude"), str(s, "timestamp"));
        if (refusal != null) {
          return refuse(refusal);
        }
      }
      for (JsonElement e : array(data, "custom_field")) {
        setField(task, str(e.getAsJsonObject(), "custom_field_label"), e.getAsJsonObject().get("data"));
      }
      for (String kind : new String[] {"notes", "barcode"}) {
        for (JsonElement e : array(data, kind)) {
          JsonObject item = e.getAsJsonObject();
          JsonObject entry = findDetail(task, str(item, "id"));
          if (entry == null) {
            addDetail(task, str(item, "type"), str(item, "data"), null, str(item, "latitude"),
                str(item, "longitude"));
          } else {
            entry.addProperty("type", str(item, "type"));
            entry.addProperty("description", str(item, "data"));
          }
        }
      }
      for (JsonElement e : array(data, "tb_custom_field")) {
        JsonObject cell = e.getAsJsonObject();
        if (num(cell, "flag") == 1 || str(cell, "row") == null || str(cell, "row").isEmpty()) {
          JsonElement table = withRows(task, str(cell, "custom_field_label"), str(cell, "data"));
          if (table != null) {
            setField(task, str(cell, "custom_field_label"), table);
          }
        }
      }
      return ok("Synced.", pojo);
    });
  }

  // ---------------------------------------------------------------- schedule, earnings, wallet, Stripe

  private JsonArray slotsFor(Agent a, LocalDate day) {
    if (a.availability.containsKey(day.toString())) {
      return a.availability.get(day.toString());
    }
    if (a.weeklyAvailability.containsKey(day.getDayOfWeek())) {
      return a.weeklyAvailability.get(day.getDayOfWeek());
    }
    JsonArray slots = new JsonArray();
    for (int quarter = 0; quarter < 96; quarter++) {
      JsonObject slot = new JsonObject();
      slot.addProperty("slot_timming", String.format(Locale.ENGLISH, "%02d:%02d-%02d:%02d",
          quarter / 4, quarter % 4 * 15, (quarter + 1) / 4 % 24, (quarter + 1) % 4 * 15));
      slot.addProperty("available_status", 0);
      slots.add(slot);
    }
    return slots;
  }

  private void scheduleAndMoney() {
    authed("get_week_availability", (r, a) -> {
      LocalDate start = LocalDate.parse(r.get("local_date_time", LocalDate.now().toString()).substring(0, 10));
      JsonArray days = new JsonArray();
      for (int i = 0; i < 7; i++) {
        LocalDate day = start.plusDays(i);
        JsonObject entry = new JsonObject();
        entry.addProperty("date_time", day + "T00:00:00.000Z");
        entry.addProperty("is_day_blocked", day.isBefore(LocalDate.now()) ? 1 : 0);
        entry.add("slots", slotsFor(a, day).deepCopy());
        days.add(entry);
      }
      JsonObject data = new JsonObject();
      data.addProperty("username", a.username);
      data.add("days", days);
      data.addProperty("fleet_calendar__edit_status", 1);
      return ok("Success", data);
    });
    authed("set_day_availability", (r, a) -> {
      Object error = missing(r, "local_date_time", "calendar_information_json");
      if (error != null) {
        return error;
      }
      LocalDate day = LocalDate.parse(r.get("local_date_time").substring(0, 10));
      if (day.isBefore(LocalDate.now())) {
        return refuse("A past day can't be changed.");
      }
      JsonArray slots = slotsFor(a, day).deepCopy();
      for (JsonElement e : parseArray(r.get("calendar_information_json"))) {
        for (JsonElement s : slots) {
          if (str(s.getAsJsonObject(), "slot_timming").equals(str(e.getAsJsonObject(), "slot_timming"))) {
            s.getAsJsonObject().addProperty("available_status", num(e.getAsJsonObject(), "available_status"));
          }
        }
      }
      a.availability.put(day.toString(), slots);
      for (JsonElement e : parseArray(r.get("copy_to_date_json", "[]"))) {
        a.availability.put(str(e.getAsJsonObject(), "local_date_time").substring(0, 10), slots.deepCopy());
      }
      if (r.getInt("every_week_status", 0) == 1) {
        a.weeklyAvailability.put(day.getDayOfWeek(), slots.deepCopy());
      }
      boolean available = false;
      for (JsonElement s : slots) {
        available |= num(s.getAsJsonObject(), "available_status") == 1;
      }
      JsonObject pojo = new JsonObject();
      pojo.addProperty("rating", available ? 1 : 0);
      pojo.addProperty("reviewCount", 1);
      return ok("Availability saved.", pojo);
    });
    // Earnings of num_of_days days from start_date: one bar per day (weekLabel = the day's
    // initial, weekStartDate = its day of month, total = its earnings) and the done tasks of those
    // days in linked groups, PAGE groups a page from offset (weekCount = next offset, or -1). A
    // task's row carries what EarningAdapter shows under the names it reads them by: customerName
    // = time, jobId = kind, rating = job id, note = order id, deliveryAddress = money,
    // signatureUrl = distance, completionTime = duration, pickupAddress = date.
    authed("get_weekly_job_report", (r, a) -> {
      final int page = 10;
      LocalDate start = LocalDate.parse(r.get("start_date", LocalDate.now().toString()).substring(0, 10));
      int offset = Math.max(0, r.getInt("offset", 0));
      int days = Math.max(1, r.getInt("num_of_days", 7));
      String currency = seed.has("currency") ? str(seed, "currency") : "";
      List<JsonObject> done = tasksOf(a, t -> status(t) == SUCCESSFUL || status(t) == PARTIAL);
      done.removeIf(t -> LocalDate.parse(dateOf(t)).isBefore(start)
          || !LocalDate.parse(dateOf(t)).isBefore(start.plusDays(days)));
      done.sort((x, y) -> time(x).compareTo(time(y)));
      JsonArray reports = new JsonArray();
      double total = 0;
      for (int i = 0; i < days; i++) {
        LocalDate day = start.plusDays(i);
        double sum = 0;
        for (JsonObject task : done) {
          sum += dateOf(task).equals(day.toString()) ? cost(task) : 0;
        }
        JsonObject report = new JsonObject();
        report.addProperty("weekLabel",
            day.getDayOfWeek().getDisplayName(TextStyle.NARROW, Locale.ENGLISH));
        report.addProperty("weekStartDate", String.valueOf(day.getDayOfMonth()));
        report.addProperty("total", sum);
        reports.add(report);
        total += sum;
      }
      Map<String, JsonArray> groups = new LinkedHashMap<>();
      for (JsonObject task : done) {
        JsonObject row = new JsonObject();
        row.addProperty("customerName", time(task).substring(11, 16));
        row.addProperty("jobId", new String[] {"Pickup", "Delivery", "Appointment"}[
            Math.min(2, Math.max(0, num(task, "typeValue")))]);
        row.addProperty("rating", task.get("jobNumber").getAsLong());
        row.addProperty("note", str(task, "orderId"));
        row.addProperty("deliveryAddress",
            String.format(Locale.ENGLISH, "%s %.2f", currency, cost(task)).trim());
        row.addProperty("signatureUrl", String.valueOf(
            task.has("totalDistance") ? task.get("totalDistance").getAsDouble() : 0));
        row.addProperty("completionTime", (num(task, "durationSeconds") / 60) + " min");
        row.addProperty("pickupAddress", dateOf(task));
        row.addProperty("status", status(task));
        String label = str(task, "label") == null ? id(task) : str(task, "label");
        groups.computeIfAbsent(label, k -> new JsonArray()).add(row);
      }
      List<JsonArray> all = new ArrayList<>(groups.values());
      JsonArray taskGroups = new JsonArray();
      all.subList(Math.min(offset, all.size()), Math.min(offset + page, all.size()))
          .forEach(taskGroups::add);
      JsonObject data = new JsonObject();
      data.addProperty("periodLabel",
          String.format(Locale.ENGLISH, "%s %.2f", currency, total).trim());
      data.addProperty("weekCount", offset + page < all.size() ? offset + page : -1);
      data.add("weekReports", reports);
      data.add("weekTaskGroups", taskGroups);
      return ok("Success", data);
    });
    authed("get_agent_wallet_data", (r, a) -> {
      String from = r.get("starting_date", "");
      String to = r.get("ending_date", "");
      List<JsonObject> list = new ArrayList<>();
      Map<Integer, Double> balances = new LinkedHashMap<>();
      for (JsonElement w : array(seed, "wallets")) {
        balances.put(w.getAsJsonObject().get("wallet_type").getAsInt(), 0.0);
      }
      for (JsonObject tx : a.transactions) {
        double amount = tx.get("amount").getAsDouble();
        // Transaction type 1 is a debit, 2 a credit (as TransactionAdapter shows them).
        balances.merge(num(tx, "wallet_type"), num(tx, "transaction_type") == 1 ? -amount : amount,
            Double::sum);
        String day = str(tx, "creation_datetime").substring(0, 10);
        if ((from.isEmpty() || day.compareTo(from.substring(0, 10)) >= 0)
            && (to.isEmpty() || day.compareTo(to.substring(0, 10)) <= 0)
            && matches(r.get("wallet_type"), str(tx, "wallet_type"))
            && matches(r.get("transaction_type"), str(tx, "transaction_type"))
            && matches(r.get("reference_id"), str(tx, "reference_id"))) {
          list.add(tx);
        }
      }
      JsonArray wallets = new JsonArray();
      for (Map.Entry<Integer, Double> b : balances.entrySet()) {
        JsonObject wallet = new JsonObject();
        wallet.addProperty("wallet_type", b.getKey());
        wallet.addProperty("wallet_balance", b.getValue());
        for (JsonElement w : array(seed, "wallets")) {
          if (w.getAsJsonObject().get("wallet_type").getAsInt() == b.getKey()) {
            wallet.addProperty("wallet_name", str(w.getAsJsonObject(), "wallet_name"));
          }
        }
        wallets.add(wallet);
      }
      int limit = Math.min(list.size(), Math.max(0, r.getInt("limit", list.size())));
      JsonObject data = new JsonObject();
      data.add("transaction_history", gson.toJsonTree(list.subList(list.size() - limit, list.size())));
      data.add("wallet_balance", wallets);
      data.addProperty("total_count", list.size());
      return ok("Success", data);
    });
    authed("get_stripe_details_fleet", (r, a) -> a.stripe == null
        ? StubServer.error(STRIPE_ERROR, "No Stripe account is connected yet.")
        : ok("Success", a.stripe));
    authed("register_stripe_account", (r, a) -> {
      Object error = missing(r, "bank_account_number", "bank_account_country", "first_name", "last_name");
      if (error != null) {
        return error;
      }
      if (a.stripe != null) {
        return refuse("A Stripe account is already connected.");
      }
      JsonObject kyc = new JsonObject();
      kyc.addProperty("account_id", "acct_" + UUID.randomUUID().toString().replace("-", "").substring(0, 16));
      JsonObject entity = new JsonObject();
      entity.addProperty("type", r.get("business_name") == null ? "individual" : "company");
      entity.addProperty("first_name", r.get("first_name"));
      entity.addProperty("last_name", r.get("last_name"));
      entity.addProperty("business_name", r.get("business_name"));
      entity.addProperty("business_tax_id", r.get("business_tax_id"));
      JsonObject dob = new JsonObject();
      dob.addProperty("day", r.getInt("dob_day", 0));
      dob.addProperty("month", r.getInt("dob_month", 0));
      dob.addProperty("year", r.getInt("dob_year", 0));
      entity.add("dob", dob);
      kyc.add("legal_entity", entity);
      JsonObject bank = new JsonObject();
      String number = r.get("bank_account_number");
      bank.addProperty("account_number", "****" + number.substring(Math.max(0, number.length() - 4)));
      bank.addProperty("currency", r.get("bank_account_currency"));
      bank.addProperty("routing_number", r.get("routing_number", ""));  // optional on the form: the app compares it as text
      bank.addProperty("country", r.get("bank_account_country"));
      kyc.add("bank_details", bank);
      kyc.add("fields_needed", gson.toJsonTree(List.of("legal_entity.verification.document")));
      a.stripe = kyc;
      return ok("Your Stripe account was created.", kyc);
    });
    authed("update_stripe_details_fleet", (r, a) -> {
      if (a.stripe == null) {
        return StubServer.error(STRIPE_ERROR, "No Stripe account is connected yet.");
      }
      for (String key : new String[] {"legal_entity", "bank_details"}) {
        if (r.get(key) != null) {
          JsonObject given = JsonParser.parseString(r.get(key)).getAsJsonObject();
          given.entrySet().forEach(e -> a.stripe.getAsJsonObject(key).add(e.getKey(), e.getValue()));
        }
      }
      a.stripe.add("fields_needed", new JsonArray());
      if (a.stripeDocuments.isEmpty()) {
        a.stripe.getAsJsonArray("fields_needed").add("legal_entity.verification.document");
      }
      JsonObject pojo = new JsonObject();
      pojo.addProperty("teamId", a.stripeDocuments.isEmpty() ? 0 : 1);
      return ok("Stripe details updated.", pojo);
    });
    authed("update_stripe_docs_fleet", (r, a) -> {
      String url = keepUpload(r, "stripe_doc");
      if (url == null) {
        return StubServer.error(REQUEST_ERROR, "Missing parameter: stripe_doc");
      }
      if (a.stripe == null) {
        return StubServer.error(STRIPE_ERROR, "No Stripe account is connected yet.");
      }
      a.stripeDocuments.add(url);
      JsonObject verification = new JsonObject();
      verification.addProperty("document", url);
      verification.addProperty("document_purpose", r.get("stripe_purpose", "identity_document"));
      verification.addProperty("status", "pending");
      a.stripe.getAsJsonObject("legal_entity").add("verification", verification);
      a.stripe.add("fields_needed", new JsonArray());
      return ok("Document uploaded.", null);
    });
    authed("delete_stripe_account", (r, a) -> {
      if (a.stripe == null || !str(a.stripe, "account_id").equals(r.get("account_id"))) {
        return refuse("No such Stripe account.");
      }
      a.stripe = null;
      a.stripeDocuments.clear();
      return ok("Your Stripe account was removed.", null);
    });
  }

  private static boolean matches(String wanted, String value) {
    return wanted == null || wanted.isEmpty() || wanted.equals(value);
  }

  /** A wallet transaction as the app's Transaction reads it. */
  private static void addTransaction(Agent a, String reference, int type, double amount,
      String description, String when, int walletType) {
    JsonObject tx = new JsonObject();
    tx.addProperty("id", a.transactions.size() + 1);
    tx.addProperty("reference_id", reference);
    tx.addProperty("transaction_type", type);
    tx.addProperty("amount", amount);
    tx.addProperty("description", description);
    tx.addProperty("remarks", "");
    tx.addProperty("creation_datetime", when);
    tx.addProperty("wallet_type", walletType);
    a.transactions.add(tx);
  }

  // ---------------------------------------------------------------- maps

  private void maps() {
    open("maps/api/place/autocomplete/json", r -> {
      JsonObject answer = new JsonObject();
      // The key is checked only for presence, so any non-empty string is accepted. The Places
      // service answers an invalid key with REQUEST_DENIED and an error_message.
      if (r.get("key") == null || r.get("key").isEmpty()) {
        answer.addProperty("status", "REQUEST_DENIED");
        return answer;
      }
      String input = r.get("input", "").toLowerCase(Locale.ENGLISH).trim();
      JsonArray predictions = new JsonArray();
      for (JsonElement e : array(seed, "places")) {
        JsonObject place = e.getAsJsonObject();
        // A place matches when its seed name and address, lower-cased, contain the trimmed input
        // as a substring. Only seed places are ever predicted, in seed order, and an empty input
        // gives ZERO_RESULTS.
        if (!input.isEmpty() && (str(place, "name") + " " + str(place, "address"))
            .toLowerCase(Locale.ENGLISH).contains(input)) {
          JsonObject formatting = new JsonObject();
          formatting.addProperty("mainText", str(place, "name"));
          formatting.addProperty("secondaryText", str(place, "address"));
          // The keys are camelCase (structuredFormatting, mainText, secondaryText, placeId). The
          // Places web service answers in snake_case (structured_formatting, main_text,
          // secondary_text, place_id) and also sends description, matched_substrings, terms and
          // types, which are left out here.
          JsonObject prediction = new JsonObject();
          prediction.add("structuredFormatting", formatting);
          prediction.addProperty("placeId", str(place, "place_id"));
          predictions.add(prediction);
        }
      }
      answer.addProperty("status", predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
      answer.add("predictions", predictions);
      return answer;
    });
    open("maps/api/place/details/json", r -> {
      // No key is asked for here, unlike the autocomplete path above and unlike the Places details
      // service, which refuses a request without one.
      JsonObject answer = new JsonObject();
      answer.addProperty("status", "NOT_FOUND");
      for (JsonElement e : array(seed, "places")) {
        JsonObject place = e.getAsJsonObject();
        if (str(place, "place_id").equals(r.get("placeid"))) {
          JsonObject location = new JsonObject();
          location.addProperty("lat", place.get("lat").getAsDouble());
          location.addProperty("lng", place.get("lng").getAsDouble());
          // "add" is not a Places field. The real details result gives the address as
          // formatted_address beside geometry, while this result carries nothing but geometry.
          location.addProperty("add", str(place, "address"));
          JsonObject geometry = new JsonObject();
          geometry.add("location", location);
          JsonObject result = new JsonObject();
          result.add("geometry", geometry);
          answer.add("result", result);
          answer.addProperty("status", "OK");
        }
      }
      return answer;
    });
    // Reverse geocoding: the seed place nearest to latlng, its address ("12 Market St, Berlin")
    // split into the components MapUtils.getAddress reads.
    open("maps/api/geocode/json", r -> {
      JsonObject answer = new JsonObject();
      if (r.get("key", r.get("client", "")).isEmpty()) {
        answer.addProperty("status", "REQUEST_DENIED");
        return answer;
      }
      String[] at = r.get("latlng", "").split(",");
      JsonObject nearest = null;
      double best = Double.MAX_VALUE;
      for (JsonElement e : array(seed, "places")) {
        JsonObject place = e.getAsJsonObject();
        // The nearest seed place is chosen by plain distance in degrees, with no cut-off, so any
        // latlng gets some seed address however far away it is. Google reverse-geocodes the point
        // itself and returns several results of different precision.
        double distance = Math.hypot(place.get("lat").getAsDouble() - Double.parseDouble(at[0]),
            place.get("lng").getAsDouble() - Double.parseDouble(at[1]));
        if (distance < best) {
          best = distance;
          nearest = place;
        }
      }
      JsonArray results = new JsonArray();
      if (nearest != null) {
        String[] parts = str(nearest, "address").split(", ");
        String[] street = parts[0].split(" ", 2);
        JsonArray components = new JsonArray();
        if (street.length == 2 && street[0].matches("\\d+")) {
          components.add(component(street[0], "street_number"));
          components.add(component(street[1], "route"));
        } else {
          components.add(component(parts[0], "route"));
        }
        for (int i = 1; i < parts.length; i++) {
          // After the street part, the second comma part is labelled locality and every later part
          // country. For example, "12 Market St, Berlin, Germany" gives street_number 12, route
          // Market St, locality Berlin and country Germany, with no postal_code or administrative
          // areas as Google would add.
          components.add(component(parts[i], i == 1 ? "locality" : "country"));
        }
        JsonObject result = new JsonObject();
        result.add("address_components", components);
        result.addProperty("formatted_address", str(nearest, "address"));
        results.add(result);
      }
      answer.addProperty("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
      answer.add("results", results);
      return answer;
    });
    open("get_jungle_maps_direction_api", r -> {
      JsonArray points = parseArray(r.get("points", "[]"));
      if (points.size() < 2) {
        return StubServer.error(REQUEST_ERROR, "Two points are needed.");
      }
      StringBuilder line = new StringBuilder();
      long[] last = {0, 0};
      for (JsonElement e : points) {
        JsonObject p = e.getAsJsonObject();
        long lat = Math.round(Double.parseDouble(str(p, "lat")) * 1e5);
        long lng = Math.round(Double.parseDouble(str(p, "lng")) * 1e5);
        encode(lat - last[0], line);
        encode(lng - last[1], line);
        last[0] = lat;
        last[1] = lng;
      }
      JsonObject path = new JsonObject();
      path.addProperty("polyline", line.toString());
      JsonArray paths = new JsonArray();
      paths.add(path);
      JsonObject data = new JsonObject();
      data.add("paths", paths);
      return ok("Success", data);
    });
  }

  /** One part of a geocoded address: its name and type. */
  private static JsonObject component(String name, String type) {
    JsonObject component = new JsonObject();
    // Only long_name and one type are set. Google's address components always carry short_name as
    // well, and usually "political" among the types; a locality, for instance, comes as
    // ["locality", "political"].
    component.addProperty("long_name", name);
    JsonArray types = new JsonArray();
    types.add(type);
    component.add("types", types);
    return component;
  }

  /** One value of Google's encoded polyline format (what MapUtils.decodePolyline reads). */
  static void encode(long value, StringBuilder out) {
    long v = value < 0 ? ~(value << 1) : value << 1;
    while (v >= 0x20) {
      out.append((char) ((0x20 | (v & 0x1f)) + 63));
      v >>= 5;
    }
    out.append((char) (v + 63));
  }
}
