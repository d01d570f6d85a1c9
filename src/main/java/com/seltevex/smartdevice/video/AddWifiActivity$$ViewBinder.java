/*
 * Connects AddWifiActivity to its layout through Butter Knife. bind looks up each of the five
 * required views under the given source, casts each one into the matching field of the target, and
 * sends clicks on the config button and the password-eye button to the target's onViewClicked.
 * unbind clears those same five fields, so the activity stops holding the views afterwards.
 */
package com.seltevex.smartdevice.video;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.seltevex.smartdevice.R;

public class AddWifiActivity$$ViewBinder<T extends com.seltevex.smartdevice.video.AddWifiActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wifi_name, "field 'wifiName'");
    target.wifiName = finder.castView(view, R.id.wifi_name, "field 'wifiName'");
    view = finder.findRequiredView(source, R.id.wifi_password, "field 'wifiPassword'");
    target.wifiPassword = finder.castView(view, R.id.wifi_password, "field 'wifiPassword'");
    view = finder.findRequiredView(source, R.id.txt_info, "field 'txtInfo'");
    target.txtInfo = finder.castView(view, R.id.txt_info, "field 'txtInfo'");
    // The description names both the field and the click method, so an error about a missing view
    // reports both uses.
    view = finder.findRequiredView(source, R.id.btn_config, "field 'btnConfig' and method 'onViewClicked'");
    target.btnConfig = finder.castView(view, R.id.btn_config, "field 'btnConfig'");
    // Clicks go through the debouncing listener, which drops a second click that arrives before
    // the first one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.img_btn_pwd, "field 'imgBtnPwd' and method 'onViewClicked'");
    target.imgBtnPwd = finder.castView(view, R.id.img_btn_pwd, "field 'imgBtnPwd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.wifiName = null;
    target.wifiPassword = null;
    target.txtInfo = null;
    target.btnConfig = null;
    target.imgBtnPwd = null;
  }
}
