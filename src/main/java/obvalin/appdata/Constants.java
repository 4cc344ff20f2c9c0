/*
 * Holds enums whose constants pair a number or string used by the server or the settings with
 * string, colour and drawable resource ids. Most enums offer a static lookup that scans values()
 * and returns a fallback constant when nothing matches, so an unknown value never yields null; the
 * fallback differs per enum (NONE, DEFAULT, BACKGROUND_MODE, AVAILABLE, SELECT, UNVERIFIED,
 * ENGLISH, GOOGLE_MAPS, DAY). The getters that return text go through
 * Restring.getTranslatedString.
 */
package obvalin.appdata;

import android.content.Context;

import java.util.Locale;

import obvalin.agent.sdk.R;

/**
 * Fixed values shared by the screens and the server: task statuses and types, list filters and
 * the option lists of the settings. A value sent to or read from the server is the {@code value},
 * {@code code}, {@code status} or {@code id} of its constant.
 */
public class Constants {

    /**
     * Task status as a number with its texts, list colour and map markers; one colour and marker
     * pair covers several statuses, e.g. ASSIGNED, ACKNOWLEDGED and ACCEPTED share theirs.
     */
    public enum TaskStatus {
        /**
         * NONE (-1) is the fallback of getTaskStatusByValue and uses the generic status text.
         */
        NONE(-1, R.string.status, R.string.status, R.color.black_50, R.drawable.ic_marker_grey, R.drawable.ic_marker_grey_selected),
        UNASSIGNED(0, R.string.unassigned_text, R.string.unassigned_text, R.color.black_50, R.drawable.ic_marker_grey, R.drawable.ic_marker_grey_selected),
        ASSIGNED(1, R.string.assigned_text, R.string.assigned_text, R.color.light_blue, R.drawable.ic_marker_blue, R.drawable.ic_marker_blue_selected),
        /**
         * ACKNOWLEDGED and ACCEPTED share one passive text but differ in their action text.
         */
        ACKNOWLEDGED(2, R.string.accepted_acknowledged_text, R.string.acknowledge_text, R.color.light_blue, R.drawable.ic_marker_blue, R.drawable.ic_marker_blue_selected),
        ACCEPTED(3, R.string.accepted_acknowledged_text, R.string.accept_text, R.color.light_blue, R.drawable.ic_marker_blue, R.drawable.ic_marker_blue_selected),
        /**
         * STARTED and ARRIVED share one colour and marker set, as do SUCCESSFUL, PARTIAL and OK,
         * and FAILED, DECLINED and CANCELED.
         */
        STARTED(4, R.string.started_text, R.string.start_text, R.color.accent, R.drawable.ic_marker_orange, R.drawable.ic_marker_orange_selected),
        ARRIVED(5, R.string.arrived_text, R.string.arrive_text, R.color.accent, R.drawable.ic_marker_orange, R.drawable.ic_marker_orange_selected),
        SUCCESSFUL(6, R.string.successful_text, R.string.complete_text, R.color.green, R.drawable.ic_marker_green, R.drawable.ic_marker_green_selected),
        PARTIAL(7, R.string.partial_text, R.string.partial_text, R.color.green, R.drawable.ic_marker_green, R.drawable.ic_marker_green_selected),
        FAILED(8, R.string.failed_text, R.string.fail_text, R.color.red, R.drawable.ic_marker_red, R.drawable.ic_marker_red_selected),
        DECLINED(9, R.string.declined_text, R.string.decline_text, R.color.red, R.drawable.ic_marker_red, R.drawable.ic_marker_red_selected),
        CANCELED(10, R.string.canceled_text, R.string.cancel_text, R.color.red, R.drawable.ic_marker_red, R.drawable.ic_marker_red_selected),
        OK(11, R.string.ok_text, R.string.ok_text, R.color.green, R.drawable.ic_marker_green, R.drawable.ic_marker_green_selected);

        /**
         * Number exchanged with the server, e.g. the job_status sent when a new task is accepted
         * or declined.
         */
        public final int value;
        /** Text of the status a task is in. */
        public final int passiveResourceId;
        /** Text of the action that moves a task into this status. */
        public final int activeResourceId;
        /**
         * Colour used for this status, shared by statuses of the same stage.
         */
        public final int colorResourceId;
        /**
         * Map marker drawables for the normal and the selected state.
         */
        public final int markerResourceId;
        public final int selectedMarkerResourceId;

        TaskStatus(int value, int passiveResourceId, int activeResourceId, int colorResourceId,
                   int markerResourceId, int selectedMarkerResourceId) {
            this.value = value;
            this.passiveResourceId = passiveResourceId;
            this.activeResourceId = activeResourceId;
            this.colorResourceId = colorResourceId;
            this.markerResourceId = markerResourceId;
            this.selectedMarkerResourceId = selectedMarkerResourceId;
        }

        /**
         * Translated action text: SUCCESSFUL gives the complete text while its passive text is the
         * successful text.
         */
        public String getActive(Context context) {
            return Restring.getTranslatedString(context, activeResourceId);
        }

        /**
         * Translated status text, e.g. for ACCEPTED the accepted/acknowledged text.
         */
        public String getPassive(Context context) {
            return Restring.getTranslatedString(context, passiveResourceId);
        }

        /**
         * Linear scan of the 13 constants; an unknown value such as 12 gives NONE rather than
         * null.
         */
        public static TaskStatus getTaskStatusByValue(int value) {
            for (TaskStatus status : values()) {
                if (status.value == value) return status;
            }
            return NONE;
        }
    }

    /**
     * Type of a task with its label; values 0 to 3 are real types, -1 is the fallback.
     */
    public enum TaskType {
        NONE(-1, R.string.task),
        PICK_UP(0, R.string.pickup),
        DELIVERY(1, R.string.delivery_text),
        APPOINTMENT(2, R.string.appointment_text),
        MOBILE_WORKFORCE(3, R.string.field_workforce_text);

        public final int value;
        public final int resourceId;

        TaskType(int value, int resourceId) {
            this.value = value;
            this.resourceId = resourceId;
        }

        /**
         * Unknown values, for example 4, give NONE and its generic task label.
         */
        public static TaskType getTaskByValue(int value) {
            for (TaskType type : values()) {
                if (type.value == value) return type;
            }
            return NONE;
        }
    }

    /** State of an upload, update or delete of one item. */
    public enum ActionEvent {
        NONE(R.string.status),
        LOADING(R.string.loading_text),
        UPLOADING(R.string.uploading_text),
        UPDATING(R.string.updating_text),
        DELETING(R.string.deleting_text),
        SUCCESSFUL(R.string.successful_text),
        SUCCESSFULLY_UPLOADED(R.string.successfully_uploaded_text),
        SUCCESSFULLY_DELETED(R.string.successfully_deleted_text),
        FAILED(R.string.failed_to_upload),
        FAILED_TO_DELETE(R.string.failed_to_delete_text);

        private final int messageResourceId;

        ActionEvent(int messageResourceId) {
            this.messageResourceId = messageResourceId;
        }

        /**
         * Translated progress or result text for this state.
         */
        public String getMessage(Context context) {
            return Restring.getTranslatedString(context, messageResourceId);
        }

        /**
         * Exactly the four in-progress states count as processing; every success, failure and NONE
         * is idle.
         */
        public boolean isProcessing() {
            return this == LOADING || this == UPLOADING || this == UPDATING || this == DELETING;
        }

        /**
         * Negation of isProcessing, so NONE counts as idle.
         */
        public boolean isIdle() {
            return !isProcessing();
        }
    }

    public enum TaskSortingFilter {
        DEFAULT(0), TIME(1), DISTANCE(2);

        public final int code;

        TaskSortingFilter(int code) {
            this.code = code;
        }

        /**
         * Sort order of the task list; an unknown code gives DEFAULT (0).
         */
        public static TaskSortingFilter getTaskFilterByCode(int code) {
            for (TaskSortingFilter filter : values()) {
                if (filter.code == code) return filter;
            }
            return DEFAULT;
        }
    }

    /** Place of a task in its group of linked tasks; NONE is a task in the middle. */
    public enum TASK_LINKING_STATUS {
        /**
         * Status values 0 to 3; getLinkingStatusByValue returns NONE for anything else, which
         * reads the same as a middle task.
         */
        NONE(0), ONLY_TASK(1), FIRST_TASK(2), LAST_TASK(3);

        public final int status;

        TASK_LINKING_STATUS(int status) {
            this.status = status;
        }

        public static TASK_LINKING_STATUS getLinkingStatusByValue(int status) {
            for (TASK_LINKING_STATUS linkingStatus : values()) {
                if (linkingStatus.status == status) return linkingStatus;
            }
            return NONE;
        }
    }

    /**
     * Linked-task kind with its label; numbering differs from TaskType, where pick-up is 0 and
     * delivery 1, here 1 and 2.
     */
    public enum RelatedTaskType {
        NONE(0, R.string.task), PICK_UP(1, R.string.pickup), DELIVERY(2, R.string.delivery_text);

        public final int value;
        public final int resourceId;

        RelatedTaskType(int value, int resourceId) {
            this.value = value;
            this.resourceId = resourceId;
        }

        /**
         * Scans the three constants; unknown values give NONE (0).
         */
        public static RelatedTaskType RelatedTaskType(int value) {
            for (RelatedTaskType type : values()) {
                if (type.value == value) return type;
            }
            return NONE;
        }
    }

    public enum AppStatus {
        IN_FOREGROUND, IN_BACKGROUND
    }

    public enum StateChange {
        NETWORK_STATE_CHANGED, GPS_STATE_CHANGED
    }

    /**
     * How locations are tracked (the login data's mode). Frequencies are in seconds, refresh
     * rates in milliseconds. Foreground mode tracks only while the app is open.
     */
    public enum LocationMode {
        /**
         * Values in order: mode, GPS required, update frequency, refresh frequency, minimum
         * refresh rate; only BACKGROUND_MODE requires GPS, and power saving uses the longest
         * intervals (120, 60000, 30000 against 30, 10000, 5000).
         */
        FOREGROUND_MODE(0, false, 30, 10000, 5000),
        BACKGROUND_MODE(1, true, 30, 10000, 5000),
        POWER_SAVING_MODE(2, false, 120, 60000, 30000);

        /**
         * Mode number matched by getLocationMode; 0 foreground, 1 background, 2 power saving.
         */
        public final int mode;
        private final boolean gpsRequired;
        private final int locationUpdateFrequency;
        private final long locationRefreshFrequency;
        private final long minRefreshRate;

        LocationMode(int mode, boolean gpsRequired, int locationUpdateFrequency,
                     long locationRefreshFrequency, long minRefreshRate) {
            this.mode = mode;
            this.gpsRequired = gpsRequired;
            this.locationUpdateFrequency = locationUpdateFrequency;
            this.locationRefreshFrequency = locationRefreshFrequency;
            this.minRefreshRate = minRefreshRate;
        }

        public boolean requireGps() {
            return gpsRequired;
        }

        public int getLocationUpdateFrequency() {
            return locationUpdateFrequency;
        }

        public long getLocationRefreshFrequency() {
            return locationRefreshFrequency;
        }

        public long getMinRefreshRate() {
            return minRefreshRate;
        }

        /**
         * An unknown mode, such as 5, gives BACKGROUND_MODE, the one mode that requires GPS, not
         * the first constant.
         */
        public static LocationMode getLocationMode(int mode) {
            for (LocationMode locationMode : values()) {
                if (locationMode.mode == mode) return locationMode;
            }
            return BACKGROUND_MODE;
        }
    }

    /** Status of a schedule slot as the server sends it; the two SELECTED ones are local. */
    public enum AvailableStatus {
        /**
         * Each status carries the slot background and the lock image drawn in its centre; only
         * BUSY uses the plain lock image, the rest the light one.
         */
        AVAILABLE(0, R.drawable.available_slot_background, R.drawable.ic_icon_lock_field_light),
        UNAVAILABLE(1, R.drawable.unavailable_slot_background, R.drawable.ic_icon_lock_field_light),
        BUSY(2, R.drawable.busy_slot_background, R.drawable.ic_icon_lock_field),
        AVAILABLE_SELECTED(3, R.drawable.available_slot_selected_background, R.drawable.ic_icon_lock_field_light),
        UNAVAILABLE_SELECTED(4, R.drawable.unavailable_slot_selected_background, R.drawable.ic_icon_lock_field_light);

        public final int status;
        public final int background;
        public final int centreImageBackground;

        AvailableStatus(int status, int background, int centreImageBackground) {
            this.status = status;
            this.background = background;
            this.centreImageBackground = centreImageBackground;
        }

        /**
         * Same as reading availableStatus.status; a null argument throws NullPointerException.
         */
        public static int getStatus(AvailableStatus availableStatus) {
            return availableStatus.status;
        }

        /**
         * An unknown code gives AVAILABLE, so a slot with an unexpected status is drawn as free.
         */
        public static AvailableStatus getStatusByCode(int status) {
            for (AvailableStatus availableStatus : values()) {
                if (availableStatus.status == status) return availableStatus;
            }
            return AVAILABLE;
        }
    }

    /** Vehicle of the agent; navigationMode is the Google navigation mode (d drive, b bicycle, w walk, l two-wheeler). */
    public enum TransportType {
        /**
         * SELECT has icon id 0 and drive mode and is the fallback of getTransportTypeByCode;
         * SCOOTER and BIKE both use the two-wheeler mode.
         */
        SELECT(0, R.string.select_text, 0, "d"),
        FOOT(1, R.string.foot_text, R.drawable.walk_large, "w"),
        BICYCLE(2, R.string.bicycle_text, R.drawable.bicycle_large, "b"),
        SCOOTER(3, R.string.scooter_text, R.drawable.scooter_large, "l"),
        BIKE(4, R.string.bike_text, R.drawable.bike_large, "l"),
        CAR(5, R.string.car_text, R.drawable.car_large, "d"),
        VAN(6, R.string.van_text, R.drawable.ic_mini_van_black, "d"),
        TRUCK(7, R.string.truck_text, R.drawable.truck_large, "d");

        /**
         * Code matched by getTransportTypeByCode; unknown codes give SELECT.
         */
        public final int code;
        public final int textResourceId;
        public final int smallIconResourceId;
        public final String navigationMode;

        TransportType(int code, int textResourceId, int smallIconResourceId, String navigationMode) {
            this.code = code;
            this.textResourceId = textResourceId;
            this.smallIconResourceId = smallIconResourceId;
            this.navigationMode = navigationMode;
        }

        public static TransportType getTransportTypeByCode(int code) {
            for (TransportType type : values()) {
                if (type.code == code) return type;
            }
            return SELECT;
        }
    }

    /** A field Stripe asks for ("fields_needed"), with the label shown when it is missing. */
    public enum StripeField {
        /**
         * id is the Stripe field path; address and personal-address fields share their labels,
         * e.g. both city fields show the city text.
         */
        ADDRESS_CITY("legal_entity.address.city", R.string.city_text),
        ADDRESS_LINE_1("legal_entity.address.line1", R.string.address_line_1_text),
        ADDRESS_LINE_2("legal_entity.address.line2", R.string.address_line_2_text),
        ADDRESS_POSTAL_CODE("legal_entity.address.postal_code", R.string.postal_code_text),
        ADDRESS_STATE("legal_entity.address.state", R.string.state_text),
        PERSONAL_ADDRESS_CITY("legal_entity.personal_address.city", R.string.city_text),
        PERSONAL_ADDRESS_LINE_1("legal_entity.personal_address.line1", R.string.address_line_1_text),
        PERSONAL_ADDRESS_LINE_2("legal_entity.personal_address.line2", R.string.address_line_2_text),
        PERSONAL_ADDRESS_POSTAL_CODE("legal_entity.personal_address.postal_code", R.string.postal_code_text),
        PERSONAL_ADDRESS_STATE("legal_entity.personal_address.state", R.string.state_text),
        SSN_LAST_4("legal_entity.ssn_last_4", R.string.ssn_last_4_text),
        PERSONAL_ID_NUMBER("legal_entity.personal_id_number", R.string.personal_id_number_text),
        DOCUMENT("legal_entity.verification.document", R.string.document_type),
        BUSINESS_NAME("legal_entity.business_name", R.string.business_name),
        BUSSINESS_TAX_ID("legal_entity.business_tax_id", R.string.business_tax_id);

        public final String id;
        public final int label;

        StripeField(String id, int label) {
            this.id = id;
            this.label = label;
        }
    }

    /** Purposes of a document uploaded to Stripe; the name in lower case is the purpose. */
    public enum StripeDocumentType {
        BUSINESS_LOGO(R.string.business_logo_text),
        CUSTOMER_SIGNATURE(R.string.customer_signature_text),
        DISPUTE_EVIDENCE(R.string.dispute_evidence_text),
        IDENTITY_DOCUMENT(R.string.identity_document_text),
        PCI_DOCUMENT(R.string.pci_document_text),
        TAX_DOCUMENT_USER_UPLOAD(R.string.tax_document_text);

        public final int label;
        public final String id;

        StripeDocumentType(int label) {
            this.label = label;
            this.id = name().toLowerCase(Locale.ROOT);
        }
    }

    /** Verification status of the Stripe account, with its label and colour. */
    public enum StripeAccountStatus {
        UNVERIFIED("unverified", R.string.not_verified, R.color.red),
        PENDING("pending", R.string.pending_verification, R.color.accent),
        VERIFIED("verified", R.string.verified, R.color.green);

        /**
         * Status text compared against, without regard to case.
         */
        public final String value;
        public final int label;
        public final int colorCode;

        StripeAccountStatus(String value, int label, int colorCode) {
            this.value = value;
            this.label = label;
            this.colorCode = colorCode;
        }

        /**
         * Matches case-insensitively, so Verified or VERIFIED give VERIFIED; null or any other
         * text gives UNVERIFIED.
         */
        public static StripeAccountStatus getStripeFieldByValue(String value) {
            for (StripeAccountStatus status : values()) {
                if (status.value.equalsIgnoreCase(value)) return status;
            }
            return UNVERIFIED;
        }
    }

    /** Kind of file kept on the device; directory is its folder under the app's storage. */
    public enum FileType {
        LOG_FILE("Logs"), AUDIO_FILE("Audio"), DOCUMENTS("Documents");

        public final String directory;

        FileType(String directory) {
            this.directory = directory;
        }
    }

    public enum FestivalTheme {
        DEFAULT(R.drawable.splash_logo, R.drawable.splash_overlay);

        public final int splash_logo;
        public final int overlay;

        FestivalTheme(int splash_logo, int overlay) {
            this.splash_logo = splash_logo;
            this.overlay = overlay;
        }

        /**
         * Always DEFAULT, the single constant.
         */
        public static FestivalTheme getTheme() {
            return DEFAULT;
        }
    }

    public enum LoginStatus {
        SUCCESS, NO_INTERNET, PLAY_SERVICES_UNAVAILABLE
    }

    /** Languages of the app; name is shown as it is, code is the locale language. */
    public enum AppLanguage {
        /**
         * The name field differs from Enum.name(): ENGLISH.name() is ENGLISH while ENGLISH.name is
         * English.
         */
        ENGLISH("en", "English"),
        SPANISH("es", "Español"),
        FRENCH("fr", "Français"),
        PORTUGUESE("pt", "Português"),
        ARABIC("ar", "العربية");

        public final String code;
        public final String name;

        AppLanguage(String code, String name) {
            this.code = code;
            this.name = name;
        }

        /**
         * Case-insensitive match on code, so EN finds ENGLISH; an unknown or null code falls back
         * to ENGLISH too.
         */
        public static AppLanguage getLanguageByCode(String code) {
            for (AppLanguage language : values()) {
                if (language.code.equalsIgnoreCase(code)) return language;
            }
            return ENGLISH;
        }
    }

    /** Navigation app chosen in the settings; 0 is Google Maps, 1 is Waze. */
    public enum NavigationApps {
        GOOGLE_MAPS(0, R.string.google_map), WAZE(1, R.string.waze);

        public final int value;
        public final int res;

        NavigationApps(int value, int res) {
            this.value = value;
            this.res = res;
        }

        /**
         * Any value other than 1, including negatives, gives GOOGLE_MAPS.
         */
        public static NavigationApps getNavigationApp(int value) {
            return value == WAZE.value ? WAZE : GOOGLE_MAPS;
        }
    }

    /** Map style chosen in the settings; 0 is the day view. */
    public enum MapStyleApps {
        DAY(0, R.string.day_view), NIGHT(1, R.string.night_view);

        public final int value;
        public final int name;

        MapStyleApps(int value, int name) {
            this.value = value;
            this.name = name;
        }

        /**
         * Any value other than 1 gives DAY.
         */
        public static MapStyleApps getMapStyleApp(int value) {
            return value == NIGHT.value ? NIGHT : DAY;
        }
    }

    /** Vibration of notifications; the ordinal is the stored level (0 long, 1 the system's). */
    public enum VibrationLevel {
        /**
         * Since the ordinal is the level, reordering these constants changes what saved levels
         * mean.
         */
        LONG(R.string.long_text), SYSTEM(R.string.system_text);

        private final int messageResourceId;

        VibrationLevel(int messageResourceId) {
            this.messageResourceId = messageResourceId;
        }

        public String getMessage(Context context) {
            return Restring.getTranslatedString(context, messageResourceId);
        }
    }

    /** Message shown for a request that failed before the server answered. */
    public enum StatusDescription {
        /**
         * Several failures share a message: both timeouts show the slow-internet text, and SSL,
         * refused, reset and end-of-stream failures show the connectivity text.
         */
        NO_INTERNET(R.string.not_connected_to_internet_text),
        SOCKET_TIMED_OUT(R.string.slow_internet),
        CONNECTION_TIMED_OUT(R.string.slow_internet),
        SSL_HANDSHAKE_FAILED(R.string.internet_connectivity_issue_text),
        CONNECTION_REFUSED(R.string.internet_connectivity_issue_text),
        CONNECTION_RESET_BY_PEER(R.string.internet_connectivity_issue_text),
        UNEXPECTED_END_OF_STREAM(R.string.internet_connectivity_issue_text),
        PARSING_ERROR(R.string.failed_to_parse_response),
        UNKNOWN_ERROR_OCCURRED(R.string.some_error_occurred);

        private final int messageResourceId;

        StatusDescription(int messageResourceId) {
            this.messageResourceId = messageResourceId;
        }

        public String getMessage(Context context) {
            return Restring.getTranslatedString(context, messageResourceId);
        }
    }
}
