package main.alipay;

import game.scene.newAlone.ChongZhi;
import main.rbrs.XGameValue;

/**
 * Stand-in for the host app's billing: no payment service is reached. It makes an order id and
 * answers unpaid; only a test's own call to setPaid makes it answer paid.
 */
public class Aplayinfo {
	private static boolean paid;
	private static int orders;

	private final ChongZhi scene;

	public Aplayinfo(ChongZhi scene) {
		this.scene = scene;
	}

	public static void setPaid(boolean paid) {
		Aplayinfo.paid = paid;
	}

	public void alipay(int flowers) {
		XGameValue.mer_order_id = "order-" + (++orders);
		if (paid) {
			scene.canleDialog("支付成功", 0);
		} else {
			scene.canleDialog("支付未完成", 1);
		}
	}
}
