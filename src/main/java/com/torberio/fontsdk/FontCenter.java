/*
 * Acts as the single entry point of the font SDK: a static instance made by initFontCenter holds
 * the channel key and Application, and its methods list, download, unpack, select and preview
 * fonts. A font download is saved as an .apk named by the MD5 of its URL in Constant.FOLDER_FONT
 * and tracked in the static handlerMap so it can be stopped. unzip then extracts the zh and en
 * .ttf files and writes a .meta JSON file, and getDownloadedFonts rebuilds the local list only
 * from those .meta files. Thumbnail previews are fetched on a worker thread and handed back
 * through mHandler on the main looper.
 */
package com.torberio.fontsdk;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.torberio.fontsdk.bean.Font;
import com.torberio.fontsdk.callback.FontDownloadCallBack;
import com.torberio.fontsdk.callback.IHttpCallback;
import com.torberio.fontsdk.callback.LoadOnlineFontCallBack;
import com.torberio.fontsdk.callback.LoadThumbnailCallBack;
import com.torberio.fontsdk.callback.ThumbnailCallBack;
import com.torberio.fontsdk.download.callback.DownloadFontCallback;
import com.torberio.fontsdk.download.callback.downloadfileCallback;
import com.torberio.fontsdk.net.HttpManager;
import com.torberio.fontsdk.util.FileUtil;
import com.torberio.fontsdk.util.JsonUtil;
import com.torberio.fontsdk.util.LogUtil;
import com.torberio.fontsdk.util.MD5Util;
import com.torberio.fontsdk.util.MemoryUtil;
import com.torberio.fontsdk.util.PackageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * FontCenter is a instance of FontSDK fontcenter . <br/>
 * Developer can get most of the functions through this class <br/>
 * 
 * 
 */
public class FontCenter {

    /**
     * Channel key given to initFontCenter; sent as channel_mark in the server font-list URL and in
     * the font manager intent URI.
     */
    protected static String                     FONT_APPKEY;

    protected static final String               TAG            = FontCenter.class.getSimpleName();

    /**
     * Package name that getFontFromFontManager checks to choose between launching the manager app
     * and offering its download.
     */
    private static final String                 MANAGER_PACKAGE = "com.torberio.font";
    /**
     * Download address of the manager app, used only by the dialog in getFontFromFontManager.
     */
    private static final String                 FONTMANAGER     = "http://cdn.fontvendor.example/newwfs/support/FontManager_sdk.apk";
    /**
     * Folder the manager app is downloaded into; computed once from the external storage root when
     * the class loads.
     */
    private static final String                 APP_DOWNLOAD_LOCAL = Environment.getExternalStorageDirectory().getAbsolutePath() + "/font/app/";
    /**
     * Font downloads in progress, keyed by download URL. An entry is added when a download starts
     * and removed on success, failure, stop or cancel, which lets the context-only downloadFont
     * skip a URL that is already downloading.
     */
    private static Map<String, HttpHandler<File>> handlerMap     = new HashMap<String, HttpHandler<File>>();

    /**
     * Set by initFontCenter; each call replaces it with a new instance.
     */
    private static FontCenter                   fontcenter;
    private Application application;

    /**
     * Message codes for mHandler; getThumbnail sends GET_THUMBNAIL, and the handler also accepts
     * the other two codes.
     */
    private static final int                    GET_THUMBNAIL  = 0;
    private static final int                    LOAD_THUMBNAIL = 1;
    private static final int                    LOAD_ONLINE_FONTS_SUCCESSED = 2;

    
    /**
     * Get fonts online.
     */
    public static final String                  TYPE_HOT = "hot";
    
    /**
     * Get fonts online.
     */
    public static final String                  TYPE_NEW = "new";

    /**
     * Returns null until initFontCenter has run, so callers must initialise first.
     */
    public static FontCenter getInstance() {
        return fontcenter;
    }

    /**
     * The key is stored in a static field, so a new instance changes it for every caller; an
     * initsdk event is reported on creation.
     */
    private FontCenter(Application application,String fontkey) {
        super();
        FontCenter.FONT_APPKEY=fontkey;
        this.application = application;
        MobclickAgent.onEvent(application, "initsdk");
    }

    /**  
     * @category 1.初始化FontCenter
     * 
     * */
    public static void initFontCenter(Application application,String fontkey){
        // Must run before getInstance returns a usable instance.
        fontcenter = new FontCenter(application,fontkey);
    }
    
    
    /**
     * Returns the zh .ttf path of a downloaded font and stores its id as used_id, which getFonts
     * reads to mark the font in use. A font not found among the .meta-backed downloads gives the
     * marker string nodownload. Matching uses Font's equals through contains and indexOf, and each
     * getDownloadedFonts call rescans the folder.
     */
    public String useFont(Font font,Context ctx) {
        String path="";
        if (getDownloadedFonts().contains(font)) {
            path=getDownloadedFonts().get(getDownloadedFonts().indexOf(font)).getZhLocalPath();
            // apply writes in the background; getFonts reads the same preferences file and used_id
            // key back.
            ctx.getSharedPreferences("", Context.MODE_PRIVATE).edit().putInt("used_id", font.getFontId()).apply();
        }else{
            path = "nodownload";
        }
        return path;
    }
    /**  
     * 
     * @category 2.字体管理模块
     * 
     * */
    private static List<Font> allList = new ArrayList<Font>();
    /**
     * Local-only variant, used by getFontById when the cache is empty.
     */
    private List<Font> getFonts(Context ctx){
        return getFonts(null,ctx);
    }
    
    
    /**
     * Merges local and server fonts. All downloaded fonts come first, and the one whose id matches
     * the stored used_id is marked used. Server fonts not already present locally, compared with
     * Font equals, follow. For example, local [A,B] and server [B,C] give [A,B,C]. A null
     * serverFonts gives the local fonts alone, and the result also replaces allList.
     */
    public List<Font> getFonts(List<Font> serverFonts,Context ctx){
        List<Font> list = new ArrayList<Font>();
        List<Font> localfonts = getDownloadedFonts(); 
        SharedPreferences sp = ctx.getSharedPreferences("", Context.MODE_PRIVATE);
        // -1 is the default when no font has been used yet.
        int used_id = sp.getInt("used_id", -1);
        
        //set default font used flag
        for(Font f:localfonts){
            if(f.getFontId()==used_id){
                f.setUsed(true);
            }
        }
        
        list.addAll(localfonts);
        if(serverFonts != null){
            for(Font f:serverFonts){
                if(!localfonts.contains(f)){
                    list.add(f);
                }
            }
        }
        // The cache is replaced rather than extended, so getFontById sees only the latest merge.
        allList.clear();
        allList.addAll(list);
        return list;
    }
    
    
    
    
    
    /**
     * Rebuilds the downloaded list by scanning Constant.FOLDER_FONT for .meta files, each holding
     * one line of font JSON written by unzip. A font counts only if its zh or en .ttf still
     * exists. The list is empty when external storage is unavailable or the folder had to be
     * created.
     */
    public List<Font> getDownloadedFonts() {
        List<Font> newList = new ArrayList<Font>();
        if (MemoryUtil.externalMemoryAvailable()) {
            File dir = new File(Constant.FOLDER_FONT);
            if (!dir.exists()) {
                // mkdir creates only the last folder level, unlike the mkdirs used by
                // downloadFont.
                dir.mkdir();
            }else{
                File[] metaFiles = dir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.endsWith(".meta");
                    }
                });
                for (File metaFile : metaFiles) {
                    BufferedReader reader = null;
                    String fullData = null;
                    try {
                        reader = new BufferedReader(new FileReader(metaFile));
                        // Only the first line is parsed, so the whole JSON must sit on that line.
                        fullData = reader.readLine();
                        // assign value to font object
                        if (fullData != null) {
                            Font font = JsonUtil.getFontByJsonStr(fullData);
                            if (font != null) {
                                File zhpath = new File(font.getZhLocalPath());
                                File enpath = new File(font.getEnLocalPath());
                                // Either language file is enough. A .meta whose two .ttf files are
                                // both gone is skipped but stays on disk.
                                if(zhpath.exists() || enpath.exists()){
                                    font.setDownloaded(true);
                                    newList.add(font);
                                }
                            }
                        }
                    } catch (IOException e) {
                        // A file that can't be read is skipped, and the scan goes on with the next
                        // one.
                        e.printStackTrace();
                    }finally{
                        try {
                            if(reader!=null){
                                reader.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return newList;
    }


    /**
     * Get fonts from server
     * @param callback
     */
    public void getFontsFromServer(final IHttpCallback callback,Context ctx,String type){
        // The params are empty; the key and list type travel in the query string instead.
        RequestParams params = new RequestParams();
        // TYPE_HOT or TYPE_NEW fill the type parameter.
        String reqURL="http://cdn6.fontvendor.example/cdndata/sdkfontlist/sdkfontlist"+"?channel_mark="+FONT_APPKEY+"&type="+type;
        // HttpManager delivers the outcome to callback.
        HttpManager.getFontsFromServer(reqURL, HttpRequest.HttpMethod.POST, callback, params,ctx);
    }
    
    /**
     * Download font
     * @param ctx
     * @param font Font need to download
     */
    public void downloadFont(final FontDownloadCallBack callback,final Font font ,Context ctx) {
        // Variant that takes a caller's callback. Unlike the other downloadFont, it starts a new
        // download even when the URL is already in handlerMap, and it passes true as the third
        // download argument where the other passes false.
        MobclickAgent.onEvent(application, "downloadfont", font.getFontKey());
        File target = new File(Constant.FOLDER_FONT);
        if (!target.exists()) {
            target.mkdirs();
        }
        FinalHttp fh = new FinalHttp();
        // The target name is the MD5 of the URL plus .apk. unzip, stopDownloadFont and
        // cancelDownloadFont rebuild the same name, so all of them must keep this formula.
        HttpHandler<File> handler = fh.download(font.getDownloadUrl(),
                Constant.FOLDER_FONT+MD5Util.getMD5Pass(font.getDownloadUrl()) + ".apk",
                true, new AjaxCallBack<File>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        callback.onStart();
                    }

                    @Override
                    public void onLoading(long total, long current) {
                        super.onLoading(total, current);
                        // The arguments are reordered into (current, total) for the callback.
                        callback.onUpgrade(current,total);
                    }

                    @Override
                    public void onSuccess(File t) {
                        super.onSuccess(t);
                        // unzip runs before onSuccessed, because the zh path passed to the
                        // callback is set on font by unzip.
                        unzip(font);
                        handlerMap.remove(font.getDownloadUrl());
                        callback.onSuccessed(font.getZhLocalPath());
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                    	// The entry is removed first, so a retry through the context-only
                    	// downloadFont is not blocked.
                    	handlerMap.remove(font.getDownloadUrl());
                    	callback.onFailed(t, errorNo, strMsg);
                    	super.onFailure(t, errorNo, strMsg);
                    }

                });
        // Stored after download returns. A put for a URL already present replaces the earlier
        // handler in the map.
        handlerMap.put(font.getDownloadUrl(), handler);

    }

    /**
     * Variant that reports its own progress: it builds a DownloadFontCallback from the context,
     * font name and id. It does nothing when a download for the same URL is already tracked in
     * handlerMap.
     */
    public void downloadFont(final Font font ,Context ctx){
    	MobclickAgent.onEvent(application, "downloadfont",font.getFontKey());
    	if(!handlerMap.containsKey(font.getDownloadUrl())){
    		final FontDownloadCallBack callback = new DownloadFontCallback(ctx, font.getFontName(), font.getFontId());
    		File target = new File(Constant.FOLDER_FONT);
    		if (!target.exists()) {
    			target.mkdirs();
    		}
    		FinalHttp fh = new FinalHttp();
    		HttpHandler<File> handler = fh.download(font.getDownloadUrl(),
    				Constant.FOLDER_FONT+MD5Util.getMD5Pass(font.getDownloadUrl()) + ".apk",
    				false, new AjaxCallBack<File>() {
    					@Override
    					public void onStart() {
    						super.onStart();
    						callback.onStart();
    					}

    					@Override
    					public void onLoading(long total, long current) {
    						super.onLoading(total, current);
    						callback.onUpgrade(current,total);
    					}

    					@Override
    					public void onSuccess(File t) {
    						super.onSuccess(t);
    						unzip(font);
    						handlerMap.remove(font.getDownloadUrl());
    						callback.onSuccessed(font.getZhLocalPath());
    						
    					}

    					@Override
    					public void onFailure(Throwable t, int errorNo, String strMsg) {
    						handlerMap.remove(font.getDownloadUrl());
    						callback.onFailed(t, errorNo, strMsg);
    						super.onFailure(t, errorNo, strMsg);
    					}

    				});
    		handlerMap.put(font.getDownloadUrl(), handler);
    	}
    }
    
    
    
    
    /**
     * Stop Downloading font
     * @param font Font will be stop
     */
    public void stopDownloadFont(Font font){
        // A null font is ignored. This method differs from cancelDownloadFont only in calling stop
        // instead of cancel(true); both then drop the handler and delete the partial file.
        if(font != null){
            String downloadUrl = font.getDownloadUrl();
            HttpHandler<File> handler = handlerMap.get(downloadUrl);
            if(handler != null){
                handler.stop();
            }
            handlerMap.remove(downloadUrl);
            // Deletes the partial .apk, found by the same MD5 name used when downloading.
            File delF = new File(Constant.FOLDER_FONT+MD5Util.getMD5Pass(font.getDownloadUrl()) + ".apk");
            if(delF.exists()){
            	delF.delete();
            }
        }
    }
    /**
     * Cancel Downloading font
     * @param font Font will be stop
     */
    public void cancelDownloadFont(Font font){
        // Same steps as stopDownloadFont, except the handler is cancelled with cancel(true).
        if(font != null){
            String downloadUrl = font.getDownloadUrl();
            HttpHandler<File> handler = handlerMap.get(downloadUrl);
            if(handler != null){
                handler.cancel(true);
            }
            handlerMap.remove(downloadUrl);
            File delF = new File(Constant.FOLDER_FONT+MD5Util.getMD5Pass(font.getDownloadUrl()) + ".apk");
            if(delF.exists()){
            	delF.delete();
            }
        }
    }
    /**
     * Unzip font file and write data into sdcard
     * @param font Font will be unzip
     */
    public void unzip(Font font) {
        // Works from the downloaded .apk. It records on font the .apk, zh and en .ttf paths and
        // the download time, has FileUtil.unzipApk extract into the font folder under the MD5
        // name, and then saves font as JSON to the .meta file that getDownloadedFonts scans. Any
        // exception is printed and swallowed, so the download success callback still fires.
        try {
        	LogUtil.i(TAG, font.getDownloadUrl());
        	String path = Constant.FOLDER_FONT;
        	// For example, a URL whose MD5 is abc gives abc.apk, abc-zh.ttf, abc-en.ttf and
        	// abc.meta in the same folder.
        	String apk_name = MD5Util.getMD5Pass(font.getDownloadUrl());
        	String tempFilePath = path + apk_name + ".apk";
        	
            if (font != null) {
                File file = new File(tempFilePath);
                InputStream isIn = null;
                try {
                	isIn = new FileInputStream(file);
                    if (isIn != null) {

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
            		if (isIn != null) {
            			isIn.close();
            		}
                }
                // The paths are set before extraction, and the names must match what unzipApk
                // writes or getDownloadedFonts won't find the files.
                font.setFontLocalPath(tempFilePath);
                font.setZhLocalPath(path + apk_name+"-zh.ttf");
                font.setEnLocalPath(path + apk_name+"-en.ttf");
                font.setDownloadDate(System.currentTimeMillis());
                FileUtil.unzipApk(tempFilePath, path, apk_name);
                // The .meta is written last, so the font only shows up in getDownloadedFonts after
                // extraction has been attempted.
                JsonUtil.saveFontJsonStr(font,path + apk_name+".meta");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**  
     * 
     * @category 3.字体缩略图预览模块
     * 
     * */
    static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Runs on the main thread because the handler is bound to the main looper. msg.obj is
            // a Map holding callback and typeface for GET_THUMBNAIL, the callback itself for
            // LOAD_THUMBNAIL, and a Map holding callback and fonts for
            // LOAD_ONLINE_FONTS_SUCCESSED.
            switch (msg.what) {
                case GET_THUMBNAIL:
                    @SuppressWarnings("unchecked")
                    Map<String,Object> bundle=(Map<String,Object>)msg.obj;
                    ThumbnailCallBack callback=(ThumbnailCallBack)bundle.get("callback");
                    Typeface typeface=(Typeface)bundle.get("typeface");
                    callback.onSuccessed(typeface);
                    break;
                case LOAD_THUMBNAIL:
                    ((LoadThumbnailCallBack) msg.obj).onSuccessed();
                    break;
                case LOAD_ONLINE_FONTS_SUCCESSED:
                	@SuppressWarnings("unchecked")
                    Map<String,Object> onlineList=(Map<String,Object>)msg.obj;
                    LoadOnlineFontCallBack onlineCallback=(LoadOnlineFontCallBack)onlineList.get("callback");
                    List<Font> fonts=(List<Font>)onlineList.get("fonts");
                    onlineCallback.onSuccess(fonts);
                    break;
            }
        }
    };
    
    
    
    /**
     * This function allow you to get thumbnail <br/>
     * @param callback ThumbnailCallBack
     * @param font Font you want to get
     */
    public void getThumbnail(final ThumbnailCallBack callback,final Font font){
    	// The public entry uses the font's own thumbnail file rather than a preview of chosen
    	// text.
    	getThumbnail(callback, font, null);
    }
    
    
    /**
     * Downloads the preview on a new thread, loads it as a Typeface and posts it to mHandler, so
     * the callback runs on the main thread. With null content it uses font.getThumbnailLocalPath.
     * Otherwise it uses a FOLDER_CACHE file named by the MD5 of the font id plus content. A
     * missing, empty or unreadable file gives Typeface.DEFAULT, so the callback never gets null.
     */
    private void getThumbnail(final ThumbnailCallBack callback,final Font font,final String content){
        new Thread(){
            @Override
            public void run() {
            	if(content == null)
            		downloadThumbnail(font);
            	else
            		downloadThumbnail(content,font);
            	Typeface typeface=null;
            	String thumbnailLocalPath="";
            	if(content == null)
            		thumbnailLocalPath  = font.getThumbnailLocalPath();
            	else
            		thumbnailLocalPath  =Constant.FOLDER_CACHE+MD5Util.getMD5Pass(font.getFontId()+content)+".dat";
                if((thumbnailLocalPath != null)&&(!("".equals(thumbnailLocalPath)))){
                    File file = new File(thumbnailLocalPath);
                    // A zero-length file is treated as missing.
                    if(file!=null&&file.exists()&&file.length()!=0){
                        try{
                            typeface = Typeface.createFromFile(thumbnailLocalPath);
                        }catch (Exception e) {
                            e.printStackTrace();
                            typeface = Typeface.DEFAULT;
                        }
                    }
                }
                if(typeface==null){
                    typeface = Typeface.DEFAULT;
                }
                android.os.Message msg=new android.os.Message();
                Map<String,Object> bundle=new HashMap<String,Object>();
                bundle.put("callback", callback);
                bundle.put("typeface", typeface);
                msg.obj=bundle;
                msg.what=GET_THUMBNAIL;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Fetches font.getThumbnailUrl with 10-second connect and read timeouts, and only when the
     * target .dat does not exist yet, so an existing file serves as the cache. The body goes to a
     * .tmp sibling, and FileUtil.unzipTmpTTf then produces the .dat. A non-200 reply or an
     * exception leaves no .dat, and getThumbnail falls back to the default typeface.
     */
    private void downloadThumbnail(Font font){
        File fontFile = null;
        File targetThumb = new File(font.getThumbnailLocalPath());
        File path = targetThumb.getParentFile();
        if(!path.exists()){
            path.mkdirs();
        }
        if(!targetThumb.exists()){
            InputStream is = null;
            FileOutputStream fos = null;
            HttpClient hc = null;
            HttpGet hg = null;
            try{
                int timeout=10000;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);//设置请求超时10秒
                HttpConnectionParams.setSoTimeout(httpParameters, timeout); //设置等待数据超时10秒
                hc = new DefaultHttpClient(httpParameters);
                hg = new HttpGet(font.getThumbnailUrl());
                HttpResponse hr = hc.execute(hg);
                if(hr.getStatusLine().getStatusCode()==200){
                    HttpEntity he = hr.getEntity();
                    if(he!=null){
                        int byteReaded = -1;
                        byte[] bytes = new byte[8192];
                        // Only a trailing .dat is swapped, so /cache/x.dat becomes /cache/x.tmp.
                        fontFile = new File(font.getThumbnailLocalPath().replaceAll("\\.dat$",".tmp"));
                        if(!fontFile.exists()){
                            fontFile.createNewFile();
                        }
                        fos = new FileOutputStream(font.getThumbnailLocalPath().replaceAll("\\.dat$",".tmp"));
                        is = he.getContent();
                        while((byteReaded=is.read(bytes,0,8192)) != -1){
                            fos.write(bytes,0,byteReaded);
                        }
                        fos.flush();
                        // Closed before unzipping so every byte is on disk; the later close in
                        // finally is harmless.
                        fos.close();
                        FileUtil.unzipTmpTTf(font.getThumbnailLocalPath().replaceAll("\\.dat$",".tmp"), font.getThumbnailLocalPath());
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }finally{
                // Each cleanup step swallows its own exception, so one failure doesn't skip the
                // rest.
                try{
                    if(hg!=null){
                        hg.abort();
                    }
                }catch (Exception e2) {
                }
                try{
                    if(is!=null){
                        is.close();
                    }
                }catch (IOException e) {
                }
                try{
                    if(fos!=null){
                        fos.close();
                    }
                }catch (IOException e) {
                }
                try{
                    if(hc!=null){
                        hc.getConnectionManager().shutdown();
                    }
                }catch (Exception e3) {
                }
            }
        }
    }
    
    /**
     * Builds a preview of specific text. It POSTs a form field named param holding JSON with
     * packageName, the font's flag as fTag and the content with percent signs removed. The reply,
     * unzipped from a .tmp, is stored as a .dat in FOLDER_CACHE named by the MD5 of the font id
     * plus content. An existing .dat is reused without a request. Timeouts are 5 seconds to
     * connect and 35 to read.
     */
    private void downloadThumbnail(String content,Font font){

		String thumbnail_path = Constant.FOLDER_CACHE + MD5Util.getMD5Pass(font.getFontId()+content) +".dat";
		Log.e("thumbnail_path", thumbnail_path);
		File targetThumb = new File(thumbnail_path);
		
		if(!targetThumb.exists()){
			File path = targetThumb.getParentFile();
			if(!path.exists()){
				path.mkdirs();
			}
			String GET_FONTS_URL="GET_FONTS_URL";
			InputStream is = null;
			FileOutputStream fos = null;
			HttpClient hc = null;
			HttpPost hp = null;
			try{
				hc = new DefaultHttpClient();
				HttpParams httpParams = hc.getParams();
				int timeout=5000;
				HttpConnectionParams.setConnectionTimeout(httpParams, timeout);//设置请求超时5秒
				HttpConnectionParams.setSoTimeout(httpParams, (timeout*7)); //设置等待数据超时35秒
				hp = new HttpPost(GET_FONTS_URL);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				JSONObject object = new JSONObject();
				object.put("packageName", "wenzisuoping");
				object.put("fTag", font.getFlag());
				object.put("content", content.replace("%", ""));
				params.add(new BasicNameValuePair("param", object.toString()));
				// Form values are URL-encoded as UTF-8, so non-ASCII text is sent intact.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"utf-8");
				hp.setEntity(entity);
				HttpResponse hr = hc.execute(hp);
				if(hr.getStatusLine().getStatusCode()==200){
					HttpEntity he = hr.getEntity();
					if(he!=null){
						int byteReaded = -1;
						byte[] bytes = new byte[8192];
						String zipFontPath = thumbnail_path.replaceAll("\\.dat$", ".tmp");
						File zipFile = new File(zipFontPath);
						if(zipFile != null){
							if(!zipFile.exists()){
								zipFile.createNewFile();
							}
						}
						fos = new FileOutputStream(zipFontPath);
						is = he.getContent();
						while((byteReaded=is.read(bytes,0,8192)) != -1){
							fos.write(bytes,0,byteReaded);
							fos.flush();
						}
						fos.close();
						//解压
						FileUtil.unzipTmpTTf(zipFontPath, thumbnail_path);
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				try{
					if(hp!=null){
						hp.abort();
					}
				}catch (Exception e2) {
				}
				try{
					if(is!=null){
						is.close();  
					}
				}catch (IOException e) {
				}
				try{
					if(fos!=null){
						fos.close();
					}
				}catch (IOException e) {
				}
				try{
					if(hc!=null){
						hc.getConnectionManager().shutdown(); 
					}
				}catch (Exception e3) {
				}
			}
		}
	}
    
    
    /**
     * Downloads an app package into fileDir under a fixed file name, creating the folder if
     * needed. Unlike font downloads it is not tracked in handlerMap, so this class can't stop it.
     * A success whose file is missing is reported to callback as a failure with code 0.
     */
    public void downloadApp(final FontDownloadCallBack callback,final String fileDir,final String downloadUrl){
    	File dirfile = new File(fileDir);
    	if(!dirfile.exists()){
    		dirfile.mkdirs();
    	}
    	String filepath=fileDir+"/zitiguanjia.apk";
    	FinalHttp fh = new FinalHttp();
    	fh.download(downloadUrl,filepath, false, new AjaxCallBack<File>() {
            @Override
            public void onStart() {
                super.onStart();
                callback.onStart();
            }

            @Override
            public void onLoading(long total, long current) {
                super.onLoading(total, current);
                callback.onUpgrade(current,total);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                callback.onFailed(t, errorNo, strMsg);
                super.onFailure(t, errorNo, strMsg);
            }

            @Override
            public void onSuccess(File t) {
            	super.onSuccess(t);
            	if(t!=null&&t.exists()){
            		callback.onSuccessed(t.getAbsolutePath());
            	}else{
            		callback.onFailed(new Exception("file not exists"),0, "file not exists");
            	}
            }
        });
    }
    
    
    
    
    
    /**
     * Looks up a font by id in allList. When the cache is empty it uses a fresh local-only
     * getFonts, which also refills the cache. Returns null when no font matches, and server fonts
     * are found only if an earlier getFonts call merged them in.
     */
    public Font getFontById(int fontId ,Context ctx){
    	List<Font> list = new ArrayList<Font>();
    	if(allList.size()>0){
    		list.addAll(allList);
		}else{
			list = getFonts(ctx);
		}
    	for(Font f:list){
    		if(f.getFontId() == fontId){
    			return f;
    		}
    	}
    	return null;
    }
    
    /**
     * Changes the static folder for every later font download, scan and unzip; files already in
     * the old folder are no longer listed.
     */
    public void setFolder_font(String filepath){
        Constant.FOLDER_FONT = filepath;
    }
    
    public String getFolder_font(){
        return Constant.FOLDER_FONT;
    }
    
    /**
     * Changes where text previews are cached; both preview paths read it on each call, so previews
     * in the old folder are not reused.
     */
    public void setFolder_cache(String filepath){
        Constant.FOLDER_CACHE = filepath;
    }
    
    public String getFolder_cache(){
        return Constant.FOLDER_CACHE;
    }
    
    
    public void getFontFromFontManager (String fontId,final FontSDKActivity activity,OnResult result){
    	if(PackageUtils.isPackageInstalled(activity, MANAGER_PACKAGE)
    			&& PackageUtils.getPackageVersion(activity, MANAGER_PACKAGE)>104) {
    		MobclickAgent.onEvent(application, "gotoFontManager", fontId);
    		Intent intent = new Intent();
    		intent.setAction("android.intent.action.FONT");
    		Uri uri_arg = Uri.parse("font://download?id="+fontId+"&channel_mark="+FONT_APPKEY);
    		intent.setData(uri_arg);
    		// result is registered before the launch, so the activity already holds it when the
    		// reply arrives.
    		activity.setResult(result);
    		activity.startActivityForResult(intent,1);
    	} else if(PackageUtils.isPackageInstalled(activity, MANAGER_PACKAGE)
    			|| PackageUtils.getPackageVersion(activity, MANAGER_PACKAGE)<=104) {
    		MobclickAgent.onEvent(application, "DownloadFontManager", fontId);
    		final Context ctx = activity;
    		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
    		alert.setTitle("提示");
    		alert.setMessage("您没有安装字体管家，或者字体管家版本过低，请下载最新版字体管家");
    		alert.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					downloadApp(new downloadfileCallback(ctx,"字体管家"),APP_DOWNLOAD_LOCAL, FONTMANAGER);
				}
			}).setNeutralButton("取消", null);
    		alert.show();
    	}
    }
    
    /**
     * Callback that getFontFromFontManager passes to FontSDKActivity.setResult.
     */
    public interface OnResult{
    	public void onFailure(String msg);
    	public void onSuccess(String result);
    }
}
