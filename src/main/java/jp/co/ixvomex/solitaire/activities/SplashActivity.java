/*
 * Shows a splash screen at launch: it starts crash reporting, loads the layout, sets the window
 * mode and initializes the database, then moves on to the main screen after a short delay.
 */
package jp.co.ixvomex.solitaire.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.cardgame.DatabaseManager;
import jp.co.ixvomex.solitaire.common.GameOptions;

public class SplashActivity extends MyBaseActivity {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Runs before super.onCreate, so crash reporting is already active while the base class
        // sets up.
        Fabric.with(this, new Crashlytics());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The fullscreen flag is cleared only when the option is off and the screen is not
        // landscape; landscape stays fullscreen whatever the option says.
        if (!GameOptions.getInstance().fullScreen
                && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        DatabaseManager.getInstance().init();

        // 0.5秒後に次の画面を表示する
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                gotoMainActivity();
            }
        }, 500L);
    }
}
