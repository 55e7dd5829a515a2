/*
 * Binds an EditText to two icons. The clear icon empties the field through setText. The alert icon
 * starts hidden, is shown by showAlert, and is hidden by the text watcher on every change. That
 * change can be typing or a setText call, including the clear icon's own call.
 */
package com.galvolin.ui.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * Binds an input field to its clear icon, which empties it, and its alert icon, which shows
 * until the text changes.
 */
public class InputFieldView {

	private final EditText editText;
	private final ImageView alertView;

	public InputFieldView(EditText editText, ImageView clearView, ImageView alertView) {
		this.editText = editText;
		this.alertView = alertView;
		alertView.setVisibility(View.GONE);
		clearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setText("");
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// onTextChanged also runs for setText called from code, so setText hides the alert
				// as well.
				InputFieldView.this.alertView.setVisibility(View.GONE);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public String getText() {
		// Returns the raw text, untrimmed; VerifyUtil trims only for its blank check.
		return editText.getText().toString();
	}

	public void setText(String text) {
		editText.setText(text);
	}

	public void showAlert() {
		alertView.setVisibility(View.VISIBLE);
	}
}
