/*
 * Shows a modal account picker that covers 90% of the screen width and 80% of its height. The list
 * comes from a query run directly on the thread that calls showdialog. Typing filters the names
 * into a new adapter. Tapping a row writes the account's code and name into static fields of the
 * screen named by activityname and closes the dialog. The dialog field always refers to the most
 * recently shown dialog, and that is the one a row click dismisses.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class acdialog {
    /**
     * Read by the row click to dismiss the dialog; replaced on every showdialog call.
     */
    Dialog dialog;
    ArrayList<Accounts> accountsArrayList = new ArrayList<>();
    AccountsAdapter accountsAdapter;

    /**
     * activityname chooses the target screen and must equal one of the strings tested in the row
     * click handler. Any other value just closes the dialog.
     */
    public void showdialog(final Activity act, String activityname) {
        dialog = new Dialog(act);
        dialog.setContentView(R.layout.acdialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        // Scales the display size: a 1080 by 1920 display gives a dialog of 972 by 1536 pixels.
        layoutParams.width = (int) (width * 0.9F);
        layoutParams.height = (int) (height*0.8F) ;
        dialog.getWindow().setAttributes(layoutParams);

        dialog.show();

        // Cleared so that a repeated call does not append to the rows of the previous one.
        accountsArrayList.clear();
        String query = "SELECT p_name,p_code,p_city from AccountMaster where userid = ? order by p_name";
        // The rows are read before the adapter is built, so the first bind already shows every
        // account. With a null connection or a failed query the error is shown and the dialog
        // opens with the rows read, if any.
        Connection conn = new ConnectionClass().CONN();

        if(conn!=null) {
            try {
                PreparedStatement statement = conn.prepareStatement(query);
                // The user id is bound as a parameter, as in the account list screen.
                statement.setString(1, String.valueOf(universal.userid));
                ResultSet resultset =statement.executeQuery();

                while (resultset.next()) {
                    Accounts accounts = new Accounts();
                    accounts.p_name = resultset.getString("p_name");
                    // JDBC matches column labels without regard to case, so "P_code" reads the
                    // p_code column.
                    accounts.p_code = resultset.getInt("P_code");
                    accounts.p_city = resultset.getString("p_city");

                    accountsArrayList.add(accounts);
                }
            } catch (SQLException throwables) {
                Toast.makeText(act, "Could Not Connect to Server", Toast.LENGTH_SHORT).show();
                throwables.printStackTrace();
            } finally {
                // The connection is closed whether the query succeeds or fails.
                ConnectionClass.close(conn);
            }
        } else {
            Toast.makeText(act, "Could Not Connect to Server", Toast.LENGTH_SHORT).show();
        }
        RecyclerView recyclerView = dialog.findViewById(R.id.dialogrecycle);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(act);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Every adapter, including those the filter builds later, carries the same activityname,
        // so the target screen does not change while typing.
        accountsAdapter = new AccountsAdapter(act,accountsArrayList,activityname);

        EditText editText = dialog.findViewById(R.id.editText2);
        recyclerView.setAdapter(accountsAdapter);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Builds a fresh list of matches instead of trimming a copy; the match is a
                // case-insensitive substring test on p_name, and an emptied field shows every
                // account again.
                ArrayList<Accounts> a = new ArrayList<>();
                String text = s.toString().toLowerCase();
                for(Accounts i : accountsArrayList)
                {
                    if(i.p_name.toLowerCase().contains(text))
                    {
                        a.add(i);
                    }
                }
                accountsAdapter = new AccountsAdapter(act,a,activityname);
                recyclerView.setAdapter(accountsAdapter);
            }
        });
    }

    public class AccountsAdapter extends RecyclerView.Adapter<AccountsAdapter.myholder>
    {
        private ArrayList<Accounts> mylist;
        private Activity act;
        String  activityname;

        public AccountsAdapter(Activity act, ArrayList<Accounts> mylist,String name) {
            this.act = act;
            this.mylist = mylist;
            this.activityname = name;
        }

        @NonNull
        @Override
        public myholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.accinf, parent, false);
            return new myholder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull myholder holder, int position) {
            holder.name.setText(mylist.get(position).p_name);
            // The code is stored as text here and parsed back into an int by the row click.
            holder.p_code.setText(Integer.toString(mylist.get(position).p_code));
            holder.p_city.setText(mylist.get(position).p_city);
        }

        @Override
        public int getItemCount() {
            return mylist.size();
        }

        class myholder extends RecyclerView.ViewHolder
        {
            TextView name,p_code,p_city;

            public myholder(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.textView12);
                p_code = itemView.findViewById(R.id.textViewpcode);
                p_city = itemView.findViewById(R.id.textView11);

                // The code and name are taken from this holder's TextViews, so the row bound at
                // tap time is the one chosen.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Each branch stores the chosen code and shows the name on its screen.
                        // RecDebit and RecCredit both target ReceiptActivity, one for its debit
                        // side and one for its credit side.
                        if(activityname.equals("CONTRACTBUYER")) {
                            ContractBuyer.buyercode = Integer.parseInt(p_code.getText().toString());
                            ContractBuyer.textViewBuyerName.setText(name.getText().toString());
                        }
                        else if(activityname.equals("CONTRACTSELLER")){
                            ContractSeller.sellercode= Integer.parseInt(p_code.getText().toString());
                            ContractSeller.textViewSellerName.setText(name.getText().toString());
                        }
                        else if(activityname.equals("RecDebit")){
                            ReceiptActivity.debitcode= Integer.parseInt(p_code.getText().toString());
                            ReceiptActivity.textViewDebitName.setText(name.getText().toString());
                        }
                        else if(activityname.equals("RecCredit")){
                            ReceiptActivity.creditcode= Integer.parseInt(p_code.getText().toString());
                            ReceiptActivity.textViewCreditName.setText(name.getText().toString());
                        }
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Minimal row for the picker; p_code is a primitive, so a NULL column reads as 0.
     */
    class Accounts
    {
        String p_name,p_city;
        int p_code;
    }
}
