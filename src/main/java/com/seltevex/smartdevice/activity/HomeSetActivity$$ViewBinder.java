/*
 * Wires the views of the family-settings screen into HomeSetActivity's fields and sends their
 * clicks to one handler. bind finds each view by id in source and casts it into the matching
 * field. For the four buttons and the right header icon, it also installs a debouncing listener
 * that passes the clicked view to onViewClicked, which switches on the view id. unbind nulls only
 * the fields and leaves the listeners on the views.
 */
package com.seltevex.smartdevice.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.seltevex.smartdevice.R;
import com.zhy.view.flowlayout.TagFlowLayout;

public class HomeSetActivity$$ViewBinder<T extends HomeSetActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is not in the inflated layout, and the quoted text names
    // the field in that error. So bind has to run after the content view is set.
    view = finder.findRequiredView(source, R.id.gate_name, "field 'gateName'");
    target.gateName = finder.castView(view, R.id.gate_name, "field 'gateName'");
    view = finder.findRequiredView(source, R.id.list_room, "field 'listRoom'");
    target.listRoom = finder.castView(view, R.id.list_room, "field 'listRoom'");
    view = finder.findRequiredView(source, R.id.btn_add_room, "field 'btnAddRoom' and method 'onViewClicked'");
    target.btnAddRoom = finder.castView(view, R.id.btn_add_room, "field 'btnAddRoom'");
    // The debouncing listener ignores a second click that arrives before the first has been
    // handled on the main thread, so a double tap runs onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_add_ok, "field 'btnAddOk' and method 'onViewClicked'");
    target.btnAddOk = finder.castView(view, R.id.btn_add_ok, "field 'btnAddOk'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_add_cancel, "field 'btnAddCancel' and method 'onViewClicked'");
    target.btnAddCancel = finder.castView(view, R.id.btn_add_cancel, "field 'btnAddCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.edt_room_name, "field 'edtRoomName'");
    target.edtRoomName = finder.castView(view, R.id.edt_room_name, "field 'edtRoomName'");
    view = finder.findRequiredView(source, R.id.text_flowlayout, "field 'textFlowlayout'");
    target.textFlowlayout = finder.castView(view, R.id.text_flowlayout, "field 'textFlowlayout'");
    view = finder.findRequiredView(source, R.id.edit_layout, "field 'editLayout'");
    target.editLayout = finder.castView(view, R.id.edit_layout, "field 'editLayout'");
    // The layout id btn_finish feeds a field named btFinish; the description string only labels it
    // for error messages.
    view = finder.findRequiredView(source, R.id.btn_finish, "field 'btFinish' and method 'onViewClicked'");
    target.btFinish = finder.castView(view, R.id.btn_finish, "field 'btFinish'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    // ib_right has no field, only a click binding, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.ib_right, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Clears the nine view fields so the activity stops referring to them; the click listeners stay
   * attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.gateName = null;
    target.listRoom = null;
    target.btnAddRoom = null;
    target.btnAddOk = null;
    target.btnAddCancel = null;
    target.edtRoomName = null;
    target.textFlowlayout = null;
    target.editLayout = null;
    target.btFinish = null;
  }
}
