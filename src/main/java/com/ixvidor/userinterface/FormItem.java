/*
 * Form entry whose getType code picks the widget UIActivity builds.
 */
package com.ixvidor.userinterface;

import java.io.Serializable;

public interface FormItem extends Serializable {
	/**
	 * 表单项
	 */
	int getType();

}
