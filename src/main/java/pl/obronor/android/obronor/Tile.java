/*
 * Drives one dashboard tile that shows a chosen boiler reading as text, a gauge, a bar or a
 * rolling chart. The constructor finds the tile's child views and restores the saved display type
 * and data source. setType and setSource store each choice under keys built from the tile id and
 * set up the views, and setSource also picks the unit and gauge scale. The host activity calls
 * updateFrom with each dataStatus, which picks the sensor, limit and icon for the source and
 * passes them to showValue, which draws them for the current type. A click opens the charts
 * activity for the source's archive series, and a long click opens a dialog that applies both
 * settings again.
 */
package pl.obronor.android.obronor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Date;

import pl.obronor.android.obronor.data.ArchiveData;
import pl.obronor.android.obronor.data.DeviceTypes;
import pl.obronor.android.obronor.data.dataStatus;
import pl.dorbezo.android.chart.ChartTheme;
import pl.dorbezo.android.chart.VenChart;
import pl.dorbezo.android.chart.axis.Axis;
import pl.dorbezo.android.chart.series.DataSeries;
import pl.dorbezo.android.controls.VenBarGraph;
import pl.dorbezo.android.controls.VenGaugeGlow;

/**
 * Binds one on-screen tile to a data source and a display type. Both choices are saved in the
 * "obroNorMobile" preferences, keyed by the tile id, so they survive restarts.
 */
public class Tile implements View.OnClickListener, View.OnLongClickListener {

    final String wordJoiner = "\u2060";
    private SharedPreferences prefs;
    private long tileId;
    private FrameLayout tileLayout;
    private main activity;
    private TextView valueText, smallValueText,nameText;
    private VenGaugeGlow gauge;
    private VenChart chart;
    private VenBarGraph bar;
    private ImageView statusImage;
    private TileType tileType;
    /**
     * Only a starting value; the constructor replaces it with the saved or default source through
     * setSource.
     */
    private TileSource dataSource = TileSource.TEMP_CO;
    private DataSeries primarySeries, secondarySeries;
    private String unit;
    // domyślne ustawienia kafelków według ich numeru
    private int[] defaultSources = {0, 1, 7, 4, 8, 9}; // domyślne źródło (TileSource) dla kafelka
    /**
     * Holds TileType ordinals per tile id, so tiles 0 to 2 start as Text, tile 3 as Chart, tile 4
     * as Gauge and tile 5 as Bar.
     */
    private int[] defaultTypes = {0, 0, 0, 2, 1, 3};   // domyślny typ (TileType) dla kafelka

    // Konstruktor kafelka powiązanego z widokiem o podanym id
    public Tile(int tileId, main activity, int resId) {
        // All tiles share one private preferences file; the keys "TileType" plus id and
        // "TileSource" plus id keep their settings apart.
        this.prefs = activity.getSharedPreferences("obroNorMobile", Context.MODE_PRIVATE);
        this.tileId = tileId;
        this.activity = activity;
        this.tileLayout = (FrameLayout)activity.findViewById(resId);
        // This object handles both kinds of press: a short click opens the history chart and a
        // long click opens the configuration dialog.
        this.tileLayout.setOnClickListener(this);
        this.tileLayout.setOnLongClickListener(this);

        // znajdź wszystkie kontrolki
        this.valueText = (TextView)tileLayout.findViewById(R.id.tile_ParamValue);
        this.smallValueText = (TextView)tileLayout.findViewById(R.id.tile_ParamSmallValue);
        this.nameText = (TextView)tileLayout.findViewById(R.id.tile_ParamName);
        this.statusImage = (ImageView) this.tileLayout.findViewById(R.id.tile_ParamImageStatus);
        this.gauge = (VenGaugeGlow) tileLayout.findViewById(R.id.tile_Gauge);
        this.chart = (VenChart)tileLayout.findViewById(R.id.tile_Chart);
        this.bar = (VenBarGraph)tileLayout.findViewById(R.id.tile_Bar);
        // ustawienie wartości domyślnych
        this.valueText.setText("---");
        this.smallValueText.setText("---");
        this.nameText.setText("---");
        // wczytanie ustawień z pamięci
        this.setType(TileType.values()[this.prefs.getInt("TileType" + tileId, this.defaultTypes[tileId])]);
        this.setSource(TileSource.values()[this.prefs.getInt("TileSource" + tileId, this.defaultSources[tileId])]);
        // getHeight returns 0 until the layout has been measured, so these sizes may be zero at
        // first; showValue recomputes them on every update.
        this.adjustTextSizes();
    }

    /**
     * Draws one reading for the current tile type. A NaN limit means the source has no set point,
     * so there is no limit band on the gauge, no limit line on the chart and no small text. Only
     * the Text type looks at the status. An imgResId of 0 means no icon.
     */
    private void showValue(final float value, final DeviceTypes.AiStatus status, final int imgResId, final float limit) {
        // przełączanie ekranu w zależności od wybranego typu kafelka
        switch(this.tileType) {
            case Gauge:
                if (!Float.isNaN(limit)) {
                    this.gauge.clearSegments();
                    // For a limit of 60 on a 0 to 100 gauge this gives dark red from 0 to 57,
                    // green from 57 to 63 and dark red from 63 to 100. It replaces the gradient
                    // that setSource installed until the source is set again.
                    this.gauge.addSegment(gauge.getMin(), limit - 3, 0xFF880000);
                    this.gauge.addSegment(limit - 3, limit + 3, Color.GREEN);
                    this.gauge.addSegment(limit + 3, gauge.getMax(), 0xFF880000);
                    // Concatenating a float gives text such as "60.0" followed by the unit.
                    this.smallValueText.setText(limit + this.unit);
                }
                this.gauge.setValue(value);
                break;
            case Bar:
                this.bar.setValue(value);
                break;
            case Chart:
                long now = new Date().getTime();
                // The limit line is rebuilt on every update as a flat two-point segment across the
                // last ten minutes, so it follows set point changes. Its selected flag is true
                // only while a limit exists.
                secondarySeries.clear();
                if (!Float.isNaN(limit)) {
                    this.secondarySeries.selected = true;
                    this.secondarySeries.addPoint(now - (10 * 60 * 1000), limit);
                    this.secondarySeries.addPoint(now, limit);
                }
                else
                    this.secondarySeries.selected = false;
                // Each update appends one point and drops points older than 600000 ms. The chart
                // therefore holds a rolling ten-minute window, and how dense it is depends on how
                // often updateFrom is called.
                this.primarySeries.addPoint(new Date().getTime(), value);
                this.primarySeries.removeUpTo(now - (10 * 60 * 1000)); // usuwaj dane starsze niż 10 minut
                // Both ends are set here because setType put the axis in Manual mode. The window
                // runs from 601 s before now to 1 s after it, which leaves one second of margin on
                // each side of the ten minutes.
                this.chart.horizontalAxes.get(0).maxValue = now + (1000);
                this.chart.horizontalAxes.get(0).minValue = now - (10 * 60 * 1000 + 1000);
                this.chart.redraw();
                break;
            default:  // typ tekstowy
                // The number appears only for AI_OK. AI_ERR shows the sensor error string and
                // AI_NONE shows a placeholder, so a bad reading is never shown as a value.
                switch (status) {
                    case AI_OK:
                        this.valueText.setText(value + this.unit);
                        break;
                    case AI_ERR:
                        this.valueText.setText(R.string.txt_BladCzujnika);
                        break;
                    case AI_NONE:
                        this.valueText.setText("--.-");
                }
                if (!Float.isNaN(limit)) {
                    this.smallValueText.setText(limit + this.unit);
                }
                // A positive resource id sets the icon here; the zero case is handled after the
                // switch, for every type.
                if (imgResId > 0) {
                    this.statusImage.setImageResource(imgResId);
                }
        } // switch TileType


        // wyczyść ikonkę, jeśli nie podano żadnej
        if (imgResId == 0) this.statusImage.setImageDrawable(null);

        this.adjustTextSizes();
    }

    // ustawienie stosownych wielkości fonta
    private void adjustTextSizes() {
        // Sizes follow the tile's pixel height. A 200 px tile gets 120 px value text, 50 px small
        // text and 24 px name text.
        this.valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.tileLayout.getHeight() * 0.60f);
        this.smallValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.tileLayout.getHeight() * 0.25f);
        this.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.tileLayout.getHeight() * 0.12f);
    }

    // wyczyść ekran kafelka
    public void clearDisplay() {
        // Blanks only the control the current type uses. Text fields get a newline, the gauge is
        // hidden, the bar drops to zero and both chart series lose their points.
        switch(this.tileType) {
            case Text:
                this.valueText.setText("\n");
                this.smallValueText.setText("\n");
                break;
            case Gauge:
                this.gauge.hide();
                break;
            case Bar:
                this.bar.setValue(0);
                break;
            case Chart:
                this.primarySeries.clear();
                this.secondarySeries.clear();
                this.chart.redraw();
                break;
        }
    }

    // zmień źródło informacji
    public void setSource(TileSource newSource) {
        // The choice is stored with commit, which writes before returning, ahead of any view
        // changes.
        this.prefs.edit().putInt("TileSource" + this.tileId, newSource.ordinal()).commit();
        this.dataSource = newSource;
        // The name comes from the KafelekZrodloDanych array at the enum ordinal, so that array
        // must list its entries in TileSource order.
        this.nameText.setText(this.activity.getResources().getStringArray(R.array.KafelekZrodloDanych)[newSource.ordinal()]);
        this.smallValueText.setText("");
        // ustawienie Gauge
        this.unit = this.activity.getResources().getString(R.string.param_jm_degree);
        // Each case replaces the gauge's color segments and range. For example, TEMP_ZEW gets blue
        // to green from -30 to 0 and green to red from 0 to 50, a span of 80 degrees.
        switch(newSource) {
            case TEMP_CO:
            case TEMP_CWU:
            case TEMP_POD:
            case TEMP_POWR:
                this.gauge.clearSegments();
                this.gauge.addGradientSegment(0, 100, Color.GREEN, Color.RED);
                this.gauge.setRange(0, 100);
                break;
            case TEMP_SPALIN:
                this.gauge.clearSegments();
                this.gauge.addGradientSegment(0, 500, Color.BLUE, Color.RED);
                this.gauge.setRange(0, 500);
                break;
            case TEMP_WEW:
                this.gauge.clearSegments();
                this.gauge.addGradientSegment(10, 30, Color.GREEN, Color.RED);
                this.gauge.setRange(10, 30);
                break;
            case TEMP_Podlogowa:
                this.gauge.clearSegments();
                this.gauge.addGradientSegment(10, 50, Color.GREEN, Color.RED);
                this.gauge.setRange(10, 50);
                break;
            case TEMP_ZEW:
                this.gauge.clearSegments();
                this.gauge.addGradientSegment(-30, 0, Color.BLUE, Color.GREEN);
                this.gauge.addGradientSegment(0, 50, Color.GREEN, Color.RED);
                this.gauge.setRange(-30, 50);
                this.gauge.setTickBig(8);
                this.gauge.setTickSmall(10);
                break;
            case Dmuchawa:
                this.unit = "%";
                this.gauge.setRange(0, 100);
                this.gauge.clearSegments();
                this.gauge.addGradientSegment(0, 100, Color.GREEN, Color.RED);
                break;
            case Zbiornik:
                this.unit = "%";
                this.gauge.setRange(0, 100);
                this.gauge.clearSegments();
                this.gauge.addGradientSegment(0, 20, Color.RED, Color.GREEN);
                // For Zbiornik the low levels are the warning zone: the scale runs red to green
                // over 0 to 20 percent, then stays green up to 100.
                this.gauge.addSegment(20, 100, Color.GREEN);
                break;
        }
        // ustawienie jednostki miary, on a chart tile's series too
        this.gauge.setUnit(this.unit);
        // The series exist only once the tile has been set to Chart, and both are created
        // together, so checking one covers both.
        if (this.primarySeries != null) {
            this.primarySeries.unit = this.unit;
            this.secondarySeries.unit = this.unit;
        }
    }

    // zmień typ kafelka
    public void setType(TileType newType) {
        this.prefs.edit().putInt("TileType" + this.tileId, newType.ordinal()).commit();
        this.tileType = newType;
        // ukryj wszystko
        this.nameText.setVisibility(View.VISIBLE);
        this.smallValueText.setVisibility(View.INVISIBLE);
        this.valueText.setVisibility(View.INVISIBLE);
        this.statusImage.setVisibility(View.INVISIBLE);
        this.gauge.setVisibility(View.GONE);
        this.bar.setVisibility(View.INVISIBLE);
        this.chart.setVisibility(View.INVISIBLE);
        // pokaż odpowiednia kontrolkę
        switch (newType) {
            case Text:
                this.smallValueText.setVisibility(View.VISIBLE);
                this.valueText.setVisibility(View.VISIBLE);
                this.statusImage.setVisibility(View.VISIBLE);
                break;
            case Gauge:
                this.gauge.setVisibility(View.VISIBLE);
                this.smallValueText.setVisibility(View.VISIBLE);
                break;
            case Bar:
                this.bar.setVisibility(View.VISIBLE);
                break;
            case Chart:
                // The chart is set up again on each switch to Chart: touch is disabled, the label
                // carries the tile id, and the theme drops the legend and side margins.
                this.chart.debugEnabled = false;
                this.chart.touchMode = VenChart.TouchMode.Disable;
                this.chart.label = "ID" + this.tileId;
                this.chart.style = ChartTheme.create(this.activity);
                this.chart.style.showLegend = false;
                this.chart.style.marginRight = 0;
                this.chart.style.textColor = Color.GRAY;
                this.chart.style.marginLeft = 0;
                this.chart.style.axisColor = 0;
                this.chart.horizontalAxes.get(0).timeFormat = "HH:mm:ss";
                this.chart.horizontalAxes.get(0).setPaddingPercent(2);
                // With both modes set to Manual, the horizontal bounds come only from showValue,
                // which sets the ten-minute window on every update.
                this.chart.horizontalAxes.get(0).maxMode = Axis.ScaleMode.Manual;
                this.chart.horizontalAxes.get(0).minMode = Axis.ScaleMode.Manual;
                this.chart.verticalAxes.get(0).setPaddingPercent(10);
                this.chart.verticalAxes.get(0).tickCount = 5;

                // stwórz serie
                this.chart.series.clear();
                // seria główna
                this.primarySeries = new DataSeries();
                this.primarySeries.fillColor = Color.TRANSPARENT;
                this.primarySeries.lineWidth = 3;
                this.primarySeries.title = "Info";
                this.primarySeries.color = 0xFF880000; // ciemnoczerwony
                this.primarySeries.unit = this.unit;
                this.primarySeries.maxGap = 120 * 1000d; // 2 minuty
                this.primarySeries.setDrawMode(0);
                this.primarySeries.baselineEnabled = false;
                this.primarySeries.baseline = 0;
                this.primarySeries.thresholdEnabled = false;
                this.primarySeries.threshold = Integer.MIN_VALUE;
                this.chart.series.add(primarySeries);
                // seria z limitami
                this.secondarySeries = new DataSeries();
                this.secondarySeries.fillColor = Color.TRANSPARENT;
                this.secondarySeries.lineWidth = 3;
                this.secondarySeries.title = "Info";
                this.secondarySeries.color = 0xFF008800; // ciemnozielony
                this.secondarySeries.unit = this.unit;
                this.secondarySeries.baselineEnabled = false;
                this.secondarySeries.baseline = 0;
                this.secondarySeries.thresholdEnabled = false;
                this.secondarySeries.threshold = Integer.MIN_VALUE;
                this.chart.series.add(secondarySeries);
                this.chart.setVisibility(View.VISIBLE);
                break;
        }
    }

    // uaktualnij kafelek aktualnymi danymi
    public void updateFrom(dataStatus stat) {
        // ustal rodzaj informacji jaką ma uaktualniać
        switch (this.dataSource) {
            case TEMP_CO:
                // Source-to-sensor mapping is fixed here. TEMP_CO reads sensor7 with coSetPoint
                // as its limit, and shows an arrow while pumpOn is true.
                if (stat.pumpOn) {
                    // pokaż strzałkę
                    this.showValue(stat.sensor7.temperature, stat.sensor7.state, R.drawable.arrow_down, stat.coSetPoint);
                } else {
                    this.showValue(stat.sensor7.temperature, stat.sensor7.state, 0, stat.coSetPoint);
                }
                break;
            case TEMP_CWU:
                // TEMP_CWU reads sensor4 with cwuSetPoint as its limit, and shows an arrow while
                // fanOn is true.
                if (stat.fanOn) {
                    // pokaż strzałkę
                    this.showValue(stat.sensor4.temperature, stat.sensor4.state, R.drawable.arrow_down, stat.cwuSetPoint);
                } else {
                    this.showValue(stat.sensor4.temperature, stat.sensor4.state, 0, stat.cwuSetPoint);
                }
                break;
            case TEMP_POD:
                // Sources without a set point pass NaN as the limit, so showValue skips the band,
                // the line and the small text for them.
                this.showValue(stat.sensor6.temperature, stat.sensor6.state, 0, Float.NaN);
                break;
            case TEMP_POWR:
                this.showValue(stat.sensor5.temperature, stat.sensor5.state, 0, Float.NaN);
                break;
            case TEMP_SPALIN:
                this.showValue(stat.sensor8.temperature, stat.sensor8.state, 0, Float.NaN);
                break;
            case TEMP_WEW:
                // Room temperature gets a limit and a sun or moon icon only when the regulator is
                // RegPokojowy; otherwise it shows the plain sensor2 reading. TempDzienna selects
                // the day set point, and any other mode selects the night one.
                if (stat.roomRegulator == DeviceTypes.RoomRegulator.RegPokojowy) { // regulator pokojowy
                    if (stat.roomDayNightMode == DeviceTypes.DayNightMode.TempDzienna) {
                        this.showValue(stat.sensor2.temperature, stat.sensor2.state, R.drawable.sun, stat.roomDaySetPoint);
                    } else {
                        this.showValue(stat.sensor2.temperature, stat.sensor2.state, R.drawable.moon, stat.roomNightSetPoint);
                    }
                } else {
                    this.showValue(stat.sensor2.temperature, stat.sensor2.state, 0, Float.NaN);
                }
                break;
            case TEMP_Podlogowa:
                // Floor temperature always has a set point. TempDzienna picks the day set point
                // and the sun icon, and any other mode picks the night set point and the moon.
                if (stat.floorDayNightMode == DeviceTypes.DayNightMode.TempDzienna) {
                    this.showValue(stat.sensor1.temperature, stat.sensor1.state, R.drawable.sun, stat.floorDaySetPoint);
                } else {
                    this.showValue(stat.sensor1.temperature, stat.sensor1.state, R.drawable.moon, stat.floorNightSetPoint);
                }
                break;
            case TEMP_ZEW:
                this.showValue(stat.sensor3.temperature, stat.sensor3.state, 0, Float.NaN);
                break;
            case Dmuchawa:
                // Blower power and tank level have no sensor status, so AI_OK is passed and the
                // Text type always shows the number.
                this.showValue(stat.blowerPower, DeviceTypes.AiStatus.AI_OK, 0, Float.NaN); // wyświetl wartość i info
                break;
            case Zbiornik:
                this.showValue(stat.tankLevel, DeviceTypes.AiStatus.AI_OK, 0, Float.NaN); // wyświetl wartość i info
                // kafelek zbiornika pokazuje stan i przewidywaną godzinę zasypu
                String S = String.format(this.activity.getResources().getString(R.string.txt_PrzewidywanyZasyp), stat.getNextEventText());
                S = this.activity.getResources().getStringArray(R.array.KafelekZrodloDanych)[TileSource.Zbiornik.ordinal()] + ", " + S;
                this.nameText.setText(Html.fromHtml(S));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // kliknięcie kafelka powoduje uruchomenie odpowiedniego wykresu
        Intent chartActivity = new Intent(this.activity, charts.class);
        // The charts activity receives the current connection parameter and, under "types",
        // ArchiveData.SensorType ordinals: the measured series and, for sources with a set point,
        // the set point series as well.
        chartActivity.putExtra("DeviceConnectionParam", this.activity.deviceConnection.getConnectionParam());
        int[] types;
        // Dmuchawa and Zbiornik fall to the default case and return before startActivity, so short
        // clicks on those tiles do nothing.
        switch (this.dataSource) {
            case TEMP_CO:
                types = new int[]{ArchiveData.SensorType.TEMP_CO.ordinal(), ArchiveData.SensorType.TEMP_ZADANA_CO.ordinal()};
                break;
            case TEMP_CWU:
                types = new int[]{ArchiveData.SensorType.TEMP_CWU.ordinal(), ArchiveData.SensorType.TEMP_ZADANA_CWU.ordinal()};
                break;
            case TEMP_POD:
                types = new int[]{ArchiveData.SensorType.TEMP_podajnika.ordinal()};
                break;
            case TEMP_POWR:
                types = new int[]{ArchiveData.SensorType.TEMP_Powrotu.ordinal()};
                break;
            case TEMP_SPALIN:
                types = new int[]{ArchiveData.SensorType.TEMP_Spalin.ordinal()};
                break;
            case TEMP_WEW:
                types = new int[]{ArchiveData.SensorType.TEMP_Wew.ordinal(), ArchiveData.SensorType.TEMP_ZadanaDlaRegPokojowego.ordinal()};
                break;
            case TEMP_Podlogowa:
                types = new int[]{ArchiveData.SensorType.TEMP_Podlogowa.ordinal(), ArchiveData.SensorType.TEMP_ZadanaDlaRegPodlogowego.ordinal()};
                break;
            case TEMP_ZEW:
                types = new int[]{ArchiveData.SensorType.TEMP_Zew.ordinal()};
                break;
            default:
                return; // tylko TEMP_xx mają swoje wykresy
        }
        chartActivity.putExtra("types", types);
        this.activity.startActivity(chartActivity);
    }

    // okno konfiguracyjne
    @Override
    public boolean onLongClick(View v) {
        // wyświetl przejściową kontrolkę z szybkimi ustawieniami
        final Dialog layoutDialog = new Dialog(this.activity);
        // A new dialog is built on every long click, so it always reflects the tile's current
        // settings.
        layoutDialog.setContentView(R.layout.mainscreen_tile_config);
        layoutDialog.setTitle(R.string.txt_Konfiguracja);
        // pobierz referencje do kontrolek
        final Spinner typeSpinner = (Spinner)layoutDialog.findViewById(R.id.ms_tileconfig_TypKafelka);
        final Spinner sourceSpinner = (Spinner)layoutDialog.findViewById(R.id.ms_tileconfig_Zrodlo);
        // ustaw aktualne wartości
        typeSpinner.setSelection(this.tileType.ordinal());
        sourceSpinner.setSelection(this.dataSource.ordinal());
        // obsłuż przycisk OK
        final Button button = (Button)layoutDialog.findViewById(R.id.ms_tileconfig_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // zmień ustawienia
                Tile.this.setType(Tile.TileType.values()[typeSpinner.getSelectedItemPosition()]);
                Tile.this.setSource(Tile.TileSource.values()[sourceSpinner.getSelectedItemPosition()]);
                layoutDialog.dismiss();
            }
        });
        // wyświetl okienko
        layoutDialog.show();

        // Returning true consumes the long press, so the short-click handler does not also run.
        return true;
    }

    /**
     * Ordinals are saved in preferences and index defaultSources, the name array and the source
     * spinner, so reordering or inserting constants changes what saved tiles show.
     */
    public enum TileSource {
        TEMP_CO, TEMP_CWU, TEMP_POD, TEMP_POWR, TEMP_SPALIN, TEMP_WEW, TEMP_Podlogowa, TEMP_ZEW,
        Dmuchawa, Zbiornik
    }

    /**
     * Ordinals are saved in preferences and match the type spinner positions; in showValue, Text
     * is the type handled by the default branch.
     */
    public enum TileType {
        Text, Gauge, Chart, Bar
    }

}
