/*
 * Installs the media provider, opens PhotoForAttendanceActivity and answers its camera request
 * with a JPEG. It then checks that the photo ends up as a non-empty encoded value and that the
 * activity finishes.
 */
package com.daldalin.mycity.attendance;

import static org.junit.Assert.assertTrue;

import com.daldalin.mycity.Base64EncodingDecoding.ImageEncodingAndDecodingSetterGetter;
import com.daldalin.mycity.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoForAttendanceActivityTest {

	@Test
	public void photoEndsUpEncoded() throws Exception {
		TestSupport.installMediaProvider();
		// Cleared first, so a non-empty value can only come from this photo.
		ImageEncodingAndDecodingSetterGetter.set_base64EncodedValue("");
		PhotoForAttendanceActivity activity = Robolectric.buildActivity(PhotoForAttendanceActivity.class).setup().get();
		TestSupport.answerCamera(activity);
		assertTrue(ImageEncodingAndDecodingSetterGetter.get_base64EncodedValue().length() > 0);
		assertTrue(activity.isFinishing());
	}
}
