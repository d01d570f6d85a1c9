/*
 * Fragment base that holds a context and a root view for subclasses, with empty onInitial and
 * onEnd hooks to override.
 */
package com.seltevex.lwlib.view;

import android.app.Fragment;
import android.content.Context;
import android.view.View;

public class BaseFragment extends Fragment
{
    public Context mContext;
    public View mView;
    public BaseFragment()
    {
        super();
    }
    public void onInitial(){}
    public void onEnd(){}
}
