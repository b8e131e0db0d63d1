package com.jaldetra.fundwinbroker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens under Robolectric against the SQL Server stand-in (stubs/db/start.sh),
 * reloaded with the demo data before each test and logged in as the demo user.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static final java.util.Map<String, Object> FIRST_START = new java.util.HashMap<>();
    private static final String SERVER = System.getProperty("fundwin.db.url");

    static {
        for (java.lang.reflect.Field field : universal.class.getFields()) {
            try {
                FIRST_START.put(field.getName(), field.get(null));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Before
    public void freshDatabase() throws Exception {
        // AsyncTask work runs where execute() is called; onPostExecute waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // as a user who has let the app write its PDFs
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try (Connection con = new ConnectionClass().CONN(); Statement st = con.createStatement()) {
            st.execute("TRUNCATE UserMaster, CompanyInfo, AcYearMaster, AccountMaster, TrnMaster, AcGroup,"
                    + " AcCatagoryMaster, STATEMASTER, ItemMaster, CONTRACTDETAIL RESTART IDENTITY");
            String demo = new String(Files.readAllBytes(Paths.get("stubs/db/demo.sql")), StandardCharsets.UTF_8);
            for (String sql : demo.replaceAll("(?m)^--.*$", "").split(";\\s*(\\n|$)")) {
                if (!sql.trim().isEmpty()) {
                    st.execute(sql);
                }
            }
        }
        // the letterhead as a fresh start of the app has it; a test may have loaded another
        for (java.lang.reflect.Field field : universal.class.getFields()) {
            field.set(null, FIRST_START.get(field.getName()));
        }
        // FileProvider keeps the storage roots it saw first; each test has its own storage
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        universal.userid = 1;
        universal.c_code = 1;
        universal.yearcode = "2024-2025";
    }

    /** Each job closes every connection it opens, on success and on failure alike. */
    @After
    public void noConnectionIsLeftOpen() throws Exception {
        serverUp();
        long open = -1;
        for (int wait = 0; wait < 50 && open != 0; wait++) {
            Thread.sleep(open < 0 ? 0 : 100);
            open = ((Number) sql("select count(*) from pg_stat_activity where backend_type = 'client backend'"
                    + " and datname = current_database() and pid <> pg_backend_pid()")).longValue();
        }
        assertEquals("connections left open", 0, open);
    }

    /** From now on the app finds no server, until serverUp() or the end of the test. */
    static void serverDown() {
        System.setProperty("fundwin.db.url", "jdbc:sqlserverstandin://localhost:1/none?user=postgres");
    }

    static void serverUp() {
        System.setProperty("fundwin.db.url", SERVER);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, null);
    }

    /** Runs what the main thread has queued, delayed handlers included. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** As after the signature upload: a small blue JPEG in Base64. */
    static void signatureUploaded() {
        Bitmap sign = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        sign.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        sign.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        universal.SignImg = Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT);
    }

    /** The PDF that the screen last shared: a chooser around a send that may read it. */
    static Uri sharedPdf(Activity screen) {
        Intent chooser = nextStarted(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri pdf = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", pdf.getScheme());
        assertEquals("com.jaldetra.fundwinbroker.provider", pdf.getAuthority());
        return pdf;
    }

    static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the view, then lets the work it started finish. */
    static void click(View view) {
        view.performClick();
        idle();
    }

    /** The rows a RecyclerView shows, laid out as on a phone screen. */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    /** Texts of the given view in every row shown, in order. */
    static java.util.List<String> column(RecyclerView list, int textViewId) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textViewId)).getText().toString());
        }
        return texts;
    }

    /** Clicks the row whose view textViewId shows text. */
    static void clickRow(RecyclerView list, int textViewId, String text) {
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(textViewId)).getText().toString().equals(text)) {
                click(row);
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Taps the button that shows the date-range picker, sets its start and end dates (months from
     * 0) and presses OK.
     */
    static void pickDateRange(Activity screen, int buttonId, int yearStart, int monthStart, int dayStart,
                              int yearEnd, int monthEnd, int dayEnd) {
        click(screen.findViewById(buttonId));
        screen.getFragmentManager().executePendingTransactions();
        DialogFragment picker = (DialogFragment) screen.getFragmentManager().findFragmentByTag("smoothDateRangePicker");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        java.util.List<DatePicker> range = new java.util.ArrayList<>();
        datePickers(dialog.getWindow().getDecorView(), range);
        range.get(0).updateDate(yearStart, monthStart, dayStart);
        range.get(1).updateDate(yearEnd, monthEnd, dayEnd);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void datePickers(View root, java.util.List<DatePicker> found) {
        if (root instanceof DatePicker) {
            found.add((DatePicker) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                datePickers(((ViewGroup) root).getChildAt(i), found);
            }
        }
    }

    /** The first view of the given class under root. */
    static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs a statement on the stand-in with the given parameters; returns the first column of the first row, if any. */
    static Object sql(String query, Object... params) throws Exception {
        try (Connection con = new ConnectionClass().CONN(); PreparedStatement ps = con.prepareStatement(query)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            if (!ps.execute()) {
                return ps.getUpdateCount();
            }
            ResultSet rs = ps.getResultSet();
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    /** Adds an account of the demo user and returns its code. */
    static int account(String name, String city) throws Exception {
        sql("insert into AccountMaster (p_name, p_city, userid, AcGroupCode, AcCat_Code, p_opng, p_drcro) values (?, ?, 1, 8, 4, 0, 'D')", name, city);
        Object code = sql("select max(P_code) from AccountMaster");
        assertNotNull(code);
        return ((Number) code).intValue();
    }

    /** Adds an item of the demo user and returns its code. */
    static int item(String name) throws Exception {
        sql("insert into ItemMaster (pd_name, userid) values (?, 1)", name);
        return ((Number) sql("select max(pd_code) from ItemMaster")).intValue();
    }
}
