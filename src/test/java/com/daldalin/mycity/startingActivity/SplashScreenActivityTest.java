/*
 * Checks which screen the splash screen opens once its timer has run. The choice depends on what
 * CommonUtility holds already: nothing, a pending verification code, or the logged-in flag.
 */
package com.daldalin.mycity.startingActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.dashboard.ProjectDashboardActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	/**
	 * Returns the class started after the timer; a NullPointerException follows if nothing was
	 * started.
	 */
	private String nextScreenAfterTimer() {
		SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Advancing the main looper's clock by four seconds runs the splash timer's delayed start,
		// which only works if that delay is no longer than four seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next.getComponent().getClassName();
	}

	@Test
	public void freshInstallOpensTheLoginChoice() {
		assertEquals(AskForLoginActivity.class.getName(), nextScreenAfterTimer());
	}

	@Test
	public void pendingCodeOpensTheCodeScreen() {
		CommonUtility.setGlobalString(org.robolectric.RuntimeEnvironment.getApplication(), "VERIFICATION_CODE", "1234");
		assertEquals(VerificationCodeActivity.class.getName(), nextScreenAfterTimer());
	}

	@Test
	public void loggedInOpensTheDashboard() {
		CommonUtility.setGlobalString(org.robolectric.RuntimeEnvironment.getApplication(), "LOGDED_IN_THE_APP_SUCCESSFULLY", "YES");
		assertEquals(ProjectDashboardActivity.class.getName(), nextScreenAfterTimer());
	}
}
