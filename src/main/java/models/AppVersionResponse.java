/*
 * Gson model for the app-version answer. Both fields carry @Expose, so a Gson built to skip
 * unexposed fields still maps message and data.
 */
package models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the app-version call: data is the latest versionCode, a single Integer. data stays null
 * when the key is missing.
 */
public class AppVersionResponse {

	@SerializedName("message")
	@Expose
	public String message;
	@SerializedName("data")
	@Expose
	public Integer data;

	/**
	 * @return The data
	 */
	public Integer getData() {
		return data;
	}

	/**
	 * @param data The data
	 */
	public void setData(Integer data) {
		this.data = data;
	}

	/**
	 * @return The message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message The message
	 */
	public void setMessage(String message) {
		this.message = message;
	}

}
