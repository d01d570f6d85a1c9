// Stand-in for the flow layout library's TagAdapter (com.zhy.view.flowlayout.TagAdapter).
// Written for this project from its callers.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

/**
 * Supplies one tag view per item of a list to a TagFlowLayout.
 */
public abstract class TagAdapter<T> {

    private final List<T> tagDatas;

    public TagAdapter(List<T> datas) {
        tagDatas = datas;
    }

    public int getCount() {
        return tagDatas == null ? 0 : tagDatas.size();
    }

    public T getItem(int position) {
        return tagDatas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
