/*
 * Drives the company-and-year screen through its two picker dialogs, the menu it opens and the
 * background loading behind those dialogs. Each test seeds rows with sql(), starts a screen, then
 * clicks through it and checks labels, toasts, started intents and the fields of universal.
 */
package com.jaldetra.fundwinbroker;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CompanyAndYearTest extends AppTest {

    /**
     * Clicks the button, takes the dialog it opened, types the filter into its search box and
     * returns that dialog's list. Each call reopens the dialog, so every check sees a fresh list;
     * an empty filter keeps all rows.
     */
    private static RecyclerView picker(companyandyear screen, int buttonId, String filter) {
        click(screen.findViewById(buttonId));
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.editText2)).setText(filter);
        return (RecyclerView) dialog.findViewById(R.id.dialogrecycle);
    }

    @Test
    public void aCompanyAndYearArePickedAndSelectOpensTheMenu() throws Exception {
        sql("insert into CompanyInfo (C_CODE, USERID, C_NAME, BankName) values (2, 1, 'SECOND MILLS', 'Second Bank')");
        sql("insert into AcYearMaster (YearCode) values ('2023-2024')");
        // Even with c_code cleared to 0, the screen must show a company and a year, as the next
        // two asserts check.
        universal.c_code = 0;
        companyandyear screen = start(companyandyear.class);
        assertEquals("DEMO TRADERS", text(screen, R.id.textView5));
        assertEquals("2024-2025", text(screen, R.id.textView6));

        RecyclerView companies = picker(screen, R.id.imageButton2, "");
        assertEquals(Arrays.asList("DEMO TRADERS", "SECOND MILLS"), column(companies, R.id.textView12));
        // The filter ignores case: lower-case 'mills' keeps the inserted company and drops the
        // other one.
        companies = picker(screen, R.id.imageButton2, "mills");
        assertEquals(Arrays.asList("SECOND MILLS"), column(companies, R.id.textView12));
        clickRow(companies, R.id.textView12, "SECOND MILLS");
        assertEquals("SECOND MILLS", text(screen, R.id.textView5));

        RecyclerView years = picker(screen, R.id.imageButton3, "");
        // Years come newest first, so the year inserted above is listed second.
        assertEquals(Arrays.asList("2024-2025", "2023-2024"), column(years, R.id.textView12));
        years = picker(screen, R.id.imageButton3, "2023");
        clickRow(years, R.id.textView12, "2023-2024");
        assertEquals("2023-2024", text(screen, R.id.textView6));

        // Select must copy every choice into universal: code 2, the picked year, and the name and
        // bank from the inserted CompanyInfo row.
        click(screen.findViewById(R.id.button2));
        assertEquals(Main2Activity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals(2, universal.c_code);
        assertEquals("2023-2024", universal.yearcode);
        assertEquals("SECOND MILLS", universal.cname);
        assertEquals("Second Bank", universal.BankName);
    }

    @Test
    public void aUserWithoutCompaniesIsToldSo() throws Exception {
        sql("insert into UserMaster (USERID, USERPASSWORD) values (2, 'x')");
        universal.userid = 2; // after user 1 chose company 1 in the same running app
        companyandyear screen = start(companyandyear.class);
        assertEquals("NO COMPANIES YET. CONTACT ADMIN", latestToast());
        // The company label stays blank and nothing is started.
        assertEquals("", text(screen, R.id.textView5));
        assertNull(nextStarted(screen));
    }

    @Test
    public void theMenuOpensEachScreen() {
        Main2Activity menu = start(Main2Activity.class);
        // The two arrays are parallel: the i-th button must start the i-th screen class.
        int[] buttons = {R.id.buttonAccounts, R.id.buttonContracts, R.id.buttonItems, R.id.buttonReceipt, R.id.buttonSignature};
        Class<?>[] screens = {accountlist.class, ContractNoteList.class, ItemList.class, ReceiptActivity.class, uploadsignature.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(menu).getComponent().getClassName());
        }
    }

    @Test
    public void thePickersReadTheirRowsInTheBackgroundAndShowThemThroughTheFilter() throws Exception {
        sql("insert into CompanyInfo (C_CODE, USERID, C_NAME) values (2, 1, 'SECOND MILLS')");
        companyandyear screen = start(companyandyear.class);
        java.util.List<Runnable> background = new java.util.ArrayList<>();
        // Background tasks are queued in the list instead of run, so the dialog can be checked
        // before and after its rows load.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        RecyclerView companies = picker(screen, R.id.imageButton2, "mills");
        assertEquals(0, companies.getAdapter().getItemCount());
        assertEquals(1, background.size());
        // Running the one queued task and idling delivers the rows, and the filter typed while the
        // list was empty still applies to them.
        background.remove(0).run();
        idle();
        assertEquals(Arrays.asList("SECOND MILLS"), column(companies, R.id.textView12));

        RecyclerView years = picker(screen, R.id.imageButton3, "");
        assertEquals(0, years.getAdapter().getItemCount());
        // The year picker queues its own task; with no year inserted, only one year comes back.
        background.remove(0).run();
        idle();
        assertEquals(Arrays.asList("2024-2025"), column(years, R.id.textView12));
    }
}
