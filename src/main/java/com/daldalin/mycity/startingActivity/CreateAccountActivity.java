/*
 * Collects new-user details, validates them, and registers the user with a one-time six-digit
 * code. On submit the fields are checked in order and the request pairs are rebuilt; with a
 * network, a random code is saved under VERIFICATION_CODE and sent as the password through
 * RegisterTask. The server result decides the next step. On 1 the phone number is saved and the
 * code is texted to it before VerificationCodeActivity opens; on 2 the user is sent to
 * PhoneNumberActivity; otherwise the form is cleared. The chosen city comes from the static
 * CityListActivity.city_id.
 */
package com.daldalin.mycity.startingActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.telephony.SmsManager;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.daldalin.mycity.R;
import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.database.DBAdapter;
import com.daldalin.mycity.network.WebserviceClass;
import com.daldalin.mycity.widgit.SAutoBgButton;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountActivity extends ActionBarActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {
	InputMethodManager imm;
	FormEditText nameEditText, emailEditText, addressEditText,
			phoneNumberEditText, firmEditText;
	Spinner userTypeSpinner;
	SAutoBgButton submitButton;
	WebserviceClass _webservicesObject;
	Intent _intent;
	/**
	 * Reused for every submit; cleared and refilled before each request, and read by RegisterTask
	 * on its worker thread.
	 */
	List<NameValuePair> _nameValuePair;
	DBAdapter _dbAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(
						R.drawable.actionbar_background_image));
		getSupportActionBar().setTitle("New User");

		initializeActivity();
		bindControls();
	}

	private void initializeActivity() {
		setContentView(R.layout.activity_create_account);
		phoneNumberEditText = (FormEditText) findViewById(R.id.phoneNumberEditText);
		nameEditText = (FormEditText) findViewById(R.id.nameEditText);
		firmEditText = (FormEditText) findViewById(R.id.firmEditText);
		emailEditText = (FormEditText) findViewById(R.id.emailEditText);
		addressEditText = (FormEditText) findViewById(R.id.addressEditText);
		userTypeSpinner = (Spinner) findViewById(R.id.userTypeSpinner);

		submitButton = (SAutoBgButton) findViewById(R.id.submitButton);
		submitButton.setOnClickListener(this);
	}

	private void bindControls() {
		_webservicesObject = new WebserviceClass();
		_nameValuePair = new ArrayList<NameValuePair>();
		_dbAdapter = new DBAdapter(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submitButton:
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

			// Checks stop at the first failure, which gets the error text and focus.
			if (!phoneNumberEditText.testValidity()) {
				phoneNumberEditText.setError("Mobile Number cannot be empty.");
				phoneNumberEditText.requestFocus();
			} else if (phoneNumberEditText.getText().toString().length() < 10) {
				phoneNumberEditText.setError("Please enter 10 digit Mobile Number.");
				phoneNumberEditText.requestFocus();
			} else if (!nameEditText.testValidity()) {
				nameEditText.setError("Full Name cannot be empty.");
				nameEditText.requestFocus();
			} else if (!emailEditText.getText().toString().trim().equals("")
					&& !Patterns.EMAIL_ADDRESS.matcher(
							emailEditText.getText().toString().trim())
							.matches()) {
				emailEditText.setError("Email id should be in proper format.");
				emailEditText.requestFocus();
			} else {
				if (_nameValuePair != null)
					_nameValuePair.clear();

				_nameValuePair.add(new BasicNameValuePair("phone",
						phoneNumberEditText.getText().toString().trim()));
				_nameValuePair.add(new BasicNameValuePair("user_name",
						nameEditText.getText().toString().trim()));

				// 0 unless a city row was tapped in CityListActivity.
				_nameValuePair.add(new BasicNameValuePair("city_id", String.valueOf(CityListActivity.city_id)));
				// Fixed value; the spinner selection is not used.
				_nameValuePair.add(new BasicNameValuePair("user_type",
						"Clean City"));
				_nameValuePair.add(new BasicNameValuePair("email", emailEditText
						.getText().toString().trim()));
				_nameValuePair.add(new BasicNameValuePair("firm", firmEditText
						.getText().toString().trim()));
				_nameValuePair
						.add(new BasicNameValuePair("address", addressEditText
								.getText().toString().trim()));
				String android_id = Settings.Secure
						.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				_nameValuePair.add(new BasicNameValuePair("device_id",
						android_id));

				if (CommonUtility.isNetworkAvailable(CreateAccountActivity.this)) {
					Random myRandom = new SecureRandom();
					// Six independent digits from 0 to 9 are joined as text, so leading zeros
					// stay: draws 0,4,7,1,9,2 give "047192", one of a million possible codes.
					String random_number = "" + myRandom.nextInt(10)
							+ myRandom.nextInt(10) + myRandom.nextInt(10)
							+ myRandom.nextInt(10) + myRandom.nextInt(10)
							+ myRandom.nextInt(10);
					_nameValuePair.add(new BasicNameValuePair("password",
							random_number));
					// Saved before the request so onPostExecute can put the same code in the SMS.
					CommonUtility.setGlobalString(CreateAccountActivity.this,
							"VERIFICATION_CODE", random_number);
					// start only once the request parameters are complete
					new RegisterTask().execute();
				} else {
					Toast.makeText(CreateAccountActivity.this,
							"Please connect to internet", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Sends the registration pairs to the register service and acts on the reply on the UI thread.
	 */
	public class RegisterTask extends AsyncTask<Void, JSONObject, JSONObject> {
		ProgressDialog progressBar;

		@Override
		protected JSONObject doInBackground(Void... params) {
			return _webservicesObject.callWebserviceForLogin(
					CreateAccountActivity.this, "register", _nameValuePair);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The dialog is dismissed before any branch, so every outcome, including a null reply,
			// closes it.
			progressBar.dismiss();

			if (result != null) {
				try {
					// A missing or non-numeric result field throws JSONException, which is only
					// logged, with no message or navigation.
					if (result.getInt("result") ==1) {
						CommonUtility.setGlobalString(
								CreateAccountActivity.this, "PHONE_NUMBER",
								phoneNumberEditText.getText().toString().trim());

						String phoneNo = phoneNumberEditText.getText()
								.toString().trim();
						String sms = CommonUtility.getGlobalString(
								CreateAccountActivity.this, "VERIFICATION_CODE")
								+ " is your 99MyCity verification code";
						// If sending the SMS throws, the user stays on this screen with the saved
						// phone number and code kept, and the toast asks for a retry.
						try {
							SmsManager smsManager = SmsManager.getDefault();
							smsManager.sendTextMessage(phoneNo, null, sms,
									null, null);
							Toast.makeText(getApplicationContext(),
									result.getString("message"), Toast.LENGTH_LONG)
									.show();
							// Closing first keeps this form off the back stack once verification
							// starts.
							finish();
							_intent = new Intent(CreateAccountActivity.this,
									VerificationCodeActivity.class);
							startActivity(_intent);
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(),
									"SMS failed, please try again later!",
									Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					} else if (result.getInt("result") == 2) {
						// The code is cleared because no verification follows; the server message
						// is shown before PhoneNumberActivity opens.
						CommonUtility.setGlobalString(
								CreateAccountActivity.this, "VERIFICATION_CODE",
								"");
						Toast.makeText(CreateAccountActivity.this,
								result.getString("message"), Toast.LENGTH_LONG)
								.show();
						_intent = new Intent(CreateAccountActivity.this,
								PhoneNumberActivity.class);
						startActivity(_intent);
						finish();
					} else {
						// Any other result clears the form and the saved code, so the next submit
						// starts fresh with a new code.
						phoneNumberEditText.setText("");
						nameEditText.setText("");
						firmEditText.setText("");
						emailEditText.setText("");
						addressEditText.setText("");
						CommonUtility.setGlobalString(
								CreateAccountActivity.this, "VERIFICATION_CODE",
								"");
						Toast.makeText(CreateAccountActivity.this,
								result.getString("message"), Toast.LENGTH_LONG)
								.show();
					}
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(CreateAccountActivity.this,
						"Some error occured please try again.",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar = new ProgressDialog(CreateAccountActivity.this);
			progressBar.setMessage("Loading...");
			progressBar.show();
			// Back cannot dismiss the dialog while the request runs.
			progressBar.setCancelable(false);
		}

	}
}
