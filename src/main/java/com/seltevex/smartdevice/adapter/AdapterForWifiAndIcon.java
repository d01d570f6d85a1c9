/*
 * Lists Wi-Fi scan results with the SSID, a signal-strength icon and a highlight for the chosen
 * row. Selection lives in a caller-supplied boolean array plus the public selectIndex. A tap on a
 * row rewrites both and asks the list to redraw, and the next convert pass turns the array into
 * text colour and icon visibility.
 */
package com.seltevex.smartdevice.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.view.View;
import android.widget.TextView;

import com.seltevex.lwlib.adapter.CommonAdapter;
import com.seltevex.lwlib.adapter.ViewHolder;
import com.seltevex.smartdevice.R;
import com.seltevex.smartdevice.utils.WifiUtil;

import java.util.List;

public class AdapterForWifiAndIcon extends CommonAdapter<ScanResult> {

    private boolean[] checkList; //记录选中状态
    //单选用的
    public int selectIndex = -1;

    public AdapterForWifiAndIcon(Context context, List<ScanResult> mDatas, boolean[] checkList) {
        super(context, mDatas, R.layout.list_item_for_two_line_image);
        this.checkList = checkList;
    }

    @Override
    public void convert(ViewHolder holder, final ScanResult scanResult, final int position) {
        TextView textView = (TextView) holder.getView(R.id.line_one);
        textView.setText(scanResult.SSID);

        // A true entry turns the SSID blue and shows image_left; with a null array every row stays
        // black and image_left keeps its layout visibility.
        if (checkList != null) {
            textView.setTextColor(checkList[position] ? Color.BLUE : Color.BLACK);
            holder.setVisibility(R.id.image_left, checkList[position] ? View.VISIBLE : View.GONE);
        } else {
            textView.setTextColor(Color.BLACK);
        }


        TextView textView1 = (TextView) holder.getView(R.id.line_two);
        // The second text line is always hidden in this use of the layout.
        textView1.setVisibility(View.GONE);

        holder.setOnClick(R.id.layout_all, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaves the tapped row as the only true entry and stores it in selectIndex. For
                // example, tapping row 2 of 4 gives {false, false, true, false}. A null checkList
                // only records selectIndex.
                for (int i = 0; i < mDatas.size(); i++) {
                    if (i == position) {
                        selectIndex = i;
                        if (checkList != null) checkList[i] = true;
                    } else if (checkList != null) {
                        checkList[i] = false;
                    }
                    // notifyDataSetChanged makes convert run again, so colours and icons follow
                    // the rewritten array.
                    notifyDataSetChanged();


                }

            }
        });


        //确定图片是哪个
        int wifiLevel = WifiUtil.calculateSignalLevel(scanResult.level, 4);
        // calculateSignalLevel is asked for 4 buckets, and results 0 to 3 pick wifi_strength_1 to
        // wifi_strength_4, so level 2 shows wifi_strength_3; any other result sets no image.
        switch (wifiLevel) {
            case 0:
                holder.setImage(R.id.image_right, R.drawable.wifi_strength_1);
                break;
            case 1:
                holder.setImage(R.id.image_right, R.drawable.wifi_strength_2);
                break;
            case 2:
                holder.setImage(R.id.image_right, R.drawable.wifi_strength_3);
                break;
            case 3:
                holder.setImage(R.id.image_right, R.drawable.wifi_strength_4);
                break;
        }
    }
}
