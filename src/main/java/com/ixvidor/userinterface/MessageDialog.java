/*
 * Holds a message and shows it through the running UIActivity's dialog 1. showMessage publishes
 * the title and body to static fields, which UIActivity reads when it creates or prepares that
 * dialog.
 */
package com.ixvidor.userinterface;

import android.widget.Toast;

import java.io.Serializable;

public final class MessageDialog implements Serializable {
	public static String messageTitle = "";
	public static String messageBody = "";

	private String title = null;
	private String body = null;
	private Option option = null;
	private Singleton sentinel = null;
	private Toast toast = null;

	/**
	 * @param title 标题
	 * @param body 内容
	 * @param sentinel 哨兵
	 */
	public MessageDialog(final String title, final String body,
			final Singleton sentinel) {
		this.title = title;
		this.body = body;
		this.option = null;
		this.sentinel = sentinel;
	}

	public final void showMessage() {
		messageTitle = this.title;
		messageBody = this.body;
		// Needs UIActivity.instance set, so the form activity must already exist.
		UIActivity.instance.showDialog(1);
	}

	/**
	 * @param s 设置
	 */
	public final void setBody(final String s) {
		this.body = s;
	}
}
