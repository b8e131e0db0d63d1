/*
 * Screen for entering or editing one receipt: a date, debit and credit accounts, an amount and a
 * remark. A nonzero "refno" extra makes GetDetails load that receipt into the fields; otherwise
 * the date starts as today. The account icons open acdialog with a tag for the side being chosen,
 * and the account names and codes are public static so code outside the activity can set them. The
 * save button runs SavenewTask, which inserts or updates a trnmaster row from those codes, the
 * field texts, and the company and year in universal. Each task builds and shows a progress dialog
 * before its work and dismisses it after.
 */
package com.jaldetra.fundwinbroker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ReceiptActivity extends AppCompatActivity {


    TextView textViewDate;
    ImageView imageViewCredit;
    ImageView imageViewDebit;
    EditText editTextRemark;
    EditText editTextAmount;
    Button buttonSave;
    /**
     * 0 means a new receipt; otherwise it is the number of an existing RECEIPT row, and
     * SavenewTask sets it when it inserts one.
     */
    int refno=0;
    public static TextView textViewDebitName;
    public static TextView textViewCreditName;
    /**
     * Static, so that the account dialog can set them; each opening of the screen clears them.
     */
    public static int debitcode=0;
    public static int creditcode=0;

    /**
     * Holds the progress dialog that progressdialog built last; each task's onPreExecute replaces
     * it, and its onPostExecute dismisses that one.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt);
        debitcode=0;
        creditcode=0;

        initalizecomp();

        addclicklistner();

        Bundle b = getIntent().getExtras();
        if(b != null) {
            // Bundle.getInt gives 0 for a missing key, so an intent without "refno" opens a new
            // receipt.
            refno = b.getInt("refno");
        }
        if(refno==0)
        {
            // The date text must keep this pattern, because SavenewTask parses it back with the
            // same one.
            SimpleDateFormat curFormater = new SimpleDateFormat("dd/MM/yyyy");
            textViewDate.setText(curFormater.format(new Date()));
        }

        else
        {
            new GetDetails(this).execute();
        }
    }

    public void showdatedialog() {
        final SimpleDateFormat postFormater = new SimpleDateFormat("dd/MM/yyyy");
        // The picker opens on today's date, not on the date currently in the field.
        final Calendar myCalendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    Calendar c1 = Calendar.getInstance();
                    // Calendar months are zero-based like the picker's monthOfYear, so the values
                    // pass straight through.
                    c1.set(year, monthOfYear, dayOfMonth);
                    textViewDate.setText(postFormater.format(c1.getTime()));

            }
        };
        new DatePickerDialog(this, R.style.DialogTheme, date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void addclicklistner() {
        textViewDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showdatedialog();
            }
        });

        imageViewDebit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The two tag strings are the only difference between the debit and credit
                // pickers.
                new acdialog().showdialog(ReceiptActivity.this,"RecDebit");
            }
        });

        imageViewCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new acdialog().showdialog(ReceiptActivity.this,"RecCredit");
            }
        });

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new SavenewTask(ReceiptActivity.this).execute();
            }
        });

    }

    private void initalizecomp() {
        textViewDate=findViewById(R.id.textView53);
        imageViewCredit=findViewById(R.id.imageButton2A);
        imageViewDebit=findViewById(R.id.imageButton2);
        editTextRemark=findViewById(R.id.editText14);
        editTextAmount=findViewById(R.id.amount_txt);
        buttonSave=findViewById(R.id.button5);
        textViewCreditName=findViewById(R.id.textView5A);
        textViewDebitName=findViewById(R.id.textView5);
    }

    public void progressdialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false); // user has to wait for the process to finish
        // Builder.setView taking a layout id exists only from API 21; on older devices the dialog
        // is created with no content view.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            builder.setView(R.layout.progressdialog);
        }
        dialog = builder.create();
    }
    /**
     * Inserts when refno is 0 and otherwise updates the matching row. The activity finishes once
     * saved; on a failure it stays, with the error shown.
     */
    public class SavenewTask extends AsyncTask<Integer, Integer, String> {

        Activity act;
        public SavenewTask(Activity act) {
            this.act=act;
        }

        Integer errorint = 1;

        @Override
        protected String doInBackground(Integer... integers) {

            PreparedStatement sql = null;
            Connection conn = null;
            // Kept so that refno can be put back if the save fails.
            int oldrefno = refno;

            try {
                conn = new ConnectionClass().CONN();
                if (conn == null) {
                    errorint = 0;
                    return null;
                }


                if(refno==0)
                {
                    // The next number is the highest RECEIPT refno for the company and year plus
                    // one, e.g. 41 becomes 42. When no row exists, MAX gives NULL, getInt reads 0,
                    // and the first receipt becomes 1. The number and the insert are one
                    // serializable transaction, so two users saving at once cannot both take it.
                    String sqlmaxrefno="select max(refno) as maxbill from trnmaster where trntype='RECEIPT' and c_code="+ universal.c_code+" and yearcode ='"+ universal.yearcode+"'";
                    java.sql.Statement stmtmaxrefno;
                    ResultSet rsmaxrefno;
                    conn.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
                    conn.setAutoCommit(false);

                    stmtmaxrefno = conn.createStatement();
                    rsmaxrefno = stmtmaxrefno.executeQuery(sqlmaxrefno);

                    // MAX without GROUP BY returns exactly one row, so this loop runs once.
                    while(rsmaxrefno.next()){
                        refno=rsmaxrefno.getInt("maxbill")+1;
                    }



                    sql = conn.prepareStatement("insert into trnmaster (p_code,RECDRCODE,DEBITCODE,CREDITCODE,BILLAMOUNT,DRNAME,CRNAME,REFNO,TOTALQTY,refdate,TrnType,saletype,DRAMT,CRAMT,MasterRemark,c_code,yearcode)" +
                            " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                    // p_code and DEBITCODE both take debitcode, RECDRCODE and CREDITCODE both take
                    // creditcode, and BILLAMOUNT, DRAMT and CRAMT all take the same parsed amount;
                    // an empty amount throws NumberFormatException here, before anything is
                    // inserted or committed.
                    sql.setInt(1, debitcode);
                    sql.setInt(2, creditcode);
                    sql.setInt(3, debitcode);
                    sql.setInt(4, creditcode);
                    sql.setDouble(5, Double.parseDouble(editTextAmount.getText().toString()));
                    sql.setString(6,textViewDebitName.getText().toString());
                    sql.setString(7,textViewCreditName.getText().toString());
                    sql.setInt(8, refno);
                    // TOTALQTY is always 0 for a receipt.
                    sql.setInt(9, 0);
                    SimpleDateFormat postFormater = new SimpleDateFormat("dd/MM/yyyy");
                    // A ParseException here skips the insert, and onPostExecute shows the error.
                    Date pd = postFormater.parse(textViewDate.getText().toString());
                    // The parse gives local midnight of that day, stored as a date only.
                    sql.setDate(10,new java.sql.Date(pd.getTime()));
                    sql.setString(11, "RECEIPT");
                    sql.setString(12, "RC");
                    sql.setDouble(13, Double.parseDouble(editTextAmount.getText().toString()));
                    sql.setDouble(14, Double.parseDouble(editTextAmount.getText().toString()));
                    sql.setString(15, editTextRemark.getText().toString());
                    sql.setInt(16, universal.c_code);
                    sql.setString(17,  universal.yearcode);
                    sql.executeUpdate();
                    sql.close();
                    // Commit happens only on this insert branch; the update branch never changes
                    // or commits auto-commit, so it relies on the connection's own setting.
                    conn.commit();

                }


                else
                {
                    // The WHERE clause is built from refno, company and year by concatenation, and
                    // only the SET values are bound; a refno with no matching row updates nothing
                    // and still counts as saved.
                    String sql2 = "UPDATE trnmaster  set p_code =? ,RECDRCODE=?,DEBITCODE=?,CREDITCODE=?," +
                            "BILLAMOUNT=?,DRNAME=?,CRNAME=?,refdate=?," +
                            "DRAMT=?,CRAMT=?,MasterRemark=? where trntype='RECEIPT' and refno="+refno+" and c_code="+ universal.c_code+" and yearcode ='"+ universal.yearcode+"'";
                    sql = conn.prepareStatement(sql2);
                    sql.setInt(1, debitcode);
                    sql.setInt(2, creditcode);
                    sql.setInt(3, debitcode);
                    sql.setInt(4, creditcode);
                    sql.setDouble(5, Double.parseDouble(editTextAmount.getText().toString()));
                    sql.setString(6,textViewDebitName.getText().toString());
                    sql.setString(7,textViewCreditName.getText().toString());
                    SimpleDateFormat postFormater = new SimpleDateFormat("dd/MM/yyyy");
                    Date pd = postFormater.parse(textViewDate.getText().toString());
                    sql.setDate(8,new java.sql.Date(pd.getTime()));
                    sql.setDouble(9, Double.parseDouble(editTextAmount.getText().toString()));
                    sql.setDouble(10, Double.parseDouble(editTextAmount.getText().toString()));
                    sql.setString(11, editTextRemark.getText().toString());
                    sql.executeUpdate();
                    sql.close();
                }

            } catch (SQLException e) {
                errorint = 0;
                e.printStackTrace();
            } catch (ParseException e) {
                errorint = 0;
                e.printStackTrace();
            } catch (NumberFormatException e) {
                // an empty or unreadable amount
                errorint = 2;
            } finally {
                // Also runs after the early return when no connection was obtained.
                ConnectionClass.close(conn);
            }
            // a new receipt that was not saved keeps no number
            if (errorint != 1) {
                refno = oldrefno;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

             dialog.dismiss();
            // errorint is 1 on success, 0 after a connection, SQL or date error, and 2 for an
            // unreadable amount.
            if (errorint == 0) {
                Toast.makeText(act, "Could Not Connect to Server", Toast.LENGTH_SHORT).show();
            } else if (errorint == 2) {
                Toast.makeText(act, "PLEASE ENTER AMOUNT", Toast.LENGTH_SHORT).show();
            } else {
                // Only a successful save closes the screen; on an error the fields stay filled for
                // another try.
                finish();
            }

        }

        @Override
        protected void onPreExecute() {
                progressdialog();
                dialog.show();
        }
    }


    /**
     * Reads one receipt by refno, company and year and fills the form and the static account codes
     * with it.
     */
    public class GetDetails extends AsyncTask<Integer,Integer,String> {
        String  debitname;
        String  creditname;
        Double  billamt;
        java.sql.Date refdate;
        String remark;
        Integer  errorint = 1;

        java.sql.Statement stmt;
        ResultSet rs;
        Connection conn;
        Activity act;

        public GetDetails(Activity act) {
            this.act=act;
        }

        @Override
        protected String doInBackground(Integer... Integers) {


            // If CONN returns null, the return inside the try leaves errorint at 1 and billamt
            // null, and onPostExecute's null check then closes the screen.
            conn = new ConnectionClass().CONN();
            try
            {

                String sql = "select * from trnmaster where trntype='RECEIPT' and refno="+refno+" and c_code="+ universal.c_code+" and yearcode ='"+ universal.yearcode+"'";
                if (conn == null) {
                    return null;
                }
                stmt = conn.createStatement();
                rs = stmt.executeQuery(sql);

                // If several rows match, the last one's values win; if none match, billamt stays
                // null.
                while(rs.next()){
                    // Setting the static codes means a save without picking the accounts again
                    // keeps the loaded ones.
                    debitcode= rs.getInt("DEBITCODE");
                    creditcode= rs.getInt("CREDITCODE");
                    billamt = (rs.getDouble("BILLAMOUNT"));
                    debitname = rs.getString("DRNAME");
                    creditname = rs.getString("CRNAME");
                    refdate = rs.getDate("refdate");
                    remark = rs.getString("MasterRemark");
                }


            }
            catch (SQLException ex) {
                errorint = 0;
                ex.printStackTrace();
            }
            finally {
                ConnectionClass.close(conn);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            dialog.dismiss();
            // A receipt that could not be read is closed rather than saved over with blanks.
            if (errorint == 0 || billamt == null) {
                Toast.makeText(act, "Could Not Connect to Server", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

                // Double.toString gives text such as "1500.0", which Double.parseDouble reads back
                // unchanged on save.
                editTextAmount.setText(billamt.toString());
                editTextRemark.setText(remark);
                textViewCreditName.setText(creditname);
                textViewDebitName.setText(debitname);
                SimpleDateFormat postFormater = new SimpleDateFormat("dd/MM/yyyy");
                // Formatted back to the dd/MM/yyyy text that SavenewTask parses.
                textViewDate.setText(postFormater.format(refdate));

        }

        @Override
        protected void onPreExecute() {

            progressdialog();
            dialog.show();
        }
    }

}
