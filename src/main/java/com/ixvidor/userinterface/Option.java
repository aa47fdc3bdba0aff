/*
 * Empty serializable type used as the element type of SelectItem handler arrays.
 */
package com.ixvidor.userinterface;

import java.io.Serializable;

public final class Option implements Serializable {
	/**
	 * 选项
	 */

	public Option() {
	}

}
