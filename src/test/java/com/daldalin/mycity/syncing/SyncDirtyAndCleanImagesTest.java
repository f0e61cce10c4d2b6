/*
 * Follows one spot from a cleaner's clean photo to another user's verify photo in
 * ComplaintListActivity. It runs against the TestSupport server, with pictures in a temporary
 * folder and a media provider installed. After each camera answer the test waits on the spot's
 * cc_clean_image row. It then checks the server photo id, the upload flags and the image files
 * written.
 */
package com.daldalin.mycity.syncing;

import static com.daldalin.mycity.safecleancity.CleanCitySpots.cleanPhoto;
import static com.daldalin.mycity.safecleancity.CleanCitySpots.rowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ListView;

import com.daldalin.mycity.R;
import com.daldalin.mycity.TestSupport;
import com.daldalin.mycity.safecleancity.CleanCitySpots;
import com.daldalin.mycity.safecleancity.ComplaintListActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncDirtyAndCleanImagesTest {

	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	HttpServer server;

	@Before
	public void setUp() throws Exception {
		CleanCitySpots.useShortPicturesPath(storage);
		server = TestSupport.startServer();
		TestSupport.installMediaProvider();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer(server);
	}

	@Test
	public void cleanThenVerifyPhotosGetTheServerIdsAndImageFiles() throws Exception {
		File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "99MyCity");
		// The spot is posted to the server and stored locally as Bad, so rowOf can find it in the
		// cleaner's list.
		int id = CleanCitySpots.postSpot();
		CleanCitySpots.storeSpot(id, "Bad");

		TestSupport.logInAsCleaner();
		ComplaintListActivity activity = Robolectric.buildActivity(ComplaintListActivity.class).setup().get();
		// Tapping the row's clean-photo button and answering the camera with a large photo starts
		// the clean-photo upload.
		rowOf((ListView) activity.findViewById(android.R.id.list), id).findViewById(R.id.ibcleanPhoto).performClick();
		CleanCitySpots.answerCameraWithLargePhoto(activity);
		// is_offline becomes 0 once the server has taken the photo. Its id 1 becomes
		// clean_img_pid, matching the file name clean_1.jpg.
		TestSupport.waitUntil(() -> cleanPhoto(id, "is_offline").equals("0"));

		assertEquals("1", cleanPhoto(id, "clean_img_pid"));
		assertEquals("0", cleanPhoto(id, "clean_uploaded"));
		File cleanFile = new File(pictures, "clean_1.jpg");
		assertEquals(cleanFile.getPath(), cleanPhoto(id, "clean_image"));
		assertTrue(cleanFile.length() > 0);

		// Another user verifies the cleaned spot: the same server photo gets its verify image.
		TestSupport.logInAsUser();
		activity = Robolectric.buildActivity(ComplaintListActivity.class).setup().get();
		// Tapping rlClean switches the screen to the clean list, where the verify button is.
		activity.findViewById(R.id.rlClean).performClick();
		rowOf((ListView) activity.findViewById(R.id.cleanlist), id).findViewById(R.id.ivverifiedPhotos).performClick();
		CleanCitySpots.answerCameraWithLargePhoto(activity);
		File verifyFile = new File(pictures, "verify_1.jpg");
		// The test waits on the verify image path because is_offline is already 0 from the clean
		// step and cannot show that this upload is done.
		TestSupport.waitUntil(() -> cleanPhoto(id, "verify_image").equals(verifyFile.getPath()));

		assertTrue(verifyFile.length() > 0);
		assertEquals("0", cleanPhoto(id, "is_offline"));
		assertEquals("0", cleanPhoto(id, "verified_uploaded"));
		// Verifying updates the same row: the clean id and clean file stay, and the table still
		// has one row.
		assertEquals("1", cleanPhoto(id, "clean_img_pid"));
		assertEquals(cleanFile.getPath(), cleanPhoto(id, "clean_image"));
		assertEquals("1", CleanCitySpots.value("cc_clean_image", "count(*)", ""));
	}
}
