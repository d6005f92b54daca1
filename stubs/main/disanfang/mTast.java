package main.disanfang;

import android.content.Context;
import android.widget.Toast;

/** Stand-in for the host app's toast helper. */
public class mTast {
	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
