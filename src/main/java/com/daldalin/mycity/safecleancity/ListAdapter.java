/*
 * Feeds the dirty-spot and complaint lists with rows showing ward, status, added date, clean id
 * and a thumbnail of the clean image. The ward label, the buttons and the thumbnail each carry
 * their row position as a string tag. Their click handlers parse the tag back and call the host
 * activity, DirtyListActivity or ComplaintListActivity, with that position. The USER_ROLE global
 * setting decides whether the verify button is shown and wired: for "Cleaner" it is hidden and the
 * clean button is styled green. Row views are recycled through a ViewHolder kept as the view's
 * tag.
 */
package com.daldalin.mycity.safecleancity;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldalin.mycity.Base64EncodingDecoding.Base64Encoding;
import com.daldalin.mycity.Base64EncodingDecoding.ImageEncodingAndDecodingSetterGetter;
import com.daldalin.mycity.R;
import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.constant.Constant;

import java.util.List;

public class ListAdapter extends BaseAdapter 
{
	
	Context context;
    List<SetterGetterForDirtyListItems> rowItems;

    public ListAdapter(Activity context, List<SetterGetterForDirtyListItems> _crooks ) {
        this.context = context;
        this.rowItems = _crooks;
    }

    static class ViewHolder {  
    	protected TextView TextViewWard;
    	protected TextView TextViewStatus;	
    	protected TextView TextViewDirtyDate;
		protected Button ImageButtonibcleanPhoto;
		protected Button ImageButtonibverifiedPhoto;
		protected ImageView imageView;
		protected TextView TextViewID;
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
        return rowItems.indexOf(getItem(position));  
    }  
    
    @Override  
    public View getView(int position, View convertView, ViewGroup parent){  
        ViewHolder holder = null;  
        SetterGetterForDirtyListItems rowItema = (SetterGetterForDirtyListItems) getItem(position);  
        LayoutInflater mInflater = (LayoutInflater)  
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        if(convertView==null) {  
            convertView = mInflater.inflate(R.layout.adapter, null);  
            holder = new ViewHolder();  
            holder.TextViewWard = (TextView) convertView.findViewById(R.id.tvward);  
            holder.TextViewStatus = (TextView) convertView.findViewById(R.id.tvstatus);
            holder.imageView = (ImageView) convertView.findViewById(R.id.ivbadimage);
            holder.TextViewDirtyDate = (TextView) convertView.findViewById(R.id.tvdirtydate);           
            holder.ImageButtonibcleanPhoto = (Button) convertView.findViewById(R.id.ibcleanPhoto);
            // The role is checked only when a row is first inflated, so a recycled row keeps the
            // button visibility it was given then.
            if(CommonUtility.getGlobalString(context, "USER_ROLE").equals("Cleaner"))
            {
            	holder.ImageButtonibverifiedPhoto = (Button) convertView.findViewById(R.id.ibverifiedPhoto);
	            holder.ImageButtonibverifiedPhoto.setVisibility(View.GONE);
	            holder.ImageButtonibcleanPhoto.setBackgroundResource(R.drawable.green_button);
            }
            else{
            	holder.ImageButtonibverifiedPhoto = (Button) convertView.findViewById(R.id.ibverifiedPhoto);
            }
            
            holder.TextViewID = (TextView) convertView.findViewById(R.id.tvid); 
            convertView.setTag(holder);      
        } else {  
            holder = (ViewHolder) convertView.getTag();  
        }  
        holder.TextViewWard.setText("Ward: "+rowItema.getWard_id().trim());
        holder.TextViewStatus.setText("Satus: "+rowItema.getStatus());
        // The image name is trimmed and passed to Constant.setgetDate, and its result is the date
        // shown.
        holder.TextViewDirtyDate.setText("Added Date: "+ Constant.setgetDate(rowItema.getImage_name().trim()));
        holder.TextViewID.setText(rowItema.getClean_id());
        
        holder.TextViewWard.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The tag holds the position as text, so "3" is parsed back to row 3. A ward click
				// acts only when the host is DirtyListActivity; on other hosts it does nothing.
				int id = Integer.parseInt((String) v.getTag());
				if(context instanceof DirtyListActivity)
				{
					((DirtyListActivity) context).editWard(id);
				}
			}
		});
		// The tag is reset on every bind because a recycled view may now show a different position
		// than when it was inflated.
		holder.TextViewWard.setTag(""+position);
		// A focusable child in a ListView row would take focus and block the row's own item
		// clicks.
		holder.TextViewWard.setFocusable(false);
        
        holder.ImageButtonibcleanPhoto.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				int id = Integer.parseInt((String) v.getTag());
				// Any host that is not DirtyListActivity is cast to ComplaintListActivity, so
				// another host class would throw ClassCastException here.
				if(context instanceof DirtyListActivity)
				{
					((DirtyListActivity) context).CleanImage(id);
				}
				else
				{
					((ComplaintListActivity) context).CleanImage(id);
				}
			}
		});
		holder.ImageButtonibcleanPhoto.setTag(""+position);
		holder.ImageButtonibcleanPhoto.setFocusable(false);
		// The verify handler and tag are set only for non-Cleaner roles, matching the button that
		// stays visible at inflation.
		if(!(CommonUtility.getGlobalString(context, "USER_ROLE").equals("Cleaner")))
        {
			holder.ImageButtonibverifiedPhoto.setOnClickListener(new View.OnClickListener() 
	    	{
	    		@Override
	    		public void onClick(View v) 
	    		{
	    			int id = Integer.parseInt((String) v.getTag());
	    			if(context instanceof DirtyListActivity)
					{
	    				((DirtyListActivity) context).verifyCleanImage(id);
					}
	    			else{
	    				((ComplaintListActivity) context).verifyCleanImage(id);
	    			}
	    		}
	    	});
	        holder.ImageButtonibverifiedPhoto.setTag(""+position);
			holder.ImageButtonibverifiedPhoto.setFocusable(false);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 10;
        
        // Only rows with a non-empty clean image string get an image and the gallery click
        // handler; other rows are cleared of both.
        if(rowItema.getClean_img_str()!=null && !rowItema.getClean_img_str().equals(""))
        {
        	if(rowItema.getClean_img_str().length()>100) // Long value: Base64-encoded image data
        	{
		        // Set before each decode call, because the decoder reads its input from this
		        // static holder.
		        ImageEncodingAndDecodingSetterGetter.set_base64EncodedValue(rowItema.getClean_img_str());
		        holder.imageView.setImageBitmap(Base64Encoding.Base64Decode());
		        if(Base64Encoding.Base64Decode()!=null)
		        {
		        	Base64Encoding.Base64Decode().recycle();
		        }
        	}
        	else{ // Short value: image URI
        		// Values of 100 characters or fewer are treated as a URI string and loaded by the
        		// view itself.
        		holder.imageView.setImageURI(Uri.parse(rowItema.getClean_img_str()));
        	}
        	
        	holder.imageView.setOnClickListener(new View.OnClickListener()
	   		{
				@Override
				public void onClick(View v) 
				{
					// Receives the same position tag as the buttons, so the host opens the image
					// for that row.
					int id = Integer.parseInt((String) v.getTag());
					if(context instanceof DirtyListActivity)
					{
						((DirtyListActivity) context).openImageInGalleryWithDefaultURI(id);
					}
					else
					{
						((ComplaintListActivity) context).openImageInGalleryWithDefaultURI(id);
					}
				}
			});
	        holder.imageView.setTag(""+position);
	        holder.imageView.setFocusable(false);
        }
        else{ // A reused row may still hold another item's image and click handler.
        	holder.imageView.setImageDrawable(null);
        	holder.imageView.setOnClickListener(null);
        }
        return convertView;  
    }

}
