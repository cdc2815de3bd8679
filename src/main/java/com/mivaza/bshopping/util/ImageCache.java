/*
 * Holds constants for configuring an image cache: option bit flags, compression formats, quality
 * levels and cache size limits.
 */
package com.mivaza.bshopping.util;

import android.graphics.Bitmap;

public class ImageCache {

    public final static int INIT_DISK_CACHE_ON_CREATE = 8; // Initialize the disk cache on creating cache manager.
    public final static int ENABLE_DISK_CACHE = 2; // Enable disk cache.
    public final static int ENABLE_MEM_CACHE = 4; // Enable memory cache.

    /**
     * The flags are distinct bits combined with OR, so the default is 4 | 2 = 6, and
     * INIT_DISK_CACHE_ON_CREATE (8) is left out.
     */
    public final static int DEFAULT_CACHE_OPTIONS = ENABLE_MEM_CACHE | ENABLE_DISK_CACHE;

    public final static Bitmap.CompressFormat DISK_COMPRESS_JPEG = Bitmap.CompressFormat.JPEG;
    public final static Bitmap.CompressFormat DISK_COMPRESS_PNG = Bitmap.CompressFormat.PNG;

    /**
     * These are values on the 0 to 100 scale that Bitmap.compress takes.
     */
    public final static int DISK_COMPRESS_QUALITY_MAXIMUM = 100;
    public final static int DISK_COMPRESS_QUALITY_VERY_HIGH = 80;
    public final static int DISK_COMPRESS_QUALITY_HIGH = 60;
    public final static int DISK_COMPRESS_QUALITY_MEDIUM = 30;
    public final static int DISK_COMPRESS_QUALITY_LOW = 10;

    public final static int DEFAULT_DISK_COMPRESS_QUALITY = DISK_COMPRESS_QUALITY_HIGH;
    /**
     * The memory sizes are 5120 and 10240 with no unit given. The disk sizes are 10485760 and
     * 20971520 bytes.
     */
    public final static int DEFAULT_MEM_CACHE_SIZE = 5 * 1024;
    public final static int DEFAULT_DISK_CACHE_SIZE = 10 * 1024 * 1024;	// 10M

    public final static Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = DISK_COMPRESS_JPEG;

    public final static int MAX_MEM_CACHE_SIZE = 10 * 1024;
    public final static int MAX_DISK_CACHE_SIZE = 20 * 1024 * 1024; // 20M
}
