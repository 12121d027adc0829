/*
 * Converts between Font objects and JSON text.
 */
package com.torberio.fontsdk.util;

import com.torberio.fontsdk.bean.Font;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * A font as one line of JSON: the vendor's list and the .meta files use the same keys.
 */
public class JsonUtil {

    /**
     * Only fontId is required: getInt throws when it is missing or not a number, and the catch
     * logs that and returns null. The other keys fall back to an empty string, and downloadDate
     * falls back to 0.
     */
    public static Font getFontByJsonStr(String json) {
        try {
            JSONObject object = new JSONObject(json);
            Font font = new Font();
            font.setFontId(object.getInt("fontId"));
            font.setFontName(object.optString("fontName"));
            font.setFontKey(object.optString("fontKey"));
            font.setFlag(object.optString("flag"));
            font.setDownloadUrl(object.optString("downloadUrl"));
            font.setThumbnailUrl(object.optString("thumbnailUrl"));
            font.setFontLocalPath(object.optString("fontLocalPath"));
            font.setZhLocalPath(object.optString("zhLocalPath"));
            font.setEnLocalPath(object.optString("enLocalPath"));
            font.setDownloadDate(object.optLong("downloadDate"));
            return font;
        } catch (JSONException e) {
            LogUtil.i("JsonUtil", "not a font: " + json);
            return null;
        }
    }

    public static void saveFontJsonStr(Font font, String path) throws JSONException, IOException {
        // org.json drops a key whose value is null, so a null name or URL is not written and reads
        // back as an empty string.
        JSONObject object = new JSONObject()
                .put("fontId", font.getFontId())
                .put("fontName", font.getFontName())
                .put("fontKey", font.getFontKey())
                .put("flag", font.getFlag())
                .put("downloadUrl", font.getDownloadUrl())
                .put("thumbnailUrl", font.getThumbnailUrl())
                .put("fontLocalPath", font.getFontLocalPath())
                .put("zhLocalPath", font.getZhLocalPath())
                .put("enLocalPath", font.getEnLocalPath())
                .put("downloadDate", font.getDownloadDate());
        // Any existing file at path is replaced, and writing starts only after the whole object is
        // built.
        try (Writer writer = new FileWriter(path)) {
            writer.write(object.toString());
        }
    }
}
