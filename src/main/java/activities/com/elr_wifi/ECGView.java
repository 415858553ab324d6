/*
 * Draws live multi-lead ECG traces into an offscreen bitmap with a sweeping cursor, and paints a
 * grid and a calibration pulse on the view's own canvas in onDraw. surfaceCreated raises
 * m_selectedmodechanged and starts a java.util.Timer that runs a CanvasTimer every 50 ms, and
 * surfaceDestroyed cancels it. Each DrawECG variant takes one sample array per call. The first
 * call after the flag is raised sizes the bitmap to the view, spaces the lead baselines evenly
 * down it and writes the lead labels. Every call with 13 values then draws one new segment per
 * lead and moves the cursor one pixel, wrapping near the edge. The variants share the cursor,
 * baseline, previous-point and bitmap fields, so until the flag is raised again, calls draw with
 * the layout of whichever variant ran first.
 */
package activities.com.elr_wifi;

import Utility.com.elr_wifi.SettingsManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Timer;

public class ECGView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Supplies the gainvalue string that GetGain maps to a gain index.
	 */
	SettingsManager _SettingsManager;
	private final Paint lead_color = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Newest y of each lead in the current call; the 16 slots cover the 12 traces DrawECG2 plots.
	 */
	private final int[] ecg_y = new int[16];
	/**
	 * Last y drawn for each lead, so each call joins its new point to the previous one; setup
	 * seeds it with the baselines.
	 */
	private final int[] prev_ecg_y = new int[16];

	public boolean isSavingFlag = false;
	public Mode mode;
	public boolean updatedFlag = false;
	public Bitmap offscrBmp;
	public Canvas offScrCanvas = null;

	/**
	 * Starts true, and surfaceCreated sets it again, so the next DrawECG call rebuilds the bitmap,
	 * baselines and labels for the view's current size.
	 */
	private boolean m_selectedmodechanged = true;
	private final int leadcolor = Color.parseColor("#000000");
	private final int backcolor = Color.parseColor("#ffffff");
	public final Paint scrPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Timer _PlotTimer;
	private CanvasTimer _plotTask;
	/**
	 * Sweep cursors in bitmap pixels: xValLeft serves the single column or the left half, and
	 * xValRight the right half in DrawECG; the prexVal fields hold the x of the previous segment
	 * end.
	 */
	private int xValLeft;
	private int xValRight = 0;
	private int prexValLeft;
	private int prexValRight;

	private int plottingheight;
	private int plottingwidth;

	/**
	 * Baseline y of each trace row, rebuilt by each DrawECG setup with its own row count.
	 */
	private int[] offsetArray;

	/**
	 * Static, so every instance shares them: gain_val indexes gain for the traces, and
	 * gain_val_pluse indexes it for the calibration pulse.
	 */
	public static int gain_val = 1;
	public static int gain_val_pluse = 1;

	/**
	 * Gain multipliers indexed 0 to 3; an index outside that range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final float[] gain = { 0.5f, 1, 1.5f, 2 };

	public static int SkipCount = 2;
	/**
	 * offset holds the baseline of the lead being drawn; lcount counts DrawECG calls for
	 * updatedFlag.
	 */
	int offset = 0;
	int lcount = 0;

	public ECGView(Context context) {
		super(context);

		// Registering this view as its own callback lets the holder's create and destroy events
		// start and stop the timer.
		getHolder().addCallback(this);
		getHolder();

		_SettingsManager = new SettingsManager(context);
		setFocusable(true);
		// Overwrites the static value for every instance.
		SkipCount = 4;

		Log.d("initialize ecg", "initialize ecg");
	}

	public void SetGain(int gainIndex) {
		// plot_pluse calls GetGain first, which overwrites this index whenever the stored setting
		// is one of the four known strings, so a value set here only survives when the setting
		// matches none of them.
		gain_val_pluse = gainIndex;
	}

	// Maps the stored gain setting to an index into the gain table
	public int GetGain() {
		// A switch on a null String throws NullPointerException. Example: "1.5" gives index 2,
		// gain 1.5; an unmatched string leaves the previous index in place.
		switch (_SettingsManager.gainvalue) {
		case "1":
			gain_val_pluse = 1;
			break;
		case "2":
			gain_val_pluse = 3;
			break;
		case "0.5":
			gain_val_pluse = 0;
			break;
		case "1.5":
			gain_val_pluse = 2;
			break;
		}

		return gain_val_pluse;
	}

	//Grid select according to Default Size 
	protected void DrawGrid(Canvas canvas) {

		{
			// The fixed 1500 by 1850 bitmap only sizes the grid, which is drawn on the passed
			// canvas rather than into this bitmap. Assigning offscrBmp here replaces the bitmap
			// that the DrawECG setup stored in it.
			this.plottingwidth = 1500;
			this.plottingheight = 1850;
			offscrBmp = Bitmap.createBitmap(this.plottingwidth,
					this.plottingheight, Bitmap.Config.RGB_565);

			scrPaint.setColor(Color.rgb(255, 229, 229));
			MinorGrid(offscrBmp.getWidth(), offscrBmp.getHeight(), canvas,
					scrPaint);

			// The major lines are drawn after the minor ones and in white, so at every multiple of
			// 50, such as x = 100, the white line covers the pink one.
			scrPaint.setColor(Color.parseColor("#ffffff"));
			MajorGrid(offscrBmp.getWidth(), offscrBmp.getHeight(), canvas,
					scrPaint);
		}
	}

	//Major Grid Settings
	private void MajorGrid(int w, int h, Canvas canvas, Paint paint) {
		// Spacing of 50 px, five minor cells; lines start at 0 and stop before w or h.
		int offset = 50;
		for (int x = 0; x < w; x = x + offset) {

			canvas.drawLine(x, 0, x, h, paint);
		}
		for (int y = 0; y < h; y = y + offset) {
			canvas.drawLine(0, y, w, y, paint);
		}

	}

	public void setmode(Mode mode) {
		this.mode = mode;
	}

	public void SetisSaving(boolean flag) {
		isSavingFlag = flag;
	}
	//Grid Minor Grid lines Setings
	private void MinorGrid(int w, int h, Canvas canvas, Paint paint) {

		// Spacing of 10 px: a 1500-wide grid gets 150 vertical lines at x = 0 to 1490.
		int offset = 10;
		for (int x = 0; x < w; x = x + offset) {
			canvas.drawLine(x, 0, x, h, paint);
		}

		for (int y = 0; y < h; y = y + offset) {
			canvas.drawLine(0, y, w, y, paint);
		}

	}
	//Calibration pulse scaled by the selected gain
	public void plot_pluse(Canvas canvas) {
		scrPaint.setColor(Color.RED);
		// The pulse rises gain * 25 * 4 px above the baseline y = 250: at index 1 (gain 1) its top
		// is at 150, and at index 3 (gain 2) at 50.
		int gainval = 25;
		int count = 4;
		int offset = 30;
		int yval = 250;
		gain_val_pluse = GetGain();
		// Two short baseline stubs sit either side of a 10 px wide rectangular step whose sides
		// are at x = 20 and x = 30.
		canvas.drawLine(offset - 15, yval, offset - 10, yval, scrPaint);
		canvas.drawLine(offset, yval, offset + 5, yval, scrPaint);

		canvas.drawLine(offset - 10, yval, offset - 10, yval - gain[gain_val_pluse] * gainval
				* count, scrPaint);
		canvas.drawLine(offset, yval, offset, yval - gain[gain_val_pluse] * gainval
				* count, scrPaint);
		canvas.drawLine(offset - 10, yval - gain[gain_val_pluse] * gainval * count,
				offset, yval - gain[gain_val_pluse] * gainval * count,
				scrPaint);

	}

	// Two columns: limb leads on the left half, chest leads on the right half
	public void DrawECG(int[] vol_data1) {
		try {
			// Runs once each time the flag is raised; getWidth and getHeight must be non-zero
			// here, since Bitmap.createBitmap throws for a zero size.
			if (m_selectedmodechanged) {
				m_selectedmodechanged = false;
				offset = 0;
				this.plottingwidth = getWidth();
				this.plottingheight = getHeight();

				offscrBmp = Bitmap.createBitmap(this.plottingwidth,
						this.plottingheight, Bitmap.Config.RGB_565);

				offScrCanvas = new Canvas(offscrBmp);
				offScrCanvas.drawColor(backcolor);

				// Rows are height/8 apart: for a height of 800 the baselines are 100, 200 … 700.
				// Only the first six are drawn, and each is shared by left lead i and right lead i
				// + 6.
				offsetArray = new int[7];
				offsetArray[0] = (this.plottingheight / 8);
				this.prev_ecg_y[0] = offsetArray[0];
				for (int i = 1; i < offsetArray.length; i++) {
					offsetArray[i] = offsetArray[i - 1]
							+ (this.plottingheight / 8);
					this.prev_ecg_y[i] = offsetArray[i];

				}

				// Labels sit 10 px in from each column's left edge, and the cursors later start 50
				// px in, so the traces begin to the right of the labels.
				xValLeft = 0;
				xValRight = this.plottingwidth / 2;
				xValRight = xValRight + 10;
				xValLeft = 0 + 10;

				this.lead_color.setColor(Color.RED);
				this.lead_color.setTextSize(15);

				// Only a 13-value array gets labels and traces; other lengths still run this setup
				// and the call counter but draw nothing.
				if (vol_data1.length == 13) {

					this.lead_color.setTextSize(15);

					offScrCanvas.drawText("V3", xValRight, offsetArray[2],
							this.lead_color);
					offScrCanvas.drawText("V4", xValRight, offsetArray[3],
							this.lead_color);
					offScrCanvas.drawText("V5", xValRight, offsetArray[4],
							this.lead_color);
					offScrCanvas.drawText("V6", xValRight, offsetArray[5],
							this.lead_color);

					offScrCanvas.drawText("V2", xValRight, offsetArray[1],
							this.lead_color);
					offScrCanvas.drawText("V1", xValRight, offsetArray[0],
							this.lead_color);
					offScrCanvas.drawText("I", xValLeft, offsetArray[0],
							this.lead_color);
					offScrCanvas.drawText("II", xValLeft, offsetArray[1],
							this.lead_color);
					offScrCanvas.drawText("III", xValLeft, offsetArray[2],
							this.lead_color);
					offScrCanvas.drawText("AVR", xValLeft, offsetArray[3],
							this.lead_color);
					offScrCanvas.drawText("AVL", xValLeft, offsetArray[4],
							this.lead_color);
					offScrCanvas.drawText("AVF", xValLeft, offsetArray[5],
							this.lead_color);
				}

				this.lead_color.setColor(Color.YELLOW);
				xValRight = this.plottingwidth / 2;
				xValRight = xValRight + 50;
				xValLeft = 50;
				prexValLeft = xValLeft;
				prexValRight = xValRight;
			}
			scrPaint.setColor(backcolor);
			if (vol_data1.length == 13) {
				// Blanks a 10 px band from the cursor onward before drawing, which wipes the
				// previous sweep just ahead of the new trace.
				offScrCanvas.drawRect(xValLeft, 0, xValLeft + 10,
						this.plottingheight, scrPaint);
				offScrCanvas.drawRect(xValRight, 0, xValRight + 10,
						this.plottingheight, scrPaint);

				scrPaint.setColor(leadcolor);
				for (int i = 0; i < 6; i++) {
					offset = offsetArray[i];
					// Screen y grows downward, so the sample is subtracted: baseline 200, sample
					// 30 and gain 1 give y = 170, 30 px above the baseline. The short cast keeps
					// only the low 16 bits.
					ecg_y[i] =
					(short) (offset - (vol_data1[i] * gain[gain_val] / 1));

					offScrCanvas.drawLine(prexValLeft, (float) prev_ecg_y[i],
							xValLeft, (float) ecg_y[i], scrPaint);

					prev_ecg_y[i] = ecg_y[i];

					// Right-column lead i + 6 shares row i's baseline with left lead i.
					ecg_y[i + 6] = (int) (offset - (vol_data1[i + 6]
							* gain[gain_val] / 1));

					offScrCanvas.drawLine(prexValRight,
							(float) prev_ecg_y[i + 6], xValRight,
							(float) ecg_y[i + 6], scrPaint);

					prev_ecg_y[i + 6] = ecg_y[i + 6];

				}

				prexValLeft = xValLeft;
				prexValRight = xValRight;

				xValLeft++;
				xValRight++;

				// Example, width 1000: the left cursor sweeps x = 50 to 489 and the right one 550
				// to 989 before jumping back. Resetting the prexVal fields too keeps the wrap from
				// drawing a line across the column.
				if (xValLeft >= (this.plottingwidth / 2) - 10) {

					xValLeft = 50;
					prexValLeft = 50;
				}

			}
			if (xValRight >= this.plottingwidth - 10) {
				xValRight = (this.plottingwidth / 2) + 50;
				prexValRight = (this.plottingwidth / 2) + 50;
			}
			// updatedFlag turns true on the fifth call and is never cleared here.
			lcount++;
			if (lcount >= 5) {
				updatedFlag = true;
			}

		} catch (Exception e) {
			// Any exception, such as from a short array or a null offScrCanvas, is logged and
			// swallowed, so the caller never sees it.
			e.printStackTrace();
			Log.e("Error",
					"Error while Drawing ECG : " + e.getMessage());
		}

	}

	// Single column of twelve leads
	public void DrawECG2(int[] vol_data1) {
		try {
			Log.d("draw ecg", "draw ecg");

			if (m_selectedmodechanged) {

				this.plottingwidth = getWidth();
				this.plottingheight = getHeight();
				offscrBmp = Bitmap.createBitmap(this.plottingwidth,
						this.plottingheight, Bitmap.Config.RGB_565);
				Log.d("hhhhhhhhhhhhhw", "H" + this.plottingheight + "W"
						+ this.plottingwidth);
				Log.d("hhhhhhhhhhhhhw", "H" + this.plottingheight + "W"
						+ this.plottingwidth);

				offScrCanvas = new Canvas(offscrBmp);

				// Cleared only after the bitmap and canvas exist, so a failed createBitmap, for
				// example at size 0 before layout, leaves setup to be retried on the next call.
				m_selectedmodechanged = false;
				offset = 0;

				offScrCanvas.drawColor(backcolor);

				// Thirteen rows height/14 apart: for a height of 700 the baselines are at 50, 100
				// … 650, and twelve of them carry traces.
				offsetArray = new int[13];
				offsetArray[0] = (this.plottingheight / 14);
				this.prev_ecg_y[0] = offsetArray[0];
				for (int i = 1; i < offsetArray.length; i++) {
					offsetArray[i] = offsetArray[i - 1]
							+ (this.plottingheight / 14);
					this.prev_ecg_y[i] = offsetArray[i];

				}

				xValLeft = 0;

				xValLeft = 0 + 10;

				this.lead_color.setColor(Color.RED);
				this.lead_color.setTextSize(15);
				Log.d("lnnnnnnnnnn", "ecglength" + vol_data1.length);
				switch (vol_data1.length) {
				case 13:
					this.lead_color.setTextSize(15);

					offScrCanvas.drawText("V3", xValLeft, offsetArray[8],
							this.lead_color);
					offScrCanvas.drawText("V4", xValLeft, offsetArray[9],
							this.lead_color);
					offScrCanvas.drawText("V5", xValLeft, offsetArray[10],
							this.lead_color);
					offScrCanvas.drawText("V6", xValLeft, offsetArray[11],
							this.lead_color);
					Log.d("hhhhhhhhhhhhhw", "case 122222222222222");
					// falls through to the labels shared with the 8-value layout
				case 8:

					offScrCanvas.drawText("V2", xValLeft, offsetArray[7],
							this.lead_color);
					offScrCanvas.drawText("V1", xValLeft, offsetArray[6],
							this.lead_color);

					offScrCanvas.drawText("I", xValLeft, offsetArray[0],
							this.lead_color);
					offScrCanvas.drawText("II", xValLeft, offsetArray[1],
							this.lead_color);
					offScrCanvas.drawText("III", xValLeft, offsetArray[2],
							this.lead_color);
					offScrCanvas.drawText("AVR", xValLeft, offsetArray[3],
							this.lead_color);
					offScrCanvas.drawText("AVL", xValLeft, offsetArray[4],
							this.lead_color);
					offScrCanvas.drawText("AVF", xValLeft, offsetArray[5],
							this.lead_color);
					Log.d("hhhhhhhhhhhhhw", "case 8888888888");
					break;
				}

				this.lead_color.setColor(Color.YELLOW);

				xValLeft = 50;
				prexValLeft = xValLeft;
			}
			scrPaint.setColor(backcolor);
			if (vol_data1.length == 13) {
				offScrCanvas.drawRect(xValLeft, 0, xValLeft + 10,
						this.plottingheight, scrPaint);

				scrPaint.setColor(leadcolor);

				// Row i plots vol_data1[i], so the column follows the label order I, II, III, AVR,
				// AVL, AVF, V1 … V6.
				for (int i = 0; i < 12; i++) {
					offset = offsetArray[i];
					ecg_y[i] =
					(short) (offset - (vol_data1[i] * gain[gain_val] / 1));

					offScrCanvas.drawLine(prexValLeft, (float) prev_ecg_y[i],
							xValLeft, (float) ecg_y[i], scrPaint);
					prev_ecg_y[i] = ecg_y[i];

					ecg_y[i] = (int) (offset - (vol_data1[i]
							* gain[gain_val] / 1));

					offScrCanvas.drawLine(prexValLeft, (float) prev_ecg_y[i],
							xValLeft, (float) ecg_y[i], scrPaint);
					prev_ecg_y[i] = ecg_y[i];
				}

				prexValLeft = xValLeft;

				xValLeft++;
				// One column spans the full width: with width 1000 the cursor sweeps x = 50 to
				// 989.
				if (xValLeft >= this.plottingwidth - 10) {
					xValLeft = 50;
					prexValLeft = 50;
				}
				Log.d("hhhhhhhhhhhhhw", "case 1313131313");
			}
			if (xValLeft >= this.plottingwidth - 10) {
				xValLeft = this.plottingwidth + 50;
				prexValLeft = this.plottingwidth + 50;
			}
			lcount++;
			if (lcount >= 5) {
				updatedFlag = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Error",
					"Error while Drawing ECG : " + e.getMessage());
		}

	}
	// Single column of the three limb leads I, II, III
	public void DrawECG3(int[] vol_data1) {
		try {
			Log.d("draw ecg", "draw ecg");

			if (m_selectedmodechanged) {

				this.plottingwidth = getWidth();
				this.plottingheight = getHeight();
				offscrBmp = Bitmap.createBitmap(this.plottingwidth,
						this.plottingheight, Bitmap.Config.RGB_565);
				Log.d("hhhhhhhhhhhhhw", "H" + this.plottingheight + "W"
						+ this.plottingwidth);
				Log.d("hhhhhhhhhhhhhw", "H" + this.plottingheight + "W"
						+ this.plottingwidth);

				offScrCanvas = new Canvas(offscrBmp);

				m_selectedmodechanged = false;
				offset = 0;

				offScrCanvas.drawColor(backcolor);

				// Three rows height/4 apart: for a height of 800 the baselines are at 200, 400 and
				// 600.
				offsetArray = new int[3];
				offsetArray[0] = (this.plottingheight / 4);
				prev_ecg_y[0] = offsetArray[0];
				for (int i = 1; i < offsetArray.length; i++) {
					offsetArray[i] = offsetArray[i - 1]
							+ (this.plottingheight / 4);
					prev_ecg_y[i] = offsetArray[i];

				}

				xValLeft = 0;

				xValLeft = 0 + 10;

				lead_color.setColor(Color.RED);
				lead_color.setTextSize(15);
				Log.d("lnnnnnnnnnn", "ecglength" + vol_data1.length);
				// Labels appear only for a 13-value array; the traces below use its first three
				// values.
				switch (vol_data1.length) {
				case 13:
					lead_color.setTextSize(15);
					offScrCanvas.drawText("I", xValLeft, offsetArray[0],
							lead_color);
					offScrCanvas.drawText("II", xValLeft, offsetArray[1],
							lead_color);
					offScrCanvas.drawText("III", xValLeft, offsetArray[2],
							lead_color);
					break;
				}

				lead_color.setColor(Color.YELLOW);

				xValLeft = 50;
				prexValLeft = xValLeft;
			}
			scrPaint.setColor(backcolor);
			if (vol_data1.length == 13) {
				offScrCanvas.drawRect(xValLeft, 0, xValLeft + 10,
						this.plottingheight, scrPaint);

				scrPaint.setColor(leadcolor);

				for (int i = 0; i < 3; i++) {
					offset = offsetArray[i];
					ecg_y[i] =
					(short) (offset - (vol_data1[i] * gain[gain_val] / 1));

					offScrCanvas.drawLine(prexValLeft, (float) prev_ecg_y[i],
							xValLeft, (float) ecg_y[i], scrPaint);
					prev_ecg_y[i] = ecg_y[i];

				}

				prexValLeft = xValLeft;

				xValLeft++;
				if (xValLeft >= this.plottingwidth - 10) {
					xValLeft = 50;
					prexValLeft = 50;
				}
				Log.d("hhhhhhhhhhhhhw", "case 1313131313");
			}
			if (xValLeft >= this.plottingwidth - 10) {
				xValLeft = this.plottingwidth + 50;
				prexValLeft = this.plottingwidth + 50;
			}
			lcount++;
			if (lcount >= 5) {
				updatedFlag = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Error",
					"Error while Drawing ECG : " + e.getMessage());
		}

	}
	// Single column of the six chest leads V1 to V6
	public void DrawECG4(int[] vol_data1) {
		try {
			Log.d("draw ecg", "draw ecg");

			if (m_selectedmodechanged) {

				this.plottingwidth = getWidth();
				this.plottingheight = getHeight();
				offscrBmp = Bitmap.createBitmap(this.plottingwidth,
						this.plottingheight, Bitmap.Config.RGB_565);
				Log.d("hhhhhhhhhhhhhw", "H" + this.plottingheight + "W"
						+ this.plottingwidth);
				Log.d("hhhhhhhhhhhhhw", "H" + this.plottingheight + "W"
						+ this.plottingwidth);

				offScrCanvas = new Canvas(offscrBmp);

				m_selectedmodechanged = false;
				offset = 0;

				offScrCanvas.drawColor(backcolor);

				// Six rows height/7 apart: for a height of 700 the baselines are at 100 … 600.
				offsetArray = new int[6];
				offsetArray[0] = (this.plottingheight / 7);
				prev_ecg_y[0] = offsetArray[0];
				for (int i = 1; i < offsetArray.length; i++) {
					offsetArray[i] = offsetArray[i - 1]
							+ (this.plottingheight / 7);
					prev_ecg_y[i] = offsetArray[i];

				}

				xValLeft = 0;

				xValLeft = 0 + 10;

				this.lead_color.setColor(Color.RED);
				this.lead_color.setTextSize(15);
				Log.d("lnnnnnnnnnn", "ecglength" + vol_data1.length);
				switch (vol_data1.length) {
				case 13:
					this.lead_color.setTextSize(15);

					offScrCanvas.drawText("V2", xValLeft, offsetArray[1],
							this.lead_color);
					offScrCanvas.drawText("V1", xValLeft, offsetArray[0],
							this.lead_color);
					offScrCanvas.drawText("V3", xValLeft, offsetArray[2],
							this.lead_color);
					offScrCanvas.drawText("V4", xValLeft, offsetArray[3],
							this.lead_color);
					offScrCanvas.drawText("V5", xValLeft, offsetArray[4],
							this.lead_color);
					offScrCanvas.drawText("V6", xValLeft, offsetArray[5],
							this.lead_color);
					Log.d("hhhhhhhhhhhhhw", "case 122222222222222");

					break;
				}

				this.lead_color.setColor(Color.YELLOW);

				xValLeft = 50;
				prexValLeft = xValLeft;
			}
			scrPaint.setColor(backcolor);
			if (vol_data1.length == 13) {
				offScrCanvas.drawRect(xValLeft, 0, xValLeft + 10,
						this.plottingheight, scrPaint);

				scrPaint.setColor(leadcolor);

				// Row i plots vol_data1[i], the first six values of the array, under the labels V1
				// to V6.
				for (int i = 0; i < 6; i++) {
					offset = offsetArray[i];
					// This variant uses an int cast rather than short, so values are not cut to 16
					// bits.
					ecg_y[i] =
					(int) (offset - (vol_data1[i] * gain[gain_val] / 1));

					offScrCanvas.drawLine(prexValLeft, (float) prev_ecg_y[i],
							xValLeft, (float) ecg_y[i], scrPaint);
					prev_ecg_y[i] = ecg_y[i];

				}

				prexValLeft = xValLeft;

				xValLeft++;
				if (xValLeft >= this.plottingwidth - 10) {
					xValLeft = 50;
					prexValLeft = 50;
				}
				Log.d("hhhhhhhhhhhhhw", "case 1313131313");
			}
			if (xValLeft >= this.plottingwidth - 10) {
				xValLeft = this.plottingwidth + 50;
				prexValLeft = this.plottingwidth + 50;
			}
			lcount++;
			if (lcount >= 5) {
				updatedFlag = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Error",
					"Error while Drawing ECG : " + e.getMessage());
		}

	}

	//Timer Set start
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// The locked canvas goes to the timer task before it is posted back. Raising the flag
			// makes the next DrawECG call rebuild its layout for the new surface.
			Canvas canvas = holder.lockCanvas(null);
			m_selectedmodechanged = true;

			StartTimer(canvas);
			holder.unlockCanvasAndPost(canvas);

			// SurfaceView skips onDraw by default; clearing willNotDraw lets onDraw paint the grid
			// and the pulse.
			this.setWillNotDraw(false);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Error", "Error Starting Timer : " + e.getMessage());
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The grid is drawn first so the pulse lines land on top of it.
		DrawGrid(canvas);
		plot_pluse(canvas);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the scheduled task once the surface is gone.
		StopECGTimer();
	}

	private void StartTimer(Canvas canvas) {

		// Keeps a second surfaceCreated without a destroy in between from scheduling a second
		// task.
		if (_plotTask == null || _PlotTimer == null) {

			_plotTask = new CanvasTimer(getHolder(), this, canvas);
			_PlotTimer = new Timer();
			// The first run comes after 500 ms, then runs repeat every 50 ms with a fixed delay on
			// the Timer's own background thread.
			_PlotTimer.schedule(_plotTask, 500, 50);
		}

	}

	private void StopECGTimer() {
		if (_PlotTimer != null) {
			_PlotTimer.cancel();
			// Both are dropped because neither a cancelled Timer nor an already scheduled
			// TimerTask can be scheduled again; StartTimer then builds fresh ones.
			_PlotTimer = null;
			_plotTask = null;
		}
	}

}
