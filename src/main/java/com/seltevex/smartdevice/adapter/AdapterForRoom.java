/*
 * Lists rooms by their ROOM_NAME map entry and, in edit mode, shows edit and delete icons whose
 * taps report the row position to a RoomListener. The mode is set only in the constructor, and no
 * method here changes it. The listener decides what editing or deleting does.
 */
package com.seltevex.smartdevice.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltevex.lwlib.adapter.CommonAdapter;
import com.seltevex.lwlib.adapter.ViewHolder;
import com.seltevex.smartdevice.R;
import com.seltevex.smartdevice.utils.CustomClickListener;

import java.util.List;
import java.util.Map;

public class AdapterForRoom extends CommonAdapter<Map<String, Object>> {
    private RoomListener listener;
    private boolean isEditMode;

    public AdapterForRoom(Context context, List<Map<String, Object>> mDatas, boolean isEditMode, RoomListener listener) {
        super(context, mDatas, R.layout.list_item_for_room);
        this.isEditMode = isEditMode;
        this.listener = listener;
    }

    @Override
    public void convert(ViewHolder holder, Map<String, Object> map, final int position) {
        TextView textView = (TextView) holder.getView(R.id.line_one);
        textView.setText(map.get("ROOM_NAME").toString());


        ImageView image_edit = (ImageView) holder.getView(R.id.image_edit);
        ImageView image_delete = (ImageView) holder.getView(R.id.image_delete);
        // Outside edit mode both icons are GONE, so their click handlers, though still attached,
        // cannot be tapped.
        image_edit.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        image_delete.setVisibility(isEditMode ? View.VISIBLE : View.GONE);


        image_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnEdit(position);
            }
        });

        // Delete goes through CustomClickListener: only onSingleClick forwards to the listener,
        // and the fast-click callback is left empty.
        image_delete.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick() {
                listener.OnDelete(position);

            }

            @Override
            protected void onFastClick() {
            }
        });

    }

    /**
     * Both callbacks receive the row position captured when the row was bound.
     */
    public interface RoomListener {
        void OnEdit(int position);

        void OnDelete(int position);
    }
}
