/*
 * An Application subclass. Its onCreate publishes the instance through a static field, then sets
 * up the image loader, crash reporting, the SDKs, push and xUtils. It also keeps a small object
 * cache in the app's private files. saveObject serializes an object to a named file. readObject
 * first asks isExistDataCache whether that file exists and, when a maximum age is given, is recent
 * enough; if not, it deletes the file before any deserializing.
 */
package com.smart.campus2;

import android.app.Application;
import android.content.Context;

import client.android.yixiaotong.sdk.LeXiaoTongSDK;
import client.android.yixiaotong.sdk.core.CommandUtilsWrapper;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pgyersdk.crash.PgyCrashManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.xutils.x;

/**
 * 全局应用程序类
 */
public class AppContext extends Application {

    private static AppContext sInstance;
    public static String IP = "http://api.campus-service.example/";
    private static String V = "v1/";
    /**
     * Built once at class load from IP and V, so assigning a new IP later leaves API unchanged.
     */
    public static String API = IP + V;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first, so getInstance returns this for all later code; it is null only before
        // onCreate runs.
        sInstance = this;

        initImageLoader(this);

        PgyCrashManager.register(this);

        CommandUtilsWrapper.registerApp(this);

        LeXiaoTongSDK.getInstance().init(getApplicationContext());

        JPushInterface.init(this);

        x.Ext.init(this);

    }

    public static AppContext getInstance() {
        return sInstance;
    }

    /**
     * Overwrites any private file of that name. Returns true only when writing and flushing both
     * finished; any exception is printed and false is returned.
     */
    public boolean saveObject(Serializable ser, String file) {
        boolean saveSuccess = false;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = this.openFileOutput(file, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            saveSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // If opening failed, oos or fos is still null; close then throws, and the empty catch
            // swallows it.
            try {
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
        return saveSuccess;
    }

    /**
     * cacheTime is an optional maximum age in milliseconds. With 60000 and a file last modified 90
     * s ago, the check fails, the file is deleted and null is returned. With no cacheTime, the
     * file never expires.
     */
    public Serializable readObject(String file, long...cacheTime) {
        if (!isExistDataCache(file, cacheTime)) {
            delCache(file);
            return null;
        }
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = openFileInput(file);
            ois = new ObjectInputStream(fis);
            return (Serializable) ois.readObject();
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
            // 反序列化失败 - 删除缓存文件
            if (e instanceof InvalidClassException) {
                File data = getFileStreamPath(file);
                data.delete();
            }
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * 判断缓存数据是否可读
     */
    private boolean isEffictiveData(long lastTime, long cacheTime) {
        // Both times are in milliseconds. An age equal to cacheTime still counts as valid:
        // lastTime 1000, now 6000 and cacheTime 5000 give 5000, which is not greater, so the
        // result is true.
        long newTime = System.currentTimeMillis();
        long cacheSecond = newTime - lastTime;
        if (cacheSecond > cacheTime) {
            return false;
        }
        return true;
    }

    /**
     * 判断缓存是否存在
     */
    private boolean isExistDataCache(String cachefile, long...cacheTime) {
        boolean exist = false;
        File data = getFileStreamPath(cachefile);
        if (data.exists())
            exist = true;
        // Null or empty varargs mean no expiry. Short-circuiting stops cacheTime[0] from being
        // read when the file is missing or no age was given; values after the first are ignored.
        boolean isPersistent = (cacheTime == null) || (cacheTime.length == 0);
        return exist && (isPersistent || isEffictiveData(data.lastModified(), cacheTime[0]));
    }

    public boolean delCache(String cachefile) {
        boolean isDel = false;
        File data = getFileStreamPath(cachefile);
        if (data.exists()) {
            isDel = data.delete();
        }
        return isDel;
    }

    /**
     * One drawable serves for loading, empty URI and failure; a new options object is built on
     * each call.
     */
    public static DisplayImageOptions defaultUserPicOptions() {
        DisplayImageOptions.Builder bulder = new DisplayImageOptions.Builder();
        bulder.cacheInMemory(true);
        bulder.cacheOnDisk(true);
        bulder.considerExifParams(true);
        bulder.resetViewBeforeLoading(true);
        bulder.showImageOnLoading(R.drawable.user_head_portrait);
        bulder.showImageForEmptyUri(R.drawable.user_head_portrait);
        bulder.showImageOnFail(R.drawable.user_head_portrait);
        return bulder.build();
    }

    private void initImageLoader(Context context) {
        // Threads run at priority 3 (NORM_PRIORITY 5 minus 2), and the newest queued task runs
        // first. Memory keeps one size per image, and disk file names are MD5 hashes of the URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

}
