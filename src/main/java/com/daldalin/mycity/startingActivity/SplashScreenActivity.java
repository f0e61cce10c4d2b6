/*
 * Shows a full-screen splash for three seconds, then picks the next screen from stored global
 * strings. If the logged-in flag equals "YES", it goes to the dashboard. Otherwise a non-empty
 * VERIFICATION_CODE leads to VerificationCodeActivity, and anything else leads to
 * AskForLoginActivity. Every path calls createDatabase first, and onDestroy cancels the timer.
 */
package com.daldalin.mycity.startingActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import com.daldalin.mycity.R;
import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.dashboard.ProjectDashboardActivity;
import com.daldalin.mycity.database.DBAdapter;

public class SplashScreenActivity extends Activity {
	private CountDownTimer _countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initializeActivity();
		bindControls();
	}

	private void initializeActivity() {
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawable(null);

		// This Activity is full screen without actionbar.
		setContentView(R.layout.activity_splash);
	}

	private void bindControls() {
		// 3000 ms total with a 10 ms tick. onTick does nothing, so only onFinish matters.
		_countDownTimer = new CountDownTimer(3000, 10) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {

				Intent intent = null;

				// The null check comes first so the equals calls cannot throw. Only the exact
				// value "YES" counts as logged in.
				if (CommonUtility.getGlobalString(
						SplashScreenActivity.this,
						"LOGDED_IN_THE_APP_SUCCESSFULLY") != null
						&& !CommonUtility.getGlobalString(
								SplashScreenActivity.this,
								"LOGDED_IN_THE_APP_SUCCESSFULLY")
								.equals("")
						&& CommonUtility.getGlobalString(
								SplashScreenActivity.this,
								"LOGDED_IN_THE_APP_SUCCESSFULLY")
								.equals("YES")) {
					// The database is created and opened around starting the dashboard, then
					// closed.
					DBAdapter _adapter = new DBAdapter(SplashScreenActivity.this);
					_adapter.createDatabase();
					_adapter.open();
					intent = new Intent(SplashScreenActivity.this,
							ProjectDashboardActivity.class);
					startActivity(intent);
					_adapter.close();
					finish();
					
				} else if (CommonUtility.getGlobalString(
						SplashScreenActivity.this,
						"VERIFICATION_CODE") != null
						&& !CommonUtility.getGlobalString(
								SplashScreenActivity.this, "VERIFICATION_CODE")
								.equals("")) {
					// Reached when a code was stored by PhoneNumberActivity and not yet cleared. A
					// number reset sets it to "", which sends the user to the else branch instead.
					DBAdapter _adapter = new DBAdapter(SplashScreenActivity.this);
					_adapter.createDatabase();
					intent = new Intent(SplashScreenActivity.this,
							VerificationCodeActivity.class);
					
					startActivity(intent);
					finish();
				} else {
					intent = new Intent(SplashScreenActivity.this,
							AskForLoginActivity.class);
					startActivity(intent);
					DBAdapter _adapter = new DBAdapter(SplashScreenActivity.this);
					_adapter.createDatabase();
					
					finish();
				}

			}
		};
		_countDownTimer.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onFinish from starting another screen after the splash is destroyed,
		// for example when Back is pressed during the three seconds.
		_countDownTimer.cancel();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
}
