/*
 * Robolectric tests that feed data messages straight into the messaging service and check the
 * notification shade, the notifications list screen and the stub server. Before each test a stub
 * server starts and an agent signs in against it; after each, pending UI work is settled and the
 * server stopped. push builds a fresh service for every message and drains the main looper, so
 * work the service posted is done before any assertion. Flags "2" and "4" put a notification in
 * the shade, while flags "9" and "10" give neither a notification nor a list row.
 */
package obvalin.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import obvalin.SignedInAgent;
import obvalin.activities.HomeActivity;
import obvalin.activities.NotificationsActivity;
import obvalin.agent.sdk.R;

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

/** Pushes while the app is in the background, the notifications list and the notification actions. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private ObvalinServer server;

  @Before
  public void signIn() throws Exception {
    // The server has to exist before sign-in, because signIn is given it.
    server = ObvalinServer.start();
    SignedInAgent.signIn(context, server);
  }

  @After
  public void stopServer() {
    // Settling comes before server.stop so whatever Ui.settle waits on still has a server to
    // answer it.
    Ui.settle();
    server.stop();
  }

  private static void push(String json) {
    // setupService takes the service through creation, so onCreate has run before a message is
    // handed in.
    MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
    // The JSON payload travels as the single data entry "message"; the flag inside it decides how
    // the message is handled.
    service.onMessageReceived(new RemoteMessage.Builder("obvalin@fcm").addData("message", json).build());
    // Draining the main looper runs anything the service posted, such as showing the notification,
    // before the caller asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private NotificationManager notifications() {
    return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  @Test
  public void aTaskPushIsShownInTheShadeAndListedUntilCleared() {
    // A flag "2" task update for job 1003 gives exactly one notification and one stored list row.
    push("{\"flag\": \"2\", \"jobId\": 1003, \"message\": \"Parcel for Bo Berg was updated\"}");
    assertEquals(1, shadowOf(notifications()).getAllNotifications().size());

    NotificationsActivity list = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
    RecyclerView rows = list.findViewById(R.id.rvNotificationsList);
    // Rows are bound after setup, so the test polls until the first row's holder exists before
    // counting.
    Ui.waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
    assertEquals(1, rows.getAdapter().getItemCount());
    assertTrue(Ui.texts(list).contains("Parcel for Bo Berg was updated"));

    list.findViewById(R.id.tvClearNotifications).performClick();
    Dialog confirm = ShadowDialog.getLatestDialog();
    // Clearing goes through a confirmation dialog; only its positive button empties the list.
    confirm.findViewById(R.id.btnPositive).performClick();
    // The clear's result reaches the adapter only once the looper is drained.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, rows.getAdapter().getItemCount());
  }

  @Test
  public void pushesThatOnlyRefreshAreNeitherShownNorStored() {
    // Two refresh-only pushes; the list count below is read with no wait, since nothing should
    // ever arrive.
    push("{\"flag\": \"9\", \"message\": \"ignored\"}");
    push("{\"flag\": \"10\", \"message\": \"refresh\"}");
    assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    NotificationsActivity list = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
    RecyclerView rows = list.findViewById(R.id.rvNotificationsList);
    assertEquals(0, rows.getAdapter().getItemCount());
  }

  @Test
  public void theNotificationsAcceptActionAcceptsTheTaskAndATapOpensHome() throws Exception {
    push("{\"flag\": \"4\", \"jobId\": 1003, \"actionType\": 1, \"message\": \"New task\"}");
    Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
    // Action order matters: index 0 is Accept and index 1 is Decline.
    assertEquals("Accept", shown.actions[0].title.toString());
    assertEquals("Decline", shown.actions[1].title.toString());
    shown.actions[0].actionIntent.send();
    shadowOf(Looper.getMainLooper()).idle();
    // Accepting is checked on the server, where task 1003's statusValue becomes "3".
    Ui.waitFor(() -> "3".equals(server.task(1003).get("statusValue").getAsString()));

    // Tapping the body of the notification opens HomeActivity rather than the list.
    shown.contentIntent.send();
    shadowOf(Looper.getMainLooper()).idle();
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
  }
}
