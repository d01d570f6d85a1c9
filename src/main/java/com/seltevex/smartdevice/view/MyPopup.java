/*
 * PopupWindow whose dismissal can be switched off: while canDismiss is false, each call to this
 * dismiss override is ignored and the popup stays open.
 */
package com.seltevex.smartdevice.view;

import android.view.View;
import android.widget.PopupWindow;

public class MyPopup extends PopupWindow {

    /* 可否关闭 */
    private boolean canDismiss = true;

    public MyPopup() {
        super();
    }

    public MyPopup(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    @Override
    public void dismiss() {
        if (canDismiss) {
            super.dismiss();
        }
    }

    /**
     * Pass false to keep the popup open, and pass true again before it needs to close.
     */
    public void setEditDismiss(boolean _canDismiss) {
        canDismiss = _canDismiss;
    }
}
