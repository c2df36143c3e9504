/*
 * Wraps a numeric response code and a message; a code of 0 counts as success, any other value as
 * failure.
 */
package com.Prisalin.util;

public class IabResult {

	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		// A null or whitespace-only message falls back to IabHelper's description alone; otherwise
		// the description is appended, so message "x" becomes "x (response: <desc>)".
		if (message == null || message.trim().length() == 0) {
			mMessage = IabHelper.getResponseDesc(response);
		} else {
			mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
		}
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + getMessage();
	}
}
