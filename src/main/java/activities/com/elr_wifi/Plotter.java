package activities.com.elr_wifi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import androidx.collection.LruCache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class Plotter {
    /**
     * These are indices into the per-record value arrays, with slot 12 used for respiration.
     */
    static final int L1 = 0;
    static final int L2 = 1;
    static final int L3 = 2;
    static final int AVR = 3;
    static final int AVL = 4;
    static final int AVF = 5;
    static final int V1 = 6;
    static final int V2 = 7;
    static final int V3 = 8;
    static final int V4 = 9;
    static final int V5 = 10;
    static final int V6 = 11;

    Bitmap back_bmp;

    int cur_x;
    int end_pt = 320;
    int prev_x;
    int display_page = 1;
    int[] p_ecg_y = new int[13];


    Point touch_pt = new Point(0, 0);
    static final int mul_factor = 2;
    byte display_mode = 0;
    public int SkipCount = 2;

    boolean plot_ok;

    long blit_start_pt = 0;
    long blit_end_pt = 400;
    byte minor_version;
    byte major_version;
    byte d_flg = 0;

    float gain[] = {(float) 0.5, 1, (float) 1.5, 2};
    int blit_start = 0;
    int blit_end = 4500;
    int readdataperpage = 0;// end_pt * SkipCount * FrameLenght bytes
    int numberofpages = 0;
    public int LeadConfig = 2;
    public String ServerURL, RECID;
    int devicetype, respirationonoff;
    private int FrameLenght = 18;
    byte[][] ecg_buff;
    boolean start_flag;
    Canvas grp;
    Paint lead;
    long filelength = 0;
    int[] Lead = null;
    int[] ecg_y = null;
    private int[] offsetArray;
    private String ecgFName;
    private LruCache<String, Bitmap> mMemoryCache;

    private int gain_val;
    private int _scrWidth;
    private int _scrHeight;

    public Plotter(int scrWidth, int scrHeight, int signalType) {
        _scrWidth = scrWidth;
        _scrHeight = scrHeight;
        end_pt = scrWidth - 25; //25 px spacing ;
        this.gain_val = EcgPreviewActivity.gainvalue;


        // Get max available VM memory in kilobytes, as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };

    }

    public void SetWidthHeight(int scrWidth, int scrHeight) {
        _scrWidth = scrWidth;
        _scrHeight = scrHeight;

    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // An existing entry for the key is never replaced.
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * Initializing plotter method
     * <p>
     * 1.In this method initializing the variable values which is used to plot the graph.
     * <p>
     * 2.file length determined, calculate total number pages
     */
    public int initPlotter(Context context, String fname, int devtype, int gain) {
        devicetype = devtype;
        gain_val = gain;

        // SkipCount sets how many stored frames are merged into one plotted column. FrameLenght is
        // the on-disk frame size used to count samples and size pages; types that set none keep
        // the 18-byte frame that readFile and BlitECG read.
        switch (devicetype) {
            case 0:
                SkipCount = 4;
                LeadConfig = 2;//12-lead
                break;
            case 1:
                SkipCount = 2;
                LeadConfig = 2;//12-lead
                FrameLenght = 18;
                break;
            case 2:
                SkipCount = 2;
                LeadConfig = 1;//7-lead
                FrameLenght = 8;
                break;
            case 3:
                SkipCount = 1;
                LeadConfig = 2;//12-lead
                FrameLenght = 18;
                break;
            default:
                break;
        }


        Lead = new int[12];
        respirationonoff = respirationonoff;
        this.ecgFName = fname;

        File ecgFile = new File(ecgFName);
        filelength = ecgFile.length();

        // Samples are counted in frames, then divided by SkipCount because only one frame in each
        // group of SkipCount is plotted. A missing file gives 0 samples and so 0 pages.
        long nSamples = ecgFile.exists() ? filelength / FrameLenght : 0;
        nSamples /= SkipCount;

        // Pages round up, so a trailing partial page still counts. For example, 23040 bytes / 18 =
        // 1280 frames, / 2 = 640 rows, / 320 = 2 pages.
        numberofpages = (int) Math.ceil(nSamples / (double) end_pt);//no. of pages
        System.out.println("Number of Pages : " + numberofpages);

        // One page spans end_pt rows of SkipCount frames each, FrameLenght bytes per frame. With
        // end_pt 320, SkipCount 2 and 18-byte frames that is 11520 bytes, and it is the unit used
        // for every blit_start_pt and blit_end_pt move.
        readdataperpage = end_pt * SkipCount * FrameLenght;
        System.out.println("Read Data Per Page : " + readdataperpage);

        // The first page ends at the file end when the recording is shorter than one page.
        blit_end_pt = Math.min(readdataperpage, filelength);
        return numberofpages;
    }

    /**
     * Returns the masked bit, not 0/1: bit 3 set gives 8.
     */
    private Byte BitStatus(byte byt, byte bits) {
        return (byte) (byt & (1 << bits));
    }

    /**
     * Read File method
     * <p>
     * 1. ecg_buff[][] buffer declaration and set the length
     * 2. File exists, skip the length of the blit_start_pt. Blit_start_pt contains the byte offset of the current page
     * 3.Next initializing the buffer with the length of skipcount*18
     * 4.Reading the frames of file into frames_buf and keeping the first 18 bytes of each
     * 5.Read errors are ignored and leave the buffer partly filled
     */
    public void readFile() {

        int inCount = end_pt;

        // On the last page the byte span can be shorter than a full page. It is then turned back
        // into a row count: 5400 bytes / 18 = 300 frames, / 2 = 150 rows.
        if ((blit_end_pt - blit_start_pt) < readdataperpage) {
            inCount = (int) ((blit_end_pt - blit_start_pt) / 18L) / SkipCount;
        } // Is the last page partial?

        // Rows are 20 bytes wide so that index 18, read as respiration by BlitECG, exists. Only
        // bytes 0 to 17 are copied from the file.
        ecg_buff = new byte[inCount][20];

        InputStream ecgIP = null;
        try {

            File ecgFile = new File(ecgFName);
            if (ecgFile.exists()) {
                ecgIP = new BufferedInputStream(new FileInputStream(ecgFile));
                // Places the stream at the first byte of the current page.
                ecgIP.skip(blit_start_pt);

                int groupLen = SkipCount * 18;
                byte[] frames_buf = new byte[groupLen];

                // Each read takes a whole group of SkipCount frames and keeps only the first 18
                // bytes, which thins the signal by SkipCount. A short read skips its row, so that
                // row stays all zeros.
                for (int rec = 0; rec < readdataperpage / groupLen; ++rec) {
                    int nRead = ecgIP.read(frames_buf, 0, groupLen);
                    if (nRead != groupLen)
                        continue;

                    System.arraycopy(frames_buf, 0, ecg_buff[rec], 0, 18);
                }//end of for loop

                ecgIP.close();
            }//end of if condition
        } catch (Exception e) {
            // read errors leave the buffer partly filled
        }
    }//end of readfile

    private void resetSlate() {
        cur_x = 0;
        prev_x = 0;
        for (short i = 0; i < 12; i++) {
            p_ecg_y[i] = 0;
        }
        CreateGrid();
    }

    private void CreateGrid() {
        try {
            back_bmp = Bitmap.createBitmap(_scrWidth, _scrHeight, Bitmap.Config.ARGB_8888);

            offsetArray = new int[13];
            if (LeadConfig == 0) {
                offsetArray[0] = _scrHeight / 8;
                for (int i = 1; i < offsetArray.length; i++) {
                    offsetArray[i] = offsetArray[i - 1] + _scrHeight / 8;
                }
                offsetArray[12] = offsetArray[6];
            }

            if (LeadConfig == 1) {
                offsetArray[0] = _scrHeight / 9;
                for (int i = 1; i < offsetArray.length; i++) {
                    offsetArray[i] = offsetArray[i - 1] + _scrHeight / 9;
                }
                offsetArray[12] = offsetArray[7];
            }

            if (LeadConfig == 2) {
                offsetArray[0] = _scrHeight / 14;
                for (int i = 1; i < offsetArray.length; i++) {
                    offsetArray[i] = offsetArray[i - 1] + _scrHeight / 14;
                }
            }


        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            grp = new Canvas(back_bmp);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        grp.drawColor(Color.WHITE);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(255, 229, 229));
        // draw the grid lines
        MinorGrid(back_bmp.getWidth(), back_bmp.getHeight(), grp, paint);
        paint.setColor(Color.parseColor("#F5B5C5"));
        MajorGrid(back_bmp.getWidth(), back_bmp.getHeight(), grp, paint);

        paint.setColor(Color.parseColor("#8A2BE2"));

        paint.setTextSize(15);
        // The missing breaks are needed. The 12-lead case falls through to add V1 and then the six
        // limb leads, and the 7-lead case adds the limb leads.
        switch (LeadConfig) {
            case 2:
                //12 channel
                grp.drawText("V2", 0, offsetArray[V2], paint);
                grp.drawText("V3", 0, offsetArray[V3], paint);
                grp.drawText("V4", 0, offsetArray[V4], paint);
                grp.drawText("V5", 0, offsetArray[V5], paint);
                grp.drawText("V6", 0, offsetArray[V6], paint);
            case 1:
                //7 channel
                grp.drawText("V1", 0, offsetArray[V1], paint);
            case 0:
                //6 channel
                grp.drawText("  I", 0, offsetArray[L1], paint);
                grp.drawText("  II", 0, offsetArray[L2], paint);
                grp.drawText("  III", 0, offsetArray[L3], paint);
                grp.drawText("aVR", 0, offsetArray[AVR], paint);
                grp.drawText("aVL", 0, offsetArray[AVL], paint);
                grp.drawText("aVF", 0, offsetArray[AVF], paint);
                break;
        }


        if (respirationonoff == 1) {
            grp.drawText("Resp", 0, offsetArray[12], paint);
        }
        // draw the calibration pulse, scaled by the current gain
        paint.setColor(Color.RED);
        paint.setStrokeWidth(2);
        grp.drawLine(12, 110, 17, 110, paint);
        grp.drawLine(27, 110, 32, 110, paint);
        // The pulse height is gain*25*2 px. At gain index 1 that is 50 px, exactly one major grid
        // square. gain_val must stay within 0..3.
        grp.drawLine(17, 110, 17, 110 - ((gain[gain_val] * 25) * 2), paint);
        grp.drawLine(27, 110, 27, 110 - ((gain[gain_val] * 25) * 2), paint);
        grp.drawLine(17, 110 - ((gain[gain_val] * 25) * 2), 27, 110 - ((gain[gain_val] * 25) * 2), paint);


        grp.drawBitmap(back_bmp, 0, 0, null);
        // This leaves a 25 px margin for labels and the pulse, matching end_pt = width - 25.
        cur_x = cur_x + 25;
        // Seeding the previous points with the baselines makes the first segment of every trace
        // start at its baseline.
        System.arraycopy(offsetArray, 0, p_ecg_y, 0, offsetArray.length);

        prev_x = cur_x;
    }

    void MinorGrid(int width, int height, Canvas cGrp, Paint paint) {
        // Minor lines are every 10 px and major lines every 50 px, so five minor squares make one
        // major square.
        for (int i = 0; i < width; i += 50 / 5) {
            cGrp.drawLine(i, 0, i, height, paint);
        }
        for (int i = 0; i < height; i += 50 / 5) {
            cGrp.drawLine(0, i, width, i, paint);
        }
    }

    void MajorGrid(int width, int height, Canvas cGrp, Paint paint) {
        for (int i = 0; i < width; i += 250 / 5) {
            cGrp.drawLine(i, 0, i, height, paint);
        }
        for (int i = 0; i < height; i += 250 / 5) {
            cGrp.drawLine(0, i, width, i, paint);
        }
    }

    /**
     * Method to plot out the data to the grid
     */
    private void BlitECG() {
        Canvas grp = new Canvas(back_bmp);

        int[] val = new int[13];

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setFilterBitmap(true);

        lead = new Paint(Paint.ANTI_ALIAS_FLAG);
        lead.setStrokeWidth(1);
        lead.setAntiAlias(true);
        lead.setColor(Color.RED);
        lead.setFilterBitmap(true);

        int nRecords = end_pt;

        if ((blit_end_pt - blit_start_pt) < readdataperpage) {
            nRecords = (int) ((blit_end_pt - blit_start_pt) / 18L) / SkipCount;
        } // Is the last page a partial?

        // Do the actual plotting for the rows/records for the current page
        for (int rec = 0; rec < nRecords; ++rec) {
            // Only device types 1 and 3 decode rows. For other types the page keeps its grid and
            // labels but shows no trace.
            switch (devicetype) {
                case 1:
                    //raw adc-calibration
                    val[L2] = (int) ((long) (ecg_buff[rec][2] << 7) + ecg_buff[rec][3] - 3000);
                    val[L3] = (int) ((long) (ecg_buff[rec][4] << 7) + ecg_buff[rec][5] - 3000);
                    val[V1] = (int) ((long) (ecg_buff[rec][6] << 7) + ecg_buff[rec][7] - 3000);
                    val[V2] = (int) ((long) (ecg_buff[rec][8] << 7) + ecg_buff[rec][9] - 3000);
                    val[V3] = (int) ((long) (ecg_buff[rec][10] << 7) + ecg_buff[rec][11] - 3000);
                    val[V4] = (int) ((long) (ecg_buff[rec][12] << 7) + ecg_buff[rec][13] - 3000);
                    val[V5] = (int) ((long) (ecg_buff[rec][14] << 7) + ecg_buff[rec][15] - 3000);
                    val[V6] = (int) ((long) (ecg_buff[rec][16] << 7) + ecg_buff[rec][17] - 3000);

                    // The remaining limb-lead slots are not read from the frame. They are computed
                    // from indices 1 and 2 by the formulas noted on each line, so these four lines
                    // must run after index 1 and 2 are filled.
                    val[L1] = val[L2] - val[L3];//lead_I=val(1)-val(2)
                    val[AVF] = (val[L2] + val[L3]) / 2;//avf=(val(1)+val(2))/2
                    val[AVL] = (val[L1] + -val[L3]) / 2;//avl=(val(0)-val(2))/2
                    val[AVR] = (-val[L1] + -val[L2]) / 2;//avr=(-val(0)-val(1))/2
                    // The respiration byte is read unsigned, so the full 0..255 range maps to
                    // -90..165.
                    val[12] = (ecg_buff[rec][18] & 0xff) - 90;//respiration

                    plotWave(val, grp, paint);
                    break;

                case 3:
                    //raw adc-calibration
                    val[L2] = (int) ((long) (ecg_buff[rec][2] << 7) + ecg_buff[rec][3] - 3000);
                    val[L3] = (int) ((long) (ecg_buff[rec][4] << 7) + ecg_buff[rec][5] - 3000);
                    val[V1] = (int) ((long) (ecg_buff[rec][6] << 7) + ecg_buff[rec][7] - 3000);
                    val[V2] = (int) ((long) (ecg_buff[rec][8] << 7) + ecg_buff[rec][9] - 3000);
                    val[V3] = (int) ((long) (ecg_buff[rec][10] << 7) + ecg_buff[rec][11] - 3000);
                    val[V4] = (int) ((long) (ecg_buff[rec][12] << 7) + ecg_buff[rec][13] - 3000);
                    val[V5] = (int) ((long) (ecg_buff[rec][14] << 7) + ecg_buff[rec][15] - 3000);
                    val[V6] = (int) ((long) (ecg_buff[rec][16] << 7) + ecg_buff[rec][17] - 3000);

                    val[L1] = val[L2] - val[L3];//lead_I=val(1)-val(2)
                    val[AVF] = (val[L2] + val[L3]) / 2;//avf=(val(1)+val(2))/2
                    val[AVL] = (val[L1] + -val[L3]) / 2;//avl=(val(0)-val(2))/2
                    val[AVR] = (-val[L1] + -val[L2]) / 2;//avr=(-val(0)-val(1))/2
                    val[12] = (ecg_buff[rec][18] & 0xff) - 90;//respiration
                    plotWave(val, grp, paint);
                    break;
                default:

                    break;
            }//end of switch


        }//end of for loop
        paint.setTextSize(20);
        paint.setColor(Color.RED);

        // This keeps the page label within range when there are fewer pages than requested.
        if (display_page > numberofpages)//Current Page number exceeds number of pages
            display_page = numberofpages;

        //drawText method is used to print the current page number  out of total number pages
        grp.drawText("Page : " + String.valueOf(display_page) + "/" + String.valueOf(numberofpages), _scrWidth / 2, 20, paint);

    }// end of Blite method

    public Bitmap GetBlitEcg(int gn) {
        gain_val = gn;
        // Every redraw builds a new back_bmp. The caller receives that same object, not a copy.
        resetSlate();
        try {
            readFile(); //calling readfile function
        } catch (Exception e) {
            e.printStackTrace();
        }
        BlitECG(); //calling blitecg function
        return back_bmp; //return the bitmap respect to their scale and length
    }

    private void plotWave(int[] val, Canvas g, Paint p) {
        int limit = 12;
        ecg_y = new int[13];
        // Each record advances one pixel, so a full page of end_pt rows fills the width less the
        // 25 px left margin.
        cur_x++; //Current position increments by one

        switch (LeadConfig) {
            case 0:
                limit = 6;
                break;
            case 1:
                limit = 7;
                break;
            case 2:
                limit = 12;
                break;
        }
        for (int i = 0; i < limit; i++) {
            // Screen y grows downward, so subtracting raises positive values above the baseline.
            // Baseline 50, value 20 and gain 1.5 give y = 20. The short cast truncates the result.
            ecg_y[i] = (short) (offsetArray[i] - val[i] * gain[gain_val]);

            // Leads flagged 1 in Lead are drawn with the red paint, the rest in black.
            if (Lead[i] == 1) {//Lead value
                g.drawLine(prev_x, p_ecg_y[i], cur_x, ecg_y[i], lead);//previous point,current point....to draw
            } else {
                g.drawLine(prev_x, p_ecg_y[i], cur_x, ecg_y[i], p);
            }
            p_ecg_y[i] = ecg_y[i];
        }//end of for loop
        if (respirationonoff == 1) {
            ecg_y[12] = (short) (offsetArray[12] - val[12] * gain[gain_val] / 1);
            g.drawLine(prev_x, p_ecg_y[12], cur_x, ecg_y[12], p);
            p_ecg_y[12] = ecg_y[12];
        } else {
            // ecg_y is fresh on every call, so with respiration off the stored respiration point
            // is always 0.
            p_ecg_y[12] = ecg_y[limit];
        }
        prev_x = cur_x;
    }

    public Bitmap GetNextPage() {

        if (display_page < numberofpages) {
            ++display_page;
            blit_start_pt += readdataperpage;//advance the starting position by one page
            blit_end_pt = blit_start_pt + readdataperpage;

            if (blit_end_pt > filelength)
                blit_end_pt = filelength;

            // This only takes effect when the start has passed the file end.
            if (blit_start_pt >= filelength)
                blit_start_pt = blit_end_pt - (blit_start_pt - readdataperpage);

            resetSlate();
            try {
                readFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
            BlitECG();
        }

        return back_bmp;
    }

    public Bitmap SetDisplayPage(int pageNo) {
        if (pageNo > numberofpages)
            pageNo = numberofpages;
        if (pageNo == 0)
            pageNo = 1;
        display_page = pageNo;

        // Page n covers bytes (n-1)*R up to n*R, where R is readdataperpage; page 3 with R 11520
        // is 23040..34560. A page past the last is treated as the last, page 0 as page 1, and the
        // end is clamped to the file length.
        blit_end_pt = display_page * readdataperpage;
        blit_start_pt = blit_end_pt - readdataperpage;

        if (blit_end_pt > filelength) {
            blit_end_pt = filelength;
        }
        if (blit_start_pt < 0) {
            blit_start_pt = 0;
        }

        try {
            resetSlate();
            readFile();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        BlitECG();
        return back_bmp;


    }

    public int getCurrentPage() {
        return display_page;
    }

    public Bitmap GetPreviousPage() {
        // The start clamps at 0 while the page number stops at 1, so stepping back from the first
        // page redraws page 1.
        blit_start_pt -= readdataperpage;//move the starting position back by one page
        if (blit_start_pt < 0) {
            blit_start_pt = 0;
        }
        blit_end_pt = blit_start_pt + readdataperpage;

        if (display_page > 1) {
            --display_page;//reducing the page number. If current page is 12 and the total page is 34 then page number will be 11
        }

        resetSlate();
        try {
            readFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        BlitECG();
        return back_bmp;
    }

    public void freememoryofPlotter() {
        // recycle affects the bitmap most recently handed out by the Get and Set methods, since
        // that is this same object, so callers must stop drawing it after this call.
        if (back_bmp != null) {
            back_bmp.recycle();
            back_bmp = null;
        }
        if (offsetArray != null) {
            offsetArray = null;
        }
        if (ecg_buff != null) {
            ecg_buff = null;
        }
        if (grp != null) {
            grp = null;
        }
        if (ecg_y != null) {
            ecg_y = null;
        }
        if (p_ecg_y != null) {
            p_ecg_y = null;
        }
        if (Lead != null) {
            Lead = null;
        }
    }


}//end
