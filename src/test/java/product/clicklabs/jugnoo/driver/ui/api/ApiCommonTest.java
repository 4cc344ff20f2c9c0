package product.clicklabs.jugnoo.driver.ui.api;

import static org.junit.Assert.assertEquals;
import static stubserver.Ui.waitFor;

import android.app.Activity;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import product.clicklabs.jugnoo.driver.SignedIn;
import product.clicklabs.jugnoo.driver.retrofit.model.RegisterScreenResponse;
import product.clicklabs.jugnoo.driver.ui.models.CityResponse;
import stubserver.DriverServer;

@RunWith(RobolectricTestRunner.class)
public class ApiCommonTest {

  private DriverServer server;
  private Activity activity;

  @Before
  public void start() throws Exception {
    server = SignedIn.start();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @After
  public void stop() {
    stubserver.Ui.settle();
    server.stop();
  }

  private static <T extends product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse> APICommonCallback<T> into(
      AtomicReference<T> answer) {
    return new APICommonCallback<T>() {
      @Override
      public void onSuccess(T t, String message, int flag) {
        answer.set(t);
      }

      @Override
      public boolean onOtherFlag(T t, String message, int flag) {
        return false;
      }
    };
  }

  @Test
  public void theCitiesAndTheRegistrationReachTheirCallbacks() {
    AtomicReference<CityResponse> cities = new AtomicReference<>();
    new ApiCommon<CityResponse>(activity).request(new HashMap<>(), ApiName.GET_CITIES, into(cities));
    waitFor(() -> cities.get() != null);
    assertEquals("Ludhiana", cities.get().getCities().get(1).getCityName());

    AtomicReference<RegisterScreenResponse> registered = new AtomicReference<>();
    HashMap<String, String> params = new HashMap<>();
    params.put("phone_no", "+919800000001");
    params.put("password", "new123");
    params.put("user_name", "Gurpreet");
    new ApiCommon<RegisterScreenResponse>(activity).request(params, ApiName.REGISTER_DRIVER, into(registered));
    waitFor(() -> registered.get() != null);
    assertEquals("Registered. You can log in now.", registered.get().getMessage());
  }
}
