/*
 * Describes a form that game code builds and UIActivity shows. The constructor registers the new
 * instance as current, items are added in order, and launch() starts the activity, which reads
 * current to build its views. The button and select callbacks are stored here and invoked by the
 * widget listeners.
 */
package com.ixvidor.userinterface;

import android.content.Intent;

import com.ixvidor.view.canvas.GameView;

import java.io.Serializable;
import java.util.ArrayList;

public final class FormData implements Serializable {
	/**
	 * Every constructor overwrites this, so only the most recently built form is displayed.
	 */
	public static FormData current = null;

	/**
	 * A mixed list: String entries become plain labels and FormItem entries become widgets, both
	 * in insertion order.
	 */
	private ArrayList items = new ArrayList();
	private String title = null;
	private ButtonAction buttonAction = null;
	private SelectAction selectAction = null;
	private static String dataFlagKey = "FLAG_DATA";
	private static String formFlagKey = "FLAG_FORM";

	/**
	 * @param title 表单
	 */
	public FormData(String title) {
		current = this;
		this.title = title;
	}

	public static void launch() {
		// Starts the activity by action name, so the form must be built before this call.
		Intent intent = new Intent();
		intent.setAction("com.ixvidor.UIActivity");
		GameView.context.startActivity(intent);
	}

	/**
	 * @return 按钮
	 */
	public final ButtonAction getButtonAction() {
		return buttonAction;
	}

	/**
	 * @param buttonAction 按钮
	 */
	public final void setButtonAction(ButtonAction buttonAction) {
		this.buttonAction = buttonAction;
	}

	/**
	 * @param item 添加
	 */
	public final void addItem(FormItem item) {
		this.items.add(item);
	}

	/**
	 * @param selectAction 选择触发
	 */
	public final void setSelectAction(SelectAction selectAction) {
		this.selectAction = selectAction;
	}

	/**
	 * @param label 标注
	 */
	public final void addLabel(String label) {
		this.items.add(label);
	}

	/**
	 * @return 选择触发
	 */
	public final SelectAction getSelectAction() {
		return selectAction;
	}

	/**
	 * @param item 添加
	 */
	public final void appendItem(FormItem item) {
		this.items.add(item);
	}

	/**
	 * @return 列表
	 */
	public final ArrayList getItems() {
		return items;
	}

}
