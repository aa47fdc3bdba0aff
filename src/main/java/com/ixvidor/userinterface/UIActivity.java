/*
 * Builds a full-screen landscape form from FormData.current. Labels, edit fields and selects stack
 * in a vertical column, and the buttons sit side by side in a row below it. Each widget gets a
 * listener that writes user input back into its form item and fires the form's callbacks. The
 * activity also hosts the single message dialog that MessageDialog opens, reading its text from
 * MessageDialog's static fields.
 */
package com.ixvidor.userinterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class UIActivity extends Activity {

	/**
	 * Holds the most recently created activity; MessageDialog uses it to show its dialog.
	 */
	public static UIActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Window features must be requested before setContentView, which runs at the end of this
		// method.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		LinearLayout wholeLL, leftLL;
		RelativeLayout rightLL;
		FormData data;
		ArrayList items;

		wholeLL = new LinearLayout(this);
		wholeLL.setOrientation(LinearLayout.VERTICAL);
		leftLL = new LinearLayout(this);
		leftLL.setOrientation(LinearLayout.VERTICAL);
		rightLL = new RelativeLayout(this);
		// FormData.current must be set, by constructing a form, before this activity starts.
		data = FormData.current;
		items = data.getItems();

		FormItem item;
		EditItem edit;
		ButtonItem button;
		SelectItem select;
		View view;

		int columnIndex = 0;

		for (int i = 0, len = items.size(); i < len; i++) {
			Object obj = items.get(i);

			// Labels added with addLabel become plain text rows.
			if (obj instanceof String) {
				String s = (String) obj;
				TextView text = new TextView(this);
				text.setText(s);
				leftLL.addView(text);
				continue;
			}

			item = (FormItem) obj;
			// Types 1, 2 and 3 map to edit, button and select items; any other type adds nothing.
			switch (item.getType()) {
			case 1://输入框
				edit = (EditItem) item;

				TextView label = new TextView(this);
				label.setText(edit.getTitle());

				EditText editText = new EditText(this);
				editText.setText(edit.getInitialText());

				// 其他取值原样作为输入类型使用
				int type = edit.getInputType();
				// An input type of 0 becomes plain text and 2 becomes numeric.
				switch (type) {
				case 0:
					type = InputType.TYPE_CLASS_TEXT;
					break;
				case 2:
					type = InputType.TYPE_CLASS_NUMBER;
					break;
				}

				editText.setInputType(type);

				// The watcher both enforces this length and keeps the item's text in sync.
				int maxLen = edit.getMaxLength();
				editText.addTextChangedListener(new MaxLengthWatcher(this,
						editText, maxLen, edit));

				leftLL.addView(label);
				leftLL.addView(editText);
				break;
			case 2:
				button = (ButtonItem) item;
				 
				view = new Button(this);
				((Button) view).setText(button.getLabel());

				((Button) view)
						.setOnClickListener(new ButtonListener(this, data,
								button));

				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);

				// Buttons are 80 pixels wide and offset by column, so the third button gets a left
				// margin of 160.
				columnIndex++;
				layoutParams.addRule(RelativeLayout.ALIGN_LEFT, columnIndex);
				layoutParams.width = 80;
				layoutParams.leftMargin = (columnIndex - 1) * 80;
				rightLL.addView(view, layoutParams);
				break;
			case 3:
				select = (SelectItem) item;
				label = new TextView(this);
				label.setText(select.getLabel());
				String[] options = select.getOptions();

				// A single option becomes a checkbox, and two or more options become a spinner.
				if (options.length == 1) {
					view = new CheckBox(this);
					((CheckBox) view).setText(options[0]);
					((CheckBox) view)
							.setOnCheckedChangeListener(new CheckListener(
									this, select, (CheckBox) view));
					leftLL.addView(view);

					break;
				}
				// Spinner entries follow the order of the options array, so selected positions
				// match array indices.
				view = new Spinner(this);

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				for (int j = 0; j < options.length; j++) {
					adapter.add(options[j]);
				}
				((Spinner) view).setAdapter(adapter);
				((Spinner) view).setOnItemSelectedListener(new SelectListener(
						this, data, select));

				leftLL.addView(label);
				leftLL.addView(view);

				break;
			}

		}
		// The item column is added first and the button row second.
		wholeLL.addView(leftLL);
		wholeLL.addView(rightLL);
		setContentView(wholeLL);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// Only id 1 is built; any other id returns null.
		if (id == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.btn_star);
			builder.setMessage(MessageDialog.messageBody);
			builder.setTitle(MessageDialog.messageTitle);
			builder.setNeutralButton("确定", new DismissListener(this));
			dialog = builder.create();
			dialog.show();

		}

		return dialog;
	}

	/**
	 * Android reuses a dialog once it is created, so the title and body are refreshed here on
	 * every show; the cast expects the id 1 dialog.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		((AlertDialog) dialog).setMessage(MessageDialog.messageBody);
		((AlertDialog) dialog).setTitle(MessageDialog.messageTitle);
		super.onPrepareDialog(id, dialog);
	}

}
