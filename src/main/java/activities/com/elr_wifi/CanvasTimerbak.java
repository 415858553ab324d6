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
        while (VitalVariables.diff_pointer > 0 && VitalVariables._ContiECGData != null) {
            main_counter++;
            int[] _IntDisplay = VitalVariables._ContiECGData[VitalVariables.read_ptr];
            VitalVariables.read_ptr++;
            if (VitalVariables.read_ptr >= VitalVariables._ContiECGData.length) {
                VitalVariables.read_ptr = 0;
            }
            VitalVariables.diff_pointer--;
            _ECGView.DrawECG(_IntDisplay);
            if (main_counter > ECGView37back.SkipCount) {
                _ECGView.DrawECG(_IntDisplay);
                main_counter = 0;
            }
        }
        if (_ECGView.offscrBmp == null) {
            return;
        }
        _Canvas = _SurfaceHolder.lockCanvas(null);
        if (_Canvas != null) {
            _Canvas.drawBitmap(_ECGView.offscrBmp, 0, 0, null);
            _SurfaceHolder.unlockCanvasAndPost(_Canvas);
        }
    }
}
