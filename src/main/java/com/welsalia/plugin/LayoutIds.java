/*
 * Holds three layout ids as mutable static int fields.
 */
package com.welsalia.plugin;

public final class LayoutIds {
	public static int activity_main = 0x7f030000;
	public static int merchant_pay_result = 0x7f030002;
	public static int item = 0x7f030001;
}
