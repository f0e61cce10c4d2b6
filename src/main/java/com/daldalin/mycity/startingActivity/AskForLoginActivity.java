/*
 * Start screen that offers two choices: registration, which begins with choosing a city, or login
 * by phone number. It then closes itself, so Back does not return here.
 */
package com.daldalin.mycity.startingActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.daldalin.mycity.R;
import com.daldalin.mycity.widgit.SAutoBgButton;

public class AskForLoginActivity extends Activity implements View.OnClickListener {

	Intent _intent;
	SAutoBgButton _registerImageButton, _loginImageButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView in initializeActivity, because window features cannot be
		// requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initializeActivity();
		bindControls();
	}

	private void initializeActivity() {
		setContentView(R.layout.activity_ask_for_login);
	}

	private void bindControls() {
		_registerImageButton = (SAutoBgButton) findViewById(R.id.registerImageButton);
		_registerImageButton.setOnClickListener(this);
		_loginImageButton = (SAutoBgButton) findViewById(R.id.loginImageButton);
		_loginImageButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registerImageButton:
			// finish only marks this screen to close, so the following startActivity still runs
			// from it.
			finish();
			_intent = new Intent(this, CityListActivity.class);
			startActivity(_intent);
			break;
		case R.id.loginImageButton:
			finish();
			_intent = new Intent(this, PhoneNumberActivity.class);
			startActivity(_intent);
			break;
		}
	}

}
