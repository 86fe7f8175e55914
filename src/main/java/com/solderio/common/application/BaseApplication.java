/*
 * Holds process-wide state and helpers for the app, set up once in onCreate: it stores itself as a
 * static instance, initialises the map SDK, the image loader and device phone details, and
 * installs a crash handler. Activities register in the shared static mListActivity list, and the
 * clear, exit and progress-dialog methods all work from that list, so activities must be added in
 * the order they open. A small key/value store writes Properties to a private file with a full
 * read-modify-write on each change. Static helpers read version, network, screen and status-bar
 * data through the stored instance, so they need onCreate to have run first.
 */
package com.solderio.common.application;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.solderio.common.crash.CrashHandler;
import com.solderio.common.helper.ServerBaseHelper;
import com.solderio.common.helper.UpdateHelper;
import com.solderio.common.tool.ImageTool;
import com.baidu.mapapi.SDKInitializer;
import com.lidroid.xutils.DbUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class BaseApplication extends Application {
    private static final String APP_CONFIG = "config";
    public static final String SP_FILE_NAME = "push_msg_sp";
    /**
     * Ordered registry of live activities, oldest first and the current top last; the dialog and
     * clear methods depend on that order.
     */
    public static List<Activity> mListActivity = new ArrayList<Activity>();
    public static String role = "1";
    public static int screenWidth = 0;
    public final static  String strKey = "YOUR_BAIDU_MAP_KEY";
    public static String currentCity;
    private static DbUtils.DbUpgradeListener babyDbUpgradeListener;
    static int dbVersion  = 1;

    /**
     * Each user gets a separate database named "baby_" plus the user's phone, opened at dbVersion;
     * the upgrade listener passed is whatever initUpgradeListener last stored, or null if it was
     * never called.
     */
    public static DbUtils getDBUtils(){
		String dbName = "baby_"+ServerBaseHelper.getUser().phone;
		DbUtils db = DbUtils.create(BaseApplication.getInstance() ,dbName, dbVersion, babyDbUpgradeListener);
		return db;
	}
    
    /**
     * Must be called before the first getDBUtils call for a version upgrade to reach this
     * listener.
     */
    public static void initUpgradeListener(DbUtils.DbUpgradeListener listener){
    	babyDbUpgradeListener = listener;
    }

	public void updateClient(boolean blShowInfo) {
		UpdateHelper updateHelper = new UpdateHelper();
		updateHelper.checkUpdate(this.getApplicationContext(), blShowInfo);
	}
    private static BaseApplication mInstance;
    public static BaseApplication getInstance() {
        return mInstance;
    }

    @Override
	public void onCreate() {
		// The instance is stored before anything else so that static helpers such as getInstance()
		// work during the rest of startup.
		mInstance = this;
		super.onCreate();
        // A failure in map SDK setup is reported to analytics and startup carries on without it.
        try {
            SDKInitializer.initialize(this.getApplicationContext());
        } catch (Exception e) {
            MobclickAgent.reportError(this.getApplicationContext(),e);
        }
		initImageLoadEnable();
		getTelInfo();
		initEnvironment();
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setDebugMode(true);

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext(),this);
	}
    
    private ImageLoader imgLoader;
    private SharedPreferences sp;
    public String IMAGE_CHACHE_PATH = "baby/cache/image";
    
    /**
     * The wifi-only choice is read once here, so it is applied from the network type at startup
     * and is not re-checked later.
     */
    public void initImageLoadEnable(){
    	DisplayImageOptions options = ImageTool.getOptionsLoading();
    	sp = this.getSharedPreferences("setting", Activity.MODE_PRIVATE);
    	imgLoader = ImageLoader.getInstance();
    	File cacheDir = StorageUtils.getOwnCacheDirectory(this, IMAGE_CHACHE_PATH);    	
    	// Memory cache is 2 MB, disc cache is capped at 50 MB with MD5 file names, the connect and
    	// read timeouts are 5 s and 30 s, and LIFO order loads the newest requests first.
    	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1)   
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .discCacheSize(50 * 1024 * 1024)    
                .discCacheFileNameGenerator(new Md5FileNameGenerator())    
                .tasksProcessingOrder(QueueProcessingType.LIFO)    
                .discCacheFileCount(100)    
                .discCache(new UnlimitedDiscCache(cacheDir))
                .discCacheFileCount(80)
                .defaultDisplayImageOptions(options)
                .imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000))
                .enableLogging()
                .build();
    	imgLoader.init(config);
    	boolean isOnlyInWifi = sp.getBoolean("pic_wifi", false);
    	// Network downloads are blocked only when the "pic_wifi" setting is true and the active
    	// network is not wifi; cached images still show either way.
    	if(isOnlyInWifi && !isWifi(this)){
    		imgLoader.denyNetworkDownloads(true);
    	}else{
    		imgLoader.denyNetworkDownloads(false);
    	}
    }
    
	private void initEnvironment() {
		// Writes the setting only when it is absent, which the -1 default detects, so an existing
		// value is never overwritten.
		if (Settings.System.getInt(getContentResolver(), "SET_LOCKSCREEN_DOWNLOAD_IMAGE_ID", -1) == -1) {
			Settings.System.putInt( getContentResolver(), "SET_LOCKSCREEN_DOWNLOAD_IMAGE_ID", 1);
		}
	}
	public static String IMEI;
	public static String SIMSERIAL;
	public static String LOCAL_MOBILE;
	private void getTelInfo() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		IMEI = tm.getDeviceId();
		SIMSERIAL = tm.getSimSerialNumber();
		LOCAL_MOBILE = tm.getLine1Number();
		if(LOCAL_MOBILE!=null){
			// Keeps the last 11 characters, so a 14-character number with a 3-character country
			// prefix such as "+86" becomes its 11-digit local part.
			if(LOCAL_MOBILE.length()>11){
				LOCAL_MOBILE = LOCAL_MOBILE.substring(LOCAL_MOBILE.length()-11, LOCAL_MOBILE.length());
			}
		}else{
			// A missing line number becomes an empty string so later callers never see null here.
			LOCAL_MOBILE = "";
		}
 		// When no SIM serial is available the device id is used in its place.
 		if(SIMSERIAL==null||SIMSERIAL.equals("")){
 			SIMSERIAL = tm.getDeviceId();
 		}
	}
    
    @Override
    public void onTerminate() {
        super.onTerminate();
    }
    public static String getTelCode() {
        TelephonyManager tm = (TelephonyManager)mInstance.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    public static int getScreenWidth(){
        WindowManager wm = (WindowManager) getInstance().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        return width;
    }

    public static int getScreenHeight(){
        WindowManager wm = (WindowManager) getInstance().getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        return height;
    }

    public static void setActivity(Activity activity){
        if(mListActivity == null){
            mListActivity = new ArrayList<Activity>();
        }
        mListActivity.add(activity);
    }
    /**
     * Matches by class rather than by instance, and stops after the first match, so with two
     * activities of one class the older entry is the one removed.
     */
    public static void removeActivity(Activity activity){
        if(mListActivity!=null){
            try{
                for(int i = 0;i<mListActivity.size();i++){
                    Activity item = mListActivity.get(i);
                    if(item.getClass().equals(activity.getClass())){
                        mListActivity.remove(i);
                        break;
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The list is walked from the end so that remove(i) does not shift entries not yet visited;
     * entries named HomeActivity and any already finishing stay in the list.
     */
    public static void toHome() {
        if (mListActivity != null && mListActivity.size() > 0) {
            for (int i = mListActivity.size() - 1; i >= 0; i--) {
                Activity activity = mListActivity.get(i);
                if (!TextUtils.equals("HomeActivity", activity.getClass().getSimpleName()) && activity != null && !activity.isFinishing()) {
                    Log.d("BaseApplication", "toHome-finish: " + activity.getClass().getName());
                    mListActivity.remove(i);
                    activity.finish();
                }
            }
        }
    }
    /**
     * Works like toHome, but keeps entries whose simple class name is LoginActivity.
     */
    public static void clearToLogin() {
        if (mListActivity != null && mListActivity.size() > 0) {
            for (int i = mListActivity.size() - 1; i >= 0; i--) {
                Activity activity = mListActivity.get(i);
                if(!TextUtils.equals("LoginActivity", activity.getClass().getSimpleName()) && activity != null && !activity.isFinishing()) {
                    Log.d("BaseApplication", "clearToLogin-finish: "+activity.getClass().getName());
                    mListActivity.remove(i);
                    activity.finish();
                }
            }
        }
    }
    public static void hideKeyBoard(final Activity act){
        // Nothing is done when no view has focus, since the window token comes from the focused
        // view.
        if(act.getCurrentFocus()!=null){
            ((InputMethodManager)act.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private ProgressDialog pDialog;
    /**
     * A single dialog is reused while the same activity is on top, whose window it shows in. Its
     * message is replaced on every show.
     */
    public void showProgreessDialog(String msg) {
        // Needs at least one registered activity; with an empty list get(-1) throws
        // IndexOutOfBoundsException.
        Activity top = mListActivity.get(mListActivity.size() - 1);
        if (pDialog == null || pDialog.getOwnerActivity() != top) {
            pDialog = new ProgressDialog(top);
            pDialog.setMessage(msg);

        }
        pDialog.setMessage(msg);
        pDialog.show();
    }
    public void showProgreessDialog() {
        Activity top = mListActivity.get(mListActivity.size() - 1);
        if (pDialog == null || pDialog.getOwnerActivity() != top) {
            pDialog = new ProgressDialog(top);
            pDialog.setMessage("数据加载中..");

        }
        pDialog.setMessage("数据加载中..");
        pDialog.show();
    }

    /**
     * Safe to call before any show; it does nothing while no dialog has been created.
     */
    public void dismissProgressDialog() {
        if(pDialog != null) {
            pDialog.dismiss();
        }
    }


    public static int getVersionCode() {
        // Stays -1 when the package info cannot be read.
        int verCode = -1;
        try {
            verCode = mInstance.getPackageManager().getPackageInfo(
                    mInstance.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return verCode;
    }

    public static String getVerName() {
        // Stays an empty string when the package is not found.
        String verName = "";
        try {
            verName = mInstance.getPackageManager().getPackageInfo(
                    mInstance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }




    public static final boolean isNetWorkConnected(){
        ConnectivityManager manager = (ConnectivityManager) mInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // Returns true only when there is an active network and it reports a connected state; no
        // active network gives false.
        if (network != null && network.isConnected() && network.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;
    }

    public static void onExitApplication(Activity context) {
        try{
            context.finish();
            Intent intent = new Intent();
            // The broadcast action is the package name plus ".ExitApplication", so receivers in
            // this app can finish themselves before the process is killed.
            intent.setAction(context.getApplicationContext().getPackageName()
                    + ".ExitApplication");
            context.sendBroadcast(intent);
            // The Handler binds to the calling thread's looper, so this must run on a thread that
            // has one; the 100 ms delay gives the finish and the broadcast time to be handled
            // before System.exit.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    System.exit(0);
                }
            }, 100);

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    public boolean m_bKeyRight = true;

    public static void exit(){
        // A copy is walked, because finish() removes each activity from mListActivity.
        for(Activity activity : new ArrayList<Activity>(mListActivity)){
            if(!activity.isFinishing()){
                Log.d("BaseApplication", "exit-finish: "+activity.getClass().getName());
                activity.finish();
            }
        }
        // Clearing afterwards drops any entries left behind, so the registry is empty before the
        // process exits 500 ms later.
        mListActivity.clear();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        }, 500);

    }
    /**
     * Keeps any activity whose full class name contains "MainActivity"; the others that are not
     * already finishing are removed and finished, walking from the end so indexes stay valid.
     */
    public static void clearToHome(){
        for(int i=mListActivity.size()-1;i>=0;i--){
            Activity activity = mListActivity.get(i);
            if(activity.getClass().getName().indexOf("MainActivity")==-1){
                if(!activity.isFinishing()){
                    mListActivity.remove(i);
                    Log.d("BaseApplication", "clearToHome-finish: "+activity.getClass().getName());
                    activity.finish();
                }
            }

        }
    }
    /**
     * Finishes every activity not already finishing, then empties the whole list, including
     * entries that were already finishing.
     */
    public static void clearAll(){
        for(int i=mListActivity.size()-1;i>=0;i--){
            Activity activity = mListActivity.get(i);
                if(!activity.isFinishing()){
                    Log.d("BaseApplication", "clearAll-finish: "+activity.getClass().getName());
                    activity.finish();
                }
        }
        mListActivity.clear();
    }
    /**
     * Reads the status_bar_height id from the platform's internal dimen class by reflection; any
     * failure along the way leaves the result at 0.
     */
    public static int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resId = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getInstance().getResources().getDimensionPixelSize(resId);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;

    }

    /**
     * Reads the whole config file on each call; a missing file gives an empty set, so the result
     * is false.
     */
    public boolean containsProperty(String key){
        Properties props = getProperties();
        return props.containsKey(key);

    }

    public void setProperties(Properties ps){
        set(ps);
    }

    public Properties getProperties(){
        return get();
    }

    public void setProperty(String key,String value){
        set(key, value);
    }

    public String getProperty(String key){
        return get(key);
    }
    public void removeProperty(String... key){
        remove(key);
    }

    /**
     * Overwrites the file "config" inside the app's private "config" directory with the full
     * property set; a write error is only printed and the old contents may be lost.
     */
    private void setProps(Properties p) {
        FileOutputStream os = null;
        try {
            File dirConf = getInstance().getDir(APP_CONFIG, MODE_PRIVATE);
            File conf = new File(dirConf, APP_CONFIG);
            os = new FileOutputStream(conf);
            p.store(os, null);
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try{
                os.close();
            }catch (Exception ex){}
        }
    }

    /**
     * Merges the given entries over the stored ones, with new values winning for duplicate keys,
     * then writes everything back.
     */
    public void set(Properties ps) {
        Properties props = get();
        props.putAll(ps);
        setProps(props);
    }

    /**
     * Each single set is a full load and rewrite of the file, so batch changes through
     * set(Properties) to save file writes.
     */
    public void set(String key, String value) {
        Properties props = get();
        props.setProperty(key, value);
        setProps(props);
    }

    /**
     * Keys that are not present are ignored; the file is rewritten even when nothing was removed.
     */
    public void remove(String... key) {
        Properties props = get();
        for (String k : key)
            props.remove(k);
        setProps(props);
    }

    /**
     * Always returns a non-null Properties: if the file is missing or unreadable the error is
     * swallowed and an empty set is returned.
     */
    public  Properties get() {
        FileInputStream fis = null;
        Properties props = new Properties();
        try {
            File dirConf = getInstance().getDir(APP_CONFIG, MODE_PRIVATE);
            fis = new FileInputStream(dirConf.getPath() + File.separator + APP_CONFIG);
            props.load(fis);
        } catch (Exception e) {
        } finally {
            try{
                fis.close();
            }catch (Exception ex){}
        }
        return props;
    }

    /**
     * Returns null when the key is absent.
     */
    public String get(String key) {
        Properties props = get();
        return (props != null) ? props.getProperty(key) : null;
    }

    /**
     * True only when an active network exists and its type is wifi; with no active network it is
     * false.
     */
    public static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }
    /**
     * Unlike setActivity it logs the class name and does not recreate the list when it is null.
     */
    public static void addActivity(Activity activity) {
        Log.d("BaseApplication", activity.getClass().getName());
        mListActivity.add(activity);
    }

    public static List<Activity> getAllActivity(){
        return mListActivity;
    }

    private boolean isLogin = false;
    public boolean isLogin(){
        isLogin = true;
        return isLogin;
    }
    /**
     * Every registered activity is finished and the list cleared before the target starts;
     * FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context, not
     * an activity.
     */
    protected void gotoLogin(Class clz){
        try{
            if(mListActivity!=null && mListActivity.size()>0){
                for(Activity act:mListActivity){
                    if(act!=null &&  !act.isFinishing()){
                        act.finish();
                    }
                    Log.d("BaseApplication", "Close:"+act.toString());
                }
                mListActivity.clear();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        Intent intent = new Intent(getApplicationContext(),clz);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public static boolean isNewMsg = false;

    public void onDisconnected() {
        Log.d("MainAct", "onDisconnected");
    }
    public void onConnected() {
        Log.d("MainAct", "onConnected");

    }

    /**
     * When the package has no launch intent, getLaunchIntentForPackage returns null and setFlags
     * throws; the catch prints it and nothing is started.
     */
    public static void startApp(Context context,PackageManager packageManager,String packageName){
        Intent intent = null;
        try {
            intent = packageManager.getLaunchIntentForPackage(packageName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
