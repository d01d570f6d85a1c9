/*
 * Connects a PasswordActivity to its layout. It fills the Wi-Fi name, password field, visibility
 * toggle and remember box fields. It routes clicks on the toggle, the remember box and the next
 * button to the single onViewClicked method, which tells them apart by view id. On unbind it sets
 * the four fields to null but leaves the click listeners on the views.
 */
package com.seltevex.smartdevice.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.seltevex.smartdevice.R;

public class PasswordActivity$$ViewBinder<T extends PasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txt_wifi_name, "field 'txtWifiName'");
    target.txtWifiName = finder.castView(view, R.id.txt_wifi_name, "field 'txtWifiName'");
    view = finder.findRequiredView(source, R.id.edt_password, "field 'edtPassword'");
    target.edtPassword = finder.castView(view, R.id.edt_password, "field 'edtPassword'");
    view = finder.findRequiredView(source, R.id.img_btn_pwd, "field 'imgBtnPwd' and method 'onViewClicked'");
    target.imgBtnPwd = finder.castView(view, R.id.img_btn_pwd, "field 'imgBtnPwd'");
    // ButterKnife's DebouncingOnClickListener ignores a click that arrives while an earlier one is
    // still being handled, so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.chb_remember, "field 'chbRemember' and method 'onViewClicked'");
    target.chbRemember = finder.castView(view, R.id.chb_remember, "field 'chbRemember'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The next button is looked up only to attach its listener, because no field stores it.
    view = finder.findRequiredView(source, R.id.btn_next, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Only fields are cleared here; a view still attached after unbind keeps calling the target
   * through its listener.
   */
  @Override
  public void unbind(T target) {
    target.txtWifiName = null;
    target.edtPassword = null;
    target.imgBtnPwd = null;
    target.chbRemember = null;
  }
}
