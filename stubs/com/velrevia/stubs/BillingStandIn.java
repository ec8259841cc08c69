package com.velrevia.stubs;

/**
 * STAND-IN for the app store's billing, which can't be had here. It answers unpaid: a purchase
 * gives no receipt, unless a test's own call to setReceiptForTest has set one.
 */
public class BillingStandIn {

	private static String receipt;

	public static void setReceiptForTest(String testReceipt) {
		receipt = testReceipt;
	}

	/** The store's receipt for the purchase of that product, or null when it was not paid. */
	public static String purchase(String sku) {
		return receipt;
	}
}
