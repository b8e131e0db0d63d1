/*
 * Shows, adds, renames and deletes the current user's items in the ITEMMASTER table, talking to
 * the database through AsyncTasks that run SQL in the background and update the UI afterwards.
 * AllTask loads the user's rows into itemArrayList, the list the RecyclerView adapter also holds,
 * and every successful write is followed by a fresh AllTask. The add and edit dialogs hand their
 * data to the write tasks through shared activity fields: the dialog text box `input`, plus
 * `unipd_code` for edits and `delpdcode` for deletes. Each task but DeleteTask shows the shared
 * progress `dialog` while it runs, and each reports failure through its own errorint flag.
 */
package com.jaldetra.fundwinbroker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class ItemList extends AppCompatActivity {
    RecyclerView recyclerView;
    ItemListAdapter itemListAdapter;
    /**
     * The adapter receives this same list object, so each task changes the display by editing this
     * list and then calling notifyDataSetChanged.
     */
    ArrayList<item> itemArrayList = new ArrayList<>();
    ImageView imageViewBack;
    FloatingActionButton floatingActionButton;
    /**
     * Rebuilt by progressdialog() in a task's onPreExecute and dismissed in that task's
     * onPostExecute, so it holds whichever progress dialog was created last.
     */
    Dialog dialog;
    /**
     * Each add or edit dialog replaces this, and the save tasks read its text from the background
     * thread when they run.
     */
    EditText input;
    /**
     * pd_code of the row being renamed, set just before SaveOldTask starts.
     */
    int unipd_code;
    /**
     * pd_code of the row being deleted, set just before DeleteTask starts.
     */
    int delpdcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_list);
        Window window = getWindow();
        // Clearing translucency and letting the window draw the system bar background is what lets
        // setStatusBarColor take effect; that call exists only from Lollipop on.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
        {window.setStatusBarColor(Color.parseColor("#f9b11e"));}
        // Views must be looked up before any listener is attached to them below.
        initializecomp();
        addclicklistners();
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        itemListAdapter=new ItemListAdapter(ItemList.this,itemArrayList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(itemListAdapter);
        // Initial load; the list stays empty until AllTask's onPostExecute fills it.
        new AllTask(ItemList.this).execute();
    }

    private void addclicklistners() {
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ItemList.this);
                builder.setTitle("Add Item");
                FrameLayout container = new FrameLayout(ItemList.this);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                input = new EditText(ItemList.this);
                params.setMargins(25,25, 25, 25);
                input.setLayoutParams(params);
                // setBackground needs Jelly Bean, so older devices keep the default EditText
                // background.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
                { Drawable d = ContextCompat.getDrawable(getBaseContext(),R.drawable.roundcornerselected);
                    input.setBackground(d);  }
                container.addView(input);
                input.setPadding(20,20,20,20);
                builder.setView(container);
                builder.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The name is read from `input` inside SavenewTask.doInBackground, not
                        // here.
                        new SavenewTask(ItemList.this).execute();
                    }
                });
                // The empty handler still closes the dialog, because AlertDialog buttons dismiss
                // it by default.
                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                builder.show();
            }
        });
}

    private void initializecomp() {
        recyclerView=findViewById(R.id.recyclerView);
        imageViewBack=findViewById(R.id.imageView2);
        floatingActionButton=findViewById(R.id.floatingActionButton);
    }

    public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.myholder>
    { private ArrayList<item> mylist;
        private Activity act;
        public ItemListAdapter(Activity act,ArrayList<item> mylist){
            this.act=act;
            this.mylist=mylist;
        }
        @NonNull
        @Override
        public myholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.iteminflate,parent,false);
            return new myholder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull myholder holder, int position) {
            holder.ItemName.setText(mylist.get(position).pdname);
            // The code is shown as decimal text, and the delete and edit handlers parse it back.
            // For example, pd_code 42 is shown as "42" and parsed back to 42.
            holder.ItemCode.setText(Integer.toString(mylist.get(position).pd_code));
        }

        @Override
        public int getItemCount() {
            return mylist.size();
        }

        class myholder extends RecyclerView.ViewHolder{
            TextView ItemName,ItemCode;
            ImageView imageViewDel;
            public myholder(@NonNull View itemView) {
                super(itemView);
                ItemName=itemView.findViewById(R.id.textView27);
                ItemCode=itemView.findViewById(R.id.textView39);
                imageViewDel=itemView.findViewById(R.id.imageView11);
                imageViewDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                        public void onClick(View view) {
                       // Deletion starts at once, with no confirmation step; DeleteTask decides
                       // whether the row may go.
                       delpdcode = Integer.parseInt(ItemCode.getText().toString());
                        new DeleteTask(ItemList.this).execute();
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ItemList.this);
                        builder.setTitle("Edit Item");
                        FrameLayout container = new FrameLayout(ItemList.this);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        input = new EditText(ItemList.this);
                        // Prefills the box with the current name so the user edits it rather than
                        // retyping it.
                        input.setText(ItemName.getText().toString());
                        params.setMargins(25,25, 25, 25);
                        input.setLayoutParams(params);
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
                        { Drawable d = ContextCompat.getDrawable(getBaseContext(),R.drawable.roundcornerselected);
                            input.setBackground(d);  }
                        container.addView(input);
                        input.setPadding(20,20,20,20);
                        builder.setView(container);
                        builder.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The code is read at SAVE time from this holder's text view,
                                // which shows the row bound to the holder at that moment.
                                unipd_code=Integer.parseInt(ItemCode.getText().toString());
                                new SaveOldTask(ItemList.this).execute();
                            }
                        });
                        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                        builder.show();
                    }
                });
            }

        }
    }
    public class AllTask extends AsyncTask<Integer,Integer,String> {
        Activity act;
        /**
         * 1 means success, and 0 means no connection or an SQL error.
         */
        Integer errorint =1;
        /**
         * Filled off the main thread and copied into itemArrayList only in onPostExecute, so the
         * adapter's list changes only on the UI thread.
         */
        ArrayList<item> rows = new ArrayList<>();
        public AllTask (Activity act) {
            this.act = act;
        }
        @Override
        protected void onPreExecute() {
            // the list may have been cleared for this load
            itemListAdapter.notifyDataSetChanged();
            progressdialog();
            dialog.show();
        }
        @Override
        protected String doInBackground(Integer... integers) {
            // Returns only the logged-in user's rows, sorted by name.
            String query = "SELECT * FROM ITEMMASTER WHERE USERID ="+universal.userid +" order by pd_name";
            Connection con = new ConnectionClass().CONN();
            // A null connection is treated the same as an SQL failure.
            if(con!=null)
            {
                try {
                    Statement statement = con.createStatement();
                    ResultSet resultSet = statement.executeQuery(query);
                    while (resultSet.next())
                    { item items = new item();
                        items.pd_code=resultSet.getInt("pd_code");
                        items.pdname=resultSet.getString("pd_name");
                        rows.add(items); }
                } catch (SQLException e) {
                    errorint=0;
                    e.printStackTrace();
                } finally { ConnectionClass.close(con); }
            } else {errorint=0;}
            // The return value is unused; the result travels through rows and errorint.
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
    // The list is replaced even on failure, so the screen shows whatever rows were read before the
    // error, or none.
    itemArrayList.clear();
    itemArrayList.addAll(rows);
    itemListAdapter.notifyDataSetChanged();
    dialog.dismiss();
    if(errorint==0) { Toast.makeText(ItemList.this, "Could Not Connect to Server", Toast.LENGTH_SHORT).show(); }
        }
    }

    public class SavenewTask extends AsyncTask<Integer,Integer,String> {
        Integer errorint = 1;
        Activity act;
        public SavenewTask(Activity act)      { this.act=act; }
        @Override
        protected void onPreExecute(){progressdialog();dialog.show();}
        @Override
        protected String doInBackground(Integer... integers) {
            Connection con = new ConnectionClass().CONN();
            if(con!=null) {
                try {
                    // Placeholder 1 is the item name and placeholder 2 is the user id; they are
                    // set out of order below, which does not matter.
                    PreparedStatement preparedStatement =con.prepareStatement("insert into ITEMMASTER (pd_name,  userid) values(?,         ?)");
                    preparedStatement.setInt(2,universal.userid);
                    // This reads the shared `input` from the background thread.
                    preparedStatement.setString(1,input.getText().toString());
                    preparedStatement.executeUpdate();
                    preparedStatement.close();
                } catch (SQLException e) {
                    errorint=0;
                    e.printStackTrace(); } finally { ConnectionClass.close(con); }
            } else {errorint=0;}
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            dialog.dismiss();
            if(errorint==0) { Toast.makeText(ItemList.this, "Could Not Connect to Server", Toast.LENGTH_SHORT).show(); }
            // The list is emptied and reloaded even after an error, so the screen always reflects
            // the database. AllTask's onPreExecute then shows the emptied list while loading.
            itemArrayList.clear();
            new AllTask(ItemList.this).execute();
            }
    }
    public class SaveOldTask extends AsyncTask<Integer,Integer,String> {
        Integer errorint =1;
        Activity act;
        public SaveOldTask(Activity act)  { this.act=act; }
        @Override
        protected void onPreExecute(){progressdialog();dialog.show();
        }
        @Override
        protected String doInBackground(Integer... integers) {
            Connection con = new ConnectionClass().CONN();
            if(con!=null) {
                try {
                    // Only the name is a bound parameter; the code is the int captured from the
                    // edited row.
                    PreparedStatement preparedStatement = con.prepareStatement("UPDATE ITEMMASTER  set pd_name=? where pd_code ="+unipd_code);
                    preparedStatement.setString(1,input.getText().toString());
                    preparedStatement.executeUpdate();
                    preparedStatement.close();
                } catch (SQLException e) {
                    errorint=0;
                    e.printStackTrace();
                } finally { ConnectionClass.close(con); }
            } else {errorint=0;}
            return null; }
        @Override
        protected void onPostExecute(String s) {
        dialog.dismiss();
        if(errorint==0) { Toast.makeText(ItemList.this, "Could Not Connect to Server", Toast.LENGTH_SHORT).show(); }
        itemArrayList.clear();
        new AllTask(ItemList.this).execute();
        }
    }
    /**
     * Deletes an item only when no contractdetail row references its pd_code. It shows no progress
     * dialog.
     */
    public class DeleteTask extends AsyncTask<Integer,Integer,String> {
        Integer errorint =1;
        Activity act;
        /**
         * Count of contractdetail rows that use the item; it stays 0 if the query never ran.
         */
        int delYN;
        public DeleteTask(Activity act)  { this.act=act; }
        @Override
        protected void onPreExecute(){
        }
        @Override
        protected String doInBackground(Integer... integers) {
            Connection con = new ConnectionClass().CONN();
            if(con!=null)
            {   try {
                String query="select count(contractno) as entries from contractdetail where pd_code ="+delpdcode;
                Statement statement = con.createStatement();
                ResultSet resultSet = statement.executeQuery(query);
                while (resultSet.next())
                {delYN=resultSet.getInt("entries");}
                // An item that is in use is left untouched, and onPostExecute tells the user why.
                if(delYN==0) {
                PreparedStatement preparedStatement = con.prepareStatement("DELETE FROM ItemMaster WHERE pd_code=" + delpdcode);
                preparedStatement.executeUpdate();
                preparedStatement.close();
                } } catch (SQLException e){ errorint=0; e.printStackTrace(); } finally { ConnectionClass.close(con); }
            } else {errorint =0;}
            return null; }
        @Override
        protected void onPostExecute(String s) {
            // errorint is checked first because delYN also stays 0 after a failure, which would
            // otherwise look like a successful delete.
            if (errorint==0) {
                Toast.makeText(ItemList.this, "Could Not Connect to Server", Toast.LENGTH_SHORT).show();
            } else if (delYN==0) {
                itemArrayList.clear();
                new AllTask(ItemList.this).execute();
            } else {
                Toast toast = Toast.makeText(ItemList.this, "Item is already used. Cannot Delete !", Toast.LENGTH_SHORT);
                toast.getView().setBackgroundColor(Color.parseColor("#d86868"));
                TextView toastMessage = toast.getView().findViewById(android.R.id.message);
                toastMessage.setTextSize(16);
                toastMessage.setTextColor(Color.WHITE);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 30);
                toast.show();
            }

        }
    }
    /**
     * Row model: pdname is displayed, and pd_code is the key used by edit and delete.
     */
    class item{
        String pdname;int pd_code;
    }
    /**
     * Builds a non-cancelable dialog that the user cannot dismiss while a task runs. The layout is
     * attached only from Lollipop on, because setView(int) requires it; older devices get a blank
     * dialog. Each call overwrites `dialog`.
     */
    public void progressdialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) { builder.setView(R.layout.progressdialog); }
        dialog=builder.create();
    }
}
