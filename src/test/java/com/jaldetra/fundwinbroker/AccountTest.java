/*
 * Robolectric tests of the account list and the AddEditAccount editor. The list tests cover
 * sorting, search, the fast scroller, the bottom-sheet actions, balances and refreshing on return.
 * The editor tests cover saving new and credit accounts, the missing-state and missing-balance
 * checks, and a load that fails. Each test seeds rows with AppTest's sql and account helpers,
 * drives views by id, and checks both the screen and the stored AccountMaster row. The helpers
 * here build on AppTest's click, clickRow and column, which lay lists out and idle the main
 * looper.
 */
package com.jaldetra.fundwinbroker;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.futuremind.recyclerviewfastscroll.FastScroller;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTest {

    /** Opens a pick dialog (group, nature or state), filters it by typing and picks the one row left. */
    private static void pick(View opener, int all, String filter, String name) {
        // click idles the looper, so the dialog is already showing when latestDialog reads it.
        click(opener);
        Dialog dialog = latestDialog();
        RecyclerView rows = dialog.findViewById(R.id.accountdialogrecycle);
        // The unfiltered size is checked first, so any change in the seeded groups, natures or
        // states fails here.
        assertEquals(all, rows.getAdapter().getItemCount());
        ((EditText) dialog.findViewById(R.id.editText)).setText(filter);
        assertEquals(Arrays.asList(name), column(rows, R.id.textView8));
        clickRow(rows, R.id.textView8, name);
        // Choosing a row must also dismiss the dialog.
        assertFalse(dialog.isShowing());
    }

    /** The editor's tab page (GST details or balance) that holds the view id. */
    private static View page(AddEditAccount screen, int id) {
        // The pager's children are the tab pages it has created. Both pages and the header reuse
        // ids such as editText10, so a lookup from the root would find the header's field first.
        ViewGroup pager = (ViewPager) screen.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(id) != null) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no tab shows " + id);
    }

    /**
     * Tapping an account row opens a bottom sheet. Tapping the action must close the sheet and
     * start an activity, whose intent is returned for the caller to check.
     */
    private static Intent sheetAction(accountlist screen, RecyclerView list, String name, int action) {
        clickRow(list, R.id.textView2, name);
        Dialog sheet = latestDialog();
        assertTrue(sheet.isShowing());
        click(sheet.findViewById(action));
        assertFalse(sheet.isShowing());
        return nextStarted(screen);
    }

    @Test
    public void theAccountListSearchesScrollsAndOpensEachAction() throws Exception {
        for (int i = 1; i <= 30; i++) {
            account(String.format("Malwa %02d", i), "Indore");
        }
        int beta = account("beta Foods", "Bhopal");
        account("Zeta Mills", "Ujjain");
        account("Alpha Traders", "Dewas");
        // This row belongs to user 2, so the 33 rows expected below are only the 30 + 3 accounts
        // of user 1.
        sql("insert into AccountMaster (p_name, userid) values ('Another Users Firm', 2)");
        sql("update AccountMaster set p_addhindi = '5 Mandi Road', p_statename = 'Madhya Pradesh', p_gstin = '23ABCDE1234F1Z5',"
                + " p_licno = 'LIC-7', p_phonemobile = '9800000001' where p_code = ?", beta);

        accountlist screen = start(accountlist.class);
        RecyclerView list = screen.findViewById(R.id.recycleSaleList);
        assertEquals(33, list.getAdapter().getItemCount());
        // Sorting ignores case: "beta Foods" falls between "Alpha Traders" and "Malwa 01", where a
        // case-sensitive sort would put "Malwa" first.
        assertEquals(Arrays.asList("Alpha Traders", "beta Foods", "Malwa 01"), column(list, R.id.textView2).subList(0, 3));
        assertEquals(Arrays.asList("Dewas", "Bhopal"), column(list, R.id.textView4).subList(0, 2));
        // textView20 shows the account code; the row at index 1 is beta Foods.
        assertEquals(String.valueOf(beta), column(list, R.id.textView20).get(1));

        click(screen.findViewById(R.id.imageView6));
        EditText search = screen.findViewById(R.id.editText3);
        assertTrue(search.isShown());
        // Search matches anywhere in the name and ignores case, so "ETA" finds beta Foods and Zeta
        // Mills.
        search.setText("ETA");
        assertEquals(Arrays.asList("beta Foods", "Zeta Mills"), column(list, R.id.textView2));
        View clear = screen.findViewById(R.id.imageViewclose);
        assertEquals(View.VISIBLE, clear.getVisibility());
        // The clear button restores the full, sorted list of 33.
        click(clear);
        assertEquals(33, list.getAdapter().getItemCount());
        assertEquals("Alpha Traders", column(list, R.id.textView2).get(0));

        // Each action reopens the sheet from the row, since a previous action closes it.
        Intent edit = sheetAction(screen, list, "beta Foods", R.id.fragment_history_bottom_sheet_details);
        assertEquals(AddEditAccount.class.getName(), edit.getComponent().getClassName());
        assertEquals(beta, edit.getIntExtra("pcode", 0));

        Intent ledger = sheetAction(screen, list, "beta Foods", R.id.fragment_history_bottom_sheet_account);
        assertEquals(ContractLedger.class.getName(), ledger.getComponent().getClassName());
        assertEquals(beta, ledger.getIntExtra("pcode", 0));
        assertEquals("beta Foods", ledger.getStringExtra("pname"));
        assertEquals("Bhopal", ledger.getStringExtra("pcity"));

        // The shared text lists the name, address, city, state in capitals ("Madhya Pradesh"
        // becomes "MADHYA PRADESH"), GSTIN, licence and mobile, then the company name and city.
        Intent chooser = sheetAction(screen, list, "beta Foods", R.id.fragment_history_bottom_sheet_whatsapp);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("beta Foods\n5 Mandi Road\nBhopal\nMADHYA PRADESH\nGSTIN. 23ABCDE1234F1Z5\nL NO. LIC-7\nMOB. 9800000001\n"
                + universal.cname + ", " + universal.pcity, share.getStringExtra(Intent.EXTRA_TEXT));

        // dragging the fast scroller to its foot scrolls to the last accounts and names their letter
        FastScroller scroller = screen.findViewById(R.id.fastscroll);
        long now = SystemClock.uptimeMillis();
        // The touch lands on the scroller's last pixel row (height - 1), which keeps it inside the
        // view and stands for the end of the list.
        scroller.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, scroller.getHeight() - 1, 0));
        idle();
        // The bubble shows the first letter of the account reached, Z for Zeta Mills, the last in
        // sort order.
        assertEquals("Z", find(scroller, TextView.class).getText().toString());
        // Of the 33 rows, the list must have scrolled past the first 20.
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 20);

        click(screen.findViewById(R.id.floatingActionButton2));
        Intent add = nextStarted(screen);
        assertEquals(AddEditAccount.class.getName(), add.getComponent().getClassName());
        // The add button opens the editor without pcode, which the editor takes as a new account.
        assertFalse(add.hasExtra("pcode"));
    }

    @Test
    public void eachAccountShowsItsBalanceAndAReturnShowsFreshRowsThroughTheSearch() throws Exception {
        int ram = account("RAM TRADERS", "Indore");
        int shyam = account("SHYAM & CO", "Ujjain");
        account("GOPAL", "Dewas");
        // a receipt of 1500 as the receipt screen saves it: debit RAM TRADERS, credit SHYAM & CO
        sql("insert into TrnMaster (TrnType, refno, c_code, yearcode, debitcode, creditcode, dramt, cramt)"
                + " values ('RECEIPT', 1, 1, '2024-2025', ?, ?, 1500, 1500)", ram, shyam);

        // The controller is kept so the test can later take the screen through a restart.
        ActivityController<accountlist> controller = Robolectric.buildActivity(accountlist.class).setup();
        idle();
        accountlist screen = controller.get();
        RecyclerView list = screen.findViewById(R.id.recycleSaleList);
        assertEquals(Arrays.asList("GOPAL", "RAM TRADERS", "SHYAM & CO"), column(list, R.id.textView2));
        // A debit shows as positive and a credit as negative, with two decimals. GOPAL has no
        // entries, so it shows 0.00.
        assertEquals(Arrays.asList("0.00", "1500.00", "-1500.00"), column(list, R.id.textViewbalance));

        click(screen.findViewById(R.id.imageView6));
        type(screen.getWindow().getDecorView(), R.id.editText3, "ra");
        // Both changes are made while the screen is in the background: a new account that matches
        // "ra" and a new city for RAM TRADERS.
        account("RAMESH", "Mhow");
        sql("update AccountMaster set p_city = 'Ratlam' where p_code = ?", ram);
        // Returning to the screen must reload from the database and keep applying the typed
        // search. That gives RAMESH with Mhow and RAM TRADERS with its new city, Ratlam.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(Arrays.asList("RAM TRADERS", "RAMESH"), column(list, R.id.textView2));
        assertEquals(Arrays.asList("Ratlam", "Mhow"), column(list, R.id.textView4));
    }

    @Test
    public void aNewAccountIsSavedWithThePickedGroupNatureAndState() throws Exception {
        AddEditAccount screen = start(AddEditAccount.class);
        type(screen.getWindow().getDecorView(), R.id.editText10, "Narmada Agro");
        type(screen.getWindow().getDecorView(), R.id.editText11, "7 Grain Market");
        type(screen.getWindow().getDecorView(), R.id.editText12, "Jabalpur");
        type(screen.getWindow().getDecorView(), R.id.editText13, "9811111111");
        type(screen.getWindow().getDecorView(), R.id.editText14, "MP-55");
        // Of the 8 groups, "bank" leaves only BANK ACCOUNTS; of the 6 natures, "ban" leaves only
        // BANK.
        pick(screen.findViewById(R.id.LinearGroup), 8, "bank", "BANK ACCOUNTS");
        pick(screen.findViewById(R.id.LinearNature), 6, "ban", "BANK");
        assertEquals("BANK ACCOUNTS", text(screen.getWindow().getDecorView(), R.id.textView52));
        View gst = page(screen, R.id.LinearState);
        type(gst, R.id.editText10, "24AAAAA0000A1Z5");
        pick(gst.findViewById(R.id.LinearState), 6, "guj", "Gujarat");
        assertEquals("Gujarat", text(gst, R.id.textView53));
        View balance = page(screen, R.id.switch1);
        // The balance tab also uses editText10. Switching the switch on saves the balance as a
        // debit, D.
        type(balance, R.id.editText10, "2500.5");
        ((Switch) balance.findViewById(R.id.switch1)).setChecked(true);

        // imageView3 saves; success finishes the screen.
        click(screen.findViewById(R.id.imageView3));
        assertTrue(screen.isFinishing());
        assertEquals(1L, ((Number) sql("select count(*) from AccountMaster")).longValue());
        // Group code 2 and nature code 2 come from the picks, state code 24 is stored for Gujarat,
        // and userid 1 is the logged-in user.
        assertEquals("Narmada Agro|7 Grain Market|Jabalpur|9811111111|MP-55|2|2|BANK ACCOUNTS|BANK|Gujarat|24|24AAAAA0000A1Z5|2500.5|D|1",
                sql("select concat_ws('|', p_name, p_addhindi, p_city, p_phonemobile, p_licno, acgroupcode, accat_code, groupnameprint,"
                        + " catnameprint, p_statename, p_statecode, p_gstin, p_opng, p_drcro, userid) from AccountMaster"));
    }

    @Test
    public void saveWithoutAStateWritesNothing() throws Exception {
        // codeState is static and set to 24 here, yet the editor must still refuse, because no
        // state is shown as picked on this screen.
        PlaceholderFragment.codeState = 24; // picked for the account saved before
        AddEditAccount screen = start(AddEditAccount.class);
        type(screen.getWindow().getDecorView(), R.id.editText10, "Stateless Firm");
        click(screen.findViewById(R.id.imageView3));
        assertEquals("PLEASE CHOOSE STATE", latestToast());
        assertFalse(screen.isFinishing());
        assertEquals(0L, ((Number) sql("select count(*) from AccountMaster")).longValue());
    }

    @Test
    public void aCreditAccountShowsItsValuesAndStaysCreditWhenSaved() throws Exception {
        int code = account("Shree Traders", "Indore");
        sql("update AccountMaster set p_addhindi = '9 Siyaganj', p_phonemobile = '9822222222', p_licno = 'L-9', acgroupcode = 7,"
                + " groupnameprint = 'SUNDRY CREDITORS', catnameprint = 'PARTY', p_statename = 'Maharashtra', p_statecode = 27,"
                + " p_gstin = '27BBBBB1111B1Z1', p_opng = 1500, p_drcro = 'C' where p_code = ?", code);
        // On a phone the stored values arrive after the tabs are drawn; hold the load back until then.
        List<Runnable> load = new ArrayList<>();
        // The editor's AsyncTask is queued instead of run, immediate running is restored, and the
        // queued task is then run after start, so the loaded values reach tabs that already exist.
        ShadowPausedAsyncTask.overrideExecutor(load::add);
        AddEditAccount screen = start(AddEditAccount.class, new Intent().putExtra("pcode", code));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        load.forEach(Runnable::run);
        idle();
        View root = screen.getWindow().getDecorView();
        View gst = page(screen, R.id.LinearState);
        View balance = page(screen, R.id.switch1);
        assertEquals(Arrays.asList("Shree Traders", "9 Siyaganj", "Indore", "9822222222", "L-9", "SUNDRY CREDITORS", "PARTY"),
                Arrays.asList(text(root, R.id.editText10), text(root, R.id.editText11), text(root, R.id.editText12),
                        text(root, R.id.editText13), text(root, R.id.editText14), text(root, R.id.textView52),
                        text(screen.findViewById(R.id.LinearNature), R.id.textView53)));
        assertEquals("27BBBBB1111B1Z1", text(gst, R.id.editText10));
        assertEquals("Maharashtra", text(gst, R.id.textView53));
        // An opening balance of 1500 is shown as "1500.0", and the switch is off for a C (credit)
        // account.
        assertEquals("1500.0", text(balance, R.id.editText10));
        assertFalse(((Switch) balance.findViewById(R.id.switch1)).isChecked());

        type(root, R.id.editText12, "Mhow");
        click(screen.findViewById(R.id.imageView3));
        assertTrue(screen.isFinishing());
        // Only the city was changed. Group 7 was seeded, nature 4 comes from account(), and the
        // credit side C survives the save.
        assertEquals("Shree Traders|Mhow|7|4|Maharashtra|27|1500|C|1", sql("select concat_ws('|', p_name, p_city, acgroupcode,"
                + " accat_code, p_statename, p_statecode, p_opng, p_drcro, userid) from AccountMaster where p_code = ?", code));
    }

    @Test
    public void anEmptyOpeningBalanceIsAskedForAndAnAccountThatCannotBeReadCloses() throws Exception {
        AddEditAccount screen = start(AddEditAccount.class);
        type(screen.getWindow().getDecorView(), R.id.editText10, "Narmada Agro");
        View gst = page(screen, R.id.LinearState);
        pick(gst.findViewById(R.id.LinearState), 6, "guj", "Gujarat");
        // An emptied balance field is refused with a toast, and nothing is written.
        type(page(screen, R.id.switch1), R.id.editText10, "");
        click(screen.findViewById(R.id.imageView3));
        assertEquals("PLEASE ENTER OPENING BALANCE", latestToast());
        assertFalse(screen.isFinishing());
        assertEquals(0L, ((Number) sql("select count(*) from AccountMaster")).longValue());

        int code = account("Shree Traders", "Indore");
        // Every later connection now fails, so loading the account fails: the editor shows a toast
        // and finishes. AppTest's teardown restores the server.
        serverDown();
        assertTrue(start(AddEditAccount.class, new Intent().putExtra("pcode", code)).isFinishing());
        assertEquals("Could Not Connect to Server", latestToast());
    }
}
