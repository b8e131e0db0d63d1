/*
 * Exercises contract entry, the contract list and the contract-note PDF against the database
 * behind the app. A @Before step stores one item and two accounts, and later tests compare the
 * saved rows against their keys. contract() inserts rows directly, while the screens are driven
 * through newContract, page, pick and type. Saved rows are read back as one pipe-joined string
 * built by ROW. Server outages are simulated with serverDown and serverUp around a load or a save.
 */
package com.jaldetra.fundwinbroker;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ContractTest extends AppTest {

    /**
     * Joins the saved columns with '|' so that one string comparison covers the whole row.
     * concat_ws skips NULL columns, so an unset column drops its field instead of leaving an empty
     * one.
     */
    private static final String ROW = "select concat_ws('|', C_NO, C_CODE, YEARCODE, CONTRACTDATE, PD_CODE, PD_QUALITY,"
            + " CONTRACTQNTY, CONTRACTBHARTI, BILLNO, BILLRATE, REMARK1, SELLERCODE, SELLERNAME, SELLERCOMM,"
            + " SELLERBROKERAGERS, BUYERCODE, BUYERNAME, BUYERCOMM, BUYERBROKERAGERS) from CONTRACTDETAIL";

    /**
     * Keys of the item and of the two accounts, set again before each test and compared with the
     * codes saved in CONTRACTDETAIL.
     */
    private int wheat, ram, shyam;

    @Before
    public void anItemAndTwoAccounts() throws Exception {
        wheat = item("WHEAT");
        ram = account("RAM TRADERS", "INDORE");
        shyam = account("SHYAM & CO", "DEWAS");
    }

    /** Stores a contract (quantity 40, seller 1.5 and buyer 2.5 a bag) and returns its CONTRACTNO. */
    private static int contract(int cNo, int company, String year, String date, int item, int seller, int buyer)
            throws Exception {
        // The stored brokerages follow the per-bag rates at quantity 40: 40 × 1.5 = 60 for the
        // seller and 40 × 2.5 = 100 for the buyer. These are the same figures a save through the
        // screen produces.
        sql("insert into CONTRACTDETAIL (C_NO, C_CODE, YEARCODE, CONTRACTDATE, PD_CODE, PD_QUALITY, CONTRACTQNTY,"
                + " CONTRACTBHARTI, RATEOFKG, BILLNO, BILLRATE, REMARK1, SELLERCODE, SELLERNAME, SELLERCOMM,"
                + " SELLERCOMMTYPE, SELLERBROKERAGERS, BUYERCODE, BUYERNAME, BUYERCOMM, BUYERCOMMTYPE, BUYERBROKERAGERS)"
                + " values (?, ?, ?, ?, ?, 'BEST', 40, 50, 0, 'B-12', 2500, 'urgent', ?, 'Sohan', 1.5, 'BAG', 60,"
                + " ?, 'Mohan', 2.5, 'BAG', 100)", cNo, company, year, date, item, seller, buyer);
        // Returns the largest CONTRACTNO, which is the new row's key only while keys grow with
        // each insert.
        return ((Number) sql("select max(CONTRACTNO) from CONTRACTDETAIL")).intValue();
    }

    /** Opens a new contract as the list's button does. */
    private static ContractNote newContract(ContractNoteList list) {
        click(list.findViewById(R.id.floatingActionButton));
        // A contractno of 0 marks a new contract; the default of -1 makes a missing extra fail
        // this check instead of passing as 0.
        Intent intent = nextStarted(list);
        assertEquals(ContractNote.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("contractno", -1));
        return start(ContractNote.class, intent);
    }

    /**
     * Returns the view of the first attached fragment of the given type. The item, seller and
     * buyer pages are separate fragments, and a missing page fails the test.
     */
    private static View page(ContractNote note, Class<? extends Fragment> type) {
        for (Fragment f : note.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Picks the named row in the item or account dialog that the page's button opens. */
    private static void pick(View page, String name) {
        click(page.findViewById(R.id.imageButton2));
        clickRow((RecyclerView) latestDialog().findViewById(R.id.dialogrecycle), R.id.textView12, name);
    }

    private static List<String> texts(View root, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(text(root, id));
        }
        return texts;
    }

    /**
     * Lays the list out first, then searches only its attached children for the row whose contract
     * number matches, and returns that row's view with the given id.
     */
    private static View inRow(RecyclerView list, String cNo, int id) {
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text(row, R.id.textView39).equals(cNo)) {
                return row.findViewById(id);
            }
        }
        throw new AssertionError("no row " + cNo);
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the click lets work posted by the dialog, such as a reload, finish before
        // the caller asserts.
        idle();
    }

    private static void filterByNumber(ContractNoteList list, String number) {
        click(list.findViewById(R.id.button6));
        AlertDialog dialog = (AlertDialog) latestDialog();
        // The number box is the first EditText found in the dialog's decor view.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(number);
        ok(dialog);
    }

    private static RecyclerView rows(ContractNoteList list) {
        return list.findViewById(R.id.recyclerView);
    }

    @Test
    public void writingAContractSavesItWithTheNextNumberAndBothBrokerages() throws Exception {
        // The existing number 7 for this company and year makes the new contract number 8.
        contract(7, 1, "2024-2025", "2024-05-01", wheat, ram, shyam);
        ContractNote note = newContract(start(ContractNoteList.class));

        View item = page(note, ContractItem.class);
        pick(item, "WHEAT");
        assertEquals("WHEAT", text(item, R.id.textView5));
        click(item.findViewById(R.id.textView16));
        DatePickerDialog date = (DatePickerDialog) latestDialog();
        // DatePicker months count from 0, so month 5 is June and the label reads 15/06/2024.
        date.updateDate(2024, 5, 15);
        ok(date);
        assertEquals("15/06/2024", text(item, R.id.textView16));
        type(item, R.id.editText6, "40");
        type(item, R.id.editText7, "BEST");
        type(item, R.id.editText8, "50");
        type(item, R.id.editText9, "B-12");
        type(item, R.id.editTextBillRate, "2500");
        type(item, R.id.editText14, "urgent");
        View seller = page(note, ContractSeller.class);
        pick(seller, "RAM TRADERS");
        assertEquals("RAM TRADERS", text(seller, R.id.textView5));
        type(seller, R.id.editText6, "1.5");
        // On the party pages, editTextBillRate holds the name that is saved as SELLERNAME or
        // BUYERNAME, as the expected row shows.
        type(seller, R.id.editTextBillRate, "Sohan");
        View buyer = page(note, ContractBuyer.class);
        pick(buyer, "SHYAM & CO");
        type(buyer, R.id.editText6, "2.5");
        type(buyer, R.id.editTextBillRate, "Mohan");
        click(note.findViewById(R.id.button));

        assertTrue(note.isFinishing());
        // The saved brokerages are worked out from the typed quantity: 40 × 1.5 = 60 for the
        // seller and 40 × 2.5 = 100 for the buyer.
        assertEquals("8|1|2024-2025|2024-06-15|" + wheat + "|BEST|40|50|B-12|2500|urgent|" + ram + "|Sohan|1.5|60|"
                + shyam + "|Mohan|2.5|100", sql(ROW + " where C_NO = 8"));
    }

    @Test
    public void editingAContractShowsItAndUpdatesItUnderItsNumber() throws Exception {
        // A third account gives the edit a different buyer to pick. Its key is expected below as
        // shyam + 1, which assumes account keys run in insertion order.
        account("GOPAL BROS", "UJJAIN");
        int key = contract(7, 1, "2024-2025", "2024-06-15", wheat, ram, shyam);
        ContractNoteList list = start(ContractNoteList.class);
        clickRow(rows(list), R.id.textView39, "7");
        Intent intent = nextStarted(list);
        assertEquals(key, intent.getIntExtra("contractno", 0));
        ContractNote note = start(ContractNote.class, intent);

        assertEquals("7", ((TextView) note.findViewById(R.id.textView40)).getText().toString());
        View item = page(note, ContractItem.class);
        // Loaded numbers come back as doubles, so a quantity of 40 shows as 40.0.
        assertEquals(Arrays.asList("WHEAT", "15/06/2024", "40.0", "BEST", "50.0", "B-12", "2500.0", "urgent"),
                texts(item, R.id.textView5, R.id.textView16, R.id.editText6, R.id.editText7, R.id.editText8,
                        R.id.editText9, R.id.editTextBillRate, R.id.editText14));
        int[] party = {R.id.textView5, R.id.editText6, R.id.editTextBillRate};
        View seller = page(note, ContractSeller.class);
        assertEquals(Arrays.asList("RAM TRADERS", "1.5", "Sohan"), texts(seller, party));
        View buyer = page(note, ContractBuyer.class);
        assertEquals(Arrays.asList("SHYAM & CO", "2.5", "Mohan"), texts(buyer, party));

        // Changing the quantity to 20 must recompute both brokerages: 20 × 1.5 = 30 and 20 × 2.5 =
        // 50.
        type(item, R.id.editText6, "20");
        pick(buyer, "GOPAL BROS");
        click(note.findViewById(R.id.button));

        assertTrue(note.isFinishing());
        assertEquals("7|1|2024-2025|2024-06-15|" + wheat + "|BEST|20|50|B-12|2500|urgent|" + ram + "|Sohan|1.5|30|"
                + (shyam + 1) + "|Mohan|2.5|50", sql(ROW + " where CONTRACTNO = ?", key));
        // The count staying at 1 shows that the edit updated the row under its key instead of
        // inserting a new one.
        assertEquals(1L, sql("select count(*) from CONTRACTDETAIL"));
    }

    @Test
    public void theListShowsTheYearsContractsNewestFirstFiltersThemAndDeletesOne() throws Exception {
        // Only 7 and 8 belong to company 1 in 2024-2025; 3 is from another year and 9 from another
        // company.
        contract(7, 1, "2024-2025", "2024-06-15", wheat, ram, shyam);
        contract(3, 1, "2023-2024", "2024-06-15", wheat, ram, shyam);
        contract(8, 1, "2024-2025", "2024-06-16", wheat, shyam, ram);
        contract(9, 2, "2024-2025", "2024-06-15", wheat, ram, shyam);
        ContractNoteList list = start(ContractNoteList.class);
        RecyclerView rows = rows(list);

        // Newest date first puts 8 (16 June) above 7 (15 June). Contract 8 has the accounts on
        // opposite sides, and its row shows the buyer's name and rate ahead of the seller's.
        assertEquals(Arrays.asList("8", "7"), column(rows, R.id.textView39));
        assertEquals(Arrays.asList("WHEAT", "RAM TRADERS", "SHYAM & CO", "40.0", "16/06/2024", "2.5/BAG", "1.5/BAG", "2500.0"),
                texts(rows.getChildAt(0), R.id.textView18, R.id.textView22, R.id.textView25, R.id.textView19,
                        R.id.textView27, R.id.textView23, R.id.textView26, R.id.textView61));

        View clear = list.findViewById(R.id.linearLayoutClear);
        // A number filter shows the clear bar; clearing it restores the full list and hides the
        // bar again.
        filterByNumber(list, "7");
        assertEquals(Arrays.asList("7"), column(rows, R.id.textView39));
        assertEquals(View.VISIBLE, clear.getVisibility());
        click(clear);
        assertEquals(Arrays.asList("8", "7"), column(rows, R.id.textView39));
        assertEquals(View.GONE, clear.getVisibility());

        // Months count from 0, so this range is the single day 16 June, which keeps only contract
        // 8.
        pickDateRange(list, R.id.imageView3, 2024, 5, 16, 2024, 5, 16);
        assertEquals(Arrays.asList("8"), column(rows, R.id.textView39));
        assertEquals(View.VISIBLE, clear.getVisibility());
        click(clear);

        // The delete icon asks for confirmation first. Only after Yes is the row gone from both
        // the list and the table, leaving the other three contracts.
        click(inRow(rows, "7", R.id.imageView11));
        AlertDialog sure = (AlertDialog) latestDialog();
        assertEquals("Yes", sure.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ok(sure);
        assertEquals(Arrays.asList("8"), column(rows, R.id.textView39));
        assertEquals(0L, sql("select count(*) from CONTRACTDETAIL where C_NO = 7"));
        assertEquals(3L, sql("select count(*) from CONTRACTDETAIL"));
    }

    @Test
    public void aRowPreviewsAndSharesItsContractNote() throws Exception {
        contract(7, 1, "2024-2025", "2024-06-15", wheat, ram, shyam);
        signatureUploaded();
        ContractNoteList list = start(ContractNoteList.class);

        click(inRow(rows(list), "7", R.id.imageView14));
        Intent preview = nextStarted(list);
        assertEquals(pdfview.class.getName(), preview.getComponent().getClassName());
        // The preview hands pdfview the file path. Page 1 of that file must carry the contract
        // number, both parties, the item and the quantity.
        String path = preview.getStringExtra("path");
        PdfReader reader = new PdfReader(path);
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        reader.close();
        for (String expected : new String[] {"Contract No 7", "RAM TRADERS", "SHYAM & CO", "WHEAT", "Quantity 40.0"}) {
            assertTrue(expected + " in " + text, text.contains(expected));
        }
        assertFalse(start(pdfview.class, preview).isFinishing());

        click(inRow(rows(list), "7", R.id.imageView));
        // The shared file is named after the contract number, not the CONTRACTNO key.
        assertEquals("CONTRACT-7.pdf", sharedPdf(list).getLastPathSegment());
    }

    @Test
    public void aContractWithoutItemOrBuyerOrWithOnePartyOnBothSidesIsRefused() throws Exception {
        ContractNoteList list = start(ContractNoteList.class);
        ContractNote note = newContract(list);
        pick(page(note, ContractSeller.class), "RAM TRADERS");
        pick(page(note, ContractBuyer.class), "RAM TRADERS");
        // With no item chosen and one account on both sides, the missing item is reported first.
        // The same-party refusal appears only once the item is picked.
        click(note.findViewById(R.id.button));
        assertEquals("PLEASE FILL ALL DETAILS", latestToast());
        pick(page(note, ContractItem.class), "WHEAT");
        click(note.findViewById(R.id.button));
        assertEquals("BUYER AND SELLER CANNOT BE SAME", latestToast());
        assertFalse(note.isFinishing());

        // a new contract starts with nothing chosen
        note = newContract(list);
        pick(page(note, ContractItem.class), "WHEAT");
        pick(page(note, ContractSeller.class), "RAM TRADERS");
        // No buyer was picked on this fresh screen, so the save is refused and no row reaches the
        // table.
        click(note.findViewById(R.id.button));
        assertEquals("PLEASE FILL ALL DETAILS", latestToast());
        assertFalse(note.isFinishing());
        assertEquals(0L, sql("select count(*) from CONTRACTDETAIL"));
    }

    @Test
    public void contractNumbersRunPerCompanyAndYear() throws Exception {
        contract(40, 2, "2024-2025", "2024-06-15", wheat, ram, shyam);
        contract(50, 1, "2023-2024", "2024-03-15", wheat, ram, shyam);
        ContractNote note = newContract(start(ContractNoteList.class));
        pick(page(note, ContractItem.class), "WHEAT");
        pick(page(note, ContractSeller.class), "RAM TRADERS");
        pick(page(note, ContractBuyer.class), "SHYAM & CO");
        click(note.findViewById(R.id.button));

        assertTrue(note.isFinishing());
        // Contract 40 of company 2 and contract 50 of the earlier year don't count, so numbering
        // for company 1 in 2024-2025 starts at 1.
        assertEquals(1, sql("select C_NO from CONTRACTDETAIL where C_CODE = 1 and YEARCODE = '2024-2025'"));
    }

    @Test
    public void anEmptyContractNumberKeepsTheListAsItIs() throws Exception {
        contract(7, 1, "2024-2025", "2024-06-15", wheat, ram, shyam);
        contract(8, 1, "2024-2025", "2024-06-16", wheat, ram, shyam);
        ContractNoteList list = start(ContractNoteList.class);
        filterByNumber(list, "8");
        // An empty number leaves the earlier filter to 8 in force, and the clear bar stays shown.
        filterByNumber(list, "");
        assertEquals(Arrays.asList("8"), column(rows(list), R.id.textView39));
        assertEquals(View.VISIBLE, list.findViewById(R.id.linearLayoutClear).getVisibility());
    }

    @Test
    public void aLoneDecimalPointRateCountsAsNoughtAndAScreenWithNoNumberAfterAnEditSavesANewContract() throws Exception {
        int key = contract(7, 1, "2024-2025", "2024-06-15", wheat, ram, shyam);
        ContractNoteList list = start(ContractNoteList.class);
        clickRow(rows(list), R.id.textView39, "7");
        ContractNote note = start(ContractNote.class, nextStarted(list));
        // A lone '.' typed as the buyer rate is stored as 0, so the buyer brokerage is 40 × 0 = 0.
        type(page(note, ContractBuyer.class), R.id.editText6, ".");
        click(note.findViewById(R.id.button));
        assertTrue(note.isFinishing());
        assertEquals("0|0", sql("select concat_ws('|', BUYERCOMM, BUYERBROKERAGERS) from CONTRACTDETAIL where CONTRACTNO = ?", key));

        // Starting the screen with no contractno extra after the edit must save a new contract,
        // numbered 8 after the existing 7. It must not overwrite the edited row.
        note = start(ContractNote.class);
        pick(page(note, ContractItem.class), "WHEAT");
        pick(page(note, ContractSeller.class), "RAM TRADERS");
        pick(page(note, ContractBuyer.class), "SHYAM & CO");
        type(page(note, ContractSeller.class), R.id.editText6, ".");
        click(note.findViewById(R.id.button));
        assertTrue(note.isFinishing());
        assertEquals("8|0|0", sql("select concat_ws('|', C_NO, SELLERCOMM, SELLERBROKERAGERS) from CONTRACTDETAIL"
                + " where CONTRACTNO <> ?", key));
    }

    @Test
    public void withNoServerAContractIsNeitherLoadedNorSavedAndTheScreenSaysSo() throws Exception {
        int key = contract(7, 1, "2024-2025", "2024-06-15", wheat, ram, shyam);
        ContractNoteList list = start(ContractNoteList.class);
        clickRow(rows(list), R.id.textView39, "7");
        Intent edit = nextStarted(list);
        ContractNote note = start(ContractNote.class, edit);
        // With the server down, a save reports the failure and keeps the screen open. Reopening
        // the same edit finishes at once because the contract can't be loaded.
        serverDown();
        click(note.findViewById(R.id.button));
        assertEquals("Could Not Connect to Server", latestToast());
        assertFalse(note.isFinishing());
        assertTrue(start(ContractNote.class, edit).isFinishing());

        serverUp();
        note = newContract(list);
        pick(page(note, ContractItem.class), "WHEAT");
        pick(page(note, ContractSeller.class), "RAM TRADERS");
        pick(page(note, ContractBuyer.class), "SHYAM & CO");
        // A save that fails while the server is down can be repeated once it is back, and only the
        // retry adds a row. That gives two rows in all, and the edited contract keeps number 7.
        serverDown();
        click(note.findViewById(R.id.button));
        assertFalse(note.isFinishing());
        serverUp();
        click(note.findViewById(R.id.button));
        assertTrue(note.isFinishing());
        assertEquals(2L, sql("select count(*) from CONTRACTDETAIL"));
        assertEquals(7, sql("select C_NO from CONTRACTDETAIL where CONTRACTNO = ?", key));
    }

    @Test
    public void aReloadThatStartsBeforeTheFirstLoadEndsLeavesNoWaitDialogOpen() {
        ActivityController<ContractNoteList> screen = Robolectric.buildActivity(ContractNoteList.class).create().start().resume();
        // Restarting before idle() starts a second load while the first is still pending. After
        // both finish, no wait dialog may still be showing.
        screen.pause().stop().restart().start().resume();
        idle();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
