/*
 * Wraps one sprite, draw1, made from the normal bitmap alone; each accessor reads or writes it.
 */
package es7xa.rt;

import android.graphics.Bitmap;

/** Stand-in for the game engine's button: a sprite that reports a touch from XInput inside it. */
public class XButton {
	public XSprite draw1;

	public XButton(Bitmap normal, Bitmap pressed, String text, Object viewport, boolean a, boolean b,
			int type, XColor textColor) {
		draw1 = new XSprite(normal);
	}

	public boolean isClick() {
		return draw1.visible && XInput.OnTouchDown && XInput.TouchX >= getX() && XInput.TouchX < getX() + width()
				&& XInput.TouchY >= getY() && XInput.TouchY < getY() + height();
	}

	public void setX(int x) {
		draw1.x = x;
	}

	public void setY(int y) {
		draw1.y = y;
	}

	public void setZ(int z) {
		draw1.setZ(z);
	}

	public int getX() {
		return draw1.x;
	}

	public int getY() {
		return draw1.y;
	}

	public int width() {
		return draw1.width;
	}

	public int height() {
		return draw1.height;
	}

	public void setFade(float to, int frames) {
		draw1.fadeTo(to, frames);
	}

	public void setVisible(boolean visible) {
		draw1.visible = visible;
	}

	public void dispose() {
		draw1.dispose();
	}
}
