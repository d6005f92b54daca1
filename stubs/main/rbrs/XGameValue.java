package main.rbrs;

/** Stand-in for the host app's game values: the merchant order id of the last payment. */
public class XGameValue {
	public static String mer_order_id = "";
}
