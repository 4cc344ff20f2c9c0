/*
 * Tests route fetching against a stub directions endpoint. The route helper runs
 * ApiGoogleDirectionWaypoints on the given points, logs each callback into events, keeps the
 * polyline, and blocks until finish. The draw flag feeds shouldDraw. The tests cover a four-point
 * route drawn through its middle stops in order, reuse of a kept end-of-ride path only for the
 * same two ends, and a suppressed or failed fetch that still starts and finishes without drawing.
 */
package product.clicklabs.jugnoo.driver.apis;

import static org.junit.Assert.assertEquals;
import static stubserver.Ui.waitFor;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import product.clicklabs.jugnoo.driver.directions.JungleApisImpl;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import stubserver.DriverServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ApiGoogleDirectionWaypointsTest {

  /**
   * PICKUP and DROP are the ends; STOP_1 and STOP_2 become waypoints in that order.
   */
  private static final LatLng PICKUP = new LatLng(30.7333, 76.7794), STOP_1 = new LatLng(30.7410, 76.7680),
      STOP_2 = new LatLng(30.7046, 76.7179), DROP = new LatLng(30.6942, 76.7606);

  private DriverServer server;
  private final List<String> events = new ArrayList<>();
  private PolylineOptions polyline;
  private boolean draw = true;

  @Before
  public void startServer() throws Exception {
    server = DriverServer.start();
    // The REST client takes its base URL from this preference, so writing it points every call at
    // the stub; commit writes it synchronously, before the first request.
    RuntimeEnvironment.getApplication().getSharedPreferences("driver_prefs", Context.MODE_PRIVATE).edit()
        .putString(RestClient.SP_SERVER_URL, server.url()).commit();
  }

  @After
  public void stop() {
    stubserver.Ui.settle();
    server.stop();
  }

  private void route(LatLng... points) {
    // The points are wrapped in a growable ArrayList, unlike the fixed-size Arrays.asList view.
    new ApiGoogleDirectionWaypoints(5004, new ArrayList<>(Arrays.asList(points)), Color.BLUE, "", new ApiGoogleDirectionWaypoints.Callback() {
      public void onStart() {
        events.add("start");
      }

      public void onPolylineReady(PolylineOptions polylineOptions) {
        polyline = polylineOptions;
        events.add("polyline");
      }

      public void onFinish() {
        events.add("finish");
      }

      // Read on each call, so changing draw between runs changes whether the polyline is
      // delivered.
      public boolean shouldDraw() {
        return draw;
      }
    }).execute();
    // Blocks until finish, so callers can assert on events right after route returns.
    waitFor(() -> events.contains("finish"));
  }

  @Test
  public void theRouteIsDrawnThroughTheWaypointsInOrder() {
    route(PICKUP, STOP_1, STOP_2, DROP);

    assertEquals(Arrays.asList("start", "polyline", "finish"), events);
    assertEquals(Arrays.asList(PICKUP, STOP_1, STOP_2, DROP), polyline.getPoints());
    assertEquals(Color.BLUE, polyline.getColor());
    StubServer.Request request = server.requests().get(0);
    assertEquals("/directions", request.path);
    // Waypoints are only the middle points, joined by "|", with the ends excluded; coordinates
    // print as Java doubles, so 30.7410 becomes 30.741.
    assertEquals("30.741,76.768|30.7046,76.7179", request.get("waypoints"));
    assertEquals("30.6942,76.7606", request.get("destination"));
  }

  /** The end of a ride routes from its last point to the drop; a kept route serves only the same two ends. */
  @Test
  public void aKeptRouteIsTakenAgainOnlyFromTheSamePickup() throws Exception {
    // off the main thread, as EndRidePathCorrector runs
    java.util.concurrent.ExecutorService worker = java.util.concurrent.Executors.newSingleThreadExecutor();
    // The first call fetches the route; the second, with the same ends, is served from the kept
    // route without a request.
    worker.submit(() -> JungleApisImpl.INSTANCE.getDirectionsPathSync(5004, PICKUP, DROP, "end_safety", true)).get();
    worker.submit(() -> JungleApisImpl.INSTANCE.getDirectionsPathSync(5004, PICKUP, DROP, "end_safety", true)).get();
    // A different origin fetches again, so the count below is 2: the first call plus this one.
    JungleApisImpl.DirectionsResult fromStop =
        worker.submit(() -> JungleApisImpl.INSTANCE.getDirectionsPathSync(5004, STOP_1, DROP, "end_safety", true)).get();

    assertEquals(2, server.requests().stream().filter(r -> r.path.equals("/directions")).count());
    // The path starts at STOP_1, showing that the route kept from PICKUP was not reused.
    assertEquals(Arrays.asList(STOP_1, DROP), fromStop.getLatLngList());
  }

  @Test
  public void aStaleOrFailedRouteDrawsNothingButFinishes() {
    // With shouldDraw false, the fetch succeeds but no polyline is handed over.
    draw = false;
    route(PICKUP, DROP);
    assertEquals(Arrays.asList("start", "finish"), events);

    // Settling keeps leftover work from the first run out of the second run's events.
    stubserver.Ui.settle();

    // Stopping the server makes the next fetch fail; only start and finish must follow.
    server.stop();
    draw = true;
    events.clear();
    route(PICKUP, DROP);
    assertEquals(Arrays.asList("start", "finish"), events);
  }
}
