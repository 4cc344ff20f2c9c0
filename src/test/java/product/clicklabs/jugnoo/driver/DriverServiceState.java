package product.clicklabs.jugnoo.driver;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

/** For the tests of the driver's background jobs: what going online or offline leaves in Database2. */
public final class DriverServiceState {

  private DriverServiceState() {
  }

  /** The location service flag ("yes"/"no"), the GpsState ordinal and the metering state ("on"/"off"). */
  public static void write(String serviceRun, int gpsState, String meteringState) {
    Context app = RuntimeEnvironment.getApplication();
    Database2.getInstance(app);
    SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("driver_database").getPath(), null,
        SQLiteDatabase.OPEN_READWRITE);
    ContentValues values = new ContentValues();
    values.put("service_run", serviceRun);
    values.put("gps_state", gpsState);
    values.put("metering_state", meteringState);
    db.delete("table_service_state", null, null);
    db.insert("table_service_state", null, values);
    db.close();
  }
}
