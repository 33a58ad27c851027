/*
 * Shows the stored block list in a vertical list with dividers, and swaps it for the txtNoBlocked
 * message when the list is empty. onCreate sets up the toolbar, decodes the stored Gson JSON into
 * the blocks field and hands that same list to BlockListAdapter. Every later adapter onChanged
 * runs showEmptyState again, so the visibility follows the list the adapter edits. The back arrow
 * only finishes the activity.
 */
package com.quavidor.callalert.flashlight.Activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavidor.callalert.flashlight.Model.BlockData;
import com.quavidor.callalert.flashlight.R;
import com.quavidor.callalert.flashlight.Utils.PreferenceManager;
import com.quavidor.callalert.flashlight.adapter.BlockListAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the blocked numbers from the stored block list. Unblocking is done by BlockListAdapter,
 * which saves the list; the empty message appears once no number is left.
 */
public class BlockListActivity extends AppCompatActivity {

    /**
     * Gson needs the full generic type List<BlockData>, which a class literal cannot carry; the
     * anonymous TypeToken subclass captures it for fromJson.
     */
    Type blockListType = new TypeToken<List<BlockData>>() {
    }.getType();

    private RecyclerView blockList;
    private TextView noBlockedText;
    /**
     * The instance shared with the adapter; showEmptyState reads it, so it must stay the same
     * object the adapter was given.
     */
    private ArrayList<BlockData> blocks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.nav_blocklist);
        Drawable backIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.back, getTheme());
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        blockList = (RecyclerView) findViewById(R.id.blockList);
        noBlockedText = (TextView) findViewById(R.id.txtNoBlocked);
        blockList.setLayoutManager(new LinearLayoutManager(this));
        blockList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        blocks = loadBlocks();
        BlockListAdapter adapter = new BlockListAdapter(this, blocks);
        // The adapter refills the same list after an unblock, so the empty check reads it again.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            // AdapterDataObserver.onChanged fires only for notifyDataSetChanged; item-range
            // notifications reach other observer methods and would not update the empty state.
            @Override
            public void onChanged() {
                showEmptyState();
            }
        });
        blockList.setAdapter(adapter);
        // Sets the first state directly, since the observer fires only on later changes.
        showEmptyState();
    }

    /**
     * Always returns a new list: empty when nothing is stored, when Gson yields null, or when
     * parsing throws.
     */
    private ArrayList<BlockData> loadBlocks() {
        ArrayList<BlockData> list = new ArrayList<>();
        try {
            // An empty string means nothing was ever saved; Gson would return null for it, so it
            // is skipped here.
            if (!PreferenceManager.getBlockedContacts().equals("")) {
                List<BlockData> saved = new Gson().fromJson(PreferenceManager.getBlockedContacts(), blockListType);
                if (saved != null) {
                    list.addAll(saved);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    private void showEmptyState() {
        boolean empty = blocks.isEmpty();
        noBlockedText.setVisibility(empty ? View.VISIBLE : View.GONE);
        blockList.setVisibility(empty ? View.GONE : View.VISIBLE);
    }
}
