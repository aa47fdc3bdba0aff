package com.ixvidor.userinterface;

public final class SelectItem extends FormElement implements FormItem {
	private String label = null;
	private int mode = 0;
	private String[] options = null;
	private Option[] handlers = null;
	private boolean checked = false;
	private int selection = 0;

	/**
	 * @param label 标题
	 */
	public SelectItem(String label) {
		this.label = label;
		this.mode = 2;
	}

	/**
	 * @param label 标题
	 * @param options 选项
	 */
	public SelectItem(String label, String[] options) {
		this.label = label;
		this.mode = 4;
		this.options = options;
		this.handlers = null;
	}

	@Override
	public final int getType() {
		return 3;
	}

	/**
	 * @param selection 选择
	 */
	public final void setSelection(int selection) {
		this.selection = selection;
	}

	/**
	 * @param option 选项数
	 */
	public final void setSingleOption(String option) {
		this.options = new String[] { option };
		this.handlers = new Option[] { null };
	}

	/**
	 * @param check 判别
	 */
	public final void setChecked(boolean check) {
		this.checked = check;
	}

	/**
	 * @return 选择
	 */
	public final int getSelection() {
		return selection;
	}

	/**
	 * @return 选中
	 */
	public final boolean isChecked() {
		return checked;
	}

	/**
	 * @return 标题
	 */
	public final String getLabel() {
		return label;
	}

	/**
	 * @return 选项
	 */
	public final String[] getOptions() {
		return options;
	}

}
