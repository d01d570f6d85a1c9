/*
 * Loading dialog like CustomDialog, but the user can cancel it. show updates the text on each call
 * and opens the dialog only when it is hidden. getDialog hands callers the underlying Dialog, for
 * example to attach their own listeners.
 */
package com.seltevex.smartdevice.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.seltevex.smartdevice.R;

public class MyLoadDialog {

	private Dialog   mDialog   = null;
	private TextView mTextView = null;

	public MyLoadDialog(Context context) {
		mDialog = new Dialog(context, R.style.dialog_translucent);
		View v = View.inflate(context, R.layout.view_load, null);
		mDialog.setContentView(v);
		mDialog.setCancelable(true);
		// The listener does nothing, so a caller that replaces it through getDialog loses no
		// behaviour.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});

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

	public Dialog getDialog() {
		return mDialog;
	}
}
