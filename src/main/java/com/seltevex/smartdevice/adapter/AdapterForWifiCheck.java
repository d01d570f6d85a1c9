/*
 * Offers Wi-Fi scan results as a single-choice list with a round check image on each row. A
 * caller-owned boolean array holds the choice and selectIndex mirrors it; tapping a row toggles it
 * and redraws the list.
 */
package com.seltevex.smartdevice.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.View;
import android.widget.TextView;

import com.seltevex.lwlib.adapter.CommonAdapter;
import com.seltevex.lwlib.adapter.ViewHolder;
import com.seltevex.smartdevice.R;

import java.util.List;

/**
 * description: 单选用adapter
 */

public class AdapterForWifiCheck extends CommonAdapter<ScanResult> {


    private boolean[] checkList; //记录选中状态
    //单选用的
    public int selectIndex = -1;

    public AdapterForWifiCheck(Context context, List<ScanResult> mDatas, boolean[] checkList) {
        super(context, mDatas, R.layout.list_item_for_one_line_image);
        this.checkList = checkList;
    }

    @Override
    public void convert(ViewHolder holder, ScanResult scanResult, final int position) {
        TextView textView = (TextView) holder.getView(R.id.line_one);
        textView.setText(scanResult.SSID);


        // checkList is indexed without a null check, so it must be non-null and cover every
        // position.
        holder.setImage(R.id.image_right, checkList[position] ? R.drawable.check_round : R.drawable.uncheck_round);
        holder.setOnClick(R.id.layout_line, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping an unchecked row makes it the sole true entry, while tapping the checked
                // one clears it: from {false, true, false}, tapping row 2 gives {false, false,
                // true} with selectIndex 2, and tapping row 1 gives all false with selectIndex -1.
                if(!checkList[position]) {
                    for (int i = 0; i < checkList.length; i++) {
                        if (i == position) {
                            selectIndex = i;
                            checkList[i] = true;
                        } else {
                            checkList[i] = false;
                        }

                    }
                }else{
                    checkList[position] = false;
                    selectIndex = -1;
                }
                notifyDataSetChanged();
            }
        });
    }
}
