/*
 * Keeps downloaded reward videos on internal storage under filesDir/reward_cache/71005, one file
 * per URL, named after the URL's last path segment. RewardActivity calls isVideoCached and
 * getLocalVideoPath before playing; on a miss it streams while downloadVideo fills the cache
 * through FileDownloader. clearCache, run after each successful download, removes the other
 * directories under reward_cache and video files last modified more than three local days ago. The
 * directory helpers create missing folders as they go.
 */
package com.talmetec.api2.rewardvideo;

import android.app.Activity;
import android.content.Context;

import com.talmetec.sdk.common.download.FileDownloadListener;
import com.talmetec.sdk.common.download.FileDownloader;
import com.talmetec.sdk.common.log.Logger;

import java.io.File;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class RewardCacheHelper {

    /**
     * Lazy singleton with double-checked locking; volatile makes the fully built instance visible
     * to other threads.
     */
    private volatile static RewardCacheHelper instance = null;
    private static String TAG = "RewardCacheHelper";

    private long lastCheck = 0l;

    public static RewardCacheHelper getInstance() {
        if (instance == null) {
            synchronized (RewardCacheHelper.class) {
                if (instance == null) {
                    instance = new RewardCacheHelper();
                }
            }
        }
        return instance;
    }



    /**
     * 下载视频
     * @param activity  上下文环境
     * @param downloadDir  下载后视频保存地址
     * @param url          下载地址
     * @param fileName     下载后视频文件名称
     * @param iFileDownload  下载回调
     */
    public void downloadVideo(final Context activity,String downloadDir,String url, String fileName, FileDownloadListener iFileDownload){
        Logger.i(TAG,"downloadDir = " + downloadDir + " url = " + url + " fileName = " + fileName);
        new FileDownloader.Builder(activity)
                .url(url)//下载地址
                .downloadDir(downloadDir)//储存地址
                .fileName(fileName)//名称
                .listener(iFileDownload).build().start();
    }

    /**
     * 判断视频是否有缓存
     * @param activity  env
     * @param url  远程下载视频地址
     * @return boolean  true 有缓存， false 无缓存
     * @throws Exception
     */
    public boolean isVideoCached (final Context activity,String url) throws Exception{
        // A file's presence alone counts as cached. The name is the text after the last '/', so
        // a/b/clip.mp4 maps to clip.mp4.
        if (url != null && !url.isEmpty()) {

            //视频文件名称
            String videoFileName = url.substring(url.lastIndexOf('/') + 1);
            //视频保存地址
            File videoFile = new File(getVideoDir(activity), videoFileName);

            if (videoFile.exists()) {
                return true;
            }else{

                return false;
            }
        }

        return false;
    }

    /**
     * 视频本地磁盘缓存地址，若没有，返回空值
     * @param activity
     * @param url
     * @return  string : 返回值是 "" 空  或者本地视频文件路径
     * @throws Exception
     */
    public String getLocalVideoPath(final Context activity,String url) throws Exception{
        // The path is built, not checked, so callers test isVideoCached first.
        String localVideoUrl = "";
        if (url != null && !url.isEmpty()) {

            //视频文件名称
            String videoFileName = getFileName(url);
            //视频保存地址
            localVideoUrl = getVideoDir(activity).getAbsolutePath() + File.separator + videoFileName;
        }

        return localVideoUrl;
    }

    /**
     * 缓存文件磁盘存储地址
     * @param activity
     * @return
     * @throws Exception
     */
    public File getCacheDir(final Activity activity) throws Exception {
        return getVideoDir(activity);
    }

    /**
     * 获取视频名称
     **/
    public String getFileName(String url) throws Exception {
        if (url != null && !url.isEmpty()) {
            // With no '/', lastIndexOf gives -1, so the whole URL becomes the file name.
            return url.substring(url.lastIndexOf('/') + 1);
        }else{
            return "";
        }
    }

    /**
     * 获得缓存文件夹
     * @param activity
     * @return
     * @throws Exception
     */
    private File getVideoDir(final Context activity) throws Exception {
        File rootDir = getRootDir(activity);
        // All videos share the single subfolder "71005"; clearOldCaches treats this name as the
        // one to keep.
        File currentPathFile = new File(rootDir,"71005");

        if (!currentPathFile.exists()) {
            currentPathFile.mkdirs();
        }
        return currentPathFile;
    }

    /**
     * 缓存文件根目录文件
     * @param activity
     * @return
     */
    private File getRootDir(final Context activity) {
        File rootVideoCachePath = new File(activity.getFilesDir().getAbsolutePath(),"reward_cache");

        if (!rootVideoCachePath.exists()) {
            rootVideoCachePath.mkdirs();
        }
        return rootVideoCachePath;
    }

    /**
     * 清除缓存
     * @param activity
     */
    public void clearCache(final Context activity) {
        try {
            File videoDirSource = getVideoDir(activity);

            if (videoDirSource.exists()){
                //清除过期缓存
                clearOldCaches(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void clearOldCaches(Context context){
        File rootDir = getRootDir(context);
        deleteOtherDirs(rootDir,"71005");
        File videoDir = new File(rootDir, "71005");
        deleteExpiredFiles(videoDir);
    }

    /**
     * Only directories under root are handled; loose files in root stay. Each directory is emptied
     * and then deleted, but deleteFilesExcept leaves the folder named exceptName untouched, and
     * File.delete cannot remove a directory that still holds files.
     */
    private void deleteOtherDirs(File root,String exceptName){
        if(root != null && root.exists() && root.isDirectory()){
            File[] dirs = root.listFiles();
            for (File f : dirs){
                if(f.isDirectory()){
                    deleteFilesExcept(f,exceptName);
                    f.delete();
                }
            }
        }
    }

    private void deleteFilesExcept(File root,String exceptName){
        if(root == null || !root.exists() || !root.isDirectory()){
            return;
        }
        // Nested folders with the excepted name are skipped as well.
        if(root.getName().equals(exceptName)){
            return;
        }

        File[] files = root.listFiles();
        for (File file : files){
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()){
                deleteFilesExcept(file,exceptName);
                file.delete();
            }
        }
    }

    private void deleteExpiredFiles(File directory) {
        if (directory.exists()) {
            File[] files = directory.listFiles();
            for (File childFile : files) {
                if (childFile.isFile()) {
                    // Ages are compared in whole local days: a file modified 5 days ago gives 5
                    // and is deleted, while one modified 3 days ago gives 3 and is kept.
                    if (toDayNumber(System.currentTimeMillis()) - getFileDate(childFile) > 3) {
                        childFile.delete();
                    }
                }
            }
        }
    }

    private long getFileDate(File file) {
        return toDayNumber(file.lastModified());
    }

    private long toDayNumber(long timestamp) {
        // Adding the zone offset before dividing by a day's milliseconds makes the day number
        // change at local midnight; in UTC+8, for example, 8 hours are added.
        return TimeUnit.MILLISECONDS.toDays(timestamp + TimeZone.getDefault().getOffset(timestamp));
    }
}
