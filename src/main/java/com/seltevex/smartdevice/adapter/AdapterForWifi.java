/*
 * Shows Wi-Fi scan results as single-line rows holding each network's SSID; convert sets only that
 * text, with no click handling or selection display.
 */
package com.seltevex.smartdevice.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.widget.TextView;

import com.seltevex.lwlib.adapter.CommonAdapter;
import com.seltevex.lwlib.adapter.ViewHolder;
import com.seltevex.smartdevice.R;

import java.util.List;

public class AdapterForWifi extends CommonAdapter<ScanResult> {

    private boolean[] checkList; //记录选中状态
    //单选用的
    public int selectIndex = -1;

    /**
     * The row layout is fixed to list_item_for_wifi, and the Context and list are handed to
     * CommonAdapter.
     */
    public AdapterForWifi(Context context, List<ScanResult> mDatas, boolean[] checkList) {
        super(context, mDatas, R.layout.list_item_for_wifi);
        this.checkList = checkList;
    }

    @Override
    public void convert(ViewHolder holder, ScanResult scanResult, int position) {
        TextView textView = (TextView) holder.getView(R.id.line_one);
        textView.setText(scanResult.SSID);
    }
}
