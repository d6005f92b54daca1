package es7xa.rt;

import android.content.Context;

import ex7xa.game.scene.SBase;

/** Stand-in for the game engine's globals: the host context, the running scene and the game size. */
public class XVal {
	public static Context context;
	public static SBase scene;
	public static int GWidth;
	public static int GHeight;
}
