package com.solvavo.api.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;

import java.util.ArrayList;

/**
 * Gives the images of a rich text. A bundled or app image is returned at once; a web image gets a
 * transparent placeholder and is loaded in the background, then put in place by replaceImage.
 */
final class RichTextImageGetter implements Html.ImageGetter {
    private RichTextView owner;

    RichTextImageGetter(RichTextView view) {
        this.owner = view;
    }

    @Override
    public final Drawable getDrawable(final String source) {
        // Only http and https addresses load in the background; any other source, null included,
        // goes to loadDrawable.
        if (source != null && (source.startsWith("http://") || source.startsWith("https://"))) {
            Drawable placeholder = new ColorDrawable(Color.TRANSPARENT);
            // The 1 by 1 bound takes almost no room until the real image arrives.
            placeholder.setBounds(0, 0, 1, 1);
            AsyncTask task = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    return WidgetStyle.loadResource(source);
                }

                @Override
                protected void onPostExecute(Object result) {
                    if (result instanceof Drawable) {
                        // Runs on the main thread; a result that is not a Drawable leaves the
                        // placeholder in place.
                        owner.replaceImage(source, (Drawable) result);
                    }
                }
            };
            // The list is made on first use so the view can reach its pending loads.
            if (this.owner.loadTasks == null) {
                this.owner.loadTasks = new ArrayList();
            }
            this.owner.loadTasks.add(task);
            task.execute();
            return placeholder;
        }
        Drawable drawable = WidgetStyle.loadDrawable(source);
        if (drawable != null) {
            // Html draws an image within its bounds, so the intrinsic size is set here.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }
}
