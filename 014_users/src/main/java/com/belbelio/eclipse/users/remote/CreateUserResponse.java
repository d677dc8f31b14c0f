/*
 * Holds the JSON reply to an account-creation call, and Gson fills the private fields by their
 * serialized names.
 */
package com.belbelio.eclipse.users.remote;

import com.google.gson.annotations.SerializedName;

public class CreateUserResponse {
	@SerializedName("infoMessage")
	private String infoMessage;
	/**
	 * The JSON key Result maps to success.
	 */
	@SerializedName("Result")
	private boolean success;
	@SerializedName("infoNumber")
	private int infoNumber;
	
	public CreateUserResponse() {
	}

	public String getInfoMessage() {
		return infoMessage;
	}

	public boolean isSuccess() {
		return success;
	}

	public int getInfoNumber() {
		return infoNumber;
	}
}
