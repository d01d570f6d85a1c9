/*
 * Collects the password for the router picked in WifiListActivity, reading that router from the
 * static WifiListActivity.selectRouter and saving and restoring it with the instance state. Each
 * onResume shows the router's SSID and fills in a password stored in DbHelper under that SSID. It
 * also resets the show-password and remember toggles to off. A click either switches plain-text
 * display, switches remembering, or on next optionally stores a WifiRouter, closes this screen and
 * starts ConnectActivity with the password, the SSID and a WIFI flag set to true.
 */
package com.seltevex.smartdevice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.seltevex.smartdevice.R;
import com.seltevex.smartdevice.entity.DbHelper;
import com.seltevex.smartdevice.entity.WifiRouter;

/**
 * Description：输入密码界面
 */

public class PasswordActivity extends HeaderActivity {
    @Bind({R.id.txt_wifi_name})
    TextView txtWifiName;
    @Bind({R.id.edt_password})
    EditText edtPassword;
    @Bind({R.id.img_btn_pwd})

    ImageButton imgBtnPwd;
    /**
     * Although used as a checkbox, this is an ImageButton; its checked state lives only in isCheck
     * and is shown through its background drawable.
     */
    @Bind({R.id.chb_remember})
    ImageButton chbRemember;

    private boolean bVisible;//true表示明文
    private boolean isCheck;//保持密码复选框

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        // Binding must follow setContentView, since ButterKnife looks the views up in the content
        // view just set.
        ButterKnife.bind(this);
        setTitle("认证");
        setRightVisible(false);
        // A screen restored after its process was killed gets back the router chosen before.
        if (savedInstanceState != null) {
            WifiListActivity.selectRouter = savedInstanceState.getParcelable("selectRouter");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate so the static router survives the process being
        // killed.
        outState.putParcelable("selectRouter", WifiListActivity.selectRouter);
    }

    @OnClick({R.id.img_btn_pwd, R.id.chb_remember, R.id.btn_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_btn_pwd:
                // Each tap flips between plain text and masked display and swaps the icon to
                // match.
                bVisible = !bVisible;
                if (bVisible) {
                    edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    imgBtnPwd.setBackgroundResource(R.drawable.visible);
                } else {
                    edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    imgBtnPwd.setBackgroundResource(R.drawable.invisible);
                }
                //光标点至文本框的末尾
                CharSequence text = edtPassword.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
                break;
            case R.id.chb_remember:
                isCheck = !isCheck;
                if (isCheck) {
                    chbRemember.setBackgroundResource(R.drawable.checkbox_choose);
                } else {
                    chbRemember.setBackgroundResource(R.drawable.checkbox_blank);
                }
                break;
            case R.id.btn_next:
                // An empty password only shows a toast; the screen stays open.
                if (getContent(edtPassword).equals("")) {
                    showToast("请先输入密码");
                } else {
                    // onResume sets isCheck back to false, so the password is stored only if the
                    // box was ticked during this visit.
                    if (isCheck) {
                        // The SSID acts as the lookup key: onResume finds the stored router again
                        // with findById on the same SSID.
                        WifiRouter router = new WifiRouter(WifiListActivity.selectRouter.SSID, getContent(edtPassword));
                        DbHelper.getInstance().save(router);
                    }
                    // Finishing first removes this screen from the back stack, so leaving
                    // ConnectActivity returns to the screen beneath it.
                    finish();
                    Intent intent = new Intent(context, ConnectActivity.class);
                    intent.putExtra("password", getContent(edtPassword));
                    // The SSID is read back from the label, which onResume filled from
                    // selectRouter.SSID.
                    intent.putExtra("ssid", txtWifiName.getText().toString().trim());
                    intent.putExtra("WIFI", true);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //初始化页面
        txtWifiName.setText(WifiListActivity.selectRouter.SSID);

        // Needs WifiListActivity.selectRouter to be set, which WifiListActivity does before
        // starting this screen and onCreate does for a restored one.
        if (DbHelper.getInstance().findById(WifiRouter.class, WifiListActivity.selectRouter.SSID) != null) {
            // The router is fetched a second time to read its stored password.
            WifiRouter router = DbHelper.getInstance().findById(WifiRouter.class, WifiListActivity.selectRouter.SSID);
            edtPassword.setText(router.password);
        }

        // These resets run on every resume, so coming back from another screen shows the password
        // masked and the remember box unticked, whatever was toggled before.
        bVisible = false;
        edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        imgBtnPwd.setBackgroundResource(R.drawable.invisible);
        isCheck = false;
        chbRemember.setBackgroundResource(R.drawable.checkbox_blank);
    }
}
