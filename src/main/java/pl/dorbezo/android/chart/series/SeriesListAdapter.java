package pl.dorbezo.android.chart.series;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import pl.dorbezo.android.chart.VenChart;
import pl.dorbezo.android.res.ResourceIds;

/**
 * Rows of the series list dialog: one per series of the chart, ticking one shows or hides it.
 */
public class SeriesListAdapter extends BaseAdapter {

	private VenChart chart;

	public SeriesListAdapter(VenChart chart) {
		this.chart = chart;
	}

	@Override
	public int getCount() {
		return chart.series.size();
	}

	@Override
	public Object getItem(int position) {
		return chart.series.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Series serie = chart.series.get(position);
		View row = LayoutInflater.from(chart.getContext()).inflate(ResourceIds.Layout.chart_dialog_series_list, parent, false);

		row.findViewById(ResourceIds.Id.cdsl_Color).setBackgroundColor(serie.color);
		CheckBox check = (CheckBox) row.findViewById(ResourceIds.Id.cdsl_Check);
		check.setText(serie.getLabel());
		check.setChecked(serie.selected);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				serie.selected = isChecked;
			}
		});
		return row;
	}
}
