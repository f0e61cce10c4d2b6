/*
 * Renders the navigation drawer menu as an expandable list in which each group row is one menu
 * entry with no children, since getChildrenCount returns 0. The group count comes from the title
 * list passed in. A row's icon is picked by matching its title text, while the screen it opens is
 * picked by its position, 0 to 4. A static index is shared by every instance. It records which row
 * to highlight, and a click writes it just before launching the target screen, so a newly created
 * adapter on that screen highlights the same row. Expanding any group collapses all the others
 * through the list view supplied to the constructor.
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
import com.daldalin.mycity.dashboard.ProjectDashboardActivity;
import com.daldalin.mycity.safecleancity.EmployeeListActivity;
import com.daldalin.mycity.safecleancity.SafeCityActivity;
import com.daldalin.mycity.safecleancity.ServantFromActivity;
import com.daldalin.mycity.safecleancity.TenantListActivity;

import java.util.ArrayList;

public class ExpandableAdapterForNavigationDrawerSafeCity extends BaseExpandableListAdapter {

	private Context context;
	public ArrayList<String> groupItem;
	public ArrayList<Object> Childtem = new ArrayList<Object>();
	public LayoutInflater minflater;
	public ArrayList<String> tempChild;
	/**
	 * Static so the value outlives this adapter and is read by the adapter built on the next
	 * screen; getGroupView compares each position to it, and the default 0 highlights the first
	 * row.
	 */
	public static int _groupPositionToOpen = 0;
	public Activity activity;

	ExpandableListView _expandableListView;
	private DrawerLayout _drawerLayoutReference; 
	/**
	 * The context must be an Activity, because getGroupView casts it to get a layout inflater and
	 * starts activities from it; the drawer reference is closed after each handled click.
	 */
	public ExpandableAdapterForNavigationDrawerSafeCity(Context context, ArrayList<String> grList,
			ArrayList<Object> childItem, ExpandableListView _exlistView, DrawerLayout _drawer) {
		
		super();
		this.context = context;
		this.groupItem = grList;
		this._expandableListView = _exlistView;
		this._drawerLayoutReference = _drawer;
	}

	
	public void setInflater(LayoutInflater mInflater, Activity act) {
		this.minflater = mInflater;
		activity = act;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		tempChild = (ArrayList<String>) Childtem.get(groupPosition);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		// The row count is the size of the title list given to the constructor, so a null list
		// would throw here.
		return groupItem.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	/*
	 * 0 = home 1=Safe City 2= Tenant List 3= Servent From 4= Employee List
	 */

	@Override
	@SuppressLint("ResourceAsColor")
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view;
		// Inflating and looking up the child views happens only when there is no recycled view to
		// reuse.
		if (convertView == null) {
			view = ((Activity) context).getLayoutInflater().inflate(
					R.layout.drawer_adapter, null);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.TextViewDrawerList = (TextView) view
					.findViewById(R.id.tvlistdrawer);
			viewHolder.Relativelayoutrlroot = (LinearLayout) view
					.findViewById(R.id.rlroot);
			viewHolder.Relativelayoutrlroot.setTag(viewHolder);
			viewHolder.LinearLayoutllselected = (LinearLayout) view
					.findViewById(R.id.llselected);
			viewHolder.LinearLayoutllroot = (LinearLayout) view
					.findViewById(R.id.llroot);
			viewHolder.ImageViewivicon = (ImageView) view
					.findViewById(R.id.ivicon);
		} else {
			view = convertView;
		}
		// A recycled view brings back the holder from its tag, so the view lookups above run once
		// per inflated row.
		final ViewHolder holder = (ViewHolder) view.getTag();
		holder.TextViewDrawerList.setText(groupItem.get(groupPosition));
		// The icon is chosen by exact title text; a title matching none of the five strings keeps
		// whatever icon the layout or a recycled row already showed.
		if (groupItem.get(groupPosition).equals("Home")) {
			holder.ImageViewivicon.setImageResource(R.drawable.home);
		}
		
		if (groupItem.get(groupPosition).equals("Tenant")) {
			holder.ImageViewivicon.setImageResource(R.drawable.profile);
		}
		if (groupItem.get(groupPosition).equals("All Tenant")) {
			holder.ImageViewivicon.setImageResource(R.drawable.add_prop);
		}
		if (groupItem.get(groupPosition).equals("Employee")) {
			holder.ImageViewivicon.setImageResource(R.drawable.post_req);
		}
		if (groupItem.get(groupPosition).equals("All Employee")) {
			holder.ImageViewivicon.setImageResource(R.drawable.matching_alert);
		}
		
		// Only the row whose position equals the static index shows the selection bar; INVISIBLE
		// rather than GONE keeps the bar's space, so rows stay the same width.
		if (groupPosition == _groupPositionToOpen) {
			holder.LinearLayoutllselected.setVisibility(View.VISIBLE);
		} else {
			holder.LinearLayoutllselected.setVisibility(View.INVISIBLE);
		}
		// A new listener is set on every bind, so it captures this call's position and holder even
		// when the view is recycled for another row.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			@SuppressLint("InlinedApi")
			public void onClick(View v) {
				// Positions map to screens: 0 dashboard, 1 Safe City, 2 tenant list, 3 servant
				// form, 4 employee list; a position above 4 matches no branch, so nothing happens
				// and the drawer stays open. When the context already is the target screen, only
				// the selection bar is shown and no activity starts.
				if (groupPosition == 0) {
					if (context instanceof ProjectDashboardActivity) {
						holder.LinearLayoutllselected.setVisibility(View.VISIBLE);
					} else {
						_groupPositionToOpen = groupPosition;

						Intent _intent = new Intent(context,
								ProjectDashboardActivity.class);
						// NEW_TASK with CLEAR_TASK clears the existing task, so the dashboard
						// starts as the only activity in it and Back leaves it instead of
						// returning to a drawer screen.
						_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						context.startActivity(_intent);
					}
					// The drawer closes in both branches, whether or not a new screen was started.
					_drawerLayoutReference.closeDrawers();
				}

				else if (groupPosition == 1) {
					if (context instanceof SafeCityActivity) {
						holder.LinearLayoutllselected.setVisibility(View.VISIBLE);
					} else {
						_groupPositionToOpen = groupPosition;

						Intent _intent = new Intent(context,
								SafeCityActivity.class);

						context.startActivity(_intent);
					}
					_drawerLayoutReference.closeDrawers();
				}

				// Tenant list
				else if (groupPosition == 2) {
					if (context instanceof TenantListActivity) {
						holder.LinearLayoutllselected.setVisibility(View.VISIBLE);
					} else {
						_groupPositionToOpen = groupPosition;

						Intent _intent = new Intent(context,
								TenantListActivity.class);

						context.startActivity(_intent);
					}
					_drawerLayoutReference.closeDrawers();
				}
				// Servant from
				else if (groupPosition == 3) {
					if (context instanceof ServantFromActivity) {
						holder.LinearLayoutllselected.setVisibility(View.VISIBLE);
					} else {
						_groupPositionToOpen = groupPosition;

						Intent _intent = new Intent(context,
								ServantFromActivity.class);

						context.startActivity(_intent);
					}
					_drawerLayoutReference.closeDrawers();
				}
				// Employee List
				else if (groupPosition == 4) {
					if (context instanceof EmployeeListActivity) {
						holder.LinearLayoutllselected.setVisibility(View.VISIBLE);
					} else {
						_groupPositionToOpen = groupPosition;

						Intent _intent = new Intent(context,
								EmployeeListActivity.class);

						context.startActivity(_intent);
					}
					_drawerLayoutReference.closeDrawers();
				} 

			}
		});
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	static class ViewHolder {
		protected TextView TextViewDrawerList;
		protected TextView TextViewtvlistdrawerchild;
		protected ImageView ImageViewivicon;
		protected LinearLayout Relativelayoutrlroot, LinearLayoutllselected,
				LinearLayoutllroot;
		protected ImageView ImageViewiviconright;
	}

	/**
	 * Accordion behaviour: after a group expands, every other index is collapsed; with five
	 * groups, expanding 2 collapses 0, 1, 3 and 4.
	 */
	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
		int len = getGroupCount();
		for (int i = 0; i < len; i++) {
			if (i != groupPosition) {
				_expandableListView.collapseGroup(i);
			}
		}

	}
}
