/*
 * Shows the patients stored in the local database as a vertical RecyclerView list, with a floating
 * button that opens registration, a search view that filters the list as text is typed, and an
 * upload menu item that starts UploderService once a network is present. Every load follows the
 * same path: a PatientDetailsAdapter is opened, queried and closed, and the resulting list is
 * wrapped in a new SampleAdapter that replaces the current one. The shared field mActionMode links
 * the long-click handlers, the avatar click and the action-mode callback, so that only one
 * contextual bar is started at a time. onCreateView must run first, because onResume, the search
 * listener and row binding all rely on mRecyclerView and mDrawableBuilder, which it sets.
 */
package activities.com.elr_wifi;

import activities.com.elr_wifi.upload.UploderService;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import database.com.elr_wifi.PatientDetailsAdapter;
import database.com.elr_wifi.PatientDetailsCL;
import database.com.elr_wifi.Record;
import database.com.elr_wifi.RecordDbAdapter;

import java.io.File;
import java.util.ArrayList;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * This Fragment shows the list of patients.
 */
public class ListFragment extends Fragment {

    /**
     * Key under which newInstance stores its text argument in the fragment's arguments bundle.
     */
    private final static String TEXT_FRAGMENT = "TEXT_FRAGMENT";
    /**
     * ARGB background painted behind a row while its patient is checked; transparent is restored
     * when it is unchecked.
     */
    private final static int HIGHLIGHT_COLOR = 0x999BE6FF;
    /**
     * Builds round letter avatars. It stays null until onCreateView runs, and updateCheckedState
     * dereferences it on every bind.
     */
    private TextDrawable.IBuilder mDrawableBuilder;
    /**
     * Colours are derived from the patient name, so two rows with the same first name get the same
     * avatar colour.
     */
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    private RecyclerView mRecyclerView;
    /**
     * Gate for live filtering: onCreateOptionsMenu resets it to false, selecting the search item
     * sets it to true, and onQueryTextChange ignores text while it is false.
     */
    private boolean mSearchCheck;

    /**
     * Kept as a field so the Exit button's listener can dismiss the same dialog instance that was
     * shown.
     */
    MaterialDialog mMaterialDialog_net;

    /**
     * Reassigned by every load, search and delete; each user opens it right before its query and
     * closes it right after.
     */
    PatientDetailsAdapter patientDetailsAdapter;

    /**
     * Create a new instance of this fragment
     *
     * @param text Parameter to pass
     * @return A new instance of fragment ListFragment
     */
    public static ListFragment newInstance(String text) {

        // The text is only stored in the bundle; nothing in this class reads TEXT_FRAGMENT back.
        ListFragment listFragment = new ListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TEXT_FRAGMENT, text);
        listFragment.setArguments(bundle);
        return listFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to its
        // container itself.
        View view = inflater.inflate(R.layout.list_fragment, container, false);
        mDrawableBuilder = TextDrawable.builder().round();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        //        we are setting fix size to your RecyclerView to the true value; we will do this to improve RecyclerView performance.
        mRecyclerView.setHasFixedSize(true);
//        Now lets set the layout manager. We have more than few layout managers, but this time we will work with the LinearLayoutManager which positions item views as a vertical or Horizontal list.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(llm);
//        Listener for long click on RecyclerView item
        mRecyclerView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mActionMode != null) {
                    return false;
                }
                // Start the CAB using the ActionMode.Callback defined above
                mActionMode = getActivity().startActionMode(mActionModeCallback);
                view.setSelected(true);
                return true;

            }
        });
        // Initial load uses the unordered query; onResume runs right after creation and replaces
        // this adapter with the date-time ordered list.
        patientDetailsAdapter = new PatientDetailsAdapter(getActivity().getBaseContext());
        patientDetailsAdapter.open();
        ArrayList<PatientDetailsCL> patientDetailsCLS = patientDetailsAdapter.GetAllPatientDetails();
        patientDetailsAdapter.close();
//The SampleAdapter is the adapter that will be attached to the current RecyclerView.
        SampleAdapter sAdapter = new SampleAdapter(patientDetailsCLS);
        mRecyclerView.setAdapter(sAdapter);

        // 1 = vertical divider orientation
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(
                getActivity().getBaseContext(),
                1
        );
        // The decoration draws a divider line between consecutive rows.
        mRecyclerView.addItemDecoration(mDividerItemDecoration);


        // Opens registration. When the user comes back, onResume reloads the list, so a newly
        // registered patient appears without any extra refresh.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), RegistrationActivity.class);
                startActivity(i);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call, onCreateOptionsMenu would never be invoked for this fragment, so
        // neither search nor upload would appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_dashboard, menu);

        //get the menu item by searching the item with id
        MenuItem myActionMenuItem = menu.findItem(R.id.menu_search);
//        This method is to set whether your menu needs to be visible or not to the user.
        myActionMenuItem.setVisible(true);

//        we want to perform or initiate the search action so I got the action view and type cast that to searchview

        SearchView searchView = (SearchView) myActionMenuItem.getActionView();

//        using findViewById() we are getting the search text field of the searchview.
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
//        set the hint color by get the reference of ContextCompat
        searchEditText.setHintTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.nliveo_white));

        // Text changes now reach onQuerySearchView; they only filter the list once mSearchCheck
        // has been set by selecting the search item.
        searchView.setOnQueryTextListener(onQuerySearchView); // register the listener for querying


        MenuItem Upload = menu.findItem(R.id.menu_upload);
        Upload.setVisible(true);

        // Recreating the menu disables filtering until the search item is selected again.
        mSearchCheck = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
//        This method is called when an item in the options menu is selected.
//        the parameter passed is menuitem the item that was selected
        switch (item.getItemId()) {
            // Only arms the search; the actual filtering happens in onQueryTextChange.
            case R.id.menu_search:
                // set the check to true which means the user is searching for something
                mSearchCheck = true;
                break;
            case R.id.menu_upload:
                // When there is no active network, checkInternetconn shows the warning dialog and
                // returns false, so no service is started.
                if (checkInternetconn()) {
                    // Below N_MR1 the service is started with no permission check.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N_MR1) {
                        Intent svcIntent = UploderService.newSvcIntent(getActivity());
                        getActivity().getApplicationContext().startService(svcIntent);
                    }

                    // From N_MR1 upward, Navigation_Activity.grant_permission must equal 1.
                    if
                            ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) &&
                            (Navigation_Activity.grant_permission == 1)
                    ) {
                        Intent svcIntent = UploderService.newSvcIntent(getActivity());
                        getActivity().getApplicationContext().startService(svcIntent);
                    }
                }
                break;
            default:
                break;
        }
        // Returns true for every item, including ids not handled above, so the activity never gets
        // to handle them.
        return true;
    }

    /**
     * Shows a one-button dialog whose only action closes it; nothing is retried.
     */
    public void material_dialog_netconn() {
        mMaterialDialog_net = new MaterialDialog(getContext())
                .setMessage("Please Check Internet Connection!!!")
                .setNegativeButton("Exit", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog_net.dismiss();
                    }
                });
        mMaterialDialog_net.show();
    }

    /**
     * Returns false and shows the warning dialog when getActiveNetworkInfo is null, meaning no
     * default network is active; any non-null network counts as connected, even one still
     * connecting.
     */
    public boolean checkInternetconn() {
        ConnectivityManager conMgr = (ConnectivityManager) getActivity()
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr.getActiveNetworkInfo() == null) {

            material_dialog_netconn();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Non-null only while the contextual action bar is shown; the long-click and avatar-click
     * handlers check it so that a second bar is not started.
     */
    ActionMode mActionMode = null;
/*
onCreateActionMode() is called the first time the CAB is created and shown on the screen;
here it inflates the menu resource R.menu.context_menu.
 */

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            // The bar's items come from R.menu.context_menu; returning true lets the action mode
            // proceed.
            inflater.inflate(R.menu.context_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Called each time the action mode is shown. Always called after onCreateActionMode
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // No item id is handled, so every tap in the bar returns false and has no effect here.
            switch (item.getItemId()) {
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the field lets the next long click or avatar click start a new bar.
            mActionMode = null;
        }
    };

    /**
     * Here, we will write a query to show the patient which is similiar according to the data entered in the search view
     */

    //on listener (onQuerySearchView) for the SearchView to take some action
    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to SearchView's default behaviour; filtering
            // happens on every change instead.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Typing before the search item was selected leaves the list as it is.
            if (mSearchCheck) {
                try {

                    patientDetailsAdapter = new PatientDetailsAdapter(getActivity().getApplicationContext());
                    patientDetailsAdapter.open();
                    // The typed text goes straight to a LIKE-style lookup; each keystroke runs a
                    // new query and builds a new adapter.
                    ArrayList<PatientDetailsCL> patientDetailsCLS = patientDetailsAdapter.GetDetailsbyPatientIDBySearchLike(newText);
                    patientDetailsAdapter.close();
                    SampleAdapter sAdapter = new SampleAdapter(patientDetailsCLS);
                    // The new adapter has no observers yet, so this notify has no effect; the
                    // redraw comes from setAdapter on the next line.
                    sAdapter.notifyDataSetChanged();
                    mRecyclerView.setAdapter(sAdapter);
                } catch (Exception e) {

                    // On any failure the stack trace is printed and the list currently shown is
                    // kept.
                    e.printStackTrace();
                }
            }
            return false;
        }
    };

    /**
     * in the onCreateViewHolder, inflate the item view
     * and return the following view holder afterwards
     *
     * on onBindViewHolder , the Alertdialog is popped up to delete the records for a patient by taking the data
     * from the database for the particular record
     * also, the table is refreshed after deletion
     */

//    SampleAdapter class extends RecyclerView.Adapter
    public
    class SampleAdapter extends RecyclerView.Adapter<ViewHolder> {

        /**
         * May be null if a caller passes null; getItemCount then reports 0 rows.
         */
        private ArrayList<PatientDetailsCL> mDataset = null;

//        Constructor for adapter class which
//        takes a dataset of records of patient as
//        arguments and stores them
//        in global variable of the adapter dataset
        public SampleAdapter(ArrayList<PatientDetailsCL> dataset) {

            mDataset = dataset;
        }

//        onCreateViewHolder used to inflate the layout for each viewholder
//        ViewHolder used to store in memory
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_layout, viewGroup, false);

            // The base context is handed to each holder; its row click launches an activity from
            // it, which is why that intent adds FLAG_ACTIVITY_NEW_TASK.
            return new ViewHolder(v, getActivity().getBaseContext());
//            getActivity() - Return the Activity this fragment is currently associated with.
//            getBaseContext() - Returns Context:Interface to global information about an application environment.
        }

        /**
         * Returns the element by the position in the array
         * checks whether the check icon is clicked or not
         * checks if the alert to show a list of items are pressed
         *
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
//            get element from your dataset at this position
//            replace the contents of the view with that element
            final PatientDetailsCL item = mDataset.get(holder.getAdapterPosition());
            // Draws the avatar, background and check icon for the item's current isChecked value;
            // a recycled holder is fully reset here.
            updateCheckedState(holder, item);
            // Tapping the avatar flips isChecked on the item at the position captured at bind
            // time, redraws that row, and starts the action bar if none is showing.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PatientDetailsCL item = mDataset.get(position);
                    item.setChecked(!item.isChecked);
                    updateCheckedState(holder, item);
                    if (mActionMode == null) {
                        // Start the CAB using the ActionMode.Callback defined above
                        mActionMode = getActivity().startActionMode(mActionModeCallback);
                    }
                }
            });

            // One dialog is built per bind. Its buttons exist only after it is shown, so the real
            // button listeners are attached in onShow.
            final AlertDialog deleteDialog = new AlertDialog.Builder(getActivity(), R.style.InvitationDialog)
                    .setPositiveButton("Yes", null) //Set to null. We override the onclick
                    .setNegativeButton("Cancel", null) //Set to null. We override the onclick
                    .create();
            holder.view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // The long-press handler sets the message and the onShow listener every time,
                    // then shows the dialog that was prepared at bind time.
                    deleteDialog.setMessage("Do you want to delete the patient?");
                    deleteDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                        @Override
                        public void onShow(DialogInterface dialog) {

                            Button no = deleteDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                            no.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    deleteDialog.dismiss();
                                }
                            });

                            Button yes = deleteDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            yes.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {

                                    // Both database adapters stay open for the whole delete
                                    // sequence and are closed only after the patient and records
                                    // are removed.
                                    RecordDbAdapter rdeleteadapter = new RecordDbAdapter(getContext());
                                    rdeleteadapter.open();
                                    patientDetailsAdapter = new PatientDetailsAdapter(getContext());
                                    patientDetailsAdapter.open();

                                    PatientDetailsCL obj = patientDetailsAdapter.GetDetailsbyPatientDetailsID(item.getID());
                                    ArrayList<Record> recordTable = rdeleteadapter.GetAllRecordsByPatientID(item.getID());
                                    // ECG files are only touched when the eUNO_WiFi folder exists
                                    // at the root of external storage; otherwise the loop is
                                    // skipped.
                                    boolean folder = new File(Environment.getExternalStorageDirectory() + "/eUNO_WiFi").isDirectory();

                                    if (folder) {

                                        for (int j = 0; j < recordTable.size(); j++) {
                                            File file = new File(recordTable.get(j).ECGFILE);
                                            file.delete();
                                        }
                                    }

                                    // The patient row and its record rows are deleted
                                    // unconditionally, whatever happened to the files. The id
                                    // passed to DeleteRecord is that of the patient looked up by
                                    // item's id.
                                    patientDetailsAdapter.DeletePatient(item.getID());
                                    rdeleteadapter.DeleteRecord(obj.getID());
                                    patientDetailsAdapter.close();
                                    rdeleteadapter.close();

                                    // The item is removed from the list by object. Notifying the
                                    // range from position onward renumbers the rows below it, so
                                    // their bound positions shift up by one.
                                    mDataset.remove(item);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, mDataset.size());
                                    Toast.makeText(getContext(), "Patient Deleted Successfully", Toast.LENGTH_LONG).show();

                                    deleteDialog.dismiss();
                                }
                            });
                        }
                    });
                    deleteDialog.show();

                    // Returning true consumes the long press, so the row's tap does not follow it.
                    return true;
                }
            });
            {
                // The row shows first and last name separated by a space.
                holder.textView.setText(item._patientName + " " + item._lastName);
                // The timestamp view takes the creation date in epoch milliseconds and shows it
                // relative to now, for example "5 minutes ago".
                holder.textView2.setReferenceTime(item._createddate.getTime());
//            Finish bindindg the data by saving the patient to the viewholder.
                holder.patientDetailsCL = item;
            }
        }


        /**
         * @return dataset.size() else 0 if null
         */
        @Override
        public int getItemCount() {
            // A null dataset yields an empty list instead of an exception.
            return (null != mDataset ? mDataset.size() : 0);
        }

        /**
         * Checked rows show a blank grey circle, the highlight colour and the check icon.
         * Unchecked rows show the first letter of the patient name on its generated colour, with a
         * transparent background and no icon; a null name shows no avatar.
         */
        private void updateCheckedState(final ViewHolder holder, final PatientDetailsCL item) {
            if (item.isChecked) {
                holder.imageView.setImageDrawable(mDrawableBuilder.build(" ", 0xff616161));
                holder.view.setBackgroundColor(HIGHLIGHT_COLOR);
                holder.checkIcon.setVisibility(View.VISIBLE);

            } else {
                if (item._patientName != null) {
                    TextDrawable drawable = mDrawableBuilder.build(String.valueOf(item._patientName.charAt(0)), mColorGenerator.getColor(item._patientName));
                    holder.imageView.setImageDrawable(drawable);
                } else {
                    holder.imageView.setImageDrawable(null);
                }

                holder.view.setBackgroundColor(Color.TRANSPARENT);
                holder.checkIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This method is called to refresh the view when the fragment is activated.
     */
    @Override
    public void onResume() {
        // Runs after onCreateView and again on every return from registration or ECG preview, so
        // the list always reflects the database.
        super.onResume();
        patientDetailsAdapter = new PatientDetailsAdapter(getActivity().getBaseContext());
        patientDetailsAdapter.open();
        // This query orders by date-time, unlike the plain query used in onCreateView.
        ArrayList<PatientDetailsCL> patientDetailsCLS = patientDetailsAdapter.GetAllPatientDetails_By_DateTime();
        patientDetailsAdapter.close();
        SampleAdapter sAdapter = new SampleAdapter(patientDetailsCLS);
        // As in search, this notify has no effect before attachment; setAdapter triggers the
        // redraw.
        sAdapter.notifyDataSetChanged();
        mRecyclerView.setAdapter(sAdapter);
    }

    /**
     * the ViewHolder contains find all the views that we need for the recyclerview -
     * imageView, TextView, RelativeTimeTextView and checkIcon
     * found them using the layout file list_item_layout.xml
     */
    private static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        /**
         * Root row view; it carries the background highlight and the delete long-click.
         */
        private View view;
        /**
         * Context used to launch the preview activity; it is the fragment activity's base context,
         * not the activity itself.
         */
        private Context mContext;
        private TextView textView;

        private ImageView imageView;
        private ImageView checkIcon;

        /**
         * Set at the end of onBindViewHolder; the row click reads the patient ID from it.
         */
        private PatientDetailsCL patientDetailsCL;
        /**
         * Shows the patient's creation time relative to the current time.
         */
        private RelativeTimeTextView textView2;

        private ViewHolder(View v, final Context context) {
            super(v);
            view = v;
            mContext = context;
            imageView = (ImageView) view.findViewById(R.id.imageView);
            textView = (TextView) view.findViewById(R.id.textView);
            textView2 = (RelativeTimeTextView) view.findViewById(R.id.timestamp);
            checkIcon = (ImageView) view.findViewById(R.id.check_icon);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The patient's ID is passed to EcgPreviewActivity under the extra key "PD".
                    Intent i = new Intent(context, EcgPreviewActivity.class);
                    i.putExtra("PD", patientDetailsCL.ID);
                    // Required because mContext is not an Activity, and starting an activity from
                    // a non-activity context needs a new task.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(i);
                }
            });
        }

        /*
        User Defined OnClick listener for the RecyclerView item
        * */
        @Override
        public void onClick(View v) {
        }

        /*
        User Defined onLongClick listener for the viewholder
        * */
        @Override
        public boolean onLongClick(View v) {
            // This holder-level long-click handler consumes nothing; the delete prompt is
            // registered on the row view in onBindViewHolder instead.
            return false;
        }


    }
}
