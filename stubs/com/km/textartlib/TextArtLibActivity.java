// Stand-in for the text art library: a plain screen that turns typed text into a PNG image.
package com.km.textartlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.km.photoblendcollages.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A text field and a Done button. Done draws the text in dark red on a transparent bitmap
 * sized to the text, writes it as a PNG file in the app's files folder and finishes with
 * RESULT_OK and the file's path in "textimgurl". Empty text shows a toast and stays.
 */
public class TextArtLibActivity extends Activity {
    private static final int TEXT_COLOR = 0xFF8B0000;
    private static final float TEXT_SIZE = 64f;
    private static final int MARGIN = 8;

    private EditText textField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textField = new EditText(this);
        textField.setSingleLine(true);
        textField.setHint(R.string.lib_text_hint);
        Button done = new Button(this);
        done.setText(R.string.lib_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDone();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(textField);
        layout.addView(done);
        setContentView(layout);
    }

    private void onDone() {
        String text = textField.getText().toString().trim();
        if (text.length() == 0) {
            Toast.makeText(this, R.string.lib_text_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            setResult(RESULT_OK, new Intent().putExtra("textimgurl", renderText(text).getAbsolutePath()));
            finish();
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes text, drawn on a transparent bitmap just larger than its bounds, to a new PNG file.
     */
    private File renderText(String text) throws IOException {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(TEXT_COLOR);
        paint.setTextSize(TEXT_SIZE);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = (int) Math.ceil(paint.measureText(text)) + 2 * MARGIN;
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + 2 * MARGIN;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, MARGIN, MARGIN - metrics.ascent, paint);
        File file = File.createTempFile("textart_", ".png", getFilesDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        bitmap.recycle();
        return file;
    }
}
