/*
 * A row is inflated once and then travels with its holder in the view tag: get builds a holder for
 * a null convertView and otherwise reads the one stored there. The setters find views through the
 * id cache.
 */
package com.seltevex.lwlib.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Holds one list row and caches the views looked up in it. The row is kept in its tag, so a
 * recycled row brings its holder back.
 */
public class ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        // Passing the parent with false gives the row layout params from that parent without
        // attaching it; the list adds the row itself.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        // A lookup that finds nothing stores null, which reads as a miss, so that id is searched
        // again on every call.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    public void setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
    }

    public void setOnClick(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
    }

    /**
     * The view under viewId must be an ImageView, or the cast throws ClassCastException.
     */
    public void setImage(int viewId, int drawableRes) {
        ((ImageView) getView(viewId)).setImageResource(drawableRes);
    }
}
