/*
 * Drives the clean-city navigation drawer's ExpandableListView. Each label becomes a row whose
 * icon is chosen by exact text and whose selection bar shows when its position equals the static
 * _groupPositionToOpen. A tap is dispatched by position 0 to 4: if the context already is the
 * target activity, only the highlight is restored; otherwise the static index is updated and the
 * target started, and for positions 1 to 4 the current activity is also finished. The stored
 * USER_ROLE string decides whether position 3 opens picture submission or the dirty list, and
 * whether "Add Dirty" gets an icon. Groups have no children, and expanding one collapses the rest.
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
import com.daldalin.mycity.commonutility.CommonUtility;
import com.daldalin.mycity.dashboard.ProjectDashboardActivity;
import com.daldalin.mycity.safecleancity.ComplaintListActivity;
import com.daldalin.mycity.safecleancity.ComplaintListMap;
import com.daldalin.mycity.safecleancity.DirtyListActivity;
import com.daldalin.mycity.safecleancity.PicSubmitNewActivity;
import com.daldalin.mycity.safecleancity.SetterGetterForImagePathOfIDProof;

import java.util.ArrayList;

public class ExpandableAdapterForNavigationDrawerCleanCity extends BaseExpandableListAdapter
{
	/**
	 * Cast to Activity to inflate rows and to finish the current screen after a launch, so it must
	 * be an Activity.
	 */
	private Context context;
	/**
	 * Static, so it carries across activity instances; each launching branch sets it before
	 * starting the target, so the next screen's drawer highlights that position.
	 */
	public static int _groupPositionToOpen=0;
	/**
	 * Held so onGroupExpanded can collapse the other groups.
	 */
	ExpandableListView _expandableListView;
	
	
	/** The group item. */
	public ArrayList<String> groupItem;
	
    /** The childtem. */
	public ArrayList<Object> Childtem = new ArrayList<Object>();
    
    /** The temp child. */
    public ArrayList<String> tempChild;
    
    /** The minflater. */
    public LayoutInflater minflater;
    
    /** The activity. */
    public Activity activity;
    
    /**
	 * Instantiates a new expandable adapter for navigation drawer clean city.
	 *
	 * @param context the context
	 * @param grList the gr list
	 * @param childItem the child item
	 * @param _exlistView the _exlist view
	 * @param _drawer the _drawer
	 */
    public ExpandableAdapterForNavigationDrawerCleanCity(Context context, ArrayList<String> grList, ArrayList<Object> childItem,ExpandableListView _exlistView,DrawerLayout _drawer) 
    {
            // Keeps the caller's list references rather than copies, so the row count follows
            // later changes to grList.
            this.context = context;
            groupItem = grList;
            this.Childtem = childItem;
            this._expandableListView=_exlistView;
            this._drawerLayoutReference=_drawer;
    }
    
    /**
	 * Sets the inflater.
	 *
	 * @param mInflater the m inflater
	 * @param act the act
	 */
    public void setInflater(LayoutInflater mInflater, Activity act) 
    {
            this.minflater = mInflater;
            activity = act;
    }
    
    
    @Override
    public Object getChild(int groupPosition, int childPosition) 
    {

            return null;
    }

    @Override
    public boolean hasStableIds() 
    {
            return false;
    }
    
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) 
    {
            return false;
    }
    
    @Override
    public long getChildId(int groupPosition, int childPosition) 
    {
            return 0;
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public View getChildView(int groupPosition, int childPosition,
                    boolean isLastChild, View convertView, ViewGroup parent)
    {
          // A group entry that is not a string list throws ClassCastException here; the passed
          // view is returned unchanged.
          tempChild = (ArrayList<String>) Childtem.get(groupPosition);
          return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) 
    {
            // Zero for every group, so groups expand with no visible children.
            return 0;
    }

    @Override
    public Object getGroup(int groupPosition) 
    {
            return null;
    }

    @Override
    public int getGroupCount() 
    {
            return groupItem.size();
    }

    @Override
    public void onGroupExpanded(int groupPosition) 
    { 
                       super.onGroupExpanded(groupPosition);
                        //getGroupCount() is a method we override in the adapter 
                        int len = getGroupCount();
                        // Collapses every group except the one just expanded, so at most one stays
                        // open.
                        for (int i = 0; i < len; i++) 
                        {
                                if (i != groupPosition) 
                                {
                                	_expandableListView.collapseGroup(i);
                                }
                        }
    }

    @Override
    public long getGroupId(int groupPosition) {
            return 0;
    }

	/**
	 * The Class ViewHolder.
	 */
	static class ViewHolder
	{
		
		/** The tv list drawer. */
		protected TextView TextViewDrawerList;
		
		/** The rlroot. */
		protected LinearLayout Relativelayoutrlroot,
		
		/** The llselected. */
		LinearLayoutllselected,
		
		/** The llroot. */
		LinearLayoutllroot;
		
		/** The tvlistdrawerchild. */
		protected TextView TextViewtvlistdrawerchild;
		
		/** The ivicon. */
		protected ImageView ImageViewiviconright,
		
		/** The ivicon. */
		ImageViewivicon;
	}
    
    /**
     * Reuses convertView when given; only a freshly inflated row looks up its child views.
     */
    @SuppressLint("ResourceAsColor")
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) 
	{
		View view = convertView;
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
         
         	// Text is reset on every bind because rows are recycled; a label matching no check
         	// below keeps the icon the row had before.
         	holder.TextViewDrawerList.setText(groupItem.get(groupPosition));
         	
         	//**** Adapter Adding Images ***/
         	if(groupItem.get(groupPosition).equals("Home"))
         	{
         		holder.ImageViewivicon.setImageResource(R.drawable.home);
         	}
         	
         	if(groupItem.get(groupPosition).equals("Map"))
         	{
         		holder.ImageViewivicon.setImageResource(R.drawable.profile);
         	}
         	
         	if(groupItem.get(groupPosition).equals("All Images"))
         	{
         		holder.ImageViewivicon.setImageResource(R.drawable.add_prop);
         	}
         	// When the stored role is exactly "Cleaner", the Add Dirty label gets no icon here and
         	// keeps whatever the recycled row showed.
         	if(!CommonUtility.getGlobalString(context, "USER_ROLE").equals("Cleaner"))
         	{
	         	if(groupItem.get(groupPosition).equals("Add Dirty"))
	         	{
	         		holder.ImageViewivicon.setImageResource(R.drawable.post_req);
	         	}
	         	if(groupItem.get(groupPosition).equals("Add Dirty"))
	         	{
	         		holder.ImageViewivicon.setImageResource(R.drawable.post_req);
	         	}
         	}
         	if(groupItem.get(groupPosition).equals("Add Clean"))
         	{
         		holder.ImageViewivicon.setImageResource(R.drawable.matching_alert);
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
         
   
        // A new listener replaces the old one on each bind, so a recycled row acts for its current
        // position.
        view.setOnClickListener(new View.OnClickListener()
        {
				@SuppressLint("InlinedApi") 
				public void onClick(View v) 
				{
					
					// ********* Index 0 Dashboard ********//
					
				 if(groupPosition==0)
	            	{
	            		// Tapping the dashboard while on it only restores the highlight.
	            		if(context instanceof ProjectDashboardActivity)
	            		{
	            			holder.LinearLayoutllselected.setVisibility(View.VISIBLE);
	            		}
	            		else
	            		{
	            			_groupPositionToOpen=groupPosition;
	            			Intent _intent=new Intent(context,ProjectDashboardActivity.class);
	            			// NEW_TASK with CLEAR_TASK clears the existing task before the
	            			// dashboard starts, so it becomes the only activity and no finish()
	            			// follows.
	            			_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	            			context.startActivity(_intent);
	            		}
		            	// Runs after either branch, so the drawer always closes on a handled tap.
		            	_drawerLayoutReference.closeDrawers();
	            	}
					
					 // ********* Index 1 Complaint map ********//
					
				else if(groupPosition==1)
	            	{
					 if(context instanceof ComplaintListMap)
	            		{
	            			holder.LinearLayoutllselected.setVisibility(View.VISIBLE);
	            		}
	            		else
	            		{
	            			_groupPositionToOpen=groupPosition;
	            			// Only this branch writes FROM_DRAWER, storing YES before the map
	            			// launches.
	            			CommonUtility.setGlobalString(context,"FROM_DRAWER", "YES");
	            			Intent _intent=new Intent(context,ComplaintListMap.class);
	            			// The current activity is finished right after the launch, so Back
	            			// from the map does not return here.
	            			context.startActivity(_intent);
	            			((Activity) context).finish();
	            		}
		            	_drawerLayoutReference.closeDrawers();
	            	}
					
					 // ********* Index 2 Complaint list ********//
					
				else if(groupPosition==2)
	            	{
					 // Same pattern as the map entry, for the complaint list, without the
					 // FROM_DRAWER flag.
					 if(context instanceof ComplaintListActivity)
	            		{
	            			holder.LinearLayoutllselected.setVisibility(View.VISIBLE);
	            		}
	            		else
	            		{
	            			_groupPositionToOpen=groupPosition;
	            			Intent _intent=new Intent(context,ComplaintListActivity.class);
	            			context.startActivity(_intent);
	            			((Activity) context).finish();
	            		}
		            	_drawerLayoutReference.closeDrawers();
	            	}
					
					 // ********* Index 3 Picture submission, or dirty list for cleaners ********//
					
				else if(groupPosition==3)
	            	{
					// The role is read again at click time, so the branch follows the stored value
					// as it is now, not as it was when the row was bound.
					if(!CommonUtility.getGlobalString(context, "USER_ROLE").equals("Cleaner"))
					{
						 if(context instanceof PicSubmitNewActivity)
			            		{
			            			holder.LinearLayoutllselected.setVisibility(View.VISIBLE);
			            		}
			            		else
			            		{
			            			 // Empties the shared photo URL list before a fresh submission
			            			 // screen opens; the size check only skips clearing a list
			            			 // that is already empty.
			            			 if(SetterGetterForImagePathOfIDProof._urlforGoodBadPhoto.size()>0)
			    		         	{
			    		         		SetterGetterForImagePathOfIDProof._urlforGoodBadPhoto.clear();
			    		         	}
			            			_groupPositionToOpen=groupPosition;
			            			Intent _intent=new Intent(context,PicSubmitNewActivity.class);
			            			context.startActivity(_intent);
			            			((Activity) context).finish();
			            		}
					}
					else
					{
						if(context instanceof DirtyListActivity)
	            		{
	            			holder.LinearLayoutllselected.setVisibility(View.VISIBLE);
	            		}
	            		else
	            		{
	            			// Cleaners reach the dirty list from position 3, the same screen as
	            			// position 4.
	            			_groupPositionToOpen=groupPosition;
	            			Intent _intent=new Intent(context,DirtyListActivity.class);
	            			context.startActivity(_intent);
	            			((Activity) context).finish();
	            		}
					}
		            	
		            	// Closes the drawer for both roles and both outcomes.
		            	_drawerLayoutReference.closeDrawers();
	            	}
					
					 // ********* Index 4 Dirty list ********//
					
				else if(groupPosition==4)
	            	{
					 // Opens the dirty list for any role, unless it is already showing.
					 if(context instanceof DirtyListActivity)
	            		{
	            			holder.LinearLayoutllselected.setVisibility(View.VISIBLE);
	            		}
	            		else
	            		{
	            			_groupPositionToOpen=groupPosition;
	            			Intent _intent=new Intent(context,DirtyListActivity.class);
	            			context.startActivity(_intent);
	            			((Activity) context).finish();
	            		}
		            	// Positions above 4 match no branch, so tapping them neither navigates nor
		            	// closes the drawer.
		            	_drawerLayoutReference.closeDrawers();
	            	}
				}
		});
        
        return view;
	}
	
	
	/** The drawer layout reference. */
	private DrawerLayout _drawerLayoutReference;
}
