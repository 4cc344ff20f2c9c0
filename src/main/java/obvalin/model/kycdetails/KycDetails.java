/*
 * Models the Stripe account data that Gson fills from JSON: an account id, a nested holder record
 * with dates of birth, two addresses and a verification record, a bank record, and the list of
 * field ids still needed. Each nested object and the list start as empty instances, so callers can
 * chain getters such as getLegalEntity().getAddress().getCity() without a null check on the
 * containers when the JSON leaves those keys out. The account id has no setter and is filled only
 * from JSON.
 */
package obvalin.model.kycdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The agent's Stripe account: the holder (legal entity), the bank account and the fields Stripe
 * still needs (ids as in Constants.StripeField).
 */
public class KycDetails {

    @Expose
    @SerializedName("account_id")
    private String accountId;

    /**
     * The initializer runs through the implicit no-arg constructor that Gson uses, so this empty
     * holder remains whenever legal_entity is absent.
     */
    @Expose
    @SerializedName("legal_entity")
    private LegalEntity legalEntity = new LegalEntity();

    @Expose
    @SerializedName("bank_details")
    private BankDetails bankDetails = new BankDetails();

    /**
     * Starts empty, so a response without fields_needed reads as nothing needed.
     */
    @Expose
    @SerializedName("fields_needed")
    private ArrayList<String> fieldsNeeded = new ArrayList<>();

    public String getAccountId() {
        return accountId;
    }

    public LegalEntity getLegalEntity() {
        return legalEntity;
    }

    public BankDetails getBankDetails() {
        return bankDetails;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing ids here changes this
     * object.
     */
    public ArrayList<String> getFieldsNeeded() {
        return fieldsNeeded;
    }

    /**
     * Holds the holder's names, business and identity numbers, one date of birth and two
     * addresses. Most fields are plain text, but the tax id is kept as text and read back as a
     * number.
     */
    public static class LegalEntity {

        @Expose
        @SerializedName("type")
        private String type;

        @Expose
        @SerializedName("first_name")
        private String firstName;

        @Expose
        @SerializedName("last_name")
        private String lastName;

        @Expose
        @SerializedName("business_name")
        private String businessName;

        @Expose
        @SerializedName("business_tax_id")
        private String businessTaxId;

        @Expose
        @SerializedName("ssn_last_4")
        private String ssnLast4;

        @Expose
        @SerializedName("personal_id_number")
        private String personalIdNumber;

        @Expose
        @SerializedName("dob")
        private Dob dob = new Dob();

        @Expose
        @SerializedName("address")
        private Address address = new Address();

        /**
         * A second Address, separate from address, so the JSON can carry both address and
         * personal_address.
         */
        @Expose
        @SerializedName("personal_address")
        private Address personalAddress = new Address();

        @Expose
        @SerializedName("verification")
        private Verification verification = new Verification();

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public String getBusinessName() {
            return businessName;
        }

        public void setBusinessName(String businessName) {
            this.businessName = businessName;
        }

        /**
         * The tax id as a number; 0 when none is kept or it is not a number.
         */
        public long getBusinessTaxId() {
            try {
                // Trims before parsing, so " 123 " gives 123. Text such as "12-34", or a number
                // beyond the long range, throws NumberFormatException and ends in the 0 below. A
                // stored "0" therefore cannot be told apart from no tax id.
                return businessTaxId == null ? 0 : Long.parseLong(businessTaxId.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public void setBusinessTaxId(String businessTaxId) {
            this.businessTaxId = businessTaxId;
        }

        public String getSsnLast4() {
            return ssnLast4;
        }

        public void setSsnLast4(String ssnLast4) {
            this.ssnLast4 = ssnLast4;
        }

        public String getPersonalIdNumber() {
            return personalIdNumber;
        }

        public void setPersonalIdNumber(String personalIdNumber) {
            this.personalIdNumber = personalIdNumber;
        }

        public Dob getDob() {
            return dob;
        }

        public Address getAddress() {
            return address;
        }

        public Address getPersonalAddress() {
            return personalAddress;
        }

        public Verification getVerification() {
            return verification;
        }

        public void setVerification(Verification verification) {
            this.verification = verification;
        }
    }

    /** Date of birth; the month runs from 1 to 12. */
    public static class Dob {

        /**
         * Primitive ints, so any part missing from the JSON reads as 0 rather than null.
         */
        @Expose
        @SerializedName("day")
        private int day;

        @Expose
        @SerializedName("month")
        private int month;

        @Expose
        @SerializedName("year")
        private int year;

        public int getDay() {
            return day;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public int getMonth() {
            return month;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }
    }

    /**
     * Bank account data as plain strings, with no format checks on the number, routing number,
     * currency or country.
     */
    public static class BankDetails {

        @Expose
        @SerializedName("account_number")
        private String accountNumber;

        @Expose
        @SerializedName("currency")
        private String currency;

        @Expose
        @SerializedName("routing_number")
        private String routingNumber;

        @Expose
        @SerializedName("country")
        private String country;

        public String getAccountNumber() {
            return accountNumber;
        }

        public void setAccountNumber(String accountNumber) {
            this.accountNumber = accountNumber;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getRoutingNumber() {
            return routingNumber;
        }

        public void setRoutingNumber(String routingNumber) {
            this.routingNumber = routingNumber;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }
    }
}
