/*
 * One shared text size that page labels and list rows read when they are built.
 */
package com.unionpay.mobile.android.global;

public final class TextConstants {
	/** Content text size in sp. */
	public static float contentTextSize = 16f;
}
