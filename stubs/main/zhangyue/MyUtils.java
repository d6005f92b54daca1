package main.zhangyue;

/** Stand-in for the host app's store of flowers: keeps the count and order id last written. */
public class MyUtils {
	public static int flowers;
	public static String orderId;

	public static void writeFlowers(int flowers, String orderId) {
		MyUtils.flowers = flowers;
		MyUtils.orderId = orderId;
	}
}
