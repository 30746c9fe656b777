/*
 * Animates a scrolling temperature chart on a grid. Points are stored in cell units and scaled by
 * cellWidth and cellHeight only when drawn. After the first size is known, a Handler drives a
 * fixed cycle of animators. Message 3 plays drawAnimator. Message 0 snapshots the points and
 * scrolls everything one cell left. Message 1 picks the next target and, when the target leaves
 * the window, shifts the window 5 degrees with moveAnimator. Message 2 extends the curve one cell
 * right toward the target. Each animator's end posts the next message, so the cycle runs until the
 * view is detached.
 */
package com.calmenix.supercooler.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class LineView2 extends View {

    /**
     * Polyline extended with one lineTo on each onDraw while isDrawing is true; otherwise
     * linePoints is drawn instead.
     */
    Path tailPath;

    /**
     * Sampled curve points in cell units, about 100 per cell along x. extendAnimator appends to
     * this list, and the end of each scroll drops points whose x fell below 0.
     */
    List<PointF> linePoints;
    private Path curvePath;
    private PointF cursorPoint;
    private Paint linePaint;

    List<PointF> pointBuffer;

    private Paint strokePaint;


    /**
     * Static, so every instance shares them; onSizeChanged divides the height by gridRows and the
     * width by gridColumns.
     */
    private static int gridRows=4;
    private static int gridColumns=5;
    private Paint horizontalGridPaint;
    private Paint verticalGridPaint;

    float cellHeight;
    float cellWidth;
    float viewHeight;
    float viewWidth;
    private float halfHeight;

    /**
     * Point the draw animation has reached; the tail path in onDraw follows it, and the end of
     * drawAnimator adds it to peerPoints.
     */
    private PointF currentPoint;

    Random random;
    /**
     * Temperatures to plot next. initData fills it with fixed readings and clears it after
     * building the first curve, and message 1 takes from its head before falling back to a random
     * walk.
     */
    List<Float> temperatureQueue;

    /**
     * Visible window. With temperatureScale at 2 cells per 10 degrees, upper maps to y = 1 and
     * lower to y = 3 cells; message 1 moves both by 5 together.
     */
    private float upperTemperature;
    private float lowerTemperature;
    private float midTemperature;

    /**
     * Net count of window shifts: +1 for each move up, -1 for each move down.
     */
    private int stepCount;
    ValueAnimator drawAnimator;
    LineView2.TemperatureListener temperatureListener;
    private Paint pointPaint;
    /**
     * Copies taken just before shiftAnimator or moveAnimator starts, so each frame offsets from
     * fixed start values instead of compounding on the previous frame. They must be at least as
     * long as the live lists while those animators run.
     */
    List<PointF> mainSnapshot;
    List<PointF> peerSnapshot;
    /**
     * Marker dots in cell units, one per plotted reading, with the last one drawn highlighted.
     * Some entries are the same PointF objects as entries in linePoints.
     */
    private List<PointF> peerPoints;
    private Paint highlightPaint;
    ValueAnimator shiftAnimator;
    ValueAnimator moveAnimator;
    ValueAnimator pulseAnimator;
    /**
     * The highlight circle shrinks from startRadius to endRadius in pulseAnimator; endRadius also
     * sizes the plain dots.
     */
    private float startRadius = 20;
    private float endRadius = 10;
    protected float targetTemperature;
    /**
     * True when the last window shift went down; moveAnimator then moves points up (y minus)
     * instead of down.
     */
    private boolean isCooling;
    ValueAnimator extendAnimator;
    private List<PointF> extendPoints;
    /**
     * Built with the looper of the constructing thread, so every step, and every animator started
     * from a step, runs on that thread.
     */
    Handler stepHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Start of a scroll step: both lists are copied so shiftAnimator can subtract
                    // its fraction from fixed x values.
                    mainSnapshot = copyPoints(linePoints);
                    peerSnapshot = copyPoints(peerPoints);
                    shiftAnimator.start();
                    break;
                case 1:
                    // Queued values come first. Otherwise the last curve point's y is turned back
                    // into a temperature, which inverts temperatureToY for values at or below
                    // upperTemperature, then jittered by up to 0.3. Example: y 2.04 in the 30..40
                    // window gives 40 - 1.04 / 0.2 = 34.8, so the target lands between 34.5 and
                    // 35.1.
                    if (temperatureQueue.size() > 0) {
                        targetTemperature = temperatureQueue.get(0);
                        temperatureQueue.remove(0);
                    } else {
                        targetTemperature = roundValue(upperTemperature
                                - (linePoints.get(linePoints.size() - 1).y - 1) / temperatureScale + getRandom());
                    }
                    mainSnapshot=null;
                    peerSnapshot=null;
                    midTemperature=(upperTemperature+lowerTemperature)/2;
                    // A window move of 5 degrees is exactly one cell at 0.2 cells per degree,
                    // which matches moveAnimator's offset of 1. Example: target 40.2 with window
                    // 30..40 gives window 35..45, and every point moves one cell down. A target
                    // inside the window skips the move and extends at once.
                    if (targetTemperature >= upperTemperature) {
                        upperTemperature = upperTemperature + 5;
                        lowerTemperature = lowerTemperature + 5;
                        isCooling =false;
                        stepCount++;
                        mainSnapshot = copyPoints(linePoints);
                        peerSnapshot=copyPoints(peerPoints);
                        moveAnimator.start();
                    }else if (targetTemperature<=lowerTemperature){
                        isCooling =true;
                        upperTemperature = upperTemperature - 5;
                        lowerTemperature = lowerTemperature - 5;
                        stepCount--;
                        mainSnapshot = copyPoints(linePoints);
                        peerSnapshot=copyPoints(peerPoints);
                        moveAnimator.start();
                    } else{
                        stepHandler.sendEmptyMessage(2);
                    }
                    break;
                case 2:
                    extendPoints=null;
                    // The new segment runs from the last curve point to one cell right of it, at
                    // the target's y in the current window. The scroll has just moved everything
                    // one cell left, so the chart width stays the same.
                    extendPoints=interpolatePoints(linePoints.get(linePoints.size()-1),new PointF(linePoints.get(linePoints.size()-1).x+1,temperatureToY(targetTemperature)));
                    startExtendAnimation(extendPoints);

                    break;
                case 3:
                    // Sent only once, from the first onSizeChanged.
                    drawAnimator.start();

            }
            super.handleMessage(msg);
        }
    };

    private boolean isDrawing = false;

    public LineView2(Context context) {
        super(context);
        init();
    }

    public LineView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both paths keep their earlier lines, so each drawPath call strokes every line added so far.
     * Horizontal lines sit at 0 through gridRows + 1 cell heights. Vertical lines start at one
     * cell width, so none is drawn at x = 0.
     */
    private void drawGrid(Canvas canvas) {

        Path path = new Path();
        Path vPath = new Path();
        for (int i = 0; i <= gridRows + 1; i++) {
            float lineY = cellHeight * i;
            path.moveTo(0, lineY);
            path.lineTo(viewWidth, lineY);
            canvas.drawPath(path, horizontalGridPaint);
        }
        for (int i = 1; i <= gridColumns + 1; i++) {
            float lineX = cellWidth * i;
            vPath.moveTo(lineX, 0);
            vPath.lineTo(lineX, viewHeight);
            canvas.drawPath(vPath, verticalGridPaint);
        }
    }


    /**
     * Draws a white disc 10 px wider than circleRadius with a highlightPaint disc on top;
     * circleRadius follows pulseAnimator.
     */
    private void drawHighlightPoint(Canvas canvas, PointF pointF) {
        canvas.drawCircle(pointF.x * cellWidth, pointF.y * cellHeight, circleRadius + 10, pointPaint);
        canvas.drawCircle(pointF.x * cellWidth, pointF.y * cellHeight, circleRadius, highlightPaint);
    }

    /**
     * Needs at least one point, because get(0) throws on an empty list.
     */
    private void drawCurve(Canvas canvas, List<PointF> points) {
        Path path=new Path();
        PointF startPoint=points.get(0);
        path.moveTo(startPoint.x * cellWidth, startPoint.y * cellHeight);
        for (int i = 1; i <points.size(); i++) {
            PointF to = points.get(i);
            path.lineTo(to.x*cellWidth,to.y*cellHeight);
        }
        canvas.drawPath(path, linePaint);
    }

    /**
     * Appends points over one second, one per animation frame. The index starts at 1 because index
     * 0 equals the current last curve point. Only indices reached on frames are added, so some
     * samples can be skipped or repeated.
     */
    private void startExtendAnimation(final List<PointF> points){
        extendAnimator = ValueAnimator.ofInt(1,points.size()-1).setDuration(1000);
        extendAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value= (int) animation.getAnimatedValue();
                linePoints.add(points.get(value));
                invalidate();
            }
        });
        extendAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Reports the window and the target, rounded to one decimal, as the segment
                // begins; with no listener set, the loop stops with this exception.
                if (temperatureListener == null) {
                    throw new RuntimeException("TemputerListener is null");
                } else {
                    temperatureListener.onTemperatureChanged(upperTemperature, lowerTemperature, roundToDigits(targetTemperature, 1));
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The last appended point, the same object, becomes the newest marker, and then
                // the scroll step begins.
                peerPoints.add(linePoints.get((linePoints.size()-1)));
                invalidate();
                stepHandler.sendEmptyMessage(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        extendAnimator.start();
    }

    /**
     * 温度对应的y坐标
     */
    private float temperatureToY(float temperature) {
        // Takes the distance from upperTemperature, at 0.2 cells per degree, plus one cell of top
        // margin. Example: 34.8 with upper 40 gives 5.2 * 0.2 + 1 = 2.04. Math.abs folds values
        // above upper back downward.
        float temp = Math.abs(upperTemperature - temperature) * temperatureScale + 1;
        Log.i("LineView2", "mYIndexOnPeerTemputer:" + temperatureScale + "temputer:" + temperature +"\ttemp:"+temp);
        return temp;
    }

    /**
     * Deep copy with new PointF objects, so the animators can change the live points while the
     * copy keeps the start values.
     */
    private ArrayList<PointF> copyPoints(List<PointF> points) {
        ArrayList<PointF> snapshot = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            PointF pointF = points.get(i);
            PointF copy = new PointF(pointF.x, pointF.y);
            snapshot.add(copy);
        }
        return snapshot;
    }

    /**
     * The cell sizes taken here from the measured size are replaced in onSizeChanged, which also
     * recomputes temperatureScale.
     */
    private void init() {
        viewHeight=getMeasuredHeight();
        viewWidth=getMeasuredWidth();
        cellHeight=viewHeight/gridColumns;
        cellWidth=viewWidth/gridRows;
        halfHeight=viewHeight/2;
        temperatureQueue=new ArrayList<>();
        random = new Random();
        upperTemperature = 40;
        lowerTemperature = 30;
        // 2 / (40 - 30) = 0.2 cells per degree, so a 10-degree window spans two cells.
        temperatureScale =2/(upperTemperature -lowerTemperature);
        midTemperature =(upperTemperature+lowerTemperature)/2;
        targetTemperature = midTemperature;
        Log.i("LineView2", "init: "+targetTemperature);
        linePoints=new ArrayList<>();
        curvePath=new Path();
        cursorPoint=new PointF();
        linePaint=new Paint();
        pointBuffer = new ArrayList<>();
        tailPath=new Path();
        peerPoints=new ArrayList<>();
        initPaints();
    }

    private void drawPoints(Canvas canvas, List<PointF> points) {
        // Nothing is drawn until peerPoints has entries. The last entry gets the highlight and the
        // rest get plain dots.
        if (peerPoints.size()>0){
            for (int i = 0; i < points.size(); i++) {
                PointF pointF=points.get(i);
                if (i==points.size()-1){
                    drawHighlightPoint(canvas,pointF);
                }else {
                    canvas.drawCircle(pointF.x*cellWidth, pointF.y*cellHeight,pointRadius,pointPaint);
                }
            }
        }
    }
    /**
     * Builds four animators without starting them; onSizeChanged calls this once, and message 3
     * starts the first one. extendAnimator is built anew for each segment.
     */
    private void startAnimations() {
        initShiftAnimator();
        initMoveAnimator();
        initDrawAnimator();
        initPulseAnimator();
    }

    private void initPaints() {
        strokePaint=new Paint ();
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5);
        strokePaint.setAntiAlias(true);
        horizontalGridPaint=new Paint();
        horizontalGridPaint.setStyle(Paint.Style.STROKE);
        horizontalGridPaint.setAlpha(125);
        horizontalGridPaint.setColor(Color.WHITE);
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5, 5}, 1);
        horizontalGridPaint.setPathEffect(effects);
        horizontalGridPaint.setAntiAlias(true);
        verticalGridPaint=new Paint();
        verticalGridPaint.setStyle(Paint.Style.STROKE);
        verticalGridPaint.setAlpha(125);
        verticalGridPaint.setColor(Color.WHITE);
        verticalGridPaint.setAntiAlias(true);
        linePaint=new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(7);
        linePaint.setAntiAlias(true);

        pointPaint=new Paint();
        pointPaint.setColor(Color.WHITE);
        pointPaint.setAntiAlias(true);

        highlightPaint=new Paint();
        highlightPaint.setColor(Color.parseColor("#FF2183FF"));
        highlightPaint.setAntiAlias(true);

    }
    /**
     * Loads the fixed readings and their markers, then joins each pair of consecutive readings
     * with an interpolated segment one cell long. Example: five readings give four segments, with
     * curve points from x = 0 up to about x = 4 and markers at x = 0..4.
     */
    private void initData() {
        if (temperatureQueue != null) {
            loadTemperatures();
        } else {
            temperatureQueue = new ArrayList<>();
            loadTemperatures();

        }
        if (temperatureQueue.size()>0){
            linePoints.clear();
            for (int i = 0; i <temperatureQueue.size() - 1; i++) {
                float startPointTemp =temperatureQueue.get(i );
                float predictTemp =temperatureQueue.get(i +1);
                float startIndexY=temperatureToY(startPointTemp);
                float endIndexY=temperatureToY(predictTemp);
                List<PointF> segmentPoints=interpolatePoints(new PointF(i,startIndexY),new PointF(i+1,endIndexY));
                for (PointF pointF:segmentPoints){
                    this.linePoints.add(pointF);
                }

            }
            currentPoint = new PointF(0, temperatureToY(temperatureQueue.get(0)));
            Log.i("LineView2", "initTemputerData: " + currentPoint.x + "\t" + currentPoint.y);
            if (curvePath!=null){
                curvePath.moveTo(currentPoint.x*cellWidth,currentPoint.y*cellHeight);
            }else {
                curvePath=new Path();
                curvePath.moveTo(currentPoint.x*cellWidth,currentPoint.y*cellHeight);
            }

            // After this clear, every later step takes the random-walk branch in message 1.
            temperatureQueue.clear();

        }

    }



    /**
     * Markers are placed through temperatureToY, so the window and temperatureScale must already
     * be set.
     */
    private void loadTemperatures() {
        temperatureQueue.add(35f);
        temperatureQueue.add(34.8f);
        temperatureQueue.add(39.7f);
        temperatureQueue.add(33.7f);
        temperatureQueue.add(34.2f);
        for (int i = 0; i < temperatureQueue.size(); i++) {
            peerPoints.add(new PointF(i, temperatureToY(temperatureQueue.get(i))));
        }

    }



    private void initDrawAnimator() {
        // The index runs from 1 to the last curve point over two seconds, moving currentPoint
        // along the curve.
        drawAnimator = ValueAnimator.ofInt(1, linePoints.size()-1).setDuration(2000);
        drawAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int indexValue = (int) animation.getAnimatedValue();
                currentPoint = linePoints.get(indexValue);
                invalidate();
            }
        });
        drawAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Appends the point reached, which is a live curve point, as a marker, then hands
                // over to the scroll step.
                isDrawing = false;
                peerPoints.add(currentPoint);
                stepHandler.sendEmptyMessage(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private float getRandom() {
        // Uniform jitter in [-0.3, 0.3) degrees.
        return (float) (Math.random() * 0.6 - 0.3);
    }

    private void initShiftAnimator() {

        // A linear fraction from 0 to 1 scrolls the chart exactly one cell, at an even speed, over
        // one second.
        shiftAnimator = ValueAnimator.ofFloat(0, 1).setDuration(1000);
        shiftAnimator.setInterpolator(new LinearInterpolator());
        shiftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float factor = (float) animation.getAnimatedValue();
                for (int i = 0; i < linePoints.size(); i++) {
                    // x is rounded to two decimals each frame so it stays on the same 0.01 grid as
                    // the sampled points.
                    float xTo = roundValue(mainSnapshot.get(i).x- factor);
                    float yTo=mainSnapshot.get(i).y;
                    linePoints.get(i).set(xTo, yTo);

                }
                for (int j = 0; j < peerPoints.size(); j++) {
                    float xTo = roundValue(peerSnapshot.get(j).x - factor);
                    float yTo=peerSnapshot.get(j).y;
                    peerPoints.get(j).set(xTo, yTo);

                }

                    invalidate();

            }
        });
        shiftAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The highlight pulse runs alongside each scroll.
                pulseAnimator.start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Points that scrolled past the left edge are dropped, which keeps both lists
                // bounded; message 1 then picks the next target.
                mainSnapshot=null;
                        if (linePoints!=null){
                            Iterator<PointF> iterator =linePoints.iterator();
                            while (iterator.hasNext()){
                                PointF pointF=iterator.next();
                                if (pointF.x<0){
                                    iterator.remove();
                                }
                            }
                        }
                        if (peerPoints!=null){
                            Iterator<PointF> peerIterator=peerPoints.iterator();
                            while (peerIterator.hasNext()){
                                PointF pointF=peerIterator.next();
                                if (pointF.x<0){
                                    peerIterator.remove();
                                }
                            }
                        }

                        stepHandler.sendEmptyMessage(1);


            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void initMoveAnimator() {
        moveAnimator=ValueAnimator.ofFloat(0,1).setDuration(1000);
        moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float factor= (float) animation.getAnimatedValue();
                // When the window went down 5 degrees, points move up one cell; otherwise they
                // move down one cell. x is unchanged apart from rounding.
                if (isCooling ){
                    for (int i=0;i<linePoints.size();i++){
                        float xTo=mainSnapshot.get(i).x;
                        float yTo=mainSnapshot.get(i).y-factor;
                        linePoints.get(i).set(xTo,yTo);
                    }
                    for (int j = 0; j < peerPoints.size(); j++) {
                        float xTo = roundValue(peerSnapshot.get(j).x );
                        float yTo=peerSnapshot.get(j).y-factor;
                        peerPoints.get(j).set(xTo,yTo);
                    }

                }else {
                    for (int i = 0; i < linePoints.size(); i++) {
                        float xTo = mainSnapshot.get(i).x;
                        float yTo = mainSnapshot.get(i).y + factor;
                        linePoints.get(i).set(xTo,yTo);
                    }
                    for (int j = 0; j < peerPoints.size(); j++) {
                        float xTo = roundValue(peerSnapshot.get(j).x);
                        float yTo = peerSnapshot.get(j).y +factor;
                        peerPoints.get(j).set(xTo,yTo);
                    }
                }


                invalidate();
            }
        });

        moveAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Reports the new window before the move. Message 2 then draws the segment, and
                // its start callback reports again.
                if (temperatureListener == null) {
                    throw new RuntimeException("onTemputerListener is null");
                } else {
                    temperatureListener.onTemperatureChanged(upperTemperature, lowerTemperature, roundToDigits(targetTemperature, 1));
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                peerSnapshot=null;
                mainSnapshot=null;
                stepHandler.sendEmptyMessage(2);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
    private void initPulseAnimator() {
        // The radius falls from 20 to 10 over one second; the highlight is blue during the pulse
        // and white after it.
        pulseAnimator = ValueAnimator.ofFloat(startRadius,endRadius).setDuration(1000);
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                circleRadius = value;
                invalidate();
            }
        });
        pulseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                highlightPaint.setColor(Color.parseColor("#FF2183FF"));

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                highlightPaint.setColor(Color.WHITE);
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Plain dots use endRadius, the size the pulse ends at.
     */
    float pointRadius=endRadius;
    float circleRadius = startRadius;
    /**
     * Static, so every instance shares the last computed scale.
     */
    private static float temperatureScale;

    /**
     * Keeps at most two decimals and at least one. Example: 2.046 becomes 2.05.
     */
    public float roundValue(float value) {
       return roundToDigits(value,-1);
    }

    public float roundToDigits(float value,int digits) {
        // Locale.US fixes '.' as the decimal sign, and grouping is off, so Float.valueOf can parse
        // the text. Example: roundToDigits(34.86f, 1) formats as 34.9.
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        if (digits == -1) {
            nf.setMaximumFractionDigits(2);
            nf.setMinimumFractionDigits(1);
            nf.setRoundingMode(RoundingMode.HALF_UP);
            nf.setGroupingUsed(false);
        } else {
            nf.setMaximumFractionDigits(digits);
            nf.setMinimumFractionDigits(digits);
            nf.setRoundingMode(RoundingMode.HALF_UP);
            nf.setGroupingUsed(false);
        }
        return Float.valueOf(nf.format(value));
    }
    /**
     * Samples the straight line from start toward end, stepping x by 0.01 from start.x while below end.x,
     * which gives about 100 points per cell. Example: (0, 2) to (1, 1) has slope -1 and yields (0,
     * 2), (0.01, 1.99), (0.02, 1.98) and so on. Throws when both x values are equal, because the
     * slope would divide by zero.
     */
    public List<PointF> interpolatePoints(PointF start, PointF end) {
        if (start.x == end.x) {
            throw new IllegalArgumentException("起始点x坐标不能一样");
        }
        List<PointF> pointList = new ArrayList<>();
        // Inputs, slope and intercept are all rounded to two decimals, so y values carry small
        // rounding error. When start.x is greater than end.x, the loop never runs and the list is
        // empty.
        float x1 = roundValue(start.x);
        float y1 = roundValue(start.y);
        float x2 = roundValue(end.x);
        float y2 = roundValue(end.y);
        float slope = roundValue((y2 - y1) / (x2 - x1));
        float intercept = roundValue(y1 - slope * x1);
        for (float i = x1; i < x2; ) {
            PointF pointF = new PointF();
            float xIndex = roundValue(i);
            pointF.x = xIndex;
            pointF.y = roundValue(slope * i + intercept);
            pointList.add(pointF);
            // The float step can drift, so the point count can differ by one from (x2 - x1) /
            // 0.01. The strict test on the unrounded sum decides the last point.
            i += 0.01;

        }
        return pointList;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGrid(canvas);
        // With isDrawing false, its start value, the whole linePoints polyline is redrawn each
        // frame, and markers go on top.
        if (isDrawing){
            tailPath.lineTo(currentPoint.x*cellWidth,currentPoint.y*cellHeight);
            canvas.drawPath(tailPath, linePaint);
        }else {
            drawCurve(canvas, linePoints);
        }

        drawPoints(canvas,peerPoints);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Cells follow the real size: gridRows rows high and gridColumns columns wide. The first
        // size loads the data, builds the animators and starts the loop with message 3; later
        // sizes only rescale the cells, as points are stored in cells.
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight=h;
        viewWidth=w;
        cellHeight=viewHeight/gridRows;
        cellWidth=viewWidth/gridColumns;
        halfHeight=viewHeight/2;
        temperatureScale =2/(upperTemperature -lowerTemperature);

        if (drawAnimator == null) {
            initData();
            startAnimations();
            stepHandler.sendEmptyMessage(3);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the loop for good. Cancelling also runs each end callback, which posts the next
        // step, so the messages are dropped after the animators.
        for (ValueAnimator animator : new ValueAnimator[]{drawAnimator, shiftAnimator, moveAnimator, extendAnimator, pulseAnimator}) {
            if (animator != null) {
                animator.cancel();
            }
        }
        stepHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Must be called before the first segment or window move starts, or those start callbacks
     * throw.
     */
    public void setOnTemperatureChangedListener(TemperatureListener listener) {
        this.temperatureListener = listener;

    }

    /**
     * Receives the window bounds and the target, rounded to one decimal, at the start of each
     * extend and each move, on the handler's thread.
     */
    public interface TemperatureListener {
        void onTemperatureChanged(float upperTemperature, float lowerTemperature, float targetTemperature);
    }
}
