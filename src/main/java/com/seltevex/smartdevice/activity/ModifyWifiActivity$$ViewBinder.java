/*
 * Binds a ModifyWifiActivity's currentWifi text view to the view with id tw_current_connect_wifi,
 * and sets that field back to null on unbind.
 */
package com.seltevex.smartdevice.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.seltevex.smartdevice.R;

public class ModifyWifiActivity$$ViewBinder<T extends ModifyWifiActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field, so a failed lookup reports which binding it was.
    view = finder.findRequiredView(source, R.id.tw_current_connect_wifi, "field 'currentWifi'");
    target.currentWifi = finder.castView(view, R.id.tw_current_connect_wifi, "field 'currentWifi'");
  }

  @Override
  public void unbind(T target) {
    target.currentWifi = null;
  }
}
