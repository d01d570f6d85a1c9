/*
 * Binds the views of a CameraListActivity. It looks up the camera list into the listCamera field
 * and sends taps on the add button and the right header button to onViewClicked, each through a
 * debouncing click listener.
 */
package com.seltevex.smartdevice.video;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.seltevex.smartdevice.R;

public class CameraListActivity$$ViewBinder<T extends CameraListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description if the layout lacks the id, so the
    // activity's layout must contain list_camera, btn_add and ib_right.
    view = finder.findRequiredView(source, R.id.list_camera, "field 'listCamera'");
    target.listCamera = finder.castView(view, R.id.list_camera, "field 'listCamera'");
    view = finder.findRequiredView(source, R.id.btn_add, "method 'onViewClicked'");
    // The debouncing listener suppresses repeat clicks arriving in quick succession, so one press
    // does not start the add screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Both buttons share one handler, and onViewClicked tells them apart by view id.
    view = finder.findRequiredView(source, R.id.ib_right, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Only the field reference is released here; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.listCamera = null;
  }
}
