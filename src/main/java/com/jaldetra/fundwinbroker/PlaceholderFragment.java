/*
 * Builds one of two tab pages from the section number passed in its arguments. Number 1 inflates a
 * GST form whose state row opens a filterable dialog of states read from the database. Number 2
 * inflates a balance form with an amount field and a switch. The views and the picked state's name
 * and code sit in public static fields, so code outside the fragment can read them once the page
 * exists. Tapping the state row builds the dialog and its adapter over stateArrayList, then starts
 * asyncTaskState, which fills that list and refreshes the adapter; picking a row copies its name
 * and code into the static fields and closes the dialog.
 */
package com.jaldetra.fundwinbroker;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class PlaceholderFragment extends Fragment {
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Defaults to 1, so a fragment built without arguments shows the GST form; any number other
     * than 1 or 2 makes onCreateView return null.
     */
    int index=1;

    /**
     * The number goes into the argument bundle rather than a field, so onCreate reads it back
     * every time the fragment is created, including when the system recreates it from saved state.
     */
    public static PlaceholderFragment newInstance(int sectionNumber) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public PlaceholderFragment() {
    }

    /**
     * Static, so the most recently inflated page replaces earlier references; each stays null
     * until its page has been inflated.
     */
    public static EditText GSTIN;
    public static EditText Balance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            index = getArguments().getInt(ARG_SECTION_NUMBER);
        }
    }

    public static TextView nameState;
    /**
     * Null until a row in the state dialog is picked; mViewHolder sets it from the row's code
     * text.
     */
    public static Integer codeState;

    public static Switch myswitch;
    LinearLayout linearLayoutState;

    /**
     * Shared by the dialog adapter, the filter watcher and asyncTaskState; only the task's
     * onPostExecute adds to it, on the main thread.
     */
    ArrayList<state> stateArrayList = new ArrayList<state>();

    Dialog stateDialog;
    RecyclerView dialogrecycle;
    StateDialogAdapter stateDialogAdapter;
    EditText stateFilterText;

    /**
     * One row of STATEMASTER: the name that is shown and filtered on, and its numeric code.
     */
    class state {
        String STATENAME;
        Integer STATECODE;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView=null;
        if(index==1)
        {
            rootView = inflater.inflate(R.layout.gstdetails, container, false);

            GSTIN=rootView.findViewById(R.id.editText10);
            nameState=rootView.findViewById(R.id.textView53);
            linearLayoutState=rootView.findViewById(R.id.LinearState);

            linearLayoutState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The Handler is created inside a click callback, so it is tied to the main
                    // thread and the dialog is built there 150 ms after the tap.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Cleared before each load because the task appends to this
                            // same list; without the clear, a second opening would list every
                            // state twice.
                            stateArrayList.clear();
                            stateDialog = new Dialog(getActivity());
                            stateDialog.setContentView(R.layout.accountdialog);
                            stateDialog.setCanceledOnTouchOutside(true);
                            stateDialog.setCancelable(true);

                            DisplayMetrics metrics = new DisplayMetrics();
                            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

                            int width = metrics.widthPixels;
                            int height = metrics.heightPixels;

                            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                            params.copyFrom(stateDialog.getWindow().getAttributes());

                            // Sizes the dialog to 90% of screen width and 80% of height; a
                            // 1080x1920 screen gives 972x1536 pixels, with the float product
                            // truncated by the int cast.
                            params.width = (int) (width * .9f);
                            params.height = (int) (height * .8f);
                            stateDialog.getWindow().setAttributes(params);

                            stateDialog.show();

                            dialogrecycle=stateDialog.findViewById(R.id.accountdialogrecycle);
                            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                            dialogrecycle.setLayoutManager(llm);
                            // The adapter holds this same list instance, so rows that the task
                            // adds later appear once it calls notifyDataSetChanged.
                            stateDialogAdapter = new StateDialogAdapter(getActivity(), stateArrayList);
                            dialogrecycle.setAdapter(stateDialogAdapter);
                            stateFilterText=stateDialog.findViewById(R.id.editText);
                            // Must come after stateFilterText is found, because execute runs
                            // onPreExecute at once on this thread and that method disables the
                            // field.
                            new asyncTaskState(getActivity()).execute();

                            stateFilterText.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                    // Copies the full list and removes rows whose name lacks the
                                    // typed text as a case-insensitive substring; typing "ra"
                                    // keeps "Rajasthan" and "Maharashtra", and empty text keeps
                                    // every row. stateArrayList itself is never trimmed, so
                                    // deleting the text brings every row back.
                                    ArrayList<state> tempStateArrayList = new ArrayList<>(stateArrayList);

                                    for(state d  : stateArrayList)
                                    {
                                        if(! d.STATENAME.toLowerCase().contains(s.toString().toLowerCase() ))
                                        {
                                            tempStateArrayList.remove(d);
                                        }
                                    }
                                    // Each keystroke swaps in a new adapter over the filtered
                                    // copy, leaving the loaded list untouched.
                                    stateDialogAdapter = new StateDialogAdapter(getActivity(), tempStateArrayList);
                                    dialogrecycle.setAdapter(stateDialogAdapter);
                                }
                            });
                        }
                    }, 150);
                }
            });

        }

        else if(index==2)
        {
            // Reuses the id R.id.editText10, but it is looked up in the balance layout, not the
            // GST one.
            rootView = inflater.inflate(R.layout.balance_account, container, false);
            Balance=rootView.findViewById(R.id.editText10);

            myswitch=rootView.findViewById(R.id.switch1);
        }

        return rootView;
    }

    /**
     * Binds each state to a two-text row; the list passed in is used directly, not copied.
     */
    public class StateDialogAdapter extends RecyclerView.Adapter<StateDialogAdapter.mViewHolder>
    {
        private Activity act;
        private ArrayList<state>mylist;

        public StateDialogAdapter(Activity act,ArrayList<state>mylist) {
            this.act=act;
            this.mylist=mylist;
        }

        @NonNull
        @Override
        public mViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.accountdialoginflate, parent, false);

            return new mViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull mViewHolder holder, final int position) {
            holder.p_named.setText(mylist.get(position).STATENAME);
            // STATECODE is set from getInt and is therefore never null, so toString here cannot
            // fail on loaded rows.
            holder.p_coded.setText(mylist.get(position).STATECODE.toString());
        }

        @Override
        public int getItemCount() {
            return mylist.size();
        }


        class mViewHolder extends RecyclerView.ViewHolder
        {
            TextView p_named,p_coded;
            public mViewHolder(@NonNull View itemView) {
                super(itemView);

                p_named=itemView.findViewById(R.id.textView8);
                p_coded=itemView.findViewById(R.id.textView9);

                // Every row shares the fragment's stateDialog and static fields, so a tap updates
                // the GST page that opened the current dialog.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                nameState.setText(p_named.getText());
                                  // Reads the code back from the row's text, which parses because
                                  // onBindViewHolder wrote it with Integer.toString.
                                  codeState =Integer.parseInt(p_coded.getText().toString());
                                stateDialog.dismiss();
                            }
                        },200);
                    }
                });

            }
        }
    }

    /**
     * Loads every STATEMASTER row, sorted by name, off the main thread; the Integer parameters and
     * the String result are unused.
     */
    public class asyncTaskState extends AsyncTask<Integer,Integer,String> {
        Activity act;
        Integer errorint=1;
        ArrayList<state> rows = new ArrayList<state>();
        public asyncTaskState(Activity act) {
            this.act=act;
        }

        @Override
        protected String doInBackground(Integer... integers) {

            // The connection is fetched before the try; if CONN returns null, createStatement
            // throws a NullPointerException, which the second catch turns into errorint 0.
            Connection conn= new ConnectionClass().CONN();
            // Applies only to the thread running doInBackground, lifting StrictMode checks for
            // this task's database work.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            try{
                String sql = "SELECT STATENAME,STATECODE FROM STATEMASTER order by STATENAME asc";
                Statement stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery(sql);
                while (rs.next())
                {
                    state Item = new state();
                    Item.STATENAME=rs.getString("STATENAME");
                    Item.STATECODE=rs.getInt("STATECODE");
                    // Rows are read off the main thread into this task's list. onPostExecute adds
                    // them to stateArrayList and tells the adapter.
                    rows.add(Item);
                }
            }
            catch (SQLException ex) {
                // On a failure the list keeps whatever rows were read before it, and onPostExecute
                // still runs, shows the error and enables the filter.
                errorint=0;
                ex.printStackTrace();
            }
            catch (Exception ex) {
                errorint=0;
                ex.printStackTrace();
            }
            finally {
                ConnectionClass.close(conn);
            }

            // onPostExecute reads the task's fields rather than this value.
            return null;

        }

        @Override
        protected void onPostExecute(String s) {
            stateArrayList.addAll(rows);
            // The dialog keeps showing this adapter unless the user has typed a filter, which
            // replaced it with one over a copy.
            stateDialogAdapter.notifyDataSetChanged();
            stateFilterText.setEnabled(true);
            if(errorint==0)
                Toast.makeText(act,"Could Not Connect to Server",Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPreExecute() {
            // Blocks filtering while the load runs; onPostExecute re-enables the field whether or
            // not the load failed.
            stateFilterText.setEnabled(false);
        }
    }

}
