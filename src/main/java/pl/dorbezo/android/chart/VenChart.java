/*
 * Renders a chart of series against lists of horizontal and vertical axes into an off-screen
 * bitmap, and lets the user toggle series, pan, zoom and read values by touch. onSizeChanged
 * allocates the bitmap and drawChart fills it under a lock. drawChart lays out the legend, shrinks
 * the plot rectangle for every axis, fixed-height band and strip, then draws the background, axes,
 * series, legend and reference lines. onDraw only copies that bitmap and, in SingleTouch mode,
 * paints the live selection or crosshair on top. The touch handler chosen by touchMode changes the
 * axes' viewports and calls redraw or redrawFast, which rebuild the bitmap and post invalidate
 * through the handler; listeners set through the setters hear about clicks, zooms, series changes
 * and each render.
 */
package pl.dorbezo.android.chart;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import pl.dorbezo.android.chart.axis.Axis;
import pl.dorbezo.android.chart.axis.AxisHorizontal;
import pl.dorbezo.android.chart.axis.AxisVertical;
import pl.dorbezo.android.chart.series.Series;
import pl.dorbezo.android.chart.series.SeriesListAdapter;
import pl.dorbezo.android.chart.series.StripSeries;
import pl.dorbezo.android.chart.series.XY;
import pl.dorbezo.android.res.ResourceIds;

/**
 * Klasa wykresu. Dzięki tej klasie
 * możesz tworzyć wykresy bezpośrednio
 * w swoich aktywnościach.
 *
 */
public class VenChart extends View {

    //region Members
    public ChartTheme style; //Styl (kolory, czcionki, odstępy) wykresu
    /**
     * Guards drawChart, which runs on whatever thread calls redraw or refresh, including the Timer
     * thread of LongClickTask, so two drawChart calls never run at once.
     */
    private Object lock = new Object(); //Blokada współbieżności
    public boolean debugEnabled = false; //Włącza / wyłącza komunikaty debug
    public boolean timingEnabled = false; //Włącza / wyłącza czasy rysowania
    /**
     * Drawn in list order; each series picks its axes through horizontalAxisIndex and
     * verticalAxisIndex, and an index outside the axis lists throws, after which drawChart
     * abandons the rest of that frame.
     */
    public ArrayList<Series> series = new ArrayList<Series>(); //Lista serii
    /**
     * Each line's axisIndex selects an entry of verticalAxes, which gives its y position; lines
     * outside that axis's current min..max are skipped.
     */
    public ArrayList<VenChartLine> horizontalLines = new ArrayList<VenChartLine>(); //Poziome linie w display-ie
    /**
     * Each line's axisIndex selects an entry of horizontalAxes, which gives its x position;
     * out-of-range values are logged and skipped.
     */
    public ArrayList<VenChartLine> verticalLines = new ArrayList<VenChartLine>(); //Pionowe linie w display-ie
    /**
     * init adds one bottom axis; while this list or verticalAxes is empty, drawChart stops right
     * after erasing the bitmap.
     */
    public ArrayList<AxisHorizontal> horizontalAxes = new ArrayList<AxisHorizontal>();
    public ArrayList<AxisVertical> verticalAxes = new ArrayList<AxisVertical>();
    /**
     * Consulted only when no click listener is set; false then makes a plain click do nothing.
     */
    public boolean dialogEnabled = true; //Włącza / wyłącza dialogi
    /**
     * Selects which of onSingleTouch, onMultiTouch, onScroll or the default View handling receives
     * touch events; onDraw paints selection overlays only in SingleTouch.
     */
    public TouchMode touchMode = TouchMode.SingleTouch;
    public String label = "";
    /**
     * Plot area in bitmap pixels; drawChart replaces and shrinks it on every render, and the touch
     * handlers read it to classify and clamp touches, so it always reflects the most recent
     * drawChart call.
     */
    private Rect chartRect = new Rect(); //Obszar aktualny wyznaczony na wykres
    /**
     * Sized to the view in onSizeChanged; until then drawChart and onDraw return without drawing.
     */
    private Bitmap bitmap; //Mapa bitowa wykresu
    /**
     * Size in pixels that a zoom selection must exceed on both sides to be drawn and applied; a
     * drag beyond it on either side also cancels the pending long click.
     */
    private int minZoomSize = 20;
    /**
     * Its onUpdate is posted when a render begins laying out and onReset when the render
     * completes; both run later on the handler's thread.
     */
    private ChartListener updateListener = null;

    public boolean autoSaveInstance = true;

    //endregion

    //region Events
    private OnChartClickListener clickListener = null;
    private OnChartDoubleClickListener doubleClickListener = null;
    private OnZoomChangeListener zoomChangeListener = null;
    private OnSerieChangeListener serieChangeListener = null;
    //endregion

    //region TouchEvents
    private boolean fastDraw = false; //Wyłącza rysowanie składowych wykresu podczas przesuwania
    /**
     * Scheduled for 1000 ms on each single-touch press inside the plot; if it fires before release
     * or a larger drag, LongClickTask marks a long press and calls refresh.
     */
    private Timer longClickTimer = null; // Timer przeterminowany obsługujący long - click
    /**
     * Shared by every overlay branch of onDraw; each branch sets its own style, colour and sizes
     * before drawing.
     */
    private Paint overlayPaint = new Paint(); //Pędzel zaznaczenia i podpowiedzi
    /**
     * Drives both the touch handlers and onDraw's overlay choice; after a single-touch release it
     * is null rather than None.
     */
    private TouchState touchState = TouchState.None; //Stan dotyku
    /**
     * Gesture rectangle in view pixels: for a single-touch zoom, left/top is the press point and
     * right/bottom the current finger; for panning, left/top is the previous finger; for a pinch,
     * it spans the two pointers; for the axis crosshairs, the two edges on one axis coincide.
     */
    private RectF selection = null; //Bieżący obszar przezroczysty podczas przemieszczania lub skalowania
    /**
     * Time of the last press that started a gesture; a new press within 500 ms of it counts as a
     * double tap.
     */
    private long lastClickTime = 0; //Ostatnia akcja dotyku
    /**
     * Created with the view, it posts invalidate and listener calls to the Looper of the
     * constructing thread, which lets redraw also be called from the Timer thread.
     */
    private Handler handler = new Handler();
    //endregion

    //region Nested Classes
    class LongClickTask extends TimerTask
    {
        @Override
        public void run() {
            // Runs on the Timer's own thread, not the UI thread: it marks the gesture as a long
            // press, which the later release in onSingleTouch ignores, and calls refresh to undo
            // any zoom.
            touchState = TouchState.LongClick;
            refresh();
        }
    };
    //endregion

    //region Enums
    public enum TouchMode {
        Disable, //Zdarzenia przetwarza rodzic
        SingleTouch, //Interakcja dotykowa
        MultiTouch, //Ruch palcem
        Scroll //Przewijanie (płynne)
    }

    /**
     * Gesture phase. Zoom and Move carry a selection; LabelClick and LongClick make the
     * single-touch release do nothing more; the two Axis states show a crosshair with values.
     */
    enum TouchState
    {
        None,
        Zoom,
        Move,
        LabelClick,
        LongClick,
        AxisBottomClick,
        AxisLeftClick
    }
    //endregion

    //region Callbacks
    public interface OnChartClickListener
    {
        public void onClick(VenChart chart, float x, float y);
    }

    public interface OnChartDoubleClickListener
    {
        public void onDoubleClick(VenChart chart, float x, float y);
    }

    /**
     * Called from touch handling after a single-touch zoom is applied or undone, and when a scroll
     * gesture ends while panning.
     */
    public interface OnZoomChangeListener
    {
        public void onZoomChanged(VenChart chart);
    }

    /**
     * Called after the series dialog opened by handleClick is closed.
     */
    public interface OnSerieChangeListener
    {
        public void onSerieChanged();
    }
    //endregion

    //region Refresh
    public boolean needsRedraw()
    {
        // True as soon as any axis on either list has a viewport set, meaning the view is zoomed
        // or panned.
        boolean ret = false;

        for(Axis axis : horizontalAxes)
            ret |= axis.isViewportSet();
        for (Axis axis : verticalAxes)
            ret |= axis.isViewportSet();

        return ret;
    }
    /**
     * Undoes zoom and pan: when any axis has a viewport set, every axis is restored with
     * restoreViewport(true) and the chart is re-rendered; with no viewport set it does nothing,
     * not even a redraw.
     */
    public void refresh()
    {
        if(needsRedraw())
        {
            for (Axis axis : horizontalAxes)
                axis.restoreViewport(true);
            for (Axis axis : verticalAxes)
                axis.restoreViewport(true);
            redraw();
        }
    }

    /**
     * Full-quality render: draws into the bitmap on the caller's thread, then posts invalidate so
     * that onDraw copies the finished bitmap.
     */
    public void redraw()
    {
        long start = SystemClock.elapsedRealtime();
        drawChart(bitmap, false); //Narysuj wykres
        if(timingEnabled) Log.d("VenChart", "Czas rysowania wykresu [tryb normalny]: " + ((float)(SystemClock.elapsedRealtime() - start) / 1000.0f) + " sek )");
        handler.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    /**
     * Same as redraw but passes fast=true to the series; pan and pinch handlers call it on every
     * move and call redraw once the gesture ends.
     */
    public void redrawFast()
    {
        long start = SystemClock.elapsedRealtime();
        drawChart(bitmap, true); //Narysuj wykres
        if(timingEnabled) Log.d("VenChart", "Czas rysowania wykresu [tryb szybki]: " + ((float)(SystemClock.elapsedRealtime() - start) / 1000.0f) + " sek )");
        handler.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });

    }
    //endregion

    //region Properties
    public Rect getChartRect()
    {
        // Returns the live object, not a copy; drawChart assigns a new Rect each render, so a
        // caller holding this one keeps the old layout.
        return chartRect;
    }
    //endregion

    //region Constructors
    public VenChart(Context context)
    {
        super(context);
        init(context);
    }

    /**
     * The XML attribute is read after init, so a value set in layout XML overrides the field
     * default of true.
     */
    public VenChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        TypedArray a = getContext().obtainStyledAttributes(attrs, ResourceIds.Styleable.VenChart);
        autoSaveInstance = a.getBoolean(ResourceIds.Styleable.VenChart_autoSaveInstance, autoSaveInstance);
        a.recycle();
        if(debugEnabled)
            Log.d("VenChart", "Auto save instance: " + autoSaveInstance);
    }
    //endregion

    //region Drawing + Animations
    /**
     * Rysuje wykres używając podanej mapy bitowej.
     * @param bitmap - bitmapa do narysowania
     * @param fast - tryb szybki rysowania serii
     */
    public void drawChart(Bitmap bitmap, boolean fast) {
        // Any exception in the render is caught below and only logged, so a bad axis index or a
        // failing series leaves that frame partly drawn.
        try
        {
            synchronized (lock)
            {

                long start = SystemClock.elapsedRealtime();
                if(timingEnabled) Log.d("VenChart", "Pocz\u0105tek odrysowywania wykresu.");

                // Hidden views skip rendering entirely and the bitmap keeps whatever it held
                // before.
                if(getVisibility() != View.VISIBLE)
                    return;

                if(bitmap == null)
                    return;

                // Fills the whole bitmap with the theme's padding colour, which stays visible in
                // the margins around the plot.
                bitmap.eraseColor(style.padding);
                // The starting plot rectangle sits 1 px inside the left, top and right margins and
                // reaches 1 px above the bitmap's bottom, with no bottom margin; a 400x300 bitmap
                // with margins left 40, top 10 and right 20 gives (41, 11, 379, 299).
                Canvas canvas = new Canvas(bitmap);

                //Oblicz wymiary obszaru wykresu w przestrzeni pokazywanej bitmapy
                chartRect = new Rect(style.marginLeft + 1, style.marginTop + 1, bitmap.getWidth() - 1 - style.marginRight, bitmap.getHeight() - 1);

                //Bez osi nie ma czego rysować
                if(horizontalAxes.size() == 0 || verticalAxes.size() == 0) return;

                // onUpdate is posted rather than called, so it runs after this render; the early
                // returns above skip it, and an exception later in the render skips the matching
                // onReset.
                if(updateListener != null)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateListener.onUpdate();
                        }
                    });

                // Every axis refreshes its range before any offset is measured or anything is
                // drawn.
                for(Axis axis : horizontalAxes)
                {
                    axis.updateRange();
                }

                for(Axis axis: verticalAxes)
                {
                    axis.updateRange();
                }

                // The legend's width excludes the space taken by vertical axes labelled Left or
                // Right, measured against the current plot height; LeftRight axes are not
                // subtracted here.
                if (style.showLegend) {
                    int left = chartRect.left;
                    int right = chartRect.right;
                    for(Axis axis : verticalAxes)
                    {
                        if(axis.labelPosition == Axis.LabelPosition.Left)
                            left += axis.layoutOffset(chartRect.height());
                        if(axis.labelPosition == Axis.LabelPosition.Right)
                            right -= axis.layoutOffset(chartRect.height());
                    }

                    // When animated, labels are laid out but the plot top is not lowered, so the
                    // legend is drawn over the top of the plot; otherwise top grows by the value
                    // layoutLabels returns plus 6 px.
                    if (style.animated)
                        layoutLabels(left, chartRect.top, right);
                    else
                        chartRect.top += layoutLabels(left, chartRect.top, right) + 6; //Układ etykiet

                }

                // Each horizontal axis takes its height from the bottom in list order and records
                // the rect at that point as its clip bounds; this runs before the vertical axes
                // trim the sides, so these clip bounds span the full width.
                for (Axis axis : horizontalAxes)
                {
                    chartRect.bottom -= axis.layoutOffset(chartRect.width());
                    axis.clipBounds = new Rect(chartRect);
                }

                // Vertical axes are measured after the bottom was raised, so layoutOffset sees the
                // reduced height; a LeftRight axis reserves its offset on both sides, and an axis
                // with any other position takes no space and gets no clip bounds here.
                for (Axis axis : verticalAxes)
                {
                    if(axis.labelPosition == Axis.LabelPosition.Left)
                    {
                        chartRect.left += axis.layoutOffset(chartRect.height());
                        axis.clipBounds = new Rect(chartRect);
                    }
                    if(axis.labelPosition == Axis.LabelPosition.Right)
                    {
                        chartRect.right -= axis.layoutOffset(chartRect.height());
                        axis.clipBounds = new Rect(chartRect);
                    }
                    if(axis.labelPosition == Axis.LabelPosition.LeftRight)
                    {
                        chartRect.left += axis.layoutOffset(chartRect.height());
                        chartRect.right -= axis.layoutOffset(chartRect.height());
                        axis.clipBounds = new Rect(chartRect);
                    }
                }

                Paint paint = new Paint(); //Pędzel rysujący
                paint.setStyle(Paint.Style.FILL);
                Shader shader; //Gradient
                // Background: LinearVetical blends axisColor at the top into backgroundColor at
                // the bottom, Circle blends from the centre outwards with a radius equal to the
                // plot width, and None fills plain axisColor.
                switch (style.shape) {
                    case LinearVetical:
                        shader = new LinearGradient(chartRect.left, chartRect.top, chartRect.left, chartRect.bottom,
                                style.axisColor, style.backgroundColor, Shader.TileMode.MIRROR);
                        paint.setShader(shader);
                        break;
                    case Circle:
                        shader = new RadialGradient(chartRect.centerX(), chartRect.centerY(), chartRect.width(), style.axisColor, style.backgroundColor, Shader.TileMode.CLAMP);
                        paint.setShader(shader);
                        break;
                    case None:
                        paint.setColor(style.axisColor);
                        break;
                }
                canvas.drawRect(chartRect, paint); //Tło obszaru kreślenia

                //Obramowanie obszaru kreślenia
                paint.reset();
                // reset cleared the gradient shader, so the border is a plain 1 px line in
                // axisLineColor over the background.
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1);
                paint.setColor(style.axisLineColor);
                canvas.drawRect(chartRect, paint);

                // bottomEdge keeps the plot bottom before the bands are cut off; horizontal axes,
                // strip series and series on fixed-height axes use it, while everything else stops
                // at the raised chartRect.bottom.
                int bottomEdge = chartRect.bottom;

                //Uwzględnij stałe wysokości osi i pasków
                for(Axis axis : verticalAxes)
                {
                    // Each vertical axis reserves its fixedHeight at the bottom, stacking upwards
                    // in list order, and records the new bottom as its originOffset; from a bottom
                    // of 280 with fixed heights 30 and 0, both axes get originOffset 250.
                    chartRect.bottom -= ((AxisVertical)axis).fixedHeight;
                    ((AxisVertical)axis).originOffset = chartRect.bottom;
                }

                // Only selected strip series take room: each subtracts its stripHeight and stores
                // the new bottom as stripTop, so deselecting a strip gives its band back to the
                // plot on the next render.
                for(Series s : series)
                {
                    if(s.selected && s instanceof StripSeries)
                    {
                        chartRect.bottom -= ((StripSeries)s).stripHeight;
                        ((StripSeries)s).stripTop = chartRect.bottom;
                    }
                }

                //Rysuj osie
                for(Axis axis : horizontalAxes)
                {
                    // Horizontal axes get a rect reaching bottomEdge, the bottom before fixed
                    // bands and strips were removed; vertical axes below get the reduced
                    // chartRect.
                    axis.draw(canvas, new Rect(chartRect.left, chartRect.top, chartRect.right, bottomEdge));
                }

                for(Axis axis : verticalAxes)
                    axis.draw(canvas, chartRect);

                if(timingEnabled) Log.d("VenChart", "Czas przygotowania wykresu: " + ((float)(SystemClock.elapsedRealtime() - start) / 1000.0f) + " sek.");

                //Rysuj serie
                if (series.size() > 0) {
                    // prepare runs for every series, shown or not; only selected series with at
                    // least two points are drawn, each under its own clip that save/restore
                    // discards afterwards.
                    for (Series serie : series) {
                        serie.prepare(this);
                        if (serie.selected && serie.getPointCount() > 1) {
                            start = SystemClock.elapsedRealtime();
                            canvas.save();
                            // Strips and series on a fixed-height vertical axis may draw into the
                            // reserved bands, so they clip to bottomEdge, and all others clip to
                            // the raised bottom; the 1 px inset keeps series off the border line.
                            if(serie instanceof StripSeries || verticalAxes.get(serie.verticalAxisIndex).fixedHeight > 0) //Gdy rysujesz pasek lub oś o stałej wysokości, ucinaj do dolnej krawędzi obszaru
                                canvas.clipRect(chartRect.left + 1, chartRect.top + 1,
                                        chartRect.right - 1, bottomEdge - 1);
                            else
                                canvas.clipRect(chartRect.left + 1, chartRect.top + 1,
                                    chartRect.right - 1, chartRect.bottom - 1);
                            serie.draw(canvas, fast);
                            canvas.restore();
                            if(timingEnabled) Log.d("VenChart", "Czas rysowania serii (S: " + fast + "): " + serie.title + ": " + ((float)(SystemClock.elapsedRealtime() - start) / 1000.0f) + " sek.");
                        }
                    }
                }


                // Legend and reference lines are drawn after the series, so they lie on top of
                // them.
                if (style.showLegend) drawLabels(canvas); //Legenda

                drawHorizontalLines(canvas); //poziome linie w display-ie

                drawVerticalLines(canvas); //pionowe linie w display-ie

                // onReset is posted at the end of a completed render, after the onUpdate posted at
                // its start, so on the handler thread the two run in that order.
                if(updateListener != null)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateListener.onReset();
                        }
                    });
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.e("VenChart", "B\u0142\u0105d podczas rysowania wykresu !");
        }

    }//method

    /**
     * Rysuje legendę wykresu.
     * @param canvas - płótno do rysowania
     */
    private void drawLabels(Canvas canvas) {
        if (series.size() == 0) return;

        Paint paint = new Paint();
        if(style.titleTypeface != null)
            paint.setTypeface(style.titleTypeface);
        paint.setTextSize(style.titleTextSize);

        // Each legend entry is filled and outlined in tooltipColor using the labelRect that
        // layoutLabels computed earlier in the same render.
        for (Series serie : series) {
            if (serie.showInLegend) {
                paint.setStrokeWidth(1);
                paint.setColor(style.tooltipColor); //Obramówka miana
                paint.setAntiAlias(false);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(serie.labelRect, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(style.tooltipColor); //Obramówka miana
                canvas.drawRect(serie.labelRect, paint);

                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFF141414); //Cień miana

                // Centres the text horizontally in labelRect; with a 112 px box and 80 px of text,
                // x is left + 16.
                float x = serie.labelRect.left + (serie.labelRect.width() - paint.measureText(serie.getLabel())) / 2;

                // A selected series gets a dark copy of its label 1 px above the coloured text; an
                // unselected one keeps its RGB but its colour is ANDed with 0x20FFFFFF, so an
                // opaque 0xFF3366CC becomes 0x203366CC, about 13% opacity, with no dark copy.
                if (serie.selected) {
                    canvas.drawText(serie.getLabel(), x, serie.labelRect.bottom - paint.descent() - 3, paint);
                    paint.setColor(serie.color);
                } else
                    paint.setColor(serie.color & 0x20FFFFFF);
                canvas.drawText(serie.getLabel(), x, serie.labelRect.bottom - paint.descent() - 2, paint);
            }
        }
    }

    /**
     * Układa legendę wykresu.
     * @param x0 - współrzędna x pierwszego miana
     * @param y0 - współrzędna y pierwszego miana
     * @param maxWidth - prawa krawędź obszaru legendy
     * @return dolna krawędź legendy
     */
    private int layoutLabels(int x0, int y0, int maxWidth) {
        Paint paint = new Paint();
        paint.setTextSize(style.titleTextSize);

        Rect bounds = new Rect();
        // The sample text's bounds give one row height covering tall and descending glyphs;
        // inset(-3, -3) grows it by 3 px on each side, adding 6 px to the height.
        paint.getTextBounds("ŹWj", 0, 3, bounds);
        bounds.inset(-3, -3);
        float labelWidth;
        int leftPadding = 6;
        int rightPadding = 6;
        int x = x0;
        int y = y0;

        // Flow layout: each legend label gets a box of its text width plus 12 px, followed by a 6
        // px gap, and a box that would pass maxWidth starts a new row at x0, rows being spaced by
        // row height plus 6. With x0 50, maxWidth 300 and text widths 100 and 120, the boxes are
        // 50..162 and 168..300; a third label of width 40 would end at 358, so it wraps.
        for (int i = 0; i < series.size(); i++) {
            if (series.get(i).showInLegend) {
                labelWidth = paint.measureText(series.get(i).getLabel());
                // The test also applies at the start of a row, so a label wider than maxWidth - x0
                // moves down one row and still reaches past the right edge.
                if (x + labelWidth + leftPadding + rightPadding > maxWidth) {
                    y += bounds.height() + 6;
                    x = x0;
                }

                series.get(i).labelRect = new RectF(x, y, x + labelWidth + leftPadding + rightPadding, y + bounds.height());

                x += labelWidth + leftPadding + rightPadding + 6;
            }
        }
        // Returns the absolute y of the last row's bottom, y0 included; series not shown in the
        // legend keep whatever labelRect they had, which the touch handlers still hit-test.
        return y + bounds.height();
    }


    /**
     * Draws each verticalLines entry as a line at its value on the horizontal axis given by
     * axisIndex, from chartRect.top to the raised chartRect.bottom; an axisIndex outside
     * horizontalAxes throws, and drawChart then stops the frame.
     */
    private void drawVerticalLines(Canvas canvas)
    {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Titles use the theme's offsetY as the text size.
        paint.setTextSize(style.offsetY);

        for(int i  = 0; i < verticalLines.size(); i++)
        {
            //ustawia kolor dla danej linii
            paint.setColor(verticalLines.get(i).color);
            //ustawia szerokość linii
            paint.setStrokeWidth(verticalLines.get(i).strokeWidth);

            // A value outside the axis's current min..max is logged and skipped, so after zooming
            // in, lines outside the view are not drawn.
            if(verticalLines.get(i).value < horizontalAxes.get(verticalLines.get(i).axisIndex).getMin() ||
                    verticalLines.get(i).value > horizontalAxes.get(verticalLines.get(i).axisIndex).getMax()){
                Log.d("Chart", "Linia poza zakresem. Warto\u015b\u0107: " + verticalLines.get(i).value +
                    ", Min: " + horizontalAxes.get(verticalLines.get(i).axisIndex).getMin() + ", Max: " + horizontalAxes.get(verticalLines.get(i).axisIndex).getMax());
                continue;
            }

            paint.setStyle(Paint.Style.STROKE);
            //rysuje linię
            canvas.drawLine(horizontalAxes.get(verticalLines.get(i).axisIndex).valueToPixel(verticalLines.get(i).value), chartRect.top,
                    horizontalAxes.get(verticalLines.get(i).axisIndex).valueToPixel(verticalLines.get(i).value), chartRect.bottom, paint);


            //dorysowuje tytuł do linii
            if(verticalLines.get(i).smooth){
                // The smooth flag turns the title on: it is drawn rotated -90° about a point 6 px
                // left of the line and 10 px above the bottom, so it reads upwards along the line.
                paint.setStyle(Paint.Style.FILL);
                //ustawia pozycje dla tytułu
                PointF p = new PointF(horizontalAxes.get(verticalLines.get(i).axisIndex).valueToPixel(verticalLines.get(i).value)- 6,
                        chartRect.bottom - 10);
                canvas.save();
                canvas.rotate(-90f, p.x, p.y);
                canvas.drawText(verticalLines.get(i).title, p.x, p.y, paint);
                canvas.restore();
            }
        }
    }

    /**
     * Draws each horizontalLines entry across the full plot width at the y of its value on the
     * vertical axis given by axisIndex; out-of-range values are skipped without logging, and
     * titles use offsetX as the text size.
     */
    private void drawHorizontalLines(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTextSize(style.offsetX);

        for(int i  = 0; i < horizontalLines.size(); i++)
        {
            //ustawia kolor dla danej linii
            paint.setColor(horizontalLines.get(i).color);
            //ustawia szerokość linii
            paint.setStrokeWidth(horizontalLines.get(i).strokeWidth);

            if(horizontalLines.get(i).value < verticalAxes.get(horizontalLines.get(i).axisIndex).getMin() ||
                    horizontalLines.get(i).value > verticalAxes.get(horizontalLines.get(i).axisIndex).getMax()){
                continue;
            }

            paint.setStyle(Paint.Style.STROKE);
            //rysuj linię
            canvas.drawLine(chartRect.left, verticalAxes.get(horizontalLines.get(i).axisIndex).valueToPixel(horizontalLines.get(i).value),
                    chartRect.right, verticalAxes.get(horizontalLines.get(i).axisIndex).valueToPixel(horizontalLines.get(i).value), paint);

            //dorysuj tytuł do linii
            if(horizontalLines.get(i).smooth){
                // With smooth set, the title sits 3 px above the line: at the left edge plus 5 px
                // when showPoints is set, otherwise right-aligned to the plot's right edge.
                paint.setStyle(Paint.Style.FILL);
                canvas.drawText(horizontalLines.get(i).title,
                        horizontalLines.get(i).showPoints ? chartRect.left + 5 : chartRect.right - (int) paint.measureText(horizontalLines.get(i).title),
                        verticalAxes.get(horizontalLines.get(i).axisIndex).valueToPixel(horizontalLines.get(i).value)- 3, paint);
            }
        }

    }

    /**
     * A double-click listener replaces the default action, which is refresh, undoing any zoom.
     */
    private void handleDoubleClick(float x, float y)
    {
        if(doubleClickListener != null)
            doubleClickListener.onDoubleClick(this, x, y);
        else
            refresh();
    }

    /**
     * Without a click listener and with dialogEnabled set, opens a dialog listing the series
     * through SeriesListAdapter; closing it in any way re-renders and fires onSerieChanged.
     */
    private void handleClick(float x, float y)
    {
        if(clickListener != null)
            clickListener.onClick(this, x, y);
        else if (dialogEnabled) {
            final Dialog dialog = new Dialog(getContext());
            dialog.setContentView(ResourceIds.Layout.chart_dialog);
            // The OK button dismisses the dialog, which also triggers the dismiss listener below,
            // so an OK press runs redraw and onSerieChanged in both callbacks.
            dialog.findViewById(ResourceIds.Id.btn_cd_ok).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    redraw();
                    if(serieChangeListener != null)
                        serieChangeListener.onSerieChanged();
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.setTitle("Lista serii:");
            dialog.setCancelable(true);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    redraw();
                    if(serieChangeListener != null)
                        serieChangeListener.onSerieChanged();
                }
            });
            SeriesListAdapter adapter = new SeriesListAdapter(VenChart.this);
            ListView lv = ((ListView) dialog.findViewById(ResourceIds.Id.chart_dialog_listView1));
            lv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            dialog.show();
        }
    }
    //endregion

    //region Events
    public void setOnChartClickListener(OnChartClickListener onChartClickListener)
    {
        clickListener = onChartClickListener;
    }

    public void setOnChartDoubleClickListener(OnChartDoubleClickListener onChartDoubleClickListener)
    {
        doubleClickListener = onChartDoubleClickListener;
    }

    public void setOnChartZoomChangeListener(OnZoomChangeListener onChartZoomChangeListener)
    {
        zoomChangeListener = onChartZoomChangeListener;
    }

    public void setOnSerieChangeListener(OnSerieChangeListener onSerieChangeListener)
    {
        serieChangeListener = onSerieChangeListener;
    }

    public void setOnUpdateEvents(ChartListener updateListener)
    {
        this.updateListener = updateListener;
    }
    //endregion

    //region Init
    private void init(Context context)
    {
        // Every chart starts with one Bottom horizontal axis and one Left vertical axis, so
        // drawChart has axes to lay out before any are added.
        style = ChartTheme.create(context);
        horizontalAxes.add(new AxisHorizontal(this, true, "", Axis.LabelPosition.Bottom));
        verticalAxes.add(new AxisVertical(this, false, "", Axis.LabelPosition.Left));
    }
    //endregion

    //region Overrides
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Before onSizeChanged has created the bitmap there is nothing to show.
        if(bitmap == null)
            return;

        canvas.drawBitmap(bitmap, 0, 0, null);

        // Overlays are drawn only in SingleTouch; in the pan and pinch modes feedback comes from
        // re-rendering the bitmap itself.
        if(touchMode != TouchMode.SingleTouch)
            return;

        if(!fastDraw || touchState != TouchState.Move)
            canvas.drawBitmap(bitmap, 0, 0, null);

        //Rysuj przezroczysty obszar
        if(touchState == TouchState.Move && selection != null)
        {
        }
        else if(touchState == TouchState.Zoom && selection != null && Math.abs(selection.width()) > minZoomSize && Math.abs(selection.height()) > minZoomSize) {
            // A zoom selection larger than minZoomSize on both sides is tinted red when dragged
            // right to left, where release undoes the zoom, and green otherwise, where release
            // zooms to it.
            overlayPaint.setTextSize(12);
            overlayPaint.setStrokeWidth(1);
            overlayPaint.setStyle(Paint.Style.FILL);
            if(selection.right < selection.left)
                overlayPaint.setColor(0x40FF0000);
            else
                overlayPaint.setColor(0x4000FF00);
            canvas.drawRect(selection, overlayPaint);

            overlayPaint.setStyle(Paint.Style.STROKE);
            // Guide lines through the selection's edges span the whole plot in the opaque version
            // of the tint: 0x4000FF00 | 0xFF000000 gives 0xFF00FF00.
            overlayPaint.setColor(overlayPaint.getColor() | 0xFF000000);
            canvas.drawLine(chartRect.left, selection.top, chartRect.right, selection.top, overlayPaint);
            canvas.drawLine(chartRect.left, selection.bottom, chartRect.right, selection.bottom, overlayPaint);

            canvas.drawLine(selection.left, chartRect.top, selection.left, chartRect.bottom, overlayPaint);
            canvas.drawLine(selection.right, chartRect.top, selection.right, chartRect.bottom, overlayPaint);

            // A second fill at a lower alpha is laid over the rectangle and its guides.
            if(selection.right < selection.left)
                overlayPaint.setColor(0x30FF0000);
            else
                overlayPaint.setColor(0x3000FF00);
            overlayPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(selection, overlayPaint);
        }
        else if(touchState == TouchState.AxisLeftClick && selection != null)
        {
            // Left-axis crosshair: the value comes from the first vertical axis only, formatted
            // with three decimals (12.3456 becomes 12.346), and is drawn right-aligned 20 px above
            // a yellow line at the touch height.
            NumberFormat format = new DecimalFormat("0.000");
            String label = format.format(verticalAxes.get(0).pixelToValue(selection.top));
            overlayPaint.setStyle(Paint.Style.STROKE);
            overlayPaint.setTextSize(getResources().getDimension(ResourceIds.Dimen.ChartToolTipTextSize));
            overlayPaint.setStrokeWidth(2);
            overlayPaint.setColor(0xFFFFFF00);
            // The line runs from (left, top) to (right, bottom); it stays horizontal because
            // onSingleTouch keeps selection.top and selection.bottom equal.
            canvas.drawLine(chartRect.left, selection.top, chartRect.right, selection.bottom, overlayPaint);
            overlayPaint.setStyle(Paint.Style.FILL);
            overlayPaint.setColor(0xFFFFFFFF);
            canvas.drawText(label, chartRect.right - overlayPaint.measureText(label) - 6, selection.top - 20, overlayPaint);
        }
        else if(touchState == TouchState.AxisBottomClick && selection != null)
        {
            // Bottom-axis crosshair: the first horizontal axis turns the touch x into a value,
            // which is formatted as time near the top beside a yellow vertical line; the line
            // stays vertical because selection.left equals selection.right.
            NumberFormat format = new DecimalFormat("0.000");
            String tm = horizontalAxes.get(0).formatTime(horizontalAxes.get(0).pixelToValue(selection.left));
            overlayPaint.setStyle(Paint.Style.STROKE);
            overlayPaint.setTextSize(getResources().getDimension(ResourceIds.Dimen.ChartToolTipTextSize));
            overlayPaint.setStrokeWidth(2);
            overlayPaint.setColor(0xFFFFFF00);
            canvas.drawLine(selection.left, chartRect.top, selection.right, chartRect.bottom, overlayPaint);
            overlayPaint.setStyle(Paint.Style.FILL);
            overlayPaint.setColor(style.textColor);
            canvas.drawText(tm, selection.left + 10, chartRect.top + 20, overlayPaint);

            overlayPaint.setStrokeWidth(1);
            // For each selected series with at least two points, the point nearest the crosshair's
            // value on that series' own horizontal axis is marked with a circle and a leader line
            // to a label 20 px right and 20 px up.
            for(Series serie : series)
            {
                if(serie.selected && serie.getPointCount() > 1)
                {
                    XY nearest = serie.findNearest(horizontalAxes.get(serie.horizontalAxisIndex).pixelToValue(selection.left));
                    if(nearest != null)
                    {
                        PointF point = new PointF(horizontalAxes.get(serie.horizontalAxisIndex).valueToPixel(nearest.xValue),
                                verticalAxes.get(serie.verticalAxisIndex).valueToPixel(nearest.yValue));
                        PointF pointLabel = new PointF(point.x + 20, point.y - 20);
                        Rect rect = new Rect();
                        String label = format.format(nearest.yValue);
                        // The label box uses the series colour at 30% of its HSV brightness;
                        // getTextBounds is relative to the baseline, so offsetting the padded
                        // bounds to pointLabel frames the text drawn at pointLabel.
                        float[] hsv = new float[3];
                        Color.colorToHSV(serie.color, hsv);
                        hsv[2] *= 0.3f;
                        overlayPaint.setColor(Color.HSVToColor(hsv));
                        overlayPaint.getTextBounds(label, 0, label.length(), rect);
                        rect.inset(-5, -5);
                        rect.offset((int)pointLabel.x, (int)pointLabel.y);
                        canvas.drawCircle(point.x, point.y, 5, overlayPaint);
                        canvas.drawLine(point.x, point.y, pointLabel.x, pointLabel.y, overlayPaint);
                        canvas.drawRoundRect(new RectF(rect), 5, 5, overlayPaint);
                        overlayPaint.setColor(serie.color);
                        canvas.drawText(label, pointLabel.x, pointLabel.y, overlayPaint);
                    }
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width or height keeps the previous bitmap; otherwise a new ARGB_8888 bitmap of
        // the view's size replaces it and is rendered at once, so every size change costs a full
        // render on the UI thread.
        if(h > 0 && w > 0) {
            bitmap = null;
            System.gc();
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            if (debugEnabled) Log.d("VenChart", "onSizeChanged: WxH: " + w + " x " + h);
            drawChart(bitmap, false);
        }
    }
    //endregion

    //region Event Handlers
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Disable, and any mode not listed, leave events to View's own handling.
        switch (touchMode)
        {
            case Disable:
                return super.onTouchEvent(event);
            case MultiTouch:
                return onMultiTouch(event);
            case SingleTouch:
                return onSingleTouch(event);
            case Scroll:
                return onScroll(event);
            default:
                return super.onTouchEvent(event);

        }
    }

    private boolean onSingleTouch(MotionEvent event)
    {
        // Raw view coordinates; clamping below keeps the selection inside chartRect, while the
        // double-tap and click callbacks get the unclamped event position.
        float x = event.getX();
        float y = event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //Kliknięcie etykiety serii
            for (Series s : series) {
                // A press on any series' labelRect toggles that series, re-renders and marks the
                // gesture LabelClick, so the release does nothing more.
                if (s != null && s.labelRect != null)
                    if (s.labelRect.contains(x, y)) {
                        Log.d("Chart", "Click serie: " + s.title);
                        s.selected = !s.selected;
                        redraw();
                        touchState = TouchState.LabelClick;
                        return true;
                    }
            }

            // Presses below the plot, which includes the bottom axis and any fixed-height or strip
            // band cut from chartRect, start the bottom-axis crosshair, and presses left of the
            // plot start the left-axis crosshair; neither starts the long-click timer or the
            // double-tap check.
            if(y > chartRect.bottom)
            {
                Log.d("Chart", "Axes click");
                selection = new RectF();
                selection.left = x;
                selection.top = y;
                selection.right = x;
                selection.bottom = y;
                touchState = TouchState.AxisBottomClick;
                invalidate();
                return true;
            }
            else if(x < chartRect.left)
            {
                Log.d("Chart", "Axes left click");
                selection = new RectF();
                selection.left = x;
                selection.top = y;
                selection.right = x;
                selection.bottom = y;
                touchState = TouchState.AxisLeftClick;
                invalidate();
                return true;
            }

            if(x < chartRect.left)
                x = chartRect.left;
            if(x > chartRect.right)
                x = chartRect.right;
            if(y < chartRect.top)
                y = chartRect.top;
            if(y > chartRect.bottom)
                y = chartRect.bottom;

            // The zoom selection starts as a zero-size rectangle at the clamped press point.
            selection = new RectF();
            selection.left = x;
            selection.top = y;
            selection.right = x;
            selection.bottom = y;

            // The timer starts before the double-tap check, so a double tap also leaves one
            // pending until its release cancels it.
            longClickTimer = new Timer();
            longClickTimer.schedule(new LongClickTask(), 1000);

            //Sprawdź zdarzenie double click
            if(Calendar.getInstance().getTimeInMillis() - lastClickTime < 500)
            {
                // This press came within 500 ms of the last recorded one: the state becomes None
                // and lastClickTime is left as it was, so the release that follows falls through
                // to handleClick.
                touchState = TouchState.None;
                handleDoubleClick(event.getX(), event.getY());
                return true;
            }

            lastClickTime = Calendar.getInstance().getTimeInMillis();
            // Otherwise the press may grow into a zoom drag.
            touchState = TouchState.Zoom;
            return true;
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            // While a crosshair is dragged, only its own coordinate follows the finger, clamped to
            // the plot, so the line stays straight.
            if(touchState == TouchState.AxisBottomClick)
            {
                if(x < chartRect.left)
                    x = chartRect.left;
                if(x > chartRect.right)
                    x = chartRect.right;
                selection.left = x;
                selection.right = x;
                invalidate();
                return true;
            }
            else if(touchState == TouchState.AxisLeftClick)
            {
                if(y < chartRect.top)
                    y = chartRect.top;
                if(y > chartRect.bottom)
                    y = chartRect.bottom;
                selection.top = y;
                selection.bottom = y;
                invalidate();
                return true;
            }
            else if (selection != null) {

                if(x < chartRect.left)
                    x = chartRect.left;
                if(x > chartRect.right)
                    x = chartRect.right;
                if(y < chartRect.top)
                    y = chartRect.top;
                if(y > chartRect.bottom)
                    y = chartRect.bottom;

                selection.right = x;
                selection.bottom = y;

                //if user selects over min zoom size, we dont need longclick
                if(longClickTimer != null && Math.max(Math.abs(selection.width()), Math.abs(selection.height())) > minZoomSize)
                    longClickTimer.cancel();

                // Only Zoom and Move repaint here; any other state, such as LongClick after the
                // timer fired, falls through to View's default handling.
                switch (touchState)
                {
                    case Zoom:
                        invalidate();
                        return true;
                    case Move:
                        invalidate();
                        return true;
                }

            }
        }
        else if(event.getAction() == MotionEvent.ACTION_UP)
        {
            // The long-click timer is cancelled on every release, whether or not it has fired.
            if(longClickTimer != null)
                longClickTimer.cancel();
            if(touchState == TouchState.Move && selection != null)
            {

            }
            else if(touchState == TouchState.Zoom && selection != null && Math.abs(selection.right - selection.left) > minZoomSize && Math.abs(selection.top - selection.bottom) > minZoomSize)
            {
                // A right-to-left drag restores every axis with restoreViewport(false); a
                // left-to-right drag zooms every axis to the selection.
                if(selection.right < selection.left)
                {
                    for(Axis axis: horizontalAxes)
                        axis.restoreViewport(false);
                    for(Axis axis: verticalAxes)
                        axis.restoreViewport(false);
                }
                else
                {
                    // After the swap, top is the smaller pixel y; vertical axes take bottom as the
                    // new minimum and top as the maximum because screen y grows downwards. A drag
                    // from (100, 200) to (300, 120) gives top 120 and bottom 200, so each vertical
                    // axis gets pixelToValue(200)..pixelToValue(120).
                    if(selection.top > selection.bottom)
                    {
                        float tm = selection.top;
                        selection.top = selection.bottom;
                        selection.bottom = tm;
                    }
                    for(Axis axis: horizontalAxes)
                        axis.setViewport(axis.pixelToValue(selection.left), axis.pixelToValue(selection.right));
                    for(Axis axis: verticalAxes)
                        axis.setViewport(axis.pixelToValue(selection.bottom), axis.pixelToValue(selection.top));
                }

                // The listener runs before redraw rebuilds the bitmap, so it sees the new
                // viewports while the old image is still shown.
                if(zoomChangeListener != null)
                    zoomChangeListener.onZoomChanged(this);
                redraw();
            }
            else if((touchState == TouchState.Zoom && selection != null) || touchState == TouchState.LabelClick || touchState == TouchState.LongClick
                    || touchState == TouchState.AxisBottomClick || touchState == TouchState.AxisLeftClick)
            {

            }
            else
            {
                // Reached when the state is None or null, which in this handler follows a
                // double-tap press or a release whose press was not seen; small zoom taps, label
                // presses, long presses and crosshairs end in the empty branch above.
                handleClick(event.getX(), event.getY());
            }
            // The state becomes null rather than None; onDraw then paints no overlay, and the next
            // press sets a new state.
            touchState = null;
            selection = null;
            invalidate();
            return true;
        }
        else if(event.getAction() == MotionEvent.ACTION_CANCEL && longClickTimer != null)
            longClickTimer.cancel();

        return super.onTouchEvent(event);
    }

    /**
     * Horizontal-only panning that keeps the visible span and stays inside each axis's data range;
     * the vertical axes are not changed.
     */
    private boolean onScroll(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 1) //przemieszczanie
                {
                    // Stops the parent from taking over the drag while the chart pans.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    touchState = TouchState.Move;
                    selection = new RectF(event.getX(), event.getY(), event.getX(), event.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getPointerCount() == 0)
                    getParent().requestDisallowInterceptTouchEvent(false);
                // Releasing or cancelling ends the pan, notifies the zoom listener once if a pan
                // was active, and always re-renders at full quality after the fast renders used
                // while moving.
                selection = null;
                if (touchState != TouchState.None) {
                    touchState = TouchState.None;
                    if (zoomChangeListener != null)
                        zoomChangeListener.onZoomChanged(this);
                }
                redraw();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && selection != null && touchState == TouchState.Move) {
                    for (Axis axis : horizontalAxes) {
                        // The viewport shifts by the value distance between the last and current
                        // finger x. With min 10, max 20 and data 0..100, a drag to the right worth
                        // 3 units gives 7..17; starting from 1..11, the same drag gives -2, which
                        // is clamped to 0..10.
                        double lastValue = axis.pixelToValue(selection.left);
                        double newValue = axis.pixelToValue(event.getX());
                        double diff = axis.getMax() - axis.getMin();

                        double newMin = axis.getMin() + (lastValue - newValue);
                        double newMax = axis.getMax() + (lastValue - newValue);
                        if (newMin < axis.getDataMin()) {
                            newMin = axis.getDataMin();
                            newMax = newMin + diff;
                        }
                        // When the span is wider than the data range, this second clamp wins and
                        // newMin ends below getDataMin.
                        if (newMax > axis.getDataMax()) {
                            newMax = axis.getDataMax();
                            newMin = newMax - diff;
                        }

                        // NaN results leave the viewport unchanged.
                        if (!Double.isNaN(newMin) && !Double.isNaN(newMax))
                            axis.setViewport(newMin, newMax);
                    }
                    // The anchor moves to the current finger, so each move applies only the change
                    // since the previous event.
                    selection.left = event.getX();
                    selection.top = event.getY();
                    redrawFast();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * One finger pans both axes without data-range limits, two fingers zoom both axes around the
     * fingers' previous midpoint, and a single-finger press can also toggle a series or count as a
     * double tap.
     */
    private boolean onMultiTouch(MotionEvent event) {
        //multitouch

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 1) //przemieszczanie
                {
                    //Sprawdź czy kliknięto na etykietę serii
                    for (Series s : series) {
                        if (s != null && s.labelRect != null)
                            if (s.labelRect.contains(event.getX(), event.getY())) {
                                Log.d("Chart", "Click serie: " + s.title);
                                // The state is set to None so the release skips a second redraw.
                                s.selected = !s.selected;
                                touchState = TouchState.None;
                                redraw();
                                return true;
                            }
                    }

                    //Sprawdź zdarzenie double click
                    if(Calendar.getInstance().getTimeInMillis() - lastClickTime < 500)
                    {
                        touchState = TouchState.None;
                        handleDoubleClick(event.getX(), event.getY());
                        return true;
                    }

                    lastClickTime = Calendar.getInstance().getTimeInMillis();
                    touchState = TouchState.Move;
                    selection = new RectF(event.getX(), event.getY(), event.getX(), event.getY());
                    return true;
                } else if (event.getPointerCount() == 2) //skalowanie
                {
                    // The selection spans the two pointers and may be inverted, which is why
                    // widths are taken with abs below.
                    touchState = TouchState.Zoom;
                    selection = new RectF(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    return true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // Lifting any finger ends the gesture; the remaining finger does not pan until a
                // new press.
                selection = null;
                if (touchState != TouchState.None) {
                    touchState = TouchState.None;
                    redraw();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && selection != null && touchState == TouchState.Move) {
                    // Each axis shifts by the value distance between the previous and current
                    // finger position, x for horizontal axes and y for vertical ones, with no
                    // clamping.
                    for (Axis axis : horizontalAxes)
                        axis.setViewport(axis.getMin() + (axis.pixelToValue(selection.left) - axis.pixelToValue(event.getX())),
                                axis.getMax() + (axis.pixelToValue(selection.left) - axis.pixelToValue(event.getX())));
                    for (Axis axis : verticalAxes)
                        axis.setViewport(axis.getMin() + (axis.pixelToValue(selection.top) - axis.pixelToValue(event.getY())),
                                axis.getMax() + (axis.pixelToValue(selection.top) - axis.pixelToValue(event.getY())));
                    selection.left = event.getX();
                    selection.top = event.getY();
                    redrawFast();
                    return true;
                } else if (event.getPointerCount() == 2 && selection != null && touchState == TouchState.Zoom) {
                    // The change in finger spread since the previous move gives the scale, 1 +
                    // (delta - 1) / 100: a spread growing from 200 to 221 px gives delta 21 and
                    // scale 1.2, a zoom in, while no change at all gives 0.99, a slight zoom out.
                    float deltaScaleX = (Math.abs(event.getX(0) - event.getX(1)) - Math.abs(selection.width()));
                    float deltaScaleY = Math.abs(event.getY(0) - event.getY(1)) - Math.abs(selection.height());

                    float scaleX = 1.0f + (deltaScaleX - 1.0f) / 100.0f;
                    float scaleY = 1.0f + (deltaScaleY - 1.0f) / 100.0f;

                    Log.d("Chart", "Scale X: " + scaleX + ", Y: " + scaleY);

                    // The zero check excludes only a delta of exactly -99 px.
                    if (scaleX != 0 && scaleY != 0) {
                        for (Axis axis : horizontalAxes) {
                            // Each axis keeps the value under the previous midpoint fixed and
                            // divides its distances to min and max by the scale: min 0, max 100,
                            // centre value 40 and scale 1.25 give 8..88.
                            double xValueCenter = axis.pixelToValue(selection.centerX());
                            double xValueLastCenter = (xValueCenter - axis.getMin());
                            xValueLastCenter /= scaleX;
                            double xValueCurrentMin = xValueCenter - xValueLastCenter;

                            double xValueLastCenterMax = (axis.getMax() - xValueCenter);
                            xValueLastCenterMax /= scaleX;
                            double xValueCurrentMax = xValueCenter + xValueLastCenterMax;

                            axis.clampViewport(xValueCurrentMin, xValueCurrentMax);
                        }

                        // Vertical axes repeat this with the y spread and the midpoint's y.
                        for (Axis axis : verticalAxes) {
                            double yValueCenter = axis.pixelToValue(selection.centerY());
                            double yValueLastCenter = (yValueCenter - axis.getMin());
                            yValueLastCenter /= scaleY;
                            double yValueCurrentMin = yValueCenter - yValueLastCenter;

                            double yValueLastCenterMax = (axis.getMax() - yValueCenter);
                            yValueLastCenterMax /= scaleY;
                            double yValueCurrentMax = yValueCenter + yValueLastCenterMax;

                            axis.clampViewport(yValueCurrentMin, yValueCurrentMax);
                        }

                        redrawFast();
                    }

                    // The selection is replaced by the current pointers, so the next move measures
                    // its spread change from here.
                    selection = new RectF(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }
    //endregion


}//class
