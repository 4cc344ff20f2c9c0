/*
 * Holds a user profile: contact details, image URL, team, fleet info, rating and review count,
 * status flags, skills, Stripe countries, transfers, languages, access token and email. The class
 * has no constructor or setters, so fields keep Java defaults unless filled from outside the
 * class. Most getters return a field as stored, with a few derived or aliased ones.
 */
package obvalin.model;

import java.util.ArrayList;

import obvalin.model.kycdetails.StripeCountry;
import obvalin.model.kycdetails.Transfer;
import obvalin.model.multilingual.Language;

public final class UniversalPojo {
    private String name;
    private String phone;
    private String address;
    private String imageUrl;
    private String tag;
    private String team;
    /**
     * Stored as a long but returned by getUserId as a decimal string, so 42 becomes "42" and an
     * unset id gives "0".
     */
    private long userId;
    private int rating;
    private int reviewCount;
    private int status;
    private int teamId;
    /**
     * Only the value 1 counts as active; 0, 2 or -1 all make isActive false.
     */
    private int activeFlag;
    private int approvalStatus;
    private FleetInfo fleetInfo;
    private ArrayList<String> skills;
    private ArrayList<StripeCountry> stripeCountries;
    private ArrayList<Transfer> transfers;
    private ArrayList<Language> languages;
    private String accessToken;
    private String email;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public int getRating() {
        return rating;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public FleetInfo getFleetInfo() {
        return fleetInfo;
    }

    public String getPhone() {
        return phone;
    }

    public String getTag() {
        return tag;
    }

    public String getUserId() {
        return String.valueOf(userId);
    }

    public ArrayList<Language> getLanguages() {
        return languages;
    }

    public String getAddress() {
        return address;
    }

    public int getStatus() {
        return status;
    }

    public int getTeamId() {
        return teamId;
    }

    public ArrayList<StripeCountry> getStripeCountries() {
        return stripeCountries;
    }

    public ArrayList<Transfer> getTransfers() {
        return transfers;
    }

    public String getTeam() {
        return team;
    }

    public ArrayList<String> getSkills() {
        return skills;
    }

    public int getApprovalStatus() {
        return approvalStatus;
    }

    public boolean isActive() {
        return activeFlag == 1;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Returns the same URL as getImageUrl.
     */
    public String getDocumentUrl() {
        return getImageUrl();
    }

    /**
     * Both shouldShowError and shouldShowMessage return isActive's result, so each is true exactly
     * when activeFlag is 1.
     */
    public boolean shouldShowError() {
        return isActive();
    }

    public boolean shouldShowMessage() {
        return isActive();
    }

    public String getEmail() {
        return email;
    }
}
