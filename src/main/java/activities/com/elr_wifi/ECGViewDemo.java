/*
 * Draws twelve ECG leads as a sweeping trace into an off-screen bitmap, taking one sample per lead
 * from the static CanvasThreadDemo.VitalParameterHolder._ECGData array on each DrawECG call.
 * surfaceCreated raises the static setup flag and starts a new CanvasThreadDemo thread for this
 * holder and view. The first DrawECG call after that sizes the bitmap, draws twelve labels and
 * sets the cursor; later calls draw one step per lead. DestroyThread clears the static runFlag and
 * drops the thread reference after a delay.
 */
package activities.com.elr_wifi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ECGViewDemo extends SurfaceView implements SurfaceHolder.Callback {

    int[] Y_axis;

    private int[] ecg_y = new int[16];

    private int[] offsetArray;

    private int[] prev_ecg_y = new int[16];

    public static boolean runFlag = false;

    public boolean updatedFlag = false;


    public static int SkipCount = 2;


    private Canvas offScrCanvas = null;

    /**
     * Only gain[0] (0.25) is used by DrawECG.
     */
    private float[] gain = {0.25f, 0.5f, 0.75f, 1.0f};

    private int leadcolor = Color.parseColor("#99FF99");

    private int plottingwidth, plottingheight;

    private int backcolor = Color.parseColor("#000000");

    public Paint scrPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int prexValLeft;
    private int xValLeft;

    float ecg_prev_x, ecg_cur_x;
    float spo_prev_x, spo_cur_x;


    Bundle bundle;
    Message msg;

    public Bitmap offscrBmp;
    public CanvasThreadDemo canvasthread;

    int ecgPointCount, ecgOffset, centerY;
    int pointSkipCount = 0, parameterCount = 0;

    int savecount = 0;


    int spo_y, spo_prev_y;
    int ecgHeight, spo2Offset;

    /**
     * Static, so raising it from anywhere makes the next DrawECG of any instance rebuild its
     * bitmap and labels.
     */
    public static boolean m_selectedmodechanged = true;

    int lcount = 0;

    float oldX, oldY, currentX;

    SurfaceHolder _SurfaceHolder;
    DrawDemoEcgActivity liveecg;

    /**
     * Sets the static runFlag to true before any thread exists; DestroyThread later clears it.
     */
    public ECGViewDemo(Context context, DrawDemoEcgActivity activity) {
        super(context);
        getHolder().addCallback(this);
        _SurfaceHolder = getHolder();
        liveecg = activity;
        runFlag = true;
        setFocusable(true);
        SkipCount = 4;
    }

    protected void DrawECG()
    {
        if (m_selectedmodechanged) {
            Paint lead_color = new Paint(Paint.ANTI_ALIAS_FLAG);
            leadcolor = Color.parseColor("#99FF99");
            backcolor = Color.parseColor("#000000");
            scrPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            m_selectedmodechanged = false;
            plottingwidth = getWidth();
            plottingheight = getHeight();
            offscrBmp = Bitmap.createBitmap(plottingwidth, plottingheight,Bitmap.Config.RGB_565);
            offScrCanvas = new Canvas(offscrBmp);
            offScrCanvas.drawColor(backcolor);

            // Thirteen baselines spaced height/14 apart; with a height of 700 they are 50, 100,
            // ... 650, and the twelve leads use the first twelve.
            offsetArray = new int[13];
            offsetArray[0] = plottingheight / 14;
            for (int j = 1; j < offsetArray.length; j++) {
                offsetArray[j] = offsetArray[j - 1] + (plottingheight / 14);
            }

            xValLeft = 0;
            xValLeft += 25;
            lead_color.setColor(Color.WHITE);
            lead_color.setTextSize(15.0f);

            offScrCanvas.drawText("  I", xValLeft, offsetArray[0], lead_color);
            offScrCanvas.drawText("  II", xValLeft, offsetArray[1], lead_color);
            offScrCanvas.drawText("  III", xValLeft, offsetArray[2], lead_color);
            offScrCanvas.drawText("aVR", xValLeft, offsetArray[3], lead_color);
            offScrCanvas.drawText("aVL", xValLeft, offsetArray[4], lead_color);
            offScrCanvas.drawText("aVF", xValLeft, offsetArray[5], lead_color);
            offScrCanvas.drawText("V1", xValLeft, offsetArray[6], lead_color);
            offScrCanvas.drawText("V2", xValLeft, offsetArray[7], lead_color);
            offScrCanvas.drawText("V3", xValLeft, offsetArray[8], lead_color);
            offScrCanvas.drawText("V4", xValLeft, offsetArray[9], lead_color);
            offScrCanvas.drawText("V5", xValLeft, offsetArray[10], lead_color);
            offScrCanvas.drawText("V6", xValLeft, offsetArray[11], lead_color);

            lead_color.setColor(Color.YELLOW);

            // Traces start 60 px right of the labels: 25 + 60 = 85.
            prexValLeft = xValLeft += 60;
        }

        // Erases a 10 px strip at the cursor before the new segments, as in a sweeping monitor.
        scrPaint.setColor(backcolor);
        offScrCanvas.drawRect(xValLeft, 0, xValLeft + 10, plottingheight, scrPaint);
        scrPaint.setColor(leadcolor);


        for (int count = 0; count < 12; count++) {
            // With a baseline of 50 and a sample of 80, y = 50 - 80 * 0.25 = 30.
            ecg_y[count] = (short) ((offsetArray[count])
                    - (CanvasThreadDemo.VitalParameterHolder._ECGData[count] * gain[0]) / 1);
            offScrCanvas.drawLine(prexValLeft,
                    prev_ecg_y[count], xValLeft, ecg_y[count], scrPaint);
            prev_ecg_y[count] = ecg_y[count];
        }

        prexValLeft = xValLeft;

        xValLeft++;


        // Wraps 10 px before the right edge back to x = 60, left of the first sweep's start at 85.
        if (xValLeft >= (plottingwidth - 10)) {
            xValLeft = 60;
            prexValLeft = 60;
        }



        // updatedFlag turns true from the fifth call on and is not cleared here.
        ++lcount;
        if (lcount >= 5) {
            updatedFlag = true;
        }



    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        System.out.print("surfaceChanged");

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        try {
            m_selectedmodechanged = true;
            // A new thread is made on each surface creation; the previous reference is replaced
            // without being stopped here.
            canvasthread = new CanvasThreadDemo(getHolder(), this);
            canvasthread.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on its own thread so the caller does not wait through the one-second pause between
     * clearing runFlag and dropping canvasthread.
     */
    public void DestroyThread()
    {

        new Thread(new Runnable() {

            @Override
            public void run() {
                runFlag = false;
                try {

                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                canvasthread = null;
            }
        }).start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }


}
