package com.ixvidor.view.dialog;

/**
 * Design size of the current screen layout: UiDataLoader.readView sets 800x480 or 240x320, and
 * the widgets scale their design coordinates from it to GameView's layout size.
 */
public final class ScreenInfo {
	public static int width = 800;
	public static int height = 480;
}
