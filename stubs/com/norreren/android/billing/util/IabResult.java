// Stands in for the in-app billing helper's IabResult.
package com.norreren.android.billing.util;

public class IabResult {
	private final int response;
	private final String message;

	IabResult(final int response, final String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return this.response == BillingHelper.RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public int getResponse() {
		return this.response;
	}

	@Override
	public String toString() {
		return "IabResult: " + this.message + " (response: " + this.response + ")";
	}
}
