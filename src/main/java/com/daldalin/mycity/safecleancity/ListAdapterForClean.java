/*
 * Binds a list of clean-up records to rows that each show a ward, a dirty image and time, a clean
 * image and time, and a verification image and time. getView reuses rows through a ViewHolder
 * stored in the view's tag and fills the row's text from the item. Each image is loaded from a
 * Base64 string or from a Uri, depending on the string's length. Clean and verify details are read
 * from the cc_clean_image table through DBAdapter on every bind. Image taps are passed back to the
 * hosting activity with the row's position, so the context is cast to DirtyListActivity or
 * ComplaintListActivity. The stored user role decides whether the verify column is shown.
 */
package com.daldalin.mycity.safecleancity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldalin.mycity.Base64EncodingDecoding.Base64Encoding;
import com.daldalin.mycity.Base64EncodingDecoding.ImageEncodingAndDecodingSetterGetter;
import com.daldalin.mycity.R;
import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.constant.Constant;
import com.daldalin.mycity.database.DBAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListAdapterForClean extends BaseAdapter{

	/**
	 * Hosting activity, used for inflation, database access and the tap callbacks; the constructor
	 * only accepts an Activity.
	 */
	Context context; 
	/**
	 * Backing list; it is used as passed in, so changes to it appear after the adapter is told to
	 * refresh.
	 */
	List<SetterGetterForCleanListItems> rowItems;

	public ListAdapterForClean(Activity context, List<SetterGetterForCleanListItems> _crooks) {
		
		this.context = context;
		this.rowItems = _crooks;
	}

	@Override
	public int getCount() {
		return rowItems.size();
	}

	@Override
	public Object getItem(int position) {
		return rowItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// indexOf returns the first equal element, so two equal items share the lower position as
		// their id.
		return rowItems.indexOf(getItem(position));
	}

	@SuppressLint("InlinedApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A view holder caches the row's child views so findViewById runs only when a row is first
		// inflated.
		ViewHolder holder = null;
		final SetterGetterForCleanListItems rowitemForCleanList = (SetterGetterForCleanListItems) getItem(position);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			// Inflated without a parent, so layout params from the XML root are not applied to the
			// row.
			convertView = mInflater.inflate(R.layout.adapter_forclean, null);
			holder = new ViewHolder();
			
			holder.TextViewWard = (TextView) convertView.findViewById(R.id.tvward);
			holder.TextViewStatus = (TextView) convertView.findViewById(R.id.tvstatus);
			holder.ImageViewForDirtyImage = (ImageView) convertView.findViewById(R.id.ivbadimage);
			holder.ImageViewForVerifiedImage = (ImageView) convertView.findViewById(R.id.ivverifiedPhotos);
			holder.TextViewDirtyTime = (TextView) convertView.findViewById(R.id.tvdirtytime);
			holder.TextViewCleanTime = (TextView) convertView.findViewById(R.id.tvcleantimeview);
			holder.ImageViewForCleanImage = (ImageView) convertView.findViewById(R.id.ibcleanPhotos);
			holder.TextViewID = (TextView) convertView.findViewById(R.id.tvid);
			holder.TextViewverifiedtimeview = (TextView) convertView.findViewById(R.id.tvverifiedtimeview);
			
			holder.lldirty=(LinearLayout)convertView.findViewById(R.id.lldirty);
			holder.llclean=(LinearLayout)convertView.findViewById(R.id.llclean);
			holder.llverify=(LinearLayout)convertView.findViewById(R.id.llverify);
			// For the Cleaner role the verify column is removed, and the dirty and clean columns
			// each get weight 0.5 to split the width evenly. This runs only at inflation, so a
			// recycled row keeps the layout it was created with.
			if(CommonUtility.getGlobalString(context,"USER_ROLE").equals("Cleaner")){
				holder.llverify.setVisibility(View.GONE);
				LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT,0.5f);
				param1.setMargins(2,0,2,0);
				holder.lldirty.setLayoutParams(param1);
				holder.llclean.setLayoutParams(param1);
			}
			
			convertView.setTag(holder);
		}
		else
		{
			// A recycled row brings back its holder, but every field below must be reset because
			// it may still show another item.
			holder = (ViewHolder) convertView.getTag();
			
		}
		
		holder.TextViewWard.setText("Ward: "+rowitemForCleanList.getWard_id());
		holder.TextViewDirtyTime.setText(Constant.setgetDate(rowitemForCleanList.get_dirtydate()));
		holder.TextViewID.setText(rowitemForCleanList.getClean_id());
		
		// A listener is attached on every bind; the tapped row is identified by the position
		// string stored in the view's tag, not by the captured position.
		holder.ImageViewForCleanImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int id = Integer.parseInt((String) v.getTag());
				// From DirtyListActivity, both the clean and dirty image open CleanImage; from any
				// other host, each image has its own enlarge call.
				if(ListAdapterForClean.this.context instanceof DirtyListActivity){
					((DirtyListActivity) context).CleanImage(id);
				}else{
					((ComplaintListActivity) context).EnlargeCleanImage(id);
				}
				
			}
		});
		
		holder.ImageViewForDirtyImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int id = Integer.parseInt((String) v.getTag());
				if(ListAdapterForClean.this.context instanceof DirtyListActivity){
					((DirtyListActivity) context).CleanImage(id);
				}else{
					((ComplaintListActivity) context).EnlargeDirtyImage(id);
				}
				
			}
		});
		
		
		// The verified image always forwards to ComplaintListActivity.EnlargeVerifyImage, whatever
		// the host.
		holder.ImageViewForVerifiedImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int id = Integer.parseInt((String) v.getTag());
				((ComplaintListActivity) context).EnlargeVerifyImage(id);
				
			}
		});		
		// Tags hold the position as a string because the click handlers parse it back with
		// Integer.parseInt. For position 3 the tag is "3".
		holder.ImageViewForCleanImage.setTag(""+position);
		// Images are made non-focusable so they don't take focus away from the list row itself.
		holder.ImageViewForCleanImage.setFocusable(false);
		
		holder.ImageViewForDirtyImage.setTag(""+position);
		holder.ImageViewForDirtyImage.setFocusable(false);
		
		holder.ImageViewForVerifiedImage.setTag(""+position);
		holder.ImageViewForVerifiedImage.setFocusable(false);
		/**
		 * Set the Dirty Image 
		 */
		if(rowitemForCleanList.getDirtyImageString()!=null&&!rowitemForCleanList.getDirtyImageString().equals("")&&!rowitemForCleanList.getDirtyImageString().equals("null")){
			// Strings longer than 100 characters are treated as Base64 image data and shorter ones
			// as a Uri path. A 60-character path goes to setImageURI. Base64Decode takes no
			// argument, so the value is handed over first through the static setter.
			if(rowitemForCleanList.getDirtyImageString().length()>100){
				
				ImageEncodingAndDecodingSetterGetter.set_base64EncodedValue(rowitemForCleanList.getDirtyImageString());
				holder.ImageViewForDirtyImage.setImageBitmap(Base64Encoding.Base64Decode());
				if(Base64Encoding.Base64Decode()!=null)
					Base64Encoding.Base64Decode().recycle();
			}else{
				holder.ImageViewForDirtyImage.setImageURI(Uri.parse(rowitemForCleanList.getDirtyImageString()));
			}
		}else{
			// Clearing the drawable stops a recycled row from showing another item's dirty image.
			holder.ImageViewForDirtyImage.setImageDrawable(null);
		}
		
		// A reused row view still shows the previous item's verification until one is set below.
		holder.TextViewverifiedtimeview.setText("");
		// Resetting to the default icon here means either branch below only has to overwrite it.
		holder.ImageViewForVerifiedImage.setImageResource(R.drawable.icon_verify);
		
		/**
		 * Set the Clean Image 
		 */
		if(rowitemForCleanList.getCleanImageString()!=null&&!rowitemForCleanList.getCleanImageString().equals("")){
			// For clean images the cutoff is 150 characters rather than 100. The shared encoded
			// value is cleared after decoding so a later call doesn't decode stale data.
			if(rowitemForCleanList.getCleanImageString().length()>150){
				ImageEncodingAndDecodingSetterGetter.set_base64EncodedValue(rowitemForCleanList.getCleanImageString());
				holder.ImageViewForCleanImage.setImageBitmap(Base64Encoding.Base64Decode());
				if(Base64Encoding.Base64Decode()!=null)
					Base64Encoding.Base64Decode().recycle();
				ImageEncodingAndDecodingSetterGetter.set_base64EncodedValue("");
			}else{
				holder.ImageViewForCleanImage.setImageURI(Uri.parse(rowitemForCleanList.getCleanImageString()));
			}
			DBAdapter _dbAdapter = new DBAdapter(context);
			_dbAdapter.open();
			// The clean id is added directly into the where clause, so it is expected to be a bare
			// numeric id.
			String _createdDate = _dbAdapter.getSingleValue("cc_clean_image", "create_date", "off_CleanPID = "+rowitemForCleanList.getClean_id());
			_dbAdapter.close();
			if(_createdDate!=null&&!_createdDate.equals("")){
			holder.TextViewCleanTime.setText(Constant.setgetDate(_createdDate));
			}else{
				holder.TextViewCleanTime.setText("");
			}
			_dbAdapter.open();
			Log.i("DevLog", "DevLog Clean Id" + _dbAdapter.getSingleValue("cc_clean_image", "user_id", "off_CleanPID = "+rowitemForCleanList.getClean_id()));
			Log.i("DevLog", "DevLog Dirty Id" + rowitemForCleanList.get_userId());
			// When the item's user id matches the user_id stored with the clean image, the clean
			// image and its create date are also shown as the verification.
			if(rowitemForCleanList.get_userId()!=null&&rowitemForCleanList.get_userId().equals(_dbAdapter.getSingleValue("cc_clean_image", "user_id", "off_CleanPID = "+rowitemForCleanList.getClean_id()))){
				holder.TextViewverifiedtimeview.setText(Constant.setgetDate(_createdDate));
				if(rowitemForCleanList.getCleanImageString().length()>150){
					ImageEncodingAndDecodingSetterGetter.set_base64EncodedValue(rowitemForCleanList.getCleanImageString());
					holder.ImageViewForVerifiedImage.setImageBitmap(Base64Encoding.Base64Decode());
					if(Base64Encoding.Base64Decode()!=null)
						Base64Encoding.Base64Decode().recycle();
					ImageEncodingAndDecodingSetterGetter.set_base64EncodedValue("");
				}else{
					holder.ImageViewForVerifiedImage.setImageURI(Uri.parse(rowitemForCleanList.getCleanImageString()));
				}
			}
			_dbAdapter.close();
			
		}else{
			/**
			 * Set default Clean Image
			 */
			holder.ImageViewForCleanImage.setImageResource(R.drawable.swachh_abhiyan);
			holder.TextViewCleanTime.setText("");
			
			/**
			 * Set Verify Image
			 */
			DBAdapter _dbAdapters = new DBAdapter(context);
			_dbAdapters.open();
			// Only the first returned row is used; an empty result leaves the default verify icon
			// and blank time set earlier.
			ArrayList<HashMap<String, String>> _verifiedImage = _dbAdapters.getAllRecordsByQuery("Select verify_image,verify_date from cc_clean_image  where off_CleanPID = "+rowitemForCleanList.getClean_id());
			_dbAdapters.close();
		
		if(_verifiedImage!=null&&_verifiedImage.size()>0){
			// Empty strings and the literal "null" count as no verify image, so the default icon
			// is shown.
			if(_verifiedImage.get(0).get("verify_image")!=null&&!_verifiedImage.get(0).get("verify_image").equals("")&&!_verifiedImage.get(0).get("verify_image").equals("null")){
				if(_verifiedImage.get(0).get("verify_image").length()>150){
					ImageEncodingAndDecodingSetterGetter.set_base64EncodedValue(_verifiedImage.get(0).get("verify_image"));
					holder.ImageViewForVerifiedImage.setImageBitmap(Base64Encoding.Base64Decode());
					if(Base64Encoding.Base64Decode()!=null)
						Base64Encoding.Base64Decode().recycle();
					ImageEncodingAndDecodingSetterGetter.set_base64EncodedValue("");
				}else{
					holder.ImageViewForVerifiedImage.setImageURI(Uri.parse(_verifiedImage.get(0).get("verify_image")));
				}
				holder.TextViewverifiedtimeview.setText(Constant.setgetDate(_verifiedImage.get(0).get("verify_date")));
			}
			else{
				holder.ImageViewForVerifiedImage.setImageResource(R.drawable.icon_verify);
			}
		}
		}
		
		return convertView;
	}

	
	/**
	 * Holds references to one row's child views; it is created once per inflated row and stored as
	 * that row's tag.
	 */
	static class ViewHolder{
		protected TextView TextViewWard;
		protected TextView TextViewStatus;
		protected ImageView ImageViewForDirtyImage;
		protected ImageView ImageViewForVerifiedImage;
		protected TextView TextViewDirtyTime;
		protected TextView TextViewCleanTime;
		protected ImageView ImageViewForCleanImage;
		protected TextView TextViewID;
		protected TextView TextViewverifiedtimeview;
		protected LinearLayout lldirty;
		protected LinearLayout llclean;
		protected LinearLayout llverify;
		
	}

}
