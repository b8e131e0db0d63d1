/*
 * Activity that creates or edits one contract note through tabbed fragment pages supplied by
 * ContractNoteTabAdapter. Data passes through static fields: the fragments expose their views and
 * codes, GetDetails fills them from the database when an existing contract number arrives in the
 * intent, and the save button checks the codes. Depending on contractno it then runs SavenewTask,
 * which inserts a row under the next contract number, or SaveOldTask, which updates the row in
 * place. Each task shows a non-cancelable progress dialog first, dismisses it afterwards, and
 * either finishes the activity or shows an error toast.
 */
package com.jaldetra.fundwinbroker;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ContractNote extends AppCompatActivity {

    TabLayout tabLayout;
    ViewPager viewPager;
    Button buttonSave;
    ImageView imageViewBack;
    TextView textViewc_no;
    /**
     * contractno is the database key of the contract being edited, 0 for a new one; c_no is the
     * displayed contract number, taken from max+1 on insert or read by GetDetails. Both are static
     * and reset in onCreate.
     */
    public static int contractno, c_no;
    /**
     * Shared by all three tasks; progressdialog replaces it before each show, so onPostExecute
     * dismisses the most recently created dialog.
     */
    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.parseColor("#f9b11e"));
        }

        setContentView(R.layout.activity_contract_note);
        // Static values outlive the activity inside the process, so without this reset a previous
        // contract's number would decide whether saving inserts or updates.
        c_no=0;
        contractno=0;

        // Views must be found before setupviewpager and the listeners use them.
        intializecomp();
        setupviewpager();
        addclicklistner();

        Bundle extras = getIntent().getExtras();
        // With no extras, contractno stays 0, the screen acts as a new contract, and textViewc_no
        // keeps the visibility its layout gives it.
        if (extras != null) {
            contractno = extras.getInt("contractno", 0);

            if (contractno != 0) {
                new GetDetails(ContractNote.this).execute();
                textViewc_no.setVisibility(View.VISIBLE);
            } else {
                textViewc_no.setVisibility(View.GONE);
            }
        }
    }

    private void addclicklistner() {
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three codes must be nonzero, and buyer and seller must differ; for example,
                // seller 12 with buyer 12 is rejected with a toast.
                if (ContractSeller.sellercode != 0 && ContractBuyer.buyercode != 0 && ContractItem.pd_code != 0) {
                    if (ContractSeller.sellercode == ContractBuyer.buyercode) {
                        Toast.makeText(getBaseContext(), "BUYER AND SELLER CANNOT BE SAME", Toast.LENGTH_LONG).show();
                    } else {
                        // contractno alone chooses between inserting a new row and updating the
                        // loaded one.
                        if (contractno == 0) {
                            new SavenewTask(ContractNote.this).execute();
                        } else {
                            new SaveOldTask(ContractNote.this).execute();
                        }
                    }
                } else {
                    Toast.makeText(getBaseContext(), "PLEASE FILL ALL DETAILS", Toast.LENGTH_LONG).show();
                }
            }
        });
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void setupviewpager() {
        ContractNoteTabAdapter tabAdapter = new ContractNoteTabAdapter(ContractNote.this, getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager.setAdapter(tabAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The high offscreen limit keeps neighbouring pages and their views alive when they are
        // off screen, so the static view fields the save tasks read stay attached; the last
        // setCurrentItem leaves the first tab showing.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(2);
        viewPager.setCurrentItem(1);
        viewPager.setCurrentItem(0);
    }

    public void intializecomp() {
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewPager);
        buttonSave = findViewById(R.id.button);
        imageViewBack = findViewById(R.id.imageView2);
        textViewc_no=findViewById(R.id.textView40);
    }

    /**
     * Any text that Double.parseDouble rejects, including null and the empty string, becomes 0:
     * "12.5" gives 12.5, "abc" gives 0.0. The result is boxed into a Double.
     */
    private static Double convertToDouble(String str){
        double value=0;
        try{
            value= Double.parseDouble(str);
        }catch (Exception e){}
        return value;
    }


    /**
     * Inserts a new CONTRACTDETAIL row for the current company and year code, numbering it one
     * past the highest existing C_NO.
     */
    public class SavenewTask extends AsyncTask<Integer, Integer, String> {
        Integer errorint = 1;
        Activity act;

        public SavenewTask(Activity act) {
            this.act = act;
        }

        @Override
        protected String doInBackground(Integer... params) {
            // On a null connection the task returns before the try block, and errorint 0 makes
            // onPostExecute show the error toast.
            Connection connection = new ConnectionClass().CONN();
            if (connection == null) {
                errorint = 0;
                return null;
            }
            try {
                String generatedMax = "select max(C_NO) as max from CONTRACTDETAIL where YEARCODE =? and C_CODE =?";

                // One serializable transaction for the number and the insert, so two users saving
                // at once cannot both take the same number.
                connection.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
                connection.setAutoCommit(false);
                PreparedStatement maxst = connection.prepareStatement(generatedMax);
                maxst.setString(1, universal.yearcode);
                maxst.setInt(2, universal.c_code);
                ResultSet maxrs = maxst.executeQuery();
                // JDBC getInt returns 0 for SQL NULL, so when no contract exists yet for this year
                // and company, max is NULL and the first number is 1; a max of 41 gives 42.
                while (maxrs.next()) {
                    c_no = maxrs.getInt("max")+1;
                }
                String query = "insert into CONTRACTDETAIL (C_NO,  BuyerCommType,  SellerCommType,  C_CODE,   YEARCODE,  CONTRACTDATE,  PD_CODE,  ContractQnty,  BUYERCODE,  BUYERNAME,  BUYERCOMM,  SELLERCODE,  SELLERNAME,  SELLERCOMM,  pd_quality,  ContractBharti,  RateOfKg,  BillNo,  BillRate,  REMARK1  , buyerbrokeragers ,sellerbrokeragers) values(?,         ?,              ?,            ?,         ?,          ?,            ?,        ?,             ?,          ?,          ?,          ?,              ?,         ?,            ?,           ?,            ?,         ?,        ?,         ?     ,      ?           , ?    )";
                PreparedStatement ps = connection.prepareStatement(query);
                ps.setInt(1,c_no);
                // Both commission types are stored as the fixed value BAG.
                ps.setString(2, "BAG");
                ps.setString(3, "BAG");
                ps.setInt(4, universal.c_code);
                ps.setString(5, universal.yearcode);
                // Unparsable date text throws ParseException before executeUpdate, so no row is
                // inserted and errorint becomes 0.
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(ContractItem.textViewDate.getText().toString());
                ps.setDate(6, new java.sql.Date(date.getTime()));
                ps.setInt(7, ContractItem.pd_code);
                ps.setDouble(8, convertToDouble(ContractItem.editTextQty.getText().toString()));
                ps.setInt(9, ContractBuyer.buyercode);
                ps.setString(10, ContractBuyer.editTextBuyerContactPerson.getText().toString());
                ps.setDouble(11, convertToDouble(ContractBuyer.editTextBuyerCommRate.getText().toString()));
                ps.setInt(12, ContractSeller.sellercode);
                ps.setString(13, ContractSeller.editTextSellerContactPerson.getText().toString());
                ps.setDouble(14, convertToDouble(ContractSeller.editTextSellerCommRate.getText().toString()));
                ps.setString(15, ContractItem.editTextQuality.getText().toString());
                ps.setDouble(16, convertToDouble(ContractItem.editTextBharti.getText().toString()));
                // RateOfKg is always stored as 0.
                ps.setDouble(17, 0L);
                ps.setString(18, ContractItem.editTextBillno.getText().toString());
                ps.setDouble(19, convertToDouble(ContractItem.editTextBillRate.getText().toString()));
                ps.setString(20, ContractItem.editTextRemark.getText().toString());

                // Brokerage is rate times quantity; an empty rate stores 0. For example, rate 2.5
                // and quantity 40 give 100. A non-numeric rate or quantity counts as 0.
                if (ContractBuyer.editTextBuyerCommRate.getText().toString().length() == 0) {
                    ps.setDouble(21, 0);
                } else {
                    ps.setDouble(21, convertToDouble(ContractBuyer.editTextBuyerCommRate.getText().toString()) * convertToDouble(ContractItem.editTextQty.getText().toString()));
                }

                if (ContractSeller.editTextSellerCommRate.getText().toString().length() == 0) {
                    ps.setDouble(22, 0);
                } else {
                    ps.setDouble(22, convertToDouble(ContractSeller.editTextSellerCommRate.getText().toString()) * convertToDouble(ContractItem.editTextQty.getText().toString()));
                }

                ps.executeUpdate();
                ps.close();
                // The commit is reached only after a successful insert; any exception above skips
                // it.
                connection.commit();
            } catch (SQLException e) {
                errorint = 0;
                e.printStackTrace();
            } catch (ParseException e) {
                errorint = 0;
                e.printStackTrace();
            } finally {
                // Runs on success and on failure alike, but not when the connection was null,
                // because that path returns before the try.
                ConnectionClass.close(connection);
            }
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            // Once saved the screen closes, returning to whatever opened it; a failed save stays.
            dialog.dismiss();
            // errorint 0 covers a null connection, an SQL error and a bad date alike, all reported
            // with the same message.
            if (errorint == 0) {
                Toast.makeText(getBaseContext(), "Could Not Connect to Server", Toast.LENGTH_LONG).show();
            } else {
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
     * Updates the row whose CONTRACTNO equals contractno; C_NO, C_CODE and YEARCODE are not in the
     * SET list and stay as stored.
     */
    public class SaveOldTask extends AsyncTask<Integer, Integer, String> {
        Integer errorint = 1;
        Activity act;

        public SaveOldTask(Activity act) {
            this.act = act;
        }

        @Override
        protected String doInBackground(Integer... params) {
            Connection connection = new ConnectionClass().CONN();
            if (connection == null) {
                errorint = 0;
                return null;
            }
            try {
                // Placeholders 1 to 17 follow the insert's columns from BuyerCommType onward,
                // leaving out C_CODE and YEARCODE, and 18 and 19 are the brokerage totals.
                String query = "UPDATE CONTRACTDETAIL set BuyerCommType =?, SellerCommType =?,  CONTRACTDATE=?,  PD_CODE=?,  ContractQnty=?,  BUYERCODE=?,  BUYERNAME=?,  BUYERCOMM=?,  SELLERCODE=?,  SELLERNAME=?,  SELLERCOMM=?,  pd_quality=?,  ContractBharti=?,  RateOfKg=?,  BillNo=?,  BillRate=?,  REMARK1=? , buyerbrokeragers = ? ,sellerbrokeragers = ? where CONTRACTNO=" + contractno;

                PreparedStatement ps = connection.prepareStatement(query);
                ps.setString(1, "BAG");
                ps.setString(2, "BAG");
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(ContractItem.textViewDate.getText().toString());
                ps.setDate(3, new java.sql.Date(date.getTime()));
                ps.setInt(4, ContractItem.pd_code);
                ps.setDouble(5, convertToDouble(ContractItem.editTextQty.getText().toString()));
                ps.setInt(6, ContractBuyer.buyercode);
                ps.setString(7, ContractBuyer.editTextBuyerContactPerson.getText().toString());
                ps.setDouble(8, convertToDouble(ContractBuyer.editTextBuyerCommRate.getText().toString()));
                ps.setInt(9, ContractSeller.sellercode);
                ps.setString(10, ContractSeller.editTextSellerContactPerson.getText().toString());
                ps.setDouble(11, convertToDouble(ContractSeller.editTextSellerCommRate.getText().toString()));
                ps.setString(12, ContractItem.editTextQuality.getText().toString());
                ps.setDouble(13, convertToDouble(ContractItem.editTextBharti.getText().toString()));
                ps.setDouble(14, 0L);
                ps.setString(15, ContractItem.editTextBillno.getText().toString());
                ps.setDouble(16, convertToDouble(ContractItem.editTextBillRate.getText().toString()));
                ps.setString(17, ContractItem.editTextRemark.getText().toString());

                // Brokerage is computed exactly as in the insert: commission rate times quantity,
                // or 0 for an empty rate.
                if (ContractBuyer.editTextBuyerCommRate.getText().toString().length() == 0) {
                    ps.setDouble(18, 0);
                } else {
                    ps.setDouble(18, convertToDouble(ContractBuyer.editTextBuyerCommRate.getText().toString()) * convertToDouble(ContractItem.editTextQty.getText().toString()));
                }

                if (ContractSeller.editTextSellerCommRate.getText().toString().length() == 0) {
                    ps.setDouble(19, 0);
                } else {
                    ps.setDouble(19, convertToDouble(ContractSeller.editTextSellerCommRate.getText().toString()) * convertToDouble(ContractItem.editTextQty.getText().toString()));
                }

                ps.executeUpdate();
                ps.close();
            } catch (SQLException e) {
                errorint = 0;
                e.printStackTrace();
            } catch (ParseException e) {
                errorint = 0;
                e.printStackTrace();
            } finally {
                ConnectionClass.close(connection);
            }
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            if (errorint == 0) {
                Toast.makeText(getBaseContext(), "Could Not Connect to Server", Toast.LENGTH_LONG).show();
            } else {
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
     * Loads one contract, joining AccountMaster twice (buyer and seller) and ItemMaster to get
     * display names alongside the stored values.
     */
    public class GetDetails extends AsyncTask<Integer, Integer, String> {
        Integer errorint = 1;
        Activity act;
        /**
         * Boxed so they stay null until a row is read; onPostExecute relies on quantity being null
         * to detect that no row came back.
         */
        Double buyercomm, sellercomm, quantity, bharti, billrate;
        String buyername, sellername, buyercontactperson, sellercontactperson, itemquality, Billno, remark, itemname;
        java.sql.Date date;

        public GetDetails(Activity act) {
            this.act = act;
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Because all three joins are inner joins, a contract whose buyer, seller or item is
            // missing from the master tables returns no row. BuyerNamepd and SellerNamepd are the
            // account names, while BUYERNAME and SELLERNAME hold the contact persons the save
            // tasks wrote.
            String query = "SELECT C_NO, IM.pd_name, ContractDetail.pd_code, BuyerCommType,BUY.p_name as BuyerNamepd,SELLER.p_name as SellerNamepd, SellerCommType,  CONTRACTDATE,  CONTRACTDETAIL.PD_CODE,  ContractQnty,  BUYERCODE,  BUYERNAME,  BUYERCOMM,  SELLERCODE,  SELLERNAME,  SELLERCOMM,  pd_quality,  ContractBharti,  RateOfKg,  BillNo,  BillRate,  REMARK1 from ContractDetail " +
                    "inner join AccountMaster BUY on BUY.P_code =ContractDetail.BuyerCode" +
                    " inner join AccountMaster SELLER on SELLER.P_code = ContractDetail.SellerCode" +
                    " inner join ItemMaster IM on IM.PD_CODE = ContractDetail.pd_code where ContractNo =" + contractno;
            Connection connection = new ConnectionClass().CONN();
            if (connection != null) {
                try {
                    Statement statement = connection.createStatement();
                    ResultSet resultSet = statement.executeQuery(query);
                    // If several rows match, the values of the last one are kept.
                    while (resultSet.next()) {
                        c_no=resultSet.getInt("C_NO");
                        // The codes go straight into the fragments' static fields in the
                        // background, so the save button's check sees them even before the views
                        // are filled.
                        ContractItem.pd_code = resultSet.getInt("pd_code");
                        itemname = resultSet.getString("pd_name");
                        buyername = resultSet.getString("BuyerNamepd");
                        buyercomm = resultSet.getDouble("BUYERCOMM");
                        // JDBC column labels are matched case-insensitively, so BuyerName reads
                        // the BUYERNAME column, and Billno further down reads BillNo.
                        buyercontactperson = resultSet.getString("BuyerName");
                        ContractBuyer.buyercode = resultSet.getInt("BUYERCODE");
                        ContractSeller.sellercode = resultSet.getInt("SELLERCODE");
                        sellername = resultSet.getString("SellerNamepd");
                        sellercomm = resultSet.getDouble("SELLERCOMM");
                        sellercontactperson = resultSet.getString("SELLERNAME");
                        date = resultSet.getDate("CONTRACTDATE");
                        itemquality = resultSet.getString("pd_quality");
                        quantity = resultSet.getDouble("ContractQnty");
                        bharti = resultSet.getDouble("ContractBharti");
                        billrate = resultSet.getDouble("BillRate");
                        Billno = resultSet.getString("Billno");
                        remark = resultSet.getString("REMARK1");
                    }
                } catch (SQLException e) {
                    errorint = 0;
                    e.printStackTrace();
                } finally {
                    ConnectionClass.close(connection);
                }
            } else {
                errorint = 0;
            }
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            // A contract that could not be read is closed rather than saved over with blanks.
            if (errorint == 0 || quantity == null) {
                Toast.makeText(getBaseContext(), "Could Not Connect to Server", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            ContractItem.textViewItemName.setText(itemname);
            SimpleDateFormat postFormater = new SimpleDateFormat("dd/MM/yyyy");
            // The date is formatted back to dd/MM/yyyy so that a later save can parse it again.
            String dateString = postFormater.format(date);
            ContractItem.textViewDate.setText(dateString);
            ContractItem.editTextQuality.setText(itemquality);
            // Double.toString shows 40 as 40.0, which convertToDouble reads back as 40.
            ContractItem.editTextQty.setText(Double.toString(quantity));
            ContractItem.editTextBharti.setText(Double.toString(bharti));
            ContractItem.editTextBillRate.setText(Double.toString(billrate));
            ContractItem.editTextBillno.setText(Billno);
            ContractItem.editTextRemark.setText(remark);
            ContractBuyer.textViewBuyerName.setText(buyername);
            ContractBuyer.editTextBuyerContactPerson.setText(buyercontactperson);
            ContractBuyer.editTextBuyerCommRate.setText(Double.toString(buyercomm));
            ContractSeller.textViewSellerName.setText(sellername);
            ContractSeller.editTextSellerContactPerson.setText(sellercontactperson);
            ContractSeller.editTextSellerCommRate.setText(Double.toString(sellercomm));
            textViewc_no.setText(Integer.toString(c_no));

        }

        @Override
        protected void onPreExecute() {
            progressdialog();
            dialog.show();
        }
    }

    /**
     * Builds a new non-cancelable dialog so the back button cannot dismiss it while a task runs;
     * the custom progress layout is set only from API 21, where setView(int) exists, otherwise the
     * dialog is empty.
     */
    public void progressdialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogBuilder.setView(R.layout.progressdialog);
        }
        dialog = dialogBuilder.create();
    }
}
