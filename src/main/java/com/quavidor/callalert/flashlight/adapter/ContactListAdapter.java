/*
 * Lists contacts for search, with headers for pinned items and rows for the rest, and behaves
 * differently depending on the activity passed in as context. Inside RomanDialerActivity or
 * EmojiDialerActivity, a tap acts on the digits typed so far. Entries whose lookup name is
 * "DefaultOptions" are action rows (create contact, add to contact, send SMS) drawn with icon
 * tiles, and every other entry calls its primary number. In any other context a tap opens
 * UserProfileActivity. The displayed list is the caller's list, and filterContacts rebuilds it
 * from a snapshot taken in the constructor.
 */
package com.quavidor.callalert.flashlight.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.quavidor.callalert.flashlight.Activity.EmojiDialerActivity;
import com.quavidor.callalert.flashlight.Activity.RomanDialerActivity;
import com.quavidor.callalert.flashlight.Activity.UserProfileActivity;
import com.quavidor.callalert.flashlight.R;
import com.quavidor.callalert.flashlight.Utils.DateFormatter;
import com.quavidor.callalert.flashlight.Widgets.LetterTileProvider;
import com.quavidor.callalert.flashlight.contacts.Contact;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactListAdapter extends RecyclerView.Adapter {
    Resources resources;
    private final ArrayList<Contact> contacts;
    /**
     * A snapshot of the list as it was at construction. setContacts leaves it alone, so
     * filterContacts always searches this original set.
     */
    private final ArrayList<Contact> allContacts;
    /**
     * Tile background colors read once from a resource array. Action icons use index 6 and the
     * fallback icon uses index 0.
     */
    private final TypedArray colorArray;
    private final Context context;
    private final LetterTileProvider tileProvider;
    private final int tileSize;


    public ContactListAdapter(Context context, ArrayList<Contact> contacts) {
        this.context = context;
        this.contacts = contacts;
        this.allContacts = new ArrayList<>();
        allContacts.addAll(contacts);
        resources = context.getResources();
        this.colorArray = context.getResources().obtainTypedArray(R.array.letter_tile_colors);
        tileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    /**
     * viewType 1 comes from getItemViewType for pinned items; any other value gives the
     * search-result row layout.
     */
    public ContactViewHolder createHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_contact_line_item, parent, false);
        }
        return new ContactViewHolder(view);
    }

    public void bindContact(ContactViewHolder holder, final int position) {
        final Contact contact = contacts.get(position);
        final View itemView = holder.itemView;
        holder.nameView.setText(contact.displayName);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialer behavior depends only on the runtime type of the context given to the
                // constructor, so the adapter must be built with the dialer activity itself for it
                // to apply.
                if (!(context instanceof RomanDialerActivity) && !(context instanceof EmojiDialerActivity)) {
                    Intent in = new Intent(context, UserProfileActivity.class);
                    in.putExtra("From", "Contact");
                    in.putExtra("contactID", contact.getContactId());
                    context.startActivity(in);
                } else {
                    // Reads the activity's public digit field when the tap happens, so the current
                    // input is used rather than the input at bind time.
                    String enteredNumber = "";
                    if (context instanceof RomanDialerActivity) {
                        enteredNumber = ((RomanDialerActivity) context).dialedDigits;
                    } else if ((context instanceof EmojiDialerActivity)) {
                        enteredNumber = ((EmojiDialerActivity) context).dialedNumber;
                    }

                    // An action row is recognised by its lookup name, compared ignoring case,
                    // together with its display name, compared exactly. A "DefaultOptions" entry
                    // with any other display name calls its primary number.
                    if (contact.getLookupName() != null && contact.getLookupName().equalsIgnoreCase("DefaultOptions")) {
                        if (contact.getDisplayName().equals("Create new contact")) {
                            DateFormatter.createContact(context, "", enteredNumber);
                            // Redraws the action icon after the action starts, using the holder
                            // captured by this bind.
                            setActionIcon(holder.avatarView, "Create new contact");
                        } else if (contact.getDisplayName().equals("Add to contact")) {
                            DateFormatter.addToContact(context, enteredNumber);
                            setActionIcon(holder.avatarView, "Add to contact");
                        } else if (contact.getDisplayName().equals("Send SMS")) {
                            DateFormatter.sendSms(context, enteredNumber);
                            setActionIcon(holder.avatarView, "Send SMS");
                        } else {
                            DateFormatter.call(context, contact.getPrimaryPhoneNumber());
                        }
                    } else {
                        DateFormatter.call(context, contact.getPrimaryPhoneNumber());
                    }
                }
            }
        });

        // Action rows never load a photo. They get an icon tile only when the display name is one
        // of the three known labels.
        if (contact.getLookupName() != null && contact.getLookupName().equalsIgnoreCase("DefaultOptions")) {
            if (contact.getDisplayName().equals("Create new contact")) {
                setActionIcon(holder.avatarView, "Create new contact");
            } else if (contact.getDisplayName().equals("Add to contact")) {
                setActionIcon(holder.avatarView, "Add to contact");
            } else if (contact.getDisplayName().equals("Send SMS")) {
                setActionIcon(holder.avatarView, "Send SMS");
            }
        } else {
            // With a photo, onError() falls back to initials or the white default and onSuccess() does nothing.
            if (contact.getStrPhoto() != null && !contact.getStrPhoto().equals("")) {
                Picasso.with(context)
                        .load(contact.getStrPhoto())
                        .into(holder.avatarView, new com.squareup.picasso.Callback() {
                            @Override
                            public void onError() {
                                try {
                                    if (contact.getDisplayName() != null) {
                                        String fullName = contact.getDisplayName();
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
                    if (contact.getDisplayName() != null) {
                        String fullName = contact.getDisplayName();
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
    }

    /**
     * Maps an action label to a drawable and a color index, then has LetterTileProvider draw that
     * icon on a square tile of tileSize in that color. The three known labels use index 6, and any
     * other label gets the user_thumb drawable on index 0. If decoding or drawing throws, the
     * white default drawable is shown instead.
     */
    private void setActionIcon(ImageView avatarView, String name) {
        Bitmap letterTile ;
        int colorPosition = 0;
        try {
            Bitmap actionIcon;

            switch (name) {
                case "Create new contact":
                    colorPosition = 6;
                    actionIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_create_contacts);
                    letterTile = tileProvider.getIconTile(tileSize, tileSize, colorArray.getColor(
                            colorPosition, R.color.lightgrey), actionIcon);
                    break;
                case "Add to contact":
                    colorPosition = 6;
                    actionIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_add_contact);
                    letterTile = tileProvider.getIconTile(tileSize, tileSize, colorArray.getColor(
                            colorPosition, R.color.lightgrey), actionIcon);

                    break;
                case "Send SMS":
                    colorPosition = 6;
                    actionIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_message);
                    letterTile = tileProvider.getIconTile(tileSize, tileSize, colorArray.getColor(
                            colorPosition, R.color.lightgrey), actionIcon);
                    break;
                default:
                    colorPosition = 0;
                    actionIcon = BitmapFactory.decodeResource(resources, R.drawable.user_thumb);
                    letterTile = tileProvider.getIconTile(tileSize, tileSize, colorArray.getColor(
                            colorPosition, R.color.lightgrey), actionIcon);
                    break;
            }
            avatarView.setImageBitmap(letterTile);
        } catch (Exception e) {
            e.printStackTrace();
            avatarView.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Draws the avatar when there is no photo. A first word starting with a digit or '+' (for
     * example "+44") gives a number tile keyed by the position string, and other names give up to
     * two initials ("Ann Lee" gives "AL", "Ann" gives "A"). An empty first word leaves the image
     * unchanged, and any exception shows the white default.
     */
    private void loadAvatar(String[] arr, int position, ContactViewHolder holder) {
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
        bindContact((ContactViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Pinned contacts map to view type 1, which createHolder turns into the header layout.
        return contacts.get(position).pinned ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Lowercases the query and each candidate's number and name with the default locale, then
     * keeps every snapshot entry whose number or name contains the query. For example, "an" keeps
     * both "Ann" and "Joan". An empty query restores the whole snapshot. The shared list is
     * cleared first and refilled in snapshot order.
     */
    public void filterContacts(String newText) {
        String text = newText.toLowerCase(Locale.getDefault());
        contacts.clear();
        if (text.length() == 0) {
            contacts.addAll(allContacts);
        } else {
            for (Contact contact : allContacts) {
                if (contact.getPrimaryPhoneNumber().toLowerCase(Locale.getDefault()).contains(text) || contact.getDisplayName().toLowerCase(Locale.getDefault()).contains(text)) {
                    contacts.add(contact);
                }
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Replaces the displayed items but leaves the allContacts snapshot as it was. If the copy
     * throws, the error is only logged, and the list is still redrawn with whatever was added.
     */
    public void setContacts(List<Contact> arrListContact) {
        try {
            contacts.clear();
            contacts.addAll(arrListContact);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    /**
     * Caches the name and avatar views of an inflated header or result row.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private ImageView avatarView;

        public ContactViewHolder(View itemView) {
            super(itemView);
            this.nameView = (TextView) itemView.findViewById(R.id.text);
            this.avatarView = (ImageView) itemView.findViewById(R.id.ivProfile);
        }

        @Override
        public String toString() {
            return nameView.getText().toString();
        }
    }
}
