/*
 * Tests the item list screen: adding, renaming and deleting items through its dialogs, refusing to
 * delete an item that a contract uses, and reporting a lost server. The answer helper fills the
 * latest alert dialog's text box and presses its positive button, and it serves both the add
 * dialog and the rename dialog.
 */
package com.jaldetra.fundwinbroker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class ItemTest extends AppTest {

    private static void answer(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void itemsAreAddedRenamedAndDeleted() throws Exception {
        item("WHEAT");
        item("CHANA");
        ItemList screen = start(ItemList.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        // Items are listed by name, so the later-inserted CHANA comes first.
        assertEquals(Arrays.asList("CHANA", "WHEAT"), column(list, R.id.textView27));

        click(screen.findViewById(R.id.floatingActionButton));
        answer("MOONG");
        assertEquals(Arrays.asList("CHANA", "MOONG", "WHEAT"), column(list, R.id.textView27));

        // Tapping a row opens the rename dialog, and the renamed item moves to its new place in
        // name order.
        clickRow(list, R.id.textView27, "WHEAT");
        answer("BARLEY");
        assertEquals(Arrays.asList("BARLEY", "CHANA", "MOONG"), column(list, R.id.textView27));

        laidOut(list);
        // After layout, child 1 is the second item in name order, and that item is deleted here.
        // The count confirms that only two rows are left for user 1.
        click(list.getChildAt(1).findViewById(R.id.imageView11));
        assertEquals(Arrays.asList("BARLEY", "MOONG"), column(list, R.id.textView27));
        assertEquals(2L, sql("select count(*) from ItemMaster where userid = 1"));
    }

    @Test
    public void anItemThatAContractUsesIsKept() throws Exception {
        int wheat = item("WHEAT");
        // Referencing the item's key from CONTRACTDETAIL is enough to block its deletion.
        sql("insert into CONTRACTDETAIL (C_NO, C_CODE, YEARCODE, PD_CODE) values (1, 1, '2024-2025', ?)", wheat);
        ItemList screen = start(ItemList.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        laidOut(list);
        click(list.getChildAt(0).findViewById(R.id.imageView11));
        assertEquals("Item is already used. Cannot Delete !", latestToast());
        assertEquals(Arrays.asList("WHEAT"), column(list, R.id.textView27));
    }

    @Test
    public void withNoServerARenameOrANewItemIsReported() throws Exception {
        item("WHEAT");
        ItemList screen = start(ItemList.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        laidOut(list);
        serverDown();
        clickRow(list, R.id.textView27, "WHEAT");
        answer("BARLEY");
        assertEquals("Could Not Connect to Server", latestToast());
        click(screen.findViewById(R.id.floatingActionButton));
        answer("MOONG");
        assertEquals("Could Not Connect to Server", latestToast());
        serverUp();
        // Neither the rename nor the new item reached the table while the server was down.
        assertEquals("WHEAT", sql("select string_agg(pd_name, ',') from ItemMaster"));
    }
}
