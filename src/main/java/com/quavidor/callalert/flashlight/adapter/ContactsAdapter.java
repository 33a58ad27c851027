/*
 * Shows a list of Contact objects in a sectioned grid for the SuperSLiM layout manager. Pinned
 * contacts become header rows and all others become tappable contact rows with a photo or
 * letter-tile avatar. getItemViewType maps pinned contacts to type 1, onCreateViewHolder picks a
 * layout from that type, and bindItem fills the shared holder and rewrites its grid layout params.
 * headerDisplay and marginsFixed are shared state read at bind time; setHeaderDisplay and
 * setMarginsFixed change them and rebind only the pinned positions.
 */
package com.quavidor.callalert.flashlight.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.quavidor.callalert.flashlight.R;
import com.quavidor.callalert.flashlight.Utils.DateFormatter;
import com.quavidor.callalert.flashlight.Widgets.LetterTileProvider;
import com.quavidor.callalert.flashlight.contacts.Contact;
import com.tonicartos.superslim.GridSLM;

import java.util.ArrayList;

public class ContactsAdapter extends RecyclerView.Adapter {

    /**
     * Stored as passed, not copied, and indexed by adapter position in binding, view typing and
     * counting.
     */
    private final ArrayList<Contact> items;
    private final Context context;
    /**
     * Used only for number tiles in loadAvatar; letter tiles come from a new provider made on each
     * call.
     */
    private final LetterTileProvider letterTiles;
    /**
     * Read once from the dimension resource and used as both width and height, so every generated
     * tile is square.
     */
    private final int letterTileSize;

    /**
     * The constructor does not set this, so it stays 0 until setHeaderDisplay is called.
     */
    int headerDisplay;
    /**
     * Starts false, so headers get auto margins and, unless inline, a wrapped width.
     */
    private boolean marginsFixed;

    /**
     * One holder class serves both view types; its views are looked up by id in whichever layout
     * was inflated, and bindItem touches avatar only for non-pinned rows.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView avatar;

        public ContactViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.text);
            avatar = view.findViewById(R.id.ivProfile);
        }

        @Override
        public String toString() {
            return title.getText().toString();
        }
    }

    /**
     * viewType 1 matches what getItemViewType returns for pinned contacts; any other value gets
     * the favourites line layout.
     */
    public ContactViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.favoriteslist_line_item, parent, false);
        }
        return new ContactViewHolder(view);
    }

    public ContactsAdapter(Context context, ArrayList<Contact> items) {
        this.context = context;
        this.items = items;
        letterTiles = new LetterTileProvider(context);
        letterTileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    /**
     * Pinned rows get header styling, sized from headerDisplay and marginsFixed. Other rows get a
     * tap handler and an avatar. Both paths end by writing the grid params back to the view.
     */
    public void bindItem(ContactViewHolder holder, int position) {

        final Contact contact = items.get(position);

        View itemView = holder.itemView;
        holder.title.setText(contact.displayName);

        // The params come from the view's current params and are set back on the view at the end
        // of this method, after the header or contact branch has changed them.
        GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(itemView.getLayoutParams());
        // Example: with marginsFixed false and a header that is not inline, the width becomes
        // WRAP_CONTENT; an inline header, or fixed margins on a non-overlay header, gets
        // MATCH_PARENT.
        if (contact.pinned) {
            // setTextSize(float) takes sp units. RecyclerView reuses holders only within a view
            // type, so contact rows never inherit this size.
            holder.title.setTextSize(16);
            // headerDisplay is read only at bind time. A later change reaches existing headers only
            // through setHeaderDisplay, which walks the pinned rows.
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
            // A tap hands the contact's primary phone number to DateFormatter.call.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The listener is set again on every bind, replacing the one a reused row held
                    // for an earlier contact.
                    DateFormatter.call(context, contact.getPrimaryPhoneNumber());
                }
            });

            // A non-empty photo string is loaded into the avatar. If onError runs, the avatar falls
            // back to a tile built from the display name. A null name, or an exception while
            // building the tile, shows the white default icon.
            if (contact.getStrPhoto() != null && !contact.getStrPhoto().equals("")) {
                // Picasso loads asynchronously; onSuccess is empty because the image is already
                // placed in the avatar view.
                Picasso.with(context).load(contact.getStrPhoto()).into(holder.avatar, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                        try {
                            if (contact.getDisplayName() != null) {
                                String otherStr[] = contact.getDisplayName().split(" ");
                                // The bind-time position is passed on and becomes the key string
                                // for the generated tile.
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
                try {
                    if (contact.getDisplayName() != null) {
                        String otherStr[] = contact.getDisplayName().split(" ");
                        loadAvatar(otherStr, position, holder);
                    } else {
                        // Without a photo, a null name or a failure shows the blue default icon,
                        // while the error path and loadAvatar use the white one.
                        holder.avatar.setImageResource(R.drawable.ic_user_default_blue);
                    }
                } catch (Exception e) {
                    holder.avatar.setImageResource(R.drawable.ic_user_default_blue);
                }
            }
        }

        // GridSLM.class related
        lp.setSlm(GridSLM.ID);
        // Header and contact rows both get the shared column width, and contact.lastUpdated is
        // passed as the section's first position.
        lp.setColumnWidth(context.getResources().getDimensionPixelSize(R.dimen.grid_column_width));
        lp.setFirstPosition(contact.lastUpdated);
        itemView.setLayoutParams(lp);
    }

    /**
     * otherName is the display name split on spaces, and position becomes the tile key. Example:
     * "Ann Lee" gives the tile "AL", "Ann" gives "A", and "+1 555" gives a number tile because its
     * first character is '+'.
     */
    private void loadAvatar(String[] otherName, int position, ContactViewHolder holder) {
        // An empty array shows the white default icon instead of a tile.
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
                        // Any exception from here to the end of this branch is caught by the outer
                        // handler, which shows the white default icon.
                        LetterTileProvider tileProvider = new LetterTileProvider(context);
                        Bitmap letterTile = null;
                        if (otherName.length >= 2 && otherName[0].length() > 0 && otherName[1].length() > 0) {
                            letterTile = tileProvider.getLetterTile(String.valueOf(otherName[0].charAt(0)) + String.valueOf(otherName[1].charAt(0)), "" + position, letterTileSize, letterTileSize);
                        } else {
                            // Reached when the name has fewer than two parts or the second part is
                            // empty, so a single initial is used.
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
        bindItem((ContactViewHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // The returned type must match the branch in newViewHolder, where 1 selects the header
        // layout.
        return items.get(position).pinned ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * headerDisplay and marginsFixed are read only for pinned rows, so only their indexes are
     * passed to notifyItemChanged.
     */
    public void setHeaderDisplay(int headerDisplay) {
        this.headerDisplay = headerDisplay;
        notifyHeadersChanged();
    }

    /**
     * Changing this alters both the width choice and the auto-margin flags of pinned rows, so
     * those rows are rebound.
     */
    public void setMarginsFixed(boolean marginsFixed) {
        this.marginsFixed = marginsFixed;
        notifyHeadersChanged();
    }

    /**
     * Walks the whole list on each call and notifies every pinned index one at a time, so the cost
     * grows with list size and not with the number of headers.
     */
    private void notifyHeadersChanged() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).pinned) {
                notifyItemChanged(i);
            }
        }
    }
}
