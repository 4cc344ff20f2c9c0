/*
 * Holds one fleet's profile and settings: text values, int flags where 1 means on, and nested
 * Parcelable lists and objects. Its getters turn those flags into booleans and fill in defaults
 * for missing values. Instances move between Android components through writeToParcel and the
 * Parcel constructor, which must write and read every value in the same order with the same kind
 * of Parcel call. The last 24 int fields travel packed in one int array and are read back by
 * index. Most boolean getters are true only when their int field is exactly 1, so check which
 * field a getter reads before changing either.
 */
package obvalin.model;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Objects;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.model.jungleworks.MapConfig;
import obvalin.model.kycdetails.StripeDetails;
import obvalin.model.userdata.RuleDefinition;
import obvalin.utility.Utils;

/**
 * Model class for FleetInfo
 */

public final class FleetInfo implements Parcelable {

    /**
     * Text values. rate, mode, level, count, currency, payrollRate, payment and teamSelectable
     * hold numbers as strings, which the getters parse with Utils.parseIntOrMinusOne on every call
     * rather than caching.
     */
    private String name, phone, code, address, email, city, state, country, zipCode, imageUrl,
            logoUrl, website, description, timezone, tag, label, notes, token, extra, pin, reference, color, icon,
            title, subtitle, tagline, rate, mode, payment, surname, middleName, cityCode, menuTitle, distanceUnit, homeLabel,
            distanceLabel, titleLabel, currency, teamSelectable, payrollRate, level, count, tier, sideMenuTitle, agentLabel,
            taskLabel, dateFormat, timeZoneName;
    /**
     * Flags and small numbers. An unset int is 0, which getters that test for 1 read as off.
     * defaultPriority and walletLimit hold values rather than on/off states, and
     * getDefaultPriority turns 0 into 7.
     */
    private int fleetId, enabledFlag, lockedFlag, trackingFlag, batteryFlag,
            chatFlag, signatureFlag, pricingFlag, autoAssignFlag, menuFlag, photoFlag,
            pickupFlag, scheduleFlag, walletFlag, reviewFlag, rosterFlag, surveyFlag,
            defaultPriority, stateFlag, rightsFlag, optionalFlag, approvalFlag, payoutFlag,
            documentFlag, verifiedFlag, shareFlag, autoRejectFlag, trialFlag, hideFlag,
            ratingFlag, tipFlag, fareFlag, noteFlag, taxFlag, payrollFlag, walletLimit, reportFlag;
    /**
     * 1 for an object made with the no-arg constructor; the Parcel constructor overwrites it with
     * the parcelled value.
     */
    private double rating = 1;

    /**
     * After unparceling, teams, tasks, dynamicMenuOptions and rights are never null, because the
     * Parcel constructor creates them empty before filling them. customFields, sideMenuItems and
     * ruleDefinitions come from createTypedArrayList and can be null.
     */
    private ArrayList<Team> teams;
    private ArrayList<Task> tasks;
    private ArrayList<CustomField> customFields;
    private ArrayList<DynamicMenuOptions> dynamicMenuOptions;
    private ArrayList<SideMenuItem> sideMenuItems;
    private ArrayList<Rights> rights;
    private ArrayList<RuleDefinition> ruleDefinitions;
    private StripeDetails stripeDetails;
    private CheckerDocumentUrl checkerDocumentUrl;
    /**
     * Declared with the Map type of this package, not java.util.Map; getMapData and getMap both
     * return this same object.
     */
    private Map mapData;
    /**
     * String arrays go through writeStringArray and createStringArray, so a null array stays null
     * across a parcel, as does cancelReasons.
     */
    private String[] fileTypes;
    private SubscriptionPlan subscriptionPlan;
    private MapConfig mapConfig;
    private AWS aws;
    private String[] cancelReasons;
    /** OTP check of tasks: on when otpFlag is 1, asked at the task status otpStatus. */
    private int otpFlag, otpStatus;
    /**
     * Packed into the int array of writeToParcel: otpFlag and otpStatus take indexes 0 and 1,
     * these seven take 2 to 8 in declaration order, and the fields below take 9 to 23.
     */
    private int cameraOnlyFlag, profileImageStatus, jobReportFlag, chatEnabledFlag, overlayFlag,
            signupStatus, stripeConnectRequired;
    /** Side menu and home options of the fleet, each on at 1. */
    private int historyFlag, agentWalletFlag, scanTasksFlag, earningsFlag, taskCreationFlag,
            createTaskPermission, paymentDetailsFlag, forceModeFlag, setupRequiredFlag, setupCompletedFlag,
            faceAuthStatus, locationForDutyFlag, sortByTimeFlag, sortingDisabledFlag, taskHidingFlag;

    /**
     * Compares only name, phone, email, zipCode, tag, label, notes, token, tagline, teams and
     * dynamicMenuOptions, so two objects that differ only in flags, fleetId or any other field
     * count as equal. The list checks depend on the equals of the Team and DynamicMenuOptions
     * elements. A null or non-FleetInfo argument gives false through instanceof.
     */
    @Override
    public boolean equals(Object obj) {
        // name and phone go through nullToEmpty, so null and "" count as equal for those two.
        // Every other field is compared with Objects.equals, so two nulls count as equal.
        return obj instanceof FleetInfo && Utils.nullToEmpty(name).equals(Utils.nullToEmpty(((FleetInfo) obj).name)) && Utils.nullToEmpty(phone).equals(Utils.nullToEmpty(((FleetInfo) obj).phone)) && Objects.equals(email, ((FleetInfo) obj).email) && Objects.equals(zipCode, ((FleetInfo) obj).zipCode) && Objects.equals(tag, ((FleetInfo) obj).tag) && Objects.equals(label, ((FleetInfo) obj).label) && Objects.equals(notes, ((FleetInfo) obj).notes) && Objects.equals(token, ((FleetInfo) obj).token) && Objects.equals(tagline, ((FleetInfo) obj).tagline) && Objects.equals(teams, ((FleetInfo) obj).teams) && Objects.equals(dynamicMenuOptions, ((FleetInfo) obj).dynamicMenuOptions);
    }

    /**
     * Replaces the whole team list with one Team that has only a name, so any earlier teams are
     * dropped. getTeamName reads this entry back at index 0.
     */
    public void setTeamName(String newTeamName) {
        // A new list rather than clearing the old one, so a list a caller got earlier from
        // getTeams keeps its entries.
        final ArrayList<Team> teams = new ArrayList<>();
        final Team team = new Team();
        team.setName(newTeamName);
        teams.add(team);
        setTeams(teams);
    }

    /**
     * Each write here has a read of the same kind at the same position in FleetInfo(Parcel); a
     * value added, removed or moved on one side only shifts every later read onto the wrong bytes.
     * writeParcelable also records each object's class name, which readParcelable uses with the
     * given class loader to find the creator.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Strings may be null; writeString and readString carry null through unchanged.
        dest.writeString(this.name);
        dest.writeString(this.phone);
        dest.writeString(this.code);
        dest.writeString(this.address);
        dest.writeString(this.email);
        dest.writeString(this.city);
        dest.writeString(this.state);
        dest.writeString(this.country);
        dest.writeString(this.zipCode);
        dest.writeString(this.imageUrl);
        dest.writeString(this.logoUrl);
        dest.writeString(this.website);
        dest.writeString(this.description);
        dest.writeString(this.timezone);
        // fleetId is the one int among the leading strings, so its read must also sit between
        // timezone and tag.
        dest.writeInt(this.fleetId);
        dest.writeString(this.tag);
        dest.writeString(this.label);
        dest.writeString(this.notes);
        dest.writeString(this.token);
        dest.writeString(this.extra);
        dest.writeString(this.pin);
        dest.writeString(this.reference);
        dest.writeString(this.color);
        dest.writeString(this.icon);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.tagline);
        dest.writeString(this.rate);
        dest.writeString(this.mode);
        dest.writeString(this.level);
        dest.writeString(this.count);
        dest.writeString(this.tier);
        dest.writeString(this.payrollRate);
        dest.writeString(this.currency);
        dest.writeString(this.payment);
        // For a null list writeTypedList writes a count of -1. readTypedList then adds nothing to
        // the empty list the constructor made, so null comes back as an empty list.
        dest.writeTypedList(this.teams);
        dest.writeTypedList(this.tasks);
        dest.writeString(this.teamSelectable);
        dest.writeInt(this.defaultPriority);
        dest.writeString(this.titleLabel);
        dest.writeTypedList(this.customFields);
        dest.writeString(this.surname);
        dest.writeString(this.middleName);
        dest.writeString(this.cityCode);
        dest.writeInt(this.enabledFlag);
        dest.writeInt(this.lockedFlag);
        dest.writeInt(this.trackingFlag);
        dest.writeInt(this.batteryFlag);
        dest.writeInt(this.chatFlag);
        dest.writeInt(this.signatureFlag);
        dest.writeInt(this.pricingFlag);
        dest.writeInt(this.autoAssignFlag);
        dest.writeInt(this.photoFlag);
        dest.writeString(this.menuTitle);
        dest.writeInt(this.menuFlag);
        dest.writeTypedList(this.dynamicMenuOptions);
        dest.writeInt(this.pickupFlag);
        dest.writeInt(this.scheduleFlag);
        dest.writeInt(this.walletFlag);
        dest.writeInt(this.reviewFlag);
        dest.writeInt(this.rosterFlag);
        dest.writeInt(this.surveyFlag);
        dest.writeString(this.sideMenuTitle);
        dest.writeString(this.taskLabel);
        dest.writeTypedList(this.sideMenuItems);
        dest.writeInt(this.stateFlag);
        dest.writeString(this.homeLabel);
        dest.writeInt(this.rightsFlag);
        dest.writeTypedList(this.rights);
        dest.writeInt(this.optionalFlag);
        dest.writeDouble(this.rating);
        dest.writeInt(this.approvalFlag);
        dest.writeInt(this.payoutFlag);
        dest.writeInt(this.documentFlag);
        dest.writeInt(this.verifiedFlag);
        dest.writeString(this.agentLabel);
        dest.writeInt(this.shareFlag);
        dest.writeInt(this.autoRejectFlag);
        // Nested objects may be null here: writeParcelable writes a null marker and readParcelable
        // returns null for it.
        dest.writeParcelable(this.stripeDetails, flags);
        dest.writeParcelable(this.checkerDocumentUrl, flags);
        dest.writeInt(this.trialFlag);
        dest.writeString(this.distanceUnit);
        dest.writeInt(this.hideFlag);
        dest.writeString(this.distanceLabel);
        dest.writeParcelable(this.mapData, flags);
        dest.writeString(this.timeZoneName);
        dest.writeString(this.dateFormat);
        dest.writeInt(this.ratingFlag);
        dest.writeInt(this.tipFlag);
        dest.writeTypedList(this.ruleDefinitions);
        dest.writeInt(this.fareFlag);
        dest.writeInt(this.noteFlag);
        dest.writeStringArray(this.fileTypes);
        dest.writeInt(this.taxFlag);
        dest.writeInt(this.payrollFlag);
        dest.writeParcelable(this.subscriptionPlan, flags);
        dest.writeInt(walletLimit);
        dest.writeInt(reportFlag);
        dest.writeParcelable(this.mapConfig, flags);
        dest.writeParcelable(this.aws, flags);
        dest.writeStringArray(this.cancelReasons);
        // The order of this array is the index map used by the Parcel constructor. A new int goes
        // in at the end here and is read at its new index there, because inserting in the middle
        // moves every later index.
        dest.writeIntArray(new int[]{otpFlag, otpStatus, cameraOnlyFlag, profileImageStatus, jobReportFlag,
                chatEnabledFlag, overlayFlag, signupStatus, stripeConnectRequired, historyFlag, agentWalletFlag,
                scanTasksFlag, earningsFlag, taskCreationFlag, createTaskPermission, paymentDetailsFlag, forceModeFlag,
                setupRequiredFlag, setupCompletedFlag, faceAuthStatus, locationForDutyFlag, sortByTimeFlag,
                sortingDisabledFlag, taskHidingFlag});
    }

    /**
     * Leaves every field at its Java default of null or 0, except rating at 1.
     */
    public FleetInfo() {
    }

    private void setTeams(ArrayList<Team> teams) {
        this.teams = teams;
    }

    public String getReference() {
        return reference;
    }

    /**
     * Reads autoAssignFlag, the field setAutoAssignFlag writes; 0, the unset value, gives false.
     */
    public boolean isDocumentRequired() {
        return autoAssignFlag == 1;
    }

    /**
     * Currency is stored as text and is parsed again on each call.
     */
    public int getCurrencyCode() {
        return Utils.parseIntOrMinusOne(currency);
    }

    public String getNotes() {
        return notes;
    }

    /**
     * A -1 from Utils.parseIntOrMinusOne is replaced by 1, so this never returns -1: a parsed 4
     * stays 4, and a -1 becomes 1.
     */
    public int getRate() {
        int tempRate = Utils.parseIntOrMinusOne(rate);
        tempRate = (tempRate == -1) ? 1 : tempRate;
        return tempRate;
    }

    public boolean isShareEnabled() {
        return verifiedFlag == 1;
    }

    /**
     * Reads the int taxFlag, while isTaxEnabled parses the teamSelectable string; the two are
     * separate values.
     */
    public boolean isTeamSelectable() {
        return taxFlag == 1;
    }

    public Map getMapData() {
        return mapData;
    }

    /**
     * Needs both trackingFlag at 1 and a non-null menuTitle; an empty menuTitle still passes,
     * since only null is checked.
     */
    public boolean isMenuEnabled() {
        return trackingFlag == 1 && menuTitle != null;
    }

    /**
     * isTrialActive reads trialFlag, a different field from the payoutFlag read here.
     */
    public boolean isTrial() {
        return payoutFlag == 1;
    }

    /**
     * Reads chatFlag; isChatEnabled reads the separate chatEnabledFlag.
     */
    public boolean isHidden() {
        return chatFlag == 1;
    }

    public MapConfig getMapConfig() {
        return mapConfig;
    }

    /**
     * Package-private, so only code in obvalin.model can call it.
     */
    boolean isLocked() {
        return lockedFlag == 1;
    }

    public String getTagline() {
        return tagline;
    }

    public boolean isScheduleEnabled() {
        return scheduleFlag == 1;
    }

    public String getEmail() {
        return email;
    }

    public boolean isRatingEnabled() {
        return ratingFlag == 1;
    }

    public int getFleetId() {
        return fleetId;
    }

    public boolean isFareEnabled() {
        return shareFlag == 1;
    }

    public int getMode() {
        return Utils.parseIntOrMinusOne(mode);
    }

    public boolean isWalletEnabled() {
        return rightsFlag == 1;
    }

    public boolean isOptional() {
        return optionalFlag == 1;
    }

    /**
     * Falls back to the translated select_text string when teams is null or empty, which covers a
     * FleetInfo whose teams were never set. Otherwise it shows only the first team's name, even if
     * more teams exist.
     */
    public String getTeamName(Activity mActivity) {
        return (getTeams() == null || getTeams().isEmpty()) ? Restring.getTranslatedString(mActivity, R.string.select_text) : getTeams().get(0).getName();
    }

    /**
     * The guard for getFirstTask: true only for a non-null list holding at least one task.
     */
    public boolean hasTasks() {
        return tasks != null && tasks.size() > 0;
    }

    public ArrayList<CustomField> getCustomFields() {
        return customFields;
    }

    public boolean isRosterEnabled() {
        return rosterFlag == 1;
    }

    public String getTitleLabel() {
        return titleLabel;
    }

    /**
     * teamSelectable is text, so this is true only when Utils.parseIntOrMinusOne yields 1 for it;
     * for example "1" gives true and "0" gives false.
     */
    public boolean isTaxEnabled() {
        return Utils.parseIntOrMinusOne(teamSelectable) == 1;
    }

    public StripeDetails getStripeDetails() {
        return stripeDetails;
    }

    /**
     * Checks payrollRate for null before parsing, so a missing rate gives false. payrollRate is a
     * text value, separate from the int payrollFlag read by isPayrollAllowed.
     */
    public boolean isPayrollEnabled() {
        return payrollRate != null && Utils.parseIntOrMinusOne(payrollRate) == 1;
    }

    public SubscriptionPlan getSubscriptionPlan() {
        return subscriptionPlan;
    }

    public void setCityCode(final String cityCode) {
        this.cityCode = cityCode;
    }

    public String getHomeLabel() {
        return homeLabel;
    }

    public void setAutoRejectFlag(int autoRejectFlag) {
        this.autoRejectFlag = autoRejectFlag;
    }

    public void setHideFlag(int hideFlag) {
        this.hideFlag = hideFlag;
    }

    /**
     * When taskLabel is null or empty per Utils.isEmptyOrNull, returns the R.string.task text
     * through Restring; a set taskLabel is returned as is.
     */
    public String getTaskTerm(Context context) {
        return Utils.isEmptyOrNull(taskLabel) ? Restring.getTranslatedString(context, R.string.task) : taskLabel;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Does no checks and throws on a null or empty list, so call hasTasks first.
     */
    public Task getFirstTask() {
        return tasks.get(0);
    }

    public void setPricingFlag(int pricingFlag) {
        this.pricingFlag = pricingFlag;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCode() {
        return code;
    }

    public void setRosterFlag(int rosterFlag) {
        this.rosterFlag = rosterFlag;
    }

    /**
     * Goes through Utils.nullToEmpty, as do getDistanceUnit, getCityName and getSurname; plain
     * getters such as getName return the stored value, null included.
     */
    public String getCityCode() {
        return Utils.nullToEmpty(cityCode);
    }

    public ArrayList<Task> getTasks() {
        return tasks;
    }

    public void setAutoAssignFlag(int autoAssignFlag) {
        this.autoAssignFlag = autoAssignFlag;
    }

    public int getCount() {
        return Utils.parseIntOrMinusOne(count);
    }

    public ArrayList<Team> getTeams() {
        return teams;
    }

    public void setCurrency(final String currency) {
        this.currency = currency;
    }

    /**
     * Returns the same list as getDynamicMenuOptions without a copy, so changes a caller makes to
     * it show up in this object.
     */
    public ArrayList<DynamicMenuOptions> getRuleList() {
        return dynamicMenuOptions;
    }

    /**
     * Returns dateFormat; there is no separate time-format field.
     */
    public String getTimeFormat() {
        return dateFormat;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * 0 is the unset value, so an absent priority becomes 7; any other value, negative included,
     * is returned as stored.
     */
    public int getDefaultPriority() {
        return defaultPriority == 0 ? 7 : defaultPriority;
    }

    public String getLabel() {
        return label;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public AWS getAwsCredentials() {
        return aws;
    }

    public String getTag() {
        return tag;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Falls back to R.string.agent through context.getString, not through Restring as getTaskTerm
     * does.
     */
    public String getAgentLabel(Context context) {
        return Utils.isEmptyOrNull(agentLabel) ? context.getString(R.string.agent) : agentLabel;
    }

    public int getReportFlag() {
        return reportFlag;
    }

    public void setFleetId(int fleetId) {
        this.fleetId = fleetId;
    }

    public String[] getFileTypes() {
        return fileTypes;
    }

    public CheckerDocumentUrl getCheckerDocumentUrl() {
        return checkerDocumentUrl;
    }

    public void setCustomFields(final ArrayList<CustomField> customFields) {
        this.customFields = customFields;
    }

    public String getToken() {
        return token;
    }

    public boolean isApprovalEnabled() {
        return approvalFlag == 1;
    }

    public String getDistanceUnit() {
        return Utils.nullToEmpty(distanceUnit);
    }

    public void setStateFlag(int stateFlag) {
        this.stateFlag = stateFlag;
    }

    public String getTimeZoneName() {
        return timeZoneName;
    }

    /**
     * Needs photoFlag at 1 and a non-null dynamicMenuOptions list, which may still be empty;
     * hasDynamicMenuOptions is the check that also rejects an empty list.
     */
    public boolean isMenuOptionsSet() {
        return photoFlag == 1 && dynamicMenuOptions != null;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public double getRating() {
        return rating;
    }

    /**
     * Reads autoRejectFlag, the field setAutoRejectFlag writes.
     */
    public boolean isSurveyEnabled() {
        return autoRejectFlag == 1;
    }

    public boolean isPayrollAllowed() {
        return payrollFlag == 1;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isNoteEnabled() {
        return noteFlag == 1;
    }

    public boolean isWalletActive() {
        return walletFlag == 1;
    }

    public ArrayList<Rights> getRights() {
        return rights;
    }

    public boolean isTipEnabled() {
        return tipFlag == 1;
    }

    /**
     * True for stateFlag 0, its unset value, so a new FleetInfo reports true until setStateFlag
     * stores another value.
     */
    public boolean isStateZero() {
        return stateFlag == 0;
    }

    public int getWalletLimit() {
        return walletLimit;
    }

    /**
     * True while hideFlag is 0, its unset value; setHideFlag with any other value makes it false.
     */
    public boolean isKeyNotSet() {
        return hideFlag == 0;
    }

    public int getMenuFlag() {
        return menuFlag;
    }

    public boolean isTrialActive() {
        return trialFlag == 1;
    }

    public ArrayList<RuleDefinition> getRuleDefinitions() {
        return ruleDefinitions;
    }

    /**
     * Same pattern as isPayrollEnabled but on the payment string: true only when it is non-null
     * and parses to 1.
     */
    public boolean isPayrollOn() {
        return payment != null && Utils.parseIntOrMinusOne(payment) == 1;
    }

    /**
     * Builds a new Gson instance on each call and serializes all instance fields, nested lists and
     * objects included, to JSON; Gson skips static fields such as CREATOR by default.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public String getName() {
        return name;
    }

    public boolean isRightsEnabled() {
        return documentFlag == 1;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCityName() {
        return Utils.nullToEmpty(middleName);
    }

    /**
     * A null or empty distanceLabel gives the fixed text KM, not a translated string.
     */
    public String getDistanceLabel() {
        return Utils.isEmptyOrNull(distanceLabel) ? "KM" : distanceLabel;
    }

    public String getSurname() {
        return Utils.nullToEmpty(surname);
    }

    public boolean isPickupEnabled() {
        return enabledFlag == 1;
    }

    public int getLevel() {
        return Utils.parseIntOrMinusOne(level);
    }

    /**
     * Reads pricingFlag, which setPricingFlag writes.
     */
    public boolean isCheckFlagSet() {
        return pricingFlag == 1;
    }

    /**
     * Used by Parcel to rebuild FleetInfo objects, for example when LoginData reads its list with
     * createTypedArrayList.
     */
    public static Creator<FleetInfo> CREATOR = new Creator<FleetInfo>() {
        @Override
        public FleetInfo createFromParcel(final Parcel source) {
            return new FleetInfo(source);
        }

        @Override
        public FleetInfo[] newArray(final int size) {
            return new FleetInfo[size];
        }
    };

    // Read order must match writeToParcel
    public FleetInfo(final Parcel in) {
        name = in.readString();
        phone = in.readString();
        code = in.readString();
        address = in.readString();
        email = in.readString();
        city = in.readString();
        state = in.readString();
        country = in.readString();
        zipCode = in.readString();
        imageUrl = in.readString();
        logoUrl = in.readString();
        website = in.readString();
        description = in.readString();
        timezone = in.readString();
        fleetId = in.readInt();
        tag = in.readString();
        label = in.readString();
        notes = in.readString();
        token = in.readString();
        extra = in.readString();
        pin = in.readString();
        reference = in.readString();
        color = in.readString();
        icon = in.readString();
        title = in.readString();
        subtitle = in.readString();
        tagline = in.readString();
        rate = in.readString();
        mode = in.readString();
        level = in.readString();
        count = in.readString();
        tier = in.readString();
        payrollRate = in.readString();
        currency = in.readString();
        payment = in.readString();
        // readTypedList fills an existing list, so each list read that way needs one created
        // first.
        teams = new ArrayList<>();
        tasks = new ArrayList<>();
        in.readTypedList(this.teams, Team.CREATOR);
        in.readTypedList(this.tasks, Task.CREATOR);
        teamSelectable = in.readString();
        defaultPriority = in.readInt();
        titleLabel = in.readString();
        // createTypedArrayList builds its own list and returns null when null was written.
        customFields = in.createTypedArrayList(CustomField.CREATOR);
        surname = in.readString();
        middleName = in.readString();
        cityCode = in.readString();
        enabledFlag = in.readInt();
        lockedFlag = in.readInt();
        trackingFlag = in.readInt();
        batteryFlag = in.readInt();
        chatFlag = in.readInt();
        signatureFlag = in.readInt();
        pricingFlag = in.readInt();
        autoAssignFlag = in.readInt();
        photoFlag = in.readInt();
        menuTitle = in.readString();
        menuFlag = in.readInt();
        dynamicMenuOptions = new ArrayList<>();
        in.readTypedList(this.dynamicMenuOptions, DynamicMenuOptions.CREATOR);
        pickupFlag = in.readInt();
        scheduleFlag = in.readInt();
        walletFlag = in.readInt();
        reviewFlag = in.readInt();
        rosterFlag = in.readInt();
        surveyFlag = in.readInt();
        sideMenuTitle = in.readString();
        taskLabel = in.readString();
        sideMenuItems = in.createTypedArrayList(SideMenuItem.CREATOR);
        stateFlag = in.readInt();
        homeLabel = in.readString();
        rightsFlag = in.readInt();
        rights = new ArrayList<>();
        in.readTypedList(this.rights, Rights.CREATOR);
        optionalFlag = in.readInt();
        rating = in.readDouble();
        approvalFlag = in.readInt();
        payoutFlag = in.readInt();
        documentFlag = in.readInt();
        verifiedFlag = in.readInt();
        agentLabel = in.readString();
        shareFlag = in.readInt();
        autoRejectFlag = in.readInt();
        // The class loader passed here lets readParcelable resolve the class name that
        // writeParcelable wrote.
        stripeDetails = in.readParcelable(StripeDetails.class.getClassLoader());
        checkerDocumentUrl = in.readParcelable(CheckerDocumentUrl.class.getClassLoader());
        trialFlag = in.readInt();
        distanceUnit = in.readString();
        hideFlag = in.readInt();
        distanceLabel = in.readString();
        mapData = in.readParcelable(Map.class.getClassLoader());
        timeZoneName = in.readString();
        dateFormat = in.readString();
        ratingFlag = in.readInt();
        tipFlag = in.readInt();
        ruleDefinitions = in.createTypedArrayList(RuleDefinition.CREATOR);
        fareFlag = in.readInt();
        noteFlag = in.readInt();
        fileTypes = in.createStringArray();
        taxFlag = in.readInt();
        payrollFlag = in.readInt();
        subscriptionPlan = in.readParcelable(SubscriptionPlan.class.getClassLoader());
        walletLimit = in.readInt();
        reportFlag = in.readInt();
        mapConfig = in.readParcelable(MapConfig.class.getClassLoader());
        aws = in.readParcelable(AWS.class.getClassLoader());
        cancelReasons = in.createStringArray();
        // The array must hold at least 24 entries, as writeToParcel writes them; a shorter one
        // throws ArrayIndexOutOfBoundsException at the first missing index.
        int[] flags = in.createIntArray();
        // Each index matches one position in the array literal of writeToParcel.
        otpFlag = flags[0];
        otpStatus = flags[1];
        cameraOnlyFlag = flags[2];
        profileImageStatus = flags[3];
        jobReportFlag = flags[4];
        chatEnabledFlag = flags[5];
        overlayFlag = flags[6];
        signupStatus = flags[7];
        stripeConnectRequired = flags[8];
        historyFlag = flags[9];
        agentWalletFlag = flags[10];
        scanTasksFlag = flags[11];
        earningsFlag = flags[12];
        taskCreationFlag = flags[13];
        createTaskPermission = flags[14];
        paymentDetailsFlag = flags[15];
        forceModeFlag = flags[16];
        setupRequiredFlag = flags[17];
        setupCompletedFlag = flags[18];
        faceAuthStatus = flags[19];
        locationForDutyFlag = flags[20];
        sortByTimeFlag = flags[21];
        sortingDisabledFlag = flags[22];
        taskHidingFlag = flags[23];
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Another name for getMapData, returning the same object.
     */
    public Map getMap() {
        return getMapData();
    }

    /** The agent's vehicle, as a TransportType code (kept as the tag). */
    public String getTransportType() {
        return getTag();
    }

    /** Reasons offered when a task is cancelled or failed. */
    public String[] getCancelReasons() {
        return cancelReasons;
    }

    public boolean isOtpEnabled() {
        return otpFlag == 1;
    }

    public int getOtpStatus() {
        return otpStatus;
    }

    /** Profile pictures may only be taken with the camera. */
    public boolean isCameraOnlyUpload() {
        return cameraOnlyFlag == 1;
    }

    /** 1 once a profile picture was uploaded; it is then locked. */
    public boolean isProfileImageLocked() {
        return profileImageStatus == 1;
    }

    /**
     * Setting 1 makes isProfileImageLocked true; any other value makes it false.
     */
    public void setProfileImageStatus(int profileImageStatus) {
        this.profileImageStatus = profileImageStatus;
    }

    public boolean isJobReportEnabled() {
        return jobReportFlag == 1;
    }

    public boolean isChatEnabled() {
        return chatEnabledFlag == 1;
    }

    /** Touches passed through other apps' overlays are refused. */
    public boolean isOverlayProtectionEnabled() {
        return overlayFlag == 1;
    }

    public void setSignupStatus(int signupStatus) {
        this.signupStatus = signupStatus;
    }

    public boolean isStripeConnectRequired() {
        return stripeConnectRequired == 1;
    }

    public void setStripeConnectRequired(int stripeConnectRequired) {
        this.stripeConnectRequired = stripeConnectRequired;
    }

    /**
     * Gives the same result as getTaskTerm.
     */
    public String getTaskLabel(Context context) {
        return getTaskTerm(context);
    }

    public boolean isHistoryEnabled() {
        return historyFlag == 1;
    }

    public boolean isAgentWalletEnabled() {
        return agentWalletFlag == 1;
    }

    /**
     * Returns the agent label, so it falls back to R.string.agent just as getAgentLabel does.
     */
    public String getWalletLabel(Context context) {
        return getAgentLabel(context);
    }

    public boolean isScanTasksEnabled() {
        return scanTasksFlag == 1;
    }

    public boolean isEarningsEnabled() {
        return earningsFlag == 1;
    }

    public boolean isTaskCreationEnabled() {
        return taskCreationFlag == 1;
    }

    public boolean hasCreateTaskPermission() {
        return createTaskPermission == 1;
    }

    public boolean isPaymentDetailsEnabled() {
        return paymentDetailsFlag == 1;
    }

    public ArrayList<DynamicMenuOptions> getDynamicMenuOptions() {
        return dynamicMenuOptions;
    }

    /**
     * Unlike isMenuOptionsSet, this rejects an empty list and ignores photoFlag.
     */
    public boolean hasDynamicMenuOptions() {
        return dynamicMenuOptions != null && !dynamicMenuOptions.isEmpty();
    }

    public boolean isForceMode() {
        return forceModeFlag == 1;
    }

    public boolean isSetupRequired() {
        return setupRequiredFlag == 1;
    }

    public boolean isSetupCompleted() {
        return setupCompletedFlag == 1;
    }

    /** 1 once the agent's face was checked for going on duty. */
    public void setFaceAuthStatus(int faceAuthStatus) {
        this.faceAuthStatus = faceAuthStatus;
    }

    public boolean isLocationMandatoryForDuty() {
        return locationForDutyFlag == 1;
    }

    public boolean isSortByTimeEnabled() {
        return sortByTimeFlag == 1;
    }

    public boolean isSortingDisabled() {
        return sortingDisabledFlag == 1;
    }

    /** Tasks flagged hidden are left out of the list. */
    public boolean isTaskHidingEnabled() {
        return taskHidingFlag == 1;
    }
}
