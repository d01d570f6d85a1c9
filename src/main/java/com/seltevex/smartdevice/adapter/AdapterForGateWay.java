/*
 * Shows gateway maps by their name entry and marks chosen rows with a check image. Selection is
 * read from a boolean array the caller supplies; this adapter only reads that array and never
 * changes it.
 */
package com.seltevex.smartdevice.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltevex.lwlib.adapter.CommonAdapter;
import com.seltevex.lwlib.adapter.ViewHolder;
import com.seltevex.smartdevice.R;

import java.util.List;
import java.util.Map;

public class AdapterForGateWay extends CommonAdapter<Map<String, Object>> {
    private Context context;
    private boolean[] checkList; //记录选中状态

    public AdapterForGateWay(Context context, List<Map<String, Object>> mDatas, boolean[] checkList) {
        super(context, mDatas, R.layout.list_item_for_gateway);
        this.context = context;
        this.checkList = checkList;
    }

    @Override
    public void convert(ViewHolder holder, Map<String, Object> map, int position) {
        TextView textView = (TextView) holder.getView(R.id.line_one);
        // Each map must hold a non-null name value; a missing key gives null, and toString then
        // throws NullPointerException.
        textView.setText(map.get("name").toString());

        ImageView imageView = (ImageView) holder.getView(R.id.image_check);
        // With a null checkList the check image keeps its layout visibility; otherwise the array
        // must be at least as long as the data list.
        if (checkList != null) {
            if (checkList[position]) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }
}
