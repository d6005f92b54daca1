package es7xa.rt;

import android.graphics.Color;

/** Stand-in for the game engine's colour (the engine is not available here). */
public class XColor {
	public int R, G, B, A;

	public XColor(int r, int g, int b) {
		this(r, g, b, 255);
	}

	public XColor(int r, int g, int b, int a) {
		R = r;
		G = g;
		B = b;
		A = a;
	}

	public int CColor() {
		return Color.argb(A, R, G, B);
	}
}
