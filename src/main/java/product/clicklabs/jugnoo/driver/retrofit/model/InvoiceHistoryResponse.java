/*
 * Maps a list of invoice summaries under "data". Each Datum extends CurrencyModel and carries an
 * id, amount to be paid, status, and invoicing, from and to dates as raw strings. The list starts
 * empty, so a missing "data" key gives an empty list.
 */
package product.clicklabs.jugnoo.driver.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.driver.retrofit.CurrencyModel;

public class InvoiceHistoryResponse {

	@Expose
	@SerializedName("data")
	private List<Datum> data = new ArrayList<Datum>();
	@Expose
	@SerializedName("flag")
	private Integer flag;

	public List<Datum> getData() {
		return data;
	}

	/**
	 * These summary keys differ from the detail reply: here they are "invoice_status", "from_date"
	 * and "to_date", but there they are "status", "invoicing_from_date" and "invoicing_to_date".
	 * The same invoice therefore arrives under different key names.
	 */
	public class Datum extends CurrencyModel{

		@Expose
		@SerializedName("invoice_id")
		private Integer invoiceId;
		@Expose
		@SerializedName("amount_to_be_paid")
		private Double amountToBePaid;
		@Expose
		@SerializedName("invoice_status")
		private String invoiceStatus;
		@Expose
		@SerializedName("invoicing_date")
		private String invoicingDate;
		@Expose
		@SerializedName("from_date")
		private String fromDate;
		@Expose
		@SerializedName("to_date")
		private String toDate;



		public Double getAmountToBePaid() {
			return amountToBePaid;
		}

		public String getFromDate() {
			return fromDate;
		}

		public String getInvoicingDate() {
			return invoicingDate;
		}

		public Integer getInvoiceId() {
			return invoiceId;
		}

		public String getInvoiceStatus() {
			return invoiceStatus;
		}

		public String getToDate() {
			return toDate;
		}
	}
}
