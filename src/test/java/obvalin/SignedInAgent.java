package obvalin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.io.IOException;
import java.time.Duration;

import obvalin.activities.LauncherActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.model.FleetInfo;
import obvalin.model.LoginData;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.RestClient;

import org.robolectric.Robolectric;

import stubserver.ObvalinServer;
import stubserver.Ui;

/** Signs the seed's agent in as the login screen does, for tests of the screens behind it. */
public final class SignedInAgent {

  private SignedInAgent() {
  }

  /** Points the app at the server, logs agent@obvalin.test in and keeps the session as the app does. */
  public static FleetInfo signIn(Context context, ObvalinServer server) throws IOException {
    Ui.pointObvalinAt(context, server);
    CommonParams params = new CommonParams.Builder().add("email", "agent@obvalin.test")
        .add("password", "secret123").build();
    CommonResponse response = RestClient.getApiInterface(context).fleetLogin(params.getParams())
        .execute().body();
    LoginData loginData = (LoginData) response.parseData(LoginData.class);
    FleetInfo fleetInfo = loginData.getFleetInfos().get(0);
    Dependencies.saveLoginData(context, loginData);
    Dependencies.saveFleetId(context, fleetInfo.getName());
    Dependencies.saveAccessToken(context, fleetInfo.getCode());
    Dependencies.saveFleetInfo(context, fleetInfo);
    AppManager.getInstance().setFleetInfo(fleetInfo);
    AppManager.getInstance().setLoginStatus(context, true);
    return fleetInfo;
  }

  /**
   * Signs an agent of the seed (password secret123) in on the login screen, as the agent does, and
   * gives the intent of the screen the sign-in starts.
   */
  public static Intent throughLoginScreen(String email) {
    LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    ((EditText) launcher.findViewById(R.id.etEmail)).setText(email);
    ((EditText) launcher.findViewById(R.id.etPassword)).setText("secret123");
    while (shadowOf(launcher).getNextStartedActivity() != null) {
      // Screens started before (by an earlier home) are not the one the sign-in opens.
    }
    launcher.findViewById(R.id.btnSignIn).performClick();
    Ui.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
    return shadowOf(launcher).getNextStartedActivity();
  }

  /** The agent as the server now has them, fetched with the stored token as the app does on start. */
  public static FleetInfo current(Context context) throws IOException {
    CommonParams params = new CommonParams.Builder()
        .add("access_token", Dependencies.getAccessToken(context)).build();
    CommonResponse response = RestClient.getApiInterface(context)
        .fleetAccessTokenLogin(params.getParams()).execute().body();
    if (response.getStatus() != 200) {
      throw new IOException(response.getMessage());
    }
    return ((LoginData) response.parseData(LoginData.class)).getFleetInfos().get(0);
  }

  /** Starts and completes a task of the agent, as its task screen does. */
  public static void completeTask(Context context, long jobId) throws IOException {
    for (int status : new int[] {4, 6}) {
      CommonParams params = new CommonParams.Builder()
          .add("access_token", Dependencies.getAccessToken(context)).add("job_id", jobId)
          .add("job_status", status).add("lat", 52.52).add("lng", 13.405).build();
      CommonResponse response = RestClient.getApiInterface(context)
          .changeJobStatus(params.getParams()).execute().body();
      if (response.getStatus() != 200) {
        throw new IOException(response.getMessage());
      }
    }
  }
}
