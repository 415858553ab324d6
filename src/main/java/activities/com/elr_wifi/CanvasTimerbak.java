package activities.com.elr_wifi;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import java.util.TimerTask;

/**
 * Timer task of ECGView37back: each tick drains the VitalVariables ring buffer into the view's
 * off-screen bitmap and posts that bitmap to the surface.
 */
public class CanvasTimerbak extends TimerTask {

    private final SurfaceHolder _SurfaceHolder;
    private final ECGView37back _ECGView;
    private Canvas _Canvas;

    public CanvasTimerbak(SurfaceHolder surfaceHolder, ECGView37back ecgView, Canvas canvas) {
        _SurfaceHolder = surfaceHolder;
        _ECGView = ecgView;
        _Canvas = canvas;
    }

    @Override
    public void run() {
        int main_counter = 0;
        for (int[] _IntDisplay; (_IntDisplay = CanvasTimer.NextFrame()) != null; ) {
            main_counter++;
            _ECGView.DrawECG(_IntDisplay);
            if (main_counter > ECGView37back.SkipCount) {
                _ECGView.DrawECG(_IntDisplay);
                main_counter = 0;
            }
        }
        _Canvas = CanvasTimer.Post(_SurfaceHolder, _ECGView.offscrBmp);
    }
}
