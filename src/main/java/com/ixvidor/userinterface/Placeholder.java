/*
 * Empty serializable type with no fields or behaviour of its own.
 */
package com.ixvidor.userinterface;

import java.io.Serializable;

public final class Placeholder implements Serializable {
	/**
	 * 占位符
	 */

	public Placeholder() {
	}

}
