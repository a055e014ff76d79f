// Stand-in for xUtils 2 (not served by any registry): loads an image from a URL into an ImageView.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {
    /** The url each view was last asked to show, so a late reply does not overwrite a newer one. */
    private final Map<ImageView, String> requested = new WeakHashMap<ImageView, String>();

    public BitmapUtils(Context context) {
    }

    /** Fetches and decodes the image off the main thread; a failed fetch leaves the view as it was. */
    public void display(final ImageView view, final String url) {
        requested.put(view, url);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        HttpUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = HttpUtils.fetch("GET", url, "");
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null && url.equals(requested.get(view))) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (IOException e) {
                    System.out.println("image error " + e);
                }
            }
        });
    }
}
