/*
 * Edits one controller program: a schedule shown in the RegulatorView plus up to six rows of label
 * and value buttons, each value button tagged with a ParamTag whose task reads or writes one
 * numbered parameter. onCreate takes the program type, controller model and connection from the
 * Intent, and configureForDevice picks which rows show and which parameters they carry. Every
 * onResume starts readParams on a worker thread, which fills each tag's request from the device
 * and loads the schedule. editParam and the schedule buttons change these values in memory, and
 * Save sends them back through writeParams. Worker threads are chained so each waits for the one
 * before, and Save is refused until a read has fully succeeded.
 */
package pl.obronor.android.obronor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import pl.obronor.android.obronor.task.ProgramTask;
import pl.obronor.android.obronor.task.SettingsTask;
import pl.obronor.android.obronor.ui.TemperatureDialog;
import pl.obronor.android.obronor.data.DeviceTypes;
import pl.obronor.android.obronor.device.ConnectionResult;
import pl.obronor.android.obronor.device.DeviceConnectionParam;
import pl.obronor.android.obronor.views.RegulatorListener;
import pl.obronor.android.obronor.views.RegulatorView;

/**
 * Listens both to its own buttons, through onClick, and to the schedule view, through onChanged.
 */
public class ProgramatorActivity extends Activity implements View.OnClickListener, RegulatorListener {
    /**
     * The order matters: onCreate picks the type by its ordinal from the "ProgramatorType" extra,
     * so reordering or inserting constants changes which program a caller opens.
     */
    public enum ProgramatorType {
        CO,
        Pogodowy,
        CWU,
        Pokojowy,
        PompyCyrkulacyjnej,
        OgrzewaniePodlogowe,
        TrybAutoLato
    }

    private RegulatorView regulatorView;
    /**
     * Set once in onCreate from the Intent extras and read by configureForDevice and
     * getProgramatorCode.
     */
    private ProgramatorType programatorType;
    private DeviceTypes.ControllerModel deviceType;
    /**
     * Passed to every task's connect, on the worker threads of both reads and writes.
     */
    private DeviceConnectionParam connectionParam;

    /**
     * Row i is textButtons[i] beside valueButtons[i], and each array holds six buttons. Text
     * buttons 0 and 1 double as the fill and clear commands for the schedule.
     */
    private Button textButtons[];
    /**
     * A value button with a ParamTag is a parameter row. onClick, readParams, writeParams and
     * refreshValueLabels find parameters only through these tags, so an untagged button is skipped
     * everywhere.
     */
    private Button valueButtons[];

    /**
     * Replaced by each read or write, so onPause dismisses only the latest one.
     */
    private ProgressDialog progressDialog;
    // The last read or write thread, and whether the last read brought in every value
    private Thread worker;
    /**
     * Volatile since the worker thread writes it and onClick reads it on the UI thread. Writes
     * leave it as it is; only the next read changes it.
     */
    private volatile boolean paramsRead = false;

    /**
     * Binds one value button to a device parameter: the task that moves its value, plus the title,
     * unit and step the edit dialog uses. A non-zero arrayResId makes the row a list choice whose
     * stored value is an index into that string array; otherwise the row is edited as a number.
     */
    class ParamTag {
        public ParamTag (int paramID, String name, int arrayID) {
            // Every constructor builds the task the same way, with the parameter ID narrowed to a
            // byte, so an ID above 127 would turn negative; the IDs passed in this class go up to
            // 117.
            param = new ProgramTask((byte)1, (byte)0, (byte)paramID);

            title = name;
            arrayResId = arrayID;
            unit = "";
        }
        /**
         * Numeric row with whole-number steps, since step keeps its default of 1.
         */
        public ParamTag (int paramID, String name, String jednostka) {
            param = new ProgramTask((byte)1, (byte)0, (byte)paramID);

            title = name;
            unit = jednostka;
        }
        /**
         * Numeric row with its own step; the rows built in configureForDevice pass 0.1.
         */
        public ParamTag (int paramID, String name, String jednostka, double step) {
            param = new ProgramTask((byte)1, (byte)0, (byte)paramID);

            title = name;
            unit = jednostka;
            this.step = step;
        }
        public ProgramTask param;
        public String title = "";
        public String unit = "";
        public double step = 1;
        public int arrayResId = 0;
    }

    /**
     * Maps the program to the code that the SettingsTask uses for the schedule. The last two
     * programs depend on the model: OgrzewaniePodlogowe gives 91 on Bruli and 87 on eCoal, and
     * TrybAutoLato gives 87 and 83. For any other model those two leave ret at 0.
     */
    private byte getProgramatorCode(ProgramatorType program) {
        byte ret = 0;
        switch (program) {
            case CO: ret = 24; break;
            case Pogodowy: ret = 26; break;
            case CWU: ret = 25; break;
            case Pokojowy: ret = 27; break;
            case PompyCyrkulacyjnej: ret = 28; break;
            case OgrzewaniePodlogowe: {
                if (deviceType == DeviceTypes.ControllerModel.Bruli) { ret = 91; }
                else if (deviceType == DeviceTypes.ControllerModel.eCoal) { ret = 87; }
            } break;
            case TrybAutoLato: {
                if (deviceType == DeviceTypes.ControllerModel.Bruli) { ret = 87; }
                else if (deviceType == DeviceTypes.ControllerModel.eCoal) { ret = 83; }
            } break;
        }
        return ret;
    }

    /**
     * Posts the dialog to the UI thread, so the worker threads in readParams and writeParams can
     * call it directly.
     */
    private void showAlert(final String title, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ProgramatorActivity.this);
                builder.setTitle(title);
                builder.setMessage(msg);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Opens the editor for one row and stores the result only in the tag's request; nothing
     * reaches the device until Save runs writeParams. List rows use a single-choice dialog and all
     * other rows use a TemperatureDialog.
     */
    private void editParam(final ParamTag tag) {

        if (tag.arrayResId > 0) {
            String arr[] = getResources().getStringArray(tag.arrayResId);
            AlertDialog.Builder builder = new AlertDialog.Builder(ProgramatorActivity.this);
            builder.setTitle(tag.title);
            builder.setNegativeButton(R.string.txt_Anuluj, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // The checked item is the current request value used as an index; for example, 0
            // checks the first YesNo entry.
            builder.setSingleChoiceItems(arr, tag.param.getRequest().value, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Stores the list position, which is the value that the array's entry names,
                    // as refreshValueLabels reads it. Picking the second item stores 1.
                    tag.param.getRequest().value = (short)which;
                    showSaveAnimation();
                    refreshValueLabels();
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            // The bounds come from the response of the most recent read of this parameter, while
            // the start value comes from the request and the unit and step come from the tag.
            final TemperatureDialog dialog = new TemperatureDialog(this, tag.param.getResponse().minValue, tag.param.getResponse().maxValue, tag.param.getRequest().value, tag.unit, tag.step);
            dialog.setTitle(tag.title);
            // The OK button is looked up in the dialog's own view and wired here, so the value is
            // stored only when it is pressed.
            Button btnOk = (Button)dialog.findViewById(R.id.dialogtemp_btn_ok);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The value is narrowed to short, and values outside the short range would
                    // wrap.
                    tag.param.getRequest().value = (short)dialog.getValue();
                    showSaveAnimation();
                    refreshValueLabels();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Sets the title, shows the rows the program uses, and tags their value buttons with parameter
     * IDs for Bruli or eCoal; for any other model no tags are set. It only turns rows on, so it
     * relies on onCreate having hidden and untagged all of them first.
     */
    private void configureForDevice(DeviceTypes.ControllerModel deviceType, ProgramatorType progType) {
        switch (progType)
        {
            case CO: {
                setTitle(R.string.txt_ProgramatorCO);
                valueButtons[0].setVisibility(View.VISIBLE);
                valueButtons[1].setVisibility(View.VISIBLE);
                if (this.deviceType == DeviceTypes.ControllerModel.Bruli) {
                    textButtons[0].setText(R.string.bruli_param_040);
                    valueButtons[0].setTag(new ParamTag(40, getString(R.string.bruli_param_040), getString(R.string.param_jm_celcius)));
                    textButtons[1].setText(R.string.bruli_param_041);
                    valueButtons[1].setTag(new ParamTag(41, getString(R.string.bruli_param_041), getString(R.string.param_jm_celcius)));
                } else if (this.deviceType == DeviceTypes.ControllerModel.eCoal) {
                    textButtons[0].setText(R.string.ecoal_param_040);
                    valueButtons[0].setTag(new ParamTag(40, getString(R.string.ecoal_param_040), getString(R.string.param_jm_celcius)));
                    textButtons[1].setText(R.string.ecoal_param_041);
                    valueButtons[1].setTag(new ParamTag(41, getString(R.string.ecoal_param_041), getString(R.string.param_jm_celcius)));
                }
            } break;
            // Only row 1 carries a parameter; row 0's value button stays hidden and its text is
            // only a caption.
            case Pogodowy: {
                setTitle(R.string.txt_ProgramatorPogodowy);
                valueButtons[1].setVisibility(View.VISIBLE);
                textButtons[0].setText(R.string.txt_TemperaturaZadanaAutomatycznie);
                if (this.deviceType == DeviceTypes.ControllerModel.Bruli) {
                    textButtons[1].setText(R.string.bruli_param_041);
                    valueButtons[1].setTag(new ParamTag(41, getString(R.string.bruli_param_041), getString(R.string.param_jm_celcius)));
                } else if (this.deviceType == DeviceTypes.ControllerModel.eCoal) {
                    textButtons[1].setText(R.string.ecoal_param_041);
                    valueButtons[1].setTag(new ParamTag(41, getString(R.string.ecoal_param_041), getString(R.string.param_jm_celcius)));
                }
            } break;
            case CWU: {
                setTitle(R.string.txt_ProgramatorCWU);
                valueButtons[0].setVisibility(View.VISIBLE);
                valueButtons[1].setVisibility(View.VISIBLE);
                if (this.deviceType == DeviceTypes.ControllerModel.Bruli) {
                    textButtons[0].setText(R.string.bruli_param_017);
                    valueButtons[0].setTag(new ParamTag(17, getString(R.string.bruli_param_017), getString(R.string.param_jm_celcius)));
                    textButtons[1].setText(R.string.bruli_param_029);
                    valueButtons[1].setTag(new ParamTag(29, getString(R.string.bruli_param_029), getString(R.string.param_jm_celcius)));
                } else if (this.deviceType == DeviceTypes.ControllerModel.eCoal) {
                    textButtons[0].setText(R.string.ecoal_param_017);
                    valueButtons[0].setTag(new ParamTag(17, getString(R.string.ecoal_param_017), getString(R.string.param_jm_celcius)));
                    textButtons[1].setText(R.string.ecoal_param_029);
                    valueButtons[1].setTag(new ParamTag(29, getString(R.string.ecoal_param_029), getString(R.string.param_jm_celcius)));
                }
            } break;
            case Pokojowy: {
                setTitle(R.string.txt_ProgramatorPokojowy);
                valueButtons[0].setVisibility(View.VISIBLE);
                valueButtons[1].setVisibility(View.VISIBLE);
                textButtons[2].setVisibility(View.VISIBLE);
                valueButtons[2].setVisibility(View.VISIBLE);
                if (this.deviceType == DeviceTypes.ControllerModel.Bruli) {
                    textButtons[0].setText(R.string.bruli_param_032);
                    valueButtons[0].setTag(new ParamTag(32, getString(R.string.bruli_param_032), getString(R.string.param_jm_celcius), 0.1));
                    textButtons[1].setText(R.string.bruli_param_033);
                    valueButtons[1].setTag(new ParamTag(33, getString(R.string.bruli_param_033), getString(R.string.param_jm_celcius), 0.1));
                    textButtons[2].setText(R.string.bruli_param_085);
                    valueButtons[2].setTag(new ParamTag(85, getString(R.string.bruli_param_085), getString(R.string.param_jm_celcius), 0.1));
                } else if (deviceType == DeviceTypes.ControllerModel.eCoal) {
                    textButtons[0].setText(R.string.ecoal_param_032);
                    valueButtons[0].setTag(new ParamTag(32, getString(R.string.ecoal_param_032), getString(R.string.param_jm_celcius), 0.1));
                    textButtons[1].setText(R.string.ecoal_param_033);
                    valueButtons[1].setTag(new ParamTag(33, getString(R.string.ecoal_param_033), getString(R.string.param_jm_celcius), 0.1));
                    textButtons[2].setText(R.string.ecoal_param_080);
                    valueButtons[2].setTag(new ParamTag(80, getString(R.string.ecoal_param_080), getString(R.string.param_jm_celcius), 0.1));
                }
            } break;
            // Rows 0 and 1 keep their schedule fill and clear roles with pump on and off captions,
            // while rows 2 to 5 are shown and carry the pump parameters.
            case PompyCyrkulacyjnej: {
                setTitle(R.string.txt_ProgramatorPompyCyrkulacyjnej);
                textButtons[0].setText(R.string.txt_PompaWlaczona);
                textButtons[1].setText(R.string.txt_PompaWylaczona);
                for (int i = 2; i < 6; i++) {
                    textButtons[i].setVisibility(View.VISIBLE);
                    valueButtons[i].setVisibility(View.VISIBLE);
                }
                if (this.deviceType == DeviceTypes.ControllerModel.Bruli) {
                    textButtons[2].setText(R.string.bruli_param_022);
                    valueButtons[2].setTag(new ParamTag(22, getString(R.string.bruli_param_022), getString(R.string.param_jm_min)));
                    textButtons[3].setText(R.string.bruli_param_023);
                    valueButtons[3].setTag(new ParamTag(23, getString(R.string.bruli_param_023), getString(R.string.param_jm_min)));
                    textButtons[4].setText(R.string.bruli_param_113);
                    valueButtons[4].setTag(new ParamTag(113, getString(R.string.bruli_param_113), getString(R.string.param_jm_celcius)));
                    textButtons[5].setText(R.string.bruli_param_114);
                    // Parameter 114 is a list row, so its value indexes R.array.YesNo rather than
                    // being shown as a number.
                    valueButtons[5].setTag(new ParamTag(114, getString(R.string.bruli_param_114), R.array.YesNo));
                } else if (this.deviceType == DeviceTypes.ControllerModel.eCoal) {
                    textButtons[2].setText(R.string.ecoal_param_022);
                    valueButtons[2].setTag(new ParamTag(22, getString(R.string.ecoal_param_022), getString(R.string.param_jm_min)));
                    textButtons[3].setText(R.string.ecoal_param_023);
                    valueButtons[3].setTag(new ParamTag(23, getString(R.string.ecoal_param_023), getString(R.string.param_jm_min)));
                    textButtons[4].setText(R.string.ecoal_param_113);
                    valueButtons[4].setTag(new ParamTag(113, getString(R.string.ecoal_param_113), getString(R.string.param_jm_celcius)));
                    textButtons[5].setText(R.string.ecoal_param_114);
                    valueButtons[5].setTag(new ParamTag(114, getString(R.string.ecoal_param_114), R.array.YesNo));
                }
            } break;
            case OgrzewaniePodlogowe: {
                setTitle(R.string.txt_ProgramatorOgrzewaniaPodlogowego);
                valueButtons[0].setVisibility(View.VISIBLE);
                valueButtons[1].setVisibility(View.VISIBLE);
                textButtons[2].setVisibility(View.VISIBLE);
                valueButtons[2].setVisibility(View.VISIBLE);
                textButtons[3].setVisibility(View.VISIBLE);
                valueButtons[3].setVisibility(View.VISIBLE);
                textButtons[4].setVisibility(View.VISIBLE);
                valueButtons[4].setVisibility(View.VISIBLE);
                if (this.deviceType == DeviceTypes.ControllerModel.Bruli) {
                    textButtons[0].setText(R.string.bruli_param_088);
                    valueButtons[0].setTag(new ParamTag(88, getString(R.string.bruli_param_088), getString(R.string.param_jm_celcius), 0.1));
                    textButtons[1].setText(R.string.bruli_param_089);
                    valueButtons[1].setTag(new ParamTag(89, getString(R.string.bruli_param_089), getString(R.string.param_jm_celcius), 0.1));
                    textButtons[2].setText(R.string.bruli_param_116);
                    valueButtons[2].setTag(new ParamTag(116, getString(R.string.bruli_param_116), getString(R.string.param_jm_min)));
                    textButtons[3].setText(R.string.bruli_param_117);
                    valueButtons[3].setTag(new ParamTag(117, getString(R.string.bruli_param_117), getString(R.string.param_jm_min)));
                    textButtons[4].setText(R.string.bruli_param_090);
                    valueButtons[4].setTag(new ParamTag(90, getString(R.string.bruli_param_090), getString(R.string.param_jm_celcius), 0.1));
                } else if (deviceType == DeviceTypes.ControllerModel.eCoal) {
                    textButtons[0].setText(R.string.ecoal_param_084);
                    valueButtons[0].setTag(new ParamTag(84, getString(R.string.ecoal_param_084), getString(R.string.param_jm_celcius), 0.1));
                    textButtons[1].setText(R.string.ecoal_param_085);
                    valueButtons[1].setTag(new ParamTag(85, getString(R.string.ecoal_param_085), getString(R.string.param_jm_celcius), 0.1));
                    textButtons[2].setText(R.string.ecoal_param_116);
                    valueButtons[2].setTag(new ParamTag(116, getString(R.string.ecoal_param_116), getString(R.string.param_jm_min)));
                    textButtons[3].setText(R.string.ecoal_param_117);
                    valueButtons[3].setTag(new ParamTag(117, getString(R.string.ecoal_param_117), getString(R.string.param_jm_min)));
                    textButtons[4].setText(R.string.ecoal_param_086);
                    valueButtons[4].setTag(new ParamTag(86, getString(R.string.ecoal_param_086), getString(R.string.param_jm_celcius), 0.1));
                }
            } break;
            // No row carries a parameter here, so reads and writes cover only the schedule.
            case TrybAutoLato: {
                setTitle(R.string.txt_ProgramatorTrybuAutoLato);
                textButtons[0].setText(R.string.txt_TrybAutoLato);
                textButtons[1].setText(R.string.txt_TrybNormlany);
            } break;
        }
        // Ustaw nazwę programatora
        TextView lblProgName = (TextView) findViewById(R.id.programator_txt_Name);
        // Copies the title just set by setTitle into the on-screen name label, so it must stay
        // after the switch.
        lblProgName.setText( getTitle() );
    }

    /**
     * Pokazuje animację przycisku Zapisz, co ma zasygnalizować
     * że parametr został zmieniony i może zostać zapisany do sterownika
     */
    private void showSaveAnimation() {
        // Repeats without end, until hideSaveAnimation clears it after a save or in onPause.
        Animation an = AnimationUtils.loadAnimation(this, R.anim.remember);
        an.setRepeatCount(Animation.INFINITE);

        Button btnSave = (Button) findViewById(R.id.programator_btn_Save);
        btnSave.startAnimation(an);
    }

    /** Zatrzymuje animację przycisku Zapisz */
    private void hideSaveAnimation() {
        Button btnSave = (Button) findViewById(R.id.programator_btn_Save);
        btnSave.clearAnimation();
    }

    /** Waits for the thread before, as reads and writes share the tasks of the rows. */
    private static void awaitPrevious(Thread previous) {
        // If the wait is interrupted, the exception is dropped and the caller goes ahead without
        // waiting further.
        try {
            if (previous != null)
                previous.join();
        } catch (InterruptedException e) {
        }
    }

    /**
     * Shows a modal progress dialog, then on a worker thread reads every tagged parameter and the
     * schedule. Each row that reads Ok gets its response value copied into its request, so edits
     * start from the device value and a later write sends it back; an unsaved edit on that row is
     * replaced. The dialog cannot be cancelled, so the user waits until the worker dismisses it.
     */
    private void readParams() {
        progressDialog = new ProgressDialog(ProgramatorActivity.this);
        progressDialog.setTitle(R.string.txt_ProszeCzekac);
        progressDialog.setMessage(getString(R.string.txt_TrwaPobieranieParametrow));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The earlier thread is captured and the new one is stored in worker before it starts, so
        // a read or write started next will join this one. For example, after a read, pressing
        // Save makes the write wait until the read's loop and schedule fetch are done.
        final Thread previous = worker;
        Thread thread = worker = new Thread(new Runnable() {
            @Override
            public void run() {
                awaitPrevious(previous);
                int iError = 0;
                for (int i = 0; i < valueButtons.length; ++i) {
                    if (valueButtons[i].getTag() != null) {
                        ParamTag tag = (ParamTag) valueButtons[i].getTag();
                        // Reads pass kind 1 and writes pass kind 2, and the task is shared with
                        // writeParams, so the kind is set again before every connect.
                        tag.param.setKind((byte) 1);
                        if (tag.param.connect(connectionParam) == ConnectionResult.Status.Ok) {
                            tag.param.getRequest().value = tag.param.getResponse().value;
                            // The row's step goes into the request along with the value; the
                            // request is what refreshValueLabels prints and what writeParams
                            // sends.
                            tag.param.getRequest().scale = tag.step;
                        } else {
                            Log.d("", "Bie uda\u0142o si\u0119 odczyta\u0107: " + tag.title);
                            ++iError;
                        }
                    }
                }
                // The schedule is fetched with the program's code, and on success its response
                // goes straight into the view.
                SettingsTask settings = new SettingsTask( (byte)1, (byte)0, getProgramatorCode(programatorType) );
                if (settings.connect(connectionParam) == ConnectionResult.Status.Ok) {
                    regulatorView.setData(settings.getResponse());
                } else {
                    ++iError;
                }
                // One failed row or a failed schedule read leaves Save refused. For example, two
                // rows Ok and the schedule failing give iError 1 and false.
                paramsRead = iError == 0;

                progressDialog.dismiss();
                // On failure the labels stay as they were, so value buttons not yet enabled stay
                // disabled.
                if (iError > 0)
                {
                    showAlert(getString(R.string.txt_Blad), getString(R.string.txt_BladKomunikacjiSprobojPonownie));
                } else {
                    regulatorView.refresh();
                    refreshValueLabels();
                }
            }
        });
        thread.start();
    }

    /**
     * Sends each tagged row's request, as read or edited, with kind 2, then the schedule from the
     * view. Errors are counted but the loop goes on, so one failing row does not stop the others.
     * Only an alert reports the errors, and paramsRead is not touched.
     */
    private void writeParams() {
        progressDialog = new ProgressDialog(ProgramatorActivity.this);
        progressDialog.setTitle(R.string.txt_ProszeCzekac);
        progressDialog.setMessage(getString(R.string.txt_TrwaZapisywanieParametrow));
        progressDialog.setCancelable(false);
        progressDialog.show();

        final Thread previous = worker;
        Thread thread = worker = new Thread(new Runnable() {
            @Override
            public void run() {
                awaitPrevious(previous);
                int iError = 0;

                // Parametry
                for (int i = 0; i < valueButtons.length; ++i) {
                    if (valueButtons[i].getTag() != null) {
                        ParamTag tag = (ParamTag) valueButtons[i].getTag();
                        tag.param.setKind((byte)2);
                        if (tag.param.connect(connectionParam) != ConnectionResult.Status.Ok) {
                            ++iError;
                        }
                    }
                }

                // Dane programatora
                SettingsTask settings = new SettingsTask( (byte)2, (byte)0, getProgramatorCode(programatorType) );
                // The view's current data becomes the request, so fill and clear edits made
                // through text buttons 0 and 1 are sent here.
                settings.setRequest(regulatorView.getData());
                if (settings.connect(connectionParam) != ConnectionResult.Status.Ok) {
                    ++iError;
                }

                progressDialog.dismiss();
                if (iError > 0)
                {
                    showAlert(getString(R.string.txt_Blad), getString(R.string.txt_BladKomunikacjiSprobojPonownie));
                }
            }
        });
        thread.start();
    }

    /**
     * Rewrites every tagged value button from its request on the UI thread, so the worker can call
     * it. A list row shows the array entry at the stored index, so 1 on YesNo shows the second
     * entry; a numeric row shows the request's text and the unit. This is the only place value
     * buttons are turned on after onCreate disables them, so a row becomes editable once a read
     * has filled its label.
     */
    private void refreshValueLabels() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < valueButtons.length; ++i) {
                    if (valueButtons[i].getTag() != null) {
                        ParamTag tag = (ParamTag) valueButtons[i].getTag();
                        if (tag.arrayResId > 0) {
                            valueButtons[i].setText(getResources().getStringArray(tag.arrayResId)[tag.param.getRequest().value]);
                        } else {
                            valueButtons[i].setText(tag.param.getRequest().toString() + " " + tag.unit);
                        }
                        valueButtons[i].setEnabled(true);
                    }
                }
            }
        });
    }

    @Override
    public void onChanged() {
        textButtons[0].setEnabled(true);
        textButtons[1].setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof ParamTag)
        {
            ParamTag tag = (ParamTag)v.getTag();
            editParam(tag);
        } else {
            switch (v.getId())
            {
                case R.id.programator_btn_Save:
                    // Values and a schedule that were not read are not written back
                    if (!paramsRead) {
                        showAlert(getString(R.string.txt_Blad), getString(R.string.txt_BladKomunikacjiSprobojPonownie));
                        break;
                    }
                    // hideSaveAnimation runs as soon as the write is started, not when it
                    // finishes.
                    writeParams();
                    hideSaveAnimation();
                    break;
                case R.id.programator_btn_text0:
                    showSaveAnimation();
                    // Fill and clear change only the view's data; they reach the device on Save.
                    regulatorView.fillSelection();
                    break;
                case R.id.programator_btn_text1:
                    showSaveAnimation();
                    regulatorView.clearSelection();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programator2);

        // Ustaw obsługę kontrolki programatora
        regulatorView = (RegulatorView)findViewById(R.id.Programator);
        regulatorView.setOnListener(this);

        textButtons = new Button[6];
        valueButtons = new Button[6];

        //Parametry
        textButtons[0] = (Button)findViewById(R.id.programator_btn_text0);
        textButtons[1] = (Button)findViewById(R.id.programator_btn_text1);
        textButtons[2] = (Button)findViewById(R.id.programator_btn_text2);
        textButtons[3] = (Button)findViewById(R.id.programator_btn_text3);
        textButtons[4] = (Button)findViewById(R.id.programator_btn_text4);
        textButtons[5] = (Button)findViewById(R.id.programator_btn_text5);

        valueButtons[0] = (Button)findViewById(R.id.programator_btn_value0);
        valueButtons[1] = (Button)findViewById(R.id.programator_btn_value1);
        valueButtons[2] = (Button)findViewById(R.id.programator_btn_value2);
        valueButtons[3] = (Button)findViewById(R.id.programator_btn_value3);
        valueButtons[4] = (Button)findViewById(R.id.programator_btn_value4);
        valueButtons[5] = (Button)findViewById(R.id.programator_btn_value5);

        // Domyślne parametry
        for (int i = 0; i < 6; ++i) {
            textButtons[i].setOnClickListener(this);
            textButtons[i].setVisibility(View.GONE);
            textButtons[i].setTag(null);
            textButtons[i].setEnabled(false);
            valueButtons[i].setOnClickListener(this);
            valueButtons[i].setVisibility(View.GONE);
            valueButtons[i].setTag(null);
            valueButtons[i].setEnabled(false);
        }
        textButtons[0].setVisibility(View.VISIBLE);
        textButtons[0].setTextColor(regulatorView.onColor);
        textButtons[1].setVisibility(View.VISIBLE);
        textButtons[1].setTextColor(regulatorView.offColor);

        // Pobierz argumenty z Intenta
        Bundle extras = getIntent().getExtras();
        // The types arrive as ordinals, so the caller's indices must match the order of
        // ProgramatorType and ControllerModel.
        programatorType = ProgramatorType.values()[extras.getInt("ProgramatorType")];
        deviceType = DeviceTypes.ControllerModel.values()[extras.getInt("DeviceType")];
        connectionParam = extras.getParcelable("DeviceConnectionParam");

        // Dostosuj okno do urządzenia i programu
        configureForDevice(deviceType, programatorType);

        // Ustaw obsługę przycisku Zapisz
        Button btn = (Button)findViewById(R.id.programator_btn_Save);
        btn.setOnClickListener(this);
        // Save can be pressed only when the "Admin" extra is true; if the extra is absent,
        // getBoolean gives false.
        btn.setEnabled(extras.getBoolean("Admin"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only replaces what getIntent returns; the program, model and connection read in onCreate
        // are not reloaded.
        super.onNewIntent(intent);
        // Bierze dane z ostatniego obiektu Intent
        this.setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here keeps the dialog from outliving the paused screen; the worker still runs
        // and calls dismiss again when it is done.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        hideSaveAnimation();
    }

    @Override
    protected void onResume() {
        // Each resume chains a new read after any worker that is still running.
        super.onResume();
        readParams();
    }
}
