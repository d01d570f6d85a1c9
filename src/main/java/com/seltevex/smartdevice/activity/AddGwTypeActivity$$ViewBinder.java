/*
 * ButterKnife binder for AddGwTypeActivity: bind finds the two required add-method views and sends
 * their clicks, debounced, to onViewClicked. No fields are bound, so unbind has nothing to clear.
 */
package com.seltevex.smartdevice.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.seltevex.smartdevice.R;

public class AddGwTypeActivity$$ViewBinder<T extends AddGwTypeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.add_by_wifi, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.add_by_lan, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
