/*
 * Draws live ECG traces into an off-screen bitmap, one column of pixels per sample, and draws a
 * pink grid and a red rectangular pulse on the view's own canvas in onDraw. surfaceCreated sets
 * the setup flag and starts a java.util.Timer that runs a CanvasTimerbak task after 500 ms and
 * then every 50 ms; surfaceDestroyed cancels it. The first DrawECG call after setup sizes the
 * bitmap, lays out row baselines and labels, and resets the sweep cursors. Later calls draw one
 * step per channel, with the layout chosen by the array length (6, 7, 8, 12 or 13). Sweep
 * positions, previous y values and the plotting size are kept in fields between calls.
 */
package activities.com.elr_wifi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Timer;

public class ECGView37back extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * Gain multipliers: gain_val picks the one used for traces and gain_val_pluse the one used for
	 * the pulse, so either index must be 0..3.
	 */
	private static final float[] gain = {0.5f,1.0f,1.5f,2.0f};
	private final Paint lead_color = new Paint(Paint.ANTI_ALIAS_FLAG);
    public static int SkipCount;
    /**
     * Current and previous y pixel for each channel; 16 slots, of which at most 12 are written, so
     * each new segment joins the last point of the same channel.
     */
    private final int[] ecg_y = new int[16];
    private final int[] prev_ecg_y = new int[16];
    public boolean updatedFlag = false;
    private Canvas offScrCanvas=null;
    /**
     * While true, the next DrawECG rebuilds the bitmap, baselines, labels and cursors;
     * surfaceCreated sets it again.
     */
    private boolean m_selectedmodechanged = true;
    /**
     * Index into gain for the traces; SetGain does not change it, only gain_val_pluse.
     */
    public static int gain_val = 1;
    private final int leadcolor = Color.parseColor("#000000");
    private int plottingwidth, plottingheight;
    private final int backcolor = Color.parseColor("#FFFFFF");
    private int[] offsetArray;
    private int xValLeft;
    private int xValRight=0;
    public static int gain_val_pluse = 1;
    private int lcount = 0;
    public Bitmap offscrBmp;
    Bundle bundle;
    private int prexValLeft, prexValRight;
    private Timer _PlotTimer;
    private CanvasTimerbak _plotTask;
    public final Paint scrPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Registers this view for surface callbacks, so surfaceCreated and surfaceDestroyed start and
     * stop the plot timer.
     */
    public ECGView37back(final Context context)
    {
        super(context);
        getHolder().addCallback(this);
        setFocusable(true);
        SkipCount=4;
        Log.d("initialize ecg","initialize ecg");
    }

    /**
     * Sets only the pulse gain index; a value outside 0..3 makes plot_pluse throw in onDraw, where
     * nothing catches it.
     */
    public void SetGain(int Gain){
        gain_val_pluse = Gain;
    }
    public int GetGain(){
        return gain_val_pluse;
    }

    /**
     * Uses a fixed 1500 x 1850 size, not the view size, and writes the same plottingwidth,
     * plottingheight and offscrBmp fields that DrawECG reads to wrap its cursors.
     */
    private void DrawGrid(Canvas canvas){
        plottingwidth = 1500;
        plottingheight = 1850;
        Log.d("width","W : "+getWidth());
        Log.d("Height","H : "+getHeight());
        offscrBmp = Bitmap.createBitmap(plottingwidth, plottingheight, Bitmap.Config.RGB_565);
        scrPaint.setColor(Color.rgb(255, 229, 229));
        // Minor lines every 10 px go down first so the darker major lines every 50 px are drawn
        // over them.
        MinorGrid(offscrBmp.getWidth(), offscrBmp.getHeight(), canvas, scrPaint);
        scrPaint.setColor(Color.parseColor("#F5B5C5"));
        MajorGrid(offscrBmp.getWidth(), offscrBmp.getHeight(), canvas, scrPaint);
    }

    /**
     * Draws a rectangular pulse on a baseline at y = 210: flat from x 15 to 20, up at x 20, across
     * to x 30, down, then flat to x 35. Height is 25 * 4 * gain, so with gain_val_pluse = 1 (gain
     * 1.0) the top is at 210 - 100 = 110, and with index 3 (gain 2.0) it is at 10.
     */
    private void plot_pluse(Canvas canvas)
    {
        scrPaint.setColor(Color.RED);
        gain_val_pluse = GetGain();
        canvas.drawLine(15, 210, 20, 210, scrPaint);
        canvas.drawLine(30, 210, 35, 210, scrPaint);
        canvas.drawLine(20, 210, 20, 210 - 25 * gain[gain_val_pluse] * 4, scrPaint);
        canvas.drawLine(30, 210, 30, 210 - 25 * gain[gain_val_pluse] * 4, scrPaint);
        canvas.drawLine(20, 210 - 25 * gain[gain_val_pluse] * 4, 30, 210 - 25 * gain[gain_val_pluse] * 4, scrPaint);
    }

    /**
     * Setup runs only while m_selectedmodechanged is true; each call then draws one step for each
     * channel of data. Any exception, such as a null array or a gain index out of range, is logged
     * and that call's drawing stops where it failed.
     */
    protected void DrawECG(int[] data)
    {
        try {
            Log.d("draw ecg", "draw ecg");
            if(m_selectedmodechanged)
            {
                // The bitmap takes the view's current size, so the view must already be laid out;
                // a zero width or height makes Bitmap.createBitmap throw, which the catch below
                // logs.
                plottingwidth = getWidth();
                plottingheight = getHeight();

                offscrBmp = Bitmap.createBitmap(plottingwidth, plottingheight,
                        Bitmap.Config.RGB_565);
                Log.d("hhhhhhhhhhhhhw","H"+ plottingheight +"W"+ plottingwidth);
                Log.d("hhhhhhhhhhhhhw","H"+ plottingheight +"W"+ plottingwidth);
                offScrCanvas = new Canvas(offscrBmp);
                m_selectedmodechanged = false;
                offScrCanvas.drawColor(backcolor);

                // Seven baselines spaced height/8 apart; with a height of 800 they are 100, 200,
                // ... 700. Seeding prev_ecg_y with them makes the first segment of rows 0..6 start
                // on its baseline.
                offsetArray = new int[7];
                offsetArray[0] = plottingheight / 8;
                prev_ecg_y[0] = offsetArray[0];
                for (int j = 1; j < offsetArray.length; j++) {
                    offsetArray[j] = offsetArray[j - 1] + (plottingheight / 8);
                    prev_ecg_y[j] = offsetArray[j];
                }
                //plotting text

                xValLeft = 0;
                // Labels go 10 px from the left edge and 10 px past the middle; the traces later
                // start 40 px to the right of each.
                xValRight = plottingwidth / 2;
                xValRight += 10;
                xValLeft += 10;

                lead_color.setColor(Color.BLACK);
                lead_color.setTextSize(15.0f);


                Log.d("lnnnnnnnnnn","ecglength"+data.length);

                // Lead labels fall through from the larger layouts to the smaller ones
                switch (data.length) {

                    case 7:
                        offScrCanvas.drawText("V1", xValLeft, offsetArray[6], lead_color);
                    case 6:

                        offScrCanvas.drawText("I", xValLeft, offsetArray[0], lead_color);
                        offScrCanvas.drawText("II", xValLeft, offsetArray[1], lead_color);
                        offScrCanvas.drawText("III", xValLeft, offsetArray[2], lead_color);
                        offScrCanvas.drawText("AVR", xValLeft, offsetArray[3], lead_color);
                        offScrCanvas.drawText("AVL", xValLeft, offsetArray[4], lead_color);
                        offScrCanvas.drawText("AVF", xValLeft, offsetArray[5], lead_color);
                        Log.d("hhhhhhhhhhhhhw","case 6666666666666666");

                        break;

                    // SPO2 and Resp labels use smaller 9 pt text on the last row; the size goes
                    // back to 15 before the V3..V6 labels.
                    case 14:
                        lead_color.setTextSize(9.0f);
                        offScrCanvas.drawText("SPO2", xValLeft, offsetArray[6], lead_color);
                        offScrCanvas.drawText("Resp", xValRight, offsetArray[6], lead_color);
                    case 12:
                    case 13:
                        lead_color.setTextSize(15.0f);
                        offScrCanvas.drawText("V3", xValRight, offsetArray[2], lead_color);
                        offScrCanvas.drawText("V4", xValRight, offsetArray[3], lead_color);
                        offScrCanvas.drawText("V5", xValRight, offsetArray[4], lead_color);
                        offScrCanvas.drawText("V6", xValRight, offsetArray[5], lead_color);

                        Log.d("hhhhhhhhhhhhhw", "case 122222222222222");
                    case 8:

                        offScrCanvas.drawText("V2", xValRight, offsetArray[1], lead_color);
                        offScrCanvas.drawText("V1", xValRight, offsetArray[0], lead_color);

                        offScrCanvas.drawText("I", xValLeft, offsetArray[0], lead_color);
                        offScrCanvas.drawText("II", xValLeft, offsetArray[1], lead_color);
                        offScrCanvas.drawText("III", xValLeft, offsetArray[2], lead_color);
                        offScrCanvas.drawText("AVR", xValLeft, offsetArray[3], lead_color);
                        offScrCanvas.drawText("AVL", xValLeft, offsetArray[4], lead_color);
                        offScrCanvas.drawText("AVF", xValLeft, offsetArray[5], lead_color);
                        Log.d("hhhhhhhhhhhhhw","case 8888888888");

                        break;

                }

                lead_color.setColor(Color.YELLOW);

                // Left traces start at x = 50 and right traces at the middle plus 50, leaving room
                // for the labels drawn above.
                xValLeft=50;
                xValRight = plottingwidth / 2 + 50; //intial co-ordinate position
                prexValLeft=xValLeft = 50;
                prexValRight=xValRight;

            }

            // Each case draws one step for the layout picked by data.length; with the 14 or
            // default lengths no trace is drawn.
            switch (data.length) {
                case 6:


                    // Clears a 10 px strip at the cursor so the old sweep under the pen is erased
                    // before the new segment is drawn.
                    scrPaint.setColor(backcolor);
                    offScrCanvas.drawRect(xValLeft, 0, xValLeft + 10, plottingheight, scrPaint);
                    scrPaint.setColor(leadcolor);
                    for (int count = 0; count < 6; count++) {
                        // y is the row baseline minus the sample times the gain; with a baseline
                        // of 100, data 40 and gain_val 1 (gain 1.0), y = 60, so positive samples
                        // go up.
                        ecg_y[count] = (short) ((offsetArray[count])
                                - (data[count] * gain[gain_val]) / 1);
                        offScrCanvas.drawLine(prexValLeft,
                                prev_ecg_y[count], xValLeft, ecg_y[count], scrPaint);
                        prev_ecg_y[count] = ecg_y[count];
                    }

                    prexValLeft = xValLeft;
                    prexValRight = xValRight;
                    xValLeft++;
                    xValRight++;

                    // Single-column layouts sweep to 10 px from the right edge and then start
                    // again at x = 50.
                    if (xValLeft >= (plottingwidth - 10)) {
                        xValLeft = 50;
                        prexValLeft = 50;
                    }
                    Log.d("hhhhhhhhhhhhhw", "case 6666666666666666666");

                    break;
                case 7:

                    scrPaint.setColor(backcolor);
                    offScrCanvas.drawRect(xValLeft, 0, xValLeft + 10, plottingheight, scrPaint);
                    scrPaint.setColor(leadcolor);
                    for (int count = 0; count < 7; count++) {
                        ecg_y[count] = (short) ((offsetArray[count])
                                - (data[count] * gain[gain_val]) / 1);
                        offScrCanvas.drawLine(prexValLeft,
                                prev_ecg_y[count], xValLeft, ecg_y[count], scrPaint);
                        prev_ecg_y[count] = ecg_y[count];
                    }

                    prexValLeft = xValLeft;
                    prexValRight = xValRight;
                    xValLeft++;
                    xValRight++;

                    if (xValLeft >= (plottingwidth - 10)) {
                        xValLeft = 50;
                        prexValLeft = 50;
                    }
                    Log.d("hhhhhhhhhhhhhw", "case 7777777777777");

                    break;
                case 8:


                    // Eight channels: rows 0..5 on the left take data[0..5]; the right half takes
                    // data[6] and data[7] on rows 0 and 1, next to the V1 and V2 labels.
                    scrPaint.setColor(backcolor);
                    offScrCanvas.drawRect(xValLeft, 0, xValLeft + 10, plottingheight, scrPaint);
                    offScrCanvas.drawRect(xValRight, 0, xValRight + 10, plottingheight, scrPaint);
                    scrPaint.setColor(leadcolor);


                    for (int count = 0; count < 6; count++) {
                        ecg_y[count] = (short) ((offsetArray[count])
                                - (data[count] * gain[gain_val]) / 1);
                        offScrCanvas
                                .drawLine(prexValLeft, prev_ecg_y[count],
                                        xValLeft, ecg_y[count], scrPaint);
                        prev_ecg_y[count] = ecg_y[count];

                        // True only for count 0 and 1, so the right half draws just two channels.
                        if (count + 6 < 8) {
                            ecg_y[count + 6] = (int) ((offsetArray[count])
                                    - (data[count + 6] * gain[gain_val]) / 1);
                            offScrCanvas.drawLine(prexValRight, prev_ecg_y[count + 6],
                                    xValRight, ecg_y[count + 6], scrPaint);
                            prev_ecg_y[count + 6] = ecg_y[count + 6];
                        }
                    }

                    prexValLeft = xValLeft;
                    prexValRight = xValRight;
                    // This layout moves 2 px per sample, so it sweeps twice as fast as the others.
                    xValLeft += 2;
                    xValRight += 2;

                    if (xValLeft >= plottingwidth / 2 - 10) {
                        xValLeft = 50;
                        prexValLeft = 50;
                    }
                    Log.d("hhhhhhhhhhhhhw", "case 88888888888888");

                    break;
                case 14:

                    scrPaint.setColor(backcolor);
                    break;

                // Twelve and thirteen channels share one layout: data[0..5] on the left rows and
                // data[6..11] on the same rows on the right; data[12] is not drawn.
                case 12:

                case 13:
                    scrPaint.setColor(backcolor);
                    offScrCanvas.drawRect(xValLeft, 0, xValLeft + 10, plottingheight,
                            scrPaint);
                    offScrCanvas.drawRect(xValRight, 0, xValRight + 10, plottingheight,
                            scrPaint);
                    scrPaint.setColor(leadcolor);

                    for (int count = 0; count < 6; count++)
                    {
                        ecg_y[count] = (short) ((offsetArray[count])
                                - (data[count] * gain[gain_val]) / 1);
                        offScrCanvas.drawLine(prexValLeft,
                                prev_ecg_y[count], xValLeft, ecg_y[count], scrPaint);
                        prev_ecg_y[count] = ecg_y[count];

                        ecg_y[count + 6] = (int) ((offsetArray[count]
                                - (data[count + 6] * gain[gain_val]) / 1));
                        offScrCanvas.drawLine(prexValRight,
                                prev_ecg_y[count + 6], xValRight, ecg_y[count + 6],
                                scrPaint);
                        prev_ecg_y[count + 6] = ecg_y[count + 6];

                    }

                    prexValLeft = xValLeft;
                    prexValRight = xValRight;
                    xValLeft++;
                    xValRight++;

                    // The left half wraps 10 px before the middle so it does not run into the
                    // right column.
                    if (xValLeft >= (plottingwidth / 2 -10)) {
                        xValLeft = 50;
                        prexValLeft = 50;
                    }
                    Log.d("hhhhhhhhhhhhhw", "case 1313131313");

                    break;
                default:
                    scrPaint.setColor(backcolor);
                    break;
            }

            // The right cursor wraps near the right edge for every layout; layouts that never
            // advance it far enough leave it alone.
            if (xValRight >= plottingwidth-10){
                xValRight = plottingwidth /2 + 50;
                prexValRight = plottingwidth / 2 + 50;
            }
                  // updatedFlag turns true on the 25th call and this method never clears it.
                  ++lcount;
            if (lcount >= 25) {
                updatedFlag = true;
            }
            scrPaint.setColor(leadcolor);



        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Log.e("Error", "Error while Drawing ECG : " + ex.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        Log.e("surfaceChanged", "surfaceChanged...: ");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        try {
            // The locked canvas goes to the timer task before it is unlocked and posted, and the
            // setup flag is raised so the next DrawECG rebuilds the layout.
            Canvas canvas = holder.lockCanvas(null);
            m_selectedmodechanged = true;
            StartTimer(canvas);
            holder.unlockCanvasAndPost(canvas);
            // SurfaceView skips onDraw by default; this turns it on so the grid and pulse get
            // drawn.
            setWillNotDraw(false);
            Log.e("surfaceCreated", "surfaceCreated...: ");
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Log.e("Error", "Error Starting Timer : " + ex.getMessage());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The grid goes down first and the pulse over it.
        DrawGrid(canvas);
        plot_pluse(canvas);
        Log.d("ondraw","ondrawwwwwwwwwwwwwwwwwwwwwww");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
      StopECGTimer();
    }

    private void MinorGrid(int width, int height, Canvas canvas, Paint color) {
        for(int xnum= 0; xnum < width; xnum +=10) {
            canvas.drawLine(xnum, 0, xnum, height, color);
        }
        for(int ynum= 0; ynum < height; ynum +=10) {
            canvas.drawLine(0, ynum, width, ynum, color);
        }
    }

    private void MajorGrid(int width, int height, Canvas canvas, Paint color) {
        for(int xnum= 0; xnum < width; xnum +=50) {
            canvas.drawLine(xnum, 0, xnum, height, color);

        }
        for(int ynum= 0; ynum < height; ynum +=50) {
            canvas.drawLine(0, ynum, width, ynum, color);

        }
    }

    /**
     * Creates a new task and timer only when one is missing, so repeated surface creation does not
     * start a second timer.
     */
    private void StartTimer(Canvas canvas)
    {
        if(_plotTask == null || _PlotTimer == null)
        {
            _plotTask = new CanvasTimerbak(getHolder(), this , canvas);
            _PlotTimer = new Timer();
            _PlotTimer.schedule(_plotTask, 500, 50);
        }
    }

    /**
     * Both references are cleared because a cancelled Timer cannot be scheduled again; the next
     * StartTimer builds new ones.
     */
    private void StopECGTimer()
    {
        if(_PlotTimer != null) {
            _PlotTimer.cancel();
            _PlotTimer = null;
            _plotTask = null;
        }
    }

}
