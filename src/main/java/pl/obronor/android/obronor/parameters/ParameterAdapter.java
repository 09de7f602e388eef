/*
 * Turns a list of Parameter rows into views, choosing a heading, a chart or a value layout for
 * each item. Value rows show a spinner until the parameter is applied, then show the value as a
 * string array entry, a scaled number or the raw number with its unit. Chart rows draw two bar
 * charts, one for the minimum and one for the maximum counts, over the histogram's limit range.
 */
package pl.obronor.android.obronor.parameters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import pl.obronor.android.obronor.R;
import pl.obronor.android.obronor.device.ConnectionResult;
import pl.obronor.android.obronor.ui.NumberFormatter;
import pl.dorbezo.android.chart.ChartTheme;
import pl.dorbezo.android.chart.VenChart;
import pl.dorbezo.android.chart.series.BarSeries;

public class ParameterAdapter extends BaseAdapter {
	public ArrayList<Parameter> items = new ArrayList<Parameter>();
	private LayoutInflater inflater;
	private Context context;

	public ParameterAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Parameter item = items.get(position);

		View listItem;

		// Checked first because heading items have no read request or chart data to use.
		if (item.hasText()) {

			listItem = inflater.inflate(R.layout.parameters_head, null);

			TextView txtName = (TextView) listItem
					.findViewById(R.id.parameters_row_HeadName);

			txtName.setText(item.getText());

		} else {

			if (item.isChart) {
				listItem = inflater.inflate(R.layout.parameters_row_chart,
						null);

				VenChart minChart = (VenChart) listItem
						.findViewById(R.id.parameters_row_Chart_min);
				VenChart maxChart = (VenChart) listItem
						.findViewById(R.id.parameters_row_Chart_max);

				setupChart(minChart, item.chartData.minCounts,
						Color.BLUE, item.chartData.minLimit,
						item.chartData.maxLimit);

				setupChart(maxChart, item.chartData.maxCounts,
						Color.RED, item.chartData.minLimit,
						item.chartData.maxLimit);

			} else {
				listItem = inflater.inflate(R.layout.parameters_row, null);

				TextView txtName = (TextView) listItem
						.findViewById(R.id.parameters_row_Name);

				TextView txtValue = (TextView) listItem
						.findViewById(R.id.parameters_row_Value);

				TextView txtDesc = (TextView) listItem
						.findViewById(R.id.parameters_row_Desc);

				ImageView img = (ImageView) listItem
						.findViewById(R.id.parameters_row_Image);

				ProgressBar progress = (ProgressBar) listItem
						.findViewById(R.id.parameters_row_ProgressBar);

				// The image and the progress bar swap: the image shows once apply has succeeded,
				// the bar until then.
				img
						.setVisibility(item.applied ? View.VISIBLE
								: View.INVISIBLE);
				progress.setVisibility(item.applied ? View.INVISIBLE
						: View.VISIBLE);

				txtName.setText(item.title);

				// Ustawić opis

				if (item.descriptionRes > 0) {
					txtDesc.setText(Html.fromHtml((String) context
							.getResources().getText(item.descriptionRes)));
					txtDesc.setVisibility(View.VISIBLE);
				} else {
					txtDesc.setVisibility(View.GONE);
				}

				// Ustawić dane

				if (item.readRequest.getState() == ConnectionResult.Status.Ok) {

					String text;

					// A positive array id treats the value as an index into a string array, so a
					// value of 2 shows the third entry; an index out of range or a missing
					// resource shows "ERR: " with the raw value.
					if (item.arrayResId > 0) {
						try {
							text = context.getResources().getStringArray(
									item.arrayResId)[item.value];
						} catch (Exception e) {
							text = "ERR: " + item.value;
						}
					} else {
						// For example a value of 215 with scale 0.1 is shown as the formatted 21.5
						// followed by the unit.
						if (item.scale != 1) {
							text = NumberFormatter
									.formatDecimal(item.value
											* item.scale)
									+ " " + item.unit;
						} else {
							text = item.value + " " + item.unit;
						}
					}

					txtValue.setText(text);
					// White when the value still matches what the device returned, red once it
					// differs from that response.
					txtValue
							.setTextColor(item.readRequest.getResponse().value == item.value ? Color.WHITE
									: Color.RED);

				} else {
					// Shown when the last read did not end Ok, even if a value was set before.
					txtValue.setText(" --- ");
				}
			}
		}
		return (listItem);
	}

	/**
	 * Both axes are hidden and touch is off, so the chart shows only the bars in the given colour.
	 */
	private void setupChart(VenChart chart, int[] counts, int color,
			int minlimit, int maxlimit) {

		chart.touchMode = VenChart.TouchMode.Disable;
		chart.style = ChartTheme.create(context);
		chart.style.showLegend = false;
		chart.style.axisColor = Color.BLACK;

		// Ustawienia osi
		chart.horizontalAxes.get(0).timeAxis = false;
		chart.horizontalAxes.get(0).setStep(2.0);
		chart.horizontalAxes.get(0).enabled = false;

		chart.verticalAxes.get(0).visible = false;
		chart.verticalAxes.get(0).setStep(5);
		chart.verticalAxes.get(0).enabled = false;

		// Teraz konfiguracja gołej serii
		chart.series.clear();
		BarSeries series = new BarSeries();
		chart.series.add(series);
		series.barWidth = 10;
		series.showLabels = false;
		series.color = color;

		// The range includes both limits, so counts must have at least maxlimit + 1 entries;
		// limits of 2 and 5 add four bars at x = 2, 3, 4 and 5.
		for (int i = minlimit; i <= maxlimit; i++) {
			series.addPoint(i, counts[i]);
		}
	}

}
