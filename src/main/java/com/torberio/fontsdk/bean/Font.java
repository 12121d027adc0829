/*
 * Holds one font's fields from the server along with its local state; JsonUtil reads it from JSON
 * and writes it back.
 */
package com.torberio.fontsdk.bean;

import com.torberio.fontsdk.Constant;
import com.torberio.fontsdk.util.MD5Util;

/**
 * A font of the vendor's list; two fonts are equal when their ids are.
 */
public class Font {

    private int fontId;
    private String fontName;
    private String fontKey;
    private String flag;
    private String downloadUrl;
    private String thumbnailUrl;
    /**
     * The local paths start as empty strings rather than null.
     */
    private String fontLocalPath = "";
    private String zhLocalPath = "";
    private String enLocalPath = "";
    private long downloadDate;
    /**
     * used and downloaded are not among JsonUtil's keys, so they are lost when a font passes
     * through a .meta file.
     */
    private boolean used;
    private boolean downloaded;

    public int getFontId() {
        return fontId;
    }

    public void setFontId(int fontId) {
        this.fontId = fontId;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getFontKey() {
        return fontKey;
    }

    public void setFontKey(String fontKey) {
        this.fontKey = fontKey;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * Where the thumbnail's font is kept: a ".dat" file in the cache folder.
     */
    public String getThumbnailLocalPath() {
        // Recomputed on every call from the current FOLDER_CACHE, so for any URL this is that
        // folder plus 32 hex digits plus ".dat". A null thumbnailUrl throws NullPointerException
        // inside getMD5Pass.
        return Constant.FOLDER_CACHE + MD5Util.getMD5Pass(thumbnailUrl) + ".dat";
    }

    public String getFontLocalPath() {
        return fontLocalPath;
    }

    public void setFontLocalPath(String fontLocalPath) {
        this.fontLocalPath = fontLocalPath;
    }

    public String getZhLocalPath() {
        return zhLocalPath;
    }

    public void setZhLocalPath(String zhLocalPath) {
        this.zhLocalPath = zhLocalPath;
    }

    public String getEnLocalPath() {
        return enLocalPath;
    }

    public void setEnLocalPath(String enLocalPath) {
        this.enLocalPath = enLocalPath;
    }

    public long getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(long downloadDate) {
        this.downloadDate = downloadDate;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    @Override
    public boolean equals(Object o) {
        // Only fontId counts, so a font from the list and one from a .meta file with the same id
        // are equal even when their other fields differ.
        return o instanceof Font && ((Font) o).fontId == fontId;
    }

    @Override
    public int hashCode() {
        // The id itself, which agrees with equals. Changing the id of a font held in a hash set or
        // map makes it unfindable there.
        return fontId;
    }
}
