/*
 * Shows the stored blocked numbers in a RecyclerView, one row each with the formatted number, the
 * name when there is one, an avatar and an unblock control. The avatar comes from the photo URI
 * through Picasso, or from a tile drawn by LetterTileProvider when there is no photo or it fails
 * to load. Unblocking does not edit the in-memory list directly. It re-parses the blocked-contacts
 * JSON from PreferenceManager, removes the entry at the row's position, writes the JSON back and
 * then refills the adapter's list from that result. Row order must therefore match the stored JSON
 * order.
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
import com.quavidor.callalert.flashlight.Model.BlockData;
import com.quavidor.callalert.flashlight.R;
import com.quavidor.callalert.flashlight.Utils.PreferenceManager;
import com.quavidor.callalert.flashlight.Widgets.LetterTileProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BlockListAdapter extends RecyclerView.Adapter {

    /**
     * Holds the caller's own list object, not a copy. removeBlock clears and refills it, so the
     * caller sees every unblock.
     */
    private final ArrayList<BlockData> blocks;
    private final int tileSize;
    private final LetterTileProvider tileProvider;
    /**
     * Gson needs this anonymous TypeToken to keep the List<BlockData> element type, which erasure
     * would drop. removeBlock uses it to parse the stored JSON back into BlockData objects.
     */
    Type listType = new com.google.gson.reflect.TypeToken<List<BlockData>>() {}.getType();
    private final Context context;

    public BlockListAdapter(Context context, ArrayList<BlockData> blocks) {
        this.context = context;
        this.blocks = blocks;
        tileProvider = new LetterTileProvider(context);
        // Tile edge in pixels, read once from a dimension resource. It is passed as both width and
        // height, so every generated tile is square.
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    /**
     * Every row uses the same layout, so viewType is ignored.
     */
    public BlockViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blocklist_select_item, parent, false);
        return new BlockViewHolder(view);
    }

    /**
     * Fills one recycled row, which includes replacing the click listener and the avatar left by
     * an earlier bind.
     */
    public void bindBlock(BlockViewHolder holder, final int position) {

        final BlockData block = blocks.get(position);
        final View itemView = holder.itemView;

        holder.numberView.setText(block.getFormattedNumber());

        final String name;

        // With an empty name the name line is hidden, and the formatted number stands in for the
        // avatar text. For example "+1 555 0100" splits to a first word starting with '+', so
        // loadAvatar draws a number tile instead of initials.
        if (!block.getName().equalsIgnoreCase("")) {
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setText(block.getName());
            name = block.getName();
        } else {
            holder.nameView.setVisibility(View.GONE);
            name = block.getFormattedNumber();
        }

        // The listener keeps the position passed to this bind, and removeBlock later removes that
        // index from the stored list.
        holder.unblockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeBlock(position);
            }
        });

        // With a photo, onError() repeats the same letter-tile fallback as the no-photo branch and
        // onSuccess() does nothing.
        if (block.getPhoto() != null && !block.getPhoto().equals("")) {
            Picasso.with(context)
                    .load(block.getPhoto())
                    .into(holder.avatarView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onError() {
                            try {
                                if (name != null) {
                                    String[] arr = name.split(" ");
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
                if (name != null) {
                    String[] arr = name.split(" ");
                    loadAvatar(arr, position, holder);
                } else {
                    holder.avatarView.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception e) {
                holder.avatarView.setImageResource(R.drawable.ic_user_default_white);
            }
        }
    }

    /**
     * Draws a tile from the words of a name split on single spaces. If the first word starts with
     * a digit or '+', a number tile is drawn and the position is passed as a string key. Otherwise
     * the initials of the first two words are used: "Jane Doe" gives "JD" and "Jane" gives "J".
     * When the first word is empty, as with " Jane", which splits to "" and "Jane", no image is
     * set at all. Any exception, including one from the provider, falls back to the white default
     * drawable.
     */
    private void loadAvatar(String[] arr, int position, BlockViewHolder holder) {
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
                        // This local provider hides the field for the rest of this branch only.
                        // The number-tile branch above uses the field.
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
        bindBlock((BlockViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Rebuilds the list from storage rather than from blocks. An empty stored string, or JSON that
     * Gson cannot parse, becomes an empty list before the removal. The position indexes the stored
     * list, so it removes the intended entry only while stored and displayed order agree.
     */
    public void removeBlock(int position) {
        ArrayList<BlockData> blockArrayList = null;
        try {
            if (!PreferenceManager.getBlockedContacts().equals("")) {
                blockArrayList = new com.google.gson.Gson().fromJson(PreferenceManager.getBlockedContacts(), listType);
            } else {
                blockArrayList = new ArrayList<>();
            }

        } catch (Exception e) {
            blockArrayList = new ArrayList<>();
        }
        blockArrayList.remove(position);
        if (blockArrayList.size() >= 0) {
            PreferenceManager.setBlockedContacts(new com.google.gson.Gson().toJson(blockArrayList));
        }
        // Refilling the shared list and calling notifyDataSetChanged rebinds every row. That also
        // rebinds each unblock listener with the row's new position after the shift.
        blocks.clear();
        blocks.addAll(blockArrayList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return blocks.size();
    }

    /**
     * Looks up the four child views once per inflated row, so binding does not search the view
     * tree again.
     */
    class BlockViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView numberView;
        private TextView nameView;
        private TextView unblockButton;


        public BlockViewHolder(View itemView) {
            super(itemView);

            this.avatarView = (ImageView) itemView.findViewById(R.id.ivProfile);
            this.numberView = (TextView) itemView.findViewById(R.id.txt_number);
            this.nameView = (TextView) itemView.findViewById(R.id.txt_name);
            this.unblockButton = (TextView) itemView.findViewById(R.id.unblock);
        }
    }
}
