/*
 * Tests the ledger of one account: the year's contracts in which it bought or sold, a date-range
 * filter, and the brokerage bill built from them as a PDF. The @Before step stores five contracts
 * among three accounts and two items. keys records each CONTRACTNO in insertion order, so
 * assertions can name contracts by position. ledger() opens the screen for the first account.
 */
package com.jaldetra.fundwinbroker;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LedgerTest extends AppTest {

    private int ram;
    private final List<Integer> keys = new ArrayList<>();

    private void contract(String date, String year, int item, double qty, int buyer, double buyerRate, double buyerRs,
                          int seller, double sellerRate, double sellerRs) throws Exception {
        // C_NO follows insertion order from 1 to 5, and the rate type is fixed at 'QTL' for both
        // sides.
        sql("insert into CONTRACTDETAIL (C_NO, C_CODE, YEARCODE, CONTRACTDATE, PD_CODE, CONTRACTQNTY, BUYERCODE, BUYERCOMM,"
                        + " BUYERBROKERAGERS, SELLERCODE, SELLERCOMM, SELLERBROKERAGERS, BILLRATE, BUYERCOMMTYPE, SELLERCOMMTYPE)"
                        + " values (?, 1, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 2500, 'QTL', 'QTL')",
                keys.size() + 1, year, java.sql.Date.valueOf(date), item, qty, buyer, buyerRate, buyerRs, seller, sellerRate, sellerRs);
        keys.add(((Number) sql("select max(CONTRACTNO) from CONTRACTDETAIL")).intValue());
    }

    @Before
    public void contracts() throws Exception {
        ram = account("Ram Traders", "Indore");
        int shyam = account("Shyam Mills", "Dewas");
        int gopal = account("Gopal Stores", "Ujjain");
        int wheat = item("WHEAT");
        int gram = item("GRAM");
        // The first account buys in the first and fourth contracts and sells in the second and
        // fifth. The third contract leaves it out, and the fourth falls in the earlier year.
        contract("2024-04-20", "2024-2025", wheat, 10, ram, 2, 20, shyam, 3, 30);
        contract("2024-05-15", "2024-2025", gram, 20, gopal, 1, 20, ram, 4, 80);
        contract("2024-06-10", "2024-2025", wheat, 5, gopal, 1, 5, shyam, 1, 5);
        contract("2023-06-10", "2023-2024", wheat, 7, ram, 2, 14, shyam, 2, 14);
        contract("2024-07-01", "2024-2025", wheat, 5, gopal, 1, 5, ram, 2.5, 12.5);
    }

    private ContractLedger ledger() {
        return start(ContractLedger.class, new Intent().putExtra("pcode", ram).putExtra("pname", "Ram Traders")
                .putExtra("pcity", "Indore"));
    }

    /** Taps preview and returns the text of the bill it opens. */
    private static String previewedBill(ContractLedger screen) throws Exception {
        click(screen.findViewById(R.id.imageView12));
        Intent view = nextStarted(screen);
        assertEquals(pdfview.class.getName(), view.getComponent().getClassName());
        PdfReader pdf = new PdfReader(view.getStringExtra("path"));
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= pdf.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(pdf, page)).append('\n');
        }
        pdf.close();
        return text.toString();
    }

    @Test
    public void theLedgerShowsTheAccountsDealsOfTheYearAndNarrowsToADateRange() throws Exception {
        ContractLedger screen = ledger();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Rows are ordered by item name, then by date. Each row shows the side the account took,
        // the other party, and that side's rate and brokerage, for example rate 4 and brokerage 80
        // where it sold 20 of GRAM.
        assertEquals(Arrays.asList("SELL", "BUY", "SELL"), column(list, R.id.textView31));
        assertEquals(Arrays.asList("Gopal Stores", "Shyam Mills", "Gopal Stores"), column(list, R.id.textView30));
        assertEquals(Arrays.asList("4.0", "2.0", "2.5"), column(list, R.id.textView35));
        assertEquals(Arrays.asList("80.0", "20.0", "12.5"), column(list, R.id.textView36));
        assertEquals(Arrays.asList("GRAM", "WHEAT", "WHEAT"), column(list, R.id.textView32));
        assertEquals(Arrays.asList("" + keys.get(1), "" + keys.get(0), "" + keys.get(4)), column(list, R.id.textView38));

        // Months count from 0, so the range is 1 May to 30 June. Only the 15 May contract stays;
        // the 20 April and 1 July contracts drop out.
        pickDateRange(screen, R.id.imageView19, 2024, 4, 1, 2024, 5, 30);
        assertEquals(Arrays.asList("" + keys.get(1)), column(list, R.id.textView38));

        signatureUploaded();
        String bill = previewedBill(screen);
        // The bill follows the chosen range, so it prints those dates and has no WHEAT line.
        assertTrue(bill, bill.contains("From : 1/5/2024   Upto: 30/6/2024"));
        assertFalse(bill, bill.contains("WHEAT"));

        // The add button opens a blank contract, marked by contractno 0.
        click(screen.findViewById(R.id.floatingActionButton));
        Intent blank = nextStarted(screen);
        assertEquals(ContractNote.class.getName(), blank.getComponent().getClassName());
        assertEquals(0, blank.getIntExtra("contractno", -1));
    }

    @Test
    public void theBrokerageBillSubtotalsEachItemAndIsSharedAsAPdf() throws Exception {
        signatureUploaded();
        ContractLedger screen = ledger();
        String bill = previewedBill(screen);
        assertTrue(bill, bill.contains("To Ram Traders"));
        // Without a range, the bill covers the whole 2024-2025 year, from 1 April to 31 March.
        assertTrue(bill, bill.contains("From : 1/04/2024   Upto: 31/03/2025"));
        // Splitting on newlines, with the spaces around them trimmed, gives one entry per printed
        // line so lines can be matched exactly.
        List<String> lines = Arrays.asList(bill.split("\\s*\n\\s*"));
        int first = lines.indexOf("1 Sell 15/05/2024 Gopal Stores GRAM 20.0 2500.0 4.0 80.0");
        assertTrue(bill, first >= 0);
        // Each item ends with a subtotal: GRAM 20 and 80, then WHEAT 10 + 5 = 15 and 20 + 12.5 =
        // 32.5. The grand total follows, 35.0 and 112.5.
        assertEquals(Arrays.asList("GRAM 20.0 80.0",
                "2 Buy 20/04/2024 Shyam Mills WHEAT 10.0 2500.0 2.0 20.0",
                "3 Sell 01/07/2024 Gopal Stores WHEAT 5.0 2500.0 2.5 12.5",
                "WHEAT 15.0 32.5",
                "35.0 112.5", "TOTAL"), lines.subList(first + 1, first + 7));
        int summary = lines.indexOf("ITEM NAME TOTAL QTY.");
        // The summary after the heading repeats each item's total quantity.
        assertEquals(Arrays.asList("GRAM 20.0", "WHEAT 15.0"), lines.subList(summary + 1, summary + 3));

        click(screen.findViewById(R.id.imageView5));
        sharedPdf(screen);
    }

    @Test
    public void anAccountWithNoContractsGetsNoBill() throws Exception {
        int idle = account("Idle Traders", "Mhow");
        ContractLedger screen = start(ContractLedger.class, new Intent().putExtra("pcode", idle)
                .putExtra("pname", "Idle Traders").putExtra("pcity", "Mhow"));
        click(screen.findViewById(R.id.imageView12));
        // An account with no contracts gets a toast instead of a preview, and nothing is started.
        assertEquals("NO CONTRACTS", latestToast());
        assertNull(nextStarted(screen));
    }
}
