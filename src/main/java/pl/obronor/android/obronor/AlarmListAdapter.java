/*
 * Turns alarm-history rows into list items. Each row holds an icon resource, a plain text shown in
 * the date field and formatted text shown as the description. The rows live in one static list
 * that every instance hands to ArrayAdapter, so all adapters share them until clear() is called.
 */
package pl.obronor.android.obronor;

import android.app.Activity;
import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.obronor.android.obronor.ui.MessageItem;

public class AlarmListAdapter
extends ArrayAdapter<MessageItem> {

	Context context;
	int layoutResourceId;

	/**
	 * Static, so a new adapter starts with whatever rows an earlier one left; callers must clear
	 * before filling.
	 */
	private static List<MessageItem> rows = new ArrayList<MessageItem>();

	public AlarmListAdapter(Context context, int layoutResourceId) {
		super(context, layoutResourceId, rows);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
	}

	public void addRow(int code, String text, Spanned html) {
		rows.add(new MessageItem(code, text, html));
	}

	/**
	 * Empties the shared list directly and does not call ArrayAdapter's own clear or its change
	 * notification.
	 */
	public void clear() {
		rows.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Requires the adapter's context to be an Activity; the cast fails otherwise.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			convertView = inflater.inflate(layoutResourceId, parent, false);
		}
		TextView date = (TextView)convertView.findViewById(R.id.alarmlist_row_Date);
		date.setText(rows.get(position).text);
		TextView description = (TextView)convertView.findViewById(R.id.alarmlist_row_Desc);
		description.setText(rows.get(position).html);
		ImageView icon = (ImageView)convertView.findViewById(R.id.alarmlist_row_Image);
		// The row's code is used as a drawable resource id.
		icon.setImageResource(rows.get(position).code);

		return convertView;
	}
}
