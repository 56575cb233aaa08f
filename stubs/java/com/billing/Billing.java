// Stand-in for the payment service PayActivity pays through (a billing service, not rebuilt; the app's own SDK for it
// is not in the code): it takes no money and answers unpaid, unless a test's own call to setPaid(true) says otherwise.
package com.billing;

import android.app.Activity;

public class Billing {
	private static boolean paid;

	public static void setPaid(boolean paid) {
		Billing.paid = paid;
	}

	/** Pays the order; true when it is paid. */
	public static boolean pay(Activity activity, String orderId) {
		return paid;
	}
}
