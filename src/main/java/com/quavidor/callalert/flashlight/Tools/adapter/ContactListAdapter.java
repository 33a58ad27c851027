/*
 * Shows VCard contacts as rows with a letter tile or a default icon, a display name, labeled phone
 * numbers and a selection checkbox. The name is the full name when present, otherwise first and
 * last names with spaces removed and joined together. LetterTileProvider draws initials taken from
 * that name, keyed by the row position as a string. Checking a box writes the flag into that
 * VCard, then calls the static SelectionListener that is shared by every instance of this adapter.
 */
package com.quavidor.callalert.flashlight.Tools.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quavidor.callalert.flashlight.Model.VCard;
import com.quavidor.callalert.flashlight.R;
import com.quavidor.callalert.flashlight.Widgets.LetterTileProvider;
import com.quavidor.callalert.flashlight.Widgets.RoundedImageView;

import java.util.ArrayList;

public class ContactListAdapter extends RecyclerView.Adapter {

    ArrayList<VCard> contacts;
    Activity activity;
    int tileSize;
    /**
     * Static, so all adapters of this type share one listener; it may be null and is checked
     * before use.
     */
    private static SelectionListener changeListener;

    public ContactListAdapter(Activity activity, ArrayList<VCard> contacts) {
        this.contacts = contacts;
        this.activity = activity;
        // The tile size in pixels is read once from the dimension resource and used as both width
        // and height of every tile.
        tileSize = activity.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    public static void setOnChangeListener(SelectionListener listener) {
        changeListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createContactHolder(parent, viewType);
    }

    public ContactViewHolder createContactHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.restore_contact_list_item, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindContact((ContactViewHolder) holder, position);
    }

    public void bindContact(ContactViewHolder holder, final int position) {
        String fullName = "";
        // Example: full name null, first name "Ann Marie", last name "Lee" gives "AnnMarie" then
        // "AnnMarieLee", with no separator between the parts. A full name that is empty or null
        // and no first or last name leaves fullName as "".
        if (contacts.get(position).getFullName() != null && contacts.get(position).getFullName().length() > 0) {
            fullName = contacts.get(position).getFullName();
        } else {
            if (contacts.get(position).getFirstName() != null || contacts.get(position).getLastName() != null) {
                if (contacts.get(position).getFirstName() != null && contacts.get(position).getFirstName().length() > 0) {
                    fullName = contacts.get(position).getFirstName().replaceAll(" ", "");
                }
                if (contacts.get(position).getLastName() != null && contacts.get(position).getLastName().length() > 0) {
                    String ln = contacts.get(position).getLastName().replaceAll(" ", "");
                    if (fullName.length() > 0){
                        fullName += ln;
                    } else {
                        fullName = ln;
                    }
                }
            }
        }

        // A contact with no usable name, or one of spaces only, gets the default icon instead of a
        // tile.
        if (fullName.trim().length() > 0) {
            // Any exception while building the tile is printed and the row keeps whatever image it
            // showed before.
            try {
                // Tile shows the initials of the first two name parts, keyed by list position
                String[] fullNameParts = fullName.split(" ");
                Bitmap tile;
                LetterTileProvider tileProvider = new LetterTileProvider(activity);
                // Two initials are used only when both leading parts are non-empty; otherwise the
                // first non-empty part of the two supplies one letter.
                if (fullNameParts.length >= 2 && (fullNameParts[0].length() > 0 && fullNameParts[1].length() > 0)) {
                    tile = tileProvider.getLetterTile(
                            String.valueOf(fullNameParts[0].charAt(0)) + String.valueOf(fullNameParts[1].charAt(0)),
                            position + "", tileSize, tileSize);
                } else if (fullNameParts[0] != null && fullNameParts[0].length() > 0) {
                    tile = tileProvider.getLetterTile(String.valueOf(fullNameParts[0].charAt(0)), position + "",
                            tileSize, tileSize);
                } else if (fullNameParts[1] != null && fullNameParts[1].length() > 0) {
                    fullNameParts[1].replaceAll(" ", "");
                    tile = tileProvider.getLetterTile(String.valueOf(fullNameParts[1].charAt(0)), position + "",
                            tileSize, tileSize);
                } else {
                    tile = tileProvider.getLetterTile("##", position + "", tileSize, tileSize);
                }
                holder.tileImage.setImageBitmap(tile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Reached when the name is empty or made only of spaces.
            holder.tileImage.setImageResource(R.drawable.ic_user_default_white);
        }


        holder.nameText.setText(fullName);

        // Each number becomes its own labeled line ending in a newline, mobile first, then work,
        // then home; a null list is skipped, and with no numbers the text is empty.
        String numbers = "";
        if (contacts.get(position).getMobileNumber() != null) {
            for (String number : contacts.get(position).getMobileNumber()) {
                numbers += "Mo : " + number + "\n";
            }
        }

        if (contacts.get(position).getWorkNumber() != null) {
            for (String number : contacts.get(position).getWorkNumber()) {
                numbers += "Work : " + number + "\n";
            }
        }

        if (contacts.get(position).getHomeNumber() != null) {
            for (String number : contacts.get(position).getHomeNumber()) {
                numbers += "Home : " + number + "\n";
            }
        }
        holder.numberText.setText(numbers);

        // The checkbox state is restored from the model because holders are reused for other rows.
        // The old row's listener is dropped first, so setting the state does not write it there.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(contacts.get(position).isChecked());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The model is updated before the listener runs, so the listener sees the new
                // selection.
                contacts.get(position).setChecked(isChecked);
                if (changeListener != null) {
                    changeListener.onSelectionChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public interface SelectionListener {
        public void onSelectionChanged();
    }

    /**
     * Holds the row's views, looked up once when the holder is created.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView tileImage;
        TextView nameText, numberText;
        AppCompatCheckBox checkBox;

        public ContactViewHolder(View view) {
            super(view);
            tileImage = (RoundedImageView) view.findViewById(R.id.imgNameTile);
            nameText = (TextView) view.findViewById(R.id.txtUserName);
            numberText = (TextView) view.findViewById(R.id.txtNumber);
            checkBox = (AppCompatCheckBox) view.findViewById(R.id.chkContact);
        }
    }
}
