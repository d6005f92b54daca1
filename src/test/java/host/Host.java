/*
 * Plays the device and the engine loop for Robolectric tests: it fakes external storage, pumps the
 * main looper, feeds single-frame taps to the current scene, reads private fields by reflection
 * and searches view trees. All of it is static and works on shared state (XInput, XVal.scene, the
 * main looper), so XVal.scene must be set before tap is used.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.sdk.platform.GamePushAdsService;

import es7xa.rt.XInput;
import es7xa.rt.XVal;

import java.lang.reflect.Field;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The host's part (device, main loop, touches) that the example and the tests play. */
public class Host {

    /** An SD card that is mounted, with freeMb megabytes free. */
    public static void sdCard(int freeMb) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // ShadowStatFs uses 4096-byte blocks, so 256 blocks make 1 MB; 512 MB gives 131072 blocks,
        // used for total, free and available alike.
        int blocks = freeMb * 256;
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
    }

    /** Runs the main loop until done holds; fails after 15 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock, because work on other threads moves in real time, not on the
        // looper's fake clock.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the main-looper tasks that are due now; the sleep lets background threads get
            // on before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** One engine frame with a tap at (x, y) in game units. */
    public static void tap(int x, int y) {
        XInput.TouchX = x;
        XInput.TouchY = y;
        // Down and up are both set for exactly one frame, so an isClick check in that frame sees
        // the touch and the next frame does not.
        XInput.OnTouchDown = XInput.OnTouchUp = true;
        XVal.scene.update();
        XInput.OnTouchDown = XInput.OnTouchUp = false;
        // Runs what the frame posted to the main looper, such as a dialog or toast, so callers can
        // inspect it at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared on the runtime class itself, not inherited
        // ones; a wrong name throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        // The cast is unchecked, so a wrong type shows up as a ClassCastException where the caller
        // assigns the result.
        return (T) field.get(owner);
    }

    /** The push-ad service's task set for the open hour (null until the settings are read), run when it comes. */
    public static TimerTask openTask(GamePushAdsService service) {
        try {
            // A reflective failure becomes an AssertionError, so callers need not declare it.
            return field(service, "openTask");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The first view of the given type under root. */
    public static <T extends View> T find(View root, Class<T> type) {
        // Depth-first in child order, with root itself tested first; null when nothing under root
        // matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
