/*
 * Asks a server whether a newer plugin APK exists, downloads it into a version-specific directory
 * on external storage, and provides helpers to check free space, hash and copy files.
 * checkPluginVersion runs an AsyncTask that fetches JSON from the update URL, records the returned
 * md5 and SDK version in the "game_plugin" preferences, and hands the download URL to a listener.
 * The caller then passes that URL to downloadPlugin, whose task writes temp.apk and renames it to
 * the final name before reporting the File. Each task is kept in a static field, so only one check
 * and one download run at a time. getFileMD5 produces a hex digest that can be compared with
 * getPluginMd5.
 */
package com.selnorio.plugin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.iqiyi.sdk.platform.GamePlatformConstans;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GamePluginDownload {
    public static final String SDK_PLUGIN_NAME_TW = "PPSGameSDK_tw";
    public static final String SDK_PLUGIN_NAME = "PPSGameSDK";
    public static final String SINGLE_SDK_PLUGIN = "PPSGameSingleSDK";
    public static final String SINGLE_AD_SDK_PLUGIN = "PPSGameSingleAdSDK";
    
    /**
     * Free-space threshold in megabytes; isAvaiableSpace requires strictly more than this.
     */
    public static final int FREE_MB = 20;
    /**
     * Built once, at class load, from the external storage root; getPluginPath appends a version
     * or test subdirectory.
     */
    private final static String PLUGIN_PATH = Environment.getExternalStorageDirectory() + "/selnorio/.plugin";
    /**
     * Kept static so that a later call can see whether the previous task is still RUNNING.
     */
    private static AsyncTask<String, Integer, String> checkTask;
    private static AsyncTask<String, Integer, File> downloadTask;
    public static interface PPSPluginUpdateListener {
        public void onUpdate(String url);
        public void onFail();
    }

    public static interface PPSPluginDownloadListener {
        public void onSuccess(File apkpath);
        public void onFail();
    }

    /**
     * Returns false whenever external storage is not mounted.
     */
    public static boolean isAvaiableSpace() {
        boolean ishasSpace = false;
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {

            String sdcard = Environment.getExternalStorageDirectory().getPath();
            StatFs statFs = new StatFs(sdcard);
            // 获取每个Block的字节数
            long blockCount = statFs.getBlockSize();
            // 获取可供程序使用的Block的数量
            long availCount = statFs.getAvailableBlocks();
            // Both operands are long, so the product does not overflow int range. Example:
            // 4096-byte blocks with 10000 available give 40960000 bytes, which integer division
            // turns into 39 MB, so the check passes; exactly 20 MB would fail.
            long size = blockCount * availCount / 1024 / 1024;

            if (size > FREE_MB) {
                ishasSpace = true;
            }
        }

        return ishasSpace;
    }

    public static void savePluginMd5(Context context, String md5,String sdkVersion) {
        // Nothing is written when md5 is null or empty, so the previously saved md5 and SDK
        // version stay. commit writes synchronously on the calling thread, which is the background
        // thread when called from the check task.
        if (!TextUtils.isEmpty(md5)) {
            SharedPreferences sp = context.getSharedPreferences("game_plugin",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.putString("md5", md5);
            ed.putString("sdkVersion", sdkVersion);
            ed.commit();
        }

    }

    public static String getPluginPath() {
        // Example: with VERSION "4.2" the directory is PLUGIN_PATH + "/4.2". In DEBUG builds it is
        // PLUGIN_PATH + "/test", so debug and release plugins are kept in separate directories.
        String path = PLUGIN_PATH + "/" + GameConfigs.VERSION;
        if(GamePlatformConstans.DEBUG) {
        	path = PLUGIN_PATH + "/test";
        }
        
        // Every call creates the directory if it is absent, so callers receive a path they can
        // write into.
        File file =new File(path);
        if(!file.exists()) {
            file.mkdirs();
        }
        
        return path;
    }

    public static String getPluginMd5(Context context) {
        SharedPreferences sp = context.getSharedPreferences("game_plugin",
                Context.MODE_PRIVATE);
        // Returns an empty string when no md5 has been saved.
        return sp.getString("md5", "");
    }
    
    public static String getPluginSdkVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences("game_plugin",
                Context.MODE_PRIVATE);
        return sp.getString("sdkVersion", "");
    }

    /**
     * A call made while an earlier check is still RUNNING is ignored, and its listener is never
     * called.
     */
    public static void checkPluginVersion(final Context context, String gameid, int appversion, final PPSPluginUpdateListener callListener) {
        GameLog.log_i("checkPluginVersion");
        if(checkTask == null || checkTask.getStatus() != AsyncTask.Status.RUNNING) {
            checkTask =new AsyncTask<String, Integer, String> () {

                @Override
                protected String doInBackground(String... params) {
                    // The params arrive in the order execute passes them: game id,
                    // GameConfigs.VERSION, then the app version as a string.
                    String url = GameConfigs.getUpdateUrl(params[0], params[1], params[2]);
                    HttpGet getMethod = new HttpGet(url);
                    HttpClient httpClient = new DefaultHttpClient();
                    try {
                        HttpResponse response = httpClient.execute(getMethod);
                        if(response.getStatusLine().getStatusCode()==200){
                            String jsonString = EntityUtils.toString(response.getEntity(), "utf-8");
                            JSONObject jsonObject = new JSONObject(jsonString);
                            // Only status 1 counts as success. Any other status returns null,
                            // which onPostExecute reports as onFail.
                            if(1 == jsonObject.getInt("status")){
                                String result = jsonObject.getJSONObject("data").getString("download_url");
                                result = result.trim();
                                String md5 = jsonObject.getJSONObject("data").getString("md5");
                                String mobile_sdk_version = jsonObject.getJSONObject("data").getString("mobile_sdk_version");
                                // The md5 and SDK version are saved before the URL is validated,
                                // so they are updated even when the URL is then rejected.
                                savePluginMd5(context, md5,mobile_sdk_version);
                                // Only URLs that URLUtil.isHttpUrl accepts are returned; any other
                                // URL falls through to the final null.
                                if(URLUtil.isHttpUrl(result)){
                                    return result;
                                }

                            }else{
                                return null;
                            }
                        }
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Reached on a non-200 response, a rejected URL, or any network or JSON error.
                    return null;
                }

                // AsyncTask runs this on the main thread, so listeners may touch the UI.
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    if(result!=null){
                        if(callListener!=null){
                            callListener.onUpdate(result);
                        }
                    }else{
                        if(callListener!=null){
                            callListener.onFail();
                        }
                    }
                }

            };
            checkTask.execute(gameid,GameConfigs.VERSION,String.valueOf(appversion));
            
        }
    }

    /**
     * Uses the same single-task guard as checkPluginVersion: a download requested while one is
     * RUNNING is dropped without a callback.
     */
    public static void downloadPlugin(String filename,String url, final PPSPluginDownloadListener callListener) {
        GameLog.log_i("downloadPlugin");
        if(downloadTask == null || downloadTask.getStatus() != AsyncTask.Status.RUNNING) {
            downloadTask = new AsyncTask<String, Integer, File>() {
                protected File doInBackground(String... params) {
                    String url = params[0];
                    String filename = params[1];

                    InputStream in = null;
                    FileOutputStream out = null;

                    HttpGet getMethod = new HttpGet(url);

                    HttpParams httpParams = new BasicHttpParams();
                    // Limits connection setup to 30 seconds.
                    HttpConnectionParams.setConnectionTimeout(httpParams, 30000);

                    HttpClient httpClient = new DefaultHttpClient(httpParams);
                    try {
                        HttpResponse response = httpClient.execute(getMethod);
                        if (response.getStatusLine().getStatusCode() == 200) {
                            // The body is first written to temp.apk, so the final file name only
                            // appears once the whole body has been read.
                            File f = new File(getPluginPath()+"/temp.apk");
                            if(f.exists()) {
                                // An old temp.apk is first renamed with the current milliseconds
                                // appended and then deleted, which frees the name before
                                // createNewFile.
                                File f1 = new File(f.getAbsolutePath()+System.currentTimeMillis());
                                f.renameTo(f1);
                                f1.delete();
                            }
                            f.createNewFile();
                            HttpEntity httpEntity = response.getEntity();
                            in = httpEntity.getContent();

                            out = new FileOutputStream(f);

                            int len=0;
                            byte[] buffer = new byte[1024];

                            while((len=in.read(buffer))!=-1){
                                out.write(buffer, 0, len);
                            }

                            // f now points to the final target, filename + ".apk" in the same
                            // directory. Any existing file there is cleared the same way.
                            f = new File(getPluginPath()+"/"+filename+".apk");
                            if(f.exists()) {
                                File f1 = new File(f.getAbsolutePath()+System.currentTimeMillis());
                                f.renameTo(f1);
                                f1.delete();
                                f.delete();
                            }

                            // Renames within one directory. When the rename returns false, the
                            // task returns null and the listener gets onFail.
                            boolean copySuccess=new File(getPluginPath()+"/temp.apk").renameTo(f);
                            if(copySuccess){
                                return f;
                            }
                        }
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally{
                        try {
                            if(in!=null){
                                in.close();
                            }
                            if(out!=null){
                                out.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }

                protected void onPostExecute(File result) {
                    super.onPostExecute(result);
                    if(result == null){
                        if(callListener!=null){
                            callListener.onFail();
                        }
                    }else{
                        if(callListener!=null){
                            callListener.onSuccess(result);
                        }
                    }
                }
            };
            // execute passes url and then filename, matching params[0] and params[1] in
            // doInBackground.
            downloadTask.execute(url,filename);
        }
    }

    /**
     * True only when the external storage state equals MEDIA_MOUNTED.
     */
    public static boolean isInstallSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns the MD5 of the file's contents as 32 lowercase hex characters, or null when the
     * argument is not a regular file or reading fails.
     */
    public static String getFileMD5(File file){
        byte[]buffer=new byte[1024];
        int len=0;
        if(file.isFile()){
            try {
                MessageDigest digest=MessageDigest.getInstance("MD5");
                FileInputStream fileInputStream=new FileInputStream(file);
                while((len=fileInputStream.read(buffer,0,1024)) != -1){
                    digest.update(buffer, 0, len);
                }
                fileInputStream.close();
                byte[] md5bytes=digest.digest();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < md5bytes.length; i++) {
                    int temp = md5bytes[i] & 0xFF;
                    String str = Integer.toHexString(temp);
                    // Integer.toHexString drops leading zeros, so a byte such as 0x0A becomes "a"
                    // and is padded to "0a" to keep two characters per byte.
                    if (temp <= 0xF){
                        str = "0" + str;
                    }
                    sb.append(str);
                }
                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } 
        }
        return null;
    }
    
    /**
     * Copies the whole source into dest with a single FileChannel.transferTo call, overwriting
     * dest. Returns true once that call returns and false on IOException.
     */
    public static boolean fileCopy(File source, File dest) {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        FileInputStream fileInputStream=null;
        FileOutputStream fileOutputStream=null;
        try {
            fileInputStream = new FileInputStream(source);
            fileOutputStream = new FileOutputStream(dest);
            inputChannel = fileInputStream.getChannel();
            outputChannel = fileOutputStream.getChannel();
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
            return true;
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            // The streams and their channels are all closed in finally, whether or not the copy
            // succeeded; a failure while closing is only printed.
            try {
                if(fileInputStream!=null){
                    fileInputStream.close();
                }
                if(inputChannel!=null){
                    inputChannel.close();
                }
                if(fileOutputStream!=null){
                    fileOutputStream.close();
                }
                if(outputChannel!=null){
                    outputChannel.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }
}
