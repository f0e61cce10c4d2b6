/*
 * Drives the phone-number login screen through Robolectric. Each test types a number, taps submit
 * and answers the confirmation dialog. It then checks the screen started next, the SMS caught by
 * the shadow SmsManager, toasts and the values stored through CommonUtility. Tests that need
 * answers start the TestSupport server, and the @After hook stops it; the others run with no
 * server, which the activity sees as no answer. The last test first goes through account creation
 * and code entry, so that a later number login on the same device needs no code.
 */
package com.daldalin.mycity.startingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.daldalin.mycity.R;
import com.daldalin.mycity.TestSupport;
import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.database.DBAdapter;
import com.daldalin.mycity.datadownloading.DataDownloadingActivity;
import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberActivityTest {

	/**
	 * Robolectric's application, used as the context for reading and writing the CommonUtility
	 * values that the activities share.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set only by tests that start the server; it stays null otherwise, so stopServer skips it.
	 */
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null) {
			TestSupport.stopServer(server);
		}
	}

	/**
	 * Builds the activity through its whole lifecycle, types the number and clicks submit. A valid
	 * number only opens a confirmation dialog at this point, as the cancel case below shows.
	 */
	private PhoneNumberActivity submit(String phone) {
		PhoneNumberActivity activity = Robolectric.buildActivity(PhoneNumberActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.phoneNumberEditText)).setText(phone);
		activity.findViewById(R.id.submitButton).performClick();
		return activity;
	}

	/**
	 * Clicks the positive button of the most recent dialog; a NullPointerException follows if no
	 * dialog was shown.
	 */
	private void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Waits until the activity has started another one, then takes that intent and returns the
	 * started class name. The wait uses peek, which leaves the intent queued for the get that
	 * follows.
	 */
	private String nextScreen(android.app.Activity activity) {
		TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Confirms and then waits for a toast instead of reading it at once, and returns the toast's
	 * text.
	 */
	private String toastAfterConfirm() {
		confirm();
		TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void knownNumberGetsANewCodeBySmsAndOpensTheCodeScreen() throws Exception {
		server = TestSupport.startServer();
		PhoneNumberActivity activity = submit("9826000001");
		assertEquals("Are you sure, you want to login from this 9826000001 phone number.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();

		assertEquals(VerificationCodeActivity.class.getName(), nextScreen(activity));
		TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("9826000001", sms.getDestinationAddress());
		// The SMS is the stored VERIFICATION_CODE followed by a fixed sentence, so the same
		// six-digit code is texted and also kept for the code screen.
		assertEquals(CommonUtility.getGlobalString(app, "VERIFICATION_CODE") + " is your 99MyCity verification code",
				sms.getText());
		assertEquals(6, CommonUtility.getGlobalString(app, "VERIFICATION_CODE").length());
		assertEquals("9826000001", CommonUtility.getGlobalString(app, "PHONE_NUMBER"));
	}

	@Test
	public void numberIsCheckedAndConfirmedBeforeAnythingIsSent() {
		// An empty field and a five-digit number each leave an error on the field; the second
		// message asks for 10 digits.
		PhoneNumberActivity empty = submit("");
		assertEquals("Mobile Number cannot be empty.",
				((EditText) empty.findViewById(R.id.phoneNumberEditText)).getError().toString());
		PhoneNumberActivity shortNumber = submit("98260");
		assertEquals("Please enter 10 digit Mobile Number.",
				((EditText) shortNumber.findViewById(R.id.phoneNumberEditText)).getError().toString());
		// Neither rejected number opened a confirmation dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		PhoneNumberActivity cancelled = submit("9826000001");
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs anything the cancel click posted. The null checks therefore
		// show that cancelling starts no screen and shows no toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(cancelled).getNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unknownNumberShowsTheServersMessage() throws Exception {
		server = TestSupport.startServer();
		PhoneNumberActivity activity = submit("9111000000");
		assertEquals("This mobile number is not registered. Please register first.", toastAfterConfirm());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A refused number stores nothing, so USER_ID is still empty.
		assertEquals("", CommonUtility.getGlobalString(app, "USER_ID"));
	}

	@Test
	public void noAnswerOrNoNetworkIsToasted() {
		// No server is running here, so the request gets no answer and the generic error toast
		// appears.
		PhoneNumberActivity noAnswer = submit("9826000001");
		assertEquals("Some error occured please try again", toastAfterConfirm());
		assertNull(shadowOf(noAnswer).getNextStartedActivity());

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, submit shows its toast at once and opens no dialog. The reset
		// below drops the dialog from the first half of the test, so the null check sees only this
		// submit.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ShadowAlertDialog.reset();
		submit("9826000001");
		assertEquals("Please connect to internet", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Issue #3: a number registered through the app logs in on the same device. */
	@Test
	public void numberRegisteredAndVerifiedHereLogsInWithoutCode() throws Exception {
		server = TestSupport.startServer();
		// The device id and the city are set before registering; city 61 later shows up as
		// user_city_id in tbl_users.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-0042");
		CityListActivity.city_id = 61;
		CreateAccountActivity register = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
		((EditText) register.findViewById(R.id.phoneNumberEditText)).setText("9111222444");
		((EditText) register.findViewById(R.id.nameEditText)).setText("Vikram Sen");
		register.findViewById(R.id.submitButton).performClick();
		assertEquals(VerificationCodeActivity.class.getName(), nextScreen(register));

		VerificationCodeActivity verify = Robolectric.buildActivity(VerificationCodeActivity.class).setup().get();
		((EditText) verify.findViewById(R.id.editverificationCode))
				.setText(CommonUtility.getGlobalString(app, "VERIFICATION_CODE"));
		verify.findViewById(R.id.btnLogin).performClick();
		assertEquals(DataDownloadingActivity.class.getName(), nextScreen(verify));

		// These are kept so the number-only login below can be checked to bring back the same user
		// id and auth code.
		String userId = CommonUtility.getGlobalString(app, "USER_ID");
		String authCode = CommonUtility.getGlobalString(app, "AUTHCODE");

		// Later, with the app's data cleared: the login by number needs no code on this device.
		for (String key : new String[] { "USER_ID", "AUTHCODE", "USER_ROLE", "VERIFICATION_CODE" }) {
			CommonUtility.setGlobalString(app, key, "");
		}
		// tbl_users is emptied here, so the row read at the end must have been written again by
		// the number login.
		DBAdapter db = new DBAdapter(app).open();
		db.deleteData("tbl_users", null);
		// Clearing the last SMS lets the null check below prove that this login texted no code.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		PhoneNumberActivity login = submit("9111222444");
		confirm();

		assertEquals(DataDownloadingActivity.class.getName(), nextScreen(login));
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertEquals(userId, CommonUtility.getGlobalString(app, "USER_ID"));
		assertEquals(authCode, CommonUtility.getGlobalString(app, "AUTHCODE"));
		assertEquals("User", CommonUtility.getGlobalString(app, "USER_ROLE"));
		// No log message may contain the auth code.
		assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(authCode)));
		// The row holds the name given at registration, the User role and city 61.
		HashMap<String, String> user = db.getSingleRecord("tbl_users",
				new String[] { "user_name", "user_role", "user_city_id" }, "user_id = " + Integer.parseInt(userId), "");
		assertEquals("Vikram Sen", user.get("user_name"));
		assertEquals("User", user.get("user_role"));
		assertEquals("61", user.get("user_city_id"));
	}
}
