/*
 * Runs a settings screen where the user toggles stored flags (map traffic, power saving, repeated
 * notifications), picks vibration, ringtone, language, navigation app and map style in bottom
 * panels, edits vehicle details, files a rights request and can email log files. Startup runs
 * setContentLayout, which reads stored values through AppManager before filling views, and then
 * initContent, which loads a FleetInfo and prefills the vehicle form from it. Each choice slides a
 * panel in over a shared overlay and, once chosen, persists the value and slides the panel out.
 * Leaving goes through closeSettings, which first closes any open panel, waits while a vehicle
 * save is pending, and finally returns the possibly updated FleetInfo and a map style flag to the
 * caller.
 */
package obvalin.activities;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.io.File;
import java.util.ArrayList;

import obvalin.adapter.LanguageAdapter;
import obvalin.adapter.RightsAdapter;
import obvalin.adapter.RingtoneAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Keys;
import obvalin.appdata.Restring;
import obvalin.dialog.OptionsDialog;
import obvalin.dialog.ProgressDialog;
import obvalin.dialog.TextInputDialog;
import obvalin.model.FleetInfo;
import obvalin.model.Translation;
import obvalin.model.UniversalPojo;
import obvalin.plugin.MaterialEditText;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.AutoStartPermissionHelper;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/*
  Activity to perform various settings - like selecting ringtone,
  set traffic on map, vibration level, vehicle type, map app, language.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, RightsAdapter.OnItemListener {
    /**
     * Request code for the overlay permission screen; onActivityResult matches on it to re-read
     * the permission and update the helper switch.
     */
    private static final int REQUEST_OVERLAY_PERMISSION = 527;

    private final String TAG = SettingsActivity.class.getName();

    private RecyclerView languageList, ringtoneList;
    private View vibrationPanel, languagePanel;
    private View vehiclePanel, ringtonePanel;
    private ImageView longVibrationImage, systemVibrationImage;
    private MaterialEditText modelEdit, licensePlateEdit, colorEdit;
    private Button submitButton;
    private RelativeLayout footLayout, cycleLayout, bikeLayout, carLayout,
            scooterLayout, vanLayout, truckLayout;
    private ImageView footIcon, cycleIcon, bikeIcon, carIcon,
            scooterIcon, vanIcon, truckIcon;
    private View vehicleIconView;
    private TextView vehicleNameText;
    /**
     * Display names for the vibration levels, filled in loadPreferences in the order of
     * Constants.VibrationLevel.values(), so a stored level is used directly as an index into this
     * array.
     */
    private String[] vibrationLevelNames;
    /**
     * Current vibration level; used as an index into vibrationLevelNames, so a value outside that
     * array's range would throw when the label is set.
     */
    private int vibrationLevel;
    private SwitchCompat mapTrafficSwitch, powerSaverSwitch, navHelperSwitch, repeatNotificationsSwitch;
    private AppManager appManager;
    private TextView vibrationText, languageText, notificationToneText, mapStyleLabel, navigationAppLabel;
    /**
     * The first three mirror stored boolean settings and are flipped in onClick before being
     * written back; vehicleUpdating is true only while a profile save is pending and makes
     * closeSettings refuse to exit.
     */
    private boolean trafficOnMap, powerSaving, vehicleUpdating;
    private Constants.AppLanguage appLanguage;
    private String notificationToneName;
    /**
     * Either 0 or 1; becomes 1 once any new map style is saved here, and is handed back to the
     * caller as "map_style_changed" when the screen closes.
     */
    private int mapStyleChanged;
    /**
     * Profile whose tag holds the transport code as text and whose label, token and notes hold
     * model, colour and licence plate; it is updated after a successful save and returned to the
     * caller on exit.
     */
    private FleetInfo fleetInfo;
    /**
     * Pending vehicle type chosen in the panel, set by selectTransport; it only reaches the
     * profile when submitVehicleType triggers a save.
     */
    private int transportCode, transportIconResId;
    private String transportText;
    private View navigationPanel, mapStylePanel, rightsPanel;
    private TextView lightMapText, darkMapText, googleMapLabel, wazeLabel;
    private ImageView lightMapImage, darkMapImage, googleMapImage, wazeImage;
    private boolean repeatNotifications;
    private RecyclerView rightsList;
    private View overlayView;
    private Constants.NavigationApps navigationApp;
    private Constants.MapStyleApps mapStyleApp;
    private RelativeLayout sendLogsLayout, autoStartLayout;


    /**
     * These ids serve both to look up the rows in setContentLayout and to dispatch clicks in
     * onClick, so one constant keeps the two in step.
     */
    private final int backId = R.id.llBack,
            mapTrafficId = R.id.rlToggleMapTraffic,
            selectAppId = R.id.llSelectApp,
            notificationSoundId = R.id.rlToggleNotificationSound,
            notificationVibrationsId = R.id.rlToggleNotificationVibrations,
            changeLanguageId = R.id.llChangeLanguage,
            powerSaverId = R.id.rlTogglePowerSaver,
            repeatNotificationsId = R.id.rlRepeatNotifications,
            navHelperId = R.id.rlNavHelper,
            mapStyleId = R.id.llMapStyle,
            googleMapId = R.id.rlGoogleMap,
            wazeId = R.id.rlWaze;

    /*Function to set layout and initialize views*/
    @Override
    protected void setContentLayout(int theme) {
        // loadPreferences has to run right after inflation, because the labels set further down
        // read navigationApp, mapStyleApp, notificationToneName, vibrationLevel and appLanguage,
        // which it fills.
        super.setContentLayout(R.layout.activity_tkn_settings);
        loadPreferences();
        // Starts at 0 so only a style chosen during this visit marks the result as changed.
        mapStyleChanged = 0;

        RelativeLayout longVibrationLayout = findViewById(R.id.rlLongVibration);
        RelativeLayout systemVibrationLayout = findViewById(R.id.rlSystemVibration);

        mapStylePanel = findViewById(R.id.layout_settings_map_style);
        navigationPanel = findViewById(R.id.layout_settings_navigation);

        RelativeLayout googleMapLayout = findViewById(googleMapId);
        RelativeLayout wazeLayout = findViewById(wazeId);

        lightMapImage = findViewById(R.id.imageLightMap);
        darkMapImage = findViewById(R.id.imageDarkMap);
        googleMapImage = findViewById(R.id.imageGoogleMap);
        wazeImage = findViewById(R.id.imageWaze);

        lightMapText = findViewById(R.id.tvLightMap);
        darkMapText = findViewById(R.id.tvDarkMap);
        googleMapLabel = findViewById(R.id.tvGoogleMap);
        wazeLabel = findViewById(R.id.tvWaze);

        RelativeLayout darkMapLayout = findViewById(R.id.rlDarkMap);
        RelativeLayout lightMapLayout = findViewById(R.id.rlLightMap);

        footIcon = findViewById(R.id.imgFoot);
        cycleIcon = findViewById(R.id.imgCycle);
        scooterIcon = findViewById(R.id.imgScooter);
        bikeIcon = findViewById(R.id.imgBike);
        carIcon = findViewById(R.id.imgCar);
        truckIcon = findViewById(R.id.imgTruck);
        vanIcon = findViewById(R.id.imgVan);

        modelEdit = findViewById(R.id.etModel);
        licensePlateEdit = findViewById(R.id.etLicensePlate);
        colorEdit = findViewById(R.id.etColor);

        footLayout = findViewById(R.id.rlFoot);
        cycleLayout = findViewById(R.id.rlCycle);
        scooterLayout = findViewById(R.id.rlScooter);
        bikeLayout = findViewById(R.id.rlBike);
        carLayout = findViewById(R.id.rlCar);
        vanLayout = findViewById(R.id.rlVan);
        truckLayout = findViewById(R.id.rlTrucke);

        languageList = findViewById(R.id.rvLanguage);
        ringtoneList = findViewById(R.id.rvRingtone);
        rightsList = findViewById(R.id.settings_rv_rights);
        submitButton = findViewById(R.id.btnSubmitVehicleType);

        longVibrationImage = findViewById(R.id.imageLong);
        systemVibrationImage = findViewById(R.id.imageSystem);

        vibrationPanel = findViewById(R.id.layout_settings_vibration);
        languagePanel = findViewById(R.id.layout_settings_language);
        vehiclePanel = findViewById(R.id.layout_settings_vehicle);
        ringtonePanel = findViewById(R.id.layout_settings_ringtone);
        overlayView = findViewById(R.id.vOverlay);

        RelativeLayout editVehicleLayout = findViewById(R.id.rlEditVehicle);
        vehicleIconView = findViewById(R.id.vVehicleIcon);
        vehicleNameText = findViewById(R.id.tvVehicleName);

        RelativeLayout mapTrafficLayout = findViewById(mapTrafficId);
        mapTrafficSwitch = findViewById(R.id.chkToggleMapTraffic);
        RelativeLayout selectAppLayout = findViewById(selectAppId);
        navigationAppLabel = findViewById(R.id.tvNavigationApp);
        // The label shows the stored navigation app resolved to its enum entry in loadPreferences.
        navigationAppLabel.setText(Restring.getString(this, navigationApp.res));
        RelativeLayout mapStyleLayout = findViewById(mapStyleId);
        rightsPanel = findViewById(R.id.layout_settings_right);
        mapStyleLabel = findViewById(R.id.tvMapStyle);
        mapStyleLabel.setText(Restring.getString(this, mapStyleApp.name));
        RelativeLayout notificationSoundLayout = findViewById(notificationSoundId);
        notificationToneText = findViewById(R.id.tvNotificationsTone);
        // notificationToneName stays null unless a ringtone name is stored, in which case the
        // localized default text is passed as the fallback.
        notificationToneText.setText(Utils.valueOrFallback(notificationToneName, Restring.getString(this, R.string.default_text)));
        RelativeLayout notificationVibrationsLayout = findViewById(notificationVibrationsId);
        vibrationText = findViewById(R.id.tvNotificationVibrations);
        // Example: a stored level of 1 shows vibrationLevelNames[1], the message of the second
        // VibrationLevel entry.
        vibrationText.setText(vibrationLevelNames[vibrationLevel]);
        RelativeLayout changeLanguageLayout = findViewById(changeLanguageId);
        languageText = findViewById(R.id.tvChangeLanguage);
        languageText.setText(appLanguage.name);
        RelativeLayout powerSaverLayout = findViewById(powerSaverId);
        powerSaverSwitch = findViewById(R.id.chkTogglePowerSaver);
        RelativeLayout navHelperLayout = findViewById(navHelperId);
        navHelperSwitch = findViewById(R.id.chkNavHelper);
        View navHelperSeparator = findViewById(R.id.vNavHelperSeperator);
        repeatNotificationsSwitch = findViewById(R.id.chkRepeatNotifications);
        RelativeLayout repeatNotificationsLayout = findViewById(repeatNotificationsId);

        TextView appVersionText = findViewById(R.id.tvAppVersion);
        // Builds "<localized version text> <app version>" with a single space between them.
        appVersionText.setText(Restring.getString(this, R.string.version_text) + " " + Dependencies.getAppVersion(this));

        LinearLayout backLayout = findViewById(backId);
        sendLogsLayout = findViewById(R.id.rlSendLogs);
        autoStartLayout = findViewById(R.id.rlAutoStart);
        // The send logs row is hidden here even though it has a click listener and a sendLogs
        // handler below.
        sendLogsLayout.setVisibility(View.GONE);

        // The auto-start row appears only when the helper reports that this device offers such a
        // permission screen.
        if (AutoStartPermissionHelper.getInstance().isAutoStartPermissionAvailable())
            autoStartLayout.setVisibility(View.VISIBLE);
        else
            autoStartLayout.setVisibility(View.GONE);

        // The activity is the single click listener for every row, field and button listed here;
        // onClick tells them apart by view id.
        Utils.setOnClickListeners(this, editVehicleLayout,
                mapTrafficLayout,
                selectAppLayout, mapStyleLayout,
                notificationSoundLayout,
                notificationVibrationsLayout,
                changeLanguageLayout,
                powerSaverLayout,
                repeatNotificationsLayout,
                backLayout, navHelperLayout,
                longVibrationLayout,
                systemVibrationLayout,
                submitButton, colorEdit,
                licensePlateEdit, modelEdit,
                overlayView, googleMapLayout,
                wazeLayout, darkMapLayout,
                lightMapLayout, findViewById(R.id.rlRights),
                sendLogsLayout,
                autoStartLayout);

        // setChecked runs before the change listeners below are attached, so these calls do not
        // recolor the tracks; the checks that follow do that by hand.
        mapTrafficSwitch.setChecked(trafficOnMap);
        powerSaverSwitch.setChecked(powerSaving);
        repeatNotificationsSwitch.setChecked(repeatNotifications);

        // Settings.canDrawOverlays exists only from API 23, so the helper row is shown and synced
        // only there; on older versions it keeps the visibility given in the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            navHelperLayout.setVisibility(View.VISIBLE);
            navHelperSeparator.setVisibility(View.VISIBLE);
            navHelperSwitch.setChecked(Settings.canDrawOverlays(this));
        }

        // Only checked switches get the green track now; unchecked ones keep the drawable's
        // default tint until their listener fires.
        if (mapTrafficSwitch.isChecked()) {
            mapTrafficSwitch.getTrackDrawable().setColorFilter(
                    ContextCompat.getColor(SettingsActivity.this, R.color.green), PorterDuff.Mode.SRC_IN);
        }
        if (powerSaverSwitch.isChecked()) {
            powerSaverSwitch.getTrackDrawable().setColorFilter(
                    ContextCompat.getColor(SettingsActivity.this, R.color.green), PorterDuff.Mode.SRC_IN);
        }
        if (navHelperSwitch.isChecked()) {
            navHelperSwitch.getTrackDrawable().setColorFilter(
                    ContextCompat.getColor(SettingsActivity.this, R.color.green), PorterDuff.Mode.SRC_IN);
        }
        if (repeatNotificationsSwitch.isChecked()) {
            repeatNotificationsSwitch.getTrackDrawable().setColorFilter(
                    ContextCompat.getColor(SettingsActivity.this, R.color.green), PorterDuff.Mode.SRC_IN);
        }

        // Each listener recolors its track green or separator grey on every change, including the
        // programmatic setChecked calls made by applySetting and onActivityResult.
        mapTrafficSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mapTrafficSwitch.isChecked()) {
                    mapTrafficSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.green), PorterDuff.Mode.SRC_IN);
                } else {
                    mapTrafficSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.separator), PorterDuff.Mode.SRC_IN);
                }
            }
        });
        powerSaverSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (powerSaverSwitch.isChecked()) {
                    powerSaverSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.green), PorterDuff.Mode.SRC_IN);
                } else {
                    powerSaverSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.separator), PorterDuff.Mode.SRC_IN);
                }
            }
        });
        navHelperSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (navHelperSwitch.isChecked()) {
                    navHelperSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.green), PorterDuff.Mode.SRC_IN);
                } else {
                    navHelperSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.separator), PorterDuff.Mode.SRC_IN);
                }
            }
        });
        repeatNotificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (repeatNotificationsSwitch.isChecked()) {
                    repeatNotificationsSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.green), PorterDuff.Mode.SRC_IN);
                } else {
                    repeatNotificationsSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.separator), PorterDuff.Mode.SRC_IN);
                }
            }
        });

        // Vibration level 0 highlights the long option and any other value highlights the system
        // option, the same mapping setVibrationLevel uses.
        vibrationLevel = appManager.getVibrationLevel(SettingsActivity.this);
        int mapApp = appManager.getNavigationApp(SettingsActivity.this);
        if (vibrationLevel == 0) {
            longVibrationImage.setImageResource(R.drawable.ic_right_traingle_blue);
            systemVibrationImage.setImageResource(R.drawable.ic_right_triangle_black);
        } else {
            systemVibrationImage.setImageResource(R.drawable.ic_right_traingle_blue);
            longVibrationImage.setImageResource(R.drawable.ic_right_triangle_black);
        }

        // Navigation app 0 is the first option, googleMapId, and any other value selects the
        // second, wazeId, matching the indices that onClick passes to selectNavigationApp.
        if (mapApp == 0) {
            googleMapImage.setImageResource(R.drawable.ic_right_traingle_blue);
            wazeImage.setImageResource(R.drawable.ic_right_triangle_black);
        } else {
            wazeImage.setImageResource(R.drawable.ic_right_traingle_blue);
            googleMapImage.setImageResource(R.drawable.ic_right_triangle_black);
        }

        // Map style 0 is the light (day) view and any other value is the dark one, as in
        // selectMapStyle.
        if (appManager.getMapStyle(SettingsActivity.this) == 0) {
            lightMapImage.setImageResource(R.drawable.ic_right_traingle_blue);
            darkMapImage.setImageResource(R.drawable.ic_right_triangle_black);
        } else {
            lightMapImage.setImageResource(R.drawable.ic_right_triangle_black);
            darkMapImage.setImageResource(R.drawable.ic_right_traingle_blue);
        }
        // Runs last so every static label and hint is replaced with text from Restring after the
        // views are bound.
        setLabels();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void initContent(Bundle bundle) {
        // A saved state bundle takes priority over the launch intent, and both store the profile
        // under FleetInfo's class name as the key.
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        if (bundle != null) {
            fleetInfo = bundle.getParcelable(FleetInfo.class.getName());
        }

        // Without a profile the vehicle form is left empty and the vehicle row is not refreshed.
        if (fleetInfo == null) {
            return;
        }

        // The tag is parsed as an integer with 0 as the default; for example a tag of "3" selects
        // the transport type whose code is 3.
        selectTransport(Constants.TransportType.getTransportTypeByCode(Utils.parseIntOrDefault(fleetInfo.getTag(), 0)));

        // Model, colour and plate are prefilled from the label, token and notes fields, in that
        // order.
        String make = Utils.nullToEmpty(fleetInfo.getLabel());
        modelEdit.setText(make);

        String token = Utils.nullToEmpty(fleetInfo.getToken());
        colorEdit.setText(token);

        String notes = Utils.nullToEmpty(fleetInfo.getNotes());
        licensePlateEdit.setText(notes);

        // Shows the saved vehicle type in the settings row, separate from the pending selection
        // held in transportCode.
        refreshVehicleInfo();
    }

    @Override
    public void onBackPressed() {
        // Back goes through closeSettings, so an open panel is closed first instead of leaving the
        // screen.
        getAppManager().logAnalyticsEvent("action_settings_android_back");
        closeSettings();
    }

    /**
     * Dispatches on the tapped vehicle tile; choosing the type already selected does nothing,
     * except for the bicycle tile, which always reselects and also opens the keyboard on the
     * colour field when the type changes.
     */
    public void onSelectVehicleType(View view) {
        int i = view.getId();
        if (i == R.id.rlFoot) {
            if (transportCode != Constants.TransportType.FOOT.code) {
                selectTransport(Constants.TransportType.FOOT);
            }
        } else if (i == R.id.rlCycle) {
            if (transportCode != Constants.TransportType.BICYCLE.code) {
                Utils.showKeyboard(SettingsActivity.this, colorEdit);
            }
            selectTransport(Constants.TransportType.BICYCLE);
        } else if (i == R.id.rlScooter) {
            if (transportCode != Constants.TransportType.SCOOTER.code) {
                selectTransport(Constants.TransportType.SCOOTER);
            }
        } else if (i == R.id.rlBike) {
            if (transportCode != Constants.TransportType.BIKE.code) {
                selectTransport(Constants.TransportType.BIKE);
            }
        } else if (i == R.id.rlCar) {
            if (transportCode != Constants.TransportType.CAR.code) {
                selectTransport(Constants.TransportType.CAR);
            }
        } else if (i == R.id.rlVan) {
            if (transportCode != Constants.TransportType.VAN.code) {
                selectTransport(Constants.TransportType.VAN);
            }
        } else if (i == R.id.rlTrucke) {
            if (transportCode != Constants.TransportType.TRUCK.code) {
                selectTransport(Constants.TransportType.TRUCK);
            }
        }
    }

    /**
     * Updates the tone label and closes the ringtone panel; a null name falls back to the default
     * text, and nothing is persisted here.
     */
    public void setNotificationTone(String toneName) {
        notificationToneText.setText(Utils.valueOrFallback(toneName, Restring.getString(this, R.string.default_text)));
        slideOutPanel(ringtonePanel);
    }

    /**
     * The language label only changes once the translation request succeeds.
     */
    public void changeLanguage(final String langName, final String langCode) {
        loadTranslation(langName, langCode);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Uses the same key initContent reads, so a recreated activity keeps the profile,
        // including any updates from a save.
        bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden on every click, before the clicked id is handled, which matters
        // for clicks made while a vehicle field is being edited.
        Utils.hideKeyboard(SettingsActivity.this);
        int id = view.getId();
        if (id == R.id.rlEditVehicle) {
            showVehiclePanel();
        } else if (id == backId) {
            getAppManager().logAnalyticsEvent("action_settings_back");
            closeSettings();
        } else if (id == mapTrafficId) {
            // Each toggle flips the cached flag, then applySetting persists it and sets the
            // switch, which recolors the track through its listener.
            trafficOnMap = !trafficOnMap;
            applySetting(Keys.Setting.TRAFFIC_ON_MAP, mapTrafficSwitch, trafficOnMap);
            trackToggle("hamburger_settings_map_show_traffic", trafficOnMap);
        } else if (id == notificationSoundId) {
            getAppManager().logAnalyticsEvent("setting_notifications_tone");
            showRingtonePanel();
        } else if (id == notificationVibrationsId) {
            showVibrationPanel();
        } else if (id == changeLanguageId) {
            showLanguagePanel();
        } else if (id == selectAppId) {
            showNavigationPanel();
        } else if (id == mapStyleId) {
            showMapStylePanel();
        } else if (id == powerSaverId) {
            powerSaving = !powerSaving;
            applySetting(Keys.Setting.POWER_SAVING, powerSaverSwitch, powerSaving);
            trackToggle("hamburger_settings_battery_power_saving", powerSaving);
        } else if (id == repeatNotificationsId) {
            repeatNotifications = !repeatNotifications;
            trackToggle("setting_notifications_repeat", repeatNotifications);
            applySetting(Keys.Setting.REPEAT_NOTIFICATIONS, repeatNotificationsSwitch, repeatNotifications);
        } else if (id == navHelperId) {
            // The switch is not flipped here; it is updated from the real permission in
            // onActivityResult.
            requestOverlayPermission();
        } else if (id == R.id.rlSystemVibration) {
            // The system row stores 1 and the long row stores 0, matching how setContentLayout
            // highlights the stored level.
            setVibrationLevel(1);
        } else if (id == R.id.rlLongVibration) {
            setVibrationLevel(0);
        } else if (id == R.id.btnSubmitVehicleType) {
            submitVehicleType();
        } else if (id == R.id.etColor) {
            Utils.showKeyboard(SettingsActivity.this, colorEdit);
        } else if (id == R.id.etModel) {
            Utils.showKeyboard(SettingsActivity.this, modelEdit);
        } else if (id == R.id.etLicensePlate) {
            Utils.showKeyboard(SettingsActivity.this, licensePlateEdit);
        } else if (id == R.id.vOverlay) {
            // Tapping the overlay closes whichever panel hideOpenPanel finds visible first.
            hideOpenPanel();
        } else if (id == googleMapId) {
            selectNavigationApp(0);
        } else if (id == wazeId) {
            selectNavigationApp(1);
        } else if (id == R.id.rlLightMap) {
            selectMapStyle(0);
        } else if (id == R.id.rlDarkMap) {
            selectMapStyle(1);
        } else if (id == R.id.rlRights) {
            showRightsPanel();
        } else if (id == R.id.rlSendLogs) {
            sendLogs();
        } else if (id == R.id.rlAutoStart) {
            AutoStartPermissionHelper.getInstance().getAutoStartPermission(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-reads the permission on return from the system screen, so the switch shows what the
        // user actually granted rather than the tap that opened it.
        if (requestCode == REQUEST_OVERLAY_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                navHelperSwitch.setChecked(Settings.canDrawOverlays(this));
            }
        }
    }

    @Override
    public void onItemClick(final int rightType) {
        // Slides the rights panel out, and once the slide ends hides it and the overlay itself and
        // opens a reason dialog; confirming submits the entered "message" with the chosen right
        // type.
        YoYo.with(Techniques.SlideOutDown).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                overlayView.setVisibility(View.GONE);
                rightsPanel.setVisibility(View.GONE);
                new TextInputDialog.Builder(SettingsActivity.this)
                        .setTitle(Restring.getString(SettingsActivity.this, R.string.add_a_reason_text))
                        .setPositiveButton(Restring.getString(SettingsActivity.this, R.string.submit))
                        .setNegativeButton(Restring.getString(SettingsActivity.this, R.string.discard_text))
                        .setListener(new TextInputDialog.Listener() {
                            @Override
                            public void onConfirm(int dialogID, Bundle bundle) {
                                // The dialog text arrives in the result bundle under "message" and
                                // is passed along as the comment of the rights request.
                                ProgressDialog.dismiss();
                                Utils.hideKeyboard(SettingsActivity.this);
                                slideOutPanel(rightsPanel);
                                submitRight(bundle.getString("message"), rightType);
                            }

                            @Override
                            public void onCancel(int dialogID, Bundle bundle) {
                            }
                        }).build().show();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).duration(400).playOn(rightsPanel);
    }

    /*Function to request for draw over apps permissions*/
    private void requestOverlayPermission() {
        // The package Uri opens this app's own overlay permission page; any exception, for example
        // when no activity handles the intent, is caught and the screen stays as it was.
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
            overridePendingTransition(R.anim.tkn_right_in, R.anim.tkn_left_out);
        } catch (Exception e) {
        }
    }

    private void loadTranslation(final String langName, final String langCode) {
        // Asks for the translation of the chosen language code, sending fixed app_type and
        // offering values.
        CommonParams commonParams = new CommonParams.Builder()
                .add("app_type", 0)
                .add("offering", 1)
                .add("lang", langCode).build();

        RestClient.getApiInterface(this).getTranslations(commonParams.getParams()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void onSuccess(CommonResponse response) {
                Translation translation = (Translation) response.parseData(Translation.class);
                // The translation is handed to AppManager along with its code, and the user is
                // told it applies after a restart, so labels on this screen keep their current
                // text.
                AppManager.getInstance().applyLanguage(SettingsActivity.this, translation, langCode);
                languageText.setText(langName);
                slideOutPanel(languagePanel);
                Utils.showMessage(SettingsActivity.this, Restring.getString(SettingsActivity.this, R.string.language_affects_after_restart_text));
            }

            // On failure the language panel stays open and the label keeps the previous language.
            @Override
            public void onError(APIError error) {

            }
        });
    }

    private void showVibrationPanel() {
        slideInPanel(vibrationPanel);
        getAppManager().logAnalyticsEvent("hamburger_settings_vibration");
    }

    private void showRingtonePanel() {
        // A new adapter is built each time the panel opens, so the ringtone list is rebuilt from
        // the adapter every time.
        ringtoneList.setLayoutManager(new LinearLayoutManager(SettingsActivity.this));
        ringtoneList.setAdapter(new RingtoneAdapter(SettingsActivity.this));
        slideInPanel(ringtonePanel);
    }

    private void showLanguagePanel() {
        // The language panel only slides in once loadLanguages receives a list; if the request
        // fails, nothing opens.
        loadLanguages();
    }

    private void showRightsPanel() {
        rightsList.setLayoutManager(new LinearLayoutManager(this));
        // The rights listed come from the profile, and taps on them arrive at onItemClick through
        // the OnItemListener this activity implements.
        rightsList.setAdapter(new RightsAdapter(this, fleetInfo.getRights()));
        slideInPanel(rightsPanel);
    }

    private void loadLanguages() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("offering", 1).build();

        RestClient.getApiInterface(this).getAllLanguages(commonParams.getParams()).enqueue(new ResponseResolver<CommonResponse>(SettingsActivity.this, true, true) {
            @Override
            public void onSuccess(CommonResponse response) {
                // The response is parsed into UniversalPojo and its languages list becomes the
                // adapter data.
                UniversalPojo pojo = (UniversalPojo) response.parseData(UniversalPojo.class);
                languageList.setLayoutManager(new LinearLayoutManager(SettingsActivity.this));
                languageList.setAdapter(new LanguageAdapter(SettingsActivity.this, pojo.getLanguages()));
                slideInPanel(languagePanel);
                getAppManager().logAnalyticsEvent("hamburger_settings_language");
            }

            @Override
            public void onError(APIError error) {

            }
        });
    }

    private void submitRight(String comment, final int rightType) {
        // Sends the access token, the typed reason and the right type; on success the server's
        // message is shown in a snackbar.
        String token = Dependencies.getAccessToken(SettingsActivity.this);
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", token)
                .add("comments", comment)
                .add("right_type", rightType).build();

        RestClient.getApiInterface(this).submitFleetRight(commonParams.getParams()).enqueue(new ResponseResolver<CommonResponse>(SettingsActivity.this, false, true) {

            @Override
            public void onSuccess(CommonResponse response) {
                Utils.showSnackbar(SettingsActivity.this, response.getMessage(), 1);
            }

            @Override
            public void onError(APIError error) {
            }
        });
    }

    private void showNavigationPanel() {
        slideInPanel(navigationPanel);
        getAppManager().logAnalyticsEvent("hamburger_settings_navigaton");
    }

    private void showMapStylePanel() {
        getAppManager().logAnalyticsEvent("hamburger_settings_map_style");
        slideInPanel(mapStylePanel);
    }

    /**
     * Caches the AppManager and every stored value the screen displays, and clears vehicleUpdating
     * so no save is considered pending at startup.
     */
    private void loadPreferences() {
        vehicleUpdating = false;
        appManager = getAppManager();
        Constants.VibrationLevel[] vibrationLevels = Constants.VibrationLevel.values();
        vibrationLevelNames = new String[vibrationLevels.length];
        // Builds one localized name for each VibrationLevel entry, in enum order.
        for (int i = 0, length = vibrationLevels.length; i < length; i++) {
            vibrationLevelNames[i] = vibrationLevels[i].getMessage(SettingsActivity.this);
        }

        trafficOnMap = appManager.getBooleanSetting(SettingsActivity.this, Keys.Setting.TRAFFIC_ON_MAP);
        powerSaving = appManager.getBooleanSetting(SettingsActivity.this, Keys.Setting.POWER_SAVING);
        repeatNotifications = appManager.getBooleanSetting(SettingsActivity.this, Keys.Setting.REPEAT_NOTIFICATIONS);

        // notificationToneName is assigned only when a name is stored, so it otherwise keeps its
        // null default and the label shows the default text.
        if (appManager.getRingtoneName(SettingsActivity.this) != null) {
            notificationToneName = appManager.getRingtoneName(SettingsActivity.this);
        }

        vibrationLevel = appManager.getVibrationLevel(SettingsActivity.this);
        // The stored language code, navigation app index and map style index are turned into enum
        // entries whose resources fill the row labels.
        appLanguage = Constants.AppLanguage.getLanguageByCode(appManager.getLanguageCode(SettingsActivity.this));
        navigationApp = Constants.NavigationApps.getNavigationApp(appManager.getNavigationApp(SettingsActivity.this));
        mapStyleApp = Constants.MapStyleApps.getMapStyleApp(appManager.getMapStyle(SettingsActivity.this));
    }

    /**
     * Persists first, then sets the switch, so the stored value and the displayed state match
     * after every toggle.
     */
    private void applySetting(Keys.Setting key, SwitchCompat switchCompat, boolean isChecked) {
        appManager.setBooleanSetting(SettingsActivity.this, key, isChecked);
        switchCompat.setChecked(isChecked);
    }

    /**
     * Logs the named event with a single boolean "selected" holding the new state.
     */
    private void trackToggle(String eventName, boolean isOn) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("selected", isOn);
        getAppManager().logAnalyticsEventWithBundle(eventName, bundle);
    }

    /**
     * Updates the highlight, label and stored level together and then closes the panel; for
     * example level 1 highlights the system row and shows vibrationLevelNames[1].
     */
    private void setVibrationLevel(int level) {
        vibrationLevel = level;

        if (level == 0) {
            longVibrationImage.setImageResource(R.drawable.ic_right_traingle_blue);
            systemVibrationImage.setImageResource(R.drawable.ic_right_triangle_black);
        } else {
            systemVibrationImage.setImageResource(R.drawable.ic_right_traingle_blue);
            longVibrationImage.setImageResource(R.drawable.ic_right_triangle_black);
        }

        vibrationText.setText(vibrationLevelNames[level]);
        appManager.setVibrationLevel(SettingsActivity.this, level);

        Bundle bundle = new Bundle();
        // The analytics value is the localized level name, not the numeric level.
        bundle.putString("Selected Vibration level", vibrationLevelNames[level]);
        getAppManager().logAnalyticsEventWithBundle("hamburger_settings_vibration_selected", bundle);
        slideOutPanel(vibrationPanel);
    }

    /*Function to select transport type.*/
    private void selectTransport(Constants.TransportType transportType) {
        resetVehicleSelection();
        transportCode = transportType.code;
        transportIconResId = transportType.smallIconResourceId;
        transportText = Restring.getString(this, transportType.textResourceId);

        // SELECT and FOOT clear and hide all three fields; BICYCLE keeps only colour; every other
        // type keeps all three fields visible and puts the keyboard on model.
        switch (transportType) {
            case SELECT:
                colorEdit.setText("");
                modelEdit.setText("");
                licensePlateEdit.setText("");
                Utils.setVisibilityAll(View.GONE, colorEdit, modelEdit, licensePlateEdit);
                Utils.hideKeyboardForViews(this, modelEdit, colorEdit, licensePlateEdit);
                break;

            case FOOT: {
                footIcon.setBackgroundResource(R.drawable.walk_large_selected);
                footLayout.setBackgroundResource(R.drawable.green_rounded_border);
                colorEdit.setVisibility(View.GONE);
                colorEdit.setText("");
                modelEdit.setText("");
                licensePlateEdit.setText("");
                modelEdit.setVisibility(View.GONE);
                licensePlateEdit.setVisibility(View.GONE);
                Utils.hideKeyboardForViews(this, modelEdit, colorEdit, licensePlateEdit);
            }
            break;

            case BICYCLE: {
                modelEdit.setVisibility(View.GONE);
                modelEdit.setText("");
                licensePlateEdit.setText("");
                licensePlateEdit.setVisibility(View.GONE);
                cycleLayout.setBackgroundResource(R.drawable.green_rounded_border);
                modelEdit.setVisibility(View.GONE);
                licensePlateEdit.setVisibility(View.GONE);
                cycleIcon.setBackgroundResource(R.drawable.cycle_large_selected);
                Utils.showKeyboard(SettingsActivity.this, colorEdit);
            }
            break;

            case SCOOTER:
                scooterLayout.setBackgroundResource(R.drawable.green_rounded_border);
                scooterIcon.setBackgroundResource(R.drawable.scooter_large_selected);
                Utils.showKeyboard(SettingsActivity.this, modelEdit);
                break;

            case BIKE:
                bikeLayout.setBackgroundResource(R.drawable.green_rounded_border);
                bikeIcon.setBackgroundResource(R.drawable.bike_large_selected);
                Utils.showKeyboard(SettingsActivity.this, modelEdit);
                break;

            case CAR:
                carLayout.setBackgroundResource(R.drawable.green_rounded_border);
                carIcon.setBackgroundResource(R.drawable.car_large_selected);
                Utils.showKeyboard(SettingsActivity.this, modelEdit);
                break;

            case VAN:
                vanLayout.setBackgroundResource(R.drawable.green_rounded_border);
                // The van tile uses a white mini-van drawable as its selected icon, where the
                // other types use a large selected drawable.
                vanIcon.setBackgroundResource(R.drawable.ic_mini_van_white);
                Utils.showKeyboard(SettingsActivity.this, modelEdit);
                break;

            case TRUCK:
                truckLayout.setBackgroundResource(R.drawable.green_rounded_border);
                truckIcon.setBackgroundResource(R.drawable.truck_large_selected);
                Utils.showKeyboard(SettingsActivity.this, modelEdit);
                break;
        }
    }

    /*Function to reset vehicle type selection prior to selection.*/
    private void resetVehicleSelection() {
        // Resets every tile to its unselected icon and grey border and makes all three fields
        // visible again, so selectTransport only needs to hide the fields its type does not use.
        RelativeLayout[] layouts = {footLayout, cycleLayout, scooterLayout, bikeLayout, vanLayout,
                carLayout, truckLayout};

        carIcon.setBackgroundResource(R.drawable.car_large);
        bikeIcon.setBackgroundResource(R.drawable.bike_large);
        scooterIcon.setBackgroundResource(R.drawable.scooter_large);
        cycleIcon.setBackgroundResource(R.drawable.cycle_large);
        footIcon.setBackgroundResource(R.drawable.walk_large);
        vanIcon.setBackgroundResource(R.drawable.ic_mini_van_black);
        truckIcon.setBackgroundResource(R.drawable.truck_large);

        for (RelativeLayout layout : layouts) {
            layout.setBackgroundResource(R.drawable.grey_rounded_border);
        }

        colorEdit.setVisibility(View.VISIBLE);
        modelEdit.setVisibility(View.VISIBLE);
        licensePlateEdit.setVisibility(View.VISIBLE);
        licensePlateEdit.setVisibility(View.VISIBLE);
        colorEdit.setVisibility(View.VISIBLE);
        modelEdit.setVisibility(View.VISIBLE);
        // Clearing focus on the colour field leaves selectTransport free to move focus and the
        // keyboard to the field that fits the new type.
        colorEdit.clearFocus();
    }

    /**
     * When the slide-in ends, the type saved in the profile is selected again, which drops any
     * choice that was not submitted on an earlier visit.
     */
    private void showVehiclePanel() {
        YoYo.with(Techniques.SlideInUp).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                vehiclePanel.setVisibility(View.VISIBLE);
                overlayView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                int transportCode = Utils.parseIntOrDefault(fleetInfo.getTag(), 0);
                Constants.TransportType transportType = Constants.TransportType.getTransportTypeByCode(transportCode);
                selectTransport(transportType);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).duration(400).playOn(vehiclePanel);
    }

    /*Slides a bottom panel in together with the overlay.*/
    private void slideInPanel(final View panel) {
        // The panel and overlay become visible when the animation starts, so the panel is drawn
        // while it slides up and the overlay can catch taps that close it.
        YoYo.with(Techniques.SlideInUp).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                panel.setVisibility(View.VISIBLE);
                overlayView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).duration(400).playOn(panel);
    }

    /*Slides a bottom panel out and hides the overlay.*/
    private void slideOutPanel(final View panel) {
        // Panel and overlay are hidden only when the animation ends, so during the 400 ms slide
        // the panel still reports VISIBLE to hideOpenPanel and closeSettings.
        YoYo.with(Techniques.SlideOutDown).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                overlayView.setVisibility(View.GONE);
                panel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).duration(400).playOn(panel);
    }

    private void selectMapStyle(int selectedMapStyle) {
        Bundle bundle = new Bundle();
        // Acts only when the chosen style differs from the stored one; choosing the current style
        // leaves the panel open and mapStyleChanged unchanged.
        if (appManager.getMapStyle(this) != selectedMapStyle) {
            if (selectedMapStyle == 0) {
                lightMapImage.setImageResource(R.drawable.ic_right_traingle_blue);
                darkMapImage.setImageResource(R.drawable.ic_right_triangle_black);
                appManager.setMapStyle(SettingsActivity.this, selectedMapStyle);
                // The analytics value is the localized row text, set in setLabels.
                bundle.putString("selected_app:", "" + lightMapText.getText());
                mapStyleLabel.setText(lightMapText.getText());
            } else {
                lightMapImage.setImageResource(R.drawable.ic_right_triangle_black);
                darkMapImage.setImageResource(R.drawable.ic_right_traingle_blue);
                bundle.putString("selected_app:", "" + darkMapText.getText());
                appManager.setMapStyle(SettingsActivity.this, selectedMapStyle);
                mapStyleLabel.setText(darkMapText.getText());
            }
            // Once set to 1 it stays 1 for this visit, even if the user later switches back to the
            // first style.
            mapStyleChanged = 1;
            getAppManager().logAnalyticsEventWithBundle("hamburger_settings_map_style_selected", bundle);
            slideOutPanel(mapStylePanel);
        }
    }

    /**
     * Unlike selectMapStyle, this always stores the choice, logs it and closes the panel, even
     * when the app chosen is already the current one.
     */
    private void selectNavigationApp(int selectedApp) {
        Bundle bundle = new Bundle();
        if (selectedApp == 0) {
            googleMapImage.setImageResource(R.drawable.ic_right_traingle_blue);
            wazeImage.setImageResource(R.drawable.ic_right_triangle_black);
            navigationAppLabel.setText(googleMapLabel.getText());
            appManager.setNavigationApp(SettingsActivity.this, selectedApp);
            bundle.putString("selected_app:", "" + googleMapLabel.getText());
        } else {
            wazeImage.setImageResource(R.drawable.ic_right_traingle_blue);
            googleMapImage.setImageResource(R.drawable.ic_right_triangle_black);
            navigationAppLabel.setText(wazeLabel.getText());
            appManager.setNavigationApp(SettingsActivity.this, selectedApp);
            bundle.putString("selected_app:", "" + wazeLabel.getText());
        }
        getAppManager().logAnalyticsEventWithBundle("hamburger_settings_navigation_selected", bundle);
        slideOutPanel(navigationPanel);
    }

    /*Function to show the vehicle type saved in the profile.*/
    private void refreshVehicleInfo() {
        // Reads the type from the saved profile tag, defaulting to 0 when it is not a number, and
        // shows its name and small icon.
        Constants.TransportType transportType = Constants.TransportType.getTransportTypeByCode(Utils.parseIntOrDefault(fleetInfo.getTag(), 0));
        // Code 0 has no icon to show, so the icon view is hidden for it while its name is still
        // shown.
        if (transportType.code == 0) {
            vehicleIconView.setVisibility(View.GONE);
        } else {
            vehicleIconView.setVisibility(View.VISIBLE);
            vehicleIconView.setBackgroundResource(transportType.smallIconResourceId);
        }
        vehicleNameText.setVisibility(View.VISIBLE);
        String transportName = Restring.getString(this, transportType.textResourceId);
        vehicleNameText.setText(transportName);
        // This is the only place that clears the pending-save flag, which lets closeSettings exit
        // again.
        vehicleUpdating = false;
    }

    /*Function to set all labels acc to selected language*/
    private void setLabels() {
        ((TextView) findViewById(R.id.tvTitle)).setText(Restring.getString(this, R.string.settings));
        ((TextView) findViewById(R.id.tvVehicleLabel)).setText(Restring.getString(this, R.string.vehicle));
        ((TextView) findViewById(R.id.tvNotificationText)).setText(Restring.getString(this, R.string.notifications_text));
        ((TextView) findViewById(R.id.tvNotificationsToneText)).setText(Restring.getString(this, R.string.notifications_tone_text));
        ((TextView) findViewById(R.id.tvVibrationLabel)).setText(Restring.getString(this, R.string.vibrations_text));
        ((TextView) findViewById(R.id.tvRepeatLabel)).setText(Restring.getString(this, R.string.repeat_text));
        ((TextView) findViewById(R.id.tvAdvancedLabel)).setText(Restring.getString(this, R.string.advanced_text));
        ((TextView) findViewById(R.id.tvLanguageLabel)).setText(Restring.getString(this, R.string.language_text));
        ((TextView) findViewById(R.id.tvNavigationLabel)).setText(Restring.getString(this, R.string.navigation));
        ((TextView) findViewById(R.id.tvMapStyleLabel)).setText(Restring.getString(this, R.string.map_style));
        ((TextView) findViewById(R.id.tvShowTraffic)).setText(Restring.getString(this, R.string.show_traffic_text));
        ((TextView) findViewById(R.id.tvPowerSaver)).setText(Restring.getString(this, R.string.power_saving_mode_text));
        ((TextView) findViewById(R.id.tvExerciseRights)).setText(Restring.getString(this, R.string.exercise_your_rights));
        ((TextView) findViewById(R.id.tvNavigationHelper)).setText(Restring.getString(this, R.string.nav_helper_text));
        ((TextView) findViewById(R.id.tvChooseLanguage)).setText(Restring.getString(this, R.string.choose_language));
        ((TextView) findViewById(R.id.tvChooseMapStyleLabel)).setText(Restring.getString(this, R.string.choose_map_style));
        // selectMapStyle copies these two texts into the style label and the analytics bundle, so
        // they must be set here before any style is chosen.
        lightMapText.setText(Restring.getString(this, R.string.day_view));
        darkMapText.setText(Restring.getString(this, R.string.night_view));
        ((TextView) findViewById(R.id.tvChooseNavigationMap)).setText(Restring.getString(this, R.string.choose_navigation_map));
        ((TextView) findViewById(R.id.tvGoogleMap)).setText(Restring.getString(this, R.string.google_map));
        ((TextView) findViewById(R.id.tvWaze)).setText(Restring.getString(this, R.string.waze));
        ((TextView) findViewById(R.id.tvChooseExerciseRights)).setText(Restring.getString(this, R.string.exercise_your_rights));
        ((TextView) findViewById(R.id.tvChooseRingtone)).setText(Restring.getString(this, R.string.choose_notifications_ringtone));
        ((TextView) findViewById(R.id.tvChooseVehicleType)).setText(Restring.getString(this, R.string.choose_vehicle_type));
        // Each field gets the same localized string as both floating label and hint.
        modelEdit.setFloatingLabelText(Restring.getString(this, R.string.model_text));
        licensePlateEdit.setFloatingLabelText(Restring.getString(this, R.string.license_plate_text));
        colorEdit.setFloatingLabelText(Restring.getString(this, R.string.color_text));
        modelEdit.setHint(Restring.getString(this, R.string.model_text));
        licensePlateEdit.setHint(Restring.getString(this, R.string.license_plate_text));
        colorEdit.setHint(Restring.getString(this, R.string.color_text));
        submitButton.setText(Restring.getString(this, R.string.submit));
        ((TextView) findViewById(R.id.tvChooseVibrationStyle)).setText(Restring.getString(this, R.string.choose_vibration_style));
        ((TextView) findViewById(R.id.tvSystemVibration)).setText(Restring.getString(this, R.string.system_text));
        ((TextView) findViewById(R.id.tvLongVibrartion)).setText(Restring.getString(this, R.string.long_text));
    }

    /**
     * Checks panels in a fixed order and closes only the first visible one, so if two are visible
     * the overlay must be tapped again.
     */
    private void hideOpenPanel() {
        if (vehiclePanel.getVisibility() == View.VISIBLE) {
            slideOutPanel(vehiclePanel);
        } else if (ringtonePanel.getVisibility() == View.VISIBLE) {
            slideOutPanel(ringtonePanel);
        } else if (languagePanel.getVisibility() == View.VISIBLE) {
            slideOutPanel(languagePanel);
        } else if (vibrationPanel.getVisibility() == View.VISIBLE) {
            slideOutPanel(vibrationPanel);
        } else if (navigationPanel.getVisibility() == View.VISIBLE) {
            slideOutPanel(navigationPanel);
        } else if (mapStylePanel.getVisibility() == View.VISIBLE) {
            slideOutPanel(mapStylePanel);
        } else if (rightsPanel.getVisibility() == View.VISIBLE) {
            slideOutPanel(rightsPanel);
        }
    }

    /**
     * Back and the back row first close an open panel, in the same order as hideOpenPanel; only
     * when none is visible does the screen try to exit.
     */
    private void closeSettings() {
        if (vehiclePanel.getVisibility() == View.VISIBLE) {
            slideOutPanel(vehiclePanel);
        } else if (ringtonePanel.getVisibility() == View.VISIBLE) {
            slideOutPanel(ringtonePanel);
        } else if (languagePanel.getVisibility() == View.VISIBLE) {
            slideOutPanel(languagePanel);
        } else if (vibrationPanel.getVisibility() == View.VISIBLE) {
            slideOutPanel(vibrationPanel);
        } else if (navigationPanel.getVisibility() == View.VISIBLE) {
            slideOutPanel(navigationPanel);
        } else if (mapStylePanel.getVisibility() == View.VISIBLE) {
            slideOutPanel(mapStylePanel);
        } else if (rightsPanel.getVisibility() == View.VISIBLE) {
            slideOutPanel(rightsPanel);
        } else {
            // While a vehicle save is pending, the user is shown a please-wait snackbar and the
            // screen stays open.
            if (vehicleUpdating) {
                Utils.showSnackbarOn(SettingsActivity.this,
                        Restring.getString(this, R.string.please_wait_while_updating_data_text),
                        findViewById(R.id.rlParent),
                        2);
            } else {
                Bundle bundle = new Bundle();
                bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
                bundle.putInt("map_style_changed", mapStyleChanged);
                // Returns the profile, updated if a save succeeded, and the map style flag to the
                // caller before the exit transition.
                setResult(RESULT_OK, new Intent().putExtras(bundle));
                Transition.exit(SettingsActivity.this);
            }
        }
    }

    /*Saves the vehicle details when they differ from the profile.*/
    private void saveVehicleProfile() {
        // No request is made when the type code and all three texts match the profile. The texts
        // are compared against the same label, token and notes fields that initContent used to
        // prefill them, and null profile values count as empty.
        final boolean transportTypeChanged = transportCode != Utils.parseIntOrDefault(fleetInfo.getTag(), 0);
        // Utils.getMaterialText is compared to the profile value with null counted as empty; for
        // example an empty plate field against null notes counts as unchanged.
        final boolean modelChanged = !Utils.getMaterialText(modelEdit).equals(Utils.nullToEmpty(fleetInfo.getLabel()));
        final boolean colorChanged = !Utils.getMaterialText(colorEdit).equals(Utils.nullToEmpty(fleetInfo.getToken()));
        final boolean licensePlateChanged = !Utils.getMaterialText(licensePlateEdit).equals(Utils.nullToEmpty(fleetInfo.getNotes()));
        final boolean shouldUpdate = transportTypeChanged || modelChanged || colorChanged || licensePlateChanged;

        if (!shouldUpdate) {
            return;
        }

        // Setting this flag makes closeSettings refuse to exit. Only refreshVehicleInfo clears it,
        // which runs after a successful save or a cancelled failed one.
        vehicleUpdating = true;
        // Before reading the fields, those the chosen type does not use are cleared, so a stale
        // model or plate is never sent for foot or bicycle.
        String color, model, license;
        switch (Constants.TransportType.getTransportTypeByCode(transportCode)) {
            case SELECT:
            case FOOT: {
                licensePlateEdit.setText("");
                modelEdit.setText("");
                colorEdit.setText("");
            }
            break;
            // For a bicycle only the colour is kept; model and licence plate are sent empty.
            case BICYCLE: {
                licensePlateEdit.setText("");
                modelEdit.setText("");
            }
        }
        license = Utils.getMaterialText(licensePlateEdit);
        color = Utils.getMaterialText(colorEdit);
        model = Utils.getMaterialText(modelEdit);
        String token = Dependencies.getAccessToken(SettingsActivity.this);

        // The timezone parameter is the negated value of Dependencies.getTimezoneOffset, sent with
        // the device details and vehicle fields.
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", token)
                .add("timezone", -Dependencies.getTimezoneOffset())
                .add("device_type", Dependencies.getDeviceType(SettingsActivity.this))
                .add("device_token", Dependencies.getDeviceToken(SettingsActivity.this))
                .add("transport_type", transportCode)
                .add("transport_desc", model)
                .add("license", license)
                .add("color", color).build();

        RestClient.getApiInterface(this).editProfile(commonParams.getParams()).enqueue(new ResponseResolver<CommonResponse>(SettingsActivity.this) {
            @Override
            public void onSuccess(CommonResponse response) {
                // The profile takes on the sent values, so the next change check and the result
                // passed on exit reflect what was saved.
                fleetInfo.setTag(String.valueOf(transportCode));
                fleetInfo.setLabel(model);
                fleetInfo.setToken(color);
                fleetInfo.setNotes(license);
                refreshVehicleInfo();
            }

            @Override
            public void onError(APIError error) {
                // On failure a dialog offers retry or cancel; both call refreshVehicleInfo, which
                // clears the pending flag and resets the vehicle row to the saved profile.
                new OptionsDialog.Builder(SettingsActivity.this)
                        .setMessage(Restring.getString(SettingsActivity.this, R.string.failed_to_save_profile_text) + error.getMessage())
                        .setPositiveButton(R.string.retry_text)
                        .setNegativeButton(R.string.cancel_text)
                        .setListener(new OptionsDialog.Listener() {
                            @Override
                            public void onNegativeClick(int optionId, Bundle bundle) {
                                refreshVehicleInfo();
                            }

                            @Override
                            public void onPositiveClick(int optionId, Bundle bundle) {
                                refreshVehicleInfo();
                                // Retrying recompares the fields with the unchanged profile, so
                                // the same request is sent again and the flag is set again.
                                saveVehicleProfile();
                            }
                        }).build().show();
            }
        });
    }

    /*Function to submit change in vehicle type.*/
    private void submitVehicleType() {
        // The vehicle row is updated at once from the pending selection, before the server
        // answers; a failure later resets it through refreshVehicleInfo.
        Utils.hideKeyboard(SettingsActivity.this);
        vehicleNameText.setVisibility(View.VISIBLE);
        vehicleNameText.setText(transportText);
        vehicleIconView.setBackgroundResource(transportIconResId);
        // The icon is shown only for a non-zero resource id; with 0 the view's visibility is left
        // as it was.
        if (transportIconResId != 0) {
            vehicleIconView.setVisibility(View.VISIBLE);
        }
        slideOutPanel(vehiclePanel);
        // The panel slides out first; saveVehicleProfile then sends a request only if something
        // differs from the profile.
        saveVehicleProfile();
    }

    /**
     * Attaches every file in the log directory to a multi-attachment plain text email with a fixed
     * recipient list and a subject carrying the fleet id; any exception shows a generic error
     * message.
     */
    private void sendLogs() {
        try {
            Utils.hideKeyboard(this);
            final Intent emailIntent = new Intent(
                    android.content.Intent.ACTION_SEND_MULTIPLE);
            // FLAG_ACTIVITY_NEW_TASK is added to the email intent before the chooser wraps it.
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            File[] files = Utils.getStorageDir(Constants.FileType.LOG_FILE).listFiles();

            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                    "developer1@mail.example",
                    "developer2@mail.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Location Logs :: " + "Agent ID :: " + Dependencies.getFleetId(this));

            // From API 24, file Uris shared with other apps raise FileUriExposedException, so
            // content Uris from the FileProvider authority in the app config are used along with a
            // read grant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            ArrayList<Uri> uris = new ArrayList<Uri>();

            for (File file : files) {
                uris.add(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, Dependencies.getAppConfig(
                        this).getFileProviderAuthority(), file) : Uri.fromFile(file));
            }
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // The chooser lets the user pick which mail app receives the attachments.
            startActivity(Intent.createChooser(emailIntent, "Send mail using..."));

        } catch (final Exception e) {
            Utils.showMessage(this, Restring.getString(this, R.string.some_error_occurred));
            e.printStackTrace();
        }
    }
}
