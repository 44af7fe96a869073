package com.skplanet.tmap;

/**
 * Told by AroundusOverlay when a tap lands on its icon, with the icon's screen position.
 */
public interface OnPointTabUpListener {
	public void OnPoint(int x, int y);
}
