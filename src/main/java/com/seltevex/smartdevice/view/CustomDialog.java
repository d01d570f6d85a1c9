/*
 * Non-cancelable loading dialog that wraps a translucent Dialog showing the view_load layout with
 * one text line. show sets the text, empty for the no-argument form, and opens the dialog only if
 * it is hidden, so repeated calls just update the text.
 */
package com.seltevex.smartdevice.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.seltevex.smartdevice.R;

public class CustomDialog {

	private Dialog mDialog = null;
	private TextView mTextView = null;

	public CustomDialog(Context context) {
		mDialog = new Dialog(context, R.style.dialog_translucent);
		View v = View.inflate(context, R.layout.view_load, null);
		mDialog.setContentView(v);
		// The back button cannot close it; only dismiss does.
		mDialog.setCancelable(false);

		mTextView = v.findViewById(R.id.text_info);
	}

	public void show() {
		mTextView.setText("");
		if (!mDialog.isShowing())
			mDialog.show();
	}

	public void show(String info) {
		mTextView.setText(info);
		if (!mDialog.isShowing())
			mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	public boolean isShowing() {
		return mDialog.isShowing();
	}


}
