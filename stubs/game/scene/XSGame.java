package game.scene;

import ex7xa.game.scene.SBase;

/** Stand-in for the host game's main scene, which the recharge scene returns to. */
public class XSGame extends SBase {
	@Override
	public void Init() {
	}

	@Override
	public void update() {
	}

	@Override
	public void dispose() {
	}
}
