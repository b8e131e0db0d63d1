package com.jaldetra.fundwinbroker;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A plain stand-in for the device's PDF renderer, which the host lacks (the real one fails in
 * native code): it opens any file and shows no pages, so pdfview runs; the tests read the PDF
 * itself back with iText.
 */
@Implements(PdfRenderer.class)
public class NoPdfRendererShadow {
    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) {
    }

    @Implementation
    protected int getPageCount() {
        return 0;
    }

    @Implementation
    protected void close() {
    }
}
