package activities.com.elr_wifi;

import android.view.SurfaceHolder;

/**
 * Drawing thread of ECGViewDemo. While ECGViewDemo.runFlag is set, each step puts the next sample
 * of a computed demo ECG into VitalParameterHolder._ECGData, lets the view draw it into its
 * off-screen bitmap and posts that bitmap to the surface.
 */
public class CanvasThreadDemo extends Thread {

    /** Samples per heart beat: 200 steps of 4 ms, so 75 beats a minute. */
    private static final int BEAT_SAMPLES = 200;
    private static final int STEP_MS = 4;

    /**
     * Weights of the P, Q, R, S and T waves for the measured leads II, III and V1 to V6. I, aVR,
     * aVL and aVF are derived from II and III.
     */
    private static final float[][] LEAD_WEIGHTS = {
            {1.0f, 1.0f, 1.0f, 1.0f, 1.0f},     // II
            {0.5f, 0.6f, 0.6f, 0.5f, 0.4f},     // III
            {0.5f, 0.0f, 0.3f, 2.0f, -0.3f},    // V1
            {0.6f, 0.0f, 0.5f, 2.2f, 1.2f},     // V2
            {0.7f, 0.5f, 0.8f, 1.5f, 1.3f},     // V3
            {0.8f, 0.8f, 1.3f, 1.0f, 1.2f},     // V4
            {0.8f, 1.0f, 1.2f, 0.6f, 1.0f},     // V5
            {0.8f, 1.0f, 1.0f, 0.4f, 0.8f},     // V6
    };

    /** Centre, width (in samples) and height of the P, Q, R, S and T waves. */
    private static final float[][] WAVES = {
            {40, 8, 30},
            {68, 2, -25},
            {72, 3, 200},
            {76, 2, -50},
            {130, 14, 60},
    };

    private final SurfaceHolder _SurfaceHolder;
    private final ECGViewDemo _ECGView;

    public CanvasThreadDemo(SurfaceHolder surfaceHolder, ECGViewDemo ecgView) {
        _SurfaceHolder = surfaceHolder;
        _ECGView = ecgView;
    }

    @Override
    public void run() {
        int sample = 0;
        while (ECGViewDemo.runFlag) {
            VitalParameterHolder.NextSample(sample);
            sample = (sample + 1) % BEAT_SAMPLES;
            _ECGView.DrawECG();

            CanvasTimer.Post(_SurfaceHolder, _ECGView.offscrBmp);
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public static class VitalParameterHolder {
        /** One sample per lead: I, II, III, aVR, aVL, aVF, V1 … V6. */
        public static int[] _ECGData = new int[12];

        static void NextSample(int sample) {
            int[] measured = new int[LEAD_WEIGHTS.length];
            for (int lead = 0; lead < LEAD_WEIGHTS.length; lead++) {
                float value = 0;
                for (int w = 0; w < WAVES.length; w++) {
                    float d = (sample - WAVES[w][0]) / WAVES[w][1];
                    value += LEAD_WEIGHTS[lead][w] * WAVES[w][2] * (float) Math.exp(-d * d / 2);
                }
                measured[lead] = Math.round(value);
            }
            int[] data = new int[12];
            data[1] = measured[0];
            data[2] = measured[1];
            System.arraycopy(measured, 2, data, 6, 6);
            data[0] = data[1] - data[2];
            data[5] = (data[1] + data[2]) / 2;
            data[4] = (data[0] - data[2]) / 2;
            data[3] = (-data[0] - data[1]) / 2;
            _ECGData = data;
        }
    }
}
