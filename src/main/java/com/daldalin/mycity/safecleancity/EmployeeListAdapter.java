/*
 * Feeds a list view with employee rows, each showing a prefixed name, a prefixed address and a
 * photo decoded from a file path. getView recycles row views through a ViewHolder kept as the
 * view's tag, so the findViewById lookups run only when a row is first inflated. The item list
 * passed to the constructor is kept by reference, so the count and the rows follow whatever that
 * list holds when the view asks.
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

public class EmployeeListAdapter extends BaseAdapter 
{
	
	/**
	 * Used in getView only to look up the LayoutInflater system service.
	 */
	Context context;
    List<SetterGetterForEmployeeListItems> rowItems;

    public EmployeeListAdapter(Activity context, List<SetterGetterForEmployeeListItems> _crooks ) {
        this.context = context;
        this.rowItems = _crooks;
    }

    static class ViewHolder {  
    	protected TextView tvEmployeeName;
    	protected TextView tvEmployeeAddress;	
    	protected ImageView ivEmployeePhoto;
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
        // indexOf returns the first equal element, so two equal items both get the id of the first
        // one's position.
        return rowItems.indexOf(getItem(position));  
    }  
      
    
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
        ViewHolder holder = null;  
        SetterGetterForEmployeeListItems rowItema = (SetterGetterForEmployeeListItems) getItem(position);  
        LayoutInflater mInflater = (LayoutInflater)  
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        if(convertView==null) {  
            convertView = mInflater.inflate(R.layout.tenant_adapter, null);  
            holder = new ViewHolder();  
            holder.tvEmployeeName = (TextView) convertView.findViewById(R.id.tvtenentname);  
            holder.tvEmployeeAddress = (TextView) convertView.findViewById(R.id.tvtenentaddress);
            holder.ivEmployeePhoto = (ImageView) convertView.findViewById(R.id.ivtenentPhoto);                
            convertView.setTag(holder);      
        } else {  
            holder = (ViewHolder) convertView.getTag();  
        }  
        holder.tvEmployeeName.setText("Name: "+rowItema.getEmployee_name());
        holder.tvEmployeeAddress.setText("Address: "+rowItema.getEmployee_address());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 8 decodes at one eighth of the width and height, so an 800x600 photo
        // becomes 100x75, using 64 times less pixel memory. If the file can't be decoded,
        // decodeFile returns null and the row's image is cleared.
        options.inSampleSize = 8;
        Bitmap bitmap = BitmapFactory.decodeFile(rowItema.getImage_string_path(), options);
        holder.ivEmployeePhoto.setImageBitmap(bitmap);
                
        return convertView;  
    }

}
