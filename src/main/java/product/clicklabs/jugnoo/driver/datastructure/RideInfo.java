/*
 * Holds one past ride's details as plain strings, stored exactly as passed in with no parsing or
 * checks. The constructor copies each argument into its field, and only distanceUnit is hidden
 * behind a getter.
 */
package product.clicklabs.jugnoo.driver.datastructure;

/**
 * One past ride as shown on the ride details screen; amounts and times are kept as the server's
 * text.
 */
public class RideInfo {
	/**
	 * These fields are public and mutable, so any holder can change a value after construction
	 * without going through the constructor.
	 */
	public String id, dateTime, distance, rideTime, waitTime, rideFare, convenienceCharge, luggageCharge,
			rateAppliedAmount, rateMultiplier, acceptSubsidy, cancelSubsidy, jugnooCut, currency, actualFare,
			customerPaid, accountBalance, fromAddress, toAddress;
	/**
	 * This is private with no setter, so the unit given to the constructor cannot be changed
	 * afterwards.
	 */
	private String distanceUnit;

	/**
	 * distanceUnit comes fourth, between distance and rideTime, unlike the field declarations.
	 * Every argument is a String, so passing the arguments in a different order still compiles and
	 * silently fills the wrong fields.
	 */
	public RideInfo(String id, String dateTime, String distance, String distanceUnit, String rideTime, String waitTime,
					String rideFare, String convenienceCharge, String luggageCharge, String rateAppliedAmount,
					String rateMultiplier, String acceptSubsidy, String cancelSubsidy, String jugnooCut,
					String currency, String actualFare, String customerPaid, String accountBalance,
					String fromAddress, String toAddress) {
		this.id = id;
		this.dateTime = dateTime;
		this.distance = distance;
		this.distanceUnit = distanceUnit;
		this.rideTime = rideTime;
		this.waitTime = waitTime;
		this.rideFare = rideFare;
		this.convenienceCharge = convenienceCharge;
		this.luggageCharge = luggageCharge;
		this.rateAppliedAmount = rateAppliedAmount;
		this.rateMultiplier = rateMultiplier;
		this.acceptSubsidy = acceptSubsidy;
		this.cancelSubsidy = cancelSubsidy;
		this.jugnooCut = jugnooCut;
		this.currency = currency;
		this.actualFare = actualFare;
		this.customerPaid = customerPaid;
		this.accountBalance = accountBalance;
		this.fromAddress = fromAddress;
		this.toAddress = toAddress;
	}

	public String getDistanceUnit() {
		return distanceUnit;
	}
}
