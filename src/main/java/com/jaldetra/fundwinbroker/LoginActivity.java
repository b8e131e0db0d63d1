/*
 * Checks a user id and password against UserMaster on a background task and, on a match, opens
 * companyandyear and closes itself. A successful login leaves the matched id in universal.userid,
 * which ItemList later uses to filter items. When "remember" is ticked, the id is saved to default
 * SharedPreferences, and it is preloaded into universal.userid on the next start. A failed
 * connection and a wrong password produce different red toasts.
 */
package com.jaldetra.fundwinbroker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class LoginActivity extends AppCompatActivity {
    EditText editTextUser,editTextPass;
    Button buttonlogin;

    /**
     * Progress dialog, created anew by progressdialog() for each login attempt.
     */
    Dialog dialog;
    CheckBox checkBox;
    SharedPreferences _sharedPreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
        {window.setStatusBarColor(Color.parseColor("#ffd500"));}
        // Views and preferences must exist before the click listener can use them.
        initalizecomp();
        addclicklistner();
    }

    private void addclicklistner() {
        buttonlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
// Each tap starts a new LoginTask.
new LoginTask(LoginActivity.this).execute();



            }
        });

    }

    public void progressdialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) { builder.setView(R.layout.progressdialog); }
        dialog=builder.create();
    }
    public class LoginTask extends AsyncTask<Integer, Integer, String> {
        Activity act;

        /**
         * 1 means success, and 0 means no connection or an SQL error.
         */
        Integer errorint = 1;

        public LoginTask(Activity act) {
            this.act = act;
        }

        @Override
        protected void onPreExecute() {
            progressdialog();
            dialog.show();


        }


        @Override
        protected String doInBackground(Integer... integers) {
            // Both values are bound as strings exactly as typed.
            String query ="SELECT * from UserMaster where userid =? and userpassword =?";
            Connection con = new ConnectionClass().CONN();
            if(con!=null)
            {
                // a user id remembered from an earlier login must not count as a match
                universal.userid = 0;
                try {
                    PreparedStatement statement = con.prepareStatement(query);
                    statement.setString(1, editTextUser.getText().toString());
                    statement.setString(2, editTextPass.getText().toString());
                    ResultSet resultSet = statement.executeQuery();

                    // If several rows match, the last one wins; if none match, userid stays 0.
                    while (resultSet.next()) {
                        universal.userid = resultSet.getInt("USERID");
                       universal.password = resultSet.getString("userpassword");
                    }

                } catch (SQLException e) {
                    errorint=0;
                    e.printStackTrace();
                } finally {
                    ConnectionClass.close(con);
                }
            } else {errorint=0;}
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The connection error is checked before userid, because a failed query also leaves
            // userid at 0.
            if(errorint==0)
            {
                Toast toast = Toast.makeText(LoginActivity.this, "Could Not Connect to Server", Toast.LENGTH_SHORT);
                toast.getView().setBackgroundColor(Color.parseColor("#d86868"));
                TextView toastMessage = toast.getView().findViewById(android.R.id.message);
                toastMessage.setTextSize(16);
                toastMessage.setTextColor(Color.WHITE);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 30);
                toast.show();
            }
            else
            {
                // 0 here means the query ran but found no matching user.
                if(universal.userid==0)
                {
                    Toast toast = Toast.makeText(LoginActivity.this, "INVALID USERNAME OR PASSWORD", Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundColor(Color.parseColor("#d86868"));
                    TextView toastMessage = toast.getView().findViewById(android.R.id.message);
                    toastMessage.setTextColor(Color.WHITE);
                    toastMessage.setTextSize(16);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 30);
                    toast.show();
                } else
                { if(checkBox.isChecked())
                { SharedPreferences.Editor editor=_sharedPreferences.edit();
                    // The id is stored as an int, so it is parsed from the text that matched.
                    // commit() writes it synchronously before this activity finishes.
                    editor.putInt("loginusername",Integer.parseInt(editTextUser.getText().toString()));
                    // the password is never kept on the device; one kept by an earlier version goes
                    editor.remove("loginpassword");
                    editor.commit(); }
                    // Finishing the activity means the back button does not return to the login
                    // screen.
                    startActivity(new Intent(LoginActivity.this,companyandyear.class));
                    finish();
                }
            }
            // Runs on every path, including after finish().
            dialog.dismiss();
        }
    }

    private void initalizecomp() {
        editTextUser=findViewById(R.id.editText);
        editTextPass=findViewById(R.id.etPassword);
        buttonlogin=findViewById(R.id.button2);
        checkBox=findViewById(R.id.checkBox2);
        _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
        // Preloads the remembered id, default 0; LoginTask resets it before it queries.
        universal.userid = _sharedPreferences.getInt("loginusername", 0);
        // Reads any password stored under the old key. A successful remembered login removes that
        // key.
        universal.password=_sharedPreferences.getString("loginpassword","");

    }

}
