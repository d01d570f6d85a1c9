/*
 * Binds each FunDevice to a two-line row, with getDevName filling the first line and getDevSn the
 * second. The adapter keeps no state of its own and sets no click handlers; the data list and
 * layout go straight to CommonAdapter.
 */
package com.seltevex.smartdevice.adapter;

import android.content.Context;
import android.widget.TextView;

import com.lib.funsdk.support.models.FunDevice;
import com.seltevex.lwlib.adapter.CommonAdapter;
import com.seltevex.lwlib.adapter.ViewHolder;
import com.seltevex.smartdevice.R;

import java.util.List;

public class AdapterForFunDevice extends CommonAdapter<FunDevice> {
    public AdapterForFunDevice(Context context, List<FunDevice> mDatas) {
        super(context, mDatas, R.layout.list_item_for_video);
    }

    @Override
    public void convert(ViewHolder holder, FunDevice t, int position) {
        TextView textView = (TextView) holder.getView(R.id.line_one);
        textView.setText(t.getDevName());

        TextView textView1 = (TextView) holder.getView(R.id.line_two);
        textView1.setText(t.getDevSn());

    }
}
