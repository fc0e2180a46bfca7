/*
 * Shows a picture fetched from a web address on a background thread, or from a local Uri, with a
 * placeholder drawable or an empty image until the picture arrives. The view's tag records the
 * last source asked for, so a download that finishes after a newer call is dropped instead of
 * replacing the newer picture.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.foundation.util.FNObjectUtil;

import java.io.InputStream;
import java.net.URL;

/**
 * A person's picture, loaded from its address; the placeholder shows while there is none. The
 * view's tag holds the address shown.
 */
public class FNUserImage extends AppCompatImageView {

    public FNUserImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setURL(String url) {
        setURL(url, null, 0);
    }

    public void setURL(String url, String name) {
        setURL(url, name, 0);
    }

    /**
     * A placeholder resource of 0 clears the image. An empty address stops after the placeholder,
     * with no download started.
     */
    public void setURL(String url, String name, int placeholderResId) {
        setContentDescription(name);
        setTag(url);
        showPlaceholder(placeholderResId);
        if (FNObjectUtil.isEmptyStr(url)) {
            return;
        }
        new Thread(() -> {
            try (InputStream stream = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                // Fetching and decoding run off the main thread; only the view change is posted
                // back to it. A stream that cannot be decoded gives a null bitmap, and the
                // placeholder stays.
                post(() -> {
                    if (bitmap != null && url.equals(getTag())) {
                        setImageBitmap(bitmap);
                    }
                });
            } catch (Exception ignored) {
                // The placeholder stays.
            }
        }).start();
    }

    public void setURI(Uri uri, int placeholderResId) {
        // Putting the Uri in the tag also makes any pending download's url.equals check fail, so
        // that download cannot overwrite this image.
        setTag(uri);
        if (uri != null) {
            setImageURI(uri);
        } else {
            showPlaceholder(placeholderResId);
        }
    }

    private void showPlaceholder(int placeholderResId) {
        if (placeholderResId != 0) {
            setImageResource(placeholderResId);
        } else {
            setImageDrawable(null);
        }
    }
}
