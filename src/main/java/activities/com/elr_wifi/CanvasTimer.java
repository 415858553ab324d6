package activities.com.elr_wifi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.example.hellojni.HelloJni;

import java.util.TimerTask;

/**
 * Timer task of ECGView. Each tick drains the frames waiting in the VitalVariables ring buffer,
 * draws them into the view's off-screen bitmap with the layout of the live view type, and posts
 * that bitmap to the surface.
 */
public class CanvasTimer extends TimerTask {

	private final SurfaceHolder _SurfaceHolder;
	private final ECGView _ECGView;
	private Canvas _Canvas;

	public CanvasTimer(SurfaceHolder surfaceHolder, ECGView ecgView, Canvas canvas) {
		_SurfaceHolder = surfaceHolder;
		_ECGView = ecgView;
		_Canvas = canvas;
	}

	@Override
	public void run() {
		int main_counter = 0;
		for (int[] _IntDisplay; (_IntDisplay = NextFrame()) != null; ) {
			main_counter++;
			Draw(_IntDisplay);
			// As in Demo_Activity, every frame past SkipCount is drawn a second time.
			if (main_counter > ECGView.SkipCount) {
				Draw(_IntDisplay);
				main_counter = 0;
			}
		}
		_Canvas = Post(_SurfaceHolder, _ECGView.offscrBmp);
	}

	// The next frame waiting in the VitalVariables ring buffer, or null when it is empty.
	static int[] NextFrame() {
		if (VitalVariables.diff_pointer <= 0 || VitalVariables._ContiECGData == null) {
			return null;
		}
		int[] frame = VitalVariables._ContiECGData[VitalVariables.read_ptr];
		VitalVariables.read_ptr++;
		if (VitalVariables.read_ptr >= VitalVariables._ContiECGData.length) {
			VitalVariables.read_ptr = 0;
		}
		VitalVariables.diff_pointer--;
		return frame;
	}

	// Draws the view's off-screen bitmap onto the surface; lockCanvas gives null while the surface
	// is not available.
	static Canvas Post(SurfaceHolder holder, Bitmap offscrBmp) {
		if (offscrBmp == null) {
			return null;
		}
		Canvas canvas = holder.lockCanvas(null);
		if (canvas != null) {
			canvas.drawBitmap(offscrBmp, 0, 0, null);
			holder.unlockCanvasAndPost(canvas);
		}
		return canvas;
	}

	// The live view type picks the layout: twelve rows, limb leads, chest leads, or two columns.
	private void Draw(int[] frame) {
		String type = HelloJni.lvtype;
		if ("12 x 1".equals(type)) {
			_ECGView.DrawECG2(frame);
		} else if ("3 x 1".equals(type)) {
			_ECGView.DrawECG3(frame);
		} else if ("6 x 1".equals(type)) {
			_ECGView.DrawECG4(frame);
		} else {
			_ECGView.DrawECG(frame);
		}
	}
}
