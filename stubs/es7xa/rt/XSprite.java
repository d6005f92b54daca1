package es7xa.rt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game engine's sprite: a mutable bitmap with a place, a depth and visibility.
 * No renderer draws it here; texts keeps what drawText drew since the last clearBitmap.
 */
public class XSprite {
	public Bitmap bitmap;
	public int x, y, z;
	public int width, height;
	public boolean visible = true;
	public float opacity = 1;
	public final List<String> texts = new ArrayList<String>();

	public XSprite(Bitmap bitmap) {
		this.bitmap = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}

	public XSprite(int width, int height, XColor color) {
		this(XBitmap.CBitmap(width, height));
		bitmap.eraseColor(color.CColor());
	}

	public void setZ(int z) {
		this.z = z;
	}

	public void fadeTo(float to, int frames) {
		opacity = to;
	}

	public void drawText(String text, int x, int y, XColor color, int size, int outline, XColor outlineColor) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color.CColor());
		paint.setTextSize(size);
		new Canvas(bitmap).drawText(text, x, y + size, paint);
		texts.add(text);
	}

	public void clearBitmap() {
		bitmap.eraseColor(Color.TRANSPARENT);
		texts.clear();
	}

	/** The engine uploads the bitmap to its renderer here; there is none. */
	public void updateBitmap() {
	}

	public void dispose() {
		bitmap.recycle();
		bitmap = null;
	}
}
