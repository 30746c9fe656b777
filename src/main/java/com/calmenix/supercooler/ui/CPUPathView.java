/*
 * Draws an animated, scrolling temperature chart: six horizontal grid lines labelled with the
 * current lower and upper bound, a gradient-filled curve, tick marks and a clock label. start()
 * builds a nine-point Bézier intro curve, samples it into destPoints and traces it twelve samples
 * per frame through a loop between the Handler and onDraw. A repeating cycle follows. The shift
 * animator slides every sample left by a seventh of the width, its end listener builds a short
 * Bézier segment toward the oldest reading queued by setTemperature, and the sweep animator
 * samples that segment into the column between five and six sevenths of the width. When a reading
 * leaves the five-degree band, the band moves by whole degrees and the offset animator first
 * slides the drawn curve vertically to match. After each sweep a marker bitmap is drawn on the
 * newest sample and the next shift starts 500 ms later, until stop() sets the STOP state that the
 * animator listeners check.
 */
package com.calmenix.supercooler.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.google.firebase.crash.FirebaseCrash;
import com.calmenix.supercooler.R;
import com.calmenix.supercooler.utils.Logger;
import com.calmenix.supercooler.utils.TemperatureUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Vertical mapping used throughout: a temperature T sits at y = (upperTemp − T) · (chartHeight /
 * 6) + chartHeight / 6. So upperTemp lands on the top grid line and lowerTemp = upperTemp − 5
 * lands on the bottom line at chartHeight; with chartHeight 600, one degree is 100 px.
 */
public class CPUPathView extends View {
    private static final int[] fillColors = {0xCCFFD5BB, 0x66FFE9DB};
    private static final float[] fillPositions = {0, 1};
    private static final int[] strokeColors = {0x00C7A4, 0xffffffff};
    private static final float[] strokePositions = {0, 1};
    private Paint gridPaint;
    private Shader fillShader;
    private LinearGradient curveShader;
    private Paint fillPaint;
    private Paint curvePaint;
    private Paint labelPaint;
    private Paint defaultPaint;
    private Paint timePaint;
    private int centerX;
    private int chartHeight;
    /**
     * Pixel distance the whole curve moves when the band shifts: chartHeight / 6 per degree times
     * tempShift, negative when the band moves down.
     */
    float heightStep;
    /**
     * Current horizontal displacement from the shift animator, from 0 up to viewWidth / 7.
     */
    int shiftOffset;
    /**
     * Control points of the Bézier segment being drawn: nine during the intro, otherwise rebuilt
     * by the shift end listener for each new reading.
     */
    private List<PointF> targetPoints;
    private ValueAnimator sweepAnimator;
    /**
     * Set when a sweep ends; the next onDraw clears it, draws the marker and schedules the next
     * shift, so each sweep end leads to at most one shift.
     */
    private boolean pendingFill = false;
    /**
     * Initial sweep duration in ms, set by start(); being static, it is shared by every instance.
     */
    private static int pathDuration;
    private float animFraction;
    /**
     * Sampled on-screen points that onDraw fills and strokes once the intro trace is over; the
     * animators append to them, move them and trim them.
     */
    private ArrayList<PointF> destPoints;
    /**
     * False until the first sweep ends. While false, the sweep keeps every sample left of six
     * sevenths of the width; afterwards it keeps only those between five and six sevenths.
     */
    private boolean sweepDone = false;
    /**
     * Top of the five-degree band shown by the chart; together with lowerTemp it moves by whole
     * degrees when a queued reading leaves the band, and start() resets the pair to 35..40.
     */
    private int upperTemp = 40;
    private int lowerTemp = 35;
    private boolean fahrenheit;
    private int viewWidth;
    private int viewHeight;
    /**
     * Queue of readings: setTemperature appends, and the shift end listener plots index 0 and
     * peeks at index 1.
     */
    private ArrayList<Float> temperatures;
    private Random random;
    /**
     * Snapshot of destPoints taken before a shift; the shift animator recomputes every destPoints
     * x from it, so repeated updates do not pile up offsets.
     */
    private ArrayList<PointF>tempPoints;
    /**
     * Whole degrees the band moved for the last out-of-range reading.
     */
    private int tempShift=0;
    /**
     * Extra y added to every sample while drawing; the offset animator animates it, then bakes it
     * into destPoints and sets it back to 0.
     */
    private float verticalOffset=0;
    private ValueAnimator offsetAnimator;
    private ValueAnimator shiftAnimator;
    /**
     * START after start(), PATH once the first sweep ends, STOP after stop(). STOP makes the
     * animator listeners return early, and PATH is required before a delayed shift message acts.
     */
    private AnimState state= AnimState.START;
    /**
     * Screen y of the reading being plotted, taken from the class-level mapping.
     */
    private Float targetY;
    /**
     * Bound to the looper of the thread that creates the view. Message 100 advances the intro
     * trace; message 1 starts the next shift after the marker pause.
     */
    private Handler handler =new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 100:
                    // Ignored once the trace has finished, so a stray message 100 after the intro
                    // does nothing.
                    if (drawingPath) {
                        drawIndex = drawIndex + stepSize;
                        // Past the end: the trace loop stops and the shift animator takes over,
                        // with DRAW_FILL marking the hand-over.
                        if (drawIndex >= destPoints.size()) {
                            removeMessages(100);
                            drawIndex = 0;
                            stateFlags = stateFlags & ~DRAW_PATH_COMPLETE;
                            stateFlags = stateFlags & ~DRAW_ALL_COMPLETE;
                            stateFlags = stateFlags | DRAW_FILL;
                            drawingPath = false;
                            // Gives the shift animator its base positions; its first update reads
                            // this list.
                            tempPoints = copyPoints(destPoints);
                            if (shiftAnimator!=null){
                                shiftAnimator.start();
                            }
                        } else {
                            // Clamp so the final sample is always shown. With 1001 samples, a step
                            // landing on 996 is pushed to the last index, 1000, because the
                            // following step (1008) would overshoot; the next message reaches 1012
                            // and ends the trace.
                            if ((drawIndex != (destPoints.size() - 1)) && ((drawIndex + stepSize) >= destPoints.size())) {
                                drawIndex = destPoints.size() - 1;
                            }
                            // The next onDraw extends mPath with a line to this sample.
                            mBezierPoint = new PointF(destPoints.get(drawIndex).x, destPoints.get(drawIndex).y);
                            if (drawIndex == (destPoints.size() - 1)) {
                                stateFlags = stateFlags | DRAW_ALL_COMPLETE;
                            }
                            // invalidate drives onDraw, which re-posts message 100, so the two
                            // form a loop of one step per frame.
                            invalidate();
                        }
                    }

                    break;
                case 1:
                    // Acts only in PATH, so a delayed message left over from before stop() or a
                    // restart (STOP or START) is dropped.
                    if (state==AnimState.PATH) {
                        // Fresh snapshot that includes the segment the sweep just appended.
                        tempPoints=copyPoints(destPoints);
                        if (shiftAnimator!=null) {
                            shiftAnimator.start();
                        }
                    }
                    break;
            }
        }
    };
    private Paint markerPaint=null;
    /**
     * True from start() until the intro trace ends; while true, onDraw strokes the growing mPath
     * instead of the full chart.
     */
    private boolean drawingPath = false;

    enum AnimState{
        STOP, START, PATH, HORIZONTAL, VERTICAL,
    }

    private SimpleDateFormat timeFormat;
    private Date currentTime;
    private int bitmapHeight;
    private int bitmapWidth;
    private Bitmap pointBitmap;
    private float currentTemperature;
    /**
     * Index into destPoints of the last traced sample.
     */
    private int drawIndex = 0;
    /**
     * Samples advanced per Handler message during the intro trace.
     */
    private int stepSize = 12;
    private PointF mBezierPoint = null;
    /**
     * Polyline of the intro trace, grown by one line per onDraw.
     */
    private Path mPath = null;

    /**
     * Bits kept in stateFlags: start() sets PATH_COMPLETE and clears FILL; the trace sets
     * ALL_COMPLETE on the last sample and, at its end, clears both and sets FILL.
     */
    private static final int DRAW_PATH_COMPLETE = 0x0002;
    private static final int DRAW_ALL_COMPLETE = 0x0004;
    private static final int DRAW_FILL = 0x0001;
    private int stateFlags;

    /**
     * Paints and the marker bitmap are created here; sizes only become known in onSizeChanged or
     * through the fallback in start().
     */
    public CPUPathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }
    /**
     * De Casteljau recursion. `degree` is the curve's degree, and targetPoints must hold indices
     * index..index+degree. Each level doubles the calls, so 9 control points cost 2^8 = 256 linear
     * blends per coordinate and per t.
     */
    private float bezierX(int degree, int index, float t) {
        // The base case blends neighbours index and index + 1, so degree must be at least 1: a
        // single control point (degree 0) would recurse past this case without end.
        if (degree == 1) {
            return (1 - t) * targetPoints.get(index).x + t * targetPoints.get(index + 1).x;
        } else {
            return (1 - t) * bezierX(degree - 1, index, t) + t * bezierX(degree - 1, index + 1, t);
        }
    }
    /**
     * Deep copy: every PointF is new, so setting x or y on the result leaves src unchanged; the
     * shift animator relies on this when it rewrites destPoints from tempPoints.
     */
    private ArrayList<PointF> copyPoints(List<PointF> src) {
        ArrayList<PointF> res = new ArrayList<>();
        for(int i = 0 ; i< src.size(); i++){
            PointF point1 = src.get(i);
            PointF point2 = new PointF(point1.x, point1.y);
            res.add(point2);
        }
        return res;
    }

    /**
     * Horizontal lines at k · (chartHeight / 6) for k = 1..5, plus one at chartHeight. The
     * division truncates first, so with chartHeight 605 the lines sit at 100, 200, 300, 400, 500
     * and 605.
     */
    private void drawGrid(Canvas canvas) {
        canvas.drawLine(0, chartHeight , viewWidth, chartHeight , gridPaint);
        canvas.drawLine(0, chartHeight / 6 * 5 , viewWidth, chartHeight/ 6 * 5 , gridPaint);
        canvas.drawLine(0, chartHeight / 6 * 4 , viewWidth, chartHeight/ 6 * 4 , gridPaint);
        canvas.drawLine(0, chartHeight / 6 * 3 , viewWidth, chartHeight/ 6 * 3 , gridPaint);
        canvas.drawLine(0, chartHeight / 6 * 2 , viewWidth, chartHeight/ 6 * 2 , gridPaint);
        canvas.drawLine(0, chartHeight / 6 * 1, viewWidth, chartHeight / 6 * 1, gridPaint);

        // Labels are right-aligned at the right edge and lifted chartHeight / 21 above the bottom
        // and top lines; in Fahrenheit mode the stored bounds are converted only for display.
        if (fahrenheit) {
            canvas.drawText(TemperatureUtils.toFahrenheit((float) lowerTemp)+ "˚F", viewWidth, chartHeight - chartHeight / 21, labelPaint);
            canvas.drawText(TemperatureUtils.toFahrenheit((float) upperTemp)+ "˚F", viewWidth, chartHeight / 6 * 1 - chartHeight / 21, labelPaint);
        } else {
            canvas.drawText(lowerTemp + "˚C", viewWidth, chartHeight - chartHeight / 21, labelPaint);
            canvas.drawText(upperTemp + "˚C", viewWidth, chartHeight / 6 * 1 - chartHeight / 21, labelPaint);
        }
        // Six tick marks at k/7 of the width hang chartHeight / 15 below the chart; the sixth
        // marks the column where new samples end and under which the clock is centred.
        canvas.drawLine(viewWidth/7*1 , chartHeight , viewWidth/7*1, chartHeight + chartHeight / 15,gridPaint);
        canvas.drawLine(viewWidth/7*2 , chartHeight , viewWidth/7*2, chartHeight + chartHeight / 15,gridPaint);
        canvas.drawLine(viewWidth/7*3 , chartHeight , viewWidth/7*3, chartHeight + chartHeight / 15,gridPaint);
        canvas.drawLine(viewWidth/7*4 , chartHeight , viewWidth/7*4, chartHeight + chartHeight / 15,gridPaint);
        canvas.drawLine(viewWidth/7*5 , chartHeight , viewWidth/7*5, chartHeight + chartHeight / 15,gridPaint);
        canvas.drawLine(viewWidth/7*6 , chartHeight , viewWidth/7*6, chartHeight + chartHeight / 15,gridPaint);
    }


    /**
     * The fill is drawn before the stroke so the line stays on top. Any exception while drawing is
     * reported through FirebaseCrash with sweepDone and the sample count, and the frame still goes
     * on to draw the clock and grid.
     */
    private void drawChart(Canvas canvas, List<PointF> list) {
        try {
            drawFill(canvas, list);
            drawCurve(canvas, list);
        }catch (Exception e){
            if (destPoints!=null){
                FirebaseCrash.report(new Exception("onAnimationEnd bug 329 line "+" Isonce"+sweepDone +"destPoints "+destPoints.size()));
            }else {
                FirebaseCrash.report(new Exception("onAnimationEnd bug 329 line "+" Isonce"+sweepDone +"destPoints "+"null"));
            }
            resetState();
        }
    }

    private void resetState() {

    }

    /**
     * Centres the marker bitmap on the newest destPoints sample; draws nothing when destPoints is
     * empty.
     */
    private void drawPoint(Canvas canvas, List<PointF> list, int color) {
        if (destPoints.size()>0) {
            float bx = destPoints.get(destPoints.size() - 1).x - bitmapWidth / 2;
            float by = destPoints.get(destPoints.size() - 1).y - bitmapHeight / 2;
            Logger.log("CPUPathView", "drawPoint: x" + bx + "y" + by);
            canvas.drawBitmap(pointBitmap, bx, by, new Paint());
        }
    }

    /**
     * Same recursion as bezierX, applied to y.
     */
    private float bezierY(int degree, int index, float t) {
        if (degree == 1) {
            return (1 - t) * targetPoints.get(index).y + t * targetPoints.get(index + 1).y;
        } else {
            return (1 - t) * bezierY(degree - 1, index, t) + t * bezierY(degree - 1, index + 1, t);
        }
    }
    /**
     * Strokes quadratic pieces from the samples after the first, taken in pairs as control point
     * and end point; with five samples, the pieces use samples 1–2 and 3–4. verticalOffset is
     * added to every y so the stroke moves with the fill.
     */
    private void drawCurve(Canvas canvas, List<PointF> points) {
        Path curvePath = new Path();
        PointF startPoint;
        startPoint = points.get(0);
        curvePath.moveTo(startPoint.x, startPoint.y + verticalOffset);

        for (int i = 1; i < points.size() - 1; i = i + 2) {
            PointF p1 = points.get(i);
            PointF p2 = points.get(i + 1);
            curvePath.quadTo(p1.x, p1.y + verticalOffset, p2.x, p2.y + verticalOffset);
        }
        canvas.drawPath(curvePath, curvePaint);
    }

    /**
     * Outlines the area under the samples: up the left edge at x = 0 to the first sample's height,
     * along every sample, then down to the bottom line at the last sample's x. FILL style closes
     * the shape back to the start.
     */
    private void drawFill(Canvas canvas, List<PointF> points) {
        Path filledPath = new Path();
        filledPath.moveTo(0, chartHeight);
        filledPath.lineTo(0, points.get(0).y + verticalOffset);
        for (int i = 1; i < points.size(); i++) {
            PointF p = points.get(i);
            filledPath.lineTo(p.x, p.y + verticalOffset);
        }
        filledPath.lineTo(points.get(points.size() - 1).x, chartHeight);

        canvas.drawPath(filledPath, fillPaint);
    }

    private void initPaints() {

        // Sizes are tuned for density 1.5; on a density-3 screen the factor is 2, so the curve
        // stroke is 12 px and the labels 40 px.
        float densityScale = getResources().getDisplayMetrics().density / 1.5f;

        random=new Random();
        defaultPaint = new Paint();
        defaultPaint.setAntiAlias(true);
        defaultPaint.setStrokeWidth(10f);
        defaultPaint.setTextSize(60f);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(getResources().getColor(R.color.datum_line_color));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1 * densityScale);

        // Paint for filled-in region under curve.
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setDither(true);
        fillPaint.setFilterBitmap(true);
        fillPaint.setStyle(Paint.Style.FILL);

        // Paint for curve stroke.
        curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        curvePaint.setDither(true);
        curvePaint.setFilterBitmap(true);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeCap(Paint.Cap.ROUND);
        curvePaint.setStrokeJoin(Paint.Join.ROUND);
        curvePaint.setStrokeWidth(6f * densityScale);
        // A 200 px corner radius rounds the joins between the quadratic pieces into a smoother
        // line.
        CornerPathEffect cornerPathEffect = new CornerPathEffect(200);
        curvePaint.setPathEffect(cornerPathEffect);

        // Paint for labels along axes.
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        labelPaint.setTextSize(20f * densityScale);
        labelPaint.setColor(getResources().getColor(R.color. text_color));

        timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timePaint.setTextAlign(Paint.Align.CENTER);
        timePaint.setTextSize(18f * densityScale);
        timePaint.setColor(getResources().getColor(R.color.text_color));

        markerPaint = new Paint();
        markerPaint.setColor(Color.RED);
        markerPaint.setStrokeWidth(10.0f);// 设置画笔宽度
        markerPaint.setStyle(Paint.Style.STROKE);// 设置绘图风格
        markerPaint.setAntiAlias(true);// 设置抗锯齿

        // Width and height are cached so drawPoint can centre the bitmap on a sample.
        pointBitmap= BitmapFactory.decodeResource(getResources(), R.mipmap.line_view_circle);
        bitmapHeight=pointBitmap.getHeight();
        bitmapWidth=pointBitmap.getWidth();
        // Formats only the clock label drawn under the sixth tick.
        timeFormat = new SimpleDateFormat("HH:mm:ss");
    }
    /**
     * Queues a reading and returns the oldest queued value. The reading is first folded toward the
     * band and then toward the previous reading, so consecutive queued values differ by about half
     * a degree at most.
     */
    public float setTemperature(float temperature, boolean isFahrenheit) {
        fahrenheit = isFahrenheit;
        // Keeps at most two older readings, so the queue holds three after the append.
        if (temperatures!=null){
            while (temperatures.size()>2){
                temperatures.remove(0);
            }
        }else {
            // First call before start(): the queue is seeded with the same 37.5 that start() uses.
            temperatures=new ArrayList<>();
            temperatures.add(37.5f);
        }
        // Steps of one degree pull the reading into [lowerTemp − 1, upperTemp + 1]; with upperTemp
        // 40, 43.2 becomes 42.2, then 41.2, then 40.2.
        while (temperature>upperTemp+1){
            temperature=temperature-1;
        }
        while (temperature<lowerTemp-1){
            temperature=temperature+1;
        }
        // currentTemperature becomes the newest queued value, which is the reference for the
        // half-degree limit; the queue is never empty here.
        if(temperatures.size()!=0){
            currentTemperature=temperatures.get(temperatures.size()-1);
        }
        // Moves the reading toward that reference in half-degree steps until it is within 0.5;
        // from 40.2 against 37.5 it goes 39.7, 39.2, 38.7, 38.2 and stops at 37.7.
        while(Math.abs(currentTemperature-temperature)>0.5f){
            if(currentTemperature>temperature){
                temperature=temperature+0.5f;
            }else {
                temperature=temperature-0.5f;
            }

        }
        Logger.log("CPUPathView", "setTemperature: newestTemperature"+temperature);
        // Rounds to one decimal: Math.round on a float returns an int, which is cast back to float
        // before dividing by 10, so 37.66 becomes 37.7.
        temperatures.add((float)Math.round(temperature*10)/10);
        // The head is the next value the shift end listener will plot, not the one just added.
        return temperatures.get(0);
    }

    /**
     * Iterative De Casteljau: each round replaces point j by the blend of j and j + 1, so after
     * length − 1 rounds index 0 holds the curve point. With (0,0), (2,4), (4,0) and t = 0.5, the
     * rounds give (1,2), (3,2) and then (2,2).
     */
    public PointF computeBezierPoint(float t,List<PointF>points) {
        //每一次运算都在改变数组的值,为防止修改原list,做次clone
        List<PointF> list = copyPoints(points);
        int length = list.size();
        // The last round (i = length) runs no inner steps.
        for (int i = 1; i <= length; i++) {
            for (int j = 0; j < length - i; j++) {
                list.get(j).x = (1 - t) * list.get(j).x + t * list.get(j + 1).x;
                list.get(j).y = (1 - t) * list.get(j).y + t * list.get(j + 1).y;
            }
        }
        // An empty list yields (0, 0).
        return list.size() > 0 ? list.get(0) : new PointF();
    }

    /**
     * Resets all state and runs the intro. stop() comes first, and only then are the flags reset,
     * because cancelling can fire end listeners that set sweepDone and pendingFill.
     */
    public void start() {
        stop();
        drawingPath = true;
        pendingFill = false;
        sweepDone = false;
        state = AnimState.START;
        verticalOffset=0;
        if (temperatures!=null){
            temperatures.clear();
        }else {
            temperatures=new ArrayList<>();
        }
        temperatures.add(37.5f);
        if (tempPoints!=null) {
            tempPoints.clear();
        }
        if (targetPoints!=null){
            targetPoints.clear();
        }else {
            targetPoints=new ArrayList<>();
        }
        if (destPoints!=null){
            destPoints.clear();
        }else {
            destPoints=new ArrayList<>();
        }

        lowerTemp =35;
        upperTemp =40;
        if (random==null){
            random=new Random();
        }
        // Before layout, falls back to the display width and the path_height dimension, using the
        // same chartHeight rule as onSizeChanged.
        if (viewWidth==0) {
            viewWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            viewHeight=getResources().getDimensionPixelSize(R.dimen.path_height);
            chartHeight = viewHeight - viewHeight/8;
        }
        // Nine control points spread across the width, each with random downward jitter of up to a
        // fifth of the view height. viewHeight must be at least 5, or nextInt rejects the bound.
        targetPoints.add(new PointF(0,  chartHeight - chartHeight / 6));
        targetPoints.add(new PointF(viewWidth /9*1,  chartHeight - chartHeight / 6+random.nextInt(viewHeight/5)));
        targetPoints.add(new PointF(viewWidth /9*2,  chartHeight - chartHeight / 6*2+random.nextInt(viewHeight/5)));
        targetPoints.add(new PointF(viewWidth /9*3,  chartHeight - chartHeight / 6*3+random.nextInt(viewHeight/5)));
        // This point lies above the chart top; as an interior control point it only pulls the
        // curve upward, since a Bézier curve passes through its first and last control points
        // only.
        targetPoints.add(new PointF(viewWidth /9*5,  chartHeight - chartHeight / 6*7+random.nextInt(viewHeight/5)));
        targetPoints.add(new PointF(viewWidth /9*5,  chartHeight - chartHeight / 6*3+random.nextInt(viewHeight/5)));
        targetPoints.add(new PointF(viewWidth /9*6,  chartHeight - chartHeight / 6*1+random.nextInt(viewHeight/5)));
        targetPoints.add(new PointF(viewWidth /9*7,  chartHeight - chartHeight / 6*3+random.nextInt(viewHeight/5)));
        targetPoints.add(new PointF(viewWidth /9*8,  chartHeight - chartHeight / 6*3+random.nextInt(viewHeight/5)));
        currentTemperature=37.5f;
        pathDuration=4000;
        mPath = new Path();
        mBezierPoint = null;
        mPath.reset();
        // The trace starts at the first control point, which the curve passes through at t = 0.
        mBezierPoint=targetPoints.get(0);
        mPath.moveTo(mBezierPoint.x, mBezierPoint.y);
        // Samples the whole nine-point curve that the Handler loop then traces.
        destPoints=buildCurvePoints();
        stateFlags &= ~DRAW_FILL;
        stateFlags |= DRAW_PATH_COMPLETE;
        invalidate();
        // Starts the Handler/onDraw trace loop; removing first keeps only one message 100 pending.
        handler.removeMessages(100);
        handler.sendEmptyMessage(100);
        // Both animators are created but not started: the end of the trace starts the shift, and
        // the shift end starts the sweep or the offset. They read viewWidth and chartHeight, so
        // sizes must be set by now.
        createSweepAnimator();
        createShiftAnimator();
    }

    /**
     * Samples t from 0 in steps of 0.001 while t ≤ 1. Float accumulation means the last t may fall
     * just short of 1, so there are about a thousand points, each running the full recursion for x
     * and for y.
     */
    private ArrayList<PointF> buildCurvePoints(){
        ArrayList<PointF> res=new ArrayList<>();
        float step=0.001f;
        for(float t=0; t<=1;t=t+step){
            float x= bezierX(targetPoints.size()-1,0,t);
            float y=bezierY(targetPoints.size()-1,0,t);
            res.add(new PointF(x,y));
        }
        return res;
    }

    /**
     * Both gradients run vertically from y = 30 to chartHeight and clamp beyond. The fill's end
     * colour has a zero alpha byte, so the area fades out toward the bottom line.
     */
    public void updateGradients() {
        fillShader = new LinearGradient(0, 30, 0, chartHeight, 0x992DCAFF, 0x4A76FF, Shader.TileMode.CLAMP);
        fillPaint.setShader(fillShader);
        curveShader = new LinearGradient(0, 30, 0, chartHeight, 0xFF33FFBE, 0xFF22CAFF, Shader.TileMode.CLAMP);
        curvePaint.setShader(curveShader);
    }

    /**
     * STOP is set before cancelling, because cancel() and end() call the end listeners, which
     * check STOP and then skip scheduling further work.
     */
    public void stop(){
        state = AnimState.STOP;
        if (sweepAnimator != null) {
            sweepAnimator.cancel();
            sweepAnimator.end();
            sweepAnimator = null;
        }
        if (offsetAnimator != null) {
            offsetAnimator.cancel();
            offsetAnimator.end();
            offsetAnimator = null;
        }
        if (shiftAnimator != null) {
            shiftAnimator.cancel();
            shiftAnimator.end();
            shiftAnimator = null;
        }
    }

    public void restart() {
        start();
    }

    /**
     * Runs one segment: the animated fraction walks 0..1 linearly, and each frame appends the
     * Bézier point of targetPoints at that t to destPoints. Only the fraction is read, so the
     * 0..100 range has no effect.
     */
    public void createSweepAnimator() {
        sweepAnimator = ValueAnimator.ofFloat(0, 100);
        sweepAnimator.setInterpolator(new LinearInterpolator());
        sweepAnimator.setDuration(pathDuration);
        updateGradients();
        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (state == AnimState.STOP) {
                    return;
                }

                PointF point;
                animFraction = animation.getAnimatedFraction();
                try {
                    point = computeBezierPoint(animFraction, targetPoints);
                    // Keeps samples left of six sevenths of the width and, after the first sweep,
                    // right of five sevenths. With width 1080 that means 770 < x < 924, which
                    // drops the segment's start (the previous end, now shifted left) and anything
                    // at or past the sixth tick.
                    if ((point.x < viewWidth / 7 * 6) && ((point.x > viewWidth / 7 * 5) || sweepDone == false) && (state != AnimState.STOP)) {
                        destPoints.add(point);
                        invalidate();
                    }
                }catch (Exception e){
                    if (targetPoints!=null){
                        FirebaseCrash.report(new Exception("onAnimationEnd bug 458 line " +" points.size()"+targetPoints.size()));
                    }else {
                        FirebaseCrash.report(new Exception("onAnimationEnd bug 458 line " +" points.size()"+" is null"));
                    }
                    resetState();
                }

            }
        });

        sweepAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Set even when stopping, which is why start() resets it after calling stop().
                sweepDone = true;
                if (state == AnimState.STOP) {
                    pendingFill = false;
                } else {
                    // The next onDraw draws the marker and schedules the following shift.
                    pendingFill = true;
                    state = AnimState.PATH;
                    invalidate();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    /**
     * Moves the drawn curve by heightStep over 200 ms through verticalOffset. It then bakes the
     * offset into the samples and runs the sweep, whose first control point was already placed at
     * the baked position.
     */
    public void createOffsetAnimator() {
        // The end value is captured here, so this must be created after heightStep is set for the
        // current band move.
        offsetAnimator = ValueAnimator.ofFloat(0, heightStep);
        offsetAnimator.setInterpolator(new LinearInterpolator());
        offsetAnimator.setDuration(200);
        offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (state == AnimState.STOP) {
                    return;
                }
                float value = (float)animation.getAnimatedValue();
                verticalOffset= value;
                invalidate();
            }
        });

        offsetAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                if (state!=AnimState.STOP) {
                    // Bake the animated offset into the points, then continue the sweep.
                    for (int i = 0; i < destPoints.size(); i++) {
                        destPoints.get(i).y = destPoints.get(i).y + verticalOffset;
                    }
                    verticalOffset = 0;
                    invalidate();
                    sweepAnimator.setDuration(400);
                    sweepAnimator.start();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {

            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    /**
     * Slides every sample left by viewWidth / 7, one tick spacing, over 400 ms, freeing the column
     * for the next segment.
     */
    public void createShiftAnimator() {
        // The width is read at creation; start() builds this animator, so a later resize keeps the
        // old distance until the next start().
        shiftAnimator = ValueAnimator.ofInt(0,viewWidth/7);
        shiftAnimator.setInterpolator(new LinearInterpolator());
        shiftAnimator.setDuration(400);
        shiftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (state == AnimState.STOP) {
                    return;
                }
                shiftOffset = (int)animation.getAnimatedValue();
                try {
                    // Uses absolute positions from the snapshot rather than increments, so the
                    // result depends only on shiftOffset. tempPoints must not be longer than
                    // destPoints, otherwise the set throws and is reported.
                    for (int i = 0; i < tempPoints.size(); i++) {
                        float x = tempPoints.get(i).x - shiftOffset;
                        destPoints.get(i).set(x, tempPoints.get(i).y);

                    }
                }catch (Exception e){
                    if (destPoints!=null&&tempPoints!=null){
                        FirebaseCrash.report(new Exception("onAnimationEnd bug 599 line "+"destPoints"+destPoints.size()+"mTempDestPoints"+tempPoints.size()));
                    }
                    resetState();
                }
                invalidate();
            }
        });
        shiftAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Drops leading samples that scrolled past the left edge, then plans the next
                // segment from the oldest queued reading.
                if (state!=AnimState.STOP) {
                    try {
                        if (destPoints != null) {
                            while (destPoints.size() > 0&&destPoints.get(0).x<0){
                               destPoints.remove(0);
                            }
                        }
                    }catch (Exception e){
                        FirebaseCrash.report(new Exception("onAnimationEnd bug 636 line"+destPoints.size()));
                        if (destPoints == null) {
                            destPoints= new ArrayList<>();
                        }
                    }
                    targetPoints.clear();
                    // Nothing queued: the current temperature is repeated so the curve keeps
                    // advancing.
                    if (temperatures.size()==0){
                        temperatures.add(currentTemperature);
                    }
                    try {
                        // Above the band: the band shifts up by whole degrees. With upperTemp 40
                        // and a reading of 41.3, tempShift is (int) 1.3 + 1 = 2, the band becomes
                        // 37..42, heightStep is 200 px with chartHeight 600, and targetY = (42 −
                        // 41.3) · 100 + 100 = 170.
                        if (temperatures.get(0) > upperTemp) {
                            try {
                                tempPoints = copyPoints(destPoints);
                                tempShift = (int) (temperatures.get(0) - upperTemp) + 1;
                                upperTemp = upperTemp + tempShift;
                                lowerTemp = lowerTemp + tempShift;
                                heightStep = chartHeight / 6 * tempShift;
                                createOffsetAnimator();
                                try {
                                    if (destPoints.size()!=0){
                                        // The segment starts where the last sample will be once
                                        // the offset is baked in (y + heightStep).
                                        targetPoints.add(new PointF(destPoints.get(destPoints.size() - 1).x, destPoints.get(destPoints.size() - 1).y + heightStep));
                                    }
                                }catch (Exception e){
                                    FirebaseCrash.report(new Exception("onAnimationEnd bug 665 line"+state+"destPoints"+destPoints.size()));
                                }
                                targetY = (upperTemp - temperatures.get(0)) * (chartHeight / 6) + chartHeight / 6;
                                // Two control points sit just left of the six-sevenths column,
                                // jittered up to a tenth of the view height above targetY,
                                // followed by targetY itself at the tick.
                                targetPoints.add(new PointF(viewWidth / 7 * 6 - viewWidth / 21, targetY-random.nextInt(viewHeight/10)));
                                targetPoints.add(new PointF(viewWidth / 7 * 6 - viewWidth / 11, targetY-random.nextInt(viewHeight/10)));
                                targetPoints.add(new PointF(viewWidth / 7 * 6, targetY));
                            }catch (Exception e){
                                FirebaseCrash.report(new Exception("onAnimationEnd bug 675 line"+state+"destPoints"+destPoints.size()));
                            }
                            // If a newer reading is waiting, a control point at the right edge
                            // bends the segment toward it; samples past six sevenths are dropped
                            // by the sweep filter.
                            if (temperatures.size()>1) {
                                float y = (upperTemp - temperatures.get(1)) * (chartHeight / 6) + chartHeight / 6;
                                targetPoints.add(new PointF(viewWidth / 7 * 7, y));
                            }
                            // The offset end listener starts the sweep.
                            offsetAnimator.start();
                        } else if (temperatures.get(0)<lowerTemp) {
                            try {
                                tempPoints = copyPoints(destPoints);
                                tempShift=(int) (temperatures.get(0)-lowerTemp) - 1;
                                upperTemp = upperTemp + tempShift;
                                lowerTemp =  lowerTemp + tempShift;
                                heightStep = chartHeight / 6 *tempShift;
                                createOffsetAnimator();
                                try {
                                    if (destPoints.size() != 0) {
                                        targetPoints.add(new PointF(destPoints.get(destPoints.size() - 1).x, destPoints.get(destPoints.size() - 1).y + heightStep));
                                    }
                                }catch (Exception e){
                                    FirebaseCrash.report(new Exception("onAnimationEnd bug 700 line"+state+"destPoints"+destPoints.size()));
                                }
                                targetY = (upperTemp - temperatures.get(0)) * (chartHeight / 6) + chartHeight / 6;
                                targetPoints.add(new PointF(viewWidth / 7 * 6 - viewWidth / 21,  targetY+random.nextInt(viewHeight/10)));
                                targetPoints.add(new PointF(viewWidth / 7 * 6 - viewWidth / 11, targetY-random.nextInt(viewHeight/10)));
                                targetPoints.add(new PointF(viewWidth / 7 * 6, targetY));
                            }catch (Exception e){
                                FirebaseCrash.report(new Exception("onAnimationEnd bug 698 line"+state+"destPoints"+destPoints.size()));
                            }
                            if (temperatures.size()>1) {
                                float y = (upperTemp - temperatures.get(1)) * (chartHeight / 6) + chartHeight / 6;
                                targetPoints.add(new PointF(viewWidth / 7 * 7, y));
                            }
                            offsetAnimator.start();
                        } else {
                            try {
                                // With no samples left, the segment has only the control points
                                // near the column; otherwise it starts at the last sample.
                                if (destPoints.size() == 0) {
                                    targetY = (upperTemp - temperatures.get(0)) * (chartHeight / 6) + chartHeight / 6;
                                    targetPoints.add(new PointF(viewWidth / 7 * 6 - viewWidth / 21, targetY-random.nextInt(viewHeight/10)));
                                    targetPoints.add(new PointF(viewWidth / 7 * 6 - viewWidth / 11, targetY-random.nextInt(viewHeight/10)));
                                } else {
                                    targetPoints.add(new PointF(destPoints.get(destPoints.size() - 1).x, destPoints.get(destPoints.size() - 1).y));
                                    targetY = (upperTemp - temperatures.get(0)) * (chartHeight / 6) + chartHeight / 6;
                                    // When the last sample sits below the target on screen (larger
                                    // y), the first control point is jittered downward instead of
                                    // upward.
                                    if (destPoints.get(destPoints.size() - 1).y>targetY) {
                                        targetPoints.add(new PointF(viewWidth / 7 * 6 - viewWidth / 21, targetY+random.nextInt(viewHeight/10)));
                                        targetPoints.add(new PointF(viewWidth / 7 * 6 - viewWidth / 11, targetY-random.nextInt(viewHeight/10)));
                                    }else {
                                        targetPoints.add(new PointF(viewWidth / 7 * 6 - viewWidth / 21, targetY-random.nextInt(viewHeight/10)));
                                        targetPoints.add(new PointF(viewWidth / 7 * 6 - viewWidth / 11, targetY-random.nextInt(viewHeight/10)));
                                    }
                                }
                                targetPoints.add(new PointF(viewWidth / 7 * 6, targetY));
                            }catch (Exception e){
                                FirebaseCrash.report(new Exception("onAnimationEnd bug 731 line"+state+"destPoints"+destPoints.size()));
                            }
                            if (temperatures.size()>1) {
                                float y = (upperTemp - temperatures.get(1)) * (chartHeight / 6) + chartHeight / 6;
                                targetPoints.add(new PointF(viewWidth / 7 * 7, y));
                            }
                            sweepAnimator.setDuration(400);
                            sweepAnimator.start();
                        }
                        // Consumes the reading just planned; index 1, if any, becomes the next
                        // target.
                        temperatures.remove(0);
                    }catch (Exception e){
                        FirebaseCrash.report(new Exception("onAnimationEnd bug 745 line"));
                        resetState();
                    }

                }
            }

            @Override
            public void onAnimationStart(Animator animation) {

            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    /**
     * During the intro only the growing mPath is stroked; afterwards destPoints is filled and
     * stroked. The clock and grid are drawn every frame, and a pending marker is drawn last.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (drawingPath) {
            mPath.lineTo(mBezierPoint.x, mBezierPoint.y);
            Logger.log("CPUPathView", "onDraw: mBezierPoint.x"+mBezierPoint.x +"mBezierPoint.y"+mBezierPoint.y);
            canvas.drawPath(mPath, curvePaint);
            // Re-posting here, while the Handler invalidates in turn, keeps the trace advancing
            // once per frame; removing first avoids stacking messages when other redraws occur.
            handler.removeMessages(100);

            handler.sendEmptyMessage(100);
        }else {
            if (destPoints!=null&&destPoints.size()>0) {
                drawChart(canvas, destPoints);
            }
        }
        // The clock label refreshes only when something invalidates the view.
        currentTime = new Date();
        canvas.drawText(timeFormat.format(currentTime),viewWidth/7*6, chartHeight+ chartHeight / 9, timePaint);
        drawGrid(canvas);
        if (pendingFill) {
            pendingFill = false;
            drawPoint(canvas,targetPoints,Color.BLACK);
            Message message=new Message();
            message.what=1;
            // A 500 ms pause with the marker showing before the next shift; message 1 checks for
            // the PATH state when it arrives.
            handler.sendMessageDelayed(message,500);
        }

    }


    /**
     * Records the laid-out size and leaves the bottom eighth below chartHeight for the ticks and
     * the clock; with h = 480, chartHeight is 420.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight=h;
        centerX = 0;
        chartHeight = h - h/8;
        Logger.log("CPUPathView", "onSizeChanged: centerX"+centerX+"centerY"+chartHeight);
        Logger.log("CPUPathView", "onSizeChanged: mWidth"+viewWidth+"mHeight"+viewHeight);
    }



}
