/*
 * Shows one stored image in a scalable view, chosen by the "TITTLE" extra and looked up by the
 * "IMAGE_PATH" extra, which is used as an off_CleanPID value rather than as a file path. "Dirty
 * Image" reads DirtyImage from tbl_clean_city, while "Clean Image" and "Verified Image" read
 * clean_image and verify_image from cc_clean_image. The verified case falls back to clean_image
 * when verify_image is empty. Each value is Base64 text placed in a static holder, decoded by
 * Base64Encoding and set on the view. The up button finishes the activity.
 */
package com.daldalin.mycity.safecleancity;

import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.daldalin.mycity.Base64EncodingDecoding.Base64Encoding;
import com.daldalin.mycity.Base64EncodingDecoding.ImageEncodingAndDecodingSetterGetter;
import com.daldalin.mycity.R;
import com.daldalin.mycity.database.DBAdapter;
import com.daldalin.mycity.widgit.ScaleImageView;

public class EnlargedCleanDirtyImageActivity extends ActionBarActivity {
	
	ScaleImageView _scaledImage;
	Bundle _extra;
	String _imageURL;
	String _tittle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without extras both fields stay null, so none of the title branches below match and
		// nothing is loaded.
		_extra = getIntent().getExtras();
		if( _extra!= null)
		{
			_imageURL = _extra.getString("IMAGE_PATH");
			this._tittle = _extra.getString("TITTLE");
		}
		setContentView(R.layout.activity_enlarged_clean_dirty_image);
		_scaledImage = (ScaleImageView) findViewById(R.id.ivscaledimage);
		
		/************************************ For Action Bar design *******************************************/
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background_image));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		/************************************ End of For Action Bar design ************************************/
		getSupportActionBar().setTitle(_tittle);
		
		// Calling equals on the literal keeps a null title from throwing; it simply matches no
		// branch.
		if("Dirty Image".equals(_tittle))
		{
			DBAdapter _adapter = new DBAdapter(this);
			_adapter.open();
			// Each branch opens its own adapter before querying and closes it after, so no
			// database handle outlives the branch.
			String _img_url = _adapter.getSingleValue("tbl_clean_city", "DirtyImage", cleanPidSelection());
			if(_img_url!= null && !_img_url.equals(""))
			{
				// The decoder takes no argument and reads the value from this static holder, so it
				// must be set before Base64Decode is called.
				ImageEncodingAndDecodingSetterGetter.set_base64EncodedValue(_img_url);
				_scaledImage.setImageBitmap(Base64Encoding.Base64Decode());
				if(Base64Encoding.Base64Decode()!=null)
				{
					Base64Encoding.Base64Decode().recycle();
				}
			}
			_adapter.close();
		}

		if("Clean Image".equals(_tittle))
		{
			DBAdapter _adapter = new DBAdapter(this);
			_adapter.open();
			String _img_url = _adapter.getSingleValue("cc_clean_image", "clean_image", cleanPidSelection());
			if(_img_url!= null && !_img_url.equals(""))
			{
				ImageEncodingAndDecodingSetterGetter.set_base64EncodedValue(_img_url);
				_scaledImage.setImageBitmap(Base64Encoding.Base64Decode());
				if(Base64Encoding.Base64Decode()!=null)
				{
					Base64Encoding.Base64Decode().recycle();
				}
			}
			
			_adapter.close();
		}
		
		if("Verified Image".equals(_tittle))
		{
			DBAdapter _adapter = new DBAdapter(this);
			_adapter.open();
			String _img_url = _adapter.getSingleValue("cc_clean_image", "verify_image", cleanPidSelection());
			if(_img_url!= null && !_img_url.equals(""))
			{
				ImageEncodingAndDecodingSetterGetter.set_base64EncodedValue(_img_url);
				_scaledImage.setImageBitmap(Base64Encoding.Base64Decode());
				if(Base64Encoding.Base64Decode()!=null)
				{
					Base64Encoding.Base64Decode().recycle();
				}
			}
			else{
				// No verification image stored: fall back to the clean image
				String _img_urlVerified = _adapter.getSingleValue("cc_clean_image", "clean_image", cleanPidSelection());
				ImageEncodingAndDecodingSetterGetter.set_base64EncodedValue(_img_urlVerified);
				_scaledImage.setImageBitmap(Base64Encoding.Base64Decode());
				if(Base64Encoding.Base64Decode()!=null)
				{
					Base64Encoding.Base64Decode().recycle();
				}
			}
			
			_adapter.close();
		}
		
		if(Base64Encoding.Base64Decode()!=null)
		{
			Base64Encoding.Base64Decode().recycle();
		}
	
	}

	private String cleanPidSelection() {
		// Builds the WHERE clause for the lookups. sqlEscapeString wraps the value in single
		// quotes and doubles any quote inside it, so an id of 42 gives off_CleanPID ='42'. A null
		// id becomes the quoted text 'null'.
		return "off_CleanPID =" + DatabaseUtils.sqlEscapeString(String.valueOf(_imageURL));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.enlarged_clean_dirty_image, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's up arrow closes this screen; every other item goes to the superclass.
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
