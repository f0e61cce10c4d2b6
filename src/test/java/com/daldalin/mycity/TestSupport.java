/*
 * Helpers shared by the Robolectric tests. waitUntil is the core: it idles the main looper in a
 * loop so that results posted there by background threads get applied, and it fails after 20
 * seconds. finishBackgroundWork queues a marker on AsyncTask's serial executor and waits for it,
 * and stopServer repeats that until no new broadcasts appear before stopping the server. The login
 * helpers write the seed users into the app's settings, and installMediaProvider with answerCamera
 * play the camera's part for photo screens.
 */
package com.daldalin.mycity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import com.daldalin.mycity.commonutility.CommonUtility;
import com.sun.net.httpserver.HttpServer;

import citywebservice.CityWebService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Shared by the tests: the web-service stand-in on the port the app's setting names, waiting for
 * the app's background work, a logged-in user of the stand-in's seed, and the camera's answer.
 */
public final class TestSupport {

	/** The port of the setting webservice_base_url. */
	public static final int PORT = 8089;

	private TestSupport() {
	}

	public static HttpServer startServer() throws IOException {
		return CityWebService.start(PORT);
	}

	/**
	 * Stops the stand-in once the app's background work has ended (a sync chain goes on while
	 * each step sends its next broadcast), so that none of it reaches the next test.
	 */
	public static void stopServer(HttpServer server) {
		// Counting broadcasts before and after each drain shows whether the work started more. The
		// loop ends when a round adds none, or after 20 rounds so that a chain that keeps going
		// cannot hang teardown.
		int _sent;
		int _rounds = 0;
		do {
			_sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
			finishBackgroundWork();
		} while (_sent != shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() && ++_rounds < 20);
		server.stop(0);
	}

	/** Waits for the AsyncTasks started so far (they run one after another) and their results. */
	public static void finishBackgroundWork() {
		AtomicBoolean _done = new AtomicBoolean();
		// The serial executor runs tasks in order, so this marker runs only after every task
		// queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> _done.set(true));
		waitUntil(_done::get);
		// Those tasks post their results to the main looper, and this idle applies them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds: background threads post their results to it. */
	public static void waitUntil(BooleanSupplier condition) {
		// The 20-second limit turns a condition that never holds into a test failure instead of a
		// hang.
		long _end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > _end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Logs in the seed's Cleaner (user 1). */
	public static void logInAsCleaner() {
		logIn("1", "cleaner-token-0001", "Cleaner");
	}

	/** Logs in the seed's ordinary user (user 2). */
	public static void logInAsUser() {
		logIn("2", "user-token-0002", "User");
	}

	/**
	 * These three settings are all the login state the tests set up.
	 */
	private static void logIn(String userId, String authCode, String role) {
		CommonUtility.setGlobalString(RuntimeEnvironment.getApplication(), "USER_ID", userId);
		CommonUtility.setGlobalString(RuntimeEnvironment.getApplication(), "AUTHCODE", authCode);
		CommonUtility.setGlobalString(RuntimeEnvironment.getApplication(), "USER_ROLE", role);
	}

	/**
	 * A camera intent with a file EXTRA_OUTPUT makes the platform ask the media provider to scan
	 * the file and put the answer in its place; this provider answers with the file's own URI.
	 */
	public static void installMediaProvider() {
		Robolectric.setupContentProvider(MediaScanProvider.class, MediaStore.AUTHORITY);
	}

	/** Answers the camera intent the activity started, with a real JPEG written where it asked. */
	public static String answerCamera(Activity activity) throws IOException {
		IntentForResult _capture = shadowOf(activity).getNextStartedActivityForResult();
		// The activity chose where the photo goes, and the file is written at that path so the
		// activity finds it there.
		Uri _output = _capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A small, solid-colour bitmap compressed as JPEG gives a real, decodable image file.
		Bitmap _bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		_bitmap.eraseColor(Color.RED);
		FileOutputStream _stream = new FileOutputStream(_output.getPath());
		_bitmap.compress(Bitmap.CompressFormat.JPEG, 90, _stream);
		_stream.close();
		// Delivers RESULT_OK for the same request intent, as a camera app would after saving.
		shadowOf(activity).receiveResult(_capture.intent, Activity.RESULT_OK, new Intent());
		return _output.getPath();
	}

	public static class MediaScanProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle _out = new Bundle();
			// Whatever method is called, the answer is a file URI built from arg.
			_out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return _out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
