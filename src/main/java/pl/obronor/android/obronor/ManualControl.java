/*
 * Shows live boiler readings and lets the user toggle outputs, switch control mode and set blower
 * power. A polling thread started in onResume reads status about once a second. Each command runs
 * on its own thread that sends the task, re-reads status and posts refreshStatus to the UI thread.
 * All these threads share statusReader. Controls are enabled only when the last status reports
 * TrybReczny, and each output button requests the opposite of its state in that status.
 */
package pl.obronor.android.obronor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import pl.obronor.android.obronor.data.DeviceTypes.ControlMode;
import pl.obronor.android.obronor.data.DeviceTypes.OutputSource;
import pl.obronor.android.obronor.data.DeviceTypes.PumpType;
import pl.obronor.android.obronor.device.ConnectionResult;
import pl.obronor.android.obronor.device.DeviceConnectionParam;
import pl.obronor.android.obronor.task.DeviceTask;
import pl.obronor.android.obronor.task.ProgramTask;
import pl.obronor.android.obronor.task.StatusTask;

public class ManualControl extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, Runnable {

	private SeekBar powerSeekBar;
	private Button autoManualButton, blowerButton, feederButton, pumpCOButton, pumpCWUButton, mixingPumpButton;
	private TextView statusView, blowerPowerView;
	/**
	 * The seek bar runs 0..70 and maps to blower power 30..100 by adding this offset; progress 45
	 * means 75.
	 */
	private final int powerOffset = 30;

	/**
	 * One reader reused by the polling thread and every command thread; its last result feeds
	 * refreshStatus and the toggle decisions in onClick.
	 */
	private StatusTask statusReader = new StatusTask();
	private DeviceConnectionParam connectionParam;

	private volatile boolean polling = false;
	// The one polling thread that may keep running
	private volatile Thread poller;
	/**
	 * True while the user drags the seek bar, so polled status does not move the thumb back to the
	 * device's value mid-drag.
	 */
	private boolean adjusting = false;

	private void refreshStatus() {

		if (statusReader.getState() == ConnectionResult.Status.Ok) {
			// pobieranie stanu wyjść do włączania wyłączania

			boolean manual = statusReader.getStatus().controlMode == ControlMode.TrybReczny;
			statusView.setText(Html.fromHtml(
					"CO: <b>" + statusReader.getStatus().sensor7.getDisplayText() + "</b>, " +
					"Powrót: <b>" + statusReader.getStatus().sensor5.getDisplayText() + "</b>, " +
					"CWU: <b>" + statusReader.getStatus().sensor4.getDisplayText() + "</b>, " +
					"Spaliny: <b>" + statusReader.getStatus().sensor8.getDisplayText() + "</b>"));

			// The seek bar needs both manual mode and the blower output flag set in the status.
			powerSeekBar.setEnabled(manual && statusReader.getStatus().hasStatusFlag(OutputSource.OUT_DMUCHAWA));
			if (!adjusting) {
				// Device power 65 becomes progress 35 after subtracting the offset.
				powerSeekBar.setProgress(statusReader.getStatus().blowerPower - powerOffset);
			}

			blowerButton.setEnabled(manual);
			updateOutputIndicator(blowerButton, statusReader.getStatus().hasStatusFlag(OutputSource.OUT_DMUCHAWA));

			feederButton.setEnabled(manual);
			updateOutputIndicator(feederButton, statusReader.getStatus().hasStatusFlag(OutputSource.OUT_PODAJNIK));

			pumpCOButton.setEnabled(manual);
			updateOutputIndicator(pumpCOButton, statusReader.getStatus().hasStatusFlag(OutputSource.OUT_POMPA_CO));

			pumpCWUButton.setEnabled(manual);
			updateOutputIndicator(pumpCWUButton, statusReader.getStatus().hasStatusFlag(OutputSource.OUT_POMPA_CWU));

			mixingPumpButton.setEnabled(manual);
			updateOutputIndicator(mixingPumpButton, statusReader.getStatus().hasStatusFlag(OutputSource.OUT_POMPA_MIESZ));

			// If the pump type matches none of the three, the button keeps its previous text.
			if (statusReader.getStatus().pumpType == PumpType.Mieszajaca)
				mixingPumpButton.setText(R.string.txt_PompaMieszajaca);
			else if (statusReader.getStatus().pumpType == PumpType.Cyrkulacyjna)
				mixingPumpButton.setText(R.string.txt_PompaCyrkulacyjna);
			else if (statusReader.getStatus().pumpType == PumpType.Podlogowa)
				mixingPumpButton.setText(R.string.txt_PompaPodlogowa);

			autoManualButton.setText(statusReader.getStatus().getModeText(this));
		}
		else {
			// Any non-Ok state shows its name and leaves the buttons and seek bar as they were.
			statusView.setText(Html.fromHtml("Błąd: " + statusReader.getState()));
		}
	}

	private void updateOutputIndicator(Button button, boolean isOn) {

		Drawable square = isOn
				? getResources().getDrawable(R.drawable.circle_green)
				: getResources().getDrawable(R.drawable.circle_red);

		int size = (int) getResources().getDimension(R.dimen.size_20dp);
		// setCompoundDrawables draws with the drawable's current bounds, so they must be set first
		// or the icon would have no size.
		square.setBounds(0, 0, size, size);

		button.setCompoundDrawables(square, null, null, null);
	}

	/**
	 * Carries at most one command; afterwards the status is always re-read and refreshStatus
	 * posted, so a null command gives a plain refresh.
	 */
	class CommandTask implements Runnable {

		public DeviceTask command = null;

		public void execute() {
			new Thread(this).start();
		}

		@Override
		public void run() {

			if (command != null)
				command.connect(connectionParam);

			command = null;

			statusReader.connect(connectionParam);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshStatus();
				}
			});
		}

	}

	/**
	 * Wysyła komendę w osobnym wątku, a następnie odświeża status.
	 * 
	 * @param task komenda do wysłania lub null, aby tylko odświeżyć status
	 */
	private void sendCommand(DeviceTask task) {
		// A fresh CommandTask per call, so commands sent in quick succession run on separate
		// threads with no ordering between them.
		CommandTask t = new CommandTask();
		t.command = task;
		t.execute();
	}

	@Override
	public void onClick(View v) {

		ProgramTask task = null;

		// Program 5 at 0xB through 0xF serves the five output buttons and program 2 at 51 the mode
		// button; any other id leaves task null, which only refreshes the status.
		switch (v.getId()) {

		case R.id.manual_control_btn_Dmuchawa:
			task = new ProgramTask((byte) 5, (byte) 0, (byte) 0xB);
			// Sends 0 when the last status shows the output on and 1 when it shows it off, so the
			// click inverts the state as last read.
			task.getRequest().value = (short) (statusReader.getStatus().hasStatusFlag(OutputSource.OUT_DMUCHAWA) ? 0 : 1);
			break;

		case R.id.manual_control_btn_Podajnik:
			task = new ProgramTask((byte) 0x5, (byte) 0, (byte) 0xC);
			task.getRequest().value = (short) (statusReader.getStatus().hasStatusFlag(OutputSource.OUT_PODAJNIK) ? 0 : 1);
			break;

		case R.id.manual_control_btn_PompaCO:
			task = new ProgramTask((byte) 0x5, (byte) 0, (byte) 0xD);
			task.getRequest().value = (short) (statusReader.getStatus().hasStatusFlag(OutputSource.OUT_POMPA_CO) ? 0 : 1);
			break;

		case R.id.manual_control_btn_PompaCWU:
			task = new ProgramTask((byte) 0x5, (byte) 0, (byte) 0xE);
			task.getRequest().value = (short) (statusReader.getStatus().hasStatusFlag(OutputSource.OUT_POMPA_CWU) ? 0 : 1);
			break;

		case R.id.manual_control_btn_PompaMieszajaca:
			task = new ProgramTask((byte) 0x5, (byte) 0, (byte) 0xF);
			task.getRequest().value = (short) (statusReader.getStatus().hasStatusFlag(OutputSource.OUT_POMPA_MIESZ) ? 0 : 1);
			break;

		case R.id.manual_control_btn_AutoManualMode:
			task = new ProgramTask((byte) 0x2, (byte) 0, (byte) 51);
			// Sends 1 when the last status reports TrybReczny and 0 otherwise.
			task.getRequest().value = (short) (statusReader.getStatus().controlMode == ControlMode.TrybReczny ? 1 : 0);
			break;

		}

		sendCommand(task);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.manual_control);

		// uzyskanie odowłań do zasobów

		powerSeekBar = (SeekBar) findViewById(R.id.manual_control_sb_MocDmuchawy);
		autoManualButton = (Button) findViewById(R.id.manual_control_btn_AutoManualMode);
		blowerButton = (Button) findViewById(R.id.manual_control_btn_Dmuchawa);
		feederButton = (Button) findViewById(R.id.manual_control_btn_Podajnik);
		pumpCOButton = (Button) findViewById(R.id.manual_control_btn_PompaCO);
		pumpCWUButton = (Button) findViewById(R.id.manual_control_btn_PompaCWU);
		mixingPumpButton = (Button) findViewById(R.id.manual_control_btn_PompaMieszajaca);
		statusView = (TextView) findViewById(R.id.manual_control_tv_Status);
		blowerPowerView = (TextView) findViewById(R.id.manual_control_tv_MocDmuchawy);

		// wprowadzenie wartości początkowych

		blowerPowerView.setText(Html.fromHtml(String.format(getString(R.string.txt_MocDmuchawy), powerOffset)));
		// Max 70 plus the offset of 30 caps power at 100.
		powerSeekBar.setMax(70); // 100 - 30

		// przypisanie metod obsługi do zdarzeń odpowiednich przycisków

		autoManualButton.setOnClickListener(this);
		blowerButton.setOnClickListener(this);
		feederButton.setOnClickListener(this);
		pumpCOButton.setOnClickListener(this);
		pumpCWUButton.setOnClickListener(this);
		mixingPumpButton.setOnClickListener(this);
		powerSeekBar.setOnSeekBarChangeListener(this);

		connectionParam = getIntent().getParcelableExtra("DeviceConnectionParam");
		// A null command triggers one status read, so the views fill in before the first poll.
		sendCommand(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The running poller sees the flag at its next check and exits after finishing its current
		// read and sleep.
		polling = false;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Shows offset plus progress while dragging, before anything is sent.
		blowerPowerView.setText(Html.fromHtml(String.format(getString(R.string.txt_MocDmuchawy), powerOffset + progress)));
	}

	@Override
	protected void onResume() {
		super.onResume();

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		connectionParam = extras.getParcelable("DeviceConnectionParam");

		// Storing the new thread in poller makes any thread from an earlier resume fail its
		// identity check and stop, so only one loop keeps polling.
		polling = true;
		(poller = new Thread(this)).start();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		adjusting = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Program 2 at address 8 receives the chosen power once, on release, rather than on every
		// progress change.
		ProgramTask task = new ProgramTask((byte) 0x2, (byte) 0, (byte) 8);
		task.getRequest().value = (short) (powerSeekBar.getProgress() + powerOffset);
		sendCommand(task);
		// Cleared only after the command is queued, so polls arriving during the drag never reset
		// the thumb.
		adjusting = false;
	}

	@Override
	public void run() {

		// Both checks are needed: polling ends the loop on pause, and the identity check ends a
		// stale thread if onResume starts a new one before the old one exits.
		while (polling && poller == Thread.currentThread()) {

			statusReader.connect(this.connectionParam);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshStatus();
				}
			});

			try {
				// The one-second sleep sets the refresh rate; an interrupt just ends the sleep
				// early, and the loop checks its flags again.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
	}
}
