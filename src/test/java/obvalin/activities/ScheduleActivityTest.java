/*
 * Robolectric tests that sign an agent in against a stub server, open the weekly availability
 * grid, edit one day in EditScheduleActivity, then reopen the grid to check what the server kept.
 * Each test reaches the edit screen through the date strip's started-for-result intent, taps
 * quarter-hour slots and saves. It then waits for the edit screen to finish before a fresh
 * ScheduleActivity reads the stored statuses through statusOf. signIn starts a new server for each
 * test, and stopServer calls Ui.settle before stopping it.
 */
package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import obvalin.SignedInAgent;
import obvalin.agent.sdk.R;
import obvalin.model.availability.Day;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ObvalinServer;
import stubserver.Ui;

@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

  /**
   * Status the tests expect for a slot marked unavailable; 0 is the status of an untouched slot,
   * as the asserts on neighbouring slots show.
   */
  private static final int UNAVAILABLE = 1;
  private ObvalinServer server;

  @Before
  public void signIn() throws Exception {
    server = ObvalinServer.start();
    SignedInAgent.signIn(RuntimeEnvironment.getApplication(), server);
  }

  @After
  public void stopServer() {
    Ui.settle();
    server.stop();
  }

  private static ScheduleActivity openSchedule() {
    ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
    RecyclerView grid = schedule.findViewById(R.id.availability_recycler_view);
    // Returns only once the adapter holds 7 × 24 = 168 items, so callers read the grid after the
    // week has loaded.
    Ui.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 7 * 24);
    return schedule;
  }

  /** Taps a day of the schedule's date strip and opens the edit screen it asks for. */
  private static EditScheduleActivity editDay(ScheduleActivity schedule, int position) {
    RecyclerView dates = schedule.findViewById(R.id.date_recycler_view);
    Ui.waitFor(() -> dates.findViewHolderForAdapterPosition(position) != null);
    dates.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvDate).performClick();
    // The tap starts the edit screen for a result, and its intent is reused to build
    // EditScheduleActivity, so the extras the schedule passes reach it as they would on a device.
    Intent edit = shadowOf(schedule).getNextStartedActivityForResult().intent;
    assertEquals(EditScheduleActivity.class.getName(), edit.getComponent().getClassName());
    return Robolectric.buildActivity(EditScheduleActivity.class, edit).setup().get();
  }

  /** Taps the quarter-hour slot that starts the hour. */
  private static void tapSlot(EditScheduleActivity edit, int hour) {
    RecyclerView slots = edit.findViewById(R.id.availability_recycler_view);
    // Each hour has four quarter-hour slots, so hour 9 is adapter position 36; scrolling first
    // lets the RecyclerView bind a holder at that position.
    slots.scrollToPosition(hour * 4);
    Ui.waitFor(() -> slots.findViewHolderForAdapterPosition(hour * 4) != null);
    slots.findViewHolderForAdapterPosition(hour * 4).itemView.findViewById(R.id.rlChild).performClick();
  }

  private static int statusOf(ScheduleActivity schedule, int day, int hour) {
    Day shown = schedule.getAvailabilityData().getDays().get(day);
    // Reads the first quarter of the hour, the same slot tapSlot taps; day indexes the week's days
    // from 0.
    return shown.getSlots().get(hour * 4).getAvailableStatus();
  }

  @Test
  public void markingAnHourUnavailableIsSavedAndShownOnTheSchedule() {
    ScheduleActivity schedule = openSchedule();
    assertEquals(0, statusOf(schedule, 0, 9));
    EditScheduleActivity edit = editDay(schedule, 0);
    tapSlot(edit, 9);
    edit.findViewById(R.id.btnSave).performClick();
    Ui.waitFor(edit::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

    ScheduleActivity again = openSchedule();
    assertEquals(UNAVAILABLE, statusOf(again, 0, 9));
    assertEquals(0, statusOf(again, 0, 10));
    // Slot 37 is 9 × 4 + 1, the second quarter of hour 9, so only the tapped quarter-hour changed.
    assertEquals(0, again.getAvailabilityData().getDays().get(0).getSlots().get(37).getAvailableStatus());
    assertEquals(0, statusOf(again, 1, 9));
  }

  @Test
  public void afterAResetOnlyTheNewEditIsSaved() {
    EditScheduleActivity edit = editDay(openSchedule(), 0);
    tapSlot(edit, 9);
    // Reset drops the hour-9 tap, so only the hour-14 tap is saved, as the asserts after reopening
    // check.
    edit.findViewById(R.id.btnReset).performClick();
    tapSlot(edit, 14);
    edit.findViewById(R.id.btnSave).performClick();
    Ui.waitFor(edit::isFinishing);

    ScheduleActivity again = openSchedule();
    assertEquals(0, statusOf(again, 0, 9));
    assertEquals(UNAVAILABLE, statusOf(again, 0, 14));
  }

  @Test
  public void repeatingADayCopiesItsSlotsToTheChosenDayAndAsksForAReload() {
    EditScheduleActivity edit = editDay(openSchedule(), 0);
    tapSlot(edit, 14);
    edit.findViewById(R.id.rlRepeat).performClick();
    Dialog repeat = ShadowDialog.getLatestDialog();
    // vDay2 is the day the later asserts find the copy on (index 2), while day 1 stays untouched.
    repeat.findViewById(R.id.vDay2).performClick();
    repeat.findViewById(R.id.btnDone).performClick();
    edit.findViewById(R.id.btnSave).performClick();
    Ui.waitFor(edit::isFinishing);
    // The result carries reload_availability = true once a repeat to another day was saved.
    assertTrue(shadowOf(edit).getResultIntent().getBooleanExtra("reload_availability", false));

    ScheduleActivity again = openSchedule();
    assertEquals(UNAVAILABLE, statusOf(again, 0, 14));
    assertEquals(0, statusOf(again, 1, 14));
    assertEquals(UNAVAILABLE, statusOf(again, 2, 14));
  }
}
