/*
 * Robolectric tests of the screen listing new task offers. One test declines one offer and accepts
 * another against the stub server, and the other checks that a push message opens this screen over
 * a task details screen. Sign-in with an editable seed, task lookup and started-intent capture
 * come from TaskDetailsActivityTest. Before each test the offers cached in AppManager are cleared,
 * and after each test pending replies get time to land before the server stops.
 */
package obvalin.activities;

import static obvalin.activities.TaskDetailsActivityTest.signIn;
import static obvalin.activities.TaskDetailsActivityTest.started;
import static obvalin.activities.TaskDetailsActivityTest.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.fcm.MyFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ObvalinServer;
import stubserver.Ui;

@RunWith(RobolectricTestRunner.class)
public class NewTaskActivityTest {

  private ObvalinServer server;

  /** A fresh app process holds no offers from an earlier test. */
  @Before
  public void forgetOffers() {
    // getInstance hands back state that can outlive a single test in the same JVM, so an offer
    // cached by an earlier test could otherwise appear here.
    AppManager.getInstance().setNewTaskData(null);
  }

  @After
  public void stopServer() {
    if (server != null) {
      // Answers still on their way reach the app before the server goes.
      SystemClock.sleep(300);
      // idle then runs whatever those answers posted to the main looper, before teardown carries
      // on.
      shadowOf(Looper.getMainLooper()).idle();
      Ui.settle();
      server.stop();
    }
  }

  /** The row of the offer for this customer, once the list shows it. */
  private static View row(NewTaskActivity offers, String customer) {
    // Layout is forced on every poll so that rows bound after the adapter changes exist as
    // children to search. measure(0, 0) passes UNSPECIFIED for both dimensions, and layout then
    // gives the list 1000 by 3000 pixels. A one-element array carries the match out of the lambda,
    // because a lambda cannot assign a local variable. The match uses contains, and if several
    // rows match, the last one wins.
    RecyclerView list = offers.findViewById(R.id.rvNewTasks);
    View[] found = new View[1];
    Ui.waitFor(() -> {
      list.measure(0, 0);
      list.layout(0, 0, 1000, 3000);
      for (int i = 0; i < list.getChildCount(); i++) {
        TextView name = list.getChildAt(i).findViewById(R.id.tvName);
        if (name != null && name.getText().toString().contains(customer)) {
          found[0] = list.getChildAt(i);
        }
      }
      return found[0] != null;
    });
    return found[0];
  }

  @Test
  public void theAgentDeclinesOneOfferAndAcceptsTheOtherThenTheScreenCloses() throws Exception {
    server = signIn(seed -> {
      // deepCopy keeps the seeded task 1006 unchanged. The copy gets job number 1008 and another
      // customer, so the list shows two offers.
      JsonObject second = task(seed, 1006).deepCopy();
      second.addProperty("jobNumber", 1008);
      second.addProperty("deliveryCustomerName", "Finn Ost");
      seed.getAsJsonArray("tasks").add(second);
    });
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewTaskActivity.class)
        .putExtra("is_from_home", true);
    NewTaskActivity offers = Robolectric.buildActivity(NewTaskActivity.class, intent).setup().get();

    row(offers, "Finn Ost").findViewById(R.id.llDecline).performClick();
    // Declining records declined_by on the task and leaves its statusValue at "0".
    Ui.waitFor(() -> server.task(1008).has("declined_by"));
    assertEquals("0", server.task(1008).get("statusValue").getAsString());

    row(offers, "Eva Nord").findViewById(R.id.llAccept).performClick();
    // Accepting the remaining offer closes the screen. The server must then hold statusValue "3"
    // and fleet_id 101 for that task.
    Ui.waitFor(() -> offers.isFinishing());
    assertEquals("3", server.task(1006).get("statusValue").getAsString());
    assertEquals(101, server.task(1006).get("fleet_id").getAsInt());
  }

  @Test
  public void aNewTaskPushOpensTheOffersOverTheScreenInFront() throws Exception {
    server = signIn(seed -> { });
    Intent details = new Intent(RuntimeEnvironment.getApplication(), TaskDetailsActivity.class)
        .putExtra("job_id", "1002");
    // A details screen is brought up first so that the push arrives while another screen is in
    // front.
    Robolectric.buildActivity(TaskDetailsActivity.class, details).setup();

    Bundle push = new Bundle();
    // The payload is a JSON string under the message key, with flag, jobId and message fields.
    push.putString("message", "{\"flag\":\"1\",\"jobId\":1006,\"message\":\"A new task\"}");
    // Robolectric creates the service, and onMessageReceived is called directly with a
    // RemoteMessage built from the bundle.
    Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
    Intent opened = started(NewTaskActivity.class);
    // Because the default is true, this check also fails when the extra is absent, so the push
    // path must set is_from_home to false explicitly.
    assertFalse(opened.getBooleanExtra("is_from_home", true));
    NewTaskActivity offers = Robolectric.buildActivity(NewTaskActivity.class, opened).setup().get();
    // row waits until the offer appears, so finding it is the assertion.
    row(offers, "Eva Nord");
  }
}
