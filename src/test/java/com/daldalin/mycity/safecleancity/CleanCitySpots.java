/*
 * Static helpers shared by the Clean City tests. postSpot creates dirty spots on the HTTP server
 * that TestSupport starts, and storeSpot and storeCleanPhoto create them straight in the SQLite
 * tables. Other helpers read single columns back, lay out list views to reach their row views, and
 * answer the camera request an activity makes. Each database helper opens its own DBAdapter and
 * closes it again, so rows are written before the next step reads them. photo() supplies the
 * Base64 image used wherever a stored image is needed.
 */
package com.daldalin.mycity.safecleancity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daldalin.mycity.R;
import com.daldalin.mycity.TestSupport;
import com.daldalin.mycity.database.DBAdapter;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

/** Dirty spots on the stand-in server and on the device, for the Clean City tests. */
public final class CleanCitySpots {

	/**
	 * The same timestamp is used for every spot, whether posted or stored, so tests can assert the
	 * formatted date the lists show.
	 */
	public static final String DIRTY_DATE = "2024-01-02 10:00:00";

	private CleanCitySpots() {
	}

	/**
	 * Pictures in a folder with a path as short as a device's: the lists take an image value of
	 * more than 100 characters for Base64, and Robolectric's own folder path is longer than that.
	 */
	public static void useShortPicturesPath(TemporaryFolder folder) {
		ShadowEnvironment.setExternalStoragePublicDirectory(folder.getRoot().toPath());
	}

	/** A photo as the app keeps it: Base64 of a real image. */
	public static String photo() {
		// A 400x300 grey JPEG gives a real, decodable image. Base64.DEFAULT wraps its output with
		// line breaks, which postSpot URL-encodes along with the rest.
		Bitmap _bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		_bitmap.eraseColor(Color.GRAY);
		ByteArrayOutputStream _out = new ByteArrayOutputStream();
		_bitmap.compress(Bitmap.CompressFormat.JPEG, 90, _out);
		return Base64.encodeToString(_out.toByteArray(), Base64.DEFAULT);
	}

	/** Posts a dirty spot to the stand-in as the ordinary user's upload does; returns its CleanPID. */
	public static int postSpot() throws IOException {
		// The form body uses the ordinary user's id and auth code. The photo is URL-encoded
		// because its Base64 contains '+', '/' and '=', which a form body would otherwise alter.
		String _form = "userid=2&authcode=user-token-0002&WardName=Ward+1&AddedDateDirty="
				+ URLEncoder.encode(DIRTY_DATE, "UTF-8") + "&DirtyImage=" + URLEncoder.encode(photo(), "UTF-8");
		// The post goes straight over HttpURLConnection to the fixed port of TestSupport's server,
		// not through WebserviceClass.
		HttpURLConnection _connection = (HttpURLConnection) new URL(
				"http://127.0.0.1:" + TestSupport.PORT + "/adddirtyimage").openConnection();
		// setDoOutput makes the connection send a request body, which turns the request into a
		// POST.
		_connection.setDoOutput(true);
		try (OutputStream _body = _connection.getOutputStream()) {
			_body.write(_form.getBytes(StandardCharsets.UTF_8));
		}
		String _reply;
		// getInputStream throws an IOException on an HTTP error status, so a rejected post fails
		// the test here.
		try (InputStream _in = _connection.getInputStream()) {
			_reply = new String(_in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The id is taken from the reply with a regex rather than a JSON parser. A reply without
		// CleanID becomes an IOException that carries the reply text.
		Matcher _id = Pattern.compile("\"CleanID\":(\\d+)").matcher(_reply);
		if (!_id.find()) {
			throw new IOException(_reply);
		}
		return Integer.parseInt(_id.group(1));
	}

	/** A tbl_clean_city row as the download stores it (off_CleanPID is the server's id). */
	public static void storeSpot(int id, String status) {
		ContentValues _row = new ContentValues();
		_row.put("off_CleanPID", id);
		_row.put("CleanPID", id);
		_row.put("WardName", "Ward 1");
		// Going by the tests, "Bad" puts the spot in the Dirty tab and "Good" puts it in the Clean
		// tab.
		_row.put("ImageStatus", status);
		_row.put("DirtyImage", photo());
		_row.put("AddedDateDirty", DIRTY_DATE);
		_row.put("UserID", "2");
		insert("tbl_clean_city", _row);
	}

	/** A cc_clean_image row for spot id, taken by userId, with the given images ("" for none). */
	public static void storeCleanPhoto(int id, String userId, String cleanImage, String verifyImage) {
		ContentValues _row = new ContentValues();
		// The spot id is reused as the image row's own id, its dirty_id and its off_CleanPID, so
		// spot and clean-image row share one number.
		_row.put("off_clean_img_pid", id);
		_row.put("dirty_id", id);
		_row.put("off_CleanPID", id);
		_row.put("user_id", userId);
		_row.put("clean_image", cleanImage);
		_row.put("verify_image", verifyImage);
		_row.put("create_date", "2024-01-03 11:00:00");
		insert("cc_clean_image", _row);
	}

	private static void insert(String table, ContentValues row) {
		// A new adapter is opened and closed on every insert, so the row is already written when
		// the activity or a service reads it.
		DBAdapter _db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		_db.insertData(table, row);
		_db.close();
	}

	public static String value(String table, String column, String where) {
		DBAdapter _db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		// The where argument is raw SQL. A caller may also pass an expression such as "count(*)"
		// as the column, as ComplaintListActivityTest does.
		String _value = _db.getSingleValue(table, column, where);
		_db.close();
		return _value;
	}

	/** A column of spot id's tbl_clean_city row. */
	public static String spot(int id, String column) {
		// The id goes into the where clause as a number, with no quoting.
		return value("tbl_clean_city", column, "off_CleanPID = " + id);
	}

	/** A column of spot id's cc_clean_image row. */
	public static String cleanPhoto(int id, String column) {
		return value("cc_clean_image", column, "off_CleanPID = " + id);
	}

	/** How many rows the list's adapter holds (none without an adapter). */
	public static int rows(ListView list) {
		// A list the activity never filled has no adapter, and it counts as empty instead of
		// throwing.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** The row view whose id text (tvid) is id, once the list is laid out. */
	public static View rowOf(ListView list, int id) {
		// Every position is laid out again through row(). If no row's tvid text matches the id,
		// the search ends in an AssertionError.
		for (int i = 0; i < list.getCount(); i++) {
			View _row = row(list, i);
			if (((TextView) _row.findViewById(R.id.tvid)).getText().toString().equals(String.valueOf(id))) {
				return _row;
			}
		}
		throw new AssertionError("no row " + id);
	}

	/**
	 * Like TestSupport.answerCamera, with a photo of a camera's size: the 40x30 one shrinks to
	 * Base64 under the 200 characters from which the upload writes the image to a file.
	 */
	public static void answerCameraWithLargePhoto(Activity activity) throws Exception {
		waitForCamera(activity);
		IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// 320x240 random opaque pixels compress poorly, so the JPEG stays large. The fixed seed 7
		// makes the photo the same on every run.
		int[] pixels = new int[320 * 240];
		Random random = new Random(7);
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
		}
		Bitmap photo = Bitmap.createBitmap(pixels, 320, 240, Bitmap.Config.ARGB_8888);
		// The photo is written to the file the camera intent named in EXTRA_OUTPUT, because the
		// result intent below carries no image.
		try (FileOutputStream stream = new FileOutputStream(output.getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, stream);
		}
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
	}

	/** The syncs tell a list of their end only when it is on top of the running task. */
	public static void putOnTop(Activity activity) {
		// The single task reported has this activity as its top, so the syncs see it as the list
		// in front.
		ActivityManager.RunningTaskInfo _task = new ActivityManager.RunningTaskInfo();
		_task.topActivity = activity.getComponentName();
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(_task));
	}

	/** Waits until the activity has asked for the camera. */
	public static void waitForCamera(Activity activity) {
		// The camera is asked for after the click has been handled, so this polls until the
		// request is recorded.
		TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
	}

	/** The row view the list shows at position, once the list is laid out. */
	public static View row(ListView list, int position) {
		// Idling first lets adapter changes that were posted reach the list. An exact 480x2000
		// measure and layout then attaches enough rows to find the one asked for.
		shadowOf(Looper.getMainLooper()).idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		// Children are numbered from the first visible position. A position outside the laid-out
		// range gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}
}
