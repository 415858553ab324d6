/*
 * Reacts to two upload broadcasts by dismissing the progress dialog held in Navigation_Activity
 * and showing a one-button alert in that dialog's context. Each broadcast first loads all stored
 * records and the still-unuploaded ECG records through RecordDbAdapter. For the upload-all action,
 * those two lists decide which message appears. Navigation_Activity.Upload_PD must be set when a
 * broadcast arrives, because every branch dismisses it and builds its alert from its context.
 */
package activities.com.elr_wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import database.com.elr_wifi.Record;
import database.com.elr_wifi.RecordDbAdapter;

import java.util.ArrayList;

/**
 * Shows the result of an upload as a dialog on the screen that started it, chosen by the broadcast action.
 */
public class Upload_Receiver extends BroadcastReceiver {

    /**
     * Every stored record, reloaded on each broadcast. An empty list means there is nothing to
     * upload.
     */
    ArrayList<Record> recordArrayList;
    /**
     * Records still waiting for upload. After an upload-all broadcast, an empty list is read as
     * success.
     */
    ArrayList<Record> record_list;
    /**
     * Only written to the log. It rises by one per broadcast and by one more when records exist,
     * so an upload-all broadcast with records adds two.
     */
    int count = 0;

    @Override
    public void onReceive(final Context context, Intent intent) {

        count++;
        RecordDbAdapter recordDbAdapter = new RecordDbAdapter(context);

        // Both lists are read before the adapter is closed, so the branches below never touch the
        // database.
        recordDbAdapter.open();
        recordArrayList = recordDbAdapter.GetAllRecords();
        record_list = recordDbAdapter.getUnUploadedECG();

        recordDbAdapter.close();


        // The intent's action must be set. It is matched without regard to case.
        if (intent.getAction().equalsIgnoreCase("com.elr.uploader.action.UPLOADALL.SERVER")) {


            if (recordArrayList.size() == 0) {
                Navigation_Activity.Upload_PD.dismiss();
                final AlertDialog.Builder builder = new AlertDialog.Builder(Navigation_Activity.Upload_PD.getContext(), R.style.InvitationDialog);
                final AlertDialog alertDialog1 = builder
                        .setNegativeButton("Ok", null)
                        .create();

                alertDialog1.setMessage("patient's records not found !!!");
                alertDialog1.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // The button is fetched inside the show listener because it is only
                        // available once the dialog is shown. Its click listener just dismisses
                        // the alert.
                        Button button = alertDialog1.getButton(AlertDialog.BUTTON_NEGATIVE);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog1.dismiss();
                            }
                        });
                    }
                });
                alertDialog1.show();
            }

            if (recordArrayList.size() > 0) {
            count ++;

                Navigation_Activity.Upload_PD.dismiss();
                final AlertDialog.Builder builder = new AlertDialog.Builder(Navigation_Activity.Upload_PD.getContext(), R.style.InvitationDialog);
                final AlertDialog alertDialog1 = builder
                        .setNegativeButton("Cancel", null)
                        .create();


                // With 5 stored records and 0 pending, the success message shows. With 5 stored
                // and 2 pending, the failure message shows.
                if (record_list.size() == 0) {
                    alertDialog1.setMessage("Upload data to server successfully!!");
                } else {
                    alertDialog1.setMessage("Upload data to server Failed!!");
                }


                alertDialog1.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Button button = alertDialog1.getButton(AlertDialog.BUTTON_NEGATIVE);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog1.dismiss();
                            }
                        });
                    }
                });
                alertDialog1.show();
            }
            Log.e("count ","count call"+count);
        }
        // This action dismisses the progress dialog and shows only a notice.
        if (intent.getAction().equalsIgnoreCase("com.elr.uploader.action.UPLOADALL.T0.SERVER.ALREADY")) {
            // Unlike the upload-all branch, the message here is fixed and does not depend on the
            // loaded lists.
            Navigation_Activity.Upload_PD.dismiss();
            final AlertDialog.Builder builder = new AlertDialog.Builder(Navigation_Activity.Upload_PD.getContext(), R.style.InvitationDialog);
            final AlertDialog alertDialog1 = builder
                    .setNegativeButton("Cancel", null)
                    .create();

            alertDialog1.setMessage("Data is Already Uploaded");
            alertDialog1.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Button button = alertDialog1.getButton(AlertDialog.BUTTON_NEGATIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog1.dismiss();
                        }
                    });
                }
            });
            alertDialog1.show();

        }
    }
}
