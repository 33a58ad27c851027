package com.quavidor.callalert.flashlight.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.quavidor.callalert.flashlight.Activity.UserProfileActivity;
import com.quavidor.callalert.flashlight.R;
import com.quavidor.callalert.flashlight.Utils.DateFormatter;
import com.quavidor.callalert.flashlight.Widgets.LetterTileProvider;
import com.quavidor.callalert.flashlight.calllog.CallLogEntry;
import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LinearSLM;

import java.util.ArrayList;

/**
 * Adapter for a sectioned grid of call log entries. Entries with isHeader set use view type 1 and
 * the header layout, and all other entries use the call history line layout. Grid params are
 * rebuilt on every bind.
 */
public class CallHistoryAdapter extends RecyclerView.Adapter {

    private final ArrayList<CallLogEntry> items;
    private final Context context;
    private final LetterTileProvider letterTiles;
    private final int letterTileSize;

    int headerDisplay;

    private boolean marginsFixed;

    class CallHistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView callTime, callCount;
        private ImageView avatar;
        private LinearLayout detailLayout;
        ImageView callTypeIcon, callTypeIcon1, callTypeIcon2;

        public CallHistoryViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.text);
            callCount = view.findViewById(R.id.txtCallCount);
            callTime = view.findViewById(R.id.txtCallTime);
            avatar = view.findViewById(R.id.ivProfile);
            detailLayout = view.findViewById(R.id.detailLayout);
            callTypeIcon = view.findViewById(R.id.ivCallType);
            callTypeIcon1 = view.findViewById(R.id.ivCallType1);
            callTypeIcon2 = view.findViewById(R.id.ivCallType2);
        }

        @Override
        public String toString() {
            return name.getText().toString();
        }
    }

    /**
     * Only view type 1 inflates the header layout, matching getItemViewType.
     */
    public CallHistoryViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.callhistorylist_line_item, parent, false);
        }
        return new CallHistoryViewHolder(view);
    }

    /**
     * headerDisplay is stored directly. Unlike setHeaderDisplay, this does not walk the header
     * rows.
     */
    public CallHistoryAdapter(Context context, int headerDisplay, ArrayList<CallLogEntry> items) {
        this.context = context;
        this.headerDisplay = headerDisplay;
        this.items = items;
        letterTiles = new LetterTileProvider(context);
        letterTileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public void bindItem(CallHistoryViewHolder holder, int position) {

        final CallLogEntry entry = items.get(position);
        View itemView = holder.itemView;

        // The label prefers the cached name, then the formatted number, and skips both when they
        // are null or empty. The raw number is used as the last choice without any check.
        String nameOrNumber = null;
        if (entry.getName() != null && !entry.getName().equalsIgnoreCase("")) {
            nameOrNumber = entry.getName();
        } else if (entry.getFormattedNumber() != null && !entry.getFormattedNumber().equalsIgnoreCase("")) {
            nameOrNumber = entry.getFormattedNumber();
        } else {
            nameOrNumber = entry.getNumber();
        }
        holder.name.setText(nameOrNumber);

        GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(itemView.getLayoutParams());
        // Header rows take their width and flags from headerDisplay and marginsFixed, both read
        // only at bind time.
        if (entry.isHeader) {
            holder.name.setTextSize(16);
            lp.headerDisplay = headerDisplay;

            // Header width depends on the header flags and on marginsFixed
            if (!lp.isHeaderInline() && (!marginsFixed || lp.isHeaderOverlay())) {
                // Wrapped width
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                // Full width
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            // Both flags follow marginsFixed: auto margins unless the margins are fixed.
            lp.headerEndMarginIsAuto = !marginsFixed;
            lp.headerStartMarginIsAuto = !marginsFixed;
        } else {
            // Taps on the two areas lead to different places. The detail area passes the raw
            // number to DateFormatter.call. The avatar opens UserProfileActivity with
            // "From" set to "CallHistory" and "contactNumber" set to the raw number.
            holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DateFormatter.call(context, entry.getNumber());
                }
            });

            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserProfileActivity.class);
                    intent.putExtra("From", "CallHistory");
                    intent.putExtra("contactNumber", entry.getNumber());
                    context.startActivity(intent);
                }
            });
            // The call time is written only when it is non-empty; otherwise a reused row is
            // cleared.
            if (entry.getDisplayTime() != null && !entry.getDisplayTime().equalsIgnoreCase("")) {
                holder.callTime.setText(entry.getDisplayTime());
            } else {
                holder.callTime.setText("");
            }
            try {
                // The count appears only for more than three entries; for example, five entries
                // show "(5),". Three or fewer entries are shown by the icons alone.
                if (entry.getCallTypes().size() > 3) {
                    holder.callCount.setVisibility(View.VISIBLE);
                    holder.callCount.setText("(" + entry.getCallTypes().size() + ")" + ",");
                } else {
                    holder.callCount.setVisibility(View.GONE);
                }

                // Only the first three entries get icons: "Outgoing" and "Incoming" each have
                // their own icon, and any other value shows the missed-call icon. Icons 1 and 2
                // start hidden, since a reused row may show them from an earlier entry. Later
                // iterations hide icons and then show them again, so the result depends on the last
                // index reached. With one entry, only icon 0 is visible; with two, icons 0 and 1;
                // with three or more, all three.
                holder.callTypeIcon1.setVisibility(View.GONE);
                holder.callTypeIcon2.setVisibility(View.GONE);
                for (int i = 0; i < entry.getCallTypes().size(); i++) {
                    if (i < 3) {
                        if (i == 0) {
                            if (entry.getCallTypes().get(i).equals("Outgoing")) {
                                holder.callTypeIcon.setBackgroundResource(R.drawable.iv_outgoingcall);
                            } else if (entry.getCallTypes().get(i).equals("Incoming")) {
                                holder.callTypeIcon.setBackgroundResource(R.drawable.iv_incomingcall);
                            } else {
                                holder.callTypeIcon.setBackgroundResource(R.drawable.iv_misscalled);
                            }
                            holder.callTypeIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.callTypeIcon1.setVisibility(View.GONE);
                            holder.callTypeIcon2.setVisibility(View.GONE);
                        }

                        if (i == 1) {
                            if (entry.getCallTypes().get(i).equals("Outgoing")) {
                                holder.callTypeIcon1.setBackgroundResource(R.drawable.iv_outgoingcall);
                            } else if (entry.getCallTypes().get(i).equals("Incoming")) {
                                holder.callTypeIcon1.setBackgroundResource(R.drawable.iv_incomingcall);
                            } else {
                                holder.callTypeIcon1.setBackgroundResource(R.drawable.iv_misscalled);
                            }
                            holder.callTypeIcon.setVisibility(View.VISIBLE);
                            holder.callTypeIcon1.setVisibility(View.VISIBLE);
                        } else {
                            holder.callTypeIcon2.setVisibility(View.GONE);
                        }

                        if (i == 2) {
                            if (entry.getCallTypes().get(i).equals("Outgoing")) {
                                holder.callTypeIcon2.setBackgroundResource(R.drawable.iv_outgoingcall);
                            } else if (entry.getCallTypes().get(i).equals("Incoming")) {
                                holder.callTypeIcon2.setBackgroundResource(R.drawable.iv_incomingcall);
                            } else {
                                holder.callTypeIcon2.setBackgroundResource(R.drawable.iv_misscalled);
                            }
                            holder.callTypeIcon.setVisibility(View.VISIBLE);
                            holder.callTypeIcon1.setVisibility(View.VISIBLE);
                            holder.callTypeIcon2.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {

            }

            // nameOrNumber is assigned in several branches, so it is not effectively final. The
            // anonymous callback needs this final copy. If onError runs, the avatar falls back to a
            // tile from the label, or to the white default icon.
            if (entry.getPhotoUri() != null && !entry.getPhotoUri().equals("")) {
                String finalNameOrnumber = nameOrNumber;
                Picasso.with(context).load(entry.getPhotoUri()).into(holder.avatar, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                        try {
                            if (finalNameOrnumber != null) {
                                String otherStr[] = finalNameOrnumber.split(" ");
                                loadAvatar(otherStr, position, holder);
                            } else {
                                holder.avatar.setImageResource(R.drawable.ic_user_default_white);
                            }
                        } catch (Exception e) {
                            holder.avatar.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }
                });
            } else {
                // With no photo, a tile is built from the label. A label that is a number (first
                // character a digit or '+') gets a tile keyed only by position.
                try {
                    if (nameOrNumber != null) {
                        String otherStr[] = nameOrNumber.split(" ");
                        loadAvatar(otherStr, position, holder);
                    } else {
                        holder.avatar.setImageResource(R.drawable.ic_user_default_white);
                    }
                } catch (Exception e) {
                    holder.avatar.setImageResource(R.drawable.ic_user_default_white);
                }
            }
        }

        // GridSLM.class related
        lp.setSlm(LinearSLM.ID);
        // Header and call rows both get the shared column width and their section's first
        // position.
        lp.setColumnWidth(context.getResources().getDimensionPixelSize(R.dimen.grid_column_width));
        lp.setFirstPosition(entry.sectionFirstPosition);
        itemView.setLayoutParams(lp);
    }

    /**
     * Builds the avatar from label parts split on single spaces. A first part starting with a
     * digit or '+' gets a tile keyed by position; for example, position 3 gives the key "3".
     * Otherwise the initials come from the first two parts, so {"Ann", "Lee"} gives "AL" and
     * {"Ann"} gives "A". An empty array shows the white default icon.
     */
    private void loadAvatar(String[] otherName, int position, CallHistoryViewHolder holder) {
        if (otherName.length > 0) {
            try {
                if (otherName[0].length() > 0) {
                    char firstLetter = otherName[0].charAt(0);

                    if ((('0' <= firstLetter && firstLetter <= '9') || firstLetter == '+')) {// Names starting with a digit or '+' are phone numbers
                        try {
                            Bitmap img = letterTiles.getNumberTile("" + position, letterTileSize, letterTileSize);
                            holder.avatar.setImageBitmap(img);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.avatar.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(context);
                        Bitmap letterTile = null;
                        if (otherName.length >= 2 && otherName[0].length() > 0 && otherName[1].length() > 0) {
                            letterTile = tileProvider.getLetterTile(String.valueOf(otherName[0].charAt(0)) + String.valueOf(otherName[1].charAt(0)), "" + position, letterTileSize, letterTileSize);
                        } else {
                            if (otherName[0] != null && otherName[0].length() > 0) {
                                letterTile = tileProvider.getLetterTile(String.valueOf(otherName[0].charAt(0)), "" + position, letterTileSize, letterTileSize);
                            } else {
                                if (otherName[1] != null && otherName[1].length() > 0) {
                                    otherName[1].replaceAll(" ", "");
                                    letterTile = tileProvider.getLetterTile(String.valueOf(otherName[1].charAt(0)), "" + position, letterTileSize, letterTileSize);
                                } else {
                                    letterTile = tileProvider.getLetterTile("##", "" + position, letterTileSize, letterTileSize);
                                }
                            }
                        }
                        holder.avatar.setImageBitmap(letterTile);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                holder.avatar.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            holder.avatar.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CallHistoryViewHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Must match newViewHolder, where 1 selects the header layout.
        return items.get(position).isHeader ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * headerDisplay and marginsFixed are read only for header rows, so only the indexes of
     * header entries are passed to notifyItemChanged.
     */
    public void setHeaderDisplay(int headerDisplay) {
        this.headerDisplay = headerDisplay;
        notifyHeadersChanged();
    }

    public void setMarginsFixed(boolean marginsFixed) {
        this.marginsFixed = marginsFixed;
        notifyHeadersChanged();
    }

    private void notifyHeadersChanged() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isHeader) {
                notifyItemChanged(i);
            }
        }
    }

}
