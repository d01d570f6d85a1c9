/*
 * Wires SearchCameraActivity's views at bind time. The required list view is looked up and cast
 * into the listCamera field, and the right header button gets a debounced click listener that
 * calls onViewClicked. unbind clears only the field.
 */
package com.seltevex.smartdevice.video;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.seltevex.smartdevice.R;

public class SearchCameraActivity$$ViewBinder<T extends com.seltevex.smartdevice.video.SearchCameraActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description if the layout lacks this id, so a missing
    // view shows up at bind time instead of later.
    view = finder.findRequiredView(source, R.id.list_camera, "field 'listCamera'");
    target.listCamera = finder.castView(view, R.id.list_camera, "field 'listCamera'");
    view = finder.findRequiredView(source, R.id.ib_right, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.listCamera = null;
  }
}
