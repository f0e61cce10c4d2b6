/*
 * Binds a list of tenant records to rows that show a name, an address and a downscaled photo
 * loaded from a file path. Each row view is inflated once, and its child views are cached in a
 * ViewHolder stored as the view's tag, so recycled rows skip the lookups.
 */
package com.daldalin.mycity.safecleancity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldalin.mycity.R;

import java.util.List;

public class TenantListAdapter extends BaseAdapter {
	Context context;
	List<SetterGetterForTenentInfoItems> rowItems;

	public TenantListAdapter(Activity context,List<SetterGetterForTenentInfoItems> items) {
		this.context = context;
		this.rowItems = items;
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
		// The id is the list index of the item at that position; with equal items indexOf gives
		// the first match, so duplicates share an id.
		return rowItems.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		SetterGetterForTenentInfoItems rowItema = (SetterGetterForTenentInfoItems) getItem(position);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// A null convertView means there is no recycled row; otherwise the tag set below holds
		// that row's cached views.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.tenant_adapter, null);
			
			holder = new ViewHolder();
			holder.tvtenentname = (TextView) convertView.findViewById(R.id.tvtenentname);
			holder.tvtenentaddress = (TextView) convertView.findViewById(R.id.tvtenentaddress);
			holder.ivtenentPhoto = (ImageView) convertView.findViewById(R.id.ivtenentPhoto);
			
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
			
		
		holder.tvtenentname.setText("Name: "+rowItema.getTenent_name());
		holder.tvtenentaddress.setText("Address: "+rowItema.getTenent_address());
		
		BitmapFactory.Options options = new BitmapFactory.Options();
	    // Decodes at one eighth of the width and height, so a 1600x1200 photo becomes 200x150; a
	    // path that cannot be decoded yields null and leaves the image view empty.
	    options.inSampleSize = 8;
	    Bitmap bitmap = BitmapFactory.decodeFile(rowItema.getImage_string_path(),options);
	    holder.ivtenentPhoto.setImageBitmap(bitmap);
		

	    return convertView;
	}

	 static class ViewHolder {
		    protected TextView tvtenentname;
		    protected TextView tvtenentaddress;
		    protected ImageView ivtenentPhoto;
		    protected TextView TextViewID;
		}

}
