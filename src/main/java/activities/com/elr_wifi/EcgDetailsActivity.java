/*
 * Loads the record by its id once, then waits until the image view has been laid out before
 * building the Plotter, because pages are rendered at the view's width and height. The Plotter
 * keeps the current page number. The first page and both buttons go through show(), which puts the
 * returned bitmap on screen and writes the "Page n/total" label from the plotter's current page.
 * The total comes from initPlotter and is kept for that label.
 */
package activities.com.elr_wifi;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import database.com.elr_wifi.Record;
import database.com.elr_wifi.RecordDbAdapter;

/**
 * Shows the ECG of the record named by the "recid" extra full screen, one Plotter page at a time,
 * with buttons for the next and previous pages.
 */
public class EcgDetailsActivity extends AppCompatActivity {
    private Plotter plotter;
    private ImageView ecgImage;
    private TextView pageText;
    /**
     * Page count returned by initPlotter; it stays 0 until the first layout has run.
     */
    private int numberofpages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecg_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecordDbAdapter recordDbAdapter = new RecordDbAdapter(getBaseContext());
        recordDbAdapter.open();
        // A missing extra gives id 0, and the title line below reads the patient details of
        // whatever record this returns.
        final Record record = recordDbAdapter.GetDetailsbyRecordID(getIntent().getIntExtra("recid", 0));
        recordDbAdapter.close();
        toolbar.setTitle("ECG Details (" + record.getPatientDetails()._patientName + ")");

        ecgImage = (ImageView) findViewById(R.id.ivecgdetails);
        pageText = (TextView) findViewById(R.id.tvpage);
        // The page is plotted at the image's measured size, known only after the first layout.
        ecgImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this run once; later layouts would otherwise
                // build a new Plotter and jump back to page 1.
                ecgImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                plotter = new Plotter(ecgImage.getWidth(), ecgImage.getHeight(), 0);
                // The gain comes from the static EcgPreviewActivity.gainvalue, so the pages use
                // whatever gain that field holds when this runs.
                numberofpages = plotter.initPlotter(getApplicationContext(), record.ECGFILE, record.DEVICE_TYPE, EcgPreviewActivity.gainvalue);
                show(plotter.SetDisplayPage(1));
            }
        });

        // Both buttons use the plotter built in onGlobalLayout above.
        findViewById(R.id.btnnext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(plotter.GetNextPage());
            }
        });
        findViewById(R.id.btnprevious).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(plotter.GetPreviousPage());
            }
        });
    }

    /**
     * The label is written after the plotter call that moved the page, so it shows the page just
     * displayed.
     */
    private void show(Bitmap page) {
        ecgImage.setImageBitmap(page);
        pageText.setText("Page " + plotter.getCurrentPage() + "/" + numberofpages);
    }
}
