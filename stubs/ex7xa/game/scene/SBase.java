package ex7xa.game.scene;

/** Stand-in for the game engine's scene base: the engine calls Init once, then update every frame. */
public abstract class SBase {
	public abstract void Init();

	public abstract void update();

	public abstract void dispose();
}
