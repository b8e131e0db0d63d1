// Stand-in for the TextDrawable library (com.amulyakhare), written from the app's calls:
// a filled circle with text centred on it, configured through a small builder.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class TextDrawable extends ShapeDrawable {

    private final String text;
    private final Paint textPaint;
    private final int fontSize;

    private TextDrawable(Builder b, String text, int color) {
        super(new OvalShape());
        // no size of its own, so it fills the view it is set on
        setIntrinsicWidth(-1);
        setIntrinsicHeight(-1);
        getPaint().setColor(color);
        this.text = text == null ? "" : (b.upperCase ? text.toUpperCase() : text);
        this.fontSize = b.fontSize;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(b.textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // With no font set, this stub draws in Typeface.DEFAULT, whereas the TextDrawable
        // library's builder starts from a light sans-serif face.
        Typeface font = b.font != null ? b.font : Typeface.DEFAULT;
        if (b.bold) {
            font = Typeface.create(font, Typeface.BOLD);
            textPaint.setFakeBoldText(true);
        }
        textPaint.setTypeface(font);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        textPaint.setTextSize(fontSize > 0 ? fontSize : Math.min(r.width(), r.height()) / 2f);
        float y = r.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, r.centerX(), y, textPaint);
    }

    /** One builder serves the whole chain: beginConfig() ... endConfig().buildRound(text, color). */
    public static class Builder {
        private int textColor = Color.WHITE;
        private Typeface font;
        private int fontSize = -1;
        private boolean bold;
        private boolean upperCase;

        private Builder() {
        }

        public Builder beginConfig() {
            return this;
        }

        public Builder textColor(int color) {
            textColor = color;
            return this;
        }

        public Builder useFont(Typeface typeface) {
            font = typeface;
            return this;
        }

        public Builder fontSize(int size) {
            fontSize = size;
            return this;
        }

        public Builder bold() {
            bold = true;
            return this;
        }

        public Builder toUpperCase() {
            upperCase = true;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(this, text, color);
        }
    }
}
