/*
 * Parses a list of tickets, each with ids, a status, three dates, a ride type, an issue type and
 * an amount. TicketDatum extends CurrencyModel, so each ticket also carries the fields that parent
 * declares. Dates stay as the server's strings; nothing here parses or compares them.
 */
package product.clicklabs.jugnoo.driver.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import product.clicklabs.jugnoo.driver.retrofit.CurrencyModel;

public class TicketResponse {

    @Expose
    @SerializedName("flag")
    private Integer flag;
    @Expose
    @SerializedName("ticket_data")
    private List<TicketDatum> ticketData = null;

    public List<TicketDatum> getTicketData() {
        return ticketData;
    }

    public class TicketDatum extends CurrencyModel {
        @Expose
        @SerializedName("ticket_id")
        private Integer ticketId;
        /**
         * eng_id maps to engagementId as an Integer, while Ride keeps its engagement id as a
         * String.
         */
        @Expose
        @SerializedName("eng_id")
        private Integer engagementId;
        @Expose
        @SerializedName("status")
        private String status;
        @Expose
        @SerializedName("opening_date")
        private String openingDate;
        @Expose
        @SerializedName("closing_date")
        private String closingDate;
        @Expose
        @SerializedName("last_updated_on")
        private String lastUpdatedOn;
        @Expose
        @SerializedName("ride_type")
        private String rideType;
        @Expose
        @SerializedName("issue_type")
        private String issueType;
        /**
         * Boxed Double, so amount is null when missing, and unboxing it without a check would
         * throw.
         */
        @Expose
        @SerializedName("amount")
        private Double amount;

        public String getClosingDate() {
            return closingDate;
        }


        public String getIssueType() {
            return issueType;
        }

        public String getLastUpdatedOn() {
            return lastUpdatedOn;
        }

        public Double getAmount() {
            return amount;
        }

        public String getOpeningDate() {
            return openingDate;
        }

        public String getRideType() {
            return rideType;
        }

        public String getStatus() {
            return status;
        }

        public Integer getTicketId() {
            return ticketId;
        }
    }
}
