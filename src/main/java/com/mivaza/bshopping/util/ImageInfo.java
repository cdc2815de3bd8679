package com.mivaza.bshopping.util;

import android.graphics.Bitmap;

public class ImageInfo {

    public String id = null;

    public String imageUrl = null;

    /**
     * Width and height start at -1. Quality starts at the compress maximum.
     */
    public int width = -1;

    public int height = -1;
    
    public Bitmap.CompressFormat format;
    
    public int quality = ImageCache.DISK_COMPRESS_QUALITY_MAXIMUM;

    public boolean sample = true;

    public ImageCacheListener listener = null;
}
