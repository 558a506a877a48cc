/*
 * Application subclass that keeps static references to itself and its application context, and
 * configures the global ImageLoader once at process start. getAppContext rebuilds the context from
 * the instance when it is null, which only works after onCreate has run.
 */
package com.bradenex.tuxiaotianxia;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.bradenex.beautytu.base.Constants;
import com.bradenex.beautytu.base.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class BootApp extends Application {
	private static final String TAG = "BootApp";
	
	private static Context mAppContext;
	private static BootApp mInstance;

    @Override
    public void onCreate() {
    	super.onCreate();
    	
        //初始化app实例
        mInstance = this;
        //获得app级别context
        mAppContext = this.getApplicationContext();
        // ImageLoader must be initialized before any activity calls displayImage, which is why it
        // is set up in Application.onCreate.
        initImageLoader(mAppContext);
    }
    public static BootApp getInstance()
    {
        return mInstance;
    }
    public static Context getAppContext()
    {
        if(null == mAppContext)
        {
            mAppContext = mInstance.getApplicationContext();
        }
        return mAppContext;
    }

    public void initImageLoader(Context context) {
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, Constants.CACHE_PATH);

        // Settings: lowest thread priority, one cached size per image in memory, MD5-hashed file
        // names, newest request first, and 10 threads. The disk cap is 2000*1024*1024 =
        // 2,097,152,000 bytes, which still fits below the int maximum of 2,147,483,647.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.MIN_PRIORITY)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCache(new TotalSizeLimitedDiscCache(cacheDir, Constants.CACHE_DISC_SIZE))//磁盘缓存上限 2000MB
                .threadPoolSize(10)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }
    /**
     * Ends the process immediately using its own pid, with no normal activity teardown.
     */
    public void onFC()
    {
        int id = android.os.Process.myPid();
        android.os.Process.killProcess(id);
    }
    public void onExit()
    {

    }
    @Override
    public void onTerminate()
	{
		super.onTerminate();
	}
}
