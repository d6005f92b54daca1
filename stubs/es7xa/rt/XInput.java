package es7xa.rt;

/** Stand-in for the game engine's input state; the host feeds touches and the back key in here. */
public class XInput {
	public static boolean OnTouchDown;
	public static boolean OnTouchUp;
	public static int TouchX;
	public static int TouchY;
	public static boolean BackButton;
}
