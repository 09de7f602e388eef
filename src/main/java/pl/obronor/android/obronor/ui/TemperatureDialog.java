/*
 * Lets the user pick an integer between min and max with a seek bar and plus and minus buttons.
 * The bar's progress runs from 0 to max - min, and min is added back wherever a value is shown or
 * read. Each progress change refreshes the label through onProgressChanged, which scales the value
 * by factor for display only. getValue returns the unscaled integer.
 */
package pl.obronor.android.obronor.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import pl.obronor.android.obronor.R;

public class TemperatureDialog extends Dialog implements
		SeekBar.OnSeekBarChangeListener {
	private TextView valueView;

	private SeekBar seekBar;

	private int min;

	private String unit;

	/**
	 * Display multiplier only; 1.0 shows plain integers, and any other value shows one decimal.
	 */
	private double factor = 1.0;

	public TemperatureDialog(Context context, int min, int max, int value,
			String unit, double factor) {
		super(context);
		Log.d("obroNorMobile", "Min: " + min + ", Max: " + max + ", Value: " + value
				+ ", Factor: " + factor);

		setContentView(R.layout.temp_set);

		this.setCancelable(true);

		this.min = min;
		this.unit = unit;
		this.factor = factor;

		valueView = (TextView) findViewById(R.id.dialogtemp_tv_Value);

		seekBar = (SeekBar) findViewById(R.id.dialogtemp_seekBar1);
		seekBar.setOnSeekBarChangeListener(this);
		// Progress cannot go below 0 or above max - min, so the chosen value stays within min and
		// max.
		seekBar.setMax(max - min);
		seekBar.setProgress(0);
		// Progress is counted from min, so value 25 with min 10 sets 15. The label is filled
		// through onProgressChanged, and here for a value at min, which changes no progress.
		seekBar.setProgress(value - min);
		showValue(seekBar.getProgress() + min);

		((ImageView) findViewById(R.id.dialogtemp_btn_plus))
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// incrementProgressBy clamps at the bar's ends and triggers
						// onProgressChanged, so the label follows each step.
						seekBar.incrementProgressBy(1);
					}
				});

		((ImageView) findViewById(R.id.dialogtemp_btn_minus))
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						seekBar.incrementProgressBy(-1);
					}
				});

		((Button) findViewById(R.id.dialogtemp_btn_cancel))
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
	}

	private void showValue(int value) {
		Log.d("obroNorMobile", "setValue: " + value);

		String text;
		if (factor == 1.0) {
			text = Integer.toString(value);
		} else {
			// For example, 225 with factor 0.1 shows 22.5.
			text = NumberFormatter.formatDecimal(value * factor);
		}

		// An empty unit adds no trailing space.
		if (!unit.equals(""))
			text = text + " " + unit;

		valueView.setText(text);
	}

	/**
	 * Returns progress plus min without factor, so a label of 22.5 comes from 225.
	 */
	public double getValue() {
		return seekBar.getProgress() + min;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager wm = (WindowManager) this.getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		LayoutParams params = this.getWindow().getAttributes();

		// Width is the display width less 20 pixels, and the height fits the content.
		params.width = display.getWidth() - 20;
		params.height = LayoutParams.WRAP_CONTENT;
		this.getWindow().setAttributes(params);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Runs for drags, button steps and setProgress alike, since fromUser is not checked.
		showValue(this.min + progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
