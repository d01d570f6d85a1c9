/*
 * ButterKnife binder for AddBySnActivity: bind looks up the serial-number field and both buttons,
 * and sends clicks on either button to the one onViewClicked handler. findRequiredView fails if a
 * view id is missing from the layout. unbind clears only the field reference.
 */
package com.seltevex.smartdevice.video;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.seltevex.smartdevice.R;

public class AddBySnActivity$$ViewBinder<T extends AddBySnActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.gate_sn, "field 'gateSn'");
        target.gateSn = finder.castView(view, R.id.gate_sn, "field 'gateSn'");
        view = finder.findRequiredView(source, R.id.btn_scan_sn, "method 'onViewClicked'");
        // The debouncing listener drops rapid repeat clicks, so one tap does not start the scanner
        // or the status request twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.btn_finish, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.gateSn = null;
    }
}
