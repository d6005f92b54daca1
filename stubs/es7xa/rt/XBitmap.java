package es7xa.rt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for the game engine's bitmap loader: reads the app's assets, makes blank bitmaps. */
public class XBitmap {

	public static Bitmap ABitmap(String path) {
		try {
			InputStream in = XVal.context.getAssets().open(path);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("missing asset " + path, e);
		}
	}

	public static Bitmap CBitmap(int width, int height) {
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}
}
