package stubserver;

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
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import stubserver.StubServer.Request;

/**
 * Stand-in for the driver app's backend (product.clicklabs.jugnoo.driver), which can't be had. It
 * keeps drivers, their rides (requests, rides in progress, ended and cancelled ones, deliveries),
 * fares, regions, plans, emergency contacts and alerts, addresses, referrals and credits in
 * memory, loaded from a seed (driver-seed.json beside this package: drivers with phone and
 * password, rides dated by "day_offset" from today, regions, plans, languages, help pages,
 * tutorials, incentive programs, the fleet's required documents, drivers' support tickets), and
 * answers each path of retrofit.APIServices that the driver
 * code calls from that state. Earnings and invoices are worked out from the ended rides: one
 * invoice a week (Monday to Sunday); the current week is invoice 0.
 *
 * <p>Answers carry the server's "flag" (datastructure.ApiResponseFlags: 0 action complete, 1
 * invalid access token, 2 show error message, 3 show message, 4 assigning drivers, 5 ride
 * accepted, 6 ride cancelled by driver) with "message", or "error" when refused.
 *
 * <p>How a test points the app at it: start it ({@code DriverServer.start()} for the seed, or
 * {@code start(seedFile)}), then, before the first request, write {@code server.url()} to the
 * SharedPreferences file "driver_prefs" under "driver_server_url" (RestClient.SP_SERVER_URL), or
 * set the system property "driver.server.url".
 */
public class DriverServer {

  static final int ACTION_COMPLETE = 0, INVALID_ACCESS_TOKEN = 1, SHOW_ERROR_MESSAGE = 2,
      ASSIGNING_DRIVERS = 4, RIDE_ACCEPTED = 5, RIDE_CANCELLED_BY_DRIVER = 6;
  static final String REQUESTED = "requested", ACCEPTED = "accepted", ASSIGNING = "assigning",
      ENDED = "ended", CANCELLED = "cancelled", MISSED = "missed", REJECTED = "rejected";
  static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

  /** A driver as registered, with what they changed since. */
  static class Driver {
    int userId, cityId, credits, vehicleYear;
    String phone, password, name, email, token, countryCode, referralCode, vehicleType;
    String currency = "INR", distanceUnit = "km", supportNumber = "", locale = "en", tourStatus = "";
    int stripeCardsEnabled;
    // the dispatcher's cut of each fare (%), what the driver owes, the plan's first day, weekly charges
    double commissionPercent, outstanding;
    LocalDate planSince;
    final Map<String, Double> invoiceCharges = new LinkedHashMap<>();
    double walletBalance, baseFare, farePerKm, farePerMin, latitude, longitude;
    boolean agreed, emergencyOn;
    final Set<Integer> regionIds = new LinkedHashSet<>();
    final List<Integer> planIds = new ArrayList<>();
    final List<Map<String, Object>> emergencyContacts = new ArrayList<>();
    final List<Map<String, Object>> alerts = new ArrayList<>();
    final List<Map<String, Object>> statusMessages = new ArrayList<>();
    final List<Map<String, Object>> addresses = new ArrayList<>();
    final List<JsonObject> referrals = new ArrayList<>();
    final List<JsonObject> tasks = new ArrayList<>();
    final List<Map<String, Object>> creditHistory = new ArrayList<>();
    final List<Map<String, String>> callRequests = new ArrayList<>();
    final List<String> invoiceEmails = new ArrayList<>();
    final List<Ride> rides = new ArrayList<>();
    String apps = "[]";
    final List<JsonObject> pathSections = new ArrayList<>();
    Map<String, Object> destination;
    final Map<String, Double> deliveryFares = new LinkedHashMap<>();
    final List<Map<String, Object>> vehicles = new ArrayList<>();
    final List<Map<String, Object>> notifications = new ArrayList<>();
    final List<Map<String, Object>> cards = new ArrayList<>();
    final List<Map<String, Object>> walletTransactions = new ArrayList<>();
    final Map<Integer, Audit> audits = new LinkedHashMap<>();
    byte[] signatureDocument;
    // the images of each required document (by doc_type_num), by image id
    final Map<Integer, Map<Integer, byte[]>> documents = new LinkedHashMap<>();
    final List<JsonObject> tickets = new ArrayList<>();
  }

  /** A self audit of the driver's vehicle: the photos it needs, by position. */
  static class Audit {
    int engagementId;
    String name;
    boolean nonJugnoo, submitted;
    final Map<Integer, String> labels = new LinkedHashMap<>();
    final Map<Integer, byte[]> images = new LinkedHashMap<>();
    final Map<String, String> details = new LinkedHashMap<>();
  }

  /** One engagement of a driver with a customer. */
  static class Ride {
    int engagementId, customerId, referenceId;
    String status, from, to = "", customerName, customerPhone = "", cancelReason;
    LocalDate date;
    double distance, estimatedFare, fare, bid, toll, pickupLatitude, pickupLongitude, paidUsingWallet;
    long rideTime, waitTime;
    boolean acknowledged, bidding;
    final List<Delivery> deliveries = new ArrayList<>();
    // the tolls the ride passed: toll_visit_id, toll, toll_name
    JsonArray tolls = new JsonArray();
  }

  static class Delivery {
    int deliveryId;
    String address, status = "pending", cancelReason, recipientName;
    double fare, returnDistance;
    byte[] signature;
  }

  private final StubServer http = new StubServer();
  final List<Driver> drivers = new ArrayList<>();
  private final Map<Integer, String> regions = new LinkedHashMap<>();
  private final List<JsonObject> plans = new ArrayList<>();
  private final Map<String, String> pendingPayments = new LinkedHashMap<>();
  // the one-time code sent to each phone, and the phones whose code came back right
  private final Map<String, String> otps = new LinkedHashMap<>();
  private final Set<String> verifiedPhones = new LinkedHashSet<>();
  // The payment gateway answers unpaid: only a test's own call lets a payment through.
  private boolean paymentsAccepted;
  private JsonObject seed = new JsonObject();
  private int nextId = 7000;

  /** Starts a server with the seed on the class path or at stubs/server/driver-seed.json. */
  public static DriverServer start() throws IOException {
    InputStream in = DriverServer.class.getResourceAsStream("/driver-seed.json");
    if (in == null) {
      File file = new File("stubs/server/driver-seed.json");
      return start(file.exists() ? file : null);
    }
    try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
      return new DriverServer().load(JsonParser.parseReader(reader).getAsJsonObject()).listen();
    }
  }

  /** Starts a server with the given seed file; null starts it empty. */
  public static DriverServer start(File seed) throws IOException {
    JsonObject json = seed == null ? new JsonObject()
        : JsonParser.parseString(Files.readString(seed.toPath())).getAsJsonObject();
    return new DriverServer().load(json).listen();
  }

  /** The base URL, for the "driver_server_url" setting. */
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

  /** The access token of the driver's current session, null when signed out. */
  public synchronized String accessToken(String phone) {
    Driver driver = driver(phone);
    return driver == null ? null : driver.token;
  }

  /** The one-time code last sent to the phone (by SMS), null when none is pending. */
  public synchronized String otp(String phone) {
    return otps.get(phone);
  }

  /** How many images of the document the driver has uploaded. */
  public synchronized int documentImageCount(String phone, int docTypeNum) {
    return documentImages(driver(phone), docTypeNum).size();
  }

  /** Whether the driver agreed to the terms. */
  public synchronized boolean agreed(String phone) {
    return driver(phone).agreed;
  }

  /** The driver's chosen destination regions. */
  public synchronized Set<Integer> regionIds(String phone) {
    return new LinkedHashSet<>(driver(phone).regionIds);
  }

  /** The driver's app language. */
  public synchronized String locale(String phone) {
    return driver(phone).locale;
  }

  /** The driver's subscribed plans. */
  public synchronized List<Integer> planIds(String phone) {
    return new ArrayList<>(driver(phone).planIds);
  }

  /** Whether the driver's emergency mode is on, and the alerts raised so far. */
  public synchronized boolean emergencyOn(String phone) {
    return driver(phone).emergencyOn;
  }

  public synchronized int alerts(String phone) {
    return driver(phone).alerts.size();
  }

  /** The status of an engagement (requested, accepted, ended, cancelled, rejected, …), its bid and reason. */
  public synchronized String rideStatus(int engagementId) {
    Ride ride = ride(engagementId);
    return ride == null ? null : ride.status;
  }

  public synchronized double bid(int engagementId) {
    return ride(engagementId).bid;
  }

  public synchronized String cancelReason(int engagementId) {
    return ride(engagementId).cancelReason;
  }

  /** The address the driver takes destination rides towards, null when off. */
  public synchronized String destination(String phone) {
    Driver driver = driver(phone);
    return driver.destination == null ? null : (String) driver.destination.get("address");
  }

  /** A delivery's status (pending, delivered, cancelled) with its cancel reason or recipient. */
  public synchronized String delivery(int engagementId, int deliveryId) {
    for (Delivery delivery : ride(engagementId).deliveries) {
      if (delivery.deliveryId == deliveryId) {
        return delivery.status + ": " + ("cancelled".equals(delivery.status) ? delivery.cancelReason : delivery.recipientName)
            + (delivery.signature == null ? "" : " (signed)");
      }
    }
    return null;
  }

  private Ride ride(int engagementId) {
    for (Driver driver : drivers) {
      for (Ride ride : driver.rides) {
        if (ride.engagementId == engagementId) {
          return ride;
        }
      }
    }
    return null;
  }

  synchronized Driver driver(String phone) {
    for (Driver driver : drivers) {
      if (driver.phone.equals(phone)) {
        return driver;
      }
    }
    return null;
  }

  synchronized DriverServer load(JsonObject json) {
    seed = json;
    LocalDate today = LocalDate.now();
    for (JsonElement e : array(json, "drivers")) {
      JsonObject d = e.getAsJsonObject();
      Driver driver = new Driver();
      driver.userId = d.get("user_id").getAsInt();
      driver.phone = d.get("phone_no").getAsString();
      driver.password = d.get("password").getAsString();
      driver.name = str(d, "user_name", "");
      driver.email = str(d, "user_email", "");
      driver.countryCode = str(d, "country_code", "");
      driver.cityId = d.has("city_id") ? d.get("city_id").getAsInt() : 0;
      driver.vehicleYear = d.has("vehicle_year") ? d.get("vehicle_year").getAsInt() : 0;
      driver.referralCode = str(d, "referral_code", "");
      driver.vehicleType = str(d, "vehicle_type", "1");
      driver.currency = str(d, "currency_unit", driver.currency);
      driver.distanceUnit = str(d, "distance_unit", driver.distanceUnit);
      driver.supportNumber = str(d, "support_number", "");
      driver.walletBalance = d.has("wallet_balance") ? d.get("wallet_balance").getAsDouble() : 0;
      driver.credits = d.has("credits") ? d.get("credits").getAsInt() : 0;
      driver.stripeCardsEnabled = d.has("stripe_cards_enabled") ? d.get("stripe_cards_enabled").getAsInt() : 0;
      driver.commissionPercent = d.has("commission_percent") ? d.get("commission_percent").getAsDouble() : 0;
      driver.outstanding = d.has("outstanding_amount") ? d.get("outstanding_amount").getAsDouble() : 0;
      JsonObject charges = d.has("invoice_charges") ? d.getAsJsonObject("invoice_charges") : new JsonObject();
      charges.entrySet().forEach(c -> driver.invoiceCharges.put(c.getKey(), c.getValue().getAsDouble()));
      for (JsonElement a : array(d, "addresses")) {
        driver.addresses.add(gsonMap(a.getAsJsonObject()));
        driver.addresses.get(driver.addresses.size() - 1).put("id", driver.addresses.size());
      }
      JsonObject fares = d.has("fares") ? d.getAsJsonObject("fares") : new JsonObject();
      driver.baseFare = fares.has("base_fare") ? fares.get("base_fare").getAsDouble() : 0;
      driver.farePerKm = fares.has("fare_per_km") ? fares.get("fare_per_km").getAsDouble() : 0;
      driver.farePerMin = fares.has("fare_per_min") ? fares.get("fare_per_min").getAsDouble() : 0;
      array(d, "region_ids").forEach(id -> driver.regionIds.add(id.getAsInt()));
      array(d, "plan_ids").forEach(id -> driver.planIds.add(id.getAsInt()));
      driver.planSince = driver.planIds.isEmpty() ? null : LocalDate.MIN;
      for (JsonElement c : array(d, "emergency_contacts")) {
        JsonObject contact = c.getAsJsonObject();
        addContact(driver, str(contact, "name", ""), str(contact, "phone_no", ""),
            str(contact, "relation", ""));
      }
      array(d, "referrals").forEach(r -> driver.referrals.add(r.getAsJsonObject()));
      array(d, "tickets").forEach(t -> driver.tickets.add(t.getAsJsonObject()));
      for (JsonElement t : array(d, "tasks")) {
        JsonObject task = t.getAsJsonObject().deepCopy();
        if (task.has("day_offset_end")) {
          task.addProperty("end_time", DAY.format(today.plusDays(task.remove("day_offset_end").getAsInt())));
        }
        driver.tasks.add(task);
      }
      JsonObject deliveryFares = d.has("delivery_fares") ? d.getAsJsonObject("delivery_fares") : new JsonObject();
      deliveryFares.entrySet().forEach(f -> driver.deliveryFares.put(f.getKey(), f.getValue().getAsDouble()));
      for (JsonElement v : array(d, "vehicles")) {
        driver.vehicles.add(gsonMap(v.getAsJsonObject()));
        driver.vehicles.get(driver.vehicles.size() - 1).putIfAbsent("image", "");
      }
      for (JsonElement n : array(d, "notifications")) {
        JsonObject o = n.getAsJsonObject();
        Map<String, Object> push = new LinkedHashMap<>();
        push.put("notification_id", driver.notifications.size() + 1);
        push.put("type", str(o, "type", "message"));
        push.put("title", str(o, "title", ""));
        push.put("message", str(o, "message", ""));
        push.put("timePushArrived", DAY.format(today.plusDays(o.has("day_offset") ? o.get("day_offset").getAsInt() : 0)));
        driver.notifications.add(push);
      }
      for (JsonElement a : array(d, "audits")) {
        JsonObject o = a.getAsJsonObject();
        Audit audit = new Audit();
        audit.engagementId = o.get("engagement_id").getAsInt();
        audit.name = str(o, "name", "");
        audit.nonJugnoo = o.has("non_jugnoo") && o.get("non_jugnoo").getAsInt() == 1;
        JsonArray labels = array(o, "images");
        for (int i = 0; i < labels.size(); i++) {
          audit.labels.put(i, labels.get(i).getAsString());
        }
        driver.audits.put(audit.engagementId, audit);
      }
      for (JsonElement r : array(d, "rides")) {
        JsonObject o = r.getAsJsonObject();
        Ride ride = new Ride();
        ride.engagementId = o.get("engagement_id").getAsInt();
        ride.customerId = o.has("customer_id") ? o.get("customer_id").getAsInt() : 0;
        ride.referenceId = o.has("reference_id") ? o.get("reference_id").getAsInt() : 0;
        ride.status = str(o, "status", REQUESTED);
        ride.from = str(o, "from", "");
        ride.to = str(o, "to", "");
        ride.customerName = str(o, "customer_name", "");
        ride.date = today.plusDays(o.has("day_offset") ? o.get("day_offset").getAsInt() : 0);
        ride.distance = o.has("distance") ? o.get("distance").getAsDouble() : 0;
        ride.rideTime = o.has("ride_time") ? o.get("ride_time").getAsLong() : 0;
        ride.estimatedFare = o.has("estimated_fare") ? o.get("estimated_fare").getAsDouble() : 0;
        ride.pickupLatitude = o.has("pickup_latitude") ? o.get("pickup_latitude").getAsDouble() : 0;
        ride.pickupLongitude = o.has("pickup_longitude") ? o.get("pickup_longitude").getAsDouble() : 0;
        ride.paidUsingWallet = o.has("paid_using_wallet") ? o.get("paid_using_wallet").getAsDouble() : 0;
        ride.bidding = o.has("bidding") && o.get("bidding").getAsBoolean();
        ride.tolls = array(o, "tolls");
        for (JsonElement de : array(o, "deliveries")) {
          JsonObject dj = de.getAsJsonObject();
          Delivery delivery = new Delivery();
          delivery.deliveryId = dj.get("delivery_id").getAsInt();
          delivery.address = str(dj, "address", "");
          delivery.fare = dj.has("fare") ? dj.get("fare").getAsDouble() : 0;
          delivery.returnDistance = dj.has("return_distance") ? dj.get("return_distance").getAsDouble() : 0;
          ride.deliveries.add(delivery);
        }
        if (ENDED.equals(ride.status)) {
          ride.fare = fare(driver, ride);
        }
        driver.rides.add(ride);
      }
      drivers.add(driver);
    }
    for (JsonElement e : array(json, "regions")) {
      regions.put(e.getAsJsonObject().get("region_id").getAsInt(),
          e.getAsJsonObject().get("region_name").getAsString());
    }
    array(json, "plans").forEach(p -> plans.add(p.getAsJsonObject()));
    return this;
  }

  private DriverServer listen() throws IOException {
    http.route("/driver/login", this::login);
    http.route("/login_using_access_token", this::loginUsingAccessToken);
    http.route("/logout_driver", authed(this::logout));
    http.route("/v2/get_driver_earnings", authed(this::earnings));
    http.route("/get_captive_driver_earnings", authed(this::earnings));
    http.route("/get_invoice_details", authed(this::invoiceDetails));
    http.route("/send_email_invoice", authed(this::sendEmailInvoice));
    http.route("/get_information", this::information);
    http.route("/help/", request -> seed.getAsJsonObject("help").get(request.path.substring("/help/".length())).getAsString());
    http.route("/set_agreement_status", authed(this::agreement));
    http.route("/schedule_call_driver", authed(this::scheduleCall));
    http.route("/fetch_driver_tickets", authed(this::tickets));
    http.route("/fetch_active_locales", authed(this::locales));
    http.route("/set_locale_preference", authed(this::setLocale));
    http.route("/fetch_driver_plans", authed(this::plans));
    http.route("/initiate_plan_subscription", authed(this::initiatePlan));
    http.route("/plan_payment/", this::planPayment);
    http.route("/show_rate_card", authed(this::rateCard));
    http.route("/update_driver_fares", authed(this::updateFares));
    http.route("/fetch_incentive_data", authed(this::incentives));
    http.route("/fetch_driver_referral_info", authed(this::referrals));
    http.route("/fetch_driver_regions", authed(this::regions));
    http.route("/update_driver_regions", authed(this::updateRegions));
    http.route("/set_bid_for_engagement", authed(this::bid));
    http.route("/reject_a_request", authed(this::rejectRide));
    http.route("/accept_a_request", authed(this::acceptRide));
    http.route("/cancel_the_ride", authed(this::cancelRide));
    http.route("/end_ride", authed(this::endRide));
    http.route("/driver/self_assign", authed(this::selfAssign));
    http.route("/acknowledge_manual_engagement", authed(this::acknowledgeManual));
    http.route("/delivery_details", authed(this::deliveryDetails));
    http.route("/cancel_delivery", authed(this::cancelDelivery));
    http.route("/delivery/upload_images", authed(this::uploadSignature));
    http.route("/end_stop", authed(this::endStop));
    http.route("/emergency/alert", authed(this::emergencyAlert));
    http.route("/emergency/disable", authed(this::emergencyDisable));
    http.route("/emergency/contacts/list", authed(this::contactsList));
    http.route("/emergency/contacts/add_multiple", authed(this::addContacts));
    http.route("/emergency/contacts/delete", authed(this::deleteContact));
    http.route("/emergency/send_ride_status_message", authed(this::sendRideStatus));
    http.route("/v2/add_home_and_work_address", authed(this::saveAddress));
    http.route("/fetch_all_driver_apps", authed(this::driverApps));
    http.route("/update_driver_location", authed(this::updateLocation));
    http.route("/upload_ride_data", authed(this::uploadRideData));
    http.route("/update_simulation_status", authed(this::tourStatus));
    http.route("/driver/credit_history", authed(this::creditHistory));
    http.route("/driver/send_credits", authed(this::sendCredits));
    http.route("/fetch_driver_tasks", authed(this::tasks));
    http.route("/booking_history", authed(this::bookingHistory));
    http.route("/v2/booking_history", authed(this::bookingHistory));
    http.route("/get_missed_rides", authed(this::missedRides));
    http.route("/get_all_invoices_for_driver", authed(this::invoices));
    http.route("/get_driver_earnings", authed(this::earningsSummary));
    http.route("/show_tiles", authed(this::tiles));
    http.route("/fetch_pushes_for_user", authed(this::pushes));
    http.route("/driver/show/leader_board", authed(this::leaderBoard));
    http.route("/show_delivery_rate_card", authed(this::deliveryRateCard));
    http.route("/toggle_driver_destination", authed(this::toggleDestination));
    http.route("/update_toll_data", authed(this::updateToll));
    http.route("/get_toll_data", authed(this::tollData));
    http.route("/driver/fetch_driver_vehicles", authed(this::vehicles));
    http.route("/driver/remove_vehicle", authed(this::removeVehicle));
    http.route("/driver/fetch_wallet_balance", authed(this::walletBalance));
    http.route("/driver/add_stripe_card", authed(this::addCard));
    http.route("/driver/add_money_via_stripe", authed(this::addMoney));
    http.route("/get_transaction_history", authed(this::walletTransactions));
    http.route("/fetch_audit_details_for_app", authed(this::auditTypes));
    http.route("/fetch_audit_type_status", authed(this::auditStatus));
    http.route("/update_audit_image", authed(this::auditImage));
    http.route("/submit_audit_images", authed(this::submitAudit));
    http.route("/update_njb_driver_details", authed(this::nonJugnooAudit));
    http.route("/upload_signature_document", authed(this::signatureDocument));
    http.route("/fetch_required_docs", authed((driver, request) -> docs(driver, null)));
    http.route("/upload_document", authed(this::uploadDocument));
    http.route("/delete_document", authed(this::deleteDocument));
    http.route("/documents/", this::documentImage);
    http.route("/generate_login_otp", this::generateOtp);
    http.route("/verify_otp", this::verifyOtp);
    http.route("/get_all_cities", this::cities);
    http.route("/register_a_driver", this::registerDriver);
    http.route("/directions", this::directions);
    http.start();
    return this;
  }

  private interface DriverHandler {
    Object handle(Driver driver, Request request);
  }

  /** Runs the handler for the driver of the request's access token, else refuses the token. */
  private StubServer.Handler authed(DriverHandler handler) {
    return request -> {
      synchronized (this) {
        String token = request.get("access_token", "");
        for (Driver driver : drivers) {
          if (driver.token != null && driver.token.equals(token)) {
            return handler.handle(driver, request);
          }
        }
        Map<String, Object> answer = answer(INVALID_ACCESS_TOKEN, null);
        answer.put("error", "invalid access token");
        return answer;
      }
    };
  }

  static Map<String, Object> answer(int flag, String message) {
    Map<String, Object> answer = new LinkedHashMap<>();
    answer.put("flag", flag);
    if (message != null) {
      answer.put("message", message);
    }
    return answer;
  }

  /** A refusal: the Java screens read "error", the Kotlin models "message". */
  static Map<String, Object> refuse(String error) {
    Map<String, Object> answer = answer(SHOW_ERROR_MESSAGE, error);
    answer.put("error", error);
    return answer;
  }

  // ---- sign-in ----

  private synchronized Object login(Request request) {
    Driver driver = driver(request.get("phone_no", ""));
    if (driver == null) {
      return refuse("No driver is registered with this phone number.");
    }
    if (!driver.password.equals(request.get("password", ""))) {
      return refuse("Incorrect password. Please try again.");
    }
    driver.token = UUID.randomUUID().toString();
    return signedIn(driver, "Logged in successfully");
  }

  private synchronized Object loginUsingAccessToken(Request request) {
    String token = request.get("access_token", "");
    for (Driver driver : drivers) {
      if (driver.token != null && driver.token.equals(token)) {
        return signedIn(driver, "Welcome back");
      }
    }
    Map<String, Object> answer = answer(INVALID_ACCESS_TOKEN, null);
    answer.put("error", "invalid access token");
    return answer;
  }

  private Map<String, Object> signedIn(Driver driver, String message) {
    Map<String, Object> answer = answer(ACTION_COMPLETE, message);
    answer.put("access_token", driver.token);
    answer.put("user_email", driver.email);
    answer.put("phone_no", driver.phone);
    Map<String, Object> user = new LinkedHashMap<>();
    user.put("user_id", String.valueOf(driver.userId));
    user.put("user_name", driver.name);
    user.put("user_email", driver.email);
    user.put("phone_no", driver.phone);
    user.put("country_code", driver.countryCode);
    user.put("city_id", driver.cityId);
    user.put("referral_code", driver.referralCode);
    user.put("vehicle_type", driver.vehicleType);
    user.put("vehicle_year", driver.vehicleYear);
    user.put("currency_unit", driver.currency);
    user.put("distance_unit", driver.distanceUnit);
    user.put("support_number", driver.supportNumber);
    user.put("wallet_balance", driver.walletBalance);
    user.put("stripe_cards_enabled", driver.stripeCardsEnabled);
    user.put("show_notification_tips", driver.notifications.stream().anyMatch(n -> "tip".equals(n.get("type"))) ? 1 : 0);
    user.put("addresses", driver.addresses);
    user.put("rides_count", ended(driver).size());
    user.put("delivery_enabled", driver.rides.stream().anyMatch(r -> !r.deliveries.isEmpty()) ? 1 : 0);
    // the reasons a driver may give, as the dispatcher set them up
    user.put("cancel_options", seed.has("cancel_reasons") ? seed.get("cancel_reasons") : new JsonArray());
    user.put("delivery_return_options",
        seed.has("delivery_return_reasons") ? seed.get("delivery_return_reasons") : new JsonArray());
    // how ignored requests time the driver out, and the requests and ride the driver has
    if (seed.has("driver_timeout")) {
      seed.getAsJsonObject("driver_timeout").entrySet().forEach(e -> user.put(e.getKey(), e.getValue()));
    }
    List<Map<String, Object>> engagements = new ArrayList<>();
    for (Ride ride : driver.rides) {
      if (REQUESTED.equals(ride.status) || ACCEPTED.equals(ride.status)) {
        engagements.add(engagement(driver, ride));
      }
    }
    user.put("engagements", engagements);
    answer.put("user_data", user);
    return answer;
  }

  /** An engagement as the app reads it: status 0 a request, 1 the ride in progress. */
  private static Map<String, Object> engagement(Driver driver, Ride ride) {
    Map<String, Object> engagement = new LinkedHashMap<>();
    engagement.put("engagement_id", ride.engagementId);
    engagement.put("user_id", ride.customerId);
    engagement.put("reference_id", ride.referenceId);
    engagement.put("status", ACCEPTED.equals(ride.status) ? 1 : 0);
    engagement.put("currency_unit", driver.currency);
    engagement.put("estimated_fare", ride.estimatedFare);
    engagement.put("is_bidding", ride.bidding ? 1 : 0);
    engagement.put("latitude", ride.pickupLatitude);
    engagement.put("longitude", ride.pickupLongitude);
    engagement.put("pickup_address", ride.from);
    // the customer's name once the driver has accepted (a request's accept answers it)
    if (ACCEPTED.equals(ride.status)) {
      engagement.put("customer_name", ride.customerName);
    }
    List<Map<String, Object>> deliveries = new ArrayList<>();
    for (Delivery delivery : ride.deliveries) {
      deliveries.add(new LinkedHashMap<>(Map.of("delivery_id", delivery.deliveryId, "address", delivery.address,
          "customer_name", ride.customerName, "status", List.of("pending", "delivered", "cancelled").indexOf(delivery.status))));
    }
    engagement.put("deliveries", deliveries);
    return engagement;
  }

  /** A customer's new request to the driver, from a place at its pickup point; its engagement id. */
  public synchronized int request(String phone, String customerName, String from, double latitude, double longitude, double estimatedFare,
      boolean bidding) {
    Ride ride = new Ride();
    ride.engagementId = nextId++;
    ride.customerId = nextId++;
    ride.referenceId = 1;
    ride.status = REQUESTED;
    ride.from = from;
    ride.customerName = customerName;
    ride.date = LocalDate.now();
    ride.pickupLatitude = latitude;
    ride.pickupLongitude = longitude;
    ride.estimatedFare = estimatedFare;
    ride.bidding = bidding;
    driver(phone).rides.add(ride);
    return ride.engagementId;
  }

  /** A request nobody answered in time goes to another driver: the driver missed it. */
  public synchronized void expire(int engagementId) {
    ride(engagementId).status = MISSED;
  }

  /**
   * The push the server sends the driver about an engagement (data "payload", flag by
   * datastructure.PushFlags): 1 a request, 2 a request that ran out, 3 a ride the dispatcher
   * assigned.
   */
  public synchronized Map<String, String> push(int engagementId) {
    Ride ride = ride(engagementId);
    for (Driver driver : drivers) {
      if (driver.rides.contains(ride)) {
        Map<String, Object> payload = engagement(driver, ride);
        payload.put("flag", REQUESTED.equals(ride.status) ? 1 : MISSED.equals(ride.status) ? 2 : 3);
        payload.put("message", REQUESTED.equals(ride.status) ? "New ride request from " + ride.from
            : MISSED.equals(ride.status) ? "The request has timed out" : "A ride has been assigned to you");
        return Map.of("payload", new com.google.gson.Gson().toJson(payload));
      }
    }
    return null;
  }

  private Object logout(Driver driver, Request request) {
    driver.token = null;
    return answer(ACTION_COMPLETE, "Logged out");
  }

  private synchronized Object registerDriver(Request request) {
    String phone = request.get("phone_no", "");
    if (phone.isEmpty() || request.get("password", "").isEmpty()) {
      return refuse("Phone number and password are required.");
    }
    if (driver(phone) != null) {
      return refuse("A driver with this phone number is already registered.");
    }
    if (!verifiedPhones.contains(phone)) {
      return refuse("Please verify your phone number first.");
    }
    Driver driver = new Driver();
    driver.userId = nextId++;
    driver.phone = phone;
    driver.password = request.get("password");
    driver.name = request.get("user_name", "");
    driver.email = request.get("email", "");
    driver.countryCode = request.get("country_code", "");
    driver.cityId = request.getInt("city", request.getInt("city_id", 0));
    driver.vehicleType = request.get("vehicle_type", "1");
    drivers.add(driver);
    return answer(ACTION_COMPLETE, "Registered. You can log in now.");
  }

  /** Sends the phone a new four-digit code, kept until verify_otp gets it back. */
  private synchronized Object generateOtp(Request request) {
    String phone = request.get("phone_no", "");
    if (phone.isEmpty()) {
      return refuse("Phone number is required.");
    }
    otps.put(phone, String.format("%04d", new java.util.Random().nextInt(10000)));
    Map<String, Object> answer = answer(ACTION_COMPLETE, "An OTP has been sent to " + phone);
    answer.put("otp_length", 4);
    return answer;
  }

  private synchronized Object verifyOtp(Request request) {
    String phone = request.get("phone_no", "");
    if (!otps.containsKey(phone) || !otps.get(phone).equals(request.get("login_otp", ""))) {
      return refuse("Invalid OTP");
    }
    otps.remove(phone);
    verifiedPhones.add(phone);
    return answer(ACTION_COMPLETE, "Phone number verified");
  }

  private Object cities(Request request) {
    Map<String, Object> answer = answer(ACTION_COMPLETE, null);
    answer.put("cities", array(seed, "cities"));
    return answer;
  }

  // ---- earnings and invoices ----

  private static List<Ride> ended(Driver driver) {
    List<Ride> list = new ArrayList<>();
    for (Ride ride : driver.rides) {
      if (ENDED.equals(ride.status)) {
        list.add(ride);
      }
    }
    return list;
  }

  /** Base fare, per distance unit and per minute, plus the deliveries of the ride. */
  private static double fare(Driver driver, Ride ride) {
    double fare = driver.baseFare + driver.farePerKm * ride.distance / 1000d
        + driver.farePerMin * ride.rideTime / 60d + ride.toll;
    for (Delivery delivery : ride.deliveries) {
      fare += delivery.fare;
    }
    return Math.round(fare * 100) / 100d;
  }

  private static LocalDate weekStart(LocalDate date) {
    return date.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
  }

  /** Invoice 0 is the current week; invoice n the n-th week with rides, oldest first. */
  private static List<LocalDate> invoiceWeeks(Driver driver) {
    LocalDate current = weekStart(LocalDate.now());
    List<LocalDate> weeks = new ArrayList<>();
    for (Ride ride : ended(driver)) {
      LocalDate week = weekStart(ride.date);
      if (week.isBefore(current) && !weeks.contains(week)) {
        weeks.add(week);
      }
    }
    weeks.sort(null);
    return weeks;
  }

  private static LocalDate invoiceWeek(Driver driver, int invoiceId) {
    List<LocalDate> weeks = invoiceWeeks(driver);
    return invoiceId <= 0 || invoiceId > weeks.size() ? weekStart(LocalDate.now())
        : weeks.get(invoiceId - 1);
  }

  private static double total(Driver driver, LocalDate from, LocalDate to, boolean deliveriesOnly) {
    double sum = 0;
    for (Ride ride : ended(driver)) {
      if (!ride.date.isBefore(from) && !ride.date.isAfter(to)) {
        if (deliveriesOnly) {
          for (Delivery delivery : ride.deliveries) {
            sum += "cancelled".equals(delivery.status) ? 0 : delivery.fare;
          }
        } else {
          sum += ride.fare;
        }
      }
    }
    return Math.round(sum * 100) / 100d;
  }

  /**
   * The dispatcher's cut of the ended rides between the dates: of the rides under no plan, or, with
   * underPlan, the cut that the driver's plan saved.
   */
  private static double commission(Driver driver, LocalDate from, LocalDate to, boolean underPlan) {
    double sum = 0;
    for (Ride ride : ended(driver)) {
      boolean planned = driver.planSince != null && !ride.date.isBefore(driver.planSince);
      sum += planned == underPlan && !ride.date.isBefore(from) && !ride.date.isAfter(to) ? ride.fare * driver.commissionPercent / 100 : 0;
    }
    return Math.round(sum * 100) / 100d;
  }

  private Object earnings(Driver driver, Request request) {
    int invoiceId = request.getInt("invoice_id", 0);
    List<LocalDate> weeks = invoiceWeeks(driver);
    if (invoiceId > weeks.size()) {
      invoiceId = 0;
    }
    LocalDate start = invoiceWeek(driver, invoiceId);
    Map<String, Object> answer = answer(ACTION_COMPLETE, null);
    // newest first: the current week from today, a past one from its Sunday
    List<Map<String, Object>> days = new ArrayList<>();
    for (LocalDate day = invoiceId == 0 ? LocalDate.now() : start.plusDays(6); !day.isBefore(start); day = day.minusDays(1)) {
      Map<String, Object> earning = new LinkedHashMap<>();
      earning.put("earning", total(driver, day, day, false));
      earning.put("delivery_earning", total(driver, day, day, true));
      earning.put("date", DAY.format(day));
      earning.put("day", day.getDayOfWeek().getDisplayName(java.time.format.TextStyle.SHORT, Locale.ENGLISH));
      earning.put("currency_unit", driver.currency);
      days.add(earning);
    }
    answer.put("earnings", days);
    answer.put("current_invoice_id", invoiceId);
    answer.put("prev_invoice_id", invoiceId == 0 ? (weeks.isEmpty() ? null : weeks.size())
        : (invoiceId > 1 ? invoiceId - 1 : null));
    answer.put("next_invoice_id", invoiceId == 0 ? null : (invoiceId < weeks.size() ? invoiceId + 1 : 0));
    answer.put("period", DateTimeFormatter.ofPattern("dd MMM", Locale.ENGLISH).format(start) + " - "
        + DateTimeFormatter.ofPattern("dd MMM", Locale.ENGLISH).format(start.plusDays(6)));
    answer.put("wallet_balance", driver.walletBalance);
    answer.put("nefy_amount", 0d);
    answer.put("recharge_options", array(seed, "recharge_options"));
    answer.put("currency_unit", driver.currency);
    answer.put("distance_unit", driver.distanceUnit);
    double distance = 0;
    for (Ride ride : ended(driver)) {
      distance += !ride.date.isBefore(start) && !ride.date.isAfter(start.plusDays(6)) ? ride.distance / 1000d : 0;
    }
    answer.put("captive_distance", Math.round(distance * 10) / 10d);
    answer.put("target_distance", 1000d);
    answer.put("adjusted_distance", 0d);
    answer.put("days_left", (int) ChronoUnit.DAYS.between(LocalDate.now(), start.plusDays(6)));
    answer.put("amount_collected", total(driver, start, start.plusDays(6), false));
    return answer;
  }

  private Object invoiceDetails(Driver driver, Request request) {
    int invoiceId = request.getInt("invoice_id", 0);
    if (invoiceId < 0 || invoiceId > invoiceWeeks(driver).size()) {
      return refuse("No such invoice.");
    }
    Map<String, Object> answer = answer(ACTION_COMPLETE, null);
    answer.put("invoiceDetails", invoice(driver, invoiceId));
    return answer;
  }

  /**
   * An invoice week's breakdown: the fares less the commission, plus the referral money and the
   * driver's weekly charges (seed "invoice_charges"); the current week also settles what the
   * driver owes.
   */
  private Map<String, Object> invoice(Driver driver, int invoiceId) {
    LocalDate start = invoiceWeek(driver, invoiceId);
    LocalDate end = start.plusDays(6);
    double rides = total(driver, start, end, false);
    double commission = commission(driver, start, end, false);
    double wallet = 0, referral = 0;
    for (Ride ride : ended(driver)) {
      wallet += ride.date.isBefore(start) || ride.date.isAfter(end) ? 0 : ride.paidUsingWallet;
    }
    for (JsonObject referred : driver.referrals) {
      referral += invoiceId == 0 && referred.has("processed_money") ? referred.get("processed_money").getAsDouble() : 0;
    }
    double outstanding = invoiceId == 0 ? driver.outstanding : 0;
    Map<String, Object> details = new LinkedHashMap<>();
    details.put("invoice_id", invoiceId);
    details.put("status", invoiceId == 0 ? "Pending" : "Paid");
    details.put("currency_unit", driver.currency);
    details.put("distance_unit", driver.distanceUnit);
    details.put("invoicing_date", invoiceId == 0 ? "0" : DAY.format(end.plusDays(1)));
    details.put("invoicing_from_date", DAY.format(start));
    details.put("invoicing_to_date", DAY.format(end));
    details.put("paid_by_customer", Math.round((rides - wallet) * 100) / 100d);
    details.put("paid_using_wallet", wallet);
    for (String charge : new String[] {"paid_by_jugnoo", "cancel_distance_subsidy", "phone_deductions", "manual_charges",
        "paytm_driver_transfer"}) {
      details.put(charge, driver.invoiceCharges.getOrDefault(charge, 0d));
    }
    details.put("referral_amount", referral);
    details.put("jugnoo_commision", commission);
    details.put("outstanding_amount", outstanding);
    details.put("actual_fare", rides);
    details.put("ride_money", rides);
    double earnings = rides - commission + referral + (double) details.get("paid_by_jugnoo")
        + (double) details.get("cancel_distance_subsidy") - (double) details.get("phone_deductions")
        - (double) details.get("manual_charges");
    details.put("total_driver_earnings", Math.round(earnings * 100) / 100d);
    details.put("amount_to_be_paid", Math.round((earnings - outstanding - (double) details.get("paytm_driver_transfer")) * 100) / 100d);
    details.put("total_amount", rides);
    return details;
  }

  private Object sendEmailInvoice(Driver driver, Request request) {
    driver.invoiceEmails.add(request.get("invoice_id", "0"));
    return answer(ACTION_COMPLETE, "The invoice has been sent to " + driver.email);
  }

  // ---- help, agreement, languages, tutorials ----

  private Object information(Request request) {
    String section = request.get("section", "");
    Map<String, Object> answer = answer(ACTION_COMPLETE, null);
    if ("10".equals(section)) {
      answer.put("pages", array(seed, "tutorials"));
      return answer;
    }
    JsonObject help = seed.has("help") ? seed.getAsJsonObject("help") : new JsonObject();
    if (!help.has(section)) {
      return refuse("This section has no content yet.");
    }
    // a section the seed publishes as a page opens at its address
    boolean page = array(seed, "help_pages").contains(new com.google.gson.JsonPrimitive(section));
    answer.put("data", page ? "" : help.get(section).getAsString());
    answer.put("data_url", page ? url() + "help/" + section : "");
    return answer;
  }

  private Object agreement(Driver driver, Request request) {
    driver.agreed = "1".equals(request.get("i_agree"));
    return answer(ACTION_COMPLETE, driver.agreed ? "Thank you for accepting the terms." : "Noted.");
  }

  private Object scheduleCall(Driver driver, Request request) {
    driver.callRequests.add(new LinkedHashMap<>(request.params));
    return answer(ACTION_COMPLETE, "We will call you shortly.");
  }

  /** The driver's support tickets, dated from today as seeded (day_offset opened, closed_day_offset closed). */
  private Object tickets(Driver driver, Request request) {
    List<Map<String, Object>> list = new ArrayList<>();
    for (JsonObject seeded : driver.tickets) {
      Map<String, Object> ticket = new LinkedHashMap<>();
      ticket.put("ticket_id", seeded.get("ticket_id").getAsInt());
      ticket.put("eng_id", seeded.has("eng_id") ? seeded.get("eng_id").getAsInt() : 0);
      ticket.put("status", str(seeded, "status", "registered"));
      ticket.put("opening_date", DAY.format(LocalDate.now().plusDays(seeded.get("day_offset").getAsInt())));
      ticket.put("closing_date", seeded.has("closed_day_offset")
          ? DAY.format(LocalDate.now().plusDays(seeded.get("closed_day_offset").getAsInt())) : "");
      ticket.put("last_updated_on", "");
      ticket.put("ride_type", str(seeded, "ride_type", ""));
      ticket.put("issue_type", str(seeded, "issue_type", ""));
      ticket.put("amount", seeded.has("amount") ? seeded.get("amount").getAsDouble() : 0);
      ticket.put("currency_unit", driver.currency);
      list.add(ticket);
    }
    Map<String, Object> answer = answer(ACTION_COMPLETE, null);
    answer.put("ticket_data", list);
    return answer;
  }

  private Object locales(Driver driver, Request request) {
    Map<String, Object> answer = answer(ACTION_COMPLETE, null);
    answer.put("locale_set", array(seed, "languages"));
    answer.put("selected_locale", driver.locale);
    return answer;
  }

  private Object setLocale(Driver driver, Request request) {
    driver.locale = request.get("locale", driver.locale);
    return answer(ACTION_COMPLETE, "Language updated");
  }

  // ---- plans ----

  private Object plans(Driver driver, Request request) {
    List<JsonObject> active = new ArrayList<>();
    List<JsonObject> available = new ArrayList<>();
    for (JsonObject plan : plans) {
      JsonObject copy = plan.deepCopy();
      boolean on = driver.planIds.contains(plan.get("plan_id").getAsInt());
      copy.addProperty("selected", on);
      (on ? active : available).add(copy);
    }
    Map<String, Object> answer = answer(ACTION_COMPLETE,
        active.isEmpty() ? "Pick a plan to ride without commission." : "Your plan is active.");
    answer.put("currency_unit", driver.currency);
    // a plan saves the commission on the rides since it began
    LocalDate today = LocalDate.now();
    answer.put("outstanding_amount", driver.outstanding);
    answer.put("current_savings", commission(driver, weekStart(today), today, true));
    answer.put("total_savings", commission(driver, LocalDate.MIN, today, true));
    answer.put("active_plans", active);
    answer.put("available_plans", available);
    return answer;
  }

  private Object initiatePlan(Driver driver, Request request) {
    int planId = request.getInt("plan_id", -1);
    JsonObject plan = null;
    for (JsonObject p : plans) {
      plan = p.get("plan_id").getAsInt() == planId ? p : plan;
    }
    if (plan == null) {
      return refuse("No such plan.");
    }
    String paymentId = UUID.randomUUID().toString();
    pendingPayments.put(paymentId, driver.userId + ":" + planId);
    String price = driver.currency + " " + plan.get("amount").getAsString();
    Map<String, Object> data = new LinkedHashMap<>();
    data.put("html_string", "<html><body><h3>" + plan.get("plan_message").getAsString() + "</h3><p>" + price
        + "</p><form method=\"post\" action=\"" + url() + "plan_payment/" + paymentId
        + "\"><button type=\"submit\">Pay</button></form></body></html>");
    Map<String, Object> answer = answer(ACTION_COMPLETE, null);
    answer.put("price", price);
    answer.put("plan_description", plan.get("plan_message").getAsString());
    answer.put("data", data);
    return answer;
  }

  /** Lets the payment gateway take payments (it refuses them until a test says so). */
  public synchronized void acceptPayments(boolean accepted) {
    paymentsAccepted = accepted;
  }

  /**
   * The payment page's form: pays the plan once, if the gateway takes it, and sends the page on to
   * the gateway's success or fail address, which answers a page that says so.
   */
  private synchronized Object planPayment(Request request) {
    String paymentId = request.path.substring("/plan_payment/".length());
    if (paymentId.equals("success") || paymentId.equals("fail")) {
      return "<html><body><p>Payment " + (paymentId.equals("success") ? "successful" : "failed") + ".</p></body></html>";
    }
    String pending = paymentsAccepted ? pendingPayments.remove(paymentId) : null;
    if (pending != null) {
      String[] parts = pending.split(":");
      for (Driver driver : drivers) {
        if (driver.userId == Integer.parseInt(parts[0]) && !driver.planIds.contains(Integer.parseInt(parts[1]))) {
          driver.planIds.add(Integer.parseInt(parts[1]));
          // the payment's total also paid what the driver owed
          driver.planSince = driver.planSince == null ? LocalDate.now() : driver.planSince;
          driver.outstanding = 0;
        }
      }
    }
    return new StubServer.Reply(303, "").header("Location", url() + "plan_payment/" + (pending != null ? "success" : "fail"));
  }

  // ---- rate card, incentives, referrals, regions ----

  /** The rates, and the rental and outstation packages ("regions") of the driver's city and vehicle type. */
  private Object rateCard(Driver driver, Request request) {
    Map<String, Object> rates = new LinkedHashMap<>();
    rates.put("currency_unit", driver.currency);
    rates.put("distance_unit", driver.distanceUnit);
    rates.put("base_fare", driver.baseFare);
    rates.put("fare_per_km", driver.farePerKm);
    rates.put("fare_per_min", driver.farePerMin);
    Map<String, Object> answer = answer(ACTION_COMPLETE, null);
    answer.put("rates", rates);
    JsonArray regions = new JsonArray();
    for (JsonElement e : array(seed, "rate_card_regions")) {
      JsonObject region = e.getAsJsonObject();
      if (region.get("city_id").getAsInt() == driver.cityId && region.get("vehicle_type").getAsString().equals(driver.vehicleType)) {
        regions.add(region);
      }
    }
    answer.put("regions", regions);
    return answer;
  }

  private Object updateFares(Driver driver, Request request) {
    double fixed = request.getDouble("fare_fixed", -1);
    double perKm = request.getDouble("fare_per_km", -1);
    double perMin = request.getDouble("fare_per_min", -1);
    if (fixed < 0 || perKm < 0 || perMin < 0) {
      return refuse("Please enter valid fares.");
    }
    driver.baseFare = fixed;
    driver.farePerKm = perKm;
    driver.farePerMin = perMin;
    return answer(ACTION_COMPLETE, "Fares updated");
  }

  /** Programs count the driver's ended rides between their dates; status 1 current, 0 expired. */
  private Object incentives(Driver driver, Request request) {
    LocalDate today = LocalDate.now();
    List<Map<String, Object>> data = new ArrayList<>();
    for (JsonElement e : array(seed, "programs")) {
      JsonObject p = e.getAsJsonObject();
      LocalDate start = today.plusDays(p.get("day_offset_start").getAsInt());
      LocalDate end = today.plusDays(p.get("day_offset_end").getAsInt());
      int rides = 0;
      for (Ride ride : ended(driver)) {
        rides += ride.date.isBefore(start) || ride.date.isAfter(end) ? 0 : 1;
      }
      Map<String, Object> program = new LinkedHashMap<>();
      program.put("prog_name", p.get("prog_name").getAsString());
      program.put("rides_completed", rides);
      program.put("status", end.isBefore(today) ? 0 : 1);
      program.put("start_date", DAY.format(start));
      program.put("end_date", DAY.format(end));
      program.put("description", str(p, "description", ""));
      program.put("incentive", p.get("incentive"));
      data.add(program);
    }
    Map<String, Object> answer = answer(ACTION_COMPLETE, null);
    answer.put("data", data);
    return answer;
  }

  private Object referrals(Driver driver, Request request) {
    Map<String, Object> answer = answer(ACTION_COMPLETE, null);
    answer.put("data", driver.referrals);
    return answer;
  }

  private Object regions(Driver driver, Request request) {
    List<Map<String, Object>> list = new ArrayList<>();
    for (Map.Entry<Integer, String> region : regions.entrySet()) {
      Map<String, Object> r = new LinkedHashMap<>();
      r.put("region_id", region.getKey());
      r.put("region_name", region.getValue());
      r.put("is_selected", driver.regionIds.contains(region.getKey()) ? 1 : 0);
      list.add(r);
    }
    Map<String, Object> answer = answer(ACTION_COMPLETE, null);
    answer.put("regions", list);
    return answer;
  }

  /** region_ids as the app sends a list: "[3, 7]". */
  private Object updateRegions(Driver driver, Request request) {
    Set<Integer> ids = new LinkedHashSet<>();
    for (String id : request.get("region_ids", "").replaceAll("[\\[\\] ]", "").split(",")) {
      if (!id.isEmpty()) {
        if (!regions.containsKey(Integer.parseInt(id))) {
          return refuse("Unknown region " + id);
        }
        ids.add(Integer.parseInt(id));
      }
    }
    driver.regionIds.clear();
    driver.regionIds.addAll(ids);
    return answer(ACTION_COMPLETE, "Destination regions updated");
  }

  // ---- rides ----

  private static Ride ride(Driver driver, String engagementId) {
    for (Ride ride : driver.rides) {
      if (String.valueOf(ride.engagementId).equals(engagementId)) {
        return ride;
      }
    }
    return null;
  }

  private Object bid(Driver driver, Request request) {
    Ride ride = ride(driver, request.get("engagement_id"));
    if (ride == null || !REQUESTED.equals(ride.status)) {
      return refuse("This request is no longer available.");
    }
    double bid = request.getDouble("bid_value", -1);
    if (bid <= 0) {
      return refuse("Please enter a valid bid.");
    }
    ride.bid = bid;
    return answer(ACTION_COMPLETE, "Your bid has been sent to the customer.");
  }

  private Object rejectRide(Driver driver, Request request) {
    Ride ride = ride(driver, request.get("engagement_id"));
    if (ride == null || !REQUESTED.equals(ride.status)) {
      return refuse("This request is no longer available.");
    }
    ride.status = REJECTED;
    return answer(ACTION_COMPLETE, "Request rejected");
  }

  private Object acceptRide(Driver driver, Request request) {
    Ride ride = ride(driver, request.get("engagement_id"));
    if (ride == null || !REQUESTED.equals(ride.status)) {
      return refuse("This request is no longer available.");
    }
    ride.status = ACCEPTED;
    ride.date = LocalDate.now();
    Map<String, Object> answer = answer(RIDE_ACCEPTED, "Ride accepted");
    answer.put("pickup_latitude", ride.pickupLatitude);
    answer.put("pickup_longitude", ride.pickupLongitude);
    Map<String, Object> user = new LinkedHashMap<>();
    user.put("user_name", ride.customerName);
    user.put("phone_no", ride.customerPhone);
    user.put("chat_enabled", 0);
    answer.put("user_data", user);
    return answer;
  }

  private Object cancelRide(Driver driver, Request request) {
    Ride ride = ride(driver, request.get("engagement_id"));
    if (ride == null || ENDED.equals(ride.status) || CANCELLED.equals(ride.status)) {
      return refuse("This ride can not be cancelled.");
    }
    ride.status = CANCELLED;
    ride.cancelReason = request.get("cancellation_reason", "");
    return answer(RIDE_CANCELLED_BY_DRIVER, "The ride has been cancelled.");
  }

  private Object endRide(Driver driver, Request request) {
    Ride ride = ride(driver, request.get("engagement_id"));
    if (ride == null || !(ACCEPTED.equals(ride.status) || ASSIGNING.equals(ride.status))) {
      return refuse("This ride is not in progress.");
    }
    ride.status = ENDED;
    ride.date = LocalDate.now();
    ride.distance = request.getDouble("distance", 0);
    ride.rideTime = (long) request.getDouble("ride_time", 0);
    ride.waitTime = (long) request.getDouble("wait_time", 0);
    ride.fare = fare(driver, ride);
    Map<String, Object> answer = answer(ACTION_COMPLETE, "Ride ended. Fare: " + driver.currency + " " + ride.fare);
    answer.put("fare", ride.fare);
    return answer;
  }

  /** A manual ride for a customer's phone: assigned to the driver, to be acknowledged. */
  private Object selfAssign(Driver driver, Request request) {
    String phone = request.get("phone_no", "");
    if (phone.replaceAll("[^0-9]", "").length() < 8) {
      return refuse("Please enter a valid phone number.");
    }
    Ride ride = new Ride();
    ride.engagementId = nextId++;
    ride.status = ASSIGNING;
    ride.customerPhone = phone;
    ride.date = LocalDate.now();
    ride.from = "";
    driver.rides.add(ride);
    Map<String, Object> answer = answer(ASSIGNING_DRIVERS, "The ride has been assigned to you.");
    answer.put("engagement_id", ride.engagementId);
    return answer;
  }

  private Object acknowledgeManual(Driver driver, Request request) {
    Ride ride = ride(driver, request.get("engagement_id"));
    if (ride == null) {
      return refuse("No such engagement.");
    }
    ride.acknowledged = true;
    return answer(ACTION_COMPLETE, "Acknowledged");
  }

  /** ride_data: a JSON array of the path sections recorded during rides. */
  private Object uploadRideData(Driver driver, Request request) {
    for (JsonElement section : JsonParser.parseString(request.get("ride_data", "[]")).getAsJsonArray()) {
      driver.pathSections.add(section.getAsJsonObject());
    }
    return answer(ACTION_COMPLETE, null);
  }

  private Object updateLocation(Driver driver, Request request) {
    driver.latitude = request.getDouble("latitude", driver.latitude);
    driver.longitude = request.getDouble("longitude", driver.longitude);
    return answer(ACTION_COMPLETE, null);
  }

  /**
   * The maps server's road route from origin through the waypoints ("lat,lng|lat,lng") to the
   * destination, straight between the points; its distance in metres.
   */
  private Object directions(Request request) {
    List<String> stops = new ArrayList<>();
    stops.add(request.get("origin", ""));
    for (String waypoint : request.get("waypoints", "").split("\\|")) {
      if (!waypoint.isEmpty()) {
        stops.add(waypoint);
      }
    }
    stops.add(request.get("destination", ""));
    List<double[]> points = new ArrayList<>();
    double metres = 0;
    for (String stop : stops) {
      String[] latLng = stop.split(",");
      if (latLng.length != 2) {
        return new StubServer.Reply(400, StubServer.error(400, "origin and destination are lat,lng"));
      }
      double[] point = {Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])};
      if (!points.isEmpty()) {
        double[] last = points.get(points.size() - 1);
        metres += ObvalinServer.distance(last[0], last[1], point[0], point[1]);
      }
      points.add(point);
    }
    Map<String, Object> route = new LinkedHashMap<>();
    route.put("distance", Map.of("value", Math.round(metres)));
    route.put("points", points);
    Map<String, Object> answer = new LinkedHashMap<>();
    answer.put("routes", List.of(route));
    return answer;
  }

  private Object driverApps(Driver driver, Request request) {
    driver.apps = request.get("app_list", "[]");
    return answer(ACTION_COMPLETE, null);
  }

  private Object tourStatus(Driver driver, Request request) {
    driver.tourStatus = request.get("tour_status", "");
    return answer(ACTION_COMPLETE, "Tour status updated");
  }

  // ---- deliveries ----

  private Object deliveryDetails(Driver driver, Request request) {
    Ride ride = ride(driver, request.get("ride_id"));
    if (ride == null) {
      return refuse("No such delivery.");
    }
    double deliveryFare = 0, returnKm = 0;
    List<String> addresses = new ArrayList<>();
    for (Delivery delivery : ride.deliveries) {
      deliveryFare += "cancelled".equals(delivery.status) ? 0 : delivery.fare;
      // a returned delivery goes back: its way back is paid at the return fare
      returnKm += "cancelled".equals(delivery.status) ? delivery.returnDistance / 1000d : 0;
      addresses.add(delivery.address);
    }
    double fare = ENDED.equals(ride.status) ? ride.fare : fare(driver, ride);
    Map<String, Object> details = new LinkedHashMap<>();
    details.put("ride_id", ride.engagementId);
    details.put("date", DAY.format(ride.date));
    details.put("distance", Math.round(ride.distance / 100d) / 10d);
    details.put("distance_unit", driver.distanceUnit);
    details.put("currency_unit", driver.currency);
    details.put("ride_time", ride.rideTime / 60);
    details.put("return_distance", Math.round(returnKm * 10) / 10d);
    details.put("ride_fare", Math.round((fare - deliveryFare) * 100) / 100d);
    details.put("delivery_count", ride.deliveries.size());
    details.put("delivery_fare", deliveryFare);
    details.put("return_subsidy", Math.round(returnKm * driver.deliveryFares.getOrDefault("return_fare_per_km", 0d) * 100) / 100d);
    details.put("jugnoo_cut", Math.round(fare * driver.commissionPercent) / 100d);
    details.put("actual_fare", fare);
    details.put("customer_paid", fare);
    details.put("account_balance", driver.walletBalance);
    details.put("from", ride.from);
    details.put("delivery_addresses", addresses);
    Map<String, Object> answer = answer(ACTION_COMPLETE, null);
    answer.put("details", details);
    return answer;
  }

  private static Delivery delivery(Ride ride, String deliveryId) {
    for (Delivery delivery : ride.deliveries) {
      if (String.valueOf(delivery.deliveryId).equals(deliveryId)) {
        return delivery;
      }
    }
    return null;
  }

  private Object cancelDelivery(Driver driver, Request request) {
    Ride ride = ride(driver, request.get("engagement_id"));
    Delivery delivery = ride == null ? null : delivery(ride, request.get("delivery_id"));
    if (delivery == null || !"pending".equals(delivery.status)) {
      return refuse("This delivery can not be returned.");
    }
    delivery.status = "cancelled";
    delivery.cancelReason = request.get("cancel_reason", "");
    Map<String, Object> answer = answer(ACTION_COMPLETE, "The delivery has been marked as returned.");
    answer.put("status", 0);
    return answer;
  }

  private Object uploadSignature(Driver driver, Request request) {
    Ride ride = ride(driver, request.get("engagement_id"));
    Delivery delivery = ride == null ? null : delivery(ride, request.get("delivery_id"));
    if (delivery == null || request.files.get("order_images") == null) {
      return refuse("Could not save the signature.");
    }
    delivery.signature = request.files.get("order_images");
    delivery.recipientName = request.get("recipient_name", "");
    return answer(ACTION_COMPLETE, "Signature uploaded");
  }

  private Object endStop(Driver driver, Request request) {
    Ride ride = ride(driver, request.get("engagement_id"));
    Delivery delivery = ride == null ? null : delivery(ride, request.get("delivery_id"));
    if (delivery == null || !"pending".equals(delivery.status)) {
      return refuse("This stop can not be completed.");
    }
    delivery.status = "delivered";
    return answer(ACTION_COMPLETE, "Stop completed");
  }

  // ---- emergency ----

  private static void addContact(Driver driver, String name, String phone, String relation) {
    Map<String, Object> contact = new LinkedHashMap<>();
    contact.put("id", driver.emergencyContacts.stream().mapToInt(c -> (Integer) c.get("id")).max().orElse(0) + 1);
    contact.put("name", name);
    contact.put("phone_no", phone);
    contact.put("relation", relation);
    driver.emergencyContacts.add(contact);
  }

  private Object emergencyAlert(Driver driver, Request request) {
    driver.emergencyOn = true;
    driver.alerts.add(new LinkedHashMap<>(request.params));
    return answer(ACTION_COMPLETE, "Emergency mode enabled. Help is on the way.");
  }

  private Object emergencyDisable(Driver driver, Request request) {
    if (!driver.emergencyOn) {
      return refuse("Emergency mode is not enabled.");
    }
    driver.emergencyOn = false;
    return answer(ACTION_COMPLETE, "Emergency mode disabled.");
  }

  private Object contactsList(Driver driver, Request request) {
    Map<String, Object> answer = answer(ACTION_COMPLETE, null);
    answer.put("emergency_contacts", driver.emergencyContacts);
    return answer;
  }

  /** emergency_contacts: a JSON array of {name, phone_no[, relation]}. */
  private Object addContacts(Driver driver, Request request) {
    JsonElement json = JsonParser.parseString(request.get("emergency_contacts", "[]"));
    int added = 0;
    for (JsonElement e : json.getAsJsonArray()) {
      JsonObject c = e.getAsJsonObject();
      String phone = str(c, "phone_no", "");
      if (!phone.isEmpty() && driver.emergencyContacts.stream().noneMatch(x -> phone.equals(x.get("phone_no")))) {
        addContact(driver, str(c, "name", ""), phone, str(c, "relation", ""));
        added++;
      }
    }
    return answer(ACTION_COMPLETE, added + " emergency contacts added");
  }

  private Object deleteContact(Driver driver, Request request) {
    int id = request.getInt("id", request.getInt("contact_id", -1));
    if (!driver.emergencyContacts.removeIf(c -> (Integer) c.get("id") == id)) {
      return refuse("No such contact.");
    }
    return answer(ACTION_COMPLETE, "Emergency contact deleted");
  }

  private Object sendRideStatus(Driver driver, Request request) {
    JsonArray phones = JsonParser.parseString(request.get("phone_nos", "[]")).getAsJsonArray();
    if (phones.size() == 0) {
      return refuse("Please select a contact.");
    }
    Map<String, Object> sent = new LinkedHashMap<>(request.params);
    driver.statusMessages.add(sent);
    return answer(ACTION_COMPLETE, "Ride status sent to " + phones.size() + " contacts.");
  }

  // ---- addresses, credits ----

  private Object saveAddress(Driver driver, Request request) {
    if ("1".equals(request.get("delete_flag"))) {
      int id = request.getInt("address_id", -1);
      if (!driver.addresses.removeIf(a -> (Integer) a.get("id") == id)) {
        return refuse("No such address.");
      }
    } else {
      String type = request.get("type", "");
      driver.addresses.removeIf(a -> !type.isEmpty() && type.equals(a.get("type")));
      Map<String, Object> address = new LinkedHashMap<>();
      address.put("type", type);
      address.put("addr", request.get("address", ""));
      address.put("id", nextId++);
      address.put("lat", request.getDouble("latitude", 0));
      address.put("lng", request.getDouble("longitude", 0));
      driver.addresses.add(address);
    }
    Map<String, Object> answer = answer(ACTION_COMPLETE, "Address saved");
    answer.put("addresses", driver.addresses);
    return answer;
  }

  private Object creditHistory(Driver driver, Request request) {
    Map<String, Object> answer = answer(ACTION_COMPLETE, null);
    answer.put("credits", driver.credits);
    answer.put("referral_code", driver.referralCode);
    answer.put("history", driver.creditHistory);
    List<Map<String, Object>> transactions = new ArrayList<>();
    for (Map<String, Object> entry : driver.creditHistory) {
      transactions.add(transaction(transactions.size() + 1, ((Integer) entry.get("amount")).doubleValue(),
          (String) entry.get("text"), (String) entry.get("date"), driver.currency));
    }
    answer.put("transactions", page(transactions, request));
    answer.put("num_txns", transactions.size());
    answer.put("page_size", PAGE_SIZE);
    return answer;
  }

  /** The tasks that earn the driver credits, each valid till its end day. */
  private Object tasks(Driver driver, Request request) {
    Map<String, Object> answer = answer(ACTION_COMPLETE, null);
    answer.put("tasks", driver.tasks);
    return answer;
  }

  /** Moves credits to the driver with phone_no. */
  private Object sendCredits(Driver driver, Request request) {
    Driver to = driver(request.get("phone_no", ""));
    int credits = request.getInt("credits", request.getInt("amount", 0));
    if (to == null || to == driver) {
      return refuse("No other driver has this phone number.");
    }
    if (credits <= 0 || credits > driver.credits) {
      return refuse("You do not have enough credits.");
    }
    driver.credits -= credits;
    to.credits += credits;
    String date = DAY.format(LocalDate.now());
    driver.creditHistory.add(credit(-credits, "Sent to " + to.name, date));
    to.creditHistory.add(credit(credits, "Received from " + driver.name, date));
    return answer(ACTION_COMPLETE, credits + " credits sent to " + to.name);
  }

  private static Map<String, Object> credit(int amount, String text, String date) {
    Map<String, Object> entry = new LinkedHashMap<>();
    entry.put("amount", amount);
    entry.put("text", text);
    entry.put("date", date);
    return entry;
  }

  // ---- ride history, invoices, notifications, leaderboard ----

  private static Map<String, Object> booking(Driver driver, Ride ride) {
    Map<String, Object> booking = new LinkedHashMap<>();
    booking.put("id", String.valueOf(ride.engagementId));
    booking.put("engagement_id", ride.engagementId);
    booking.put("from", ride.from);
    booking.put("to", ride.to);
    booking.put("time", DAY.format(ride.date));
    booking.put("fare", ride.fare);
    booking.put("actual_fare", String.valueOf(ride.fare));
    booking.put("distance", Math.round(ride.distance / 100d) / 10d);
    booking.put("ride_time", ride.rideTime / 60);
    booking.put("customer_id", ride.customerId);
    booking.put("currency_unit", driver.currency);
    booking.put("distance_unit", driver.distanceUnit);
    booking.put("wait_time", ride.waitTime / 60);
    booking.put("driver_ride_fare", String.valueOf(ride.fare - ride.toll));
    booking.put("convenience_charges", "0");
    booking.put("luggage_charges", "0");
    booking.put("fare_factor_applied", "0");
    booking.put("fare_factor_value", "1");
    booking.put("accept_subsidy", "0");
    booking.put("cancel_subsidy", "0");
    booking.put("jugnoo_cut", String.valueOf(Math.round(ride.fare * driver.commissionPercent) / 100d));
    booking.put("customer_paid", String.valueOf(ride.fare));
    booking.put("account_balance", String.valueOf(driver.walletBalance));
    return booking;
  }

  /** The ended rides, newest first; with "date" only that day's. */
  private Object bookingHistory(Driver driver, Request request) {
    String date = request.get("date", "");
    List<Map<String, Object>> bookings = new ArrayList<>();
    for (Ride ride : ended(driver)) {
      if (date.isEmpty() || DAY.format(ride.date).equals(date)) {
        bookings.add(0, booking(driver, ride));
      }
    }
    Map<String, Object> answer = answer(ACTION_COMPLETE, null);
    answer.put("currency", driver.currency);
    answer.put("booking_data", bookings);
    return answer;
  }

  private Object missedRides(Driver driver, Request request) {
    List<Map<String, Object>> missed = new ArrayList<>();
    for (Ride ride : driver.rides) {
      if (MISSED.equals(ride.status)) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("engagement_id", ride.engagementId);
        row.put("timestamp", DAY.format(ride.date));
        row.put("pickup_address", ride.from);
        row.put("customer_name", ride.customerName);
        missed.add(row);
      }
    }
    Map<String, Object> answer = answer(ACTION_COMPLETE, null);
    answer.put("missed_rides", missed);
    return answer;
  }

  /** The current week's invoice (0) and one for each past week with rides, newest first. */
  private Object invoices(Driver driver, Request request) {
    List<Map<String, Object>> data = new ArrayList<>();
    List<LocalDate> weeks = invoiceWeeks(driver);
    for (int id = 0; id <= weeks.size(); id++) {
      LocalDate start = invoiceWeek(driver, id);
      Map<String, Object> invoice = new LinkedHashMap<>();
      invoice.put("invoice_id", id);
      invoice.put("amount_to_be_paid", invoice(driver, id).get("amount_to_be_paid"));
      invoice.put("invoice_status", id == 0 ? "Pending" : "Paid");
      invoice.put("invoicing_date", id == 0 ? "0" : DAY.format(start.plusDays(7)));
      invoice.put("from_date", DAY.format(start));
      invoice.put("to_date", DAY.format(start.plusDays(6)));
      invoice.put("currency_unit", driver.currency);
      data.add(id == 0 ? 0 : 1, invoice);
    }
    Map<String, Object> answer = answer(ACTION_COMPLETE, null);
    answer.put("data", data);
    return answer;
  }

  private static Map<String, Object> period(Driver driver, LocalDate from, LocalDate to, String showDate) {
    int rides = 0, deliveries = 0;
    for (Ride ride : ended(driver)) {
      if (!ride.date.isBefore(from) && !ride.date.isAfter(to)) {
        rides++;
        deliveries += ride.deliveries.size();
      }
    }
    Map<String, Object> period = new LinkedHashMap<>();
    period.put("earnings", total(driver, from, to, false));
    period.put("rides", rides);
    period.put("rides_amount", total(driver, from, to, false) - total(driver, from, to, true));
    period.put("delivery_count", deliveries);
    period.put("delivery_charges", total(driver, from, to, true));
    period.put("date", DAY.format(from));
    period.put("start_date", DAY.format(from));
    period.put("end_date", DAY.format(to));
    period.put("show_date", showDate);
    return period;
  }

  /** Earnings of today, yesterday, this and last week, this and last month. */
  private Object earningsSummary(Driver driver, Request request) {
    LocalDate today = LocalDate.now();
    LocalDate week = weekStart(today);
    LocalDate month = today.withDayOfMonth(1);
    DateTimeFormatter show = DateTimeFormatter.ofPattern("dd MMM", Locale.ENGLISH);
    Map<String, Object> answer = answer(ACTION_COMPLETE, null);
    answer.put("daily", period(driver, today, today, show.format(today)));
    answer.put("yesterday", period(driver, today.minusDays(1), today.minusDays(1), show.format(today.minusDays(1))));
    answer.put("this_week", period(driver, week, today, show.format(week) + " - " + show.format(today)));
    answer.put("weekly", period(driver, week.minusDays(7), week.minusDays(1),
        show.format(week.minusDays(7)) + " - " + show.format(week.minusDays(1))));
    answer.put("this_month", period(driver, month, today, show.format(month) + " - " + show.format(today)));
    answer.put("monthly", period(driver, month.minusMonths(1), month.minusDays(1),
        show.format(month.minusMonths(1)) + " - " + show.format(month.minusDays(1))));
    return answer;
  }

  /** The home's info tiles: today's earnings, and the driver's last ended ride with its fare rows. */
  private Object tiles(Driver driver, Request request) {
    LocalDate today = LocalDate.now();
    List<Map<String, Object>> tiles = new ArrayList<>();
    Map<String, Object> period = period(driver, today, today, "");
    tiles.add(tile("Today's earnings", money(driver, (double) period.get("earnings")), "Rides", String.valueOf(period.get("rides"))));
    Ride last = null;
    for (Ride ride : ended(driver)) {
      last = last == null || !ride.date.isBefore(last.date) ? ride : last;
    }
    if (last != null) {
      Map<String, Object> tile = tile("Last ride", money(driver, last.fare), "From", last.from, "To", last.to, DAY.format(last.date));
      double commission = Math.round(last.fare * driver.commissionPercent) / 100d;
      String[] texts = {"Ride fare", "Paid using wallet", "Paid in cash", "Commission"};
      double[] values = {last.fare, last.paidUsingWallet, Math.round((last.fare - last.paidUsingWallet) * 100) / 100d, -commission};
      List<Map<String, Object>> rows = new ArrayList<>();
      for (int i = 0; i < texts.length; i++) {
        rows.add(Map.of("text", texts[i], "value", values[i], "currency_unit", driver.currency));
      }
      tile.put("extras", Map.of("type", "ride", "engagement_id", last.engagementId, "ride_param", rows));
      tiles.add(tile);
    }
    Map<String, Object> answer = answer(ACTION_COMPLETE, null);
    answer.put("tiles", tiles);
    return answer;
  }

  /** A tile: its title and value, then its text views and their values in turn. */
  private static Map<String, Object> tile(String title, String value, String... texts) {
    String[] keys = {"text_view_1", "text_value_1", "text_view_2", "text_value_2", "text_view_sub"};
    Map<String, Object> tile = new LinkedHashMap<>();
    tile.put("title", title);
    tile.put("value", value);
    for (int i = 0; i < texts.length; i++) {
      tile.put(keys[i], texts[i]);
    }
    return tile;
  }

  private static String money(Driver driver, double amount) {
    return String.format(Locale.ENGLISH, "%s %.2f", driver.currency, amount);
  }

  /** notification_type "message" or "tip"; ten a page from start_from. */
  private Object pushes(Driver driver, Request request) {
    String type = request.get("notification_type", "message");
    List<Map<String, Object>> list = new ArrayList<>();
    for (Map<String, Object> push : driver.notifications) {
      if (type.equals(push.get("type"))) {
        list.add(push);
      }
    }
    Map<String, Object> answer = answer(ACTION_COMPLETE, null);
    answer.put("total", list.size());
    answer.put("pushes", page(list, request));
    return answer;
  }

  /**
   * The drivers ranked by ended rides today and this week, in the driver's city and overall: the
   * boards list the drivers with rides (and the asking driver), with the driver's own ranks.
   */
  private Object leaderBoard(Driver driver, Request request) {
    LocalDate today = LocalDate.now();
    Map<String, Object> board = new LinkedHashMap<>();
    board.put("city_driver_rank", rank(driver, today, true));
    board.put("overall_driver_rank", rank(driver, today, false));
    board.put("city_leader_board", leaders(driver, today, true));
    board.put("overall_leader_board", leaders(driver, today, false));
    board.put("total_drivers_city", count(driver, today, true));
    board.put("total_drivers_overall", count(driver, today, false));
    Map<String, Object> answer = answer(ACTION_COMPLETE, null);
    answer.put("dynamic_column_name", "Rides");
    answer.put("driver_leader_board", board);
    return answer;
  }

  /** The drivers on the day's or week's board: in the area, with rides then, or the asking driver. */
  private List<Driver> onBoard(Driver driver, LocalDate today, boolean city, String key) {
    LocalDate from = "day".equals(key) ? today : weekStart(today);
    List<Driver> list = new ArrayList<>();
    for (Driver other : drivers) {
      if ((!city || other.cityId == driver.cityId) && (other == driver || ridesBetween(other, from, today) > 0)) {
        list.add(other);
      }
    }
    list.sort((a, b) -> ridesBetween(b, from, today) - ridesBetween(a, from, today));
    return list;
  }

  private Map<String, Object> count(Driver driver, LocalDate today, boolean city) {
    Map<String, Object> count = new LinkedHashMap<>();
    for (String key : new String[] {"day", "week"}) {
      count.put(key, onBoard(driver, today, city, key).size());
    }
    return count;
  }

  private Map<String, Object> leaders(Driver driver, LocalDate today, boolean city) {
    Map<String, Object> leaders = new LinkedHashMap<>();
    for (String key : new String[] {"day", "week"}) {
      LocalDate from = "day".equals(key) ? today : weekStart(today);
      List<Map<String, Object>> items = new ArrayList<>();
      for (Driver other : onBoard(driver, today, city, key)) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("driver_id", other.userId);
        item.put("driver_name", other.name);
        item.put("rank", rank(other, today, city).get(key));
        item.put("custom_column_value", ridesBetween(other, from, today));
        items.add(item);
      }
      leaders.put(key, items);
    }
    return leaders;
  }

  private Map<String, Object> rank(Driver driver, LocalDate today, boolean city) {
    Map<String, Object> rank = new LinkedHashMap<>();
    for (String key : new String[] {"day", "week"}) {
      LocalDate from = "day".equals(key) ? today : weekStart(today);
      int mine = ridesBetween(driver, from, today);
      int better = 0;
      for (Driver other : drivers) {
        better += (!city || other.cityId == driver.cityId) && ridesBetween(other, from, today) > mine ? 1 : 0;
      }
      rank.put(key, better + 1);
      rank.put(key + "Score", mine);
    }
    return rank;
  }

  private static int ridesBetween(Driver driver, LocalDate from, LocalDate to) {
    int n = 0;
    for (Ride ride : ended(driver)) {
      n += ride.date.isBefore(from) || ride.date.isAfter(to) ? 0 : 1;
    }
    return n;
  }

  // ---- delivery rate card, destination, toll, vehicles ----

  private Object deliveryRateCard(Driver driver, Request request) {
    Map<String, Object> answer = answer(ACTION_COMPLETE, null);
    answer.put("currency", driver.currency);
    answer.put("rates", driver.deliveryFares);
    return answer;
  }

  /** toggle 1 with address, latitude, longitude sets the destination; 0 clears it. */
  private Object toggleDestination(Driver driver, Request request) {
    if ("1".equals(request.get("toggle"))) {
      if (request.get("address", "").isEmpty()) {
        return refuse("Please pick a destination.");
      }
      driver.destination = new LinkedHashMap<>();
      driver.destination.put("address", request.get("address"));
      driver.destination.put("latitude", request.getDouble("latitude", 0));
      driver.destination.put("longitude", request.getDouble("longitude", 0));
      return answer(ACTION_COMPLETE, "You will get rides towards " + request.get("address"));
    }
    driver.destination = null;
    return answer(ACTION_COMPLETE, "Destination rides turned off");
  }

  private Object updateToll(Driver driver, Request request) {
    Ride ride = ride(driver, request.get("engagement_id"));
    double toll = request.getDouble("toll_charge", -1);
    if (ride == null || !(ACCEPTED.equals(ride.status) || ASSIGNING.equals(ride.status))) {
      return refuse("This ride is not in progress.");
    }
    if (toll < 0) {
      return refuse("Please enter a valid toll.");
    }
    ride.toll = toll;
    return answer(ACTION_COMPLETE, "Toll added");
  }

  private Object tollData(Driver driver, Request request) {
    Ride ride = ride(driver, request.get("engagement_id"));
    if (ride == null) {
      return refuse("No such ride.");
    }
    Map<String, Object> answer = answer(ACTION_COMPLETE, null);
    answer.put("data", ride.tolls);
    return answer;
  }

  private Object vehicles(Driver driver, Request request) {
    Map<String, Object> answer = answer(ACTION_COMPLETE, null);
    answer.put("vehicles", driver.vehicles);
    return answer;
  }

  private Object removeVehicle(Driver driver, Request request) {
    int id = request.getInt("vehicle_id", -1);
    if (!driver.vehicles.removeIf(v -> ((Number) v.get("vehicle_id")).intValue() == id)) {
      return refuse("No such vehicle.");
    }
    return answer(ACTION_COMPLETE, "Vehicle removed");
  }

  // ---- wallet and cards ----

  static final int PAGE_SIZE = 10;

  private static <T> List<T> page(List<T> list, Request request) {
    int from = Math.min(list.size(), Math.max(0, request.getInt("start_from", 0)));
    return new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
  }

  private static Map<String, Object> transaction(int id, double amount, String text, String date, String currency) {
    Map<String, Object> txn = new LinkedHashMap<>();
    txn.put("txn_id", id);
    txn.put("txn_type", amount < 0 ? 2 : 1);
    txn.put("amount", Math.abs(amount));
    txn.put("txn_text", text);
    txn.put("logged_on", date);
    txn.put("txn_date", date);
    txn.put("txn_time", date);
    txn.put("reference_id", id);
    txn.put("currency_unit", currency);
    return txn;
  }

  private Map<String, Object> wallet(Driver driver, String message) {
    Map<String, Object> answer = answer(ACTION_COMPLETE, message);
    answer.put("wallet_balance", driver.walletBalance);
    answer.put("user_debt", 0d);
    answer.put("currency", driver.currency);
    answer.put("stripe_cards", driver.cards);
    answer.put("quick_add_amounts", java.util.Arrays.asList(100d, 200d, 500d));
    return answer;
  }

  private Object walletBalance(Driver driver, Request request) {
    return wallet(driver, null);
  }

  /** A card number of 12 to 19 digits and an expiry not in the past. */
  private Object addCard(Driver driver, Request request) {
    String number = request.get("card_number", "").replaceAll("\\s", "");
    int month = request.getInt("exp_month", 0);
    int year = request.getInt("exp_year", 0);
    year = year < 100 ? 2000 + year : year;
    LocalDate today = LocalDate.now();
    if (!number.matches("[0-9]{12,19}")) {
      return refuse("Please enter a valid card number.");
    }
    if (month < 1 || month > 12 || year < today.getYear() || (year == today.getYear() && month < today.getMonthValue())) {
      return refuse("The card has expired.");
    }
    if (request.get("cvc", "").length() < 3) {
      return refuse("Please enter the card's CVC.");
    }
    Map<String, Object> card = new LinkedHashMap<>();
    card.put("card_id", "card_" + (nextId++));
    card.put("brand", number.startsWith("4") ? "Visa" : number.startsWith("5") ? "MasterCard" : "Card");
    card.put("last_4", number.substring(number.length() - 4));
    card.put("exp_month", month);
    card.put("exp_year", year);
    driver.cards.add(card);
    return answer(ACTION_COMPLETE, "Card added");
  }

  /** Charges the first card and adds the amount to the wallet. */
  private Object addMoney(Driver driver, Request request) {
    double amount = request.getDouble("amount", 0);
    if (amount <= 0) {
      return refuse("Please enter a valid amount.");
    }
    if (driver.cards.isEmpty()) {
      return refuse("Please add a card first.");
    }
    if (!paymentsAccepted) {
      return refuse("The payment was declined.");
    }
    driver.walletBalance = Math.round((driver.walletBalance + amount) * 100) / 100d;
    driver.walletTransactions.add(0, transaction(driver.walletTransactions.size() + 1, amount,
        "Added from card " + driver.cards.get(0).get("last_4"), DAY.format(LocalDate.now()), driver.currency));
    return wallet(driver, "Money added to your wallet");
  }

  private Object walletTransactions(Driver driver, Request request) {
    Map<String, Object> answer = answer(ACTION_COMPLETE, null);
    answer.put("transactions", page(driver.walletTransactions, request));
    answer.put("num_txns", driver.walletTransactions.size());
    answer.put("page_size", PAGE_SIZE);
    answer.put("balance", driver.walletBalance);
    return answer;
  }

  // ---- self audits, signature document, required documents ----

  private Object auditTypes(Driver driver, Request request) {
    List<Map<String, Object>> types = new ArrayList<>();
    for (Audit audit : driver.audits.values()) {
      if (!audit.submitted) {
        Map<String, Object> type = new LinkedHashMap<>();
        type.put("name", audit.name);
        type.put("engagement_id", audit.engagementId);
        type.put("non_jugnoo", audit.nonJugnoo ? 1 : 0);
        types.add(type);
      }
    }
    Map<String, Object> answer = answer(ACTION_COMPLETE, null);
    answer.put("audit_types", types);
    return answer;
  }

  private Object auditStatus(Driver driver, Request request) {
    Audit audit = driver.audits.get(request.getInt("engagement_id", -1));
    if (audit == null) {
      return refuse("No such audit.");
    }
    List<Map<String, Object>> images = new ArrayList<>();
    for (Map.Entry<Integer, String> label : audit.labels.entrySet()) {
      Map<String, Object> image = new LinkedHashMap<>();
      image.put("image_position", label.getKey());
      image.put("label", label.getValue());
      image.put("uploaded", audit.images.containsKey(label.getKey()) ? 1 : 0);
      images.add(image);
    }
    Map<String, Object> answer = answer(ACTION_COMPLETE, null);
    answer.put("images", images);
    return answer;
  }

  private Object auditImage(Driver driver, Request request) {
    Audit audit = driver.audits.get(request.getInt("engagement_id", -1));
    int position = request.getInt("image_position", -1);
    if (audit == null || !audit.labels.containsKey(position) || request.files.get("image_file") == null) {
      return refuse("Could not save the photo.");
    }
    audit.images.put(position, request.files.get("image_file"));
    return answer(ACTION_COMPLETE, "Photo saved");
  }

  private Object submitAudit(Driver driver, Request request) {
    Audit audit = driver.audits.get(request.getInt("engagement_id", -1));
    if (audit == null) {
      return refuse("No such audit.");
    }
    for (Map.Entry<Integer, String> label : audit.labels.entrySet()) {
      if (!audit.images.containsKey(label.getKey())) {
        return refuse("Please take the photo: " + label.getValue());
      }
    }
    audit.submitted = true;
    return answer(ACTION_COMPLETE, "Audit submitted");
  }

  private Object nonJugnooAudit(Driver driver, Request request) {
    Audit audit = driver.audits.get(request.getInt("engagement_id", -1));
    if (audit == null || !audit.nonJugnoo) {
      return refuse("No such audit.");
    }
    if (request.get("name", "").isEmpty() || request.get("phone_no", "").isEmpty() || request.get("vehicle_no", "").isEmpty()) {
      return refuse("Please fill in the name, phone and vehicle number.");
    }
    for (String key : new String[] {"name", "phone_no", "vehicle_no"}) {
      audit.details.put(key, request.get(key));
    }
    return answer(ACTION_COMPLETE, "Details saved");
  }

  private Object signatureDocument(Driver driver, Request request) {
    if (request.files.get("image") == null) {
      return refuse("Could not save the signature.");
    }
    driver.signatureDocument = request.files.get("image");
    return answer(ACTION_COMPLETE, "Signature saved");
  }

  /** The documents the fleet requires ("required_docs": doc_type_num, doc_type_text, images needed) with the driver's images. */
  private Object docs(Driver driver, String message) {
    List<Map<String, Object>> docs = new ArrayList<>();
    for (JsonElement e : array(seed, "required_docs")) {
      JsonObject required = e.getAsJsonObject();
      Map<Integer, byte[]> images = documentImages(driver, required.get("doc_type_num").getAsInt());
      Map<String, Object> doc = new LinkedHashMap<>();
      doc.put("doc_type_num", required.get("doc_type_num").getAsInt());
      doc.put("doc_type_text", required.get("doc_type_text").getAsString());
      doc.put("status", images.size() < required.get("images").getAsInt() ? "pending" : "uploaded");
      List<String> urls = new ArrayList<>();
      images.keySet().forEach(id -> urls.add(url() + "documents/" + id + ".jpg"));
      doc.put("images", urls);
      docs.add(doc);
    }
    Map<String, Object> answer = answer(ACTION_COMPLETE, message);
    answer.put("docs", docs);
    return answer;
  }

  private static Map<Integer, byte[]> documentImages(Driver driver, int docTypeNum) {
    return driver.documents.computeIfAbsent(docTypeNum, k -> new LinkedHashMap<>());
  }

  private JsonObject requiredDoc(int docTypeNum) {
    for (JsonElement e : array(seed, "required_docs")) {
      if (e.getAsJsonObject().get("doc_type_num").getAsInt() == docTypeNum) {
        return e.getAsJsonObject();
      }
    }
    return null;
  }

  /** Adds the image to a required document that has fewer than the images it needs. */
  private Object uploadDocument(Driver driver, Request request) {
    JsonObject required = requiredDoc(request.getInt("doc_type_num", -1));
    if (required == null || request.files.get("image") == null) {
      return refuse("Could not save the document.");
    }
    Map<Integer, byte[]> images = documentImages(driver, required.get("doc_type_num").getAsInt());
    int needed = required.get("images").getAsInt();
    if (images.size() >= needed) {
      return refuse(required.get("doc_type_text").getAsString() + " takes " + needed + " image(s): delete one to add another.");
    }
    images.put(nextId++, request.files.get("image"));
    return docs(driver, "Document uploaded");
  }

  /** Removes the image at image_position of the document. */
  private Object deleteDocument(Driver driver, Request request) {
    Map<Integer, byte[]> images = documentImages(driver, request.getInt("doc_type_num", -1));
    List<Integer> ids = new ArrayList<>(images.keySet());
    int position = request.getInt("image_position", -1);
    if (position < 0 || position >= ids.size()) {
      return refuse("No such image.");
    }
    images.remove(ids.get(position));
    return docs(driver, "Image deleted");
  }

  /** A document's image, by the id in its URL. */
  private synchronized Object documentImage(Request request) {
    String id = request.path.substring("/documents/".length()).replace(".jpg", "");
    for (Driver driver : drivers) {
      for (Map<Integer, byte[]> images : driver.documents.values()) {
        if (images.containsKey(Integer.valueOf(id))) {
          return images.get(Integer.valueOf(id));
        }
      }
    }
    return new StubServer.Reply(404, StubServer.error(404, "No such image"));
  }

  // ---- seed helpers ----

  private static Map<String, Object> gsonMap(JsonObject json) {
    Map<String, Object> map = new LinkedHashMap<>();
    for (Map.Entry<String, JsonElement> e : json.entrySet()) {
      JsonElement v = e.getValue();
      map.put(e.getKey(), v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber() ? (Object) v.getAsBigDecimal()
          : v.isJsonPrimitive() ? v.getAsString() : v);
    }
    return map;
  }

  private static JsonArray array(JsonObject json, String key) {
    return json.has(key) && json.get(key).isJsonArray() ? json.getAsJsonArray(key) : new JsonArray();
  }

  private static String str(JsonObject json, String key, String fallback) {
    return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : fallback;
  }
}
