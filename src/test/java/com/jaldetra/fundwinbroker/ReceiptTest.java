/*
 * Robolectric tests of the receipt screen against the test database. They seed accounts and
 * TrnMaster rows, then drive the screen: pick both accounts from a list dialog, type the amount
 * and remark, choose a date and press save. A single count query then checks the saved row column
 * by column. The cases are numbering a new receipt, loading and updating one opened by its refno
 * extra, refusing an empty amount, and closing when the server is down.
 */
package com.jaldetra.fundwinbroker;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Test;

import java.sql.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ReceiptTest extends AppTest {

    /**
     * Clicks an account button, then clicks the row in the dialog's list whose textView12 reads
     * the given name. latestDialog() must be the list dialog that this click opened.
     */
    private static void pick(ReceiptActivity screen, int buttonId, String account) {
        click(screen.findViewById(buttonId));
        clickRow((RecyclerView) latestDialog().findViewById(R.id.dialogrecycle), R.id.textView12, account);
    }

    @Test
    public void aNewReceiptTakesTheNextNumberOfItsCompanyAndYear() throws Exception {
        int ram = account("RAM TRADERS", "Indore");
        int shyam = account("SHYAM & CO", "Ujjain");
        // Only this row matches company 1 and year 2024-2025, so the new receipt must get 42 (41 +
        // 1). Row 90 belongs to company 2 and row 95 to an earlier year, so numbering that ignored
        // either key would give 91 or 96.
        sql("insert into TrnMaster (TrnType, refno, c_code, yearcode) values ('RECEIPT', 41, 1, '2024-2025')");
        sql("insert into TrnMaster (TrnType, refno, c_code, yearcode) values ('RECEIPT', 90, 2, '2024-2025')");
        sql("insert into TrnMaster (TrnType, refno, c_code, yearcode) values ('RECEIPT', 95, 1, '2023-2024')");

        ReceiptActivity screen = start(ReceiptActivity.class);
        // imageButton2 fills the debit side and imageButton2A the credit side, as the column
        // checks below show.
        pick(screen, R.id.imageButton2, "RAM TRADERS");
        pick(screen, R.id.imageButton2A, "SHYAM & CO");
        ((EditText) screen.findViewById(R.id.amount_txt)).setText("1500.5");
        ((EditText) screen.findViewById(R.id.editText14)).setText("cash");
        click(screen.findViewById(R.id.textView53));
        DatePickerDialog date = (DatePickerDialog) latestDialog();
        // DatePicker months count from 0, so 5 is June, shown below as 15/06/2024 and stored as
        // 2024-06-15.
        date.updateDate(2024, 5, 15);
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("15/06/2024", text(screen, R.id.textView53));
        click(screen.findViewById(R.id.button5));

        assertTrue(screen.isFinishing());
        // ram must appear as both debitcode and p_code, and shyam as both creditcode and
        // recdrcode. The one amount is copied into billamount, dramt and cramt.
        assertEquals(1L, sql("select count(*) from TrnMaster where refno = 42 and c_code = 1 and yearcode = '2024-2025'"
                + " and debitcode = ? and p_code = ? and creditcode = ? and recdrcode = ? and drname = 'RAM TRADERS'"
                + " and crname = 'SHYAM & CO' and billamount = 1500.5 and dramt = 1500.5 and cramt = 1500.5"
                + " and refdate = '2024-06-15' and masterremark = 'cash' and saletype = 'RC'", ram, ram, shyam, shyam));
    }

    @Test
    public void aReceiptOpenedByItsNumberIsShownAndUpdated() throws Exception {
        int ram = account("RAM TRADERS", "Indore");
        int shyam = account("SHYAM & CO", "Ujjain");
        int gopal = account("GOPAL", "Dewas");
        sql("insert into TrnMaster (TrnType, refno, c_code, yearcode, debitcode, creditcode, drname, crname, billamount, refdate, MasterRemark)"
                + " values ('RECEIPT', 7, 1, '2024-2025', ?, ?, 'RAM TRADERS', 'SHYAM & CO', 250, ?, 'old')", ram, shyam, Date.valueOf("2024-04-02"));

        // The refno extra opens receipt 7 for editing instead of a blank receipt.
        ReceiptActivity screen = start(ReceiptActivity.class, new Intent().putExtra("refno", 7));
        assertEquals("RAM TRADERS", text(screen, R.id.textView5));
        assertEquals("SHYAM & CO", text(screen, R.id.textView5A));
        // The stored 250 comes back in the field as "250.0".
        assertEquals("250.0", text(screen, R.id.amount_txt));
        assertEquals("02/04/2024", text(screen, R.id.textView53));
        assertEquals("old", text(screen, R.id.editText14));

        // Only the credit account is changed. The debit side and the date must survive the save
        // unchanged.
        pick(screen, R.id.imageButton2A, "GOPAL");
        ((EditText) screen.findViewById(R.id.amount_txt)).setText("300");
        click(screen.findViewById(R.id.button5));
        // A single row in the table shows the save updated receipt 7 in place instead of inserting
        // a copy.
        assertEquals(1L, sql("select count(*) from TrnMaster"));
        assertEquals(1L, sql("select count(*) from TrnMaster where refno = 7 and creditcode = ? and crname = 'GOPAL'"
                + " and billamount = 300 and debitcode = ? and refdate = '2024-04-02'", gopal, ram));
    }

    @Test
    public void aReceiptWithNoAmountIsRefusedAndThenSavedAsTheFirst() throws Exception {
        account("RAM TRADERS", "Indore");
        account("SHYAM & CO", "Ujjain");
        ReceiptActivity screen = start(ReceiptActivity.class);
        pick(screen, R.id.imageButton2, "RAM TRADERS");
        pick(screen, R.id.imageButton2A, "SHYAM & CO");
        // Save is pressed with the amount still empty.
        click(screen.findViewById(R.id.button5));
        assertEquals("PLEASE ENTER AMOUNT", latestToast());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.amount_txt)).setText("700");
        click(screen.findViewById(R.id.button5));
        assertTrue(screen.isFinishing());
        // With no earlier receipt for the company and year, the first one is numbered 1.
        assertEquals(1, sql("select refno from TrnMaster where billamount = 700"));
    }

    @Test
    public void aReceiptThatCannotBeReadClosesWithTheError() {
        // The server is down before the screen starts, so loading receipt 7 fails. The screen
        // reports the error and finishes instead of staying open empty.
        serverDown();
        ReceiptActivity screen = start(ReceiptActivity.class, new Intent().putExtra("refno", 7));
        assertEquals("Could Not Connect to Server", latestToast());
        assertTrue(screen.isFinishing());
    }
}
