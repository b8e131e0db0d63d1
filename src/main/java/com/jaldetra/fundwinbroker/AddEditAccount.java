/*
 * Lets the user create a new account or edit an existing one, reading and writing the
 * AccountMaster table over JDBC from AsyncTask workers. When the screen is started with extras,
 * the "pcode" value picks the row. asyncTaskLoad fills the form from that row, and asyncTaskSave
 * later runs an UPDATE on it. Without extras, fixed default group and category codes are used and
 * the save runs an INSERT. Group and category are chosen in two dialogs whose lists come from
 * asyncTaskGroup and asyncTaskNature and can be filtered by typing. The chosen codes are kept in
 * activity fields, while state, GSTIN, opening balance and the debit/credit switch are shared
 * through PlaceholderFragment's static fields.
 */
package com.jaldetra.fundwinbroker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class AddEditAccount extends AppCompatActivity {
    ImageView save,imageViewBack;
    EditText editTextLicNo;
    EditText p_name,p_address,p_city,p_phone;
    /**
     * Backing lists for the two picker dialogs. Each is cleared when its dialog opens and refilled
     * by its loader task in onPostExecute, and every filter pass starts from the full list held
     * here.
     */
    ArrayList<natureaccount> natureaccountArrayList=new ArrayList<>();
    ArrayList<accountgroup>accountgroupArrayList=new ArrayList<>();
    /**
     * Replaced each time a picker opens; the row click handlers dismiss whichever instance is
     * stored here at that moment.
     */
    Dialog groupdialog;
    Dialog naturedialog;
    /**
     * Show the chosen group and category names; their text is also saved as groupnameprint and
     * CATNAMEPRINT.
     */
    TextView AccGroupName,AccNatureName;
    EditText AccGroupfiltername,AccNaturefiltername;
    /**
     * Shared by both pickers: it is reassigned to the list of whichever dialog opened last, and
     * the filter listeners install their new adapter on it.
     */
    RecyclerView dialogrecycle;
    AccGroupDialogAdapter accDialogAdapter;
    AccNatureDialogAdapter accNatureDialogAdapter;
    /**
     * Codes bound by the save. They come from the defaults in onCreate for a new account, from the
     * loaded row when editing, or from a tapped dialog row.
     */
    Integer AccGroupCode,AccNatureCOde;
    /**
     * Key of the account being edited; it stays null for a new account, which makes asyncTaskSave
     * insert instead of update.
     */
    Integer pcodeintent;
    /**
     * Binds views and listeners before the pager is built, then either starts loading the account
     * named by the extras or sets new-account defaults.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_account);
        // Any extras at all mean edit mode; getInt returns 0 when the "pcode" key is absent, so
        // the load would then look up p_code 0.
        Bundle bundle=getIntent().getExtras();
        initializecomp();
        setonclicklistner();
        // Turns off status bar translucency and lets the window draw the bar background; the color
        // itself can only be set from API 21, hence the version check.
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.parseColor("#ffb61f"));
        }
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
        ViewPager mViewPager = findViewById(R.id.view_pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(mViewPager);
        // Keeps pages up to two away from the current one alive, so the views that load and save
        // reach through PlaceholderFragment's static fields are not destroyed when the user
        // switches tabs.
        mViewPager.setOffscreenPageLimit(2);
        // Switching to page 1 and straight back leaves the first tab showing.
        mViewPager.setCurrentItem(1);
        mViewPager.setCurrentItem(0);
        if(bundle!=null){
            pcodeintent=bundle.getInt("pcode");
            // Runs asynchronously; the form is filled only in asyncTaskLoad.onPostExecute, so
            // until then the fields stay empty.
            new asyncTaskLoad(this).execute();
        }else {
            // Defaults for a new account; they are saved unless the user picks another group or
            // category in a dialog.
            AccGroupCode=8;
            AccNatureCOde=4;
            // A static field outlives this activity, so it is cleared here; that makes the save
            // button demand a state choice for every new account.
            PlaceholderFragment.codeState=null;
        }
    }

    public void setonclicklistner(){
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null state code blocks the save. In edit mode the load sets it from the row,
                // and for a new account the user has to choose a state first.
                if(PlaceholderFragment.codeState==null){
                    Toast.makeText(AddEditAccount.this,"PLEASE CHOOSE STATE", Toast.LENGTH_LONG).show();

                }else {
                    new asyncTaskSave(AddEditAccount.this).execute();
                }
            }
        });
        // Opens the group picker 150 ms after the tap, using a Handler bound to the main thread
        // this click runs on.
        LinearLayout LinearGroup = findViewById(R.id.LinearGroup);
        LinearGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int delay = 150;
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Emptied before the dialog is built so a reopened picker does not show
                        // the previous load twice; asyncTaskGroup adds the fresh rows later.
                        accountgroupArrayList.clear();
                        groupdialog = new Dialog(AddEditAccount.this);
                        groupdialog.setContentView(R.layout.accountdialog);
                        groupdialog.setCanceledOnTouchOutside(true);
                        groupdialog.setCancelable(true);
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int dialogWindowWidth = metrics.widthPixels;
                        int dialogWindowHeight = metrics.heightPixels;
                        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                        layoutParams.copyFrom(groupdialog.getWindow().getAttributes());
                        // The dialog takes 90% of screen width and 80% of height. On a 1080 x 1920
                        // display that is 972 x 1536 pixels, with the cast dropping any fraction.
                        layoutParams.width = (int) (dialogWindowWidth * 0.9f);
                        layoutParams.height = (int) (dialogWindowHeight * 0.8f);
                        groupdialog.getWindow().setAttributes(layoutParams);
                        groupdialog.show();
                        dialogrecycle = groupdialog.findViewById(R.id.accountdialogrecycle);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AddEditAccount.this);
                        dialogrecycle.setLayoutManager(linearLayoutManager);
                        // The adapter starts on the still-empty backing list; the task's
                        // notifyDataSetChanged then makes the loaded rows appear.
                        accDialogAdapter = new AccGroupDialogAdapter(AddEditAccount.this,accountgroupArrayList);
                        dialogrecycle.setAdapter(accDialogAdapter);
                        AccGroupfiltername = groupdialog.findViewById(R.id.editText);
                        // Started before the watcher is attached. Its onPreExecute disables the
                        // filter field until the rows arrive, so typing cannot filter a
                        // half-loaded list.
                        new asyncTaskGroup(AddEditAccount.this).execute();
                        AccGroupfiltername.addTextChangedListener(new TextWatcher() {

                            public void afterTextChanged(Editable s) {
                                // Filters by copying the full list and removing each group whose
                                // name does not contain the typed text, ignoring case. Typing
                                // "cash" keeps "Cash In Hand" and drops "Bank", and an empty text
                                // keeps every row.
                                ArrayList<accountgroup> filterednames = new ArrayList<>(accountgroupArrayList);
                                // for loop to filter out original data
                                for (accountgroup names : accountgroupArrayList) {
                                    if (!names.acGroupName.toLowerCase().contains(s.toString().toLowerCase())) {
                                        // remove(Object) matches by equals, which accountgroup
                                        // does not override, so only the instance being visited is
                                        // removed even when two groups share a name.
                                        filterednames.remove(names);
                                    }
                                }
                                // set new filtered list in Adapter
                                accDialogAdapter = new AccGroupDialogAdapter(AddEditAccount.this,filterednames);
                                // A new adapter is built on each change and the backing list is
                                // never altered, so clearing the text brings back all rows.
                                dialogrecycle.setAdapter(accDialogAdapter);
                            }

                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }
                        });
                    }
                }, delay);

            }
        });

        // Same flow as the group picker, but for account categories, with its own backing list,
        // dialog, adapter and loader task.
        LinearLayout layoutNature = findViewById(R.id.LinearNature);
        layoutNature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int delay = 150;
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        natureaccountArrayList.clear();
                        naturedialog = new Dialog(AddEditAccount.this);
                        naturedialog.setContentView(R.layout.accountdialog);
                        naturedialog.setCanceledOnTouchOutside(true);
                        naturedialog.setCancelable(true);
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int dialogWindowWidth = metrics.widthPixels;
                        int dialogWindowHeight = metrics.heightPixels;
                        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                        layoutParams.copyFrom(naturedialog.getWindow().getAttributes());
                        layoutParams.width = (int) (dialogWindowWidth * 0.9f);
                        layoutParams.height = (int) (dialogWindowHeight * 0.8f);
                        naturedialog.getWindow().setAttributes(layoutParams);
                        naturedialog.show();
                        dialogrecycle = naturedialog.findViewById(R.id.accountdialogrecycle);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AddEditAccount.this);
                        dialogrecycle.setLayoutManager(linearLayoutManager);
                        accNatureDialogAdapter = new AccNatureDialogAdapter(AddEditAccount.this,natureaccountArrayList);
                        dialogrecycle.setAdapter(accNatureDialogAdapter);
                        AccNaturefiltername = naturedialog.findViewById(R.id.editText);
                        new asyncTaskNature(AddEditAccount.this).execute();
                        AccNaturefiltername.addTextChangedListener(new TextWatcher() {

                            public void afterTextChanged(Editable s) {
                                ArrayList<natureaccount> filterednames = new ArrayList<>(natureaccountArrayList);

                                // for loop to filter out original data
                                for (natureaccount names : natureaccountArrayList) {
                                    // Same case-insensitive substring test, applied to the
                                    // category name; the copy is trimmed while the full list is
                                    // iterated.
                                    if (!names.AcCat_Name.toLowerCase().contains(s.toString().toLowerCase())) {
                                        filterednames.remove(names);
                                    }
                                }

                                // set new filtered list in Adapter
                                accNatureDialogAdapter = new AccNatureDialogAdapter(AddEditAccount.this,filterednames);
                                dialogrecycle.setAdapter(accNatureDialogAdapter);
                            }

                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }
                        });
                    }
                }, delay);

            }
        });

    }

    /**
     * Binds the form views by id. It must run before setonclicklistner and before any task touches
     * these fields.
     */
    public void initializecomp(){
        AccGroupName = findViewById(R.id.textView52);
        AccNatureName = findViewById(R.id.textView53);
        save=findViewById(R.id.imageView3);
        p_name=findViewById(R.id.editText10);
        p_address=findViewById(R.id.editText11);
        p_city=findViewById(R.id.editText12);
        p_phone=findViewById(R.id.editText13);
        imageViewBack=findViewById(R.id.imageView2);
        editTextLicNo=findViewById(R.id.editText14);
    }

/**
 * One category row: the name shown in the picker and the code saved as AcCat_Code.
 */
class natureaccount{
        String AcCat_Name;
        Integer acCat_Code;
}
    /**
     * One group row: the name shown in the picker and the code saved as AcGroupCode.
     */
    class accountgroup{
        String acGroupName;
        Integer acGroupCode;
    }

    /**
     * Lists groups as name and code rows; it displays whatever list it is given, either the full
     * backing list or a filtered copy.
     */
    public class AccGroupDialogAdapter extends RecyclerView.Adapter<AccGroupDialogAdapter.myholder> {
        private Activity act;
        private ArrayList<accountgroup> mylist;

        public AccGroupDialogAdapter(Activity act, ArrayList<accountgroup> mylist) {
            this.act = act;
            this.mylist = mylist;
        }

        @NonNull
        @Override
        public AccGroupDialogAdapter.myholder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View v = inflater.inflate(R.layout.accountdialoginflate, parent, false);
            return new AccGroupDialogAdapter.myholder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final AccGroupDialogAdapter.myholder holder, final int position) {
            holder.p_named.setText(mylist.get(position).acGroupName);
            // The code is written into the row as text, and the click handler parses it back, so
            // this text is the only link from a row to its code.
            holder.p_coded.setText(mylist.get(position).acGroupCode.toString());

        }

        @Override
        public int getItemCount() {
            return mylist.size();
        }

        class myholder extends RecyclerView.ViewHolder {
            TextView p_named,p_coded;

            public myholder(@NonNull View itemView) {
                super(itemView);
                p_named = itemView.findViewById(R.id.textView8);
                p_coded = itemView.findViewById(R.id.textView9);


                // Applies the pick 200 ms after the tap: it copies the shown name to the form,
                // parses the code from the row text and closes the group dialog.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        final int delay = 200;
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                AccGroupName.setText(p_named.getText());
                                // parseInt succeeds because onBindViewHolder set this text from an
                                // Integer.
                                AccGroupCode=Integer.parseInt(p_coded.getText().toString());
                                groupdialog.dismiss();
                            }
                        }, delay);

                    }
                });
            }
        }

    }


    /**
     * Reads every group, ordered by name, on a worker thread into its own rows list; only
     * onPostExecute, on the main thread, hands them to the shared list and adapter.
     */
    public class asyncTaskGroup extends AsyncTask<Integer, Integer, String> {
        Activity act;
        /**
         * 1 means success; any caught exception sets 0, which onPostExecute reports with a toast.
         */
        Integer errorint = 1;
        ArrayList<accountgroup> rows = new ArrayList<>();

        public asyncTaskGroup(Activity act) {
            this.act = act;
        }

        @Override
        protected String doInBackground(Integer... integers) {
            // On every path the connection is passed to ConnectionClass.close in the finally
            // block.
            Connection conn = new ConnectionClass().CONN();
            try {
                String query="SELECT acGroupCode,acGroupName FROM AcGroup order by acGroupName";
                Statement statement = conn.createStatement();
                ResultSet resultSet = statement.executeQuery(query);
                while (resultSet.next()) {
                    accountgroup account=new accountgroup();
                    account.acGroupName = resultSet.getString("acGroupName");
                    account.acGroupCode = resultSet.getInt("acGroupCode");
                    rows.add(account);
                }


            } catch (SQLException ex) {
                errorint = 0;
                ex.printStackTrace();
            } catch (Exception e) {
                errorint = 0;
                e.printStackTrace();
            } finally {
                ConnectionClass.close(conn);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            // Rows read before a failure are still added, so a broken read can show a partial list
            // together with the error toast.
            accountgroupArrayList.addAll(rows);
            accDialogAdapter.notifyDataSetChanged();
            // Re-enables filtering now that the full list is in place.
            AccGroupfiltername.setEnabled(true);
            if (errorint == 0) {
                Toast.makeText(act, "Could Not Connect to Server", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {

            // Runs on the main thread before doInBackground, so the filter stays off while
            // loading.
            AccGroupfiltername.setEnabled(false);
        }

    }

    /**
     * Same as the group adapter but over categories; its row clicks set the category name and code
     * and close the category dialog.
     */
    public class AccNatureDialogAdapter extends RecyclerView.Adapter<AccNatureDialogAdapter.myholder> {
        private Activity act;
        private ArrayList<natureaccount> mylist;


        public AccNatureDialogAdapter(Activity act, ArrayList<natureaccount> mylist) {
            this.act = act;
            this.mylist = mylist;


        }

        @NonNull
        @Override
        public AccNatureDialogAdapter.myholder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View v = inflater.inflate(R.layout.accountdialoginflate, parent, false);
            return new AccNatureDialogAdapter.myholder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final AccNatureDialogAdapter.myholder holder, final int position) {
            holder.p_named.setText(mylist.get(position).AcCat_Name);
            holder.p_coded.setText(mylist.get(position).acCat_Code.toString());

        }

        @Override
        public int getItemCount() {
            return mylist.size();
        }

        class myholder extends RecyclerView.ViewHolder {
            TextView p_named,p_coded;

            public myholder(@NonNull View itemView) {
                super(itemView);
                p_named = itemView.findViewById(R.id.textView8);
                p_coded = itemView.findViewById(R.id.textView9);


                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        final int delay = 200;
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                AccNatureName.setText(p_named.getText());
                                // Same text-to-Integer round trip as the group rows.
                                AccNatureCOde=Integer.parseInt(p_coded.getText().toString());
                                naturedialog.dismiss();
                            }
                        }, delay);

                    }
                });
            }
        }

    }

    /**
     * Loads all categories ordered by name, using the same error flag and main-thread hand-off as
     * asyncTaskGroup.
     */
    public class asyncTaskNature extends AsyncTask<Integer, Integer, String> {
        Activity act;
        Integer errorint = 1;
        ArrayList<natureaccount> rows = new ArrayList<>();

        public asyncTaskNature(Activity act) {
            this.act = act;


        }

        @Override
        protected String doInBackground(Integer... integers) {
            Connection conn = new ConnectionClass().CONN();
            try {
                String query="SELECT AcCat_Name,acCat_Code FROM AcCatagoryMaster order by AcCat_Name";
                Statement statement = conn.createStatement();
                ResultSet resultSet = statement.executeQuery(query);
                while (resultSet.next()) {
                    natureaccount nature=new natureaccount();
                    nature.AcCat_Name = resultSet.getString("AcCat_Name");
                    nature.acCat_Code = resultSet.getInt("acCat_Code");
                    rows.add(nature);
                }


            } catch (SQLException ex) {
                errorint = 0;
                ex.printStackTrace();
            } catch (Exception e) {
                errorint = 0;
                e.printStackTrace();
            } finally {
                ConnectionClass.close(conn);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Delivered into the category backing list and its current adapter, after which the
            // filter field is unlocked.
            natureaccountArrayList.addAll(rows);
            accNatureDialogAdapter.notifyDataSetChanged();
            AccNaturefiltername.setEnabled(true);
            if (errorint == 0) {
                Toast.makeText(act, "Could Not Connect to Server", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onPreExecute() {

            AccNaturefiltername.setEnabled(false);

        }

    }


    /**
     * Writes the form to AccountMaster. It runs an INSERT when pcodeintent is null and otherwise
     * an UPDATE of that p_code, binding the same fifteen values in the same order in both
     * branches.
     */
    public class asyncTaskSave extends AsyncTask<Integer, Integer, String> {
        Activity act;
        /**
         * 1 means success, 0 a database or other failure, and 2 an opening balance that is not a
         * number; onPostExecute shows a message or closes the screen based on this value.
         */
        Integer errorint = 1;

        public asyncTaskSave(Activity act) {
            this.act = act;


        }

        @Override
        protected String doInBackground(Integer... integers) {
            Connection conn = new ConnectionClass().CONN();
            try {
                PreparedStatement ps;
                // Edit mode depends only on whether the extras supplied a key, not on anything in
                // the form.
                if(pcodeintent==null) {
                    String query = "insert into AccountMaster (p_name,P_ADDHINDI,p_city,p_PhoneMobile,AcGroupCode,AcCat_Code,P_STATENAME,P_STATECODE,P_GSTIN,p_opng,p_drcro,CATNAMEPRINT,groupnameprint,p_licno,userid ) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    ps = conn.prepareStatement(query);
                    ps.setString(1,p_name.getText().toString());
                    ps.setString(2,p_address.getText().toString());
                    ps.setString(3,p_city.getText().toString());
                    ps.setString(4,p_phone.getText().toString());
                    ps.setInt(5,AccGroupCode);
                    ps.setInt(6,AccNatureCOde);
                    // State name, state code, GSTIN, balance and switch are read through
                    // PlaceholderFragment's static fields, so that fragment's views must exist
                    // when the save runs.
                    ps.setString(7,PlaceholderFragment.nameState.getText().toString());
                    ps.setInt(8,PlaceholderFragment.codeState);
                    ps.setString(9,PlaceholderFragment.GSTIN.getText().toString());
                    // Parsed before executeUpdate, so a bad value throws NumberFormatException and
                    // nothing is written. "1500" binds 1500.0, while "" and "12a" end as error 2.
                    ps.setDouble(10,Double.parseDouble(PlaceholderFragment.Balance.getText().toString()));
                    // A checked switch stores "D" and an unchecked one stores "C"; asyncTaskLoad
                    // maps "D" back to checked.
                    if(PlaceholderFragment.myswitch.isChecked()){
                        ps.setString(11,"D");
                    }else {
                        ps.setString(11,"C");
                    }
                    // Display names are stored next to the codes, so the load can fill the labels
                    // straight from this row.
                    ps.setString(12,AccNatureName.getText().toString());
                    ps.setString(13,AccGroupName.getText().toString());
                    ps.setString(14,editTextLicNo.getText().toString());
                    // The user id comes from the static universal.userid at the moment the save
                    // runs.
                    ps.setInt(15,universal.userid);
                    ps.executeUpdate();
                    ps.close();

                }else {
                    // The row key is joined into the statement text, while the other fifteen
                    // values are bound as parameters in the same order as the insert's.
                    String query = "UPDATE AccountMaster set p_name=?,P_ADDHINDI=?,p_city=?,p_PhoneMobile=?,AcGroupCode=?,AcCat_Code=?,P_STATENAME=?,P_STATECODE=?,P_GSTIN=?,p_opng=?,p_drcro=?,CATNAMEPRINT=?,groupnameprint=?, p_licno = ?,userid=? where p_code="+pcodeintent;
                    ps = conn.prepareStatement(query);
                    ps.setString(1,p_name.getText().toString());
                    ps.setString(2,p_address.getText().toString());
                    ps.setString(3,p_city.getText().toString());
                    ps.setString(4,p_phone.getText().toString());
                    ps.setInt(5,AccGroupCode);
                    ps.setInt(6,AccNatureCOde);
                    ps.setString(7,PlaceholderFragment.nameState.getText().toString());
                    ps.setInt(8,PlaceholderFragment.codeState);
                    ps.setString(9,PlaceholderFragment.GSTIN.getText().toString());
                    ps.setDouble(10,Double.parseDouble(PlaceholderFragment.Balance.getText().toString()));
                    if(PlaceholderFragment.myswitch.isChecked()){
                        ps.setString(11,"D");
                    }else {
                        ps.setString(11,"C");
                    }
                    ps.setString(12,AccNatureName.getText().toString());
                    ps.setString(13,AccGroupName.getText().toString());
                    ps.setString(14,editTextLicNo.getText().toString());
                    ps.setInt(15,universal.userid);
                    ps.executeUpdate();
                    ps.close();
                }

            } catch (SQLException ex) {
                errorint = 0;
                ex.printStackTrace();
            } catch (NumberFormatException e) {
                // an empty or unreadable opening balance
                errorint = 2;
            } catch (Exception e) {
                errorint = 0;
                e.printStackTrace();
            } finally {
                ConnectionClass.close(conn);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            // Only a clean run closes the screen; on either error the form stays open so the user
            // can correct it or try again.
            if (errorint == 0) {
                Toast.makeText(act, "Could Not Connect to Server", Toast.LENGTH_SHORT).show();
            } else if (errorint == 2) {
                Toast.makeText(act, "PLEASE ENTER OPENING BALANCE", Toast.LENGTH_SHORT).show();
            } else {
                act.finish();
            }

        }

        @Override
        protected void onPreExecute() {


        }

    }

    /**
     * Reads the row for pcodeintent on a worker thread. Text values are kept in its own members
     * for onPostExecute, but the codes go straight into the activity's and PlaceholderFragment's
     * fields.
     */
    public class asyncTaskLoad extends AsyncTask<Integer, Integer, String> {
        Activity act;
        String LicNo,p_nameTask,AcGroup,AcNature,p_addressTask,p_mobileTask,p_cityTask,GSTIN,STATE,DEBITCREDIT;
        /**
         * Stays null unless a row reaches this column. getDouble gives 0 for a SQL NULL, so null
         * here signals to onPostExecute that nothing was read.
         */
        Double Balance;
        public asyncTaskLoad(Activity act) {
            this.act = act;


        }

        @Override
        protected String doInBackground(Integer... integers) {
            Connection conn = new ConnectionClass().CONN();
            try {

                String query="Select * from AccountMaster where p_code="+pcodeintent;
                Statement stmt=conn.createStatement();
                ResultSet resultSet=stmt.executeQuery(query);
                // If more than one row matched, the values of the last one remain.
                while (resultSet.next()) {
                    LicNo=resultSet.getString("p_licno");
                    p_nameTask=resultSet.getString("p_name");
                    AcGroup=resultSet.getString("groupnameprint");
                    AcNature=resultSet.getString( "CATNAMEPRINT");
                    p_addressTask=resultSet.getString("P_ADDHINDI");
                    p_mobileTask=resultSet.getString("P_PhoneMobile");
                    p_cityTask=resultSet.getString( "p_city");
                    GSTIN=resultSet.getString("P_GSTIN");
                    STATE=resultSet.getString("P_STATENAME");
                    Balance=resultSet.getDouble("p_opng");
                    // Written on the worker thread directly into the activity fields that
                    // asyncTaskSave later binds.
                    AccGroupCode=resultSet.getInt("AcGroupCode");
                    AccNatureCOde=resultSet.getInt("AcCat_Code");
                    // Supplies the state code the save button checks; a SQL NULL comes back as 0,
                    // which passes that null check.
                    PlaceholderFragment.codeState=resultSet.getInt("P_STATECODE");
                    DEBITCREDIT=resultSet.getString("p_drcro");
                }

            } catch (SQLException ex) {
                // Errors are only printed here; a failure shows up to onPostExecute as Balance
                // still being null.
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ConnectionClass.close(conn);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // An account that could not be read is closed rather than saved over with blanks.
            if (Balance == null) {
                Toast.makeText(act, "Could Not Connect to Server", Toast.LENGTH_SHORT).show();
                act.finish();
                return;
            }

            AccGroupName.setText(AcGroup);
            AccNatureName.setText(AcNature);
            editTextLicNo.setText(LicNo);
            p_name.setText(p_nameTask);
            p_address.setText(p_addressTask);
            p_city.setText(p_cityTask);
            p_phone.setText(p_mobileTask);
            // These static views belong to the pager's fragments, so they have to exist before
            // this runs.
            PlaceholderFragment.nameState.setText(STATE);
            PlaceholderFragment.GSTIN.setText(GSTIN);
            // Shown through Double.toString, so 1500 appears as "1500.0", which parseDouble
            // accepts again on save.
            PlaceholderFragment.Balance.setText(Balance.toString());
            // Only a stored "D" checks the switch; any other value leaves it in the credit
            // position.
            if(DEBITCREDIT.equals("D")){
                PlaceholderFragment.myswitch.setChecked(true);
            }else {
                PlaceholderFragment.myswitch.setChecked(false);
            }


        }

        @Override
        protected void onPreExecute() {


        }

    }

}
