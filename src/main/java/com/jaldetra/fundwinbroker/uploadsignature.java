/*
 * Lets the user pick a signature image from the device gallery, shows it, and uploads it to a
 * database as a Base64 JPEG string. On open it shows any signature already held in
 * universal.SignImg. Tapping the image opens a gallery picker, and the picked image replaces the
 * one on screen. Tapping upload compresses the bitmap the view currently holds and encodes it into
 * the shared encodedImage field. It then runs SaveOldTask, which updates the CompanyInfo row for
 * universal.c_code, reads the stored value back into universal.SignImg and closes the screen on
 * success.
 */
package com.jaldetra.fundwinbroker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class uploadsignature extends AppCompatActivity {


    Button upload;
    ImageView imageViewSign ;
    /**
     * Request code passed to startActivityForResult; onActivityResult only handles results that
     * carry this same value.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    Dialog dialog;
    /**
     * Filled on the UI thread by the upload click, then read by SaveOldTask in the background.
     */
    String encodedImage;
    byte[] byteArray;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploadsignature);
        initializecomp();
        addclicklistner();

        // Null and empty strings are skipped, so the view keeps its layout image when no signature
        // has been saved yet.
        if(universal.SignImg!=null && universal.SignImg.length()!=0) {
            byte[] encodeByte = Base64.decode(universal.SignImg,Base64.DEFAULT);
            Bitmap bitmap= BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            imageViewSign.setImageBitmap(bitmap);
        }
    }

    //PROGRESSDIALOG DEFINING
    public void progressdialog(){
        AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(false);
        // The setView(int) overload needs API 21, so older devices get a dialog with no custom
        // layout.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            dialogBuilder.setView(R.layout.progressdialog);}
        dialog=dialogBuilder.create();

    }


    private void addclicklistner(){
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Bitmap bitmap=((BitmapDrawable)imageViewSign.getDrawable()).getBitmap();
                ByteArrayOutputStream byteArrayOutputStream =new ByteArrayOutputStream();
                // Quality 90 JPEG; with Base64.DEFAULT the encoded text also contains line breaks.
                bitmap.compress(Bitmap.CompressFormat.JPEG,90,byteArrayOutputStream);
                byteArray=byteArrayOutputStream.toByteArray();
                encodedImage= Base64.encodeToString(byteArray,Base64.DEFAULT);

               // Encoding happens here, before the task starts, so the background thread only
               // reads the finished string.
               new SaveOldTask(uploadsignature.this).execute();
            }
        });
        imageViewSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, RESULT_LOAD_IMAGE);
            }
        });




    }

    private void initializecomp(){
        imageViewSign =findViewById(R.id.imageView13);
        upload=findViewById(R.id.button3);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing intent leaves the current image unchanged.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {

            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath= cursor.getString(columnIndex);
            cursor.close();

            // The image is shown straight from the content URI.
            imageViewSign.setImageURI(selectedImage);

        }
    }


    public class SaveOldTask extends AsyncTask<Integer, Integer, String> {
        /**
         * 1 means success; it is set to 0 when no connection is returned or when either SQL
         * statement throws.
         */
        Integer errorint=1;
        Activity act;


        public  SaveOldTask(Activity ac){
            act = ac;
        }


        @Override
        protected String doInBackground(Integer... parm) {
            Connection con = new ConnectionClass().CONN();
            String query;
            if (con == null) {
                errorint = 0;
                return null;
            }
            try {
                query = "UPDATE CompanyInfo set Auth_Sign =? where C_CODE=?";
                PreparedStatement ps =con.prepareStatement(query);

                // The update runs only on API 19 and above, but the read-back below runs on every
                // version.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                    ps.setString(1, encodedImage);
                    ps.setString(2, String.valueOf(universal.c_code));
                    ps.executeUpdate();
                    ps.close();
                }
                query="SELECT AUTH_SIGN FROM CompanyInfo where C_CODE =?";
                PreparedStatement st=con.prepareStatement(query);
                st.setString(1, String.valueOf(universal.c_code));
                ResultSet rs=st.executeQuery();

                // If several rows match, the last one read wins; if none match, SignImg keeps its
                // old value.
                while (rs.next()){
                    universal.SignImg=rs.getString("AUTH_SIGN");
                }

            } catch (SQLException e) {
                errorint = 0;
                e.printStackTrace();
            } finally {
                // Runs after a success and after an SQLException; the null-connection case has
                // already returned above.
                ConnectionClass.close(con);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String stringResult) {
            // The dialog exists here because onPreExecute always creates it before the background
            // work. A failed upload stays on the screen with the error shown.
            dialog.dismiss();
            // Success closes the screen. Failure keeps it open with a toast, so the user can
            // retry.
            if (errorint == 0) {
                Toast.makeText(act, "Could Not Connect to Server", Toast.LENGTH_SHORT).show();
            } else {
                uploadsignature.this.finish();
            }
        }

        @Override
        protected void onPreExecute() {
            // A new dialog is built for each run, so the shared field always points at the one
            // shown for this task.
            progressdialog();
            dialog.show();
        }


    }
}
