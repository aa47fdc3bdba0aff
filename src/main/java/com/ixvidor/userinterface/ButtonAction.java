/*
 * Callback the form runs when one of its buttons is pressed.
 */
package com.ixvidor.userinterface;

import java.io.Serializable;

public abstract class ButtonAction implements Serializable {
	public abstract void onPress(ButtonItem button);
}
