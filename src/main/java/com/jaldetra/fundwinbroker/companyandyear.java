/*
 * Lets the user pick a company and an accounting year, then loads that company's details before
 * moving on. On start, FillCombo writes the user's lowest-coded company and the latest year into
 * universal's static fields and shows them. The two image buttons open searchable picker dialogs;
 * their lists load in background tasks, and a row click writes the choice to universal and to a
 * label. The select button runs SelectTask, which copies the chosen company's details into
 * universal and, on success, opens Main2Activity and finishes this screen. The single dialog field
 * is shared by the pickers and the progress dialog, so each dismiss call acts on whichever was
 * created last.
 */
package com.jaldetra.fundwinbroker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class companyandyear extends AppCompatActivity {
    TextView textViewCname;
    TextView textViewCyear;
    ImageButton imageButtonComp;
    ImageButton imageButtonYear;
    Button buttonSelect;

    /**
     * Holds the most recently created dialog, either a picker from showyeardialog or
     * showcompdialog, or the progress dialog from progressdialog; every dismiss call in this class
     * acts on whatever it holds at that moment.
     */
    Dialog dialog;
    CompAdapter compAdapter;
    YearAdapter yearAdapter;

    /**
     * Full, unfiltered lists behind the two pickers: the picker button handlers clear them, the
     * background tasks append query rows, and the search filters only read them.
     */
    ArrayList<yearlist> yearlistArrayList=new ArrayList<>();
    ArrayList<companylist> companylistArrayList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_companyandyear);
        // On API 23 and up this also starts the permission request when it is missing; the toast
        // reports only the state at this moment, and setup continues either way.
        if (!isStoragePermissionGranted())
        {
            Toast.makeText(companyandyear.this,"STORAGE PERMISSION NOT GIVEN",Toast.LENGTH_LONG).show();
        }
        yearlistArrayList.clear();
        companylistArrayList.clear();
        Window window=getWindow();
        // Clearing the translucent flag and asking the window to draw system bar backgrounds are
        // both needed for setStatusBarColor below to have any effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
        {
            window.setStatusBarColor(Color.parseColor("#ffd500"));
        }
        // The views must be bound before listeners are attached and before FillCombo's
        // onPostExecute writes into the two labels.
        initalizecomp();
        addclicklistner();
        // Runs asynchronously; its onPreExecute shows the progress dialog, and its onPostExecute
        // fills the labels or shows an error toast.
        new FillCombo(companyandyear.this).execute();

    }

    /**
     * Returns true when external storage writes are allowed right now; on API 23 and up with no
     * grant, it starts the system request with request code 1 and returns false at once, without
     * waiting for the user's answer.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Builds the year picker: a dialog sized to 90% of the screen width and 80% of its height, a
     * list bound to yearlistArrayList, a search box that filters it, and a background query that
     * fills it. On a 1080 by 1920 pixel screen, the dialog is 972 by 1536 pixels.
     */
    public void showyeardialog()
    {
        dialog=new Dialog(companyandyear.this);
        dialog.setContentView(R.layout.acdialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        DisplayMetrics displaymetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starts from the dialog window's current attributes, so only the width and height change.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width=(int)(width*0.9f);
        lp.height=(int)(height*0.8f);


        dialog.getWindow().setAttributes(lp);
        dialog.show();
        RecyclerView recyclerViewdialog=dialog.findViewById(R.id.dialogrecycle);
        recyclerViewdialog.setLayoutManager(new LinearLayoutManager(companyandyear.this));
        // The adapter keeps a reference to the shared list, not a copy, so it sees rows added
        // later; the view only redraws when afterTextChanged swaps in a new adapter.
        yearAdapter=new YearAdapter(companyandyear.this, yearlistArrayList);
        EditText editText=dialog.findViewById(R.id.editText2);
        recyclerViewdialog.setAdapter(yearAdapter);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Builds a new list of the years whose text contains the typed text, ignoring
                // case, then replaces the adapter. For example, with entries "2019" and "2020",
                // typing "19" keeps only "2019"; clearing the box brings back the full list.
                ArrayList<yearlist> temp=new ArrayList<>();
                String query=s.toString().toLowerCase();
                for (yearlist it: yearlistArrayList)
                {
                    if (it.yearname.toLowerCase().contains(query))
                        temp.add(it);
                }
                yearAdapter=new YearAdapter(companyandyear.this,temp);
                recyclerViewdialog.setAdapter(yearAdapter);
            }
        });
        // The years are read off the main thread and shown once read.
        new AsyncTask<Integer,Integer,ArrayList<yearlist>>() {
            @Override
            protected ArrayList<yearlist> doInBackground(Integer... integers) {
                // Runs on a worker thread. When no connection is made or the query throws, it
                // returns the rows read so far, which may be none, so the dialog just stays empty.
                // Descending YearCode order puts the newest year first.
                ArrayList<yearlist> rows=new ArrayList<>();
                Connection con=new ConnectionClass().CONN();
                if (con!=null) {
                    try {
                        Statement statement = con.createStatement();
                        String query = "select * from AcYearMaster order by YearCode desc";
                        ResultSet rs = statement.executeQuery(query);
                        while (rs.next()) {
                            yearlist temp = new yearlist();
                            temp.yearname = rs.getString("YearCode");
                            rows.add(temp);

                        }
                    }catch (SQLException e)
                    {
                        e.printStackTrace();
                    } finally {
                        // Closes the connection whether the query succeeds or throws.
                        ConnectionClass.close(con);
                    }
                }
                return rows;
            }

            @Override
            protected void onPostExecute(ArrayList<yearlist> rows) {
                // Runs on the main thread, so the shared list is only ever changed there. The rows
                // are appended, which is why the button handler empties the list before opening
                // the dialog.
                yearlistArrayList.addAll(rows);
                // through the filter typed so far, as a keystroke would
                editText.setText(editText.getText().toString());
            }
        }.execute();
        }

    /**
     * Same sizing, layout and text filter as showyeardialog, but over companylistArrayList; each
     * row shows a company name together with its code.
     */
    public void showcompdialog()
    {
        dialog=new Dialog(companyandyear.this);
        dialog.setContentView(R.layout.acdialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        DisplayMetrics displaymetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width=(int)(width*0.9f);
        lp.height=(int)(height*0.8f);


        dialog.getWindow().setAttributes(lp);
        dialog.show();

        RecyclerView recyclerViewdialog=dialog.findViewById(R.id.dialogrecycle);
        recyclerViewdialog.setLayoutManager(new LinearLayoutManager(companyandyear.this));
        compAdapter=new CompAdapter(companyandyear.this, companylistArrayList);
        EditText editText=dialog.findViewById(R.id.editText2);
        recyclerViewdialog.setAdapter(compAdapter);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Matches the typed text against company names only, ignoring case; codes are not
                // searched.
                ArrayList<companylist> temp=new ArrayList<>();
                String query=s.toString().toLowerCase();
                for (companylist it: companylistArrayList)
                {
                    if (it.c_name.toLowerCase().contains(query))
                        temp.add(it);
                }

                compAdapter=new CompAdapter(companyandyear.this,temp);
                recyclerViewdialog.setAdapter(compAdapter);



            }
        });
        // The companies are read off the main thread and shown once read.
        new AsyncTask<Integer,Integer,ArrayList<companylist>>() {
            @Override
            protected ArrayList<companylist> doInBackground(Integer... integers) {
                ArrayList<companylist> rows=new ArrayList<>();
// Lists every company of universal.userid in ascending code order, so the first row matches
// FillCombo's default company.
String query="select  C_CODE,C_NAME from CompanyInfo where USERID="+universal.userid+" order by C_CODE asc";
                Connection con=new ConnectionClass().CONN();
                if (con!=null){
                    try {
                        Statement statement=con.createStatement();
                        ResultSet rs=statement.executeQuery(query);
                        while (rs.next())
                        {
                            companylist temp=new companylist();
                            temp.c_name=rs.getString("C_NAME");
                            // The code is kept so that a row click can set universal.c_code.
                            temp.c_code=rs.getInt("C_CODE");
                            rows.add(temp);
                        }


                    }catch (SQLException e)
                    {
                        e.printStackTrace();
                    } finally {
                        ConnectionClass.close(con);
                    }

                }
                return rows;
            }

            @Override
            protected void onPostExecute(ArrayList<companylist> rows) {
                // Appends on the main thread; showcompdialog's caller has already emptied this
                // list.
                companylistArrayList.addAll(rows);
                // through the filter typed so far, as a keystroke would
                editText.setText(editText.getText().toString());
            }
        }.execute();


    }
    /**
     * Wires the three buttons. Each picker button empties its list first, because the loading task
     * appends to that list; without the clear, reopening a picker would show every row again.
     */
    private void addclicklistner() {
        imageButtonYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yearlistArrayList.clear();
                showyeardialog();
            }
        });

        imageButtonComp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                companylistArrayList.clear();
                showcompdialog();
            }
        });


        buttonSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads the details of whatever universal.c_code holds at this point: FillCombo's
                // default, or the company picked in the dialog.
                new SelectTask(companyandyear.this).execute();
            }
        });
    }
    /**
     * Must run after setContentView and before addclicklistner, which attaches listeners to these
     * views.
     */
    private void initalizecomp() {
        textViewCname=findViewById(R.id.textView5);
        textViewCyear=findViewById(R.id.textView6);
        imageButtonComp=findViewById(R.id.imageButton2);
        imageButtonYear=findViewById(R.id.imageButton3);
        buttonSelect=findViewById(R.id.button2);

    }
    /**
     * Creates, but does not show, a non-cancelable dialog and stores it in the shared dialog
     * field. The progress layout is set only on API 21 and up, where setView accepts a layout id;
     * older devices get the dialog without it.
     */
    public void progressdialog()
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(companyandyear.this);
        builder.setCancelable(false);
        if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            builder.setView(R.layout.progressdialog);
        }
        dialog=builder.create();
    }

    //Async TASKS
    public class FillCombo extends AsyncTask<Integer,Integer,String>
    {
        /**
         * 1 means the queries ran; it becomes 0 when no connection is made or a query throws, and
         * onPostExecute picks its message from this value.
         */
        Integer errorint=1;
        Activity act;
    public FillCombo(Activity Activity)
    {
    this.act=Activity;

    }

        @Override
        protected String doInBackground(Integer... integers) {
    // TOP 1 with ascending order picks the user's lowest C_CODE as the default company.
    String query="select TOP 1 C_CODE,C_NAME from CompanyInfo where USERID="+universal.userid+" order by C_CODE asc";
            Connection con=new ConnectionClass().CONN();
            //fill company name and pcode
            if (con!=null)
            {
                // a company chosen earlier must not count for this user
                universal.c_code=0;
                try {
                    Statement statement =con.createStatement();
                    ResultSet rs=statement.executeQuery(query);
                    // Loops at most once because of TOP 1. With no row, c_code stays 0, which
                    // onPostExecute reports as the user having no companies.
                    while (rs.next())
                    {
                        universal.c_code=rs.getInt("C_CODE");
                        universal.cname=rs.getString("c_name");
                    }
// The latest YearCode becomes the default year; if the table has no rows, universal.yearcode keeps
// its earlier value.
String query2="select TOP 1 * from AcYearMaster order by YearCode desc";
                    Statement statement1=con.createStatement();
                    ResultSet rs1=statement1.executeQuery(query2);
                    while (rs1.next())
                    {
                        universal.yearcode=rs1.getString("YearCode");
                    }

                } catch (SQLException e)
                {
                    errorint=0;
                    e.printStackTrace();
                } finally {
                    ConnectionClass.close(con);
                }

        }
            else
                errorint=0;

        // The result is unused; outcomes travel through errorint and the universal fields.
        return null;
        }

        @Override
        protected void onPostExecute(String s) {
        // Three outcomes: a connection or query failure; queries that ran but found no company, so
        // c_code is still 0; or success, where the defaults fill the two labels.
        if (errorint==0)
        {
            // Restyles the default toast view's background and its message TextView's size and
            // color, then places the toast bottom-centre, offset 30 pixels from the bottom edge.
            // The same styling is repeated for each error toast.
            Toast toast=Toast.makeText(act,"Could Not Connect to Server",Toast.LENGTH_SHORT);
            View view=toast.getView();
            view.setBackgroundColor(Color.parseColor("#d86868"));
            TextView textView=toast.getView().findViewById(android.R.id.message);
            textView.setTextSize(16);
            textView.setTextColor(Color.WHITE);
            toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,30);
            toast.show();
        }
        else
        {
            if (universal.c_code==0)
            {
                Toast toast=Toast.makeText(act,"NO COMPANIES YET. CONTACT ADMIN",Toast.LENGTH_SHORT);
                View view=toast.getView();
                view.setBackgroundColor(Color.parseColor("#d86868"));
                TextView textView=toast.getView().findViewById(android.R.id.message);
                textView.setTextSize(16);
                textView.setTextColor(Color.WHITE);
                toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,30);
                toast.show();
            }
            else
            {
                textViewCname.setText(universal.cname);
                textViewCyear.setText(universal.yearcode);

        }


        }
            // Dismisses whatever the shared field holds now; that is the progress dialog unless a
            // picker was opened while this task ran.
            dialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground. It creates the progress dialog in the
            // shared field and shows it, so the dismiss in onPostExecute has a dialog to close.
            companyandyear.this.progressdialog();
            dialog.show();
        }
    }
    /**
     * Copies every detail of the company in universal.c_code into universal's static fields, then
     * opens the next screen. It uses the same error flag, toast styling and progress dialog as
     * FillCombo.
     */
    public class SelectTask extends AsyncTask<Integer,Integer,String>
    {
        Integer errorint=1;
        Activity act;
        public SelectTask(Activity act)
        {

            this.act=act;
        }

        @Override
        protected String doInBackground(Integer... integers) {
            // Selects by the chosen code. When no row matches, every universal field keeps its
            // previous value, including the built-in defaults.
            String query="select  * from CompanyInfo where C_CODE="+universal.c_code;
            Connection con=new ConnectionClass().CONN();
            if (con!=null)
            {
                Statement statement;
                try {
                    statement=con.createStatement();
                    ResultSet rs=statement.executeQuery(query);
                    while (rs.next())
                    {
                        universal.SignImg=rs.getString("Auth_Sign");
                        universal.cname=rs.getString("c_name");
                        universal.add1=rs.getString("c_address1");
                        universal.add2=rs.getString("c_address2");
                        universal.add3=rs.getString("c_address3");
                        universal.pcity=rs.getString("C_CITY");
                        universal.foot=rs.getString("C_HEADER1");
                        universal.phone=rs.getString("C_PHONEOFFICE");
                        universal.email=rs.getString("C_EMAIL");
                        universal.pstate=rs.getString("CSTATENAME");
                        // Joins the two footer lines with a newline; a null column turns into the
                        // text "null" through string concatenation.
                        universal.conditions=rs.getString("FOOT1")+"\n"+rs.getString("FOOT2");
                        universal.BankName=rs.getString("BankName");
                        universal.AcName=rs.getString("ACNAME");
                        universal.AcNO=rs.getString("ACNO");
                        universal.ifsc=rs.getString("IFSC");
                        universal.cpan=rs.getString("PAN");
                    }
                } catch (SQLException e) {
                    errorint=0;
                    e.printStackTrace();
                } finally {
                    ConnectionClass.close(con);
                }


            }
            else{
                errorint=0;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (errorint==0)
            {
                Toast toast=Toast.makeText(act,"Could Not Connect to Server",Toast.LENGTH_SHORT);
                View view=toast.getView();
                view.setBackgroundColor(Color.parseColor("#d86868"));
                TextView textView=toast.getView().findViewById(android.R.id.message);
                textView.setTextSize(16);
                textView.setTextColor(Color.WHITE);
                toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,30);
                toast.show();
            }
            else{

                // Moves on only when the query ran. finish removes this screen, so pressing Back
                // does not return to it.
                startActivity(new Intent(companyandyear.this,Main2Activity.class));
                companyandyear.this.finish();
            }
  // Runs in both branches, closing the progress dialog shown in onPreExecute.
  dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            companyandyear.this.progressdialog();
            dialog.show();
        }
    }
    //Async TASKS ENDED

    class companylist
    {
        /**
         * Shown in each company row, then parsed back from that row's text into universal.c_code
         * on click.
         */
        int c_code;
        String c_name;

    }

    class yearlist
    {
        /**
         * YearCode text, shown as is and stored unchanged in universal.yearcode when picked.
         */
        String yearname;
    }
    //RECYCLER VIEW ADAPTERS
   public class YearAdapter extends RecyclerView.Adapter<YearAdapter.myholder>
    {
        private Activity act;
        private ArrayList<yearlist> mylist;

        public YearAdapter(Activity act, ArrayList<yearlist> mylist) {
            this.act = act;
            this.mylist = mylist;
        }

        @NonNull
        @Override
        public YearAdapter.myholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Both adapters inflate the same row layout; the year adapter never sets the code
            // field.
            View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.itemdialoginf,viewGroup,false);
            return new YearAdapter.myholder(view);

        }

        @Override
        public void onBindViewHolder(@NonNull YearAdapter.myholder myholder, int i) {
            myholder.itemname.setText(mylist.get(i).yearname);
        }

        @Override
        public int getItemCount() {
            // Counts the list this adapter was built with, either the full list or a filtered
            // copy.
            return mylist.size();
        }

        class myholder extends RecyclerView.ViewHolder
        {

            TextView itemname;
            TextView pd_code;
            public myholder(@NonNull View itemView) {
                super(itemView);

                itemname=itemView.findViewById(R.id.textView12);
                pd_code=itemView.findViewById(R.id.textViewpcode);
                // Attached once per holder. It reads the row's current text at click time, so it
                // stays correct after the holder is rebound to another row.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Updates both the label and universal.yearcode, then closes the shared
                        // dialog.
                        textViewCyear.setText(itemname.getText().toString());
                        universal.yearcode=itemname.getText().toString();
                        dialog.dismiss();

                    }
                });


            }







        }
    }

    /**
     * Mirrors YearAdapter for companies, and also binds each company's code so a click can recover
     * it.
     */
    public  class CompAdapter extends RecyclerView.Adapter<CompAdapter.myholder>
    {
        private Activity act;
        private ArrayList<companylist> mylist;

        public CompAdapter(Activity act, ArrayList<companylist> mylist) {
            this.act = act;
            this.mylist = mylist;
        }

        @NonNull
        @Override
        public CompAdapter.myholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.itemdialoginf,viewGroup,false);
            return new CompAdapter.myholder(view);

        }

        @Override
        public void onBindViewHolder(@NonNull CompAdapter.myholder myholder, int i) {
            myholder.itemname.setText(mylist.get(i).c_name);
            // The code travels through the row as text and is parsed back to an int on click, for
            // example 12 becomes "12" and then 12 again.
            myholder.pd_code.setText(Integer.toString(mylist.get(i).c_code));
        }

        @Override
        public int getItemCount() {
            return mylist.size();
        }

        class myholder extends RecyclerView.ViewHolder
        {

            TextView itemname;
            TextView pd_code;
            public myholder(@NonNull View itemView) {
                super(itemView);

                itemname=itemView.findViewById(R.id.textView12);
                pd_code=itemView.findViewById(R.id.textViewpcode);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        textViewCname.setText(itemname.getText().toString());
                        // Only the code goes to universal here; universal.cname is filled later by
                        // SelectTask from the database row.
                        universal.c_code=Integer.parseInt(pd_code.getText().toString());
                        dialog.dismiss();

                    }
                });


            }

        }
    }
    //RECYCLER VIEW ADAPTERS



}
