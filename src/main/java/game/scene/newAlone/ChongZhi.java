/*
 * A scene shows a recharge panel where the player picks a number of flowers and starts a payment.
 * Init lays out sprites and buttons around one panel corner chosen by screen orientation, and
 * creates the numeric input dialog once on the UI thread. Each frame, update redraws the counters
 * and returns to XSGame on an outside tap, the back key or the close button. It also opens the
 * dialog when the count is tapped and passes the count to Aplayinfo when buy is pressed. The inner
 * dialog writes flowers back on confirm, and canleDialog takes a payment outcome to update
 * DRemberValue.Folwers and show a result overlay.
 */
package game.scene.newAlone;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import es7xa.rt.XBitmap;
import es7xa.rt.XButton;
import es7xa.rt.XColor;
import es7xa.rt.XInput;
import es7xa.rt.XSprite;
import es7xa.rt.XVal;

import ex7xa.game.scene.SBase;

import game.scene.XSGame;

import main.alipay.Aplayinfo;
import main.box.data.DRemberValue;
import main.disanfang.mTast;
import main.rbrs.XGameValue;
import main.test.opalyer.OrgPlayerActivity;
import main.zhangyue.MyUtils;

/**
 * Game scene driven by the SBase lifecycle: Init builds it, update runs once per frame, and
 * dispose releases its sprites before the scene is swapped out.
 */
public class ChongZhi extends SBase {

	private XSprite backtopSprite;
	private XSprite backbottomSprite;
	private XSprite textFlowerSprite;
	private XSprite textczSprite;
	private XSprite textdSprite;
	private XSprite flowerBitSprite;
	private XButton flowerNumButton;
	private XButton buyNowButton;
	private XSprite textInfoSprite;
	private XButton colseXButton;
	private XSprite bacButtonYeSprite;
	private XSprite tipSprite;// 提示
	/**
	 * Created lazily on the UI thread in Init and reused on every tap of the count button; it is a
	 * non-static inner class, so it writes flowers, input and isshow on this scene.
	 */
	private Cocos2dxEditBoxDialog boxDialog;

	private XButton closeFinalButton;// 关闭支付结果界面
	private XSprite buyFinalSpriteSuess; // 支付成功结果界面
	private XSprite buyFinalSpriteFail; // 支付失败结果界面

	/**
	 * While true, update neither redraws the count nor reacts to the count, close or buy buttons;
	 * only the dialog's OK button or editor action clears it.
	 */
	private boolean isshow;// 是否在显示输入框
	private int flowers;// 支付的鲜花数量
	/**
	 * Raw text last read from the dialog's edit field before it is parsed into flowers.
	 */
	private String input;
	/**
	 * Set false when a payment starts and true again in canleDialog; while false, outside taps and
	 * the back key are ignored too.
	 */
	private boolean iscanclick;// 是否可点击

	/**
	 * Only assigned by initDialig.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * The total shown in the "您已送过 N 朵鲜花" line; after a successful purchase canleDialog sets it
	 * equal to DRemberValue.Folwers.
	 */
	public int sendFlower;

	@Override
	public void Init() {
		// mHeight is read from device.width and mWidth from device.height, the same crossing
		// update uses when it scales touch X by device.height and touch Y by device.width.
		int mHeight = DRemberValue.device.width;
		int mWidth = DRemberValue.device.height;
		String tip = "点击输入框可更改购买鲜花数量。";

		input = "";
		flowers = 1;
		isshow = false;// 是否显示中
		iscanclick = true;

		// The two branches build the same widgets and differ only in where the panel's top-left
		// corner sits, (273,143) here or (64,255) below; every other position is derived from
		// backtopSprite or from the game size.
		if (mWidth >= mHeight) {
			backtopSprite = new XSprite(412, 68, new XColor(239, 239, 239));
			backtopSprite.x = 273;
			backtopSprite.y = 143;
			// Z 10001 puts the panel above the game scene; text and buttons sit one above it, and
			// the result overlays ten above that, so they cover the panel.
			backtopSprite.setZ(10001);
			sendFlower = 10086;

			backbottomSprite = new XSprite(412, 187, new XColor(251, 251, 251));
			backbottomSprite.x = 273;
			backbottomSprite.y = 211;
			backbottomSprite.setZ(backtopSprite.z);

			// Transparent strip that update redraws every frame with the sent-flower total.
			textFlowerSprite = new XSprite(412, 27, new XColor(0, 0, 0, 0));
			textFlowerSprite.x = backtopSprite.x + 36;
			textFlowerSprite.y = backbottomSprite.y + 20;
			textFlowerSprite.setZ(backbottomSprite.z + 1);

			textczSprite = new XSprite(44, 51, new XColor(0, 0, 0, 0));
			textczSprite.x = backtopSprite.x + 36;
			textczSprite.y = textFlowerSprite.y + textFlowerSprite.height + 20;
			textczSprite.setZ(backtopSprite.z + 1);

			// White 83x31 box whose label is replaced each frame by update with the current
			// flowers value, centered.
			flowerNumButton = new XButton(colorToBitmap(83, 31,
					new XColor(255, 255, 255)), null, "1", null, false, false,
					0, new XColor(0, 0, 0, 0));
			flowerNumButton.setX(textczSprite.x + textczSprite.width + 4);
			flowerNumButton.setY(textczSprite.y - 2);
			flowerNumButton.setZ(textczSprite.z + 1);
			flowerNumButton.setFade(1, 1);
			flowerNumButton.setVisible(true);

			// The bitmap is exactly as wide as the tip text measures at size 18, so the line is
			// not clipped.
			tipSprite = new XSprite((int) getAdvanceWidth(tip, 18), 21,
					new XColor(0, 0, 0, 0));
			tipSprite.x = textczSprite.x;
			tipSprite.y = flowerNumButton.getY() + flowerNumButton.height()
					+ 10;

			tipSprite.setZ(textczSprite.z);

			// Orange rectangle 4 px larger than the count box and shifted 2 px up and left, drawn
			// one Z below it, so it shows as a 2 px border.
			bacButtonYeSprite = new XSprite(flowerNumButton.width() + 4,
					flowerNumButton.height() + 4, new XColor(241, 123, 9));
			bacButtonYeSprite.x = flowerNumButton.getX() - 2;
			bacButtonYeSprite.y = flowerNumButton.getY() - 2;
			bacButtonYeSprite.setZ(textczSprite.z);

			textdSprite = new XSprite(23, 51, new XColor(0, 0, 0, 0));
			textdSprite.x = flowerNumButton.getX() + flowerNumButton.width() + 2;
			textdSprite.y = textczSprite.y;
			textdSprite.setZ(textczSprite.z);

			flowerBitSprite = new XSprite(
					XBitmap.ABitmap("system/newalone/flowers.png"));
			flowerBitSprite.x = textdSprite.x + textdSprite.width + 11;
			flowerBitSprite.y = textczSprite.y;
			flowerBitSprite.setZ(textczSprite.z);
			flowerBitSprite.fadeTo(1.0f, 1);
			flowerBitSprite.visible = true;

			textInfoSprite = new XSprite(184, 27, new XColor(0, 0, 0, 0));
			textInfoSprite.x = flowerBitSprite.x + flowerBitSprite.width + 11;
			textInfoSprite.y = textczSprite.y;
			textInfoSprite.setZ(textczSprite.z);

			// Fully transparent 89x53 image; the label drawn on draw1 further down is what makes
			// the button visible.
			buyNowButton = new XButton(colorToBitmap(89, 53, new XColor(0, 0,
					0, 0)), null, "立即购买", null, false, false, 0, new XColor(0,
					0, 0, 0));
			buyNowButton.setX(backtopSprite.x + 286);
			buyNowButton.setY(textczSprite.y + textczSprite.height + 20);
			buyNowButton.setZ(textczSprite.z);
			buyNowButton.setFade(1, 1);
			buyNowButton.setVisible(true);

			colseXButton = new XButton(
					XBitmap.ABitmap("system/newalone/close.png"), null, "",
					null, false, false, 1, new XColor(0, 0, 0, 0));
			// Integer division: with a 31 px wide close image, 31 / 3 * 2 = 20, so x = 273 + 412 -
			// 20 = 665 and the icon overhangs the panel's right edge by 11 px; y likewise rises a
			// third of its height above the top.
			colseXButton.setX(backtopSprite.x + backtopSprite.width
					- colseXButton.width() / 3 * 2);
			colseXButton.setY(backtopSprite.y - colseXButton.height() / 3);
			colseXButton.setZ(backtopSprite.z + 1);
			colseXButton.setFade(1, 1);

			buyFinalSpriteSuess = new XSprite(
					XBitmap.ABitmap("system/other/buysuess.png"));
			// Both result images are centered in the game area and start hidden; canleDialog makes
			// one of them visible.
			buyFinalSpriteSuess.x = (XVal.GWidth - buyFinalSpriteSuess.width) / 2;
			buyFinalSpriteSuess.y = (XVal.GHeight - buyFinalSpriteSuess.height) / 2;
			buyFinalSpriteSuess.setZ(textczSprite.z + 10);
			buyFinalSpriteSuess.visible = false;

			buyFinalSpriteFail = new XSprite(
					XBitmap.ABitmap("system/other/buyfail.png"));
			buyFinalSpriteFail.x = buyFinalSpriteSuess.x;
			buyFinalSpriteFail.y = buyFinalSpriteSuess.y;
			buyFinalSpriteFail.setZ(buyFinalSpriteSuess.z);
			buyFinalSpriteFail.visible = false;

			// Transparent hit area laid over the result image; multiplying before dividing keeps
			// the 286/540 ratio, e.g. GHeight 720 gives 205920 / 540 = 381, where 286 / 540 alone
			// would be 0.
			closeFinalButton = new XButton(colorToBitmap(183, 60, new XColor(0,
					0, 0, 0)), null, "", null, false, false, 1, new XColor(0,
					0, 0, 0));
			closeFinalButton.setX((XVal.GWidth - closeFinalButton.width()) / 2);
			closeFinalButton.setY(XVal.GHeight * 286 / 540);
			closeFinalButton.setZ(buyFinalSpriteFail.z + 1);
			closeFinalButton.setFade(1, 1);
			closeFinalButton.setVisible(false);
		} else if (mHeight > mWidth) {
			backtopSprite = new XSprite(412, 68, new XColor(239, 239, 239));
			backtopSprite.x = 64;
			backtopSprite.y = 255;
			backtopSprite.setZ(10001);
			sendFlower = 10010;

			backbottomSprite = new XSprite(412, 187, new XColor(251, 251, 251));
			backbottomSprite.x = backtopSprite.x;
			backbottomSprite.y = backtopSprite.y + backtopSprite.height;
			backbottomSprite.setZ(backtopSprite.z);

			textFlowerSprite = new XSprite(412, 27, new XColor(0, 0, 0, 0));
			textFlowerSprite.x = backtopSprite.x + 36;
			textFlowerSprite.y = backbottomSprite.y + 20;
			textFlowerSprite.setZ(backbottomSprite.z + 1);

			textczSprite = new XSprite(44, 51, new XColor(0, 0, 0, 0));
			textczSprite.x = backtopSprite.x + 36;
			textczSprite.y = textFlowerSprite.y + textFlowerSprite.height + 20;
			textczSprite.setZ(backtopSprite.z + 1);

			flowerNumButton = new XButton(colorToBitmap(83, 31,
					new XColor(255, 255, 255)), null, "1", null, false, false,
					0, new XColor(0, 0, 0, 0));
			flowerNumButton.setX(textczSprite.x + textczSprite.width + 4);
			flowerNumButton.setY(textczSprite.y - 2);
			flowerNumButton.setZ(textczSprite.z + 1);
			flowerNumButton.setFade(1, 1);
			flowerNumButton.setVisible(true);

			tipSprite = new XSprite((int) getAdvanceWidth(tip, 18), 21,
					new XColor(0, 0, 0, 0));
			tipSprite.x = textczSprite.x;
			tipSprite.y = flowerNumButton.getY() + flowerNumButton.height()
					+ 10;

			tipSprite.setZ(textczSprite.z);

			bacButtonYeSprite = new XSprite(flowerNumButton.width() + 4,
					flowerNumButton.height() + 4, new XColor(241, 123, 9));
			bacButtonYeSprite.x = flowerNumButton.getX() - 2;
			bacButtonYeSprite.y = flowerNumButton.getY() - 2;
			bacButtonYeSprite.setZ(textczSprite.z);

			textdSprite = new XSprite(23, 51, new XColor(0, 0, 0, 0));
			textdSprite.x = flowerNumButton.getX() + flowerNumButton.width() + 2;
			textdSprite.y = textczSprite.y;
			textdSprite.setZ(textczSprite.z);

			flowerBitSprite = new XSprite(
					XBitmap.ABitmap("system/newalone/flowers.png"));
			flowerBitSprite.x = textdSprite.x + textdSprite.width + 11;
			flowerBitSprite.y = textczSprite.y;
			flowerBitSprite.setZ(textczSprite.z);
			flowerBitSprite.fadeTo(1.0f, 1);
			flowerBitSprite.visible = true;

			textInfoSprite = new XSprite(184, 27, new XColor(0, 0, 0, 0));
			textInfoSprite.x = flowerBitSprite.x + flowerBitSprite.width + 11;
			textInfoSprite.y = textczSprite.y;
			textInfoSprite.setZ(textczSprite.z);

			buyNowButton = new XButton(colorToBitmap(89, 53, new XColor(0, 0,
					0, 0)), null, "立即购买", null, false, false, 0, new XColor(0,
					0, 0, 0));
			buyNowButton.setX(backtopSprite.x + 286);
			buyNowButton.setY(textczSprite.y + textczSprite.height + 20);
			buyNowButton.setZ(textczSprite.z);
			buyNowButton.setFade(1, 1);
			buyNowButton.setVisible(true);

			colseXButton = new XButton(
					XBitmap.ABitmap("system/newalone/close.png"), null, "",
					null, false, false, 1, new XColor(0, 0, 0, 0));
			colseXButton.setX(backtopSprite.x + backtopSprite.width
					- colseXButton.width() / 3 * 2);
			colseXButton.setY(backtopSprite.y - colseXButton.height() / 3);
			colseXButton.setZ(backtopSprite.z + 1);
			colseXButton.setFade(1, 1);

			buyFinalSpriteSuess = new XSprite(
					XBitmap.ABitmap("system/other/buysuess.png"));
			buyFinalSpriteSuess.x = (XVal.GWidth - buyFinalSpriteSuess.width) / 2;
			buyFinalSpriteSuess.y = (XVal.GHeight - buyFinalSpriteSuess.height) / 2;
			buyFinalSpriteSuess.setZ(textczSprite.z + 10);
			buyFinalSpriteSuess.visible = false;

			buyFinalSpriteFail = new XSprite(
					XBitmap.ABitmap("system/other/buyfail.png"));
			buyFinalSpriteFail.x = buyFinalSpriteSuess.x;
			buyFinalSpriteFail.y = buyFinalSpriteSuess.y;
			buyFinalSpriteFail.setZ(buyFinalSpriteSuess.z);
			buyFinalSpriteFail.visible = false;

			closeFinalButton = new XButton(colorToBitmap(183, 60, new XColor(0,
					0, 0, 0)), null, "", null, false, false, 1, new XColor(0,
					0, 0, 0));
			closeFinalButton.setX((XVal.GWidth - closeFinalButton.width()) / 2);
			closeFinalButton.setY(XVal.GHeight * 286 / 540);
			closeFinalButton.setZ(buyFinalSpriteFail.z + 1);
			closeFinalButton.setFade(1, 1);
			closeFinalButton.setVisible(false);
		}

		sendFlower = 10000;
		backtopSprite.drawText("充值", 33, 22, new XColor(92, 92, 92), 26, 0,
				new XColor(92, 92, 92));
		textczSprite.drawText("充值", 0, 0, new XColor(92, 92, 92), 23, 0,
				new XColor(92, 92, 92));
		textdSprite.drawText("朵", 0, 0, new XColor(92, 92, 92), 23, 0,
				new XColor(92, 92, 92));
		// Orange label on the buy button's transparent image, which is the only visible part of
		// that button.
		buyNowButton.draw1.drawText("立即购买", 0, 0,
				new XColor(255, 102, 0), 23, 0, new XColor(255, 102, 0));

		textInfoSprite.drawText("(1朵花=1元)", 0, 0, new XColor(255, 102, 0), 23,
				0, new XColor(92, 92, 92));
		tipSprite.drawText(tip, 0, 0, new XColor(255, 102, 0), 18, 0, new XColor(
				92, 92, 92));

		// The sent-flower line shows the stored total from DRemberValue.Folwers; canleDialog keeps
		// the two in step after a purchase.
		sendFlower = DRemberValue.Folwers;

		// 初始化输入窗口
		((OrgPlayerActivity) XVal.context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A Dialog has to be built on the UI thread; the null check keeps one dialog per
				// scene object if this runnable runs again.
				if (boxDialog == null) {
					boxDialog = new Cocos2dxEditBoxDialog(XVal.context,
							"输入要充值的鲜花数量", "", 5, 1, 4, 9);
				}
			}
		});
	}

	@Override
	public void dispose() {
		if (backtopSprite != null) {
			backtopSprite.dispose();
			backtopSprite = null;
		}

		if (backbottomSprite != null) {
			backbottomSprite.dispose();
			backbottomSprite = null;
		}

		if (textFlowerSprite != null) {
			textFlowerSprite.dispose();
			textFlowerSprite = null;
		}

		if (textczSprite != null) {
			textczSprite.dispose();
			textczSprite = null;
		}

		if (textdSprite != null) {
			textdSprite.dispose();
			textdSprite = null;
		}

		if (flowerBitSprite != null) {
			flowerBitSprite.dispose();
			flowerBitSprite = null;
		}

		if (flowerNumButton != null) {
			flowerNumButton.dispose();
			flowerNumButton = null;
		}

		if (buyNowButton != null) {
			buyNowButton.dispose();
			buyNowButton = null;
		}

		if (textInfoSprite != null) {
			textInfoSprite.dispose();
			textInfoSprite = null;
		}

		if (colseXButton != null) {
			colseXButton.dispose();
			colseXButton = null;
		}

		if (bacButtonYeSprite != null) {
			bacButtonYeSprite.dispose();
			bacButtonYeSprite = null;
		}

		if (tipSprite != null) {
			tipSprite.dispose();
			tipSprite = null;
		}

		if (closeFinalButton != null) {
			closeFinalButton.dispose();
			closeFinalButton = null;
		}

		if (buyFinalSpriteFail != null) {
			buyFinalSpriteFail.dispose();
			buyFinalSpriteFail = null;
		}

		if (buyFinalSpriteSuess != null) {
			buyFinalSpriteSuess.dispose();
			buyFinalSpriteSuess = null;
		}
	}

	@Override
	public void update() {
		// Redrawn every frame while the dialog is closed so the line follows sendFlower, which
		// canleDialog changes after a purchase.
		if (textFlowerSprite != null && !isshow) {
			textFlowerSprite.clearBitmap();
			textFlowerSprite.drawText("您已送过 " + sendFlower + " 朵鲜花", 0, 0,
					new XColor(92, 92, 92), 23, 0, new XColor(92, 92, 92));
			textFlowerSprite.updateBitmap();
		}

		// Raw touch pixels are scaled to game coordinates, e.g. GWidth 960 and device.height 1920
		// map TouchX 1000 to 500; a press outside the panel, from backtop's top edge to
		// backbottom's bottom edge, leaves the scene.
		if (XInput.OnTouchDown
				&& iscanclick
				&& (XInput.TouchX * XVal.GWidth / DRemberValue.device.height < backtopSprite.x
						|| XInput.TouchX * XVal.GWidth / DRemberValue.device.height > backtopSprite.x
								+ backtopSprite.width
						|| XInput.TouchY * XVal.GHeight
								/ DRemberValue.device.width < backtopSprite.y || XInput.TouchY
						* XVal.GHeight / DRemberValue.device.width > backbottomSprite.y
						+ backbottomSprite.height)) {
			// Clearing the touch flags keeps the new XSGame from seeing this same press on its
			// first frame.
			XInput.OnTouchDown = false;
			XInput.OnTouchUp = false;
			// Each exit disposes and then returns, since the code further down reads fields that
			// dispose has just set to null.
			dispose();
			XVal.scene = new XSGame();
			return;
		}

		if (iscanclick && XInput.BackButton) {
			XInput.BackButton = false;
			dispose();
			XVal.scene = new XSGame();
			return;
		}

		// Only the close hit area is checked here; hiding both images and the button returns the
		// panel to its normal state.
		if (buyFinalSpriteFail.visible || buyFinalSpriteSuess.visible) {
			// 显示成功与否的结果
			if (closeFinalButton != null) {
				if (closeFinalButton.isClick()) {
					closeFinalButton.setVisible(false);
					buyFinalSpriteFail.visible = false;
					buyFinalSpriteSuess.visible = false;
					iscanclick = true;
				}
			}
		}

		// While the dialog is open, flowers may be changing on the UI thread, so the label is
		// redrawn only after the dialog sets isshow false.
		if (!isshow) {
			flowerNumButton.draw1.clearBitmap();
			// Centers the number: if "12" measures 26 px at size 23, x = (83 - 26) / 2 = 28,
			// truncated to int.
			flowerNumButton.draw1.drawText(flowers + "",
					(int) ((flowerNumButton.width() - getAdvanceWidth(flowers
							+ "", 23)) / 2), 2, new XColor(92, 92, 92), 23, 0,
					new XColor(92, 92, 92));
			flowerNumButton.draw1.updateBitmap();
		}

		// 点击输入框弹出输入框
		if (flowerNumButton != null && flowerNumButton.isClick()
				&& iscanclick && !isshow) {
			// Set before the show is posted, so the frames that run before the dialog appears
			// already skip the buttons and the label redraw.
			isshow = true;

			((OrgPlayerActivity) XVal.context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					boxDialog.show();
				}
			});
		}

		// 关闭按钮
		if (colseXButton != null && colseXButton.isClick() && !isshow
				&& iscanclick) {
			dispose();
			XVal.scene = new XSGame();
			return;
		}

		// flowers > 0 keeps a zero count from being sent to payment.
		if (buyNowButton != null && buyNowButton.isClick() && !isshow
				&& flowers > 0 && iscanclick) {
			// Cleared before the payment is posted, so clicks in later frames cannot start a
			// second payment while this one runs.
			iscanclick = false;
			((Activity) XVal.context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Gets this scene, which gives the payment code an object whose canleDialog it
					// can call with the outcome.
					Aplayinfo pay = new Aplayinfo(ChongZhi.this);
					pay.alipay(flowers);
				}
			});
		}
	}

	/**
	 * Takes a payment outcome: shows msg as a toast if it has text, treats succ 0 as success and
	 * any other value as failure, then shows the matching overlay with its close button and
	 * re-enables clicks.
	 */
	public void canleDialog(String msg, int succ) {
		if (msg != null && !msg.isEmpty()) {
			mTast.showToast(XVal.context, msg);
		}
		if (succ == 0) {
			// When the two are equal, the first call passes the same number. Either way, the value
			// written is DRemberValue.Folwers with this purchase added. With Folwers 5 and
			// flowers 3, it writes 8; then Folwers and sendFlower become 8 and flowers resets to 1.
			if (sendFlower == DRemberValue.Folwers) {
				MyUtils.writeFlowers(sendFlower + flowers, XGameValue.mer_order_id);
			} else {
				MyUtils.writeFlowers(DRemberValue.Folwers + flowers,
						XGameValue.mer_order_id);
			}

			// On success the stored total grows by the bought amount, the sent-flower line follows
			// it, and the next purchase starts from 1.
			buyFinalSpriteSuess.visible = true;
			DRemberValue.Folwers += flowers;
			sendFlower = DRemberValue.Folwers;
			flowers = 1;

		} else {
			// On failure only the overlay changes; flowers keeps its value, so the same amount can
			// be bought again.
			buyFinalSpriteFail.visible = true;
		}
		closeFinalButton.setVisible(true);

		iscanclick = true;
	}

	/**
	 * Builds a width x height bitmap filled with cl; a colour with alpha 0 gives a fully
	 * transparent image, which the buy and result-close buttons use as invisible hit areas.
	 */
	private Bitmap colorToBitmap(int width, int height, XColor cl) {
		Bitmap bitmap = XBitmap.CBitmap(width, height);
		if (cl != null) {
			Canvas canvas = new Canvas(bitmap);
			Paint mPaint = new Paint();
			mPaint.setColor(cl.CColor());
			canvas.drawRect(new Rect(0, 0, width, height), mPaint);
		}
		return bitmap;
	}

	/**
	 * Builds a cancellable spinner dialog on the given context and shows it at once.
	 */
	private void initDialig(Context mContext) {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setTitle("示例游戏中心");
		progressDialog.setMessage("支付中...");
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}

	/**
	 * Width in pixels that s takes at text size font, used to size tipSprite and to center the
	 * count label.
	 */
	private float getAdvanceWidth(String s, int font) {
		Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextSize(font);
		mTextPaint.setColor(Color.WHITE);
		return mTextPaint.measureText(s);
	}

	/**
	 * Full-screen dialog with a title, one edit field and an OK button; the constructor only
	 * stores settings and onCreate turns them into views, input type, return key and length limit.
	 */
	class Cocos2dxEditBoxDialog extends Dialog {
		/**
		 * Codes accepted for pInputMode, pInputFlag and pReturnType; the switches in onCreate map
		 * each one to Android InputType or EditorInfo flags.
		 */
		private final int kEditBoxInputModeAny = 0;
		private final int kEditBoxInputModeEmailAddr = 1;
		private final int kEditBoxInputModeNumeric = 2;
		private final int kEditBoxInputModePhoneNumber = 3;
		private final int kEditBoxInputModeUrl = 4;
		private final int kEditBoxInputModeDecimal = 5;
		private final int kEditBoxInputModeSingleLine = 6;

		private final int kEditBoxInputFlagPassword = 0;
		private final int kEditBoxInputFlagSensitive = 1;
		private final int kEditBoxInputFlagInitialCapsWord = 2;
		private final int kEditBoxInputFlagInitialCapsSentence = 3;
		private final int kEditBoxInputFlagInitialCapsAllCharacters = 4;

		private final int kKeyboardReturnTypeDefault = 0;
		private final int kKeyboardReturnTypeDone = 1;
		private final int kKeyboardReturnTypeSend = 2;
		private final int kKeyboardReturnTypeSearch = 3;
		private final int kKeyboardReturnTypeGo = 4;
		private final String mTitle;

		private final String mMessage;
		private final int mInputMode;

		private final int mInputFlag;
		private final int mReturnType;
		private final int mMaxLength;
		private TextView mTextViewTitle;
		private EditText mInputEditText;
		private Button mButtonOK;

		/**
		 * Both parts are computed in onCreate and ORed together for setInputType.
		 */
		private int mInputModeContraints;
		private int mInputFlagConstraints;

		private boolean mIsMultiline;

		public Cocos2dxEditBoxDialog(Context pContext, String pTitle,
				String pMessage, int pInputMode, int pInputFlag,
				int pReturnType, int pMaxLength) {
			// The translucent full-screen theme drops the title bar, so the window's own dim
			// background shows behind the views.
			super(pContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			this.mTitle = pTitle;
			this.mMessage = pMessage;
			this.mInputMode = pInputMode;
			this.mInputFlag = pInputFlag;
			this.mReturnType = pReturnType;
			this.mMaxLength = pMaxLength;
		}

		@Override
		protected void onCreate(final Bundle pSavedInstanceState) {
			super.onCreate(pSavedInstanceState);

			// 0x80000000 is black with alpha 0x80, 128 of 255, so the game shows through about
			// half dimmed.
			this.getWindow().setBackgroundDrawable(new ColorDrawable(0x80000000));

			final LinearLayout layout = new LinearLayout(this.getContext());
			layout.setOrientation(LinearLayout.VERTICAL);
			final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

			this.mTextViewTitle = new TextView(this.getContext());
			final LinearLayout.LayoutParams textviewParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textviewParams.leftMargin = textviewParams.rightMargin = this
					.convertDipsToPixels(10);
			this.mTextViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			layout.addView(this.mTextViewTitle, textviewParams);

			LinearLayout childLayout = new LinearLayout(this.getContext());
			childLayout.setOrientation(LinearLayout.HORIZONTAL);
			final LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			this.mInputEditText = new EditText(this.getContext());
			final LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			editTextParams.leftMargin = editTextParams.rightMargin = this
					.convertDipsToPixels(10);
			// Weight 1 lets the edit field take all the width the OK button does not use.
			editTextParams.weight = 1;
			childLayout.addView(this.mInputEditText, editTextParams);

			this.mButtonOK = new Button(this.getContext());
			this.mButtonOK.setText("确定");

			this.mButtonOK.setOnClickListener(new OnClickListener());
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			buttonParams.leftMargin = this.convertDipsToPixels(0);
			buttonParams.rightMargin = this.convertDipsToPixels(10);
			childLayout.addView(this.mButtonOK, buttonParams);

			layout.addView(childLayout, childLayoutParams);

			this.setContentView(layout, layoutParams);

			this.getWindow()
					.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			this.mTextViewTitle.setText(this.mTitle);
			this.mInputEditText.setText(this.mMessage);

			// GO is added first and the options are re-read, so every return-type case below ORs
			// onto a value that already includes it.
			int oldImeOptions = this.mInputEditText.getImeOptions();
			this.mInputEditText.setImeOptions(oldImeOptions
					| EditorInfo.IME_ACTION_GO);
			oldImeOptions = this.mInputEditText.getImeOptions();

			// Init passes mode 5, the decimal code, which gives a plain number keyboard.
			switch (this.mInputMode) {
			case kEditBoxInputModeAny:
				this.mInputModeContraints = InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_FLAG_MULTI_LINE;
				break;
			case kEditBoxInputModeEmailAddr:
				this.mInputModeContraints = InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
				break;
			case kEditBoxInputModeNumeric:
				this.mInputModeContraints = InputType.TYPE_CLASS_NUMBER
						| InputType.TYPE_NUMBER_FLAG_SIGNED;
				break;
			case kEditBoxInputModePhoneNumber:
				this.mInputModeContraints = InputType.TYPE_CLASS_PHONE;
				break;
			case kEditBoxInputModeUrl:
				this.mInputModeContraints = InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_URI;
				break;
			case kEditBoxInputModeDecimal:
				this.mInputModeContraints = InputType.TYPE_CLASS_NUMBER;
				break;
			case kEditBoxInputModeSingleLine:
				this.mInputModeContraints = InputType.TYPE_CLASS_TEXT;
				break;
			default:
				break;
			}

			if (this.mIsMultiline) {
				this.mInputModeContraints |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
			}

			this.mInputEditText.setInputType(this.mInputModeContraints
					| this.mInputFlagConstraints);

			// Init passes flag 1, the sensitive code, which turns off suggestions.
			switch (this.mInputFlag) {
			case kEditBoxInputFlagPassword:
				this.mInputFlagConstraints = InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD;
				break;
			case kEditBoxInputFlagSensitive:
				this.mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
				break;
			case kEditBoxInputFlagInitialCapsWord:
				this.mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
				break;
			case kEditBoxInputFlagInitialCapsSentence:
				this.mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
				break;
			case kEditBoxInputFlagInitialCapsAllCharacters:
				this.mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
				break;
			default:
				break;
			}

			// Applies the final mode and flag bits together.
			this.mInputEditText.setInputType(this.mInputFlagConstraints
					| this.mInputModeContraints);

			// Init passes return type 4, so the return key acts as GO.
			switch (this.mReturnType) {
			case kKeyboardReturnTypeDefault:
				this.mInputEditText.setImeOptions(oldImeOptions
						| EditorInfo.IME_ACTION_NONE);
				break;
			case kKeyboardReturnTypeDone:
				this.mInputEditText.setImeOptions(oldImeOptions
						| EditorInfo.IME_ACTION_DONE);
				break;
			case kKeyboardReturnTypeSend:
				this.mInputEditText.setImeOptions(oldImeOptions
						| EditorInfo.IME_ACTION_SEND);
				break;
			case kKeyboardReturnTypeSearch:
				this.mInputEditText.setImeOptions(oldImeOptions
						| EditorInfo.IME_ACTION_SEARCH);
				break;
			case kKeyboardReturnTypeGo:
				this.mInputEditText.setImeOptions(oldImeOptions
						| EditorInfo.IME_ACTION_GO);
				break;
			default:
				this.mInputEditText.setImeOptions(oldImeOptions
						| EditorInfo.IME_ACTION_NONE);
				break;
			}

			// Init passes 9: the longest entry, 999999999, is still below Integer.MAX_VALUE
			// 2147483647, so parsing digits cannot overflow.
			if (this.mMaxLength > 0) {
				this.mInputEditText
						.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								this.mMaxLength) });
			}

			// Created on the UI thread inside onCreate, so the runnable runs there 200 ms later,
			// after onCreate has returned, then focuses the field, moves the caret to the end and
			// asks for the keyboard.
			Handler initHandler = new Handler();
			initHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Cocos2dxEditBoxDialog.this.mInputEditText.requestFocus();
					Cocos2dxEditBoxDialog.this.mInputEditText
							.setSelection(Cocos2dxEditBoxDialog.this.mInputEditText
									.length());
					openKeyboard();
				}
			}, 200);

			mInputEditText.addTextChangedListener(new TextWatcher() { // 监听文本信息
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							System.out.println("cc  " + s + " " + start + " "
									+ before + " " + count);
							// Any change whose text starts with "0" empties the field, so "0" or
							// "012" cannot be entered; the setText("") call fires again with count
							// 0, which stops the recursion.
							if (count >= 1) {
								if (s.toString().subSequence(0, 1)
										.equals("0")) {
									mInputEditText.setText("");
								}
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
						}
					});
			this.mInputEditText
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(final TextView v,
								final int actionId, final KeyEvent event) {
							boolean ret = false;
							// Accepts any IME action such as GO, or a key-down event arriving with
							// IME_NULL (0) from a hardware enter key.
							if (actionId != EditorInfo.IME_NULL
									|| (actionId == 0 && event != null && event
											.getAction() == KeyEvent.ACTION_DOWN)) {
								input = mInputEditText.getText()
										.toString();
								try {
									// An empty or unparsable field shows a toast and falls back to
									// 1, yet the dialog still closes, unlike the OK button.
									flowers = Integer.valueOf(input);
								} catch (NumberFormatException e) {
									mTast.showToast(XVal.context,
											"输入的数字不合法");
									flowers = 1;
								}
								isshow = false;
								// Resets the field; onStart overwrites it with flowers again on
								// the next show.
								mInputEditText.setText("1");
								closeKeyboard();
								Cocos2dxEditBoxDialog.this.dismiss();
								// Returning true marks the action as handled.
								ret = true;
							}

							return ret;
						}
					});
		}

		/**
		 * Rounds dp times screen density, e.g. 10 dp at density 1.5 gives 15 px, at 2.0 gives 20
		 * px.
		 */
		private int convertDipsToPixels(final float pDIPs) {
			final float scale = this.getContext().getResources()
					.getDisplayMetrics().density;

			return Math.round(pDIPs * scale);
		}

		private void openKeyboard() {
			InputMethodManager imm = (InputMethodManager) this.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Asks the input method service to show the soft keyboard for the edit field.
			imm.showSoftInput(mInputEditText, 0);
		}

		private void closeKeyboard() {
			InputMethodManager imm = (InputMethodManager) this.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard through the edit field's window token before the dialog is
			// dismissed.
			imm.hideSoftInputFromWindow(
					mInputEditText.getWindowToken(), 0);
		}

		@Override
		protected void onStart() {
			super.onStart();
			// Each show refills the field with the current count, so it opens with the last value
			// entered, or 1 after a purchase.
			this.mInputEditText.setText(flowers + "");
		}

		/**
		 * Parses the field into flowers; on success clears isshow and closes, on bad input keeps
		 * the dialog open with the field reset to 1.
		 */
		class OnClickListener implements View.OnClickListener {
			@Override
			public void onClick(final View v) {
				input = Cocos2dxEditBoxDialog.this.mInputEditText
						.getText().toString();
				try {
					flowers = Integer.valueOf(input);
				} catch (NumberFormatException e) {
					// Also reached for an empty field, since parsing "" throws
					// NumberFormatException.
					mTast.showToast(XVal.context,
							"输入的数字不合法,请重新输入");
					flowers = 1;
					Cocos2dxEditBoxDialog.this.mInputEditText.setText("1");
					// Returning here leaves isshow true, so the scene keeps waiting for a valid
					// entry.
					return;
				}
				isshow = false;
				closeKeyboard();
				Cocos2dxEditBoxDialog.this.dismiss();
			}
		}
	}
}
