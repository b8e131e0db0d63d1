/*
 * Shows a searchable dialog of the current user's items by name; when a row is tapped for the
 * contract item screen, it hands that row's name and code to ContractItem. showdialog sizes and
 * shows the dialog, reads the items over a direct database connection on the calling thread, and
 * then binds them to a list. A failed or missing connection shows a toast and leaves the list
 * empty. The search box filters item names by case-insensitive substring, and every row click
 * closes the dialog.
 */
package com.jaldetra.fundwinbroker;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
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
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class showitemdialog {
    /**
     * The dialog built by the latest showdialog call; row clicks dismiss it.
     */
    Dialog dialog;
    ArrayList<Items> itemsArrayList=new ArrayList<>();
    ItemDialogAdapter itemDialogAdapter;

    public void showdialog(Activity act,String activityName)  {

        // Cleared because each call appends query rows to this same list; reopening would
        // otherwise repeat every item.
        itemsArrayList.clear();
        dialog=new Dialog(act);
        dialog.setContentView(R.layout.acdialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        DisplayMetrics displaymetrics = new DisplayMetrics();

        act.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // 90% of the screen width by 80% of its height; on a 720 by 1280 pixel screen, that is 648
        // by 1024.
        lp.width=(int)(width*0.9f);
        lp.height=(int)(height*0.8f);


        dialog.getWindow().setAttributes(lp);
        dialog.show();

        // Items of universal.userid sorted by name, which is the order shown while no filter is
        // typed.
        String query="SELECT pd_name,pd_code from ItemMaster where userid="+universal.userid+" order by pd_name asc";
        Connection con=new ConnectionClass().CONN();
        if (con!=null)
        {
            Statement statement;
            try {
                statement=con.createStatement();
                ResultSet rs=statement.executeQuery(query);
                while (rs.next())
                {
                    Items temp=new Items();
                    temp.pd_name=rs.getString("pd_name");
                    // JDBC matches column labels without regard to case, so "Pd_code" reads the
                    // pd_code column selected above.
                    temp.pd_code=rs.getInt("Pd_code");
                    itemsArrayList.add(temp);
                }
            }catch (SQLException e)
            {
                Toast.makeText(act, "Could Not Connect to Server", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } finally {
                ConnectionClass.close(con);
            }
        } else {
            Toast.makeText(act, "Could Not Connect to Server", Toast.LENGTH_SHORT).show();
        }
        EditText editText;

        RecyclerView recyclerViewdialog=dialog.findViewById(R.id.dialogrecycle);
        recyclerViewdialog.setLayoutManager(new LinearLayoutManager(act));

        // activityName travels with every adapter, including filtered ones, so each row knows
        // which screen to update.
        itemDialogAdapter=new ItemDialogAdapter(act,itemsArrayList,activityName);
        editText=dialog.findViewById(R.id.editText2);
        recyclerViewdialog.setAdapter(itemDialogAdapter);



        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the items whose name contains the typed text, ignoring case, and swaps in
                // a new adapter over that subset; clearing the box restores the full list.
                ArrayList<Items> temp=new ArrayList<>();
                String query=s.toString().toLowerCase();
                for (Items it: itemsArrayList)
                {
                    if (it.pd_name.toLowerCase().contains(query))
                        temp.add(it);
                }

                itemDialogAdapter=new ItemDialogAdapter(act,temp,activityName);
                recyclerViewdialog.setAdapter(itemDialogAdapter);


            }
        });
    }
    public class ItemDialogAdapter extends RecyclerView.Adapter<ItemDialogAdapter.myholder>
    {
        private Activity act;
        private ArrayList<Items> mylist;
        /**
         * Decides what a row click updates; only "CONTRACTITEM" is handled, and any other name
         * just closes the dialog.
         */
        String activityname;

        public ItemDialogAdapter(Activity act, ArrayList<Items> mylist,String activityname) {
            this.act = act;
            this.mylist = mylist;
            this.activityname=activityname;
        }

        @NonNull
        @Override
        public myholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.itemdialoginf,viewGroup,false);
            return new myholder(view);

        }

        @Override
        public void onBindViewHolder(@NonNull myholder myholder, int i) {
            myholder.itemname.setText(mylist.get(i).pd_name);
            myholder.pd_code.setText(Integer.toString(mylist.get(i).pd_code));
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

                        if (activityname.equals("CONTRACTITEM"))
                        {
                            // Writes into ContractItem's static members, so that screen picks up
                            // the choice without a callback.
                            ContractItem.textViewItemName.setText(itemname.getText().toString());
                            // The code is recovered by parsing the row's code text back to an int.
                            ContractItem.pd_code=Integer.parseInt(pd_code.getText().toString());
                        }



                        dialog.dismiss();

                    }
                });


            }

        }

        /**
         * Turns text into a double: null or empty text gives 0, text that fails to parse gives -1,
         * and "2.5" gives 2.5.
         */
        double ParseDouble(String strNumber) {
            if (strNumber != null && strNumber.length() > 0) {
                try {
                    return Double.parseDouble(strNumber);
                } catch(Exception e) {
                    return -1;   // marks the field as invalid
                }
            }
            else return 0;
        }
    }


    class Items
    {
        /**
         * Shown in the row and matched by the search filter.
         */
        String pd_name;
        /**
         * Shown in the row and passed to ContractItem on click.
         */
        int pd_code;

    }
}
