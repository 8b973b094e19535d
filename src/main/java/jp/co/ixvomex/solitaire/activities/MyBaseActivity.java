package jp.co.ixvomex.solitaire.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import jp.co.ixvomex.solitaire.common.AppBean;

/**
 * The screens' base: each screen starts full screen.
 */
public class MyBaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppBean.setContext(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Opens the game screen in place of this one.
	 */
	public void gotoMainActivity() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
