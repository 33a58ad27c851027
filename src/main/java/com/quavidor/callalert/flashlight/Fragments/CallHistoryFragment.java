/*
 * Shows the device call log as a date-sectioned list in a RecyclerView with sticky headers,
 * loading once when the view is created and again on each swipe-to-refresh. A GetLogsList task
 * reads the entries off the UI thread and walks them in order. For each new formatted date it
 * posts a header row, then posts every entry row, into the callLogs list the adapter already
 * holds. Each row carries its section header's position and an alternating 0/1 index. The empty
 * view is shown when the reader returns null or no entries. Each header setter pushes headerMode
 * to the adapter, so the adapter must exist before any of them runs.
 */
package com.quavidor.callalert.flashlight.Fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quavidor.callalert.flashlight.Activity.MainActivity;
import com.quavidor.callalert.flashlight.R;
import com.quavidor.callalert.flashlight.Utils.DateFormatter;
import com.quavidor.callalert.flashlight.adapter.CallHistoryAdapter;
import com.quavidor.callalert.flashlight.calllog.CallLogEntry;
import com.quavidor.callalert.flashlight.calllog.CallLogReader;
import com.tonicartos.superslim.LayoutManager;

import java.util.ArrayList;

public class CallHistoryFragment extends Fragment {

    public static String data1 = "childrensecure1";
    LinearLayout emptyView;
    ArrayList<CallLogEntry> callLogs;
    private MainActivity activity;
    private Context context;
    private RecyclerView recyclerView;
    private CallHistoryAdapter adapter;
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean marginsFixed;
    private int headerMode;
    private GetLogsList logsTask;

    /**
     * Bit 8 of headerMode marks headers as overlaid on the rows.
     */
    public boolean areHeadersOverlaid() {
        return (headerMode & 8) != 0;
    }

    /**
     * Bit 0x10 of headerMode marks headers as sticky.
     */
    public boolean areHeadersSticky() {
        return (headerMode & 0x10) != 0;
    }

    public boolean areMarginsFixed() {
        return marginsFixed;
    }

    public int getHeaderMode() {
        return headerMode;
    }

    /**
     * Needs the adapter, so it can only run after initViews has built it.
     */
    public void setHeaderMode(int mode) {
        // The new mode replaces the other bits, but the overlay and sticky bits already set are
        // kept. For example, headerMode 0x13 with mode 1 gives 1 | 0 | 0x10 = 0x11.
        this.headerMode = (mode | (headerMode & 8) | (headerMode & 0x10));
        adapter.setHeaderDisplay(headerMode);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context != null) {
            // The cast requires the host activity to be a MainActivity.
            this.activity = (MainActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView must be set before initViews, which looks up its views in it.
        rootView = inflater.inflate(R.layout.callhistory_fragment, container, false);
        context = getActivity();
        activity = (MainActivity) context;
        emptyView = (LinearLayout) rootView.findViewById(R.id.callHistory);
        initViews();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadLogs();
            }
        });

        loadLogs();
        return rootView;
    }


    public void setHeadersOverlaid(boolean enabled) {
        // The compound assignment changes headerMode and also yields the value that is stored
        // back. For example, 0x11 with enabled false gives 0x11 & ~8 = 0x11.
        headerMode = enabled ? (headerMode |= 8) : (headerMode &= ~8);
        adapter.setHeaderDisplay(headerMode);
    }

    public void setHeadersSticky(boolean enabled) {
        headerMode = enabled ? (headerMode |= 0x10) : (headerMode &= ~0x10);
        adapter.setHeaderDisplay(headerMode);
    }

    public void setMarginsFixed(boolean enabled) {
        marginsFixed = enabled;
        adapter.setMarginsFixed(enabled);
    }

    /*
    * Init all views  of fragment
    * */
    private void initViews(){

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.swipe_color1,
                R.color.swipe_color2);

        recyclerView  = (RecyclerView)rootView.findViewById(R.id.logsRecyclerView);
        recyclerView.setLayoutManager(new LayoutManager(getActivity()));
        callLogs = new ArrayList<>();
        // The adapter is given the callLogs list itself, so the rows the task later adds to that
        // list are what it shows.
        adapter = new CallHistoryAdapter(context, headerMode,callLogs);

        // Starting from headerMode 0, this sequence yields 1, then 1 after clearing the overlay
        // bit, then 0x11 after setting the sticky bit.
        setHeaderMode(1);
        adapter.setMarginsFixed(marginsFixed);
        adapter.setHeaderDisplay(headerMode);
        setMarginsFixed(false);
        setHeadersOverlaid(false);
        setHeadersSticky(true);
        recyclerView.setAdapter(adapter);
    }

    /*
    * Call history task that load data in background thread
    * */
    private void loadLogs(){
        // A new task is built on every call because an AsyncTask instance can be executed only
        // once.
        logsTask = new GetLogsList();
        if(logsTask!=null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Each refresh starts a new task. They run one after another, so a load's rows are
                // never mixed with another's.
                logsTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
                logsTask.execute();
            }
        }
    }



    /*
        Loads the call log in the background and groups it by date
     */

    public   class GetLogsList extends AsyncTask<Void, Void, ArrayList<CallLogEntry>>{
        CallLogReader fetcher;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner stays on until onPostExecute turns it off.
            swipeRefreshLayout.setRefreshing(true);
            // The reader is created on the UI thread with the activity, before doInBackground uses
            // it.
            fetcher = new CallLogReader(activity);
            Log.d("Start","log fetcher start");
        }

        @Override
        protected ArrayList<CallLogEntry> doInBackground(Void... voids) {
            // The result is flattened into callLogs, which the adapter already holds. The task
            // returns null. callLogs is only changed on the UI thread, in the order posted here.
            ArrayList<CallLogEntry> callLogEntries = fetcher.getCallLog(814);
            // The clear is posted before any row add from this pass, so the main thread runs it
            // first and the adapter is told that the old rows are gone.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callLogs.clear();
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.GONE);
                }
            });
            if(callLogEntries != null){
                if(callLogEntries.size()>0){
                    String  headerDate = "";
                    // Starting at -1 makes the first section's index 0. The index then alternates
                    // 1, 0, 1 as dates change.
                    int currentColIndex = -1;
                    int currentPos = 0;
                    int headerCount = 0;

                    for(int i = 0; i < callLogEntries.size(); i++){

                        CallLogEntry data = callLogEntries.get(i);

                        //Get display date from  Call log long date
                        String entryDate = DateFormatter.formatDate(data.getDate(),"MMM dd, yyyy");

                        // A header is added whenever an entry's date differs from the previous
                        // entry's. Entries of one date that are not next to each other therefore
                        // get separate sections.
                        if(!TextUtils.equals(headerDate,entryDate)){
                            currentColIndex ++;
                            currentColIndex = currentColIndex % 2;
                            // The header's final list position is the entries before it plus the
                            // headers before it. For entries A1, A2 on one date and then B1,
                            // header A is at 0, A1 at 1, A2 at 2, and header B at 2 + 1 = 3.
                            currentPos = i + headerCount;
                            headerCount += 1;
                            try {

                                // The header is a clone of the first entry of its date, so it
                                // keeps that entry's other fields.
                                final CallLogEntry header = (CallLogEntry) data.clone();
                                header.setName(entryDate);
                                // isHeader true marks a header row, whose name is the formatted
                                // date.
                                header.isHeader = true;
                                header.index = currentColIndex;
                                header.sectionFirstPosition = currentPos;

                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        callLogs.add(header);
                                        adapter.notifyItemInserted(callLogs.size() - 1);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            headerDate = entryDate;

                        }
                                try{
                                    // Each entry is added as a clone carrying the section fields.
                                    // The entries returned by the reader are not changed.
                                    final CallLogEntry row = (CallLogEntry) data.clone();

                                    try {
                                        row.setDisplayTime(DateFormatter.getDisplayTime(row.getDate()));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    row.setName(callLogEntries.get(i).getName());
                                    row.isHeader = false;
                                    row.index = currentColIndex;
                                    row.sectionFirstPosition = currentPos;


                                    // Only an entry whose photo URI equals "exceptions" (any case)
                                    // has its photo looked up in the contacts. If the lookup
                                    // fails, it gets an empty string.
                                    if(row.getPhotoUri()!=null && row.getPhotoUri().equalsIgnoreCase("exceptions"))
                                    {
                                        try{
                                            row.setPhotoUri(getPhotoUri(callLogEntries.get(i).getNumber()));
                                        }catch (Exception e){
                                          row.setPhotoUri("");
                                        }
                                    }

                                    activity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            callLogs.add(row);
                                            adapter.notifyItemInserted(callLogs.size() - 1);
                                        }
                                    });

                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                    }
                }else{
                    // The reader returned no entries, so only the empty view is shown.
                    activity.runOnUiThread(new Runnable() {


                        @Override
                        public void run() {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }else{
                activity.runOnUiThread(new Runnable() {


                    @Override
                    public void run() {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
            }

            // The rows have already been delivered through callLogs, so the return value is not
            // used.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<CallLogEntry> callLogEntries) {
            super.onPostExecute(callLogEntries);
            swipeRefreshLayout.setRefreshing(false);
            // The row adds were queued on the main thread before this method is posted, so this
            // full redraw sees the finished list.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks the number up through the contacts PhoneLookup filter and returns the photo URI of the
     * last matching contact, or an empty string when nothing matches.
     */
    private String getPhotoUri(String phone_no){
        String uriString = "";

        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phone_no));
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.PHOTO_URI, ContactsContract.PhoneLookup._ID}, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                // Each match overwrites the previous one, so the last row wins.
                uriString = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return uriString;
    }
}
