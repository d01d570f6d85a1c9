/*
 * ButterKnife binder for AddGateWayActivity. bind looks up the required gateway list and stores it
 * in listGateway, then sends clicks on the refresh image and the next button to onViewClicked
 * through debouncing listeners that drop taps following too closely on one another. A missing view
 * id makes bind throw. unbind clears only listGateway.
 */
package com.seltevex.smartdevice.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.seltevex.smartdevice.R;

public class AddGateWayActivity$$ViewBinder<T extends AddGateWayActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_gateway, "field 'listGateway'");
    target.listGateway = finder.castView(view, R.id.list_gateway, "field 'listGateway'");
    view = finder.findRequiredView(source, R.id.ib_right, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_next, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.listGateway = null;
  }
}
