/*
 * Maps a chat fetch reply into a list of past messages and a list of suggestion texts, along with
 * flag, message and status values. Both lists start as empty ArrayLists, so a reply without those
 * keys gives empty lists rather than null.
 */
package product.clicklabs.jugnoo.driver.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FetchChatResponse {

	@Expose
	@SerializedName("flag")
	private Integer flag;
	@Expose
	@SerializedName("message")
	private String message;
	@Expose
	@SerializedName("status")
	private Integer status;
	/**
	 * The list keeps the server's order. The getter returns this live list, so anything a caller
	 * adds or removes changes this response.
	 */
	@Expose
	@SerializedName("chat_history")
	private List<ChatHistory> chatHistory = new ArrayList<ChatHistory>();
	@Expose
	@SerializedName("suggestions")
	private List<Suggestion> suggestions = new ArrayList<Suggestion>();

	public List<ChatHistory> getChatHistory() {
		return chatHistory;
	}

	public List<Suggestion> getSuggestions() {
		return suggestions;
	}



	/**
	 * This class is static, so an entry can be made without a FetchChatResponse, and its setters
	 * let code fill an entry field by field.
	 */
	public static class ChatHistory {

		@Expose
		@SerializedName("chat_history_id")
		private Integer chatHistoryId;
		@Expose
		@SerializedName("message")
		private String message;
		@Expose
		@SerializedName("created_at")
		private String createdAt;
		@Expose
		@SerializedName("is_sender")
		private Integer isSender;

		/**
		 * Returns the raw "created_at" string without parsing it.
		 */
		public String getSentAt() {
			return createdAt;
		}

		/**
		 * Returns "is_sender" as an Integer code; it is not converted to a boolean.
		 */
		public Integer getSenderType() {
			return isSender;
		}

		public String getMessage() {
			return message;
		}

		public void setChatHistoryId(Integer chatHistoryId) {
			this.chatHistoryId = chatHistoryId;
		}

		public void setCreatedAt(String createdAt) {
			this.createdAt = createdAt;
		}

		public void setIsSender(Integer isSender) {
			this.isSender = isSender;
		}

		public void setMessage(String message) {
			this.message = message;
		}

	}

	public class Suggestion {

		@Expose
		@SerializedName("suggestion_id")
		private Integer suggestionId;
		@Expose
		@SerializedName("suggestion")
		private String suggestion;

		public String getSuggestion() {
			return suggestion;
		}

		public Integer getSuggestionId() {
			return suggestionId;
		}
	}
}
