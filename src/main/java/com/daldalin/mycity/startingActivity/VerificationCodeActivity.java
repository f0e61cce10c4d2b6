/*
 * Takes the six-digit code the user received, compares it on the device with the stored
 * VERIFICATION_CODE, and only on a match calls "verifyaccount" with the code, the stored
 * PHONE_NUMBER and the device id. A result of 1 stores the returned user row plus user id, auth
 * token and role, then opens DataDownloadingActivity. Any other result shows the server's message.
 * The menu can resend a newly generated code to the stored number, replacing the stored code. It
 * can also reset the number, which clears the stored code and returns to PhoneNumberActivity. Both
 * PHONE_NUMBER and VERIFICATION_CODE must already be stored by PhoneNumberActivity when this
 * screen starts.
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
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

public class VerificationCodeActivity extends ActionBarActivity implements
		View.OnClickListener {
	FormEditText editverificationCode;
	SAutoBgButton btnLogin;
	Intent _intent;
	WebserviceClass webserviceClass;
	List<NameValuePair> nameValuePairs;
	DBAdapter mDbHelper;
	ProgressDialog progressBar;
	InputMethodManager imm;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getSupportActionBar().setBackgroundDrawable(
				getResources()
						.getDrawable(R.drawable.actionbar_background_image));

		this.getSupportActionBar().setTitle("Number Verification");
		initializeActivity();
		bindControls();
	}

	private void initializeActivity() {
		setContentView(R.layout.activity_verification);
		editverificationCode = (FormEditText) findViewById(R.id.editverificationCode);
		btnLogin = (SAutoBgButton) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
	}

	private void bindControls() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
			// testValidity applies the field's configured validators. Failure is reported as an
			// empty field.
			if (!editverificationCode.testValidity()) {
				editverificationCode.setError("Verification Code cannot be empty.");
				editverificationCode.requestFocus();
			} else if (!editverificationCode.getText().toString().trim().equals("") && editverificationCode
					.getText().toString().trim().length()<6) {
				// Only non-empty input shorter than six characters lands here, for example "4821".
				// Longer input passes this check but must then equal the stored code exactly.
				editverificationCode
						.setError("Please enter 6 digit Verification Code.");
				editverificationCode.requestFocus();

			} else {

				if (CommonUtility.isNetworkAvailable(VerificationCodeActivity.this)) {
					// Both sides are trimmed, so a stored "048213" matches an entry of " 048213 ".
					// The stored value must be non-null here, or trim() throws.
					if (CommonUtility.getGlobalString(
							VerificationCodeActivity.this,
							"VERIFICATION_CODE").trim()
							.equals(editverificationCode.getText().toString().trim())) {
						// The server is contacted only after the local comparison succeeds.
						new VerifyAccountServiceCall().execute();
					} else {
						Toast.makeText(VerificationCodeActivity.this,
								"Verification Code does not correct." ,
								Toast.LENGTH_LONG).show();
						// After a mismatch the field stays editable for another try.
						editverificationCode.setFocusable(true);
					}
				} else {
					Toast.makeText(VerificationCodeActivity.this,
							"Internet connection is not available.",
							Toast.LENGTH_SHORT).show();
				}

			}
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.verificationcode, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Resends a code to the stored number after the user confirms the balance warning.
		case R.id.actionsendSMS:
			AlertDialog.Builder _dialogForSendSMSAgain = new AlertDialog.Builder(
					VerificationCodeActivity.this);
			_dialogForSendSMSAgain
					.setMessage(
							"Please maintain balance in SIM 1, before sending SMS.")
					.setCancelable(true)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									try {
										// A new code replaces the stored one, so any code from an
										// earlier SMS stops matching.
										SecureRandom myRandom = new SecureRandom();
										// Six-digit verification code sent by SMS
										String random_number = myRandom.nextInt(10) + "" + myRandom.nextInt(10) 
												+ "" + myRandom.nextInt(10) + ""+ myRandom.nextInt(10) 
												+ "" + myRandom.nextInt(10) + "" + myRandom.nextInt(10);

										Log.i("99MyCity", "verification code generated");
										CommonUtility
												.setGlobalString(
														VerificationCodeActivity.this,
														"VERIFICATION_CODE",
														random_number);
										String sms = CommonUtility
												.getGlobalString(
														VerificationCodeActivity.this,
														"VERIFICATION_CODE")
												+ " is your 99MyCity verification code";
										SmsManager smsManager = SmsManager
												.getDefault();
										// The destination is the PHONE_NUMBER saved by
										// PhoneNumberActivity. SmsManager throws
										// IllegalArgumentException for an empty destination or
										// text, which the catch below ignores silently, after the
										// stored code has already been replaced.
										smsManager.sendTextMessage(
												CommonUtility
														.getGlobalString(
																VerificationCodeActivity.this,
																"PHONE_NUMBER"),
												null, sms, null, null);
										// Shown only when sendTextMessage returned without
										// throwing.
										Toast.makeText(
												VerificationCodeActivity.this,
												"SMS sent, please check.",
												Toast.LENGTH_LONG).show();
									} catch (IllegalArgumentException ex) {

									}
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alertForSendSMSAgain = _dialogForSendSMSAgain.create();
			alertForSendSMSAgain.show();
			return true;
		// Asks for confirmation before going back to number entry.
		case R.id.numberReset:
			AlertDialog.Builder _dialogForCallAgain = new AlertDialog.Builder(
					VerificationCodeActivity.this);
			_dialogForCallAgain
					.setMessage(
							"Are you sure, you want to change the Phone Number.")
					.setCancelable(true)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Intent _intentToChangeNumber = new Intent(
											VerificationCodeActivity.this,
											PhoneNumberActivity.class);
									startActivity(_intentToChangeNumber);
									finish();
									// Clearing the code to "" makes SplashScreenActivity's
									// non-empty check fail, so the next launch goes to
									// AskForLoginActivity. The context is still usable here,
									// because finish only schedules destruction.
									CommonUtility
											.setGlobalString(
													VerificationCodeActivity.this,
													"VERIFICATION_CODE", "");
									Toast.makeText(
											VerificationCodeActivity.this,
											"Please login again.",
											Toast.LENGTH_LONG).show();
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alertForChangePhoneNumber = _dialogForCallAgain.create();
			alertForChangePhoneNumber.show();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Builds request parameters on the UI thread, calls "verifyaccount" in the background, and
	 * stores the login data when the reply's result is 1.
	 */
	public class VerifyAccountServiceCall extends
			AsyncTask<Void, JSONObject, JSONObject> {
		WebserviceClass _webServiceClass;
		ProgressDialog _progressDialog;
		List<NameValuePair> nameValuePair;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_progressDialog = new ProgressDialog(VerificationCodeActivity.this);
			_progressDialog.setMessage("Verifying, Please Wait...");
			_progressDialog.show();
			// The dialog is shown before it is made non-cancelable. It stays up until
			// onPostExecute dismisses it.
			_progressDialog.setCancelable(false);

			_webServiceClass = new WebserviceClass();

			nameValuePair = new ArrayList<NameValuePair>();
			// "password" is the stored code, which equals what the user typed because onClick
			// compared them before starting this task.
			nameValuePair.add(new BasicNameValuePair("password",
					CommonUtility.getGlobalString(
							VerificationCodeActivity.this, "VERIFICATION_CODE")));
			nameValuePair.add(new BasicNameValuePair("phone_number",
					CommonUtility.getGlobalString(
							VerificationCodeActivity.this, "PHONE_NUMBER")));
			// The same ANDROID_ID is sent as device_id as in PhoneNumberActivity.
			nameValuePair.add(new BasicNameValuePair("device_id", Settings.Secure.getString(VerificationCodeActivity.this.getContentResolver(),
                                Settings.Secure.ANDROID_ID)));

		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject result = null;
			result = _webServiceClass.callWebservice(
					VerificationCodeActivity.this, "verifyaccount", nameValuePair);
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The dialog is dismissed first, so a null or failing reply never leaves it on screen.
			_progressDialog.dismiss();
			if (result != null) {
				try {
					// Only 1 counts as success. Any other value shows the server's message and
					// keeps the user here.
					if (result.getInt("result") == 1) {
						DBAdapter _dbAdapter = new DBAdapter(
								VerificationCodeActivity.this);
						_dbAdapter.open();
						
						// Same storage steps as RegisterTask's result-2 branch. Ids come from the
						// first element of "data", and an empty array throws JSONException, which
						// is only logged.
						_dbAdapter.insertUpdateByJsonArray(
								result.getJSONArray("data"), DBAdapter.USER_TABLE,
								DBAdapter.USER_TABLE_ID);
						CommonUtility.setGlobalString(
								VerificationCodeActivity.this,
								"USER_ID",result.getJSONArray("data").getJSONObject(0)
								.getString("user_id"));
						CommonUtility.setGlobalString(VerificationCodeActivity.this,
								"AUTHCODE", result.getJSONArray("data")
										.getJSONObject(0).getString("authtoken"));
						CommonUtility.setGlobalString(VerificationCodeActivity.this,
								"USER_ROLE", result.getJSONArray("data")
										.getJSONObject(0).getString("user_role"));
						_dbAdapter.close();
						_intent = new Intent(VerificationCodeActivity.this,
								DataDownloadingActivity.class);
						startActivity(_intent);
						// Finishing prevents Back from returning to code entry after a successful
						// login.
						finish();

					} else {
						Toast.makeText(VerificationCodeActivity.this,
								result.getString("message"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Shown when the web call produced no reply object.
				Toast.makeText(VerificationCodeActivity.this,
						"Some error occured please try again.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
