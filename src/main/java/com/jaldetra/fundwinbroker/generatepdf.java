/*
 * Builds the contract note PDF of one contract from a single database row, then shares it or opens
 * it in the in-app viewer. getpdf opens a connection, calls write, starts the share chooser or
 * pdfview, and closes the connection in finally. write runs one joined query by contract number
 * and lays out the letterhead from universal's static fields, a label/value table through row, the
 * conditions text and a signature block. It then writes CONTRACT-<C_NO>.pdf under external
 * storage. The bold and regular fonts are fields that write sets before its first row call, and
 * row depends on them.
 */
package com.jaldetra.fundwinbroker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

/**
 * Writes the contract note PDF of one contract and shares it ("Share") or opens it in pdfview
 * ("Pre").
 */
public class generatepdf {
    /**
     * Assigned in write before any row call; row reads them to style labels and values.
     */
    Font bold, regular;

    public void getpdf(Activity act, int contractno, String shareorpreview) {
        // CONN may return null. write then returns null, nothing is started, and close ignores the
        // null.
        Connection con = new ConnectionClass().CONN();
        try {
            File pdfFile = write(con, contractno);
            if (pdfFile == null) {
                return;
            }
            // Only the exact string "Share" shares; any other value previews. The value must not
            // be null, as equals is called on it.
            if (shareorpreview.equals("Share")) {
                // The authority is the package name plus ".provider", which has to match the app's
                // FileProvider declaration. The read-grant flag lets the receiving app open the
                // content URI.
                Uri uri = FileProvider.getUriForFile(act, act.getApplicationContext().getPackageName() + ".provider", pdfFile);
                Intent share = new Intent();
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.setAction(Intent.ACTION_SEND);
                share.setType("application/pdf");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                act.startActivity(Intent.createChooser(share, "Share"));
            } else {
                // pdfview reads the file back from this "path" extra.
                Intent insmain = new Intent(act, pdfview.class);
                insmain.putExtra("path", pdfFile.getPath());
                act.startActivity(insmain);
            }
        } catch (SQLException | IOException | DocumentException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path (the null early return, success and exceptions), so the
            // connection is never left open by this method.
            ConnectionClass.close(con);
        }
    }

    /**
     * Returns the written file, or null when there is no connection or no such contract.
     */
    private File write(Connection con, int contractno) throws SQLException, IOException, DocumentException {
        // AccountMaster is joined twice, once as buyer and once as seller. Because the joins are
        // inner, a contract whose buyer, seller or item row is absent yields no row, and write
        // returns null.
        String query = "SELECT C_NO, CONTRACTDATE, ContractQnty, pd_quality, ContractBharti, BillNo, BillRate, REMARK1, BUYERCOMM, SELLERCOMM, BuyerCommType, SellerCommType, BUYERNAME, SELLERNAME, IM.pd_name, BUY.p_name as BuyerNamepd, BUY.p_city as BuyerCity, SELLER.p_name as SellerNamepd, SELLER.p_city as SellerCity from ContractDetail" +
                " inner join AccountMaster BUY on BUY.P_code = ContractDetail.BuyerCode" +
                " inner join AccountMaster SELLER on SELLER.P_code = ContractDetail.SellerCode" +
                " inner join ItemMaster IM on IM.PD_CODE = ContractDetail.pd_code where ContractNo = ?";
        // Checked before prepareStatement, which would otherwise be called on null.
        if (con == null) {
            return null;
        }
        PreparedStatement statement = con.prepareStatement(query);
        statement.setInt(1, contractno);
        ResultSet rs = statement.executeQuery();
        // Only the first matching row is used.
        if (!rs.next()) {
            return null;
        }

        // The result of mkdirs is not checked; an existing folder is simply reused.
        File folder = new File(Environment.getExternalStorageDirectory(), "FUNDWINBROKER");
        folder.mkdirs();
        // The name follows C_NO, so C_NO 12 gives CONTRACT-12.pdf, and writing the same contract
        // again overwrites that file.
        File pdfFile = new File(folder, "CONTRACT-" + rs.getInt("C_NO") + ".pdf");
        // A4 with 20-point margins on every side.
        Document document = new Document(PageSize.A4, 20, 20, 20, 20);
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
        document.open();

        // Both fonts are embedded, so any reader shows the same glyphs.
        BaseFont bf = BaseFont.createFont("assets/fonts/MontserratBold.ttf", "UTF-8", BaseFont.EMBEDDED);
        BaseFont bf1 = BaseFont.createFont("assets/fonts/MontserratRegular.ttf", "UTF-8", BaseFont.EMBEDDED);
        bold = new Font(bf, 10);
        regular = new Font(bf1, 10);

        Paragraph head = new Paragraph();
        head.setAlignment(Element.ALIGN_CENTER);
        head.add(new Chunk(universal.cname, new Font(bf, 18)));
        head.add(new Chunk("\n" + universal.foot, new Font(bf1, 11)));
        head.add(new Chunk("\n" + universal.add1 + " " + universal.add2 + " " + universal.add3 + "\n" + universal.pcity + " " + universal.pstate, new Font(bf1, 11)));
        head.add(new Chunk("\nContact : " + universal.phone + ", Email : " + universal.email, new Font(bf1, 11)));
        head.add(new Chunk("\n\nCONTRACT NOTE\n\n", new Font(bf, 15)));
        document.add(head);

        // Relative widths 1:2, so at full page width the labels take one third and the values two
        // thirds.
        PdfPTable table = new PdfPTable(new float[]{1f, 2f});
        table.setWidthPercentage(100);
        row(table, "Contract No", Integer.toString(rs.getInt("C_NO")));
        // For example, 5 March 2025 prints as 05/03/2025.
        row(table, "Date", new SimpleDateFormat("dd/MM/yyyy").format(rs.getDate("CONTRACTDATE")));
        row(table, "Seller", rs.getString("SellerNamepd") + ", " + rs.getString("SellerCity"));
        row(table, "Buyer", rs.getString("BuyerNamepd") + ", " + rs.getString("BuyerCity"));
        row(table, "Item", rs.getString("pd_name"));
        row(table, "Quality", rs.getString("pd_quality"));
        // Double.toString prints whole numbers with a trailing .0, for example 100 as "100.0".
        row(table, "Quantity", Double.toString(rs.getDouble("ContractQnty")));
        row(table, "Bharti", Double.toString(rs.getDouble("ContractBharti")));
        row(table, "Bill No", rs.getString("BillNo"));
        row(table, "Bill Rate", Double.toString(rs.getDouble("BillRate")));
        row(table, "Remark", rs.getString("REMARK1"));
        // Rate, then its type after a slash, two spaces and the name. A rate of 1.5 with type T
        // and name N gives "1.5/T  N".
        row(table, "Seller Commission", rs.getDouble("SELLERCOMM") + "/" + rs.getString("SellerCommType") + "  " + rs.getString("SELLERNAME"));
        row(table, "Buyer Commission", rs.getDouble("BUYERCOMM") + "/" + rs.getString("BuyerCommType") + "  " + rs.getString("BUYERNAME"));
        document.add(table);

        document.add(new Paragraph("\n" + universal.conditions + "\n\n", regular));

        Paragraph sign = new Paragraph();
        sign.setAlignment(Element.ALIGN_RIGHT);
        sign.add(new Chunk("For : " + universal.cname + "\n", bold));
        // The signature image is added only when SignImg holds text; otherwise the block shows
        // just the company line and "Authorised Signatory".
        if (universal.SignImg != null && universal.SignImg.length() != 0) {
            // re-encoded as PNG, as ContractLedger does, since iText reads encoded image bytes
            byte[] b = Base64.decode(universal.SignImg, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            Image signImg = Image.getInstance(stream.toByteArray());
            // Forced to 50×50 points whatever the source aspect ratio.
            signImg.scaleAbsolute(50f, 50f);
            signImg.setAlignment(Image.ALIGN_RIGHT);
            sign.add(signImg);
        }
        sign.add(new Chunk("Authorised Signatory", bold));
        document.add(sign);

        // The document is closed before the file is returned, so it is complete by the time it is
        // shared or previewed.
        document.close();
        writer.close();
        return pdfFile;
    }

    /**
     * Adds one label/value pair as two cells, which fills exactly one row of the two-column table.
     * A null value becomes an empty cell. Only the label cell gets the background colour and the
     * 20-point minimum height, and neither cell has a border.
     */
    private void row(PdfPTable table, String label, String value) {
        PdfPCell name = new PdfPCell(new Phrase(label, bold));
        PdfPCell text = new PdfPCell(new Phrase(value == null ? "" : value, regular));
        name.setBackgroundColor(new BaseColor(231, 190, 152));
        name.setBorder(Rectangle.NO_BORDER);
        text.setBorder(Rectangle.NO_BORDER);
        name.setMinimumHeight(20);
        table.addCell(name);
        table.addCell(text);
    }
}
