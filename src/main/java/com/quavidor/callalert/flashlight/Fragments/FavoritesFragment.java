/*
 * Loads contacts in a background task and fills a RecyclerView with a header item before each run
 * of contacts that share a lookup name, followed by one row per contact. onCreateView inflates the
 * layout, setupViews builds the adapter around the `favorites` list and sets the header flags, and
 * loadFavorites starts a GetFavoritesList task; pull-to-refresh starts another. The task reads
 * contacts on a worker thread but changes `favorites` and the adapter only through runOnUiThread
 * posts: one clear, then the header and row inserts in contact order. The header setters push
 * headerMode to the adapter, so they need setupViews to have created it first.
 */
package com.quavidor.callalert.flashlight.Fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quavidor.callalert.flashlight.Activity.MainActivity;
import com.quavidor.callalert.flashlight.R;
import com.quavidor.callalert.flashlight.adapter.ContactsAdapter;
import com.quavidor.callalert.flashlight.contacts.Contact;
import com.quavidor.callalert.flashlight.contacts.ContactLoader;
import com.tonicartos.superslim.LayoutManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the contacts grouped under section headers.
 */
public class FavoritesFragment extends Fragment {
    public static String data3 = "call2loc/1";
    private View rootView;
    // Bit 0x08 overlays the headers, bit 0x10 makes them sticky
    private int headerMode;

    private MainActivity mainActivity;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout noFavoritesView;
    private ArrayList<Contact> favorites;
    private Context context;


    /**
     * An anonymous TypeToken subclass keeps the generic type List<Contact> at runtime, which Gson
     * needs to read or write a generic list.
     */
    Type listType = new com.google.gson.reflect.TypeToken<List<Contact>>() {
    }.getType();
    /**
     * Starts false, and setupViews sets it to false again through setMarginsFixed; the value is
     * mirrored into the adapter.
     */
    private boolean marginsFixed;

    private ContactsAdapter adapter;
    /**
     * Holds the most recently started load; each refresh replaces it with a new task, because an
     * AsyncTask instance can execute only once.
     */
    private GetFavoritesList loadTask;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;

        if (context != null) {
            // The cast throws ClassCastException if the host is not a MainActivity.
            mainActivity = (MainActivity) context;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.favorites_fragment, container, false);
        context = getActivity();
        mainActivity = (MainActivity) context;


        // Must run before the refresh listener is set, because swipeRefreshLayout is assigned
        // inside setupViews.
        setupViews();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFavorites();
            }
        });
        loadFavorites();
        return rootView;
    }


    public boolean areHeadersOverlaid() {
        return (headerMode & 0x00000008) != 0;
    }

    public boolean areHeadersSticky() {
        return (headerMode & 0x00000010) != 0;
    }

    public boolean areMarginsFixed() {
        return marginsFixed;
    }

    public int getHeaderMode() {
        return headerMode;
    }

    /**
     * Keeps only bits 0x08 and 0x10 of the old value and ORs in the new mode; any other old bits
     * are dropped. For example, 0x19 with mode 2 gives 0x02 | 0x08 | 0x10 = 0x1A. The adapter must
     * already exist.
     */
    public void setHeaderMode(int mode) {
        headerMode = mode | (headerMode & 0x00000008) | (headerMode & 0x00000010);
        adapter.setHeaderDisplay(headerMode);
    }


    public void setHeadersOverlaid(boolean overlaid) {
        // For example, 0x11 becomes 0x19 when overlaid is true and stays 0x11 when it is false.
        headerMode = overlaid ? headerMode | 0x00000008 : headerMode & ~0x00000008;
        adapter.setHeaderDisplay(headerMode);
    }

    public void setHeadersSticky(boolean sticky) {
        headerMode = sticky ? headerMode | 0x00000010 : headerMode & ~0x00000010;
        adapter.setHeaderDisplay(headerMode);
    }


    public void setMarginsFixed(boolean marginsFixed) {
        this.marginsFixed = marginsFixed;
        adapter.setMarginsFixed(marginsFixed);
    }

    private void setupViews() {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.swipe_color1, R.color.swipe_color2);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.favoritesRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        recyclerView.setLayoutManager(new LayoutManager(getActivity()));

        // A new list on each view creation; it is handed to the adapter, and the load task later
        // changes this same object in place.
        favorites = new ArrayList<>();
        noFavoritesView = (LinearLayout) rootView.findViewById(R.id.noFavorites);
        adapter = new ContactsAdapter(context, favorites);
        // Trace from headerMode 0: this call makes it 1, overlaid false leaves 1, sticky true
        // makes it 0x11. The adapter therefore ends with 0x11 and fixed margins off.
        setHeaderMode(1);
        adapter.setMarginsFixed(marginsFixed);
        adapter.setHeaderDisplay(headerMode);

        setMarginsFixed(false);
        setHeadersOverlaid(false);
        setHeadersSticky(true);


        recyclerView.setAdapter(adapter);

    }



    /**
     * A new task starts on every pull-to-refresh. From Honeycomb on, tasks run one after another,
     * so a load's rows are never mixed with another's.
     */
    private void loadFavorites() {
        loadTask = new GetFavoritesList();
        if (loadTask != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                loadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
                loadTask.execute();
            }
        }
    }

    /**
     * Runs in three phases. onPreExecute, on the UI thread, shows the spinner and builds the
     * loader. doInBackground, on a worker thread, reads the contacts and posts every list change.
     * onPostExecute, back on the UI thread, hides the spinner.
     */
    public class GetFavoritesList extends AsyncTask<Void, Void, Void> {

        private ContactLoader contactLoader;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipeRefreshLayout.setRefreshing(true);
            contactLoader = new ContactLoader(mainActivity);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A null or empty result both end in the "no favorites" view being shown.
            ArrayList<Contact> contacts = contactLoader.getContacts(null);
            // The adapter's list is only changed on the UI thread, in the order posted here.
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    favorites.clear();
                    adapter.notifyDataSetChanged();
                    noFavoritesView.setVisibility(View.GONE);
                }
            });
            if (contacts != null) {
                if (contacts.size() > 0) {
                    // previousSection holds the previous contact's section; a header is added
                    // whenever the current section differs from it.
                    String previousSection = "";
                    // Alternates 0, 1, 0, 1 across sections. It starts at -1, so the first section
                    // gets (-1 + 1) % 2 = 0.
                    int sectionManager = -1;
                    int headerCount = 0;
                    int sectionFirstPosition = 0;
                    for (int i = 0; i < contacts.size(); i++) {
                        Contact contact = contacts.get(i);
                        String section = contact.getLookupName();
                        // A new section starts: add a header item before the contact
                        if (!TextUtils.equals(previousSection, section)) {
                            sectionManager = (sectionManager + 1) % 2;
                            // This is the header's adapter position, since each earlier section
                            // put one header ahead of its rows. With lookup names A, A, B: i = 0
                            // gives 0, so the list is header A at 0 and rows at 1 and 2; then i =
                            // 2 gives 2 + 1 = 3 for header B, and its row goes to 4.
                            sectionFirstPosition = i + headerCount;
                            headerCount++;

                            try {
                                // The header is a copy of the section's first contact. pinned =
                                // true marks it as a header, photoId holds the section's parity,
                                // and lastUpdated holds its own position.
                                final Contact header = (Contact) contact.clone();
                                header.setDisplayName(section);
                                header.pinned = true;
                                header.photoId = sectionManager;
                                header.lastUpdated = sectionFirstPosition;

                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        favorites.add(header);
                                        // The item was just appended, so its position is the last
                                        // index.
                                        adapter.notifyItemInserted(favorites.size() - 1);
                                    }
                                });
                            } catch (Exception e) {
                            }
                            // Updated only when the section changes, so equal names in a row share
                            // one header.
                            previousSection = section;

                        }

                        try {
                            final Contact row = (Contact) contact.clone();
                            row.setDisplayName(contact.getDisplayName());
                            row.pinned = false;
                            // Each row carries the same parity and first position as its section
                            // header, with pinned set to false.
                            row.photoId = sectionManager;
                            row.lastUpdated = sectionFirstPosition;

                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    favorites.add(row);
                                    adapter.notifyItemInserted(favorites.size() - 1);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            noFavoritesView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            } else {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noFavoritesView.setVisibility(View.VISIBLE);
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread once doInBackground returns. It stops the refresh spinner and
            // redraws the whole list after the single-item inserts.
            swipeRefreshLayout.setRefreshing(false);
            adapter.notifyDataSetChanged();
        }
    }
}
