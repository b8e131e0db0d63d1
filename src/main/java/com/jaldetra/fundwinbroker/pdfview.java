/*
 * Viewer screen that renders every page of the PDF named by the "path" extra and stacks the pages
 * as ImageViews in the pages layout. Each page becomes a bitmap as wide as the display, and
 * imageView2 closes the screen.
 */
package com.jaldetra.fundwinbroker;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;

/**
 * Shows the PDF at the "path" extra page by page, with the platform's PdfRenderer.
 */
public class pdfview extends AppCompatActivity {
    LinearLayout pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfview);
        pages = findViewById(R.id.pages);
        findViewById(R.id.imageView2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // PdfRenderer exists from API 21, so on older versions the screen stays empty. An
        // IOException from opening or rendering is printed and leaves the pages shown so far.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                showpages(new File(getIntent().getStringExtra("path")));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void showpages(File file) throws IOException {
        PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        int width = getResources().getDisplayMetrics().widthPixels;
        for (int i = 0; i < renderer.getPageCount(); i++) {
            PdfRenderer.Page page = renderer.openPage(i);
            // Height keeps the page's aspect ratio with integer division. A 595×842 page on a
            // 1080-pixel-wide display gives 1080*842/595 = 1528 pixels.
            Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
            // A new ARGB bitmap is transparent, so it is painted white before rendering to give
            // pages a white background.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            // PdfRenderer allows only one open page at a time, so each page is closed before the
            // next openPage.
            page.close();
            ImageView imageView = new ImageView(this);
            imageView.setAdjustViewBounds(true);
            imageView.setImageBitmap(bitmap);
            pages.addView(imageView);
        }
        // Closed only after the loop; an exception during the loop skips this call.
        renderer.close();
    }
}
