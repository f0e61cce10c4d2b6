/*
 * Collects a phone number, validates it, asks the user to confirm, and then sends it with the
 * device id to the "checkaccountexists" web call through RegisterTask. onClick builds
 * nameValuePairs before starting the task, and the task reads that field on its background thread,
 * so the field must be filled before execute. A result of 1 leads to sendMessage: it stores a
 * fresh six-digit code and the phone number as global strings, texts the code, and opens
 * VerificationCodeActivity. A result of 2 stores the returned user row and ids and opens
 * DataDownloadingActivity directly. Any other result shows the server's message.
 */
package com.daldalin.mycity.startingActivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.daldalin.mycity.R;
import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.database.DBAdapter;
import com.daldalin.mycity.datadownloading.DataDownloadingActivity;
import com.daldalin.mycity.network.WebserviceClass;
import com.daldalin.mycity.widgit.SAutoBgButton;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberActivity extends ActionBarActivity implements
		View.OnClickListener {
	FormEditText phoneNumberEditText;
	WebserviceClass webserviceClass;
	Button submitButton;
	Intent _intent;
	/**
	 * Rebuilt on every valid submit and read later by RegisterTask.doInBackground.
	 */
	List<NameValuePair> nameValuePairs;
	InputMethodManager imm;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getSupportActionBar().setBackgroundDrawable(
				getResources()
						.getDrawable(R.drawable.actionbar_background_image));
		this.getSupportActionBar().setTitle("Login");

		// Created once here and reused by every RegisterTask started from this screen.
		webserviceClass = new WebserviceClass();

		intializeActivity();
		bindControls();
	}

	private void intializeActivity() {
		// setContentView has to run before the findViewById calls below, or they return null.
		setContentView(R.layout.activity_phone_number);
		submitButton = (SAutoBgButton) findViewById(R.id.submitButton);
		submitButton.setOnClickListener(this);
		phoneNumberEditText = (FormEditText) findViewById(R.id.phoneNumberEditText);
	}

	private void bindControls() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private void sendMessage(String _message) {
		// Each nextInt(10) gives one digit from 0 to 9. The six digits are joined as strings, so
		// leading zeros survive: digits 0,4,8,2,1,3 give "048213", and the code is always six
		// characters long.
		SecureRandom myRandom = new SecureRandom();
		// Six-digit verification code sent by SMS
		String random_number = myRandom.nextInt(10) + "" + myRandom.nextInt(10) 
				+ "" + myRandom.nextInt(10) + ""+ myRandom.nextInt(10) 
				+ "" + myRandom.nextInt(10) + "" + myRandom.nextInt(10);

		 Log.d("99MyCity", "verification code generated");
		// Stored before the SMS is attempted, so the code persists even when sending throws.
		// SplashScreenActivity sends the user to verification whenever this value is non-empty.
		CommonUtility.setGlobalString(PhoneNumberActivity.this,
				"VERIFICATION_CODE", random_number);
		String phoneNo = phoneNumberEditText.getText().toString().trim();
		// The SMS text is built from the stored value rather than from random_number, so the
		// message always matches what VerificationCodeActivity will compare against.
		String sms = CommonUtility.getGlobalString(PhoneNumberActivity.this,
				"VERIFICATION_CODE") + " is your 99MyCity verification code";

		try {
			SmsManager smsManager = SmsManager.getDefault();
			// No sent or delivery intents are passed, so reaching the next line only means the
			// call did not throw, not that the message arrived.
			smsManager.sendTextMessage(phoneNo, null, sms, null, null);
			Toast.makeText(getApplicationContext(), _message, Toast.LENGTH_LONG)
					.show();
			// The number is saved only after a send that did not throw. VerificationCodeActivity
			// later resends to it and posts it to "verifyaccount".
			CommonUtility.setGlobalString(PhoneNumberActivity.this,
					"PHONE_NUMBER", phoneNumberEditText.getText().toString()
							.trim());
			_intent = new Intent(PhoneNumberActivity.this,
					VerificationCodeActivity.class);
			startActivity(_intent);
			// Finishing removes this screen, so Back from the verification screen does not return
			// here.
			finish();
		} catch (Exception e) {
			// On failure the user stays on this screen to retry, but the stored code from above is
			// kept.
			Toast.makeText(getApplicationContext(),
					"SMS failed, please try again later!", Toast.LENGTH_LONG)
					.show();
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submitButton:
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput toggles the keyboard, hiding it if it is shown and showing it if it
			// is hidden.
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
			if (!phoneNumberEditText.testValidity()) { // FormEditText for
														// Required/Empty Text
				phoneNumberEditText
						.setError("Mobile Number cannot be empty.");
				phoneNumberEditText.requestFocus();

			} else if (!phoneNumberEditText.getText().toString().trim()
					.equals("")
					&& phoneNumberEditText.getText().toString().trim().length() < 10) {
				// Reached only for non-empty input shorter than ten characters, for example
				// "98765". Only the lower bound is checked, so twelve characters pass on to the
				// server call.
				phoneNumberEditText
						.setError("Please enter 10 digit Mobile Number.");
				phoneNumberEditText.requestFocus();

			} else {
				nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("phone_number",
						phoneNumberEditText.getText().toString().trim()));
				// ANDROID_ID is sent as device_id alongside the number.
				nameValuePairs.add(new BasicNameValuePair("device_id", Settings.Secure.getString(this.getContentResolver(),
                                        Settings.Secure.ANDROID_ID)));

				
				// Without a network the confirm dialog is skipped and only a toast appears.
				if(CommonUtility.isNetworkAvailable(PhoneNumberActivity.this)) {
					AlertDialog.Builder _dialogForCallAgain = new AlertDialog.Builder(
							PhoneNumberActivity.this);
					_dialogForCallAgain
							.setMessage(
									"Are you sure, you want to login from this "
											+ phoneNumberEditText.getText()
													.toString()
											+ " phone number.")
							.setCancelable(true)
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// A new task is created on each confirmation, because
											// an AsyncTask instance can execute only once.
											new RegisterTask().execute();
										}
									})
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					AlertDialog alertForChangePhoneNumber = _dialogForCallAgain
							.create();
					alertForChangePhoneNumber.show();
					
				}else{
					Toast.makeText(PhoneNumberActivity.this, "Please connect to internet", Toast.LENGTH_SHORT).show();
				}
				
			}
			break;
		default:
			break;
		}
	}


	/**
	 * Shows a blocking progress dialog, calls "checkaccountexists" off the UI thread, then
	 * branches on the integer "result" field of the reply.
	 */
	public class RegisterTask extends
	AsyncTask<Void, JSONObject, JSONObject> {
		JSONObject _Obj;
		ProgressDialog progressBar;
		String jString;
		boolean success = false;
		/**
		 * Created in onPreExecute and used only in the result-2 branch.
		 */
		DBAdapter _dbAdapter;

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject result1 = null;
			// The activity's shared nameValuePairs is read here, so it must not be reassigned
			// while the task runs.
			result1 = webserviceClass.callWebservice(PhoneNumberActivity.this, "checkaccountexists", nameValuePairs);
			return result1;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The dialog is dismissed before any branch, so every outcome, including a null reply,
			// closes it.
			progressBar.dismiss();
			if (result != null) {
				try {
					Log.i("99mycity", "checkaccountexists result " + result.getInt("result"));
					// 1 goes to SMS verification, 2 logs in with the returned data, and any other
					// value shows the server's message.
					if (result.getInt("result") == 1) {
						sendMessage(result.getString("message"));
					} else if (result.getInt("result") == 2) {
						// The adapter is opened just before the insert and closed after the global
						// strings are written.
						_dbAdapter.open();

						_dbAdapter.insertUpdateByJsonArray(
								result.getJSONArray("data"), DBAdapter.USER_TABLE,
								DBAdapter.USER_TABLE_ID);
						// Ids come from the first element of "data". A missing key or an empty
						// array throws JSONException, which is only logged below, with no toast.
						CommonUtility.setGlobalString(PhoneNumberActivity.this,
								"USER_ID", result.getJSONArray("data")
										.getJSONObject(0).getString("user_id"));
						CommonUtility.setGlobalString(PhoneNumberActivity.this,
								"AUTHCODE",
								result.getJSONArray("data").getJSONObject(0)
										.getString("authtoken"));
						CommonUtility.setGlobalString(
								PhoneNumberActivity.this,
								"USER_ROLE",
								result.getJSONArray("data").getJSONObject(0)
										.getString("user_role"));
						_dbAdapter.close();
						_intent = new Intent(PhoneNumberActivity.this,
								DataDownloadingActivity.class);
						startActivity(_intent);
						finish();

					} else {
						Toast.makeText(PhoneNumberActivity.this,
								result.getString("message"),
								Toast.LENGTH_LONG).show();
						// Focus is re-enabled so the user can edit the number after a rejection.
						phoneNumberEditText.setFocusable(true);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(PhoneNumberActivity.this,
						"Some error occured please try again", Toast.LENGTH_SHORT)
						.show();
				phoneNumberEditText.setFocusable(true);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar = new ProgressDialog(PhoneNumberActivity.this);
			progressBar.setMessage("Loading...");
			// The dialog cannot be cancelled, so the user cannot act until onPostExecute dismisses
			// it.
			progressBar.setCancelable(false);
			progressBar.show();

			_dbAdapter = new DBAdapter(PhoneNumberActivity.this);
		}
	}
	
}
