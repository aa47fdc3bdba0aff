package com.ixvidor.userinterface;

public final class EditItem implements FormItem {
	private String title = "";
	private String initialText = "";
	private String text = "";
	private int maxLength;
	private int inputType;

	/**
	 * @param title 标记
	 * @param defaultvalue 默认值
	 * @param maxLength 最长
	 * @param inputType 输入类型
	 */
	public EditItem(String title, String defaultvalue, int maxLength,
			int inputType) {
		super();
		this.title = title;
		this.initialText = defaultvalue;
		this.text = initialText;
		this.maxLength = maxLength;
		this.inputType = inputType;
	}

	@Override
	public final int getType() {
		return 1;
	}

	/**
	 * @param text 输入内容
	 */
	public final void setText(String text) {
		this.text = text;
	}

	/**
	 * @return 标题
	 */
	public final String getTitle() {
		return title;
	}

	/**
	 * @return 默认值
	 */
	public final String getInitialText() {
		return initialText;
	}

	/**
	 * @return 最长
	 */
	public final int getMaxLength() {
		return maxLength;
	}

	/**
	 * @return 类型
	 */
	public final int getInputType() {
		return inputType;
	}

	/**
	 * @return 输入内容
	 */
	public final String getText() {
		return text;
	}

}
