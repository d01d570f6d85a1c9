/*
 * Binds FlashActivity's countdown text and its full-screen layout, and sets a click listener on
 * the layout that calls onViewClicked. unbind clears both fields but does not touch the listener.
 */
package com.seltevex.smartdevice.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.seltevex.smartdevice.R;

public class FlashActivity$$ViewBinder<T extends FlashActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tv_time, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.layout_flash, "field 'llFlash' and method 'onViewClicked'");
    target.llFlash = finder.castView(view, R.id.layout_flash, "field 'llFlash'");
    // ButterKnife's debouncing listener keeps a rapid double tap from calling onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.tvTime = null;
    target.llFlash = null;
  }
}
