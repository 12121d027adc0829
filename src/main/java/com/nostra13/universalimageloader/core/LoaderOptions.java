/*
 * Holds immutable per-request loading options made by the nested Builder. The options cover
 * caching flags, delay, downloader extra, handler, sync mode and the name of the disk cache to
 * use. Builder defaults are all off, zero or null, except the disk cache name, which starts as
 * LoaderConfiguration.DEFAULT_DISK_CACHE. cloneFrom copies every field, including the
 * package-private sync flag, from an existing instance.
 */
package com.nostra13.universalimageloader.core;

import android.os.Handler;

public final class LoaderOptions {

    private final boolean cacheInMemory;
    private final boolean cacheOnDisk;
    /**
     * In milliseconds. Only a value above zero causes a delay, so negative values behave like
     * zero.
     */
    private final int delayBeforeLoading;
    private final boolean considerExifParams;
    /**
     * Passed unchanged as the second argument to ImageDownloader.getStream.
     */
    private final Object extraForDownloader;
    /**
     * Ignored under sync loading, where LoadTask.defineHandler replaces it with null.
     */
    private final Handler handler;
    private final boolean isSyncLoading;
    /**
     * Key that LoadTask.getDiskCache passes to configuration.getDiskCache to choose the disk cache
     * for both reading and storing.
     */
    private final String diskCacheName;

    private LoaderOptions(Builder builder) {
        cacheInMemory = builder.cacheInMemory;
        cacheOnDisk = builder.cacheOnDisk;
        delayBeforeLoading = builder.delayBeforeLoading;
        considerExifParams = builder.considerExifParams;
        extraForDownloader = builder.extraForDownloader;
        diskCacheName = builder.diskCacheName;
        handler = builder.handler;
        isSyncLoading = builder.isSyncLoading;
    }

    public boolean shouldDelayBeforeLoading() {
        return delayBeforeLoading > 0;
    }

    public boolean isCacheInMemory() {
        return cacheInMemory;
    }

    public boolean isCacheOnDisk() {
        return cacheOnDisk;
    }

    public String getDiskCacheName() {
        return diskCacheName;
    }

    public int getDelayBeforeLoading() {
        return delayBeforeLoading;
    }

    public boolean isConsiderExifParams() {
        return considerExifParams;
    }

    public Object getExtraForDownloader() {
        return extraForDownloader;
    }

    public Handler getHandler() {
        return handler;
    }

    public boolean isSyncLoading() {
        return isSyncLoading;
    }

    /**
     * Returns options with every Builder default.
     */
    public static LoaderOptions createSimple() {
        return new Builder().build();
    }

    public static class Builder {
        private boolean cacheInMemory = false;
        private boolean cacheOnDisk = false;
        private int delayBeforeLoading = 0;
        private boolean considerExifParams = false;
        private Object extraForDownloader = null;
        private Handler handler = null;
        private boolean isSyncLoading = false;
        private String diskCacheName = LoaderConfiguration.DEFAULT_DISK_CACHE;

        public Builder diskCacheName(String cacheName) {
            diskCacheName = cacheName;
            return this;
        }

        /**
         * Same as cacheInMemory(true).
         */
        @Deprecated
        public Builder cacheInMemory() {
            this.cacheInMemory = true;
            return this;
        }

        public Builder cacheInMemory(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        /**
         * Both cacheOnDisc variants forward to cacheOnDisk.
         */
        @Deprecated
        public Builder cacheOnDisc() {
            return cacheOnDisk(true);
        }

        @Deprecated
        public Builder cacheOnDisc(boolean cacheOnDisk) {
            return cacheOnDisk(cacheOnDisk);
        }

        public Builder cacheOnDisk(boolean cacheOnDisk) {
            this.cacheOnDisk = cacheOnDisk;
            return this;
        }

        public Builder delayBeforeLoading(int delayInMillis) {
            this.delayBeforeLoading = delayInMillis;
            return this;
        }

        public Builder extraForDownloader(Object extra) {
            this.extraForDownloader = extra;
            return this;
        }

        public Builder considerExifParams(boolean considerExifParams) {
            this.considerExifParams = considerExifParams;
            return this;
        }

        /**
         * Package-private, so only code in the core package can turn on sync loading.
         */
        Builder syncLoading(boolean isSyncLoading) {
            this.isSyncLoading = isSyncLoading;
            return this;
        }

        public Builder handler(Handler handler) {
            this.handler = handler;
            return this;
        }

        /**
         * Overwrites every field, including values set by earlier builder calls. Setters called
         * afterwards can still change single fields.
         */
        public Builder cloneFrom(LoaderOptions options) {
            cacheInMemory = options.cacheInMemory;
            cacheOnDisk = options.cacheOnDisk;
            delayBeforeLoading = options.delayBeforeLoading;
            considerExifParams = options.considerExifParams;
            extraForDownloader = options.extraForDownloader;
            handler = options.handler;

            diskCacheName = options.diskCacheName;
            isSyncLoading = options.isSyncLoading;
            return this;
        }

        /**
         * Field values are copied at this point, so later builder calls do not change the returned
         * instance. The handler and extra objects are shared by reference.
         */
        public LoaderOptions build() {
            return new LoaderOptions(this);
        }
    }
}
