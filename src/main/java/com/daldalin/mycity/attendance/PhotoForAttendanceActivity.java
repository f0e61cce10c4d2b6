package com.daldalin.mycity.attendance;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.daldalin.mycity.Base64EncodingDecoding.Base64Encoding;
import com.daldalin.mycity.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Opens the camera at once and leaves the photo Base64-encoded in
 * ImageEncodingAndDecodingSetterGetter, then finishes.
 */
public class PhotoForAttendanceActivity extends ActionBarActivity {

	private Uri fileUri;
	private static final String IMAGE_DIRECTORY_NAME = "99MyCity";
	private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_for_attendance);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.actionbar_background_image));
		getSupportActionBar().setTitle("Attendance Photo");

		// A recreated screen is already waiting for the camera's answer.
		if (savedInstanceState == null) {
			captureImage();
		}
	}

	private void captureImage() {
		File _file = getOutputMediaFile();
		if (_file == null) {
			failed("Sorry! Failed to capture image");
			return;
		}
		fileUri = Uri.fromFile(_file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		try {
			startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			failed("No camera found");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("file_uri", fileUri);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		fileUri = savedInstanceState.getParcelable("file_uri");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
			return;
		}
		if (resultCode == RESULT_CANCELED) {
			failed("User cancelled image capture");
			return;
		}
		Bitmap bitmap = null;
		if (resultCode == RESULT_OK && fileUri != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// downsizing image as it throws OutOfMemory Exception for larger images
			options.inSampleSize = 10;
			bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);
		}
		if (bitmap == null) {
			failed("Sorry! Failed to capture image");
			return;
		}
		// The encoded photo stays in ImageEncodingAndDecodingSetterGetter for the caller.
		Base64Encoding.Base64Encode(bitmap);
		bitmap.recycle();
		setResult(RESULT_OK);
		finish();
	}

	private void failed(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		finish();
	}

	private static File getOutputMediaFile() {
		File mediaStorageDir = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				IMAGE_DIRECTORY_NAME);
		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
			return null;
		}
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
				.format(new Date());
		return new File(mediaStorageDir.getPath() + File.separator + "ATTENDANCE_" + timeStamp + ".jpg");
	}
}
