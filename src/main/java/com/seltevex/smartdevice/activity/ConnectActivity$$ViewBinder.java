/*
 * Binds the five view fields of ConnectActivity from a layout source. bind looks up each id
 * through the finder, casts the view where the field is a typed view, and stores it on the target.
 * The quoted field name is what the finder reports when an id is missing. ButterKnife.bind(this)
 * in ConnectActivity.onCreate runs after setContentView and reaches this binder.
 */
package com.seltevex.smartdevice.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.seltevex.smartdevice.R;

public class ConnectActivity$$ViewBinder<T extends ConnectActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txt_head, "field 'txtHead'");
    target.txtHead = finder.castView(view, R.id.txt_head, "field 'txtHead'");
    view = finder.findRequiredView(source, R.id.dot_line, "field 'dotLine'");
    // dotLine is declared as a plain View, so the found view is stored without a cast.
    target.dotLine = view;
    view = finder.findRequiredView(source, R.id.img_result, "field 'imgResult'");
    target.imgResult = finder.castView(view, R.id.img_result, "field 'imgResult'");
    view = finder.findRequiredView(source, R.id.txt_first, "field 'txtFirst'");
    target.txtFirst = finder.castView(view, R.id.txt_first, "field 'txtFirst'");
    view = finder.findRequiredView(source, R.id.txt_content, "field 'txtContent'");
    target.txtContent = finder.castView(view, R.id.txt_content, "field 'txtContent'");
  }

  /**
   * Clears exactly the fields bind sets; a field added to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.txtHead = null;
    target.dotLine = null;
    target.imgResult = null;
    target.txtFirst = null;
    target.txtContent = null;
  }
}
