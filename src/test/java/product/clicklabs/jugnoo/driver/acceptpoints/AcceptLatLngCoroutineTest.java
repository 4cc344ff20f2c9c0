/*
 * Checks that AcceptLatLngCoroutine keeps the first accept point of each engagement in the Room
 * database. A later point for the same engagement returns the stored one. Deleting an engagement's
 * point also removes points more than a day old, after which a new first point can be stored.
 */
package product.clicklabs.jugnoo.driver.acceptpoints;

import static org.junit.Assert.assertEquals;
import static stubserver.Ui.waitFor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import product.clicklabs.jugnoo.driver.room.dao.CommonRoomDao;
import product.clicklabs.jugnoo.driver.room.database.CommonRoomDatabase;
import product.clicklabs.jugnoo.driver.room.model.AcceptLatLng;

@RunWith(RobolectricTestRunner.class)
public class AcceptLatLngCoroutineTest {

  /**
   * Collects the points the coroutine's callback hands back, in the order they arrive.
   */
  private final List<AcceptLatLng> results = new ArrayList<>();

  /**
   * The callback is asynchronous, so get polls until the list grows and returns the entry at the
   * old size. With before = 2, the third result is returned.
   */
  private AcceptLatLng get(AcceptLatLng point) {
    int before = results.size();
    AcceptLatLngCoroutine.INSTANCE.getAcceptLatLng((int) point.getEngagementId(), point, results::add);
    waitFor(() -> results.size() > before);
    return results.get(before);
  }

  private static int rows(long engagementId) throws Exception {
    CommonRoomDao dao = CommonRoomDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication()).getCommonRoomDao();
    // Room refuses queries on the main thread by default, so the count runs on a separate executor
    // and the test blocks on its result.
    return Executors.newSingleThreadExecutor().submit(() -> dao.getLatLngsForEngagement(engagementId).size()).get();
  }

  @Test
  public void theFirstAcceptPointOfAnEngagementIsKeptUntilDeleted() throws Exception {
    long now = System.currentTimeMillis();
    AcceptLatLng accepted = new AcceptLatLng(5004, 30.7333, 76.7794, now);
    // Two days, or 2 × 86400000 ms, before now: old enough to be removed by the delete.
    AcceptLatLng yesterdays = new AcceptLatLng(5001, 30.7046, 76.7179, now - 2 * 86400000L);

    assertEquals(accepted, get(accepted));
    // A second point for 5004 one second later still returns the first one, and only one row is
    // stored.
    assertEquals(accepted, get(new AcceptLatLng(5004, 30.7500, 76.8000, now + 1000)));
    // Before any delete, the two-day-old point for 5001 is still stored and returned.
    assertEquals(yesterdays, get(yesterdays));
    assertEquals(1, rows(5004));

    // ending the ride drops its point and every point more than a day old
    AcceptLatLngCoroutine.INSTANCE.deleteAcceptLatLng(5004);
    // The delete runs asynchronously, so the row counts are polled. The lambda cannot throw
    // checked exceptions, so any failure is rethrown as an AssertionError.
    waitFor(() -> {
      try {
        return rows(5004) == 0 && rows(5001) == 0;
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    });
    AcceptLatLng next = new AcceptLatLng(5004, 30.7600, 76.8100, now + 2000);
    // Once the old point is deleted, a new point for 5004 becomes the stored first point.
    assertEquals(next, get(next));
  }
}
