package com.ixvidor.userinterface;

public final class EditItem implements FormItem {
	private String title = "";
	private String value = "";
	private String defaultValue = "";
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
		this.value = defaultvalue;
		this.defaultValue = value;
		this.maxLength = maxLength;
		this.inputType = inputType;
	}

	@Override
	public final int getType() {
		return 1;
	}

	/**
	 * @param defaultValue 默认值
	 */
	public final void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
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
	public final String getValue() {
		return value;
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
	 * @return 默认值
	 */
	public final String getDefaultValue() {
		return defaultValue;
	}

}
