/*
 * Keeps an EditText within a length limit and mirrors each change into its EditItem.
 * beforeTextChanged records the text, onTextChanged copies the field into the item, and
 * afterTextChanged trims input that goes over the limit.
 */
package com.ixvidor.userinterface;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

final class MaxLengthWatcher implements TextWatcher {

	private CharSequence previous;
	private int selStart;
	private int selEnd;
	private UIActivity activity = null;
	private final EditText field;
	private final int maxLength;
	private final EditItem item;

	MaxLengthWatcher(UIActivity activity, final EditText editText,
			final int maxLen, final EditItem item) {
		this.activity = activity;
		this.field = editText;
		this.maxLength = maxLen;
		this.item = item;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		selStart = field.getSelectionStart();
		selEnd = field.getSelectionEnd();
		// With a limit of 6 and the cursor at 7 after a keystroke, the range 6 to 7 is deleted,
		// which removes the character just typed.
		if (previous.length() > maxLength) {
			s.delete(selStart - 1, selEnd);
			// setText 会再次触发本回调并改写 selStart，先保存
			int start = selStart;
			field.setText(s);
			field.setSelection(start);
		}

	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		this.previous = s;

	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		item.setText(field.getText().toString());
	}
}
