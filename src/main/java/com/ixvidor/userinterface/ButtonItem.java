package com.ixvidor.userinterface;

public final class ButtonItem implements FormItem {
	private String label = null;
	private int columnIndex = 0;
	private int rowSpan = 0;

	/**
	 * @param label 标题
	 * @param columnIndex 位置
	 * @param rowSpan 间隔
	 */
	public ButtonItem(String label, int columnIndex, int rowSpan) {
		this.label = label;
		this.columnIndex = columnIndex;
		this.rowSpan = rowSpan;
	}

	@Override
	public final int getType() {
		return 2;
	}

	/**
	 * @return 标题
	 */
	public final String getLabel() {
		return label;
	}

}
