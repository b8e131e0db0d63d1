/*
 * Robolectric tests of the signature upload screen. A PNG written to a temp file is offered in two
 * ways: through the fake Gallery content provider, and as a stream registered on the screen's
 * content resolver. Clicking the image view must start a pick intent, whose result is fed back
 * with that picture's URI. Pressing save must then store the signature in CompanyInfo.Auth_Sign
 * for company 1 and in universal.SignImg. A second test checks that a failed connection on save
 * shows the error toast and keeps the screen open.
 */
package com.jaldetra.fundwinbroker;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignatureTest extends AppTest {

    /** The gallery: one picture, its row as MediaStore gives it and its bytes as a stream. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the test sets it before the provider is registered and every query reads the
         * same file.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The row has one value, the file path, so addRow throws unless the projection names
            // exactly one column.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{picture.getPath()});
            return cursor;
        }

        /** Served as a stream only, which Robolectric's default graphics can decode. */
        @Override
        public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
            throw new FileNotFoundException(uri.toString());
        }

        @Override
        public String getType(Uri uri) {
            // Fixed to match the PNG the test writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPickedImageIsStoredAsTheCompanySignature() throws Exception {
        // A 40 by 20 image on the default black background, with one white pixel at (5, 5).
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        image.setRGB(5, 5, 0xffffff);
        Gallery.picture = File.createTempFile("sign", ".png");
        Gallery.picture.deleteOnExit();
        ImageIO.write(image, "png", Gallery.picture);
        Robolectric.setupContentProvider(Gallery.class, "media");

        Uri picked = Uri.parse("content://media/external/images/media/1");
        uploadsignature screen = start(uploadsignature.class);
        // Makes opening the picked URI yield the temp file's bytes. The stream can be read only
        // once.
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new FileInputStream(Gallery.picture));
        click(screen.findViewById(R.id.imageView13));
        Intent pick = nextStarted(screen);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Feeds the pick intent back to the screen as a successful result carrying the picked URI.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(picked));
        // A drawable on the view shows the picked image was decoded and displayed before saving.
        assertNotNull(((ImageView) screen.findViewById(R.id.imageView13)).getDrawable());

        click(screen.findViewById(R.id.button3));
        assertTrue(screen.isFinishing());
        // The stored value must be non-empty and equal to the copy kept in universal.SignImg.
        String stored = (String) sql("select Auth_Sign from CompanyInfo where C_CODE = 1");
        assertTrue(stored.length() > 0);
        assertEquals(stored, universal.SignImg);
    }

    @Test
    public void anUploadWithNoServerSaysSoAndStays() {
        signatureUploaded();
        uploadsignature screen = start(uploadsignature.class);
        // The server goes down after the screen has started, so only the save fails.
        serverDown();
        click(screen.findViewById(R.id.button3));
        assertEquals("Could Not Connect to Server", latestToast());
        assertFalse(screen.isFinishing());
    }
}
