/*
 * Binds each FunDevice to a camera list row: the device name fills the text line, a house picture
 * alternates by row, and a top icon shows whether the device reports being online.
 */
package com.seltevex.smartdevice.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.funsdk.support.models.FunDevStatus;
import com.lib.funsdk.support.models.FunDevice;
import com.seltevex.lwlib.adapter.CommonAdapter;
import com.seltevex.lwlib.adapter.ViewHolder;
import com.seltevex.smartdevice.R;

import java.util.List;

public class AdapterForCamera extends CommonAdapter<FunDevice> {

    public AdapterForCamera(Context context, List<FunDevice> mDatas) {
        super(context, mDatas, R.layout.list_item_for_video_2);
    }

    @Override
    public void convert(ViewHolder holder, FunDevice t, int position) {
        TextView textView = (TextView) holder.getView(R.id.line_one);
        textView.setText(t.getDevName());


        // Even positions get home1 and odd ones get home2, so rows 0, 1 and 2 show home1, home2
        // and home1 whatever device sits there.
        if (position % 2 == 0) {
            ((ImageView) holder.getView(R.id.image_center)).setImageResource(R.drawable.home1);

        } else {
            ((ImageView) holder.getView(R.id.image_center)).setImageResource(R.drawable.home2);

        }

        Log.i("AdapterForCamera", "t.devStatus11111");
        // Only STATUS_ONLINE counts as online; every other status, including a null one, shows the
        // offline icon.
        if (t.devStatus == FunDevStatus.STATUS_ONLINE) {
            Log.i("AdapterForCamera", t.devName+"------t.devStatus" + t.devStatus.name());
            //在线
            ((ImageView) holder.getView(R.id.image_top)).setImageResource(R.drawable.online);

        } else {
            ((ImageView) holder.getView(R.id.image_top)).setImageResource(R.drawable.offline);

        }
    }


}
