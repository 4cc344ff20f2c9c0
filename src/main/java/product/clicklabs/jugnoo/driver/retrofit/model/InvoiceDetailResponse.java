/*
 * Maps one invoice reply, which holds an invoiceDetails object and a flag. InvoiceDetails extends
 * CurrencyModel and carries the invoice id, status, dates and a set of amounts. Several getters
 * are named differently from the JSON keys they return, so check the field behind a getter before
 * relying on its name.
 */
package product.clicklabs.jugnoo.driver.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import product.clicklabs.jugnoo.driver.retrofit.CurrencyModel;

public class InvoiceDetailResponse {

	/**
	 * Unlike the snake_case keys inside it, this key is camelCase "invoiceDetails"; any other
	 * spelling in the reply leaves the field null.
	 */
	@Expose
	@SerializedName("invoiceDetails")
	private InvoiceDetails invoiceDetails;
	@Expose
	@SerializedName("flag")
	private Integer flag;

	public InvoiceDetails getInvoiceDetails() {
		return invoiceDetails;
	}

	public class InvoiceDetails extends CurrencyModel{

		@Expose
		@SerializedName("invoice_id")
		private Integer invoiceId;
		@Expose
		@SerializedName("status")
		private String status;
		@Expose
		@SerializedName("amount_to_be_paid")
		private Double amountToBePaid;
		@Expose
		@SerializedName("invoicing_from_date")
		private String invoicingFromDate;
		@Expose
		@SerializedName("invoicing_to_date")
		private String invoicingToDate;
		@Expose
		@SerializedName("cancel_distance_subsidy")
		private Double cancelDistanceSubsidy;
		@Expose
		@SerializedName("manual_charges")
		private Double manualCharges;
		@Expose
		@SerializedName("manual_charges_reason")
		private String manualChargesReason;
		@Expose
		@SerializedName("phone_deductions")
		private Double phoneDeductions;
		@Expose
		@SerializedName("referral_amount")
		private Double referralAmount;
		@Expose
		@SerializedName("money_transacted")
		private Double moneyTransacted;
		@Expose
		@SerializedName("outstanding_amount")
		private Double outstandingAmount;
		@Expose
		@SerializedName("actual_fare")
		private Double actualFare;
		@Expose
		@SerializedName("paid_by_customer")
		private Double paidByCustomer;
		@Expose
		@SerializedName("paid_by_jugnoo")
		private Double paidByJugnoo;
		@Expose
		@SerializedName("paid_using_wallet")
		private Double paidUsingWallet;
		@Expose
		@SerializedName("jugnoo_commision")
		private Double jugnooCommision;
		@Expose
		@SerializedName("total_driver_earnings")
		private Double totalDriverEarnings;
		@Expose
		@SerializedName("money_transacted_to_driver")
		private Double moneyTransactedToDriver;
		@Expose
		@SerializedName("invoicing_date")
		private String invoicingDate;
		@Expose
		@SerializedName("paytm_driver_transfer")
		private Double paytmDriverTransfer;
		@Expose
		@SerializedName("ride_money")
		private Double rideMoney;
		@Expose
		@SerializedName("total_amount")
		private Double totalAmount;

		/**
		 * Returns the "amount_to_be_paid" value.
		 */
		public Double getTotalCompanyAmount() {
			return amountToBePaid;
		}

		/**
		 * Returns the "cancel_distance_subsidy" value.
		 */
		public Double getCancelSubsidy() {
			return cancelDistanceSubsidy;
		}

		/**
		 * Returns "invoicing_date", which is separate from the from and to dates of the invoiced
		 * period.
		 */
		public String getInvoiceDate() {
			return invoicingDate;
		}

		public Integer getInvoiceId() {
			return invoiceId;
		}

		public String getFromDate() {
			return invoicingFromDate;
		}

		public String getToDate() {
			return invoicingToDate;
		}

		/**
		 * Returns the value read from the key spelled "jugnoo_commision", exactly as the server
		 * sends it.
		 */
		public Double getCommission() {
			return jugnooCommision;
		}

		/**
		 * Returns the "manual_charges" amount.
		 */
		public Double getManualAdjustment() {
			return manualCharges;
		}

		public Double getOutstandingAmount() {
			return outstandingAmount;
		}

		public Double getPaidByCustomer() {
			return paidByCustomer;
		}

		/**
		 * Returns the "paid_by_jugnoo" value.
		 */
		public Double getPaidByCompany() {
			return paidByJugnoo;
		}

		/**
		 * Returns "paid_using_wallet". Despite its name this getter does not return
		 * "paid_by_customer", which getPaidByCustomer returns.
		 */
		public Double getPaidUsingCustomer() {
			return paidUsingWallet;
		}

		/**
		 * Returns the "paytm_driver_transfer" value.
		 */
		public Double getPaytmCash() {
			return paytmDriverTransfer;
		}

		public Double getPhoneDeduction() {
			return phoneDeductions;
		}

		public Double getReferralAmount() {
			return referralAmount;
		}

		public Double getRideMoney() {
			return rideMoney;
		}

		public String getInvoiceStatus() {
			return status;
		}

		public Double getTotalAmount() {
			return totalAmount;
		}

	}
}
