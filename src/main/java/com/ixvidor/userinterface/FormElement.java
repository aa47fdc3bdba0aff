/*
 * Serializable base for form elements passed to SelectAction.onSelect.
 */
package com.ixvidor.userinterface;

import java.io.Serializable;

public class FormElement implements Serializable {
	/**
	 * 表单元素基类
	 */

	public FormElement() {
	}

}
