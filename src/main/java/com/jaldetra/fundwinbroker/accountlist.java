/*
 * Shows the signed-in user's accounts with their balances in a list that can be filtered by name,
 * and offers actions for each account. onCreate binds the views, attaches the search watcher and
 * starts AllTask. AllTask reads rows on a background thread and moves them into accountsArrayList
 * in onPostExecute; setting the search text again then rebuilds the adapter through the watcher.
 * The scroll listener raises or lowers the app bar and records this in the elevation flag, which
 * AllTask.onPreExecute reads to choose the spinner background. Tapping a row opens a bottom sheet
 * that edits the account, opens its ledger or shares its details as text.
 */
package com.jaldetra.fundwinbroker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.futuremind.recyclerviewfastscroll.SectionTitleProvider;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class accountlist extends AppCompatActivity {

    FloatingActionButton floatingActionButton;
    RecyclerView recyclerView;
    AppBarLayout appBarLayout;
    AccListAdapter accListAdapter;
    ImageView search,closesearch,backtohead,backimg;
    LinearLayout heading,searchhead;
    LinearLayoutManager linearLayoutManager;
    EditText searchtext;
    Toolbar toolbar;
    /**
     * Whether the app bar is raised. It is changed only on API 21 and newer, so on older devices
     * it stays false and the spinner always gets the grey background.
     */
    Boolean elevation = false;
    ProgressBar progressBar;
    FastScroller fastScroller;
    /**
     * Master list of every loaded account. The search watcher filters copies and never removes
     * from it; it is cleared in onRestart and refilled only by AllTask's posted refresh, always on
     * the main thread.
     */
    ArrayList<accounts> accountsArrayList = new ArrayList<>();
    /**
     * Set true at the first finger drag and never reset, so scroll events that come before any
     * drag (for example from layout) leave the app bar alone.
     */
    boolean isUserScrolling ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountlist);

        Window window = getWindow();
        // Clearing translucent status and drawing system bar backgrounds lets the status bar
        // colour below take effect; setStatusBarColor exists only from API 21.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.parseColor("#fdb31e"));
        }

        // Must run first, because setclicklistner, the fast scroller call and the watcher below
        // all use the views it looks up.
        initializecomp();
        setclicklistner();

        fastScroller.setRecyclerView(recyclerView);

        searchtext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the field holds text, so the watcher
                // hides it again once the field is emptied by any path.
                if (s.length()>0)
                {
                    closesearch.setVisibility(View.VISIBLE);
                }
                else
                {
                    closesearch.setVisibility(View.INVISIBLE);
                }
                // Filters by copying the full list and removing rows that do not match, so
                // accountsArrayList itself never changes and an empty field keeps every row.
                // Matching is a case-insensitive substring test on p_name: "ra" keeps "Raj
                // Traders" and drops "Mohan".
                ArrayList<accounts> a = new ArrayList<accounts>(accountsArrayList);
                for (accounts current_item : accountsArrayList) {
                    if (!current_item.p_name.toLowerCase().contains(s.toString().toLowerCase())) {
                        a.remove(current_item);
                    }
                }
                // A new adapter is built on every change instead of updating the old one, and the
                // fast scroller is attached again after the swap. onPostExecute also reaches this
                // path by setting the text again.
                accListAdapter = new AccListAdapter(accountlist.this, a);
                recyclerView.setAdapter(accListAdapter);
                fastScroller.setRecyclerView(recyclerView);
            }
        });

        // Loads accounts off the main thread and fills accountsArrayList, which onPostExecute
        // shows through the search text.
        new AllTask(this).execute();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
             @Override
             public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                 super.onScrollStateChanged(recyclerView, newState);

                 // Only a finger drag arms the elevation handling; fling and idle states leave the
                 // flag as it is.
                 if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                     isUserScrolling = true;
                 }
             }
             @Override
             public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                 super.onScrolled(recyclerView, dx, dy);

                 if (isUserScrolling) {
                     // Scrolling down (dy > 0) raises the bar to 10 on API 21 and newer; below
                     // that, downward scrolls change nothing.
                     if (dy > 0) {
                         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                             elevation = true;
                             appBarLayout.setElevation(10.0f);
                             toolbar.setBackgroundColor(Color.parseColor("#FAFAFB"));
                         }
                     } else {
                         // at the top of the list: drop the app bar elevation
                         if (!recyclerView.canScrollVertically(-1)) {
                             ViewCompat.setElevation(appBarLayout, 0);
                             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                 elevation = false;
                                 appBarLayout.setElevation(0.0f);
                                 toolbar.setBackgroundColor(Color.parseColor("#FAFAFB"));
                             }
                         } else {
                             // Scrolling up while rows remain above keeps the bar raised.
                             // ViewCompat covers every API level, and the platform call also
                             // updates the flag on 21 and newer.
                             ViewCompat.setElevation(appBarLayout, 10.0f);
                             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                 elevation = true;
                                 appBarLayout.setElevation(10.0f);
                                 toolbar.setBackgroundColor(Color.parseColor("#FAFAFB"));
                             }
                         }
                     }
                 }
             }
         }
        );
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Returning to this screen reloads from the database; the reload's rows replace the old
        // ones when it ends.
        accountsArrayList.clear();
        new AllTask(this).execute();
    }

    /**
     * Wires the header controls. Opening search and going back swap the heading and the search
     * bar, so only one of the two is shown at a time.
     */
    private void setclicklistner() {

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                heading.setVisibility(View.GONE);
                searchhead.setVisibility(View.VISIBLE);
                // The clear button starts hidden; the watcher shows it once text is typed.
                closesearch.setVisibility(View.INVISIBLE);
                searchtext.setEnabled(true);
                searchtext.requestFocus();
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is requested after focus moves to the field, so the user can type
                // at once.
                im.showSoftInput(searchtext, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(accountlist.this, AddEditAccount.class);
                startActivity(intent);
            }
        });
        closesearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the field runs the watcher, which restores the full list and hides this
                // button.
                searchtext.setText("");
            }
        });
        backtohead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                heading.setVisibility(View.VISIBLE);
                searchhead.setVisibility(View.GONE);
                hideSoftKeyboard(accountlist.this,view);
                // Clearing the text last makes the watcher rebuild the adapter with every account,
                // so leaving search shows the full list again.
                searchtext.setText("");
            }
        });
        backimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen closes 250 ms after the tap, not at once; each tap posts its own
                // finish().
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 250);
            }
        });
    }

    /**
     * Loads the current user's accounts with their balances. Rows are read into the task's own
     * list in doInBackground; onPostExecute puts them in accountsArrayList and refreshes the view.
     */
    public class AllTask extends AsyncTask<Integer, Integer, String> {

        /**
         * Used only as the context of the error toast.
         */
        Activity act;
        /**
         * 1 means success. Any exception in doInBackground sets it to 0 so onPostExecute shows the
         * toast; rows read before the failure are still kept and shown.
         */
        Integer errorint = 1;
        /**
         * Written only on the background thread and read only in the runnable posted from
         * onPostExecute, so the shared list is touched only on the main thread.
         */
        ArrayList<accounts> rows = new ArrayList<>();

        /**
         * Turns null text columns into "" so the adapter can call setText, and toUpperCase on
         * State, without null checks.
         */
        public boolean isNullOrEmpty(String str) {
            return str == null || str.isEmpty();
        }

        public AllTask(Activity act) {
            this.act = act;
        }

        @Override
        protected String doInBackground(Integer... strings) {

            // If CONN() returns null, prepareStatement throws and the generic catch below absorbs
            // it. The list stays empty and onPostExecute still runs and shows the error.
            Connection conn = new ConnectionClass().CONN();

            try {

                // The inner UNION sums credits per CREDITCODE and debits per DEBITCODE from
                // TrnMaster, so a code can appear twice. The FULL OUTER JOIN to AccountMaster,
                // grouped by account, folds these into one debit and one credit total, and isnull
                // turns missing sums into 0. The outer join back to AccountMaster adds the contact
                // columns and keeps only the current user's accounts, sorted by name. diff is
                // debit minus credit: debit 1500 and credit 400 give 1100.
                String query1 = "select AccountMaster.p_statename,AccountMaster.p_gstin,AccountMaster.p_licno,AccountMaster.p_PhoneMobile," +
                        "Accountmaster.p_addhindi,AccountMaster.p_city,final.pname,final.pcode,final.ccode,final.debit,final.credit ,final.debit-final.credit as diff from\n" +
                        "(select accountmaster.p_name as pname,AccountMaster.P_code as pcode,ab.creditcode as ccode,  isnull(sum(ab.debit),0) as debit,isnull(sum(ab.credit),0) as credit   " +
                        "from (Select creditcode,sum(cramt)as credit,null as debit from TrnMaster t " +
                        "group by CREDITCODE  UNION Select DEBITCODE,null as credit,sum(DRAMT)from TrnMaster group by DEBITCODE) ab  " +
                        "FULL OUTER JOIN AccountMaster  on ab.CREDITCODE = AccountMaster.P_code group by accountmaster.p_name,AccountMaster.P_code,CREDITCODE )final " +
                        "inner join AccountMaster on AccountMaster.P_code = final.pcode where AccountMaster.userid = ? order by final.pname";

                PreparedStatement statement = conn.prepareStatement(query1);
                // The user id is bound as a string parameter, not pasted into the SQL text.
                statement.setString(1, String.valueOf(universal.userid));
                ResultSet resultSet = statement.executeQuery();


                while (resultSet.next()) {

                    accounts acc = new accounts();

                    // pname comes from the aggregated subquery; the other text columns come from
                    // the joined AccountMaster row.
                    acc.p_name = resultSet.getString("pname");
                    acc.State = resultSet.getString("p_statename");
                    if(isNullOrEmpty(acc.State))
                    {
                        acc.State = "";
                    }
                    acc.address = resultSet.getString("p_Addhindi");
                    if(isNullOrEmpty(acc.address))
                    {
                        acc.address = "";
                    }
                    acc.licno = resultSet.getString("p_licno");
                    if(isNullOrEmpty(acc.licno))
                    {
                        acc.licno = "";
                    }
                    acc.gstin = resultSet.getString("p_gstin");
                    if(isNullOrEmpty(acc.gstin))
                    {
                        acc.gstin = "";
                    }
                    acc.city= resultSet.getString("p_city");
                    if(isNullOrEmpty(acc.city))
                    {
                        acc.city = "";
                    }
                    // getInt gives 0 for a SQL NULL, so p_code is never null and the adapter can
                    // call toString on it.
                    acc.p_code = resultSet.getInt("pcode");
                    acc.Number = resultSet.getString("p_PhoneMobile");
                    if(isNullOrEmpty(acc.Number))
                    {
                        acc.Number = "";
                    }
                    // getDouble also yields 0 for NULL; a positive balance means debits exceed
                    // credits.
                    acc.balance = resultSet.getDouble("diff");

                    rows.add(acc);
                }

            } catch (SQLException throwables) {
                errorint = 0;
                throwables.printStackTrace();
            } catch (Exception e) {
                errorint = 0;
                e.printStackTrace();
            } finally {
                // The connection is closed whether the query succeeds or fails.
                ConnectionClass.close(conn);
            }

            // The return value is not used; onPostExecute reads rows and errorint instead.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Refreshes 500 ms after loading ends. Setting the search text again shows the
            // reloaded list through it, as a keystroke would, then the spinner hides.
            if (errorint == 0) {
                Toast.makeText(act, "Could Not Connect to Server", Toast.LENGTH_SHORT).show();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Clearing and then adding replaces the master list in place, so an adapter
                    // that still holds accountsArrayList itself, like the first one from
                    // initializecomp, also sees the new rows.
                    accountsArrayList.clear();
                    accountsArrayList.addAll(rows);
                    searchtext.setText(searchtext.getText().toString());
                    // Puts the cursor back after the last character once the text is set again.
                    searchtext.setSelection(searchtext.length());
                    progressBar.setVisibility(View.GONE);
                }
            }, 500);
        }

        @Override
        protected void onPreExecute() {
            // The spinner background follows the bar state: white when the bar is raised, light
            // grey when it is flat.
            if(elevation)
            {
                progressBar.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            else
            {
                progressBar.setBackgroundColor(Color.parseColor("#f0f2f4"));
            }
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The first adapter holds accountsArrayList by reference, not a copy. Rows loaded by the
     * background task appear once onPostExecute applies the search text.
     */
    public void initializecomp() {
        floatingActionButton = findViewById(R.id.floatingActionButton2);
        search = findViewById(R.id.imageView6);
        closesearch  = findViewById(R.id.imageViewclose);
        backtohead = findViewById(R.id.imageViewback);
        heading = findViewById(R.id.heading);
        searchhead = findViewById(R.id.searchhead);
        appBarLayout = findViewById(R.id.appbarmain);
        backimg = findViewById(R.id.imageView2);
        progressBar = findViewById(R.id.progressBar);

        searchtext = findViewById(R.id.editText3);

        toolbar = findViewById(R.id.toolbar);

        recyclerView = findViewById(R.id.recycleSaleList);

        linearLayoutManager = new LinearLayoutManager(accountlist.this);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The list is already empty on first creation; clearing covers a repeated call.
        accountsArrayList.clear();
        accListAdapter = new AccListAdapter(accountlist.this, accountsArrayList);
        recyclerView.setAdapter(accListAdapter);

        // Looked up here but attached to the RecyclerView in onCreate.
        fastScroller = findViewById(R.id.fastscroll);

    }

    /**
     * One account row. AllTask sets every String field except p_name to "" instead of null, and
     * always sets balance and p_code from the query.
     */
    class accounts {
        String p_name;
        String State;
        String address;
        String gstin;
        String licno;
        String Number;

        Double balance;
        String city;
        Integer p_code;
    }

    /**
     * Shows whatever list it is given, either the master list or a filtered copy, and supplies the
     * fast scroller's section labels.
     */
    public class AccListAdapter extends RecyclerView.Adapter<AccListAdapter.myholder> implements SectionTitleProvider {
        private ArrayList<accounts> mylist;
        private Activity act;

        public AccListAdapter(Activity act, ArrayList<accounts> mylist) {
            this.act = act;
            this.mylist = mylist;
        }

        @Override
        public String getSectionTitle(int position) {
            // The label is the first character of the name as stored: "Raj Traders" gives "R", and
            // lower-case names give lower-case labels.
            return mylist.get(position).p_name.substring(0, 1);
        }

        @NonNull
        @Override
        public myholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.accountinflate, parent, false);
            return new myholder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull myholder holder, int position) {
            DecimalFormat f;
            // Two fixed decimals and no grouping: 1100.0 prints "1100.00" and -2534.5 prints
            // "-2534.50".
            f = new DecimalFormat("####0.00");

            holder.p_add.setText(mylist.get(position).address);
            holder.p_name.setText(mylist.get(position).p_name);
            holder.p_city.setText(mylist.get(position).city);
            holder.p_number.setText(mylist.get(position).Number);
            holder.gstintxt.setText(mylist.get(position).gstin);
            holder.licno.setText(mylist.get(position).licno);
            // The row's actions parse this text back into an int, so it must remain a plain
            // integer string.
            holder.pcode.setText(mylist.get(position).p_code.toString());
            holder.statetxt.setText(mylist.get(position).State.toUpperCase());
            holder.balance.setText(f.format(mylist.get(position).balance));

        }

        @Override
        public int getItemCount() {
            return mylist.size();
        }

        class myholder extends RecyclerView.ViewHolder {
            TextView p_name, p_add, p_city,p_number,pcode,gstintxt,licno,statetxt,balance;

            public myholder(@NonNull View itemView) {
                super(itemView);
                p_name = itemView.findViewById(R.id.textView2);
                p_add = itemView.findViewById(R.id.textView3);
                p_city = itemView.findViewById(R.id.textView4);
                p_number = itemView.findViewById(R.id.textViewphone);
                pcode = itemView.findViewById(R.id.textView20);
                gstintxt = itemView.findViewById(R.id.textView41);
                licno = itemView.findViewById(R.id.textView42);
                statetxt = itemView.findViewById(R.id.textView43);
                balance = itemView.findViewById(R.id.textViewbalance);

                // The click reads the holder's TextViews, not the list, so the actions use
                // whichever row is bound to this holder when it is tapped.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The bottom sheet opens 200 ms after the tap.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog (accountlist.this);
                                View  sheetView = getLayoutInflater().inflate(R.layout.bottomaccount, null);
                                mBottomSheetDialog.setContentView(sheetView);
                                mBottomSheetDialog.show();

                                LinearLayout bt1 = mBottomSheetDialog.findViewById(R.id.fragment_history_bottom_sheet_details);
                                bt1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view2) {
                                        Intent intent = new Intent(accountlist.this, AddEditAccount.class);
                                        // The edit screen gets the account code as an int extra
                                        // named "pcode".
                                        intent.putExtra("pcode",Integer.parseInt(pcode.getText().toString()));
                                        startActivity(intent);
                                        mBottomSheetDialog.dismiss();
                                    }
                                });

                                LinearLayout bt2 = mBottomSheetDialog.findViewById(R.id.fragment_history_bottom_sheet_account);
                                bt2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view2) {
                                        // The ledger gets the code plus the shown name and city;
                                        // each action dismisses the sheet after starting its
                                        // screen.
                                        Intent intent = new Intent(accountlist.this, ContractLedger.class);
                                        intent.putExtra("pcode",Integer.parseInt(pcode.getText().toString()));
                                        intent.putExtra("pname",p_name.getText().toString());
                                        intent.putExtra("pcity",p_city.getText().toString());
                                        startActivity(intent);
                                        mBottomSheetDialog.dismiss();
                                    }
                                });

                                LinearLayout bt3 = mBottomSheetDialog.findViewById(R.id.fragment_history_bottom_sheet_whatsapp);
                                bt3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view2) {
                                        // Builds a plain-text card from the row's shown fields,
                                        // ends it with universal.cname and universal.pcity, and
                                        // lets the user pick the target app through a chooser.
                                        Intent intent3 = new Intent(Intent.ACTION_SEND);
                                        intent3.setType("text/plain");
                                        intent3.putExtra(Intent.EXTRA_TEXT, p_name.getText().toString()+"\n"+p_add.getText().toString()+"\n"+p_city.getText().toString()
                                        +"\n"+statetxt.getText().toString()+"\nGSTIN. "+ gstintxt.getText().toString()+"\nL NO. "+licno.getText().toString()+"\nMOB. "+p_number.getText().toString()+"\n"+universal.cname+", "+universal.pcity);
                                        startActivity(Intent.createChooser(intent3, "Share..."));
                                        mBottomSheetDialog.dismiss();
                                    }
                                });
                            }
                        }, 200);
                    }
                });
            }
        }
    }

    /**
     * Static, so it needs the Activity passed in to reach the input method service; it hides the
     * keyboard using the view's application window token.
     */
    public static void hideSoftKeyboard(Activity activity,View view) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }
}
