/*
 * Connects a WifiListActivity to its layout by filling five view fields. It sends clicks on the
 * add button and on the header's ib_right button to the same onViewClicked method, which tells
 * them apart by view id. On unbind it sets the fields to null and leaves the listeners in place.
 */
package com.seltevex.smartdevice.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.seltevex.smartdevice.R;

public class WifiListActivity$$ViewBinder<T extends WifiListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_other, "field 'layoutOther'");
    target.layoutOther = finder.castView(view, R.id.layout_other, "field 'layoutOther'");
    // The description names both the field and the method because this one view serves as a bound
    // field and as a click source.
    view = finder.findRequiredView(source, R.id.btn_add, "field 'btnAdd' and method 'onViewClicked'");
    target.btnAdd = finder.castView(view, R.id.btn_add, "field 'btnAdd'");
    // The debouncing listener ignores a click that arrives while another is being handled, so a
    // fast double tap on add opens PasswordActivity only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.list_wifi, "field 'listWifi'");
    target.listWifi = finder.castView(view, R.id.list_wifi, "field 'listWifi'");
    view = finder.findRequiredView(source, R.id.txt_info, "field 'txtInfo'");
    target.txtInfo = finder.castView(view, R.id.txt_info, "field 'txtInfo'");
    view = finder.findRequiredView(source, R.id.progressbar, "field 'progressbar'");
    target.progressbar = finder.castView(view, R.id.progressbar, "field 'progressbar'");
    // ib_right gets only a click listener; no field keeps a reference to it, so unbind has nothing
    // to clear for it.
    view = finder.findRequiredView(source, R.id.ib_right, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.layoutOther = null;
    target.btnAdd = null;
    target.listWifi = null;
    target.txtInfo = null;
    target.progressbar = null;
  }
}
