/*
 * Robolectric test of BlockListActivity against the block list stored as JSON through
 * PreferenceManager. It seeds two BlockData entries, starts the activity and reads the rows back
 * as text. After each unblock click it idles the main looper so queued work finishes before the
 * list and the stored JSON are checked again. After the last unblock, the stored value must be an
 * empty JSON array and the empty-state text visible.
 */
package com.quavidor.callalert.flashlight;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavidor.callalert.flashlight.Activity.BlockListActivity;
import com.quavidor.callalert.flashlight.Model.BlockData;
import com.quavidor.callalert.flashlight.Utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The block list screen: the stored numbers as rows, and unblocking. */
@RunWith(RobolectricTestRunner.class)
public class BlockListActivityTest {

    @Test
    public void listsBlockedNumbersAndUnblockRemovesAndSaves() {
        PreferenceManager.setBlockedContacts(new Gson().toJson(Arrays.asList(
                block("15550100", "+1 555-0100", "Alice Smith"), block("5550200", "555-0200", ""))));
        BlockListActivity activity = Robolectric.buildActivity(BlockListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.blockList);
        TextView empty = activity.findViewById(R.id.txtNoBlocked);
        assertEquals("[Alice Smith +1 555-0100, 555-0200]", rows(list).toString());
        assertEquals(View.GONE, empty.getVisibility());

        // Unblocking the first row must remove it from both the screen and the stored JSON,
        // leaving only the second number.
        list.getChildAt(0).findViewById(R.id.unblock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[555-0200]", rows(list).toString());
        BlockData[] stored = new Gson().fromJson(PreferenceManager.getBlockedContacts(), BlockData[].class);
        assertEquals(1, stored.length);
        assertEquals("5550200", stored[0].getNumber());

        list.getChildAt(0).findViewById(R.id.unblock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list is stored as "[]" rather than removed, and the empty-state text replaces the
        // list.
        assertEquals("[]", PreferenceManager.getBlockedContacts());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    private static BlockData block(String number, String formatted, String name) {
        BlockData block = new BlockData();
        block.setNumber(number);
        block.setFormattedNumber(formatted);
        block.setName(name);
        return block;
    }

    /**
     * Renders each row as name plus number, or the number alone when the name view is not visible,
     * as expected for the entry saved with an empty name.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.txt_name);
            String number = ((TextView) list.getChildAt(i).findViewById(R.id.txt_number)).getText().toString();
            rows.add(name.getVisibility() == View.VISIBLE ? name.getText() + " " + number : number);
        }
        return rows;
    }
}
