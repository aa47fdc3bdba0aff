/*
 * Holds the frame count that MessageBox.render shows and decrements.
 */
package com.ixvidor.view.dialog;

final class Countdown {

	private MessageBox owner;
	int framesLeft;

	public Countdown(MessageBox owner, int frames) {
		this.owner = owner;
		framesLeft = frames;
	}

}
