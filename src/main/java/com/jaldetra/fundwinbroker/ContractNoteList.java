/*
 * Lists contract rows for the current user, company and year from a SQL database, highest
 * CONTRACTNO first, and lets the user filter them by contract number or date range, open one for
 * editing, start a new one, share, preview or delete them. Every load goes the same way: the
 * caller clears the shared list, AllTask shows a blocking dialog, runs the query off the main
 * thread with parameterquery appended to its WHERE clause, then copies its rows into the shared
 * list and notifies the adapter. parameterquery is the only filter state, and each filter replaces
 * it. DeleteTask removes a contract and then starts the same reload.
 */
package com.jaldetra.fundwinbroker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.leavjenn.smoothdaterangepicker.date.SmoothDateRangePickerFragment;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ContractNoteList extends AppCompatActivity {
    /**
     * Holds the dialog last built by progressdialog(); a later load overwrites it, which is why
     * AllTask copies it into its own field straight away.
     */
    Dialog dialog;
    LinearLayout linearLayoutClearFilter;
    ImageView imageViewBack,imageViewDate;
    Button buttonC_no;
    FloatingActionButton floatingActionButton;

    ContractListAdapter contractListAdapter;
    RecyclerView recyclerView;
    /**
     * SQL fragment placed after the yearcode condition. It starts with " and " so it joins the
     * WHERE clause, and empty means no filter. Setting one filter replaces the other, so contract
     * number and date range never apply together.
     */
    String parameterquery="";

    /**
     * The adapter is built on this same instance, so it must be cleared and refilled, never
     * reassigned. AllTask refills it on the main thread once its rows are read.
     */
    ArrayList<contractlist> contractlistArrayList=new ArrayList<>();

   @Override
    public void onRestart()
   {
      super.onRestart();
      // Reload when coming back from ContractNote so its changes show. The list is cleared first,
      // and AllTask shows it empty until the reload's rows replace it.
      contractlistArrayList.clear();
      new AllTask(ContractNoteList.this).execute();
   }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Clearing the translucent flag and asking to draw system bar backgrounds lets
        // setStatusBarColor take effect. That call needs API 21, hence the version check.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.parseColor("#f9b11e"));
        }

        setContentView(R.layout.activity_contract_note_list);

        recyclerView=findViewById(R.id.recyclerView);

        imageViewBack=findViewById(R.id.imageView2);
        imageViewDate=findViewById(R.id.imageView3);
        buttonC_no=findViewById(R.id.button6);

        buttonC_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for a contract number with a numeric keyboard; the dialog's OK handler
                // replaces the filter only when the text parses.
                AlertDialog.Builder builder = new AlertDialog.Builder(ContractNoteList.this);
                builder.setTitle("Enter Contract Number");

                FrameLayout container = new FrameLayout(ContractNoteList.this);
                FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

                final EditText input = new EditText(ContractNoteList.this);
                params.setMargins(25, 25, 25, 25);
                input.setLayoutParams(params);

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    input.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.roundcornerselected));
                }
                input.setInputType( InputType.TYPE_CLASS_NUMBER);
                input.setRawInputType(Configuration.KEYBOARD_12KEY);
                container.addView(input);
                input.setPadding(20,20,20,20);
                builder.setView(container);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Parsing to int means only a number reaches the query; for example
                            // "0042" gives " and C_NO=42". The early return skips the clear and
                            // reload, so the list stays as it was.
                            parameterquery=" and C_NO="+Integer.parseInt(input.getText().toString());
                        } catch (NumberFormatException e) {
                            // empty or out-of-range number: keep the current filter
                            return;
                        }
                        contractlistArrayList.clear();
                        new AllTask(ContractNoteList.this).execute();
                        // Shows the clear-filter bar whenever a filter is now set.
                        if (parameterquery.length() > 0)
                            linearLayoutClearFilter.setVisibility(View.VISIBLE);
                        else
                            linearLayoutClearFilter.setVisibility(View.GONE);                    }
                });
                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { }
                });

                builder.show();

            }
        });


        // Hidden until a filter is set; tapping it drops the filter and reloads every row for the
        // year.
        linearLayoutClearFilter=findViewById(R.id.linearLayoutClear);
        linearLayoutClearFilter.setVisibility(View.GONE);
        linearLayoutClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parameterquery="";
                contractlistArrayList.clear();
                new AllTask(ContractNoteList.this).execute();
                linearLayoutClearFilter.setVisibility(View.GONE);
            }
        });

        imageViewDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SmoothDateRangePickerFragment smoothDateRangePickerFragment = SmoothDateRangePickerFragment.newInstance(
                        new SmoothDateRangePickerFragment.OnDateRangeSetListener() {
                            @Override
                            public void onDateRangeSet(SmoothDateRangePickerFragment view,
                                                       int yearStart, int monthStart,
                                                       int dayStart, int yearEnd,
                                                       int monthEnd, int dayEnd) {

                                // The picker's months are zero-based, hence the +1, and no zero
                                // padding is added: monthStart=0 and dayStart=7 give "1/7/"
                                // followed by the year. The database is left to read this text as
                                // a date.
                                String startdate = (monthStart+1) + "/" + dayStart + "/" + yearStart;
                                String enddate = (monthEnd+1) + "/" + dayEnd + "/" + yearEnd;
                                // BETWEEN includes both ends, so contracts on the start and end
                                // days are listed. This replaces any contract-number filter.
                                parameterquery=" and CONTRACTDATE Between '"+startdate+"' and '"+enddate+"'";
                                contractlistArrayList.clear();
                                new AllTask(ContractNoteList.this).execute();
                                if (parameterquery.length() > 0)
                                    linearLayoutClearFilter.setVisibility(View.VISIBLE);
                                else
                                    linearLayoutClearFilter.setVisibility(View.GONE);

                            }
                        });

                smoothDateRangePickerFragment.setAccentColor(Color.parseColor("#ffb61f"));
                smoothDateRangePickerFragment.show(getFragmentManager(), "smoothDateRangePicker");

            }
        });

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  finish();
            }
        });

        floatingActionButton=findViewById(R.id.floatingActionButton);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resets the static selections on ContractItem, ContractSeller and ContractBuyer
                // so that none from an earlier contract carries over. It then passes 0 where a row
                // tap passes that row's CONTRACTNO.
                Intent intent=new Intent(ContractNoteList.this,ContractNote.class);
               ContractItem.pd_code=0;
               ContractSeller.sellercode=0;
               ContractBuyer.buyercode=0;
               intent.putExtra("contractno",0);
               startActivity(intent);
            }
        });




        // The adapter keeps this same list object. Updates therefore clear or refill
        // contractlistArrayList and then call notifyDataSetChanged.
        contractListAdapter=new ContractListAdapter(ContractNoteList.this,contractlistArrayList);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(ContractNoteList.this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(contractListAdapter);


        // First load with no filter. Later loads come from onRestart, the filters and DeleteTask.
        new AllTask(ContractNoteList.this).execute();

    }
    /**
     * Builds a dialog that cannot be cancelled and does not show it; AllTask shows and dismisses
     * it. The progress layout is set only on API 21+, because setView(int) needs that level, so
     * older devices get an empty dialog.
     */
    public void progressdialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ContractNoteList.this);
        builder.setCancelable(false); // user has to wait for the process to finish
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
        {
            builder.setView(R.layout.progressdialog);
        }
        dialog = builder.create();
    }

    /**
     * One row of AllTask's query. The Double fields come from getDouble, so after a load they hold
     * numbers, with 0 for SQL NULL. Quantity and both commissions are rounded to two decimals.
     */
    class contractlist
    {
        int c_no,contractno;
        Date contractdate;
        String itemname,buyername,sellername,remark,buyercommtype,sellercommtype;
        Double contractQnty,billRate,buyercomm,sellercomm;
    }
/**
 * Binds each contractlist to a contractlistinf row. The row's action buttons read the contract
 * number back from the contractcode view.
 */
public class ContractListAdapter extends  RecyclerView.Adapter<ContractListAdapter.myholder>
{
    private Activity act;
    private ArrayList<contractlist> mylist;

    public ContractListAdapter(Activity act, ArrayList<contractlist> mylist) {
        this.act = act;
        this.mylist=mylist;
    }

    @NonNull
    @Override
    public ContractListAdapter.myholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.contractlistinf,parent,false);
        return new ContractListAdapter.myholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContractListAdapter.myholder holder, int position) {

        holder.ItemName.setText(mylist.get(position).itemname);
        // The view named contractcode shows CONTRACTNO, the key that delete, share, preview and
        // edit use. The view named contractno shows C_NO.
        holder.contractcode.setText(Integer.toString(mylist.get(position).contractno));
        holder.contractno.setText(Integer.toString(mylist.get(position).c_no));
        // Double.toString prints the rounded value as is: 12.5 shows "12.5" and 10 shows "10.0".
        holder.Qty.setText(Double.toString(mylist.get(position).contractQnty));
        holder.BuyerName.setText(mylist.get(position).buyername);
        holder.SellerName.setText(mylist.get(position).sellername);
        // A null or empty remark shows a line of underscores so the field never looks blank.
        if(mylist.get(position).remark == null || mylist.get(position).remark.equals(""))
        {
            holder.textViewRemark.setText("______________");
        }
        else
        {
            holder.textViewRemark.setText(mylist.get(position).remark);
        }

        holder.textViewBillRate.setText(Double.toString(mylist.get(position).billRate));
        // Shows the value, a slash, then the type text: buyercomm 0.25 with type T shows "0.25/T".
        holder.BuyerCommType.setText(Double.toString( mylist.get(position).buyercomm)+"/"+mylist.get(position).buyercommtype);
        holder.SellerCommType.setText(Double.toString(mylist.get(position).sellercomm)+"/"+mylist.get(position).sellercommtype);
        // Dates show day first, e.g. "05/03/" followed by the four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        holder.date.setText(sdf.format(mylist.get(position).contractdate));
    }

    @Override
    public int getItemCount() {
        return mylist.size();
    }


    /**
     * Listeners are attached once per holder, and RecyclerView reuses holders for other positions.
     * Each listener therefore reads the contract number from contractcode's text at click time, so
     * it acts on the row currently bound.
     */
    class myholder extends RecyclerView.ViewHolder
    {
        TextView ItemName,contractcode,contractno,date,Qty,BuyerName,BuyerCommType,SellerName,SellerCommType,textViewRemark,textViewBillRate;
        ImageView imageViewshare,imageViewDelete,imageViewPreView;
        public myholder(@NonNull View itemView) {
            super(itemView);
            ItemName=itemView.findViewById(R.id.textView18);
            contractcode=itemView.findViewById(R.id.textView28);
            contractno=itemView.findViewById(R.id.textView39);
            Qty=itemView.findViewById(R.id.textView19);
            date=itemView.findViewById(R.id.textView27);
            BuyerName=itemView.findViewById(R.id.textView22);
            SellerName=itemView.findViewById(R.id.textView25);
            BuyerCommType=itemView.findViewById(R.id.textView23);
            SellerCommType=itemView.findViewById(R.id.textView26);

            imageViewshare=itemView.findViewById(R.id.imageView);
            imageViewDelete=itemView.findViewById(R.id.imageView11);
            imageViewPreView=itemView.findViewById(R.id.imageView14);

            textViewRemark=itemView.findViewById(R.id.textView59);
            textViewBillRate=itemView.findViewById(R.id.textView61);

         imageViewDelete.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {

                 DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         switch (which) {
                             case DialogInterface.BUTTON_POSITIVE:
                                 //Yes button clicked
                                 new DeleteTask(act, Integer.parseInt(contractcode.getText().toString())).execute();
                                 break;

                             case DialogInterface.BUTTON_NEGATIVE:
                                 //No button clicked
                                 break;
                         }
                     }
                 };

                 AlertDialog.Builder builder = new AlertDialog.Builder(act);
                 builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                         .setNegativeButton("No", dialogClickListener).show();

             }
         });

         imageViewshare.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Passes the row's CONTRACTNO with the mode string "Share"; the preview button
                 // below passes "Pre" instead.
                 new generatepdf().getpdf(act,Integer.parseInt(contractcode.getText().toString()),"Share");
             }
         });

         imageViewPreView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 new generatepdf().getpdf(act,Integer.parseInt(contractcode.getText().toString()),"Pre");

             }
         });


         itemView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 // Opens this row's contract for editing; returning here triggers onRestart, which
                 // reloads the list.
                 Intent intent = new Intent(ContractNoteList.this, ContractNote.class);
                 intent.putExtra("contractno",Integer.parseInt(contractcode.getText().toString()));

                 startActivity(intent);
             }
         });

        }
    }
}

    /**
     * Loads contracts on a background thread into its own list while a blocking dialog is shown,
     * then puts them in the shared list and notifies the adapter in onPostExecute.
     */
    public class AllTask extends AsyncTask<Integer,Integer,String>
    {
        Activity act;
        /**
         * 1 means the load succeeded; 0 means no connection or an SQLException, and onPostExecute
         * then shows a toast.
         */
        Integer errorint=1;
        /**
         * Filled on the background thread so that the adapter's list is only changed on the main
         * thread, in onPostExecute.
         */
        ArrayList<contractlist> rows=new ArrayList<>();
        Dialog progress;
        public AllTask(Activity act)
        {
           this.act=act;
        }
        @Override
        protected String doInBackground(Integer... integers) {

            // Joins each contract to its company, which carries the user and company filter, to
            // its item name, and to AccountMaster twice. Alias A gives the buyer's name and alias
            // B the seller's. yearcode is compared as a quoted string, while the user and company
            // values are not. parameterquery comes last, then newest CONTRACTNO first.
            String query="SELECT C_NO" +
                    ",Remark1"+
                    ",BillRate" +
                    "" +
                    ",CONTRACTNO" +
                    ",CONTRACTDATE" +
                    "" +
                    ", A.P_NAME AS BuyerName" +
                    ", B.P_NAME As SellerName" +
                    ", D.PD_NAME AS ITEMNAME" +
                    ",ContractQnty" +
                    ",BuyerComm,BuyerCommType" +
                    ",SellerComm,SellerCommType" +
                    " FROM CONTRACTDETAIL " +
                    "INNER JOIN COMPANYINFO AS C ON C.C_code = CONTRACTDETAIL.C_CODE" +
                    " INNER JOIN ITEMMASTER AS D ON D.PD_code = CONTRACTDETAIL.PD_CODE " +
                    " INNER JOIN AccountMaster AS A ON A.P_code = CONTRACTDETAIL.BUYERCODE " +
                    " INNER JOIN AccountMaster AS B ON B.P_code = CONTRACTDETAIL.SellerCode" +
                    " where C.USERID ="+universal.userid+" AND C.C_CODE ="+universal.c_code+" and  yearcode = '"+universal.yearcode+"' "+parameterquery+
                    " order by contractno desc";

            Connection con =new ConnectionClass().CONN();
            // CONN can return null, which counts as a failed load rather than an exception.
            if(con!=null) {
                try {
                    Statement stmt=con.createStatement();
                    ResultSet rs =stmt.executeQuery(query);

                    while (rs.next())
                    {
                        contractlist contractlist=new contractlist();
                        // JDBC matches column labels case-insensitively, so "c_no" finds C_NO and
                        // "remark1" finds Remark1.
                        contractlist.c_no=rs.getInt("c_no");
                        contractlist.buyername=rs.getString("buyername");
                        contractlist.contractno=rs.getInt("contractno");
                        contractlist.contractQnty=rs.getDouble("contractQnty");
                        // Rounds to two decimals: 7.126 × 100 = 712.6, Math.round gives 713, and
                        // dividing by 100 gives 7.13.
                        double myqnty=Math.round(contractlist.contractQnty*100);
                        contractlist.contractQnty=(myqnty)/100;
                        // java.sql.Date from the column, or null when the column is NULL.
                        contractlist.contractdate=rs.getDate("CONTRACTDATE");
                        contractlist.sellername=rs.getString("sellername");
                        contractlist.sellercomm=rs.getDouble("sellercomm");
                        double sellercomm=Math.round(contractlist.sellercomm*100);
                        contractlist.sellercomm=(sellercomm)/100;
                        contractlist.buyercomm=rs.getDouble("buyercomm");
                        double buyercomm=Math.round(contractlist.buyercomm*100);
                        contractlist.buyercomm=(buyercomm)/100;
                        contractlist.sellercommtype=rs.getString("sellercommtype");
                        contractlist.buyercommtype=rs.getString("buyercommtype");
                        contractlist.itemname=rs.getString("itemname");
                        contractlist.remark=rs.getString("remark1");
                        // The bill rate is stored without the two-decimal rounding applied to the
                        // fields above.
                        contractlist.billRate=rs.getDouble("billrate");

                        rows.add(contractlist);

                    }

                }catch (SQLException e)

                {
                    // Rows read before the failure are still shown, with the error.
                    errorint=0;
                    e.printStackTrace();
                } finally {
                    // Runs whether the loop finishes or throws, so the connection is handed back
                    // on every path that opened one.
                    ConnectionClass.close(con);
                }
            }
            else
            {
                // With no connection the list stays empty, the error is shown and the dialog is
                // still dismissed in onPostExecute.
                errorint=0;
            }
            // The return value is unused; onPostExecute reads rows and errorint instead.
            return null;
        }

        @Override
        protected void onPreExecute() {
            // the list may have been cleared for this load
            contractListAdapter.notifyDataSetChanged();
            progressdialog();
            // each load dismisses its own dialog, even when another load has started since
            progress=dialog;
            progress.show();
        }

        @Override
        protected void onPostExecute(String s) {
                // Clearing again means rows are never duplicated, even if another load filled the
                // list after this one started. Whichever load finishes last decides what is shown.
                contractlistArrayList.clear();
                contractlistArrayList.addAll(rows);
                contractListAdapter.notifyDataSetChanged();
                // Dismisses the dialog this task showed, not whichever dialog the field holds now.
                progress.dismiss();
                if(errorint==0)
                    Toast.makeText(act,"Could Not Connect to Server",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes every CONTRACTDETAIL row with the given CONTRACTNO, then reloads the list whether or
     * not the delete worked.
     */
    public class DeleteTask extends AsyncTask<Integer,Integer,String>
    {
        Integer contractno;
        Activity act;
        Integer errorint=1;
        public DeleteTask(Activity act,Integer contractno)
        {
            this.contractno=contractno;
            this.act=act;
        }

        @Override
        protected String doInBackground(Integer... integers) {
            // contractno came from Integer.parseInt, so only a number is joined into the
            // statement.
            String query="DELETE FROM CONTRACTDETAIL WHERE CONTRACTNO ="+contractno;
            Connection con =new ConnectionClass().CONN();
            if(con!=null) {
                try {
                    // Prepared with no placeholders, since the value is already in the text;
                    // executeUpdate runs the delete.
                    PreparedStatement stmt=con.prepareStatement(query);
                    stmt.executeUpdate();
                    stmt.close();
                }catch (SQLException e)

                {
                    // Marks the failure so onPostExecute can show a toast; the reload still runs.
                    errorint=0;
                    e.printStackTrace();
                } finally {
                    ConnectionClass.close(con);
                }
            }
            else
            {
                errorint=0;
            }return null;
        }

        /**
         * No dialog is shown while the delete runs; the reload that follows shows its own.
         */
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String s) {

            // Cleared before the reload so the deleted row disappears at once, even before
            // AllTask's rows arrive.
            contractlistArrayList.clear();
            // Reloads whether or not the delete succeeded, and says when it failed.
            new AllTask(ContractNoteList.this).execute();
            if(errorint==0)
                Toast.makeText(act,"Could Not Connect to Server",Toast.LENGTH_SHORT).show();

        }
    }

}
