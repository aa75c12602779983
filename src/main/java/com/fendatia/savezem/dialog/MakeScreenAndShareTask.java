/*
 * Shares a picture of a view in three steps. onPreExecute renders the view into a bitmap on the UI
 * thread, doInBackground writes that bitmap to screen.png in the external cache folder off the UI
 * thread, and onPostExecute opens a share chooser for the file. The bitmap field carries the
 * picture from the first step to the second.
 */
package com.fendatia.savezem.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws a view into a bitmap, writes it as a PNG file in the external cache folder and offers
 * that file to a share chooser.
 */
public class MakeScreenAndShareTask extends AsyncTask<Void, Void, File> {

    private final Activity activity;
    private final View view;
    private Bitmap bitmap;

    public MakeScreenAndShareTask(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * The bitmap takes the view's current size, so the view must already be laid out. A width or
     * height of zero makes createBitmap throw.
     */
    @Override
    protected void onPreExecute() {
        // Views may only be drawn on the UI thread.
        bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
    }

    @Override
    protected File doInBackground(Void... params) {
        // Every run writes the same file name, so each run replaces the previous picture.
        File file = new File(activity.getExternalCacheDir(), "screen.png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            // A null result tells onPostExecute to skip the chooser.
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file == null) {
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        activity.startActivity(Intent.createChooser(share, null));
    }
}
