/*
 * Drives the verification code screen with Robolectric. Before each test a phone number and a
 * six-digit code are stored, as if the SMS had just been sent. Each test then either types a code
 * and taps login, or picks an options-menu item and confirms its dialog. It checks toasts, the
 * next screen, the stored CommonUtility values and the tbl_users row. Only the tests that need
 * answers start the TestSupport server, which @After stops.
 */
package com.daldalin.mycity.startingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VerificationCodeActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;

	/**
	 * This is the number and code the activity reads back; 482915 is the code the tests type as
	 * the correct one.
	 */
	@Before
	public void codeWasSentToTheCleaner() {
		CommonUtility.setGlobalString(app, "PHONE_NUMBER", "9826000001");
		CommonUtility.setGlobalString(app, "VERIFICATION_CODE", "482915");
	}

	@After
	public void stopServer() {
		if (server != null) {
			TestSupport.stopServer(server);
		}
	}

	/**
	 * Builds and starts the activity, types the code and taps login. It returns the activity so a
	 * test can read the field error or the started intent.
	 */
	private VerificationCodeActivity enter(String code) {
		VerificationCodeActivity activity = Robolectric.buildActivity(VerificationCodeActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.editverificationCode)).setText(code);
		activity.findViewById(R.id.btnLogin).performClick();
		return activity;
	}

	/**
	 * Waits for the first toast, for cases where it follows a request rather than the click
	 * itself.
	 */
	private String toast() {
		TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Creating the options menu on a RoboMenu and selecting the item stands in for a user using
	 * the menu. Both items used here ask for confirmation, so the positive button is clicked and
	 * the looper is idled to run what the click posted.
	 */
	private void chooseAndConfirm(VerificationCodeActivity activity, int menuItem) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(menuItem));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rightCodeStoresTheUserAndOpensTheDownload() throws Exception {
		server = TestSupport.startServer();
		VerificationCodeActivity activity = enter("482915");

		// The answer arrives after the click, so the test waits for the started intent before
		// reading it.
		TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(DataDownloadingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// For this number the server's user is id 1 with the Cleaner role. The same user is
		// written to tbl_users with zone 1 and city 52.
		assertEquals("1", CommonUtility.getGlobalString(app, "USER_ID"));
		assertEquals("cleaner-token-0001", CommonUtility.getGlobalString(app, "AUTHCODE"));
		assertEquals("Cleaner", CommonUtility.getGlobalString(app, "USER_ROLE"));
		HashMap<String, String> user = new DBAdapter(app).open().getSingleRecord("tbl_users",
				new String[] { "user_name", "user_role", "user_zone_id", "user_city_id" }, "user_id = 1", "");
		assertEquals("Ramesh Verma", user.get("user_name"));
		assertEquals("Cleaner", user.get("user_role"));
		assertEquals("1", user.get("user_zone_id"));
		assertEquals("52", user.get("user_city_id"));
	}

	@Test
	public void codeIsCheckedOnTheDeviceBeforeAnythingIsSent() {
		// Empty and five-digit codes fail with field errors and show no toast.
		assertEquals("Verification Code cannot be empty.",
				((EditText) enter("").findViewById(R.id.editverificationCode)).getError().toString());
		assertEquals("Please enter 6 digit Verification Code.",
				((EditText) enter("48291").findViewById(R.id.editverificationCode)).getError().toString());
		assertNull(ShadowToast.getTextOfLatestToast());

		// A wrong six-digit code is refused with a toast at once, while no server is running, and
		// nothing is stored.
		VerificationCodeActivity wrong = enter("111111");
		assertEquals("Verification Code does not correct.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(wrong).getNextStartedActivity());
		assertEquals("", CommonUtility.getGlobalString(app, "USER_ID"));
	}

	@Test
	public void refusalOrNoAnswerIsToasted() throws Exception {
		// No server is running yet, so the request gets no answer and the generic error toast
		// appears.
		VerificationCodeActivity noAnswer = enter("482915");
		assertEquals("Some error occured please try again.", toast());
		assertNull(shadowOf(noAnswer).getNextStartedActivity());

		server = TestSupport.startServer();
		// Under this number the server refuses the login. The toast is reset so that toast() waits
		// for the new text rather than returning the old one.
		CommonUtility.setGlobalString(app, "PHONE_NUMBER", "9111000000");
		ShadowToast.reset();
		VerificationCodeActivity refused = enter("482915");
		assertEquals("This mobile number is not registered. Please register first.", toast());
		assertNull(shadowOf(refused).getNextStartedActivity());
		assertEquals("", CommonUtility.getGlobalString(app, "USER_ID"));
	}

	@Test
	public void sendSmsAgainSendsANewCodeToTheStoredNumber() {
		VerificationCodeActivity activity = Robolectric.buildActivity(VerificationCodeActivity.class).setup().get();
		// No server is started; the new code is made and texted without one.
		chooseAndConfirm(activity, R.id.actionsendSMS);

		String code = CommonUtility.getGlobalString(app, "VERIFICATION_CODE");
		// The stored code is now six digits, and the SMS to the stored number carries exactly that
		// code.
		assertTrue(code.matches("[0-9]{6}"));
		TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("9826000001", sms.getDestinationAddress());
		assertEquals(code + " is your 99MyCity verification code", sms.getText());
		assertEquals("SMS sent, please check.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changeNumberGoesBackToTheNumberScreen() {
		VerificationCodeActivity activity = Robolectric.buildActivity(VerificationCodeActivity.class).setup().get();
		// Changing the number clears the stored code, opens the number screen and finishes this
		// screen.
		chooseAndConfirm(activity, R.id.numberReset);

		assertEquals(PhoneNumberActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", CommonUtility.getGlobalString(app, "VERIFICATION_CODE"));
		assertTrue(activity.isFinishing());
	}
}
