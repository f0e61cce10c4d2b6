/*
 * Tests the account form: field checks, a new number that gets its code by SMS, a number already
 * registered, a refusal from the server, and no answer or no network. fillIn builds a fresh form,
 * fills the three fields and submits; nextScreen and toastAfterSubmit wait because the server call
 * finishes in the background. A VERIFICATION_CODE still empty afterwards shows that no code was
 * made.
 */
package com.daldalin.mycity.startingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.daldalin.mycity.R;
import com.daldalin.mycity.TestSupport;
import com.daldalin.mycity.commonutility.CommonUtility;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null) {
			TestSupport.stopServer(server);
		}
	}

	/**
	 * Each call builds a new activity, so one test can submit several forms without earlier input
	 * carrying over.
	 */
	private CreateAccountActivity fillIn(String phone, String name, String email) {
		CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.phoneNumberEditText)).setText(phone);
		((EditText) activity.findViewById(R.id.nameEditText)).setText(name);
		((EditText) activity.findViewById(R.id.emailEditText)).setText(email);
		activity.findViewById(R.id.submitButton).performClick();
		return activity;
	}

	private String error(CreateAccountActivity activity, int field) {
		CharSequence error = ((EditText) activity.findViewById(field)).getError();
		// null means the field has no error set.
		return error == null ? null : error.toString();
	}

	private String nextScreen(CreateAccountActivity activity) {
		// Polls until an activity has been started, then removes it from the queue and returns its
		// class name.
		TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private String toastAfterSubmit() {
		TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void newAccountGetsItsCodeBySmsAndOpensTheCodeScreen() throws Exception {
		server = TestSupport.startServer();
		// Set directly because this test skips the city list, where a tap would set it.
		CityListActivity.city_id = 37;
		CreateAccountActivity activity = fillIn("9111222333", "Asha Rao", "asha@example.com");

		assertEquals(VerificationCodeActivity.class.getName(), nextScreen(activity));
		String code = CommonUtility.getGlobalString(app, "VERIFICATION_CODE");
		// The code is six characters long, and the same code is in the SMS text sent to the
		// entered number.
		assertEquals(6, code.length());
		TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("9111222333", sms.getDestinationAddress());
		assertEquals(code + " is your 99MyCity verification code", sms.getText());
		assertEquals("9111222333", CommonUtility.getGlobalString(app, "PHONE_NUMBER"));
	}

	@Test
	public void formIsCheckedFieldByFieldBeforeAnythingIsSent() {
		assertEquals("Mobile Number cannot be empty.", error(fillIn("", "Asha Rao", ""), R.id.phoneNumberEditText));
		assertEquals("Please enter 10 digit Mobile Number.",
				error(fillIn("91112", "Asha Rao", ""), R.id.phoneNumberEditText));
		CreateAccountActivity noName = fillIn("9111222333", "", "");
		assertNull(error(noName, R.id.phoneNumberEditText));
		assertEquals("Full Name cannot be empty.", error(noName, R.id.nameEditText));
		assertEquals("Email id should be in proper format.",
				error(fillIn("9111222333", "Asha Rao", "asha@"), R.id.emailEditText));
		// No form here was valid, so no code was generated or stored.
		assertEquals("", CommonUtility.getGlobalString(app, "VERIFICATION_CODE"));
	}

	@Test
	public void registeredNumberIsSentToLogin() throws Exception {
		server = TestSupport.startServer();
		// The server knows this number, so no code is made and the user is sent to the phone
		// number screen with a toast.
		CreateAccountActivity activity = fillIn("9826000002", "Sunita Joshi", "");

		assertEquals(PhoneNumberActivity.class.getName(), nextScreen(activity));
		assertEquals("This mobile number is already registered. Please login.", ShadowToast.getTextOfLatestToast());
		assertEquals("", CommonUtility.getGlobalString(app, "VERIFICATION_CODE"));
	}

	@Test
	public void refusedRegistrationClearsTheForm() throws Exception {
		// Binds TestSupport.PORT, the same port startServer uses, and answers every path with
		// result 0 and a message; tearDown still stops it through TestSupport.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", TestSupport.PORT), 0);
		server.createContext("/", exchange -> {
			byte[] body = "{\"result\":0,\"message\":\"Registration is closed.\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		CreateAccountActivity activity = fillIn("9111222333", "Asha Rao", "");

		assertEquals("Registration is closed.", toastAfterSubmit());
		// A result of 0 shows the server's message and empties the phone and name fields, with no
		// next screen.
		assertEquals("", ((EditText) activity.findViewById(R.id.phoneNumberEditText)).getText().toString());
		assertEquals("", ((EditText) activity.findViewById(R.id.nameEditText)).getText().toString());
		assertEquals("", CommonUtility.getGlobalString(app, "VERIFICATION_CODE"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void noAnswerOrNoNetworkIsToasted() {
		// No server is running, so the request gets no answer and the generic error is toasted.
		fillIn("9111222333", "Asha Rao", "");
		assertEquals("Some error occured please try again.", toastAfterSubmit());

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Reset so the earlier toast cannot pass the next check; the offline toast shows at once,
		// with no wait.
		ShadowToast.reset();
		CreateAccountActivity offline = fillIn("9111222333", "Asha Rao", "");
		assertEquals("Please connect to internet", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(offline).getNextStartedActivity());
	}
}
