package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Ui.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import obvalin.fcm.MyFirebaseMessagingService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.ui.DriverSplashActivity;
import production.moto.driver.R;
import stubserver.DriverServer;

/** How the tests of the driver screens start: a fresh server, and the driver signed in through the splash. */
public final class SignedIn {

  public static final String PHONE = "+919876543210";

  private SignedIn() {
  }

  public static DriverServer start() throws Exception {
    return start(PHONE, "driver123");
  }

  /** Signs in the seed's driver with this phone and password. */
  public static DriverServer start(String phone, String password) throws Exception {
    DriverServer server = DriverServer.start();
    // a phone's screen is in touch mode, Robolectric's is not (out of it a list keeps its selected first entry in view, past its head)
    new android.app.Instrumentation().setInTouchMode(true);
    RuntimeEnvironment.getApplication().getSharedPreferences("driver_prefs", Context.MODE_PRIVATE).edit().clear()
        .putString(RestClient.SP_SERVER_URL, server.url()).commit();
    Data.userData = null;
    HomeActivity.myLocation = null;
    Database2.getInstance(RuntimeEnvironment.getApplication()).close();
    Data.getCustomerInfos().clear();
    Data.getEngagementState().setCurrentEngagement(null);
    DriverSplashActivity splash = Robolectric.buildActivity(DriverSplashActivity.class).setup().get();
    ((TextView) splash.findViewById(R.id.driverSplashPhone)).setText(phone);
    ((TextView) splash.findViewById(R.id.driverSplashPassword)).setText(password);
    splash.findViewById(R.id.driverSplashLogin).performClick();
    waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
    shadowOf(splash).getNextStartedActivity();
    return server;
  }

  /** Hands a push of the server to the app's one messaging service, as the device would. */
  public static void push(Map<String, String> data) {
    RemoteMessage.Builder message = new RemoteMessage.Builder("driver@fcm");
    data.forEach(message::addData);
    Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message.build());
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The activity intent of the notification shown last. */
  public static Intent notificationIntent() {
    NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.NOTIFICATION_SERVICE);
    Notification notification = shadowOf(manager).getAllNotifications().get(0);
    return shadowOf(notification.contentIntent).getSavedIntent();
  }

  /** The driver with a ride the server holds (6003, accepted). */
  public static final String RIDING_PHONE = "+919812300000";

  /** The driver's location service (which the home started on sign-in) runs and has a GPS fix here. */
  public static Location locatedAt(double latitude, double longitude) {
    return locatedAt(latitude, longitude, System.currentTimeMillis());
  }

  /** The same, with a fix the GPS took at this time (ms). */
  public static Location locatedAt(double latitude, double longitude, long time) {
    Context app = RuntimeEnvironment.getApplication();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    Robolectric.setupService(DriverLocationUpdateService.class).onStartCommand(null, 0, 1);
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    location.setTime(time);
    shadowOf(locationManager).simulateLocation(location);
    shadowOf(Looper.getMainLooper()).idle();
    return location;
  }

  /** Taps the home menu's item with this label and returns the intent of the screen it opens. */
  public static Intent fromMenu(String label) {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    tapMenu(home, label);
    return shadowOf(home).getNextStartedActivity();
  }

  /** Taps the home menu's item with this label. */
  public static void tapMenu(HomeActivity home, String label) {
    ListView menu = home.findViewById(R.id.driverHomeMenu);
    for (int i = 0; i < menu.getAdapter().getCount(); i++) {
      if (label.equals(menu.getAdapter().getItem(i))) {
        menu.performItemClick(null, i, i);
        return;
      }
    }
    throw new AssertionError("no menu item " + label);
  }

  /** Opens the screen that the home menu item opens. */
  public static <T extends Activity> T open(Class<T> screen, String label) {
    Intent intent = fromMenu(label);
    assertEquals(screen.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(screen, intent).setup().get();
  }

  /** The intent the screen started last, checked to open the given class. */
  public static Intent started(Activity from, Class<?> screen) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(screen.getName(), intent.getComponent().getClassName());
    return intent;
  }

  /** The rows a list holds, one a line, without its header (a list shows its rows only once laid out). */
  public static String rows(Activity activity, int listId) {
    StringBuilder out = new StringBuilder();
    ListView list = activity.findViewById(listId);
    for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
      out.append(list.getAdapter().getItem(i)).append('\n');
    }
    return out.toString();
  }

  /** A row of a list as its adapter binds it (for lists in windows that are not laid out). */
  @SuppressWarnings("unchecked")
  public static View row(RecyclerView list, int position) {
    RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
    RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
    adapter.bindViewHolder(holder, position);
    return holder.itemView;
  }
}
