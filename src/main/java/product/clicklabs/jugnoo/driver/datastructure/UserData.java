/*
 * Holds one driver's profile, vehicle, earnings and session values, filled in one pass by the
 * constructor and then read or changed through public fields and accessors. Service details are
 * snapshotted when set and rolled back to that snapshot on every read, so edits only last if the
 * list is set again. Distance unit values come from preferences through two static helpers. A
 * nested ride-destination type counts down a timeout from its own start time.
 */
package product.clicklabs.jugnoo.driver.datastructure;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.driver.adapters.VehicleDetailsLogin;
import product.clicklabs.jugnoo.driver.ui.popups.DriverVehicleServiceTypePopup.VehicleServiceDetail;
import product.clicklabs.jugnoo.driver.utils.Prefs;
import production.moto.driver.R;

public class UserData {

	public String accessToken;
	public String userId;
    public String name;
    public String email;
    public String phone;
	public String address;
    public int vehicleId;
	public int cityId;
    public int tripCount;
    public int	status;
	public int rank;
	public int	level;
	public int zoneId;
	public String pictureUrl;
	public int ageYears;
	public int heightCm;
    public String countryCode;
    private String region;
	private String cityName;
	private int genderType;
	private String vehicleModel;
	public String notes;
    public double latitude;
    public double longitude;
    public String fleetName;
	public String vehicleType;
    public String referralCode;
	public long createdAt;
    public String deviceId;
    public int  tokenExpiry;
	public int pingInterval;
	private long expiryTime;
	public String avatarUrl;
	public String bankName;
	public String accountNumber;
	private int vehicleYear;
	private int ridesCount;
	public Integer  bonus;
	public Integer  credit;
	private String paymentMode;
	public double distanceFactor;
	private String licenseNumber;
	private String vehicleColor;
	public Double  balanceDue;
	public Double  discount;
	private int bookingCount;
	private VehicleDetailsLogin loginDetails;
	private List<VehicleServiceDetail> serviceDetails;
	private int statusCode;
	private Double baseFare;
	private Double walletBalance;
	private int rating;
	private int pendingRequests;
	private int completedRides;
	/**
	 * Starts as an empty list rather than null and is not touched by the constructor, so
	 * getEmergencyContacts returns an empty list until setEmergencyContacts replaces it.
	 */
	private ArrayList<EmergencyContact>emergencyContacts = new ArrayList<>();
	/**
	 * Not set by the constructor; stays null until assigned from outside, so readers must check it
	 * before calling getRemainingSeconds.
	 */
	public CurrDestRide currDestRide;
	private ArrayList<SearchResultNew> searchResults = new ArrayList<>() ;
	private SafetyInfoData safetyInfo;
	/**
	 * Starts empty and is never filled by the constructor; getVehicleDetailsList hands out this
	 * same list, so whatever callers add to it is what it later holds.
	 */
	private ArrayList<DriverVehicleDetails>vehicleDetailsList = new ArrayList<>();
	private DriverVehicleDetails vehicleDetails = null;
	private String remarks;
	public String supportNumber;
	public int deliveryEnabled;

	/**
	 * Copies each argument into its field, with three exceptions: sessionToken goes into
	 * accessToken, notes is always set to "00:00" while the remarks argument goes into remarks,
	 * and the int credit is boxed into the Integer field. Fields with no parameter keep their
	 * defaults: emergency contacts, search results, vehicle details list, safety info, destination
	 * ride, support number and delivery flag.
	 */
	public UserData(String userId, String name, String email, String phone,
			String address, int vehicleId, int cityId,
			int tripCount, int status, int rank, int level, int zoneId, String pictureUrl, int ageYears,
			int heightCm, String countryCode, double latitude, double longitude, String fleetName,
			String vehicleType, String referralCode, long createdAt, String deviceId, int tokenExpiry, int pingInterval, long expiryTime,
			String avatarUrl, String bankName, String accountNumber, int vehicleYear,
            int ridesCount, Integer bonus, int credit,
            String paymentMode, String sessionToken, String licenseNumber, String vehicleColor,
			Double balanceDue, Double discount, String region, String cityName, int bookingCount,
			VehicleDetailsLogin loginDetails, List<VehicleServiceDetail> serviceDetails,
			int statusCode, String remarks, int rating, int pendingRequests, int completedRides,
			int genderType, String vehicleModel, DriverVehicleDetails vehicleDetails,
			Double baseFare, Double walletBalance, double distanceFactor) {
		this.accessToken = sessionToken;
		this.userId = userId;
        this.name = name;
        this.email = email;
        this.phone = phone;
		this.address = address;
        this.vehicleId = vehicleId;
		this.cityId = cityId;
		this.tripCount = tripCount;
		this.status = status;
		this.rank = rank;
		this.level = level;
		this.zoneId = zoneId;
		this.pictureUrl = pictureUrl;
		this.ageYears = ageYears;
		this.heightCm = heightCm;
        this.countryCode = countryCode;
		this.region = region;
		this.cityName = cityName;
		this.genderType = genderType;
		this.vehicleModel = vehicleModel;
		this.notes = "00:00";
        this.latitude = latitude;
        this.longitude = longitude;
        this.fleetName = fleetName;
		this.vehicleType = vehicleType;
        this.referralCode = referralCode;
		this.createdAt = createdAt;
        this.deviceId = deviceId;
		this.tokenExpiry = tokenExpiry;
		this.pingInterval = pingInterval;
		this.expiryTime = expiryTime;
		this.avatarUrl = avatarUrl;
		this.bankName = bankName;
		this.accountNumber = accountNumber;
		this.vehicleYear = vehicleYear;
		this.ridesCount = ridesCount;
		this.bonus = bonus;
		this.credit = credit;
		this.paymentMode = paymentMode;
		this.licenseNumber = licenseNumber;
		this.vehicleColor = vehicleColor;
		this.balanceDue = balanceDue;
		this.discount = discount;
		this.bookingCount = bookingCount;
		this.loginDetails = loginDetails;
		this.statusCode = statusCode;
		this.baseFare = baseFare;
		this.walletBalance = walletBalance;
		// Goes through the setter instead of a plain assignment so that each detail's saved value
		// is snapshotted from its current value at construction; a null list is stored as null.
		this.setServiceDetails(serviceDetails);
		this.rating = rating;
		this.pendingRequests = pendingRequests;
		this.completedRides = completedRides;
		this.vehicleDetails = vehicleDetails;
		this.remarks = remarks;
		this.distanceFactor = distanceFactor;
	}


	// Restores each detail's current value from the value saved when the list was set
	public List<VehicleServiceDetail> getServiceDetails() {
		// Because this runs on every call, any change to a detail's current value since the last
		// setServiceDetails is thrown away when the list is read again; a null list is returned as
		// null.
		if (this.serviceDetails != null) {
			for (VehicleServiceDetail vehicleServiceDetail : this.serviceDetails) {
				vehicleServiceDetail.setCurrentValue(vehicleServiceDetail.getSavedValue());
			}
		}
		return serviceDetails;
	}

	// Saves each detail's current value so it can be restored later
	public void setServiceDetails(List<VehicleServiceDetail> serviceDetails) {
		if (serviceDetails != null) {
			for (VehicleServiceDetail vehicleServiceDetail : serviceDetails) {
				vehicleServiceDetail.setSavedValue(vehicleServiceDetail.getCurrentValue());
			}
		}
		this.serviceDetails = serviceDetails;
	}

	public String getVehicleModel() {
		// A literal "null" string, in any letter case, is rewritten to "" and stored, so later
		// reads also return ""; an actual null reference is returned as null.
		if(this.vehicleModel != null && this.vehicleModel.equalsIgnoreCase("null")){
			this.vehicleModel = "";
		}
		return vehicleModel;
	}

	public String getGenderLabel(Context context){
		// Compares the stored code against each GenderValues type in turn (male, then female, then
		// other) and returns the matching localized label; any other code yields an empty string.
		if(this.genderType == GenderValues.MALE.getType()){
			return context.getString(R.string.gender_male);
		} else if(this.genderType == GenderValues.FEMALE.getType()){
			return context.getString(R.string.gender_female);
		} else if(this.genderType == GenderValues.OTHER.getType()){
			return  context.getString(R.string.gender_others);
		} else{
			return "";
		}
	}

	public static String getDistanceUnit(Context context){
		// Reads the saved unit label, falling back to the localized km string when nothing is
		// stored under distance_unit.
		return Prefs.with(context).getString("distance_unit", context.getString(R.string.km));
	}

	public static double getDistanceUnitFactor(Context context, boolean usedInBackend){
		// Both branches read the same stored factor, which defaults to 1. The non-backend branch
		// also divides by 1000, so a stored 2.0 gives 2.0 for the backend and 0.002 otherwise.
		if(usedInBackend){
			return Prefs.with(context).getFloat("distance_unit_factor", 1f);
		} else{
			return Prefs.with(context).getFloat("distance_unit_factor", 1f)/1000d;
		}

	}

	public Double getWalletBalance() {
		return walletBalance;
	}

	public long getExpiryTime() {
		// Adds 5000 to the stored expiry on each read without changing the field, so a stored
		// 100000 is reported as 105000.
		return expiryTime + 5000;
	}

	public void setVehicleDetails(DriverVehicleDetails vehicleDetails) {
		this.vehicleDetails = vehicleDetails;
	}

	public void setPaymentMode(String paymentMode) {
		this.paymentMode = paymentMode;
	}

	public void setVehicleColor(String vehicleColor) {
		this.vehicleColor = vehicleColor;
	}

	public void setVehicleModel(String vehicleModel) {
		this.vehicleModel = vehicleModel;
	}

	public void setRidesCount(int ridesCount) {
		this.ridesCount = ridesCount;
	}

	public void setEmergencyContacts(ArrayList<EmergencyContact> emergencyContacts) {
		this.emergencyContacts = emergencyContacts;
	}

	public void setGenderType(int genderType) {
		this.genderType = genderType;
	}

	public void setPendingRequests(int pendingRequests) {
		this.pendingRequests = pendingRequests;
	}

	public void setCompletedRides(int completedRides) {
		this.completedRides = completedRides;
	}

	public void setSafetyInfo(SafetyInfoData safetyInfo) {
		this.safetyInfo = safetyInfo;
	}

	public void setLoginDetails(VehicleDetailsLogin loginDetails) {
		this.loginDetails = loginDetails;
	}

	public DriverVehicleDetails getVehicleDetails() {
		return vehicleDetails;
	}

	public String getPaymentMode() {
		return paymentMode;
	}

	public String getVehicleColor() {
		return vehicleColor;
	}

	public int getRidesCount() {
		return ridesCount;
	}

	public int getVehicleYear() {
		return vehicleYear;
	}

	public int getDeliveryEnabled() {
		return deliveryEnabled;
	}

	public String getNotes() {
		// Returns the remarks passed to the constructor, not the public notes field, which always
		// starts as "00:00".
		return remarks;
	}

	public ArrayList<DriverVehicleDetails> getVehicleDetailsList() {
		return vehicleDetailsList;
	}

	public ArrayList<EmergencyContact> getEmergencyContacts() {
		return emergencyContacts;
	}

	public int getGenderType() {
		return genderType;
	}

	public String getCityName() {
		return cityName;
	}

	public String getRegion() {
		return region;
	}

	public String getLicenseNumber() {
		return licenseNumber;
	}

	public Double getBaseFare() {
		return baseFare;
	}

	public int getPendingRequests() {
		return pendingRequests;
	}

	public int getCompletedRides() {
		return completedRides;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public SafetyInfoData getSafetyInfo() {
		return safetyInfo;
	}

	public ArrayList<SearchResultNew> getSearchResults() {
		return searchResults;
	}

	public int getRating() {
		return rating;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getSessionToken() {
		// The token is the sessionToken constructor argument, kept in the public accessToken
		// field.
		return accessToken;
	}

	public VehicleDetailsLogin getLoginDetails() {
		return loginDetails;
	}

	/**
	 * Non-static inner class, so each instance needs an enclosing UserData. It stores a
	 * destination address, coordinates and name, plus a countdown of timeoutSeconds measured from
	 * startTime.
	 */
	public class CurrDestRide{
		String address;
		int timeoutSeconds;
		Double latitude;
		Double longitude;
		String destinationName;
		long startTime;

		public CurrDestRide(String address, double latitude, double longitude, int timeoutSeconds,
							long startTime, String destinationName){
			this.address = address;
			this.timeoutSeconds = timeoutSeconds;
			this.latitude = latitude;
			this.longitude = longitude;
			this.destinationName = destinationName;
			this.startTime = startTime;
		}

		/**
		 * Returns the full timeout when startTime is 0 or less, which means the countdown has not
		 * started. Otherwise it subtracts the whole seconds elapsed and floors the result at 0.
		 */
		public int getRemainingSeconds(){
			if(startTime > 0L) {
				// startTime must be in epoch milliseconds to match System.currentTimeMillis. The
				// difference is cast to int before dividing, and integer division drops the
				// fraction, so 10,999 ms elapsed counts as 10 seconds.
				int timeForCurrentSession =
						(int) (System.currentTimeMillis() - this.startTime) / 1000;
				// With a 30-second timeout and 10 seconds elapsed this is 20; after 40 seconds it
				// is -10 and the method returns 0.
				int remainingTime = timeoutSeconds - timeForCurrentSession;
				if (remainingTime > 0)
					return remainingTime;
				else
					return 0;
			} else{
				return timeoutSeconds;
			}
		}

		public String getAddress() {
			return address;
		}

		public String getDestinationName() {
			return destinationName;
		}

		/**
		 * Setting a positive time starts or restarts the countdown from that moment; setting 0
		 * makes getRemainingSeconds report the full timeout again.
		 */
		public void setStartTime(long startTime) {
			this.startTime = startTime;
		}
	}
}
