/*
 * Callback invoked with the SelectItem whose spinner selection changed.
 */
package com.ixvidor.userinterface;

import java.io.Serializable;

public abstract class SelectAction implements Serializable {
	/**
	 * 选择行为
	 */
	public abstract void onSelect(FormElement item);

}
