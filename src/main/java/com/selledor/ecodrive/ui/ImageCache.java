/*
 * Process-wide cache of bitmaps decoded from app assets and keyed by asset path: fill loads a list
 * of paths, getBitmap looks one up, clear recycles and drops them all.
 */
package com.selledor.ecodrive.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;

public final class ImageCache {
    private final HashMap<String, Bitmap> mCache = new HashMap<String, Bitmap>();
    private static ImageCache _instance = null;

    /**
     * Created on the first call; later calls return the same instance.
     */
    public static final ImageCache getInstance() {
        if (_instance == null)
            _instance = new ImageCache();
        return _instance;
    }

    /**
     * Bitmaps handed out earlier are recycled too and can no longer be drawn.
     */
    public void clear() {
        Collection<Bitmap> bitmaps = mCache.values();
        for (Bitmap bitmap : bitmaps) {
            bitmap.recycle();
        }
        mCache.clear();
    }

    /**
     * Each stream is closed even if decoding throws; an IOException stops the loop but keeps the
     * paths already loaded. A repeated path replaces its earlier entry.
     */
    public void fill(final Context context, final String[] files) throws IOException {
        for (String file: files) {
            final InputStream is = context.getAssets().open(file);
            final Bitmap bmp;
            try {
                bmp = BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
            mCache.put(file, bmp);
        }
    }

    /**
     * Returns null for a path that was never filled or was cleared.
     */
    public Bitmap getBitmap(final String file) {
        return mCache.get(file);
    }
}
