/*
 * Shows the stored contacts as a list sectioned by the first letter of each display name. On
 * creation, GetContactList parses the contact list that PreferenceManager holds as Gson JSON and
 * builds header and contact rows in its own list. In onPostExecute it copies those rows into the
 * list the adapter holds and shows the saved count in the activity. Swipe-to-refresh runs
 * RowContactsFetch, which reloads contacts through ContactLoader and then rebuilds the rows if
 * PreferenceManager reports them synced. Rows reuse Contact fields: pinned marks a header, photoId
 * holds the alternating 0/1 index, and lastUpdated holds the section header's position.
 */
package com.quavidor.callalert.flashlight.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavidor.callalert.flashlight.Activity.ContactSyncActivity;
import com.quavidor.callalert.flashlight.Activity.MainActivity;
import com.quavidor.callalert.flashlight.R;
import com.quavidor.callalert.flashlight.Utils.PreferenceManager;
import com.quavidor.callalert.flashlight.adapter.ContactGridAdapter;
import com.quavidor.callalert.flashlight.contacts.Contact;
import com.quavidor.callalert.flashlight.contacts.ContactLoader;
import com.tonicartos.superslim.LayoutManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends Fragment {
    public static String data2 = "samplename/1";
    public static String data3 = "API_C2L/1";
    private MainActivity activity;
    private Context context;
    private RecyclerView recyclerView;
    private ContactGridAdapter adapter;
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean marginsFixed;
    private int headerMode;
    /**
     * Gson needs a TypeToken to keep the List<Contact> element type, which erasure would otherwise
     * lose.
     */
    Type contactListType = new TypeToken<List<Contact>>() {
    }.getType();

    ArrayList<Contact> contacts;
    private GetContactList contactsTask;
    private LinearLayout emptyView;


    public boolean areHeadersOverlaid() {
        return (headerMode & 8) != 0;
    }

    public boolean areHeadersSticky() {
        return (headerMode & 0x10) != 0;
    }

    public boolean areMarginsFixed() {
        return marginsFixed;
    }

    public int getHeaderMode() {
        return headerMode;
    }

    public void setHeaderMode(int mode) {
        // Same rule as in the call history list: the new mode replaces the other bits, and the
        // existing 8 (overlay) and 0x10 (sticky) bits are kept.
        this.headerMode = (mode | (headerMode & 8) | (headerMode & 0x10));
        adapter.setHeaderDisplay(headerMode);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context != null) {
            this.activity = (MainActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.contacts_fragment, container, false);
        context = getActivity();
        activity = (MainActivity) context;
        // These resource defaults are read before initViews. There, setHeaderMode(2) keeps only
        // their 8 and 0x10 bits, and the later setters clear 8 and set 0x10, so the mode always
        // ends at 0x12. The margin flag passed on at 686 is then set to false at 688.
        headerMode = getResources().getInteger(R.integer.default_header_display);
        marginsFixed = getResources().getBoolean(R.bool.default_margins_fixed);

        emptyView = (LinearLayout) rootView.findViewById(R.id.syncContacts);
        emptyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the empty view opens ContactSyncActivity and closes the host activity.
                Intent myIntent = new Intent(context, ContactSyncActivity.class);
                startActivity(myIntent);
                activity.finish();
            }
        });
        initViews();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh reloads contacts through ContactLoader, not just the stored JSON. The
                // list is rebuilt in onPostExecute.
                new RowContactsFetch().execute();
            }
        });
        loadContacts();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setHeadersOverlaid(boolean enabled) {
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
    private void initViews() {

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.swipe_color1,
                R.color.swipe_color2);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.contactsRecyclerView);
        recyclerView.setLayoutManager(new LayoutManager(getActivity()));
        contacts = new ArrayList<>();
        adapter = new ContactGridAdapter(context, headerMode, contacts);

        setHeaderMode(2);
        adapter.setMarginsFixed(marginsFixed);
        adapter.setHeaderDisplay(headerMode);
        setMarginsFixed(false);
        setHeadersOverlaid(false);
        setHeadersSticky(true);
        recyclerView.setAdapter(adapter);
    }

    /*
        * Contact task that load data in background thread
        * */
    private void loadContacts() {
        contactsTask = new GetContactList();
        if (contactsTask != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Each task builds rows in its own list and changes contacts only on the UI thread
                // in onPostExecute, so tasks in the pool never touch each other's rows.
                contactsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                contactsTask.execute();
            }
        }
    }

    /**
     * Runs ContactLoader on a background thread. Afterwards it either rebuilds the list from the
     * stored data or stops the spinner and shows an error toast.
     */
    public class RowContactsFetch extends AsyncTask<Void, Void, ArrayList<Contact>> {

        ContactLoader fetcher;
        Type contactListType = new TypeToken<List<Contact>>() {
        }.getType();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipeRefreshLayout.setRefreshing(true);
            fetcher = new ContactLoader(activity);
            Log.d("Start", "Contactsfragment fetcher start");
        }

        @Override
        protected ArrayList<Contact> doInBackground(Void... voids) {
            // These callbacks only log. The result is checked afterwards through
            // PreferenceManager.isContactSynced().
            fetcher.loadContacts(new ContactLoader.ContactCallback() {
                @Override
                public void onContact(Contact contact) {
                    Log.d("ContactsFragment", "contact: Name :- " + contact.getDisplayName() + " - " + contact.getContactId());
                }

                @Override
                public void onFinished() {

                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Contact> contacts) {
            super.onPostExecute(contacts);
            Log.d("Start", "Contactsfragment fetcher end");
            // When the sync flag is set, the list is rebuilt by a new GetContactList, which turns
            // the spinner off when it finishes.
            if (PreferenceManager.isContactSynced()) {
                loadContacts();
            } else {
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(activity, "Something went wrong, please restart the app.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*
    This class helps in listing all the user contacts
     */

    public class GetContactList extends AsyncTask<Void, Void, Void> {
        /**
         * Kept in a field so onPostExecute can show the number of saved contacts.
         */
        ArrayList<Contact> savedContacts;
        // Built here off the UI thread; the adapter's list takes it over in onPostExecute.
        final ArrayList<Contact> rows = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {
            // When nothing is stored, an empty list is used, so the empty view is shown.
            if(!PreferenceManager.getContactListData().equals("")){
                savedContacts = new Gson().fromJson(PreferenceManager.getContactListData(), contactListType);
            }else {
                savedContacts = new ArrayList<>();
            }


            // fromJson returns null for JSON null, and that case also shows the empty view.
            if(savedContacts!=null){
                if(savedContacts.size()>0){
                    String  headerLetter = "";
                    int currentColIndex = -1;
                    int currentPos = 0;

                    for (int i = 0; i < savedContacts.size(); i++) {
                        Contact data = savedContacts.get(i);
                        // Contacts without a display name get no row.
                        if(!TextUtils.isEmpty(data.getDisplayName())){
                            // The letter is compared ignoring case, so "Ann" and "adam" share one
                            // section. The header shows the letter as written in the section's
                            // first name.
                            String firstLetter = data.getDisplayName().substring(0, 1);
                            if (!headerLetter.equalsIgnoreCase(firstLetter)) {

                                // Starting at -1 gives the first section index 0, and the index
                                // then alternates 1, 0, 1.
                                currentColIndex++;
                                currentColIndex = currentColIndex % 2;
                                // This is the header's position in the list: rows and headers so
                                // far. For "Ann", "adam", "Bob", the A header is at 0, its rows at
                                // 1 and 2, and the B header at 3.
                                currentPos = rows.size();
                                try {

                                    // The header is a clone of the section's first contact, so it
                                    // keeps that contact's other fields.
                                    Contact header = (Contact) data.clone();
                                    header.setDisplayName(firstLetter);
                                    header.pinned = true;
                                    header.photoId = currentColIndex;
                                    header.lastUpdated = currentPos;
                                    rows.add(header);
                                } catch (Exception e) {

                                }
                                headerLetter = firstLetter;
                            }

                            try {
                                // Each named contact is added as a clone carrying its section
                                // fields, so the parsed contacts are not changed.
                                Contact row = (Contact) data.clone();
                                row.setDisplayName(data.getDisplayName());
                                row.pinned = false;
                                row.photoId = currentColIndex;
                                row.lastUpdated = currentPos;
                                rows.add(row);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // This runs when the stored list is not empty, even if every contact lacks a
                    // name and no rows were built.
                    activity.runOnUiThread(new Runnable() {


                        @Override
                        public void run() {
                            emptyView.setVisibility(View.GONE);
                        }
                    });
                }else {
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
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            swipeRefreshLayout.setRefreshing(false);
            // The list is changed in place because the adapter holds this same list.
            contacts.clear();
            contacts.addAll(rows);
            adapter.notifyDataSetChanged();
            try {
                if (savedContacts != null) {
                    // The count covers every saved contact, including those without a display name
                    // that got no row.
                    activity.contactCountText.setText("( " + savedContacts.size() + " )");
                }
            } catch (Exception e) {

            }
        }
    }
}
