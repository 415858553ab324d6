package activities.com.elr_wifi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws the report image that is printed or shared: an A4 landscape page at 6 px per mm with the
 * patient, doctor, hospital, date and device texts on top, the twelve leads on the ECG grid in a
 * rows x columns layout at 25 mm/s with a long strip of one lead beneath them, and the analysis
 * report, comments and interpretation at the bottom. The ECG file, context, short patient name,
 * the two ints and the boolean the callers pass are not needed for the drawing.
 */
public class DrawAndSaveECG {
    static final String[] LEAD_NAMES = {"I", "II", "III", "aVR", "aVL", "aVF", "V1", "V2", "V3", "V4", "V5", "V6"};
    private static final float[] GAIN = {0.5f, 1, 1.5f, 2};
    private static final int PX = 6;
    private static final int WIDTH = 297 * PX, HEIGHT = 210 * PX;
    private static final int GRID_LEFT = 10 * PX, GRID_RIGHT = 282 * PX;
    // 250 mm of trace is 10 s at 25 mm/s.
    private static final int LEFT = 22 * PX, TRACE_WIDTH = 250 * PX;
    private static final int TOP = 36 * PX, BOTTOM = 162 * PX;

    public Bitmap CreateImage(int[][] ecg_channels, int samplingrate, String ecgFile, Context context, String patientName, int x, int y, String doctorName, boolean save, int gainIndex, int deviceType, String fullName, String age, String gender, String dateTime, String hospital, String longleadType, String report, String comments, String interpretation, String height, String weight, String deviceId) {
        return draw(3, 4, ecg_channels, samplingrate, doctorName, gainIndex, deviceType, fullName, age, gender, dateTime, hospital, longleadType, report, comments, interpretation, height, weight, deviceId);
    }

    public Bitmap CreateImage_6x2_print(int[][] ecg_channels, int samplingrate, String ecgFile, Context context, String patientName, int x, int y, String doctorName, boolean save, int gainIndex, int deviceType, String fullName, String age, String gender, String dateTime, String hospital, String longleadType, String report, String comments, String interpretation, String height, String weight, String deviceId) {
        return draw(6, 2, ecg_channels, samplingrate, doctorName, gainIndex, deviceType, fullName, age, gender, dateTime, hospital, longleadType, report, comments, interpretation, height, weight, deviceId);
    }

    public Bitmap CreateImage_12x1_print(int[][] ecg_channels, int samplingrate, String ecgFile, Context context, String patientName, int x, int y, String doctorName, boolean save, int gainIndex, int deviceType, String fullName, String age, String gender, String dateTime, String hospital, String longleadType, String report, String comments, String interpretation, String height, String weight, String deviceId) {
        return draw(12, 1, ecg_channels, samplingrate, doctorName, gainIndex, deviceType, fullName, age, gender, dateTime, hospital, longleadType, report, comments, interpretation, height, weight, deviceId);
    }

    private Bitmap draw(int rows, int cols, int[][] ecg, int rate, String doctorName, int gainIndex, int deviceType, String fullName, String age, String gender, String dateTime, String hospital, String longleadType, String report, String comments, String interpretation, String height, String weight, String deviceId) {
        // A rate of 0 or less is taken as the capture screen's 500 samples per second.
        if (rate <= 0) {
            rate = 500;
        }
        Bitmap bmp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Off-grid ON prints the traces on plain paper: 1 mm minor and 5 mm major lines otherwise.
        if (EcgPreviewActivity.offgrid_value == 0) {
            for (int i = 0; TOP + i * PX <= BOTTOM; i++) {
                p.setColor(i % 5 == 0 ? Color.rgb(240, 150, 150) : Color.rgb(255, 215, 215));
                c.drawLine(GRID_LEFT, TOP + i * PX, GRID_RIGHT, TOP + i * PX, p);
            }
            for (int i = 0; GRID_LEFT + i * PX <= GRID_RIGHT; i++) {
                p.setColor(i % 5 == 0 ? Color.rgb(240, 150, 150) : Color.rgb(255, 215, 215));
                c.drawLine(GRID_LEFT + i * PX, TOP, GRID_LEFT + i * PX, BOTTOM, p);
            }
        }

        // 100 counts are 1 mV, drawn 10 mm high at gain 1 on the 3 x 4 scale and 5 mm on the
        // denser 6 x 2 and 12 x 1 scale.
        int mmPerMv = EcgPreviewActivity.grid_scale_value == 0 ? 10 : 5;
        float scale = GAIN[gainIndex] * mmPerMv * PX / 100f;
        float dx = 25f * PX / rate;
        float rowHeight = (BOTTOM - TOP) / (float) (rows + 1);
        int colSamples = (int) (TRACE_WIDTH / cols / dx);
        p.setColor(Color.BLACK);
        p.setStrokeWidth(1.5f);
        p.setTextSize(3.5f * PX);
        for (int row = 0; row <= rows; row++) {
            float base = TOP + rowHeight * row + rowHeight * 0.6f;
            float pulse = base - 100 * scale;
            c.drawLines(new float[]{12 * PX, base, 14 * PX, base, 14 * PX, base, 14 * PX, pulse, 14 * PX, pulse,
                    19 * PX, pulse, 19 * PX, pulse, 19 * PX, base, 19 * PX, base, 21 * PX, base}, p);
            if (row == rows) {
                int lead = leadIndex(longleadType);
                c.drawText(LEAD_NAMES[lead], LEFT + PX, base - rowHeight * 0.4f, p);
                trace(c, p, ecg, lead, 0, (int) (TRACE_WIDTH / dx), LEFT, base, dx, scale);
                continue;
            }
            for (int col = 0; col < cols; col++) {
                int lead = col * rows + row;
                float x0 = LEFT + col * TRACE_WIDTH / (float) cols;
                c.drawText(LEAD_NAMES[lead], x0 + PX, base - rowHeight * 0.4f, p);
                trace(c, p, ecg, lead, col * colSamples, colSamples, x0, base, dx, scale);
            }
        }

        String[] header = {
                "Name: " + fullName + "    Age: " + age + "    Gender: " + gender + "    Height: " + height + "    Weight: " + weight,
                "Doctor: " + text(doctorName) + "    Hospital: " + text(hospital),
                "Date: " + dateTime + "    Device ID: " + text(deviceId) + "    Device type: " + deviceType,
                "25 mm/s    " + GAIN[gainIndex] * mmPerMv + " mm/mV    " + rate + " Hz    " + rows + " x " + cols};
        for (int i = 0; i < header.length; i++) {
            c.drawText(header[i], GRID_LEFT, (8 + 6 * i) * PX, p);
        }
        float y = BOTTOM + 7 * PX;
        if (!text(report).isEmpty()) {
            for (String line : ("Analysis:\n" + report).split("\n")) {
                c.drawText(line, GRID_LEFT, y, p);
                y += 5 * PX;
            }
        }
        c.drawText("Comments: " + text(comments), 150 * PX, BOTTOM + 7 * PX, p);
        c.drawText("Interpretation: " + text(interpretation), 150 * PX, BOTTOM + 12 * PX, p);
        return bmp;
    }

    /**
     * Draws samples from..from+count of one lead from x0 on, as far as the record goes.
     */
    private void trace(Canvas c, Paint p, int[][] ecg, int lead, int from, int count, float x0, float base, float dx, float scale) {
        int end = Math.min(from + count, ecg.length);
        if (end - from < 2) {
            return;
        }
        float[] pts = new float[(end - from - 1) * 4];
        int k = 0;
        for (int i = from + 1; i < end; i++) {
            pts[k++] = x0 + (i - 1 - from) * dx;
            pts[k++] = base - ecg[i - 1][lead] * scale;
            pts[k++] = x0 + (i - from) * dx;
            pts[k++] = base - ecg[i][lead] * scale;
        }
        c.drawLines(pts, p);
    }

    /**
     * The lead the long-lead setting names ("II", "Lead V5", ...); lead II when it names none.
     */
    private int leadIndex(String longleadType) {
        String name = text(longleadType).replace("Lead", "").trim();
        for (int i = 0; i < LEAD_NAMES.length; i++) {
            if (LEAD_NAMES[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return 1;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
