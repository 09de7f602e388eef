/*
 * Presents a DeviceList as an expandable list of four fixed groups. Each group title comes from a
 * string resource and takes the group's device count as a format argument. Every group position is
 * mirrored onto the device list's groups by length - 1 - position, so getChild, getChildId,
 * getChildrenCount and the views all agree on which devices sit under a header. Child rows show
 * the device name and an HTML line with the type label, the version and an online or offline
 * marker. The owner can swap the public devices field, and notifyDataSetChanged then redraws from
 * the new list.
 */
package pl.obronor.android.obronor;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import pl.obronor.android.obronor.device.DeviceInfo;
import pl.obronor.android.obronor.device.DeviceList;

public class DeviceListAdapter
extends BaseExpandableListAdapter {

	//---------------------------------------------------------------
	// Z M I E N N E   P R I V A T E

	private LayoutInflater inflater;
	private Context context;
	/**
	 * String resource ids, one per group; the array's length of 4 sets both the group count and
	 * the mirroring of positions.
	 */
	private int groupTitles[];

	//---------------------------------------------------------------
	// Z M I E N N E   P U B L I C

	public DeviceList devices;

	//---------------------------------------------------------------
	// K O N S T R U K T O R
	
	public DeviceListAdapter(Context context, DeviceList devices) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.devices = devices;

		groupTitles = new int[] {
				R.string.txt_Wlasciciel,
				R.string.txt_UdostepnioneZapis,
				R.string.txt_UdostepnioneOdczyt,
				R.string.txt_Publiczne };
	}
	//---------------------------------------------------------------
	// M E T O D Y   P U B L I C

	/**
	 * Groups are shown in reverse order of the device list's groups.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		// With four titles, group position 0 reads device group 3 and position 3 reads device
		// group 0.
		return devices.getGroup(groupTitles.length - 1 - groupPosition).get(childPosition);
	}

	//-----------------------------

	public long getChildId(int groupPosition, int childPosition) {
		// The bounds check returns 0 instead of reading past the end of the group; because
		// hasStableIds is true, these device ids serve as the children's stable ids.
		if (devices.getGroup(groupTitles.length - 1 - groupPosition).size() > childPosition)
			return devices.getGroup(groupTitles.length - 1 - groupPosition).get(childPosition).id;
		return 0;
	}

	//-----------------------------

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View result = convertView;

		if (result == null) {
			result = inflater.inflate(R.layout.select_device_row, null);
		}

		DeviceInfo device = (DeviceInfo)getChild(groupPosition, childPosition);

		TextView name = (TextView)result.findViewById(R.id.select_device_row_Name);
		TextView info = (TextView)result.findViewById(R.id.select_device_row_Info);
		name.setText(device.name);
		
		// Type codes 10, 2 and 1 map to product labels; any other code leaves the label empty.
		String type = "";
		if (device.type == 10) type = "eCoal.pl 2.4";
		if (device.type == 2) type = "eCoal.pl";
		if (device.type == 1) type = "bruli.pl";
		
		// Only state 10 counts as online; every other state shows the red offline marker.
		String stan = "<font color='#ff0000'>(offline)</font>";
		if (device.state == 10) stan = "<font color='#00ff00'>(online)</font>";
		// Built as HTML so the bold type, the italic version and the coloured status render in one
		// TextView.
		info.setText(Html.fromHtml("<b>" + type + "</b> <i>wersja: " + device.version + "</i>  " + stan));

		return result;
	}

	//-----------------------------

	public int getChildrenCount(int groupPosition) {
		// A null device list gives zero children for every group.
		if (devices != null)
			return devices.getGroup(groupTitles.length - 1 - groupPosition).size();
		return 0;
	}

	//-----------------------------

	public Object getGroup(int groupPosition) {
		// Returns the title's string resource id rather than its text; getGroupView resolves it.
		return groupTitles[groupPosition];
	}

	//-----------------------------

	public int getGroupCount() {
		return groupTitles.length;
	}

	//-----------------------------

	public long getGroupId(int groupPosition) {
		// Group ids are plain positions, which stay stable because the groups are fixed.
		return groupPosition;
	}

	//-----------------------------

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View result = convertView;

		if (result == null) {
			result = inflater.inflate(R.layout.select_device_head, null);
		}

		ImageView chevron = (ImageView)result.findViewById(R.id.select_device_row_Expand);
		// The chevron points down while the group is expanded and up while it is collapsed.
		chevron.setImageResource(isExpanded ?
				R.drawable.arrow_down_choicelist : R.drawable.arrow_up_choicelist);

		TextView name = (TextView)result.findViewById(R.id.select_device_row_HeadName);
		// The title resource is a format string filled with this group's child count; a group
		// holding 3 devices passes 3.
		name.setText(String.format(context.getString(groupTitles[groupPosition]), getChildrenCount(groupPosition)));

		return result;
	}

	//-----------------------------

	public boolean hasStableIds() {
		return true;
	}

	//-----------------------------

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	//-----------------------------

	public void registerDataSetObserver(DataSetObserver observer) {
		// Hands the observer straight to the base class.
		super.registerDataSetObserver(observer);
	}
}
