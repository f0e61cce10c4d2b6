/*
 * Feeds a navigation drawer's ExpandableListView with one row per label in the group list. Each
 * row's icon is chosen by its exact label text, and its selection bar shows when its position
 * equals the static _groupPositionToOpen. Taps are dispatched by position, not by label: positions
 * 2 and 5 open the add-property and property search screens unless the context already is that
 * screen, and each position from 0 to 8 closes the drawer. No child rows are produced, and
 * expanding a group collapses all others.
 */
package com.daldalin.mycity.SlidingDrawerAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldalin.mycity.R;
import com.daldalin.mycity.myproperty.AddPropertyActivity;
import com.daldalin.mycity.propertysearchmodule.PropertySearchingActivity;

import java.util.ArrayList;

public class ExpandableAdapterForNavigationDrawer extends BaseExpandableListAdapter
{
	/**
	 * Cast to Activity when rows are inflated, so it must be an Activity; clicks also start
	 * screens from it.
	 */
	private Context context;
	/**
	 * Static, so the highlighted entry outlives any one adapter instance. Only the Add Property and search
	 * entries change it, just before starting their activity.
	 */
	public static int _groupPositionToOpen=0;
	/**
	 * Held so onGroupExpanded can collapse the other groups.
	 */
	ExpandableListView _expandableListView;
	
	
    /**
     * Row labels in display order; a row's position picks its click action and its text picks its
     * icon.
     */
    public ArrayList<String> groupItem;
    /**
     * Expected to hold one entry per group, each a list of strings, as getChildView casts it.
     */
    public  ArrayList<Object> Childtem = new ArrayList<Object>();
    public ArrayList<String> tempChild;
    public LayoutInflater minflater;
    public Activity activity;
    /**
     * Keeps the caller's list references rather than copies, so the group count follows later
     * changes to grList.
     */
    public ExpandableAdapterForNavigationDrawer(Context context, ArrayList<String> grList, ArrayList<Object> childItem,ExpandableListView _exlistView,DrawerLayout _drawer) 
    {
            this.context = context;
            groupItem = grList;
            this.Childtem = childItem;
            this._expandableListView=_exlistView;
            this._drawerLayoutReference=_drawer;
    }
    
    public void setInflater(LayoutInflater mInflater, Activity act) 
    {
            this.minflater = mInflater;
            activity = act;
    }
    
    
    public Object getChild(int groupPosition, int childPosition) 
    {

            return null;
    }

    /**
     * False, so the list does not rely on the constant zero ids returned below.
     */
    public boolean hasStableIds() 
    {
            return false;
    }
    
    public boolean isChildSelectable(int groupPosition, int childPosition) 
    {
            return false;
    }
    
    public long getChildId(int groupPosition, int childPosition) 
    {
            return 0;
    }
    
    @SuppressWarnings("unchecked")
    public View getChildView(int groupPosition, int childPosition,
                    boolean isLastChild, View convertView, ViewGroup parent)
    {
          // A group entry that is not a string list throws ClassCastException here; the passed
          // view is returned unchanged.
          tempChild = (ArrayList<String>) Childtem.get(groupPosition);
          return convertView;
    }

    public int getChildrenCount(int groupPosition) 
    {
            // Zero for every group, so groups expand with no visible children.
            return 0;
    }

    public Object getGroup(int groupPosition) 
    {
            return null;
    }

    public int getGroupCount() 
    {
            return groupItem.size();
    }

    public void onGroupExpanded(int groupPosition) 
    { 
                       super.onGroupExpanded(groupPosition);
                        //getGroupCount() is a method we override in the adapter 
                        int len = getGroupCount();
                        // Collapses every group but the expanded one; expanding 3 in a nine-row
                        // list collapses 0 to 2 and 4 to 8, leaving at most one open.
                        for (int i = 0; i < len; i++) 
                        {
                                if (i != groupPosition) 
                                {
                                	_expandableListView.collapseGroup(i);
                                }
                        }
    }

    public long getGroupId(int groupPosition) {
            return 0;
    }

	/**
	 * Caches the row's child views so findViewById runs only when a fresh row is inflated.
	 */
	static class ViewHolder
	{
		protected TextView TextViewDrawerList;
		protected LinearLayout Relativelayoutrlroot,LinearLayoutllselected,LinearLayoutllroot;
		protected TextView TextViewtvlistdrawerchild;
		protected ImageView ImageViewiviconright,ImageViewivicon;
	}
    
    @SuppressLint("ResourceAsColor") 
	public View getGroupView(final int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) 
	{
		View view = convertView;
        // A recycled convertView is reused as is, and its holder comes from its tag.
        if (convertView == null) 
        {		
                LayoutInflater inflater =((Activity)context).getLayoutInflater();
                view = inflater.inflate(R.layout.drawer_adapter, null);
                ViewHolder viewHolder = new ViewHolder();

                viewHolder.TextViewDrawerList = (TextView) view.findViewById(R.id.tvlistdrawer);
                
                viewHolder.Relativelayoutrlroot=(LinearLayout) view.findViewById(R.id.rlroot);
                viewHolder.Relativelayoutrlroot.setTag(viewHolder);
               
                viewHolder.LinearLayoutllselected=(LinearLayout) view.findViewById(R.id.llselected);
              
                viewHolder.LinearLayoutllroot=(LinearLayout) view.findViewById(R.id.llroot);
               
                
                viewHolder.ImageViewivicon=(ImageView) view.findViewById(R.id.ivicon);
        }
        final ViewHolder holder = (ViewHolder) view.getTag();
         
         	// Text is reset on every bind because rows are recycled; icons below match the exact,
         	// case-sensitive label, and a label matching none keeps the icon the row had before.
         	holder.TextViewDrawerList.setText(groupItem.get(groupPosition));
         	
         	//**** Adapter Adding Images ***/
         	if(groupItem.get(groupPosition).equals("Home"))
         	{
         		holder.ImageViewivicon.setImageResource(R.drawable.home);
         	}
         	
         	if(groupItem.get(groupPosition).equals("My Profile"))
         	{
         		holder.ImageViewivicon.setImageResource(R.drawable.profile);
         	}
         	
         	if(groupItem.get(groupPosition).equals("Add Property"))
         	{
         		holder.ImageViewivicon.setImageResource(R.drawable.add_prop);
         	}
         	if(groupItem.get(groupPosition).equals("Add Requirement"))
         	{
         		holder.ImageViewivicon.setImageResource(R.drawable.post_req);
         	}
         	if(groupItem.get(groupPosition).equals("Matching Alert"))
         	{
         		holder.ImageViewivicon.setImageResource(R.drawable.matching_alert);
         	}
         	if(groupItem.get(groupPosition).equals("Search"))
         	{
         		holder.ImageViewivicon.setImageResource(R.drawable.search);
         	}
         	if(groupItem.get(groupPosition).equals("My Map"))
         	{
         		holder.ImageViewivicon.setImageResource(R.drawable.map_icon);
         	}
         	if(groupItem.get(groupPosition).equals("Settings"))
         	{
         		holder.ImageViewivicon.setImageResource(R.drawable.ic_action_settings);
         	}
         	if(groupItem.get(groupPosition).equals("Chat"))
         	{
         		holder.ImageViewivicon.setImageResource(R.drawable.chat);
         	}
         	
         	//***************************//
         	
         
         /**** SET SELECTION ON THE CURRENT ACTIVITY ***/
         if(groupPosition==_groupPositionToOpen)
         {
        	 // Set in both branches so a recycled row does not keep another row's highlight.
        	 holder.LinearLayoutllselected.setVisibility(View.VISIBLE);
        	 
         }
         else
         {
        	 holder.LinearLayoutllselected.setVisibility(View.INVISIBLE);
         }
         
   
        // A new listener replaces the old one on each bind, so a recycled row always acts for its
        // current position.
        view.setOnClickListener(new View.OnClickListener()
        {
				@SuppressLint("InlinedApi") 
				public void onClick(View v) 
				{
					
				 // Positions are tied to list order. Every entry except 2 and 5 only closes the drawer.
				 if(groupPosition==0)
	            	{
	            		
		            	_drawerLayoutReference.closeDrawers();
	            	}
				else if(groupPosition==1)
	            	{
	            		
		            	_drawerLayoutReference.closeDrawers();
	            	}
				else if(groupPosition==2)
	            	{
					// If the add-property screen is already showing, only the highlight is
					// restored; otherwise the static index is updated before launch so the new
					// screen's drawer marks position 2.
					if(context instanceof AddPropertyActivity)
					{
						holder.LinearLayoutllselected.setVisibility(View.VISIBLE);
					}
					else
					{
						_groupPositionToOpen=groupPosition;
						// Started without flags or finish(), so the current activity stays on the
						// back stack.
						context.startActivity(new Intent(context,AddPropertyActivity.class));
					}
		            	// Runs in both branches, after any launch.
		            	_drawerLayoutReference.closeDrawers();
	            	}
				else if(groupPosition==3)
	            	{
	            		
		            	_drawerLayoutReference.closeDrawers();
	            	}
				else if(groupPosition==4)
	            	{
	            		
		            	_drawerLayoutReference.closeDrawers();
	            	}
					
					// This entry opens the property search screen
					
				else if(groupPosition==5)
	            	{
					// Same pattern as position 2, for the property search screen.
					if(context instanceof PropertySearchingActivity)
					{
						holder.LinearLayoutllselected.setVisibility(View.VISIBLE);
					}
					else
					{
						_groupPositionToOpen=groupPosition;
						Intent _intent=new Intent(context,PropertySearchingActivity.class);
						context.startActivity(_intent);
					}
		            	_drawerLayoutReference.closeDrawers();
	            	}
				else if(groupPosition==6)
	            	{
	            		
		            	_drawerLayoutReference.closeDrawers();
	            	}
				else if(groupPosition==7)
	            	{
	            		
		            	_drawerLayoutReference.closeDrawers();
	            	}
				else if(groupPosition==8)
	            	{
	            		
						// Positions above 8 match no branch, so tapping them does nothing, not
						// even closing the drawer.
						_drawerLayoutReference.closeDrawers();
	            	}
				}
		});
        
        return view;
	}
	
	/**
	 * Set in the constructor; each click branch closes this drawer.
	 */
	private DrawerLayout _drawerLayoutReference;
}
