/*
 * Screen where the user chooses how to add a gateway: over Wi-Fi, which opens WifiListActivity, or
 * over the local network, which opens ConnectActivity with the WIFI extra set to false.
 */
package com.seltevex.smartdevice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.seltevex.smartdevice.R;

public class AddGwTypeActivity extends HeaderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_type_gw);
        setTitle("添加网关");
        setRightVisible(false);
        ButterKnife.bind(this);
        context=this;
    }

    @OnClick({R.id.add_by_wifi, R.id.add_by_lan})
    public void onViewClicked(View view) {
        Intent intent=null;
        switch (view.getId()) {

            case R.id.add_by_wifi:
                intent = new Intent(context,WifiListActivity.class);
                break;
            case R.id.add_by_lan:
                intent = new Intent(context,ConnectActivity.class);
                intent.putExtra("WIFI",false);
                break;
        }

        // Closes this chooser after opening the next screen, so back skips it; a click from any
        // other view leaves intent null and does nothing.
        if (intent!=null){
            startActivity(intent);
            finish();
        }
    }
}
