/*
 * Splash screen that opens HtmlLoadActivity either when a countdown of about 4.8 s ends or when
 * the layout is tapped, finishing itself each time. The static MainApp.skipFlash flag, set on the
 * first showing, makes later creations in the same process go straight on. The timer starts in
 * onResume and is cancelled in onPause, so it restarts from the full time after the screen comes
 * back.
 */
package com.seltevex.smartdevice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.seltevex.smartdevice.R;

public class FlashActivity extends AppCompatActivity {

    @Bind(R.id.tv_time)
    TextView tvTime;
    @Bind(R.id.layout_flash)
    LinearLayout llFlash;

    /**
     * Runs 4800 ms with a tick every 1000 ms and calls toHtmlActivity when it ends.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(4800, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Rounds the remaining time up for display: 4800 ms shows 5s and 3800 ms shows 4s.
            tvTime.setText("跳过 " + (millisUntilFinished / 1000 + 1) + "s");
        }

        @Override
        public void onFinish() {
            toHtmlActivity();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash);
        ButterKnife.bind(this);
        // The flag is static, so it stays set for the life of the process.
        if (MainApp.skipFlash) {
            toHtmlActivity();
        } else {
            MainApp.skipFlash = true;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        countDownTimer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling keeps onFinish from opening the next screen while this one is hidden.
        countDownTimer.cancel();
    }

    @OnClick({R.id.layout_flash})
    public void onViewClicked() {
        toHtmlActivity();
    }

    /**
     * Finishing keeps Back from returning to the splash screen.
     */
    private void toHtmlActivity() {
        Intent intent = new Intent(this, HtmlLoadActivity.class);
        startActivity(intent);
        finish();
    }
}
