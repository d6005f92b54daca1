/*
 * Drives the recharge scene ChongZhi by calling Init and update directly and faking taps through
 * Host, then reads its private sprites by reflection. The tests check the flower text, the count
 * dialog, the buy result images and the three ways back to XSGame. Engine and host values are
 * static and shared, so setUp resets each one the scene reads. Every test then starts from a fresh
 * portrait scene with 5 flowers given and the stub billing set to answer unpaid.
 */
package game.scene.newAlone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import es7xa.rt.XButton;
import es7xa.rt.XInput;
import es7xa.rt.XSprite;
import es7xa.rt.XVal;
import game.scene.XSGame;
import host.Host;
import main.alipay.Aplayinfo;
import main.box.data.DRemberValue;
import main.rbrs.XGameValue;
import main.test.opalyer.OrgPlayerActivity;
import main.zhangyue.MyUtils;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The recharge scene driven frame by frame as its engine would, on a 960 x 540 game. */
@RunWith(RobolectricTestRunner.class)
public class ChongZhiTest {
    private ChongZhi scene;
    private Dialog dialog;
    /**
     * The latest dialog and the first EditText in it; both are set only by openDialog.
     */
    private EditText field;

    @Before
    public void setUp() {
        // Set first, because the stub XBitmap reads assets through XVal.context.
        XVal.context = Robolectric.buildActivity(OrgPlayerActivity.class).setup().get();
        XVal.GWidth = 960;
        XVal.GHeight = 540;
        // Statics outlive a test, so the back key, the flower count and the paid flag are reset
        // before each one.
        XInput.BackButton = false;
        DRemberValue.Folwers = 5;
        Aplayinfo.setPaid(false);
        // Portrait device, 540 wide and 960 high.
        start(540, 960);
    }

    /**
     * Builds a new scene for the given device size and runs its first frame; it replaces any
     * earlier scene without disposing it.
     */
    private void start(int deviceWidth, int deviceHeight) {
        DRemberValue.device.width = deviceWidth;
        DRemberValue.device.height = deviceHeight;
        scene = new ChongZhi();
        // Host.tap updates XVal.scene, so taps reach this scene only after this line.
        XVal.scene = scene;
        scene.Init();
        scene.update();
    }

    /**
     * Returns null once the scene has set that field to null, which the exit test relies on.
     */
    private XSprite sprite(String name) throws ReflectiveOperationException {
        return Host.field(scene, name);
    }

    private String count() throws ReflectiveOperationException {
        // The texts drawn on the count button's sprite since its last clear, as a list string such
        // as "[1]".
        return ((XButton) Host.field(scene, "flowerNumButton")).draw1.texts.toString();
    }

    private void openDialog() {
        // Expected to hit the count button, which opens the dialog on the same frame; Host.tap
        // then idles the looper so it is showing.
        Host.tap(397, 290);
        dialog = ShadowDialog.getLatestDialog();
        field = Host.find(dialog.getWindow().getDecorView(), EditText.class);
    }

    private void enter(String text) {
        field.setText(text);
        // Clicks the first Button found in the dialog's view tree, then runs a frame so the scene
        // can redraw the count.
        Host.find(dialog.getWindow().getDecorView(), Button.class).performClick();
        scene.update();
    }

    @Test
    public void panelShowsTheFlowersGivenAndTheDialogSetsTheCount() throws Exception {
        assertEquals("[您已送过 5 朵鲜花]", sprite("textFlowerSprite").texts.toString());
        assertEquals("[1]", count());
        // The panel's x follows the device shape: 273 for the 540 x 960 device, and 64 after the
        // restart below as 960 x 540.
        assertEquals(273, sprite("backtopSprite").x);
        openDialog();
        assertTrue(dialog.isShowing());
        enter("3");
        assertFalse(dialog.isShowing());
        assertEquals("[3]", count());

        start(960, 540);
        assertEquals(64, sprite("backtopSprite").x);
    }

    @Test
    public void dialogRefusesWhatIsNotANumber() throws Exception {
        openDialog();
        enter("abc");
        assertEquals("输入的数字不合法,请重新输入", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("1", field.getText().toString());

        // A value with a leading zero is emptied by the field itself as soon as it is set, without
        // any confirm.
        field.setText("07");
        assertEquals("", field.getText().toString());

        field.setText("x");
        // The keyboard's Go action acts differently from the button: on bad input it shows a
        // shorter message and also closes the dialog.
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("输入的数字不合法", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // The count is redrawn only on a frame, so one is run before checking that it stayed 1.
        scene.update();
        assertEquals("[1]", count());
    }

    @Test
    public void unpaidBuyShowsTheFailureImageUntilClosed() throws Exception {
        openDialog();
        enter("3");
        // Expected to hit the buy button; the stub Aplayinfo answers through scene.canleDialog
        // with code 1 when unpaid.
        Host.tap(600, 370);
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertTrue(sprite("buyFinalSpriteFail").visible);
        assertFalse(sprite("buyFinalSpriteSuess").visible);
        // An unpaid buy leaves the given flowers at 5.
        assertEquals(5, DRemberValue.Folwers);
        Host.tap(480, 310);
        assertFalse(sprite("buyFinalSpriteFail").visible);
    }

    @Test
    public void paidBuyShowsSuccessAndAddsTheFlowers() throws Exception {
        Aplayinfo.setPaid(true);
        openDialog();
        enter("3");
        Host.tap(600, 370);
        assertTrue(sprite("buyFinalSpriteSuess").visible);
        // 5 given before plus the 3 bought gives 8, written both to DRemberValue and to the
        // MyUtils store.
        assertEquals(8, DRemberValue.Folwers);
        assertEquals(8, MyUtils.flowers);
        // The stub makes a new order id per payment, so this ties the stored order to this buy.
        assertEquals(XGameValue.mer_order_id, MyUtils.orderId);
        // The flower text is redrawn on the next frame, not within the tap.
        scene.update();
        assertEquals("[您已送过 8 朵鲜花]", sprite("textFlowerSprite").texts.toString());
    }

    @Test
    public void closeButtonBackAndATapOutsideLeaveForTheGame() throws Exception {
        for (String way : Arrays.asList("close", "back", "outside")) {
            // A fresh scene for each way, since every way ends the scene.
            start(540, 960);
            // Kept before leaving so its bitmap can still be checked once the scene has dropped
            // it.
            XSprite panel = sprite("backtopSprite");
            if (way.equals("close")) {
                Host.tap(660, 150);
            } else if (way.equals("back")) {
                // Read on the next update; it is left true for the rest of the loop.
                XInput.BackButton = true;
                scene.update();
            } else {
                Host.tap(100, 100);
            }
            // The way string names which exit failed.
            assertTrue(way, XVal.scene instanceof XSGame);
            assertNull(way, panel.bitmap);
            assertNull(way, sprite("backtopSprite"));
        }
    }
}
