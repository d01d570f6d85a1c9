/*
 * Base screen that wires a shared title bar from each layout and offers helpers for subclasses:
 * toasts, a reusable loading dialog, centred edit popups, input parsing, Wi-Fi lookups and turning
 * a JSON object into a map. setContentView must run before any title-bar helper, because it looks
 * up the bar's views and sets context and helper. The popups keep themselves in window so that
 * onPause can dismiss an open one. addXmDevice chains the name popup to an HTTP post that closes
 * the screen on success.
 */
package com.seltevex.smartdevice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lib.funsdk.support.models.FunDevice;
import com.seltevex.lwlib.view.CenterToast;
import com.seltevex.smartdevice.R;
import com.seltevex.smartdevice.entity.DbHelper;
import com.seltevex.smartdevice.utils.HttpUtil;
import com.seltevex.smartdevice.view.MyLoadDialog;
import com.seltevex.smartdevice.view.MyPopup;
import com.seltevex.smartdevice.view.MyToast;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HeaderActivity extends AppCompatActivity{

    private RelativeLayout topLayout;
    private ImageButton btnBack;
    private ImageButton btnMenu;
    private TextView txtTitle;
    private ProgressBar progress;
    private MyLoadDialog loadDialog;
    public Context context;
    public DbHelper helper;
    public MyPopup window;
    public PopupMenu popup;
    /**
     * addXmDevice assigns this field; GatewayListActivity declares its own httpUtil, which hides
     * this one.
     */
    public HttpUtil httpUtil;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initialTitle();
        context = this;
        helper = DbHelper.getInstance();
    }

    private void initialTitle(){
        topLayout = findViewById(R.id.layout_top);
        btnBack = findViewById(R.id.ib_left);
        btnMenu = findViewById(R.id.ib_right);
        txtTitle = findViewById(R.id.title);
        progress = findViewById(R.id.progress);
        // The left button just finishes the activity.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setRightMenu(final int menuRes, final PopupMenu.OnMenuItemClickListener menuListener){
        // A new PopupMenu is built and inflated on each click and kept in popup.
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup = new PopupMenu(context, btnMenu);
                popup.getMenuInflater().inflate(menuRes,popup.getMenu());
                popup.setOnMenuItemClickListener(menuListener);//这里还可以设置监听。监听类型：PopupMenu.OnMenuItemClickListener
                popup.show();
            }
        });
    }

    public void setRightVisible(boolean visible){
        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        btnMenu.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setRightImage(int id){
        btnMenu.setBackgroundResource(id);
    }

    public void setLeftVisible(boolean visible){
        btnBack.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setTitle(String title){
        txtTitle.setText(title);
    }

    public String getContent(EditText editText){
        // The text is trimmed, so input made only of whitespace comes back as an empty string.
        return editText.getText().toString().trim();
    }

    public String getContent(Spinner spinner){
        // getSelectedItem returns null when the spinner has no selection, and toString would then
        // throw.
        return spinner.getSelectedItem().toString();
    }

    public Float getEditFloat(EditText editText){
        // The text is trimmed before parsing, so " 2.5 " gives 2.5; empty or non-numeric text
        // gives 0 after the stack trace is printed.
        try {
            return Float.parseFloat(editText.getText().toString().trim());
        }catch (NumberFormatException e){
            e.printStackTrace();
            return 0f;
        }
    }

    public void showToast(String str){
        CenterToast.show(context, str);
    }

    public void showToast(int resID){
        CenterToast.show(context, getString(resID));
    }

    public void showToastOnThread(final String msg){
        // Posts the toast to the UI thread so it can be called from background callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CenterToast.show(context, msg);
            }
        });
    }

    public void start(Button btn, String status){
        // start shows the title-bar spinner and stop hides it; both also relabel the given button.
        progress.setVisibility(View.VISIBLE);
        btn.setText(status);
    }

    public void stop(Button btn, String status){
        progress.setVisibility(View.GONE);
        btn.setText(status);
    }

    public int getArrayIndex(String item, String[] items){
        // Linear search that returns the first exact match, or -1 if item is absent or items is
        // empty; item must not be null.
        int index = -1;
        for(int i=0;i<items.length;i++){
            if(item.equals(items[i])){
                index = i;
                break;
            }
        }
        return index;
    }

    public int getArrayIndex(String item, int id){
        // Loads a string-array resource by id and searches it the same way.
        String[] items = getResources().getStringArray(id);
        return getArrayIndex(item,items);
    }

    public boolean isContain(List<ScanResult> list, String ssid){
        // Exact, case-sensitive SSID comparison.
        for(ScanResult result:list){
            if(result.SSID.equals(ssid)){
                return true;
            }
        }
        return false;
    }

    public String intToIp(int ip){
        // Takes the low three bytes of ip, lowest first, and always ends with 1; for example
        // 0x0A01A8C0 gives 192, 168 and 1, so the result is 192.168.1.1.
        String ipStr = "";
        ipStr += ((ip) & 0xff)+".";
        ipStr += ((ip>>8) & 0xff)+".";
        ipStr += ((ip>>16) & 0xff)+".";
        ipStr += 1;
        return ipStr;
    }

    public String getConnectSSID(){

        // Android reports the SSID of a known network wrapped in double quotes, which are stripped
        // here.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getSSID().replace("\"","");

    }

    public void showMyToast(String msg){
        MyToast.show(context,msg);
    }

    public void showMyToast(int resID){
        MyToast.show(context, getString(resID));
    }

    public void showLoadDialog(String msg){
        // A single dialog is created lazily and reused by later calls.
        if(loadDialog==null){
            loadDialog = new MyLoadDialog(this);
        }
        loadDialog.show(msg);
    }

    public void hideLoadDialog(){
        // Does nothing if the dialog was never created.
        if(loadDialog!=null)loadDialog.dismiss();
    }

    public interface ClickCallback{
        /**
         * Receives the box's trimmed text when OK is pressed.
         */
        void onClick(String name);
    }

    // 显示不可编辑的界面
    public void showNameEditPopup(String title, String content, final ClickCallback clickCallback){

        // Shows content in a disabled edit box, so OK hands back the given text, trimmed.
        View ll = ((Activity)context).getLayoutInflater().inflate(R.layout.view_editbox, null);
        final EditText edt = ll.findViewById(R.id.edt_input);
        edt.setText(content);
        edt.setEnabled(false);
        Button btn = ll.findViewById(R.id.btn_ok);
        TextView txt = ll.findViewById(R.id.title);
        txt.setText(title);
        Display dis = getWindowManager().getDefaultDisplay();
        // The width is 80% of the display, for example 864 px on a 1080 px wide screen.
        window = new MyPopup(ll,(int) (0.8 * dis.getWidth()), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        window.setEditDismiss(false);
        // Showing is posted to the decor view so it runs once the window is attached, which
        // showAtLocation needs for a window token.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                window.showAtLocation( getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the popup closes.
                clickCallback.onClick(getContent(edt));
                window.setEditDismiss(true);
                window.dismiss();
            }
        });
    }

    public void showEditPopup(String title,String content, final ClickCallback clickCallback){

        // Same as showNameEditPopup, except the box stays editable.
        View ll = ((Activity)context).getLayoutInflater().inflate(R.layout.view_editbox, null);
        final EditText edt = ll.findViewById(R.id.edt_input);
        edt.setText(content);
        Button btn = ll.findViewById(R.id.btn_ok);
        TextView txt = ll.findViewById(R.id.title);
        txt.setText(title);
        Display dis = getWindowManager().getDefaultDisplay();
        window = new MyPopup(ll,(int) (0.8 * dis.getWidth()), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        window.setEditDismiss(false);
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                window.showAtLocation( getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCallback.onClick(getContent(edt));
                window.setEditDismiss(true);
                window.dismiss();
            }
        });
    }

    public void addXmDevice(final FunDevice device){

        showNameEditPopup("设备名称", device.devName, new HeaderActivity.ClickCallback() {
            @Override
            public void onClick(String name) {
                // An empty name is refused with a toast, and no request is sent.
                if(name.equals("")){
                    showMyToast("添加失败，设备名不允许为空");
                    return;
                }
                final Map<String,Object> map = new HashMap<>();
                map.put("id",device.devSn);
                map.put("nickName",device.devName);
                map.put("type",device.getDevType()+"");
                httpUtil = new HttpUtil(context);
                Log.i("ssss","222222");
                httpUtil.doPost("addXmDevice.do", map, new HttpUtil.HttpCallback() {
                    @Override
                    public void onSuccess(String p) {
                        Log.e("receive------",p);
                        try {
                            JSONObject joRoot = new JSONObject(p);
                            Object sc = joRoot.get("statusCode");
                            // A statusCode of 200 means success. Otherwise an rc of 1001 shows the
                            // server's msg, and any other rc shows nothing. A missing key makes
                            // get throw, which lands in the catch.
                            if (sc.toString().equals(String.valueOf(HttpURLConnection.HTTP_OK))) {
                                showMyToast("添加成功");
                                // Closes the screen after the device is added.
                                finish();
                            } else if (joRoot.get("rc").toString().equals("1001")) {
                                String msg = joRoot.get("msg").toString();
                                showMyToast(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showMyToast("添加失败");
                        }
                    }

                    @Override
                    public void onError(String err) {
                        showMyToast("请求失败:"+err);
                    }
                });
            }
        });

    }

    /**
     * Copies each top-level key with the value get returns, so nested objects stay JSONObject or
     * JSONArray; a JSONException makes the method return null.
     */
    public Map<String,Object> getMapFromJson(JSONObject jo){
        try {
            Iterator<String> it = jo.keys();
            Map<String,Object> map = new HashMap<>();
            while (it.hasNext()) {
                String key = it.next();
                map.put(key,jo.get(key));
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Overload that takes a target class; it does not replace the activity's own getIntent().
     */
    public Intent getIntent(Class<?> cls){
        return new Intent(context,cls);
    }

    @Override
    protected void onPause() {
        // An open popup is dismissed before pausing so it does not outlive the screen.
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
        super.onPause();
    }
}
