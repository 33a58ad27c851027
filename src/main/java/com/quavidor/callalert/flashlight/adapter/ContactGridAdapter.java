/*
 * Feeds a SuperSLIM sectioned layout in which contacts marked pinned act as section headers (view
 * type 1) and all others are contact rows. Headers take their display mode from headerDisplay and
 * their width and auto margins from marginsFixed. Rows get a call button, a tap that opens
 * UserProfileActivity with the contact id, and an avatar loaded by Picasso or drawn as a letter or
 * number tile. Every item is tagged with the linear section manager and a first position taken
 * from its lastUpdated value, which ties it to its section. setHeaderDisplay and setMarginsFixed
 * change a field and then rebind only the header items, because rows do not read either field.
 */
package com.quavidor.callalert.flashlight.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.quavidor.callalert.flashlight.Activity.UserProfileActivity;
import com.quavidor.callalert.flashlight.R;
import com.quavidor.callalert.flashlight.Utils.DateFormatter;
import com.quavidor.callalert.flashlight.Widgets.LetterTileProvider;
import com.quavidor.callalert.flashlight.contacts.Contact;
import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LinearSLM;

import java.util.ArrayList;

public class ContactGridAdapter extends RecyclerView.Adapter {


    /**
     * The caller's list, used directly. Each item's pinned flag decides both its view type and how
     * bindContact treats it.
     */
    private final ArrayList<Contact> contacts;
    private final int tileSize;
    private final Context context;
    private final LetterTileProvider tileProvider;
    /**
     * Copied onto the header's layout params on every bind. setHeaderDisplay rebinds headers so a
     * change is applied.
     */
    int headerDisplay;
    /**
     * false until setMarginsFixed is called. It decides header width on the next bind.
     */
    private boolean marginsFixed;


    public ContactGridAdapter(Context context, int headerDisplay, ArrayList<Contact> contacts) {
        this.context = context;
        this.headerDisplay = headerDisplay;
        this.contacts = contacts;
        tileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    /**
     * viewType 1 comes from getItemViewType for pinned items and selects the header layout;
     * anything else gets the contact-row layout.
     */
    public ContactGridViewHolder createHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_line_item, parent, false);
        }
        return new ContactGridViewHolder(view);
    }

    public void bindContact(ContactGridViewHolder holder, final int position) {

        final Contact item = contacts.get(position);
        final View itemView = holder.itemView;
        // Headers and rows both have a text view with id text, so the display name serves as the
        // section label for headers.
        holder.nameView.setText(item.displayName);

        // Overrides xml attrs, could use different layouts too.
        final GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(itemView.getLayoutParams());
        if (item.pinned) {
            lp.headerDisplay = headerDisplay;
            // Inline headers, or fixed margins on a header that is not an overlay, fill the width.
            // Every other case wraps its content so the auto margins can place it. For example,
            // with marginsFixed false and a non-inline header, the width is WRAP_CONTENT.
            if (lp.isHeaderInline() || (marginsFixed && !lp.isHeaderOverlay())) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            // SuperSLIM computes the header margins itself only while marginsFixed is false. Once
            // setMarginsFixed(true) rebinds the headers, they keep their layout margins.
            lp.headerEndMarginIsAuto = !marginsFixed;
            lp.headerStartMarginIsAuto = !marginsFixed;
        } else {
            // Only rows set up the call and tap handlers and the avatar; headers skip all of this.
            holder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null primary number shows a toast instead of starting a call.
                    if (item.getPrimaryPhoneNumber() != null) {
                        DateFormatter.call(context, item.getPrimaryPhoneNumber());
                    } else {
                        Toast.makeText(context, "No contact found.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The profile screen gets the "From" marker and the contact id, and not the
                    // Contact object itself.
                    Intent in = new Intent(context, UserProfileActivity.class);
                    in.putExtra("From", "Contact");
                    in.putExtra("contactID", item.getContactId());
                    context.startActivity(in);
                }
            });


            // With a photo, onError() falls back to initials or the white default and onSuccess() does nothing.
            if (item.getStrPhoto() != null && !item.getStrPhoto().equals("")) {
                Picasso.with(context)
                        .load(item.getStrPhoto())
                        .into(holder.avatarView, new com.squareup.picasso.Callback() {
                            @Override
                            public void onError() {
                                try {
                                    if (item.getDisplayName() != null) {
                                        String fullName = item.getDisplayName();
                                        String[] arr = fullName.split(" ");
                                        loadAvatar(arr, position, holder);
                                    } else {
                                        holder.avatarView.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                } catch (Exception e) {
                                    holder.avatarView.setImageResource(R.drawable.ic_user_default_white);
                                }
                            }

                            @Override
                            public void onSuccess() {
                            }
                        });
            } else {
                try {
                    if (item.getDisplayName() != null) {
                        String fullName = item.getDisplayName();
                        String[] arr = fullName.split(" ");
                        loadAvatar(arr, position, holder);
                    } else {
                        // Without a photo and without a display name, the row gets the blue
                        // default drawable. The Picasso error path uses the white one instead.
                        holder.avatarView.setImageResource(R.drawable.ic_user_default_blue);
                    }
                } catch (Exception e) {
                    holder.avatarView.setImageResource(R.drawable.ic_user_default_blue);
                }
            }
        }

        // Runs for headers and rows alike, so every item in a section carries the same section
        // manager and column width.
        lp.setSlm(LinearSLM.ID);
        lp.setColumnWidth(context.getResources().getDimensionPixelSize(R.dimen.grid_column_width));

        // The item's lastUpdated value is used as the section's first adapter position. SuperSLIM
        // groups items by this value, so it has to hold the header's index within contacts.
        lp.setFirstPosition(item.lastUpdated);
        itemView.setLayoutParams(lp);
    }

    /**
     * Same tile rules as the bind fallback: a first word starting with a digit or '+' gets a
     * number tile keyed by the position string, and other names get up to two initials ("Ann Lee"
     * gives "AL"). An empty first word leaves the image unchanged, and any exception shows the
     * white default.
     */
    private void loadAvatar(String[] arr, int position, ContactGridViewHolder holder) {
        if (arr.length > 0) {
            try {
                if (arr[0].length() > 0) {
                    char firstC = arr[0].charAt(0);
                    // Numbers get a plain tile keyed by position, names get their initials
                    if ((('0' <= firstC) && (firstC <= '9')) || (firstC == '+')) {
                        try {
                            holder.avatarView.setImageBitmap(tileProvider.getNumberTile("" + position, tileSize, tileSize));
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.avatarView.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        String letter = "";
                        Bitmap letterTile;
                        LetterTileProvider tileProvider = new LetterTileProvider(context);
                        if (arr.length >= 2 && arr[0].length() > 0 && arr[1].length() > 0) {
                            firstC = arr[0].charAt(0);
                            char lastC = arr[1].charAt(0);
                            letter = String.valueOf(firstC) + String.valueOf(lastC);
                            letterTile = tileProvider.getLetterTile(letter, "" + position, tileSize, tileSize);
                        } else if (arr[0] != null && arr[0].length() > 0) {
                            firstC = arr[0].charAt(0);

                            letter = String.valueOf(firstC);
                            letterTile = tileProvider.getLetterTile(letter, "" + position, tileSize, tileSize);
                        } else if (arr[1] != null && arr[1].length() > 0) {
                            arr[1].replaceAll(" ", "");
                            firstC = arr[1].charAt(0);
                            letter = String.valueOf(firstC);
                            letterTile = tileProvider.getLetterTile(letter, "" + position, tileSize, tileSize);
                        } else {
                            letter = "##";
                            letterTile = tileProvider.getLetterTile(letter, "" + position, tileSize, tileSize);
                        }
                        holder.avatarView.setImageBitmap(letterTile);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.avatarView.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            holder.avatarView.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindContact((ContactGridViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for pinned items, which createHolder turns into the header layout, and 0 for
        // everything else.
        return contacts.get(position).pinned ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }


    /**
     * Headers only read headerDisplay during binding, so refreshSections must rebind them for the
     * change to show.
     */
    public void setHeaderDisplay(int headerDisplay) {
        this.headerDisplay = headerDisplay;

        refreshSections();
    }

    /**
     * Rebinding the headers makes both their width rule and their auto-margin flags follow the new
     * value.
     */
    public void setMarginsFixed(boolean marginsFixed) {
        this.marginsFixed = marginsFixed;
        refreshSections();
    }

    /**
     * Calls notifyItemChanged one index at a time for pinned items only. Contact rows keep their
     * bound state, and the header updates stay in place rather than resetting the whole list.
     */
    private void refreshSections() {
        for (int i = 0; i < contacts.size(); ++i) {
            if (contacts.get(i).pinned) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Caches the name, avatar and call views of an inflated header or row.
     */
    class ContactGridViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private ImageView avatarView, callButton;


        public ContactGridViewHolder(View itemView) {
            super(itemView);

            this.nameView = (TextView) itemView.findViewById(R.id.text);
            this.avatarView = (ImageView) itemView.findViewById(R.id.ivProfile);
            this.callButton = (ImageView) itemView.findViewById(R.id.iv_call);
        }

        @Override
        public String toString() {
            // Returns the text currently shown, which for a header is its section label.
            return nameView.getText().toString();
        }
    }
}
