/*
 * Callback base class whose success and failure methods do nothing unless a subclass overrides
 * them.
 */
package com.mivaza.bshopping.util;

import android.graphics.Bitmap;

public class ImageCacheListener {

    public void onSuccess(ImageInfo info, Bitmap bitmap) {
    }

    public void onFailure(Throwable cause, ImageInfo info) {
    }
}
