/*
 * Holds process-wide state for the app: a static application context set in onCreate, four
 * LiveData flags that combine into a full-feature flag, and helpers that read and write named
 * SharedPreferences files. Those files hold the promotion end date, a first-run marker, an install
 * UUID, paired cameras, a saved version code, the media folder and one account per camera type.
 * Static helpers that use mContext assume onCreate has already run. Subscription, purchase and
 * promotion flags start false, and while the full-feature LiveData is observed, it becomes true
 * once any of them is true. Display helpers read screen layout and pixel size, and the pixel size
 * gates the automatic promotion.
 */
package com.solvevex.android.visualizer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.Size;
import android.view.WindowManager;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.solvevex.android.camerakit.ICNetCamera;
import com.solvevex.android.camerakit.ICNetCameraVZX;
import com.solvevex.android.camerakit.ICNetCameraVisualizer;
import com.solvevex.android.camerakit.ICNetCameraWebRTC;
import com.solvevex.android.camerakit.ICNetCameraWhiteboard;
import com.solvevex.android.camerakit.ICNetCameraiDocCam;
import com.solvevex.android.camerakit.ICNetCameraiZiggi;
import com.solvevex.android.visualizer.Toolkit.ITToolkit;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class VisualizerApp extends Application {

    /**
     * Set once in onCreate; static helpers dereference it, so calling them before onCreate meets a
     * null context.
     */
    private static Context mContext;

    private static final String TAG = "VisualizerApp";

    /**
     * Declared as MutableLiveData but built as MediatorLiveData; these three are only written and
     * read here, and each feeds liveDataIsFullFeature as a source.
     */
    private final static MutableLiveData liveDataIsSubscription  = new MediatorLiveData();
    private final static MutableLiveData liveDataIsProductPurchase = new MediatorLiveData();
    private final static MutableLiveData liveDataIsPromotion  = new MediatorLiveData();
    /**
     * Recomputed by the three source callbacks added in initLiveData; it holds the OR of
     * subscription, purchase and promotion.
     */
    private final static MediatorLiveData liveDataIsFullFeature  = new MediatorLiveData();

    private static void logcat(String msg) {
        Log.d(TAG, msg);
    }

    //  deal with initialization of your application
    @Override
    public void onCreate() {
        super.onCreate();
        logcat( "onCreate" );
        // Must come before any static helper runs, since those read mContext through getAppContext
        // or directly.
        mContext = getApplicationContext();
        initLiveData();
    }

    private void initLiveData(){

        // setValue writes at once because onCreate runs on the main thread; the casts to boolean
        // in the source callbacks need these values to be non-null.
        liveDataIsSubscription.setValue(Boolean.FALSE);
        liveDataIsProductPurchase.setValue(Boolean.FALSE);
        liveDataIsPromotion.setValue(Boolean.FALSE);
        liveDataIsFullFeature.setValue(Boolean.FALSE);

        // Each callback ORs the changed value with the current values of the other two flags, so
        // the result does not depend on which flag changed. Example: purchase posted true while
        // subscription and promotion are false gives true; promotion going true afterwards still
        // posts true. MediatorLiveData runs these callbacks only while liveDataIsFullFeature has
        // an active observer, and on activation each source delivers its current value once.
        liveDataIsFullFeature.addSource(liveDataIsSubscription, value -> {
            boolean isSubscription = (boolean) value;
            logcat( "onChanged isSubscription :" + isSubscription );
            isSubscription = isSubscription || isProductPurchased() || isPromotion() ;
            // postValue delivers on a later main-thread pass, so getValue on the full-feature
            // LiveData right after a change can still return the old result.
            liveDataIsFullFeature.postValue(isSubscription);
        });

        liveDataIsFullFeature.addSource(liveDataIsProductPurchase, value -> {
            boolean isProduct = (boolean) value;
            logcat( "onChanged isProduct :" + isProduct );
            isProduct = isProduct || isSubscription() || isPromotion();
            liveDataIsFullFeature.postValue(isProduct);
        });

        liveDataIsFullFeature.addSource(liveDataIsPromotion, value -> {
            boolean isPromotion = (boolean) value;
            logcat( "onChanged isPromotion :" + isPromotion );

            isPromotion = isPromotion || isSubscription() || isProductPurchased();

            liveDataIsFullFeature.postValue(isPromotion);
        });

    }

    public static boolean isChromeBookDevice(){
        // True only when the package manager reports this system feature string.
        return getAppContext().getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
    }

    /**
     * Observing this LiveData is what makes the three sources report their changes into it.
     */
    public static MediatorLiveData<Boolean> getLiveIsFullFeature() {
        return liveDataIsFullFeature;
    }

    /**
     * Callers post purchase results here; the full-feature flag follows while it is observed.
     */
    public static MutableLiveData getLiveIsProductPurchase() {
        return liveDataIsProductPurchase ;
    }

    public static MutableLiveData getLiveIsSubscription() {
        return liveDataIsSubscription;
    }

    /**
     * Boolean.TRUE.equals turns a null value into false instead of throwing.
     */
    public static boolean isSubscription() {
        return Boolean.TRUE.equals(liveDataIsSubscription.getValue());
    }

    public static boolean isProductPurchased() {
        return Boolean.TRUE.equals(liveDataIsProductPurchase.getValue());
    }

    public static boolean isPromotion(){
        return Boolean.TRUE.equals(liveDataIsPromotion.getValue());
    }

    /**
     * Turns promotion on only when it is off and a stored end date lies strictly after now. It
     * never turns promotion off, so an expired date leaves a flag that is already true unchanged.
     * Because postValue is asynchronous, isPromotion can still return false right after this call.
     */
    public static void checkPromotionDate(){
        if( !isPromotion() ){
            Date endDate = get_Promotion_EndDate();

            if( endDate != null ){
                Date today = Calendar.getInstance().getTime();
                if( today.before(endDate) )
                    liveDataIsPromotion.postValue(true);
            }
        }
    }

    /**
     * Grants promotion with no end date on displays that pass isIFPDeviceFeature and lack the
     * feature checked by isChromeBookDevice; like checkPromotionDate it only ever posts true.
     */
    public static void checkPromotion(){
        if( !isPromotion() ){
            if( isIFPDeviceFeature() && !isChromeBookDevice() ) {
                liveDataIsPromotion.postValue(true);
            }
        }
    }

    /**
     * Returns null when endDate is absent (read as the empty default) or fails to parse; a parse
     * failure is only printed.
     */
    public static Date get_Promotion_EndDate() {
        SharedPreferences prefs = getAppContext().getSharedPreferences("Visualizer_Promotion", Context.MODE_PRIVATE);

        String dateString = prefs.getString("endDate", "");

        // Same pattern and locale as set_Promotion_EndDate, so a saved value parses back to the
        // same second; milliseconds are dropped when saving.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        if( "".equals(dateString) ){
            return null;
        }

        try {
            return simpleDateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void set_Promotion_EndDate(Date endDate) {
        SharedPreferences prefs = getAppContext().getSharedPreferences("Visualizer_Promotion", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // A null argument clears the whole Visualizer_Promotion file, so get_Promotion_EndDate
        // returns null from then on.
        if( endDate == null ){
            editor.clear();
            editor.apply();
            return;
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        editor.putString("endDate", simpleDateFormat.format(endDate));
        editor.apply();
    }

    public static boolean isFirstRun(){
        // The file is named after the app label from getApplicationName. The first call for that
        // file returns true and stores false, and every later call returns false, including calls
        // in the same session, so a caller that needs the answer twice must keep the first result.
        SharedPreferences settings = getAppContext().getSharedPreferences(getApplicationName(), MODE_PRIVATE);

        if (settings.getBoolean("firstRun", true)) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("firstRun", false);
            editor.apply();
            return true;
        }

        return false;
    }

    public static Context getAppContext() {
        return mContext;
    }

    /**
     * Creates a random UUID on the first call and stores it in Visualizer_Info, so later calls
     * return the same string for as long as that file is kept.
     */
    public static String getAppUUID(){
        SharedPreferences prefs =
                getAppContext().getApplicationContext().getSharedPreferences("Visualizer_Info", Context.MODE_PRIVATE);

        String uu_id = prefs.getString("UUID", "");

        if( "".equals(uu_id) ){
            uu_id = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("UUID", uu_id);
            editor.apply();
        }

        logcat("UUID : " + uu_id);

        return uu_id;
    }

    public static String getApplicationName() {
        // labelRes 0 means the label was given as literal text, so nonLocalizedLabel is used;
        // otherwise the localized string resource is read. isFirstRun uses the result as a file
        // name, so a different label gives a different first-run file.
        ApplicationInfo applicationInfo = mContext.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : mContext.getString(stringId);
    }

    //Pair Information
    public static void setPairDevices(List iCameras){
        // Replaces the whole stored list. Every element must be an ICNetCameraWebRTC, because the
        // cast throws otherwise. Entries are written under keys suffixed with their index, 0 to
        // n-1, and the count goes under Pair_Device_Num.
        SharedPreferences prefs =
                getAppContext().getSharedPreferences("Visualizer_Pair_Device_Info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Clearing first drops the keys of a longer earlier list, so going from 3 devices to 1
        // removes UUID_1, UUID_2 and their other fields, not just the count.
        editor.clear();
        
        for( int i=0; i< iCameras.size(); i++ ){

            ICNetCameraWebRTC webRTC = (ICNetCameraWebRTC) iCameras.get(i);

            String uuid = webRTC.getUUID();
            String title = webRTC.model();
            String os = webRTC.getOS();
            String app = webRTC.getApp();
            Pair accoutPair = webRTC.getAccount();

            editor.putString("UUID_" + i, uuid);
            editor.putString("Title_" + i, title);
            editor.putString("os_" + i, os);
            editor.putString("App_" + i, app);
            // Stored as first:second; getPairDevices splits at the first colon, so everything
            // after it comes back as the second value.
            editor.putString("Account_" + i, accoutPair.first + ":" + accoutPair.second);
        }

        // getPairDevices loops only up to this count, so an empty list is stored as 0 and reads
        // back as an empty list.
        editor.putInt("Pair_Device_Num", iCameras.size());

        editor.apply();
    }

    public static ArrayList getPairDevices() {
        // Rebuilds cameras from the keys setPairDevices wrote, reading indexes 0 to
        // Pair_Device_Num-1; a missing text field reads as an empty string.
        ArrayList<ICNetCameraWebRTC> pairCameras = new ArrayList<>();

        SharedPreferences prefs =
               getAppContext().getSharedPreferences("Visualizer_Pair_Device_Info", Context.MODE_PRIVATE);

        int pairDeviceNum = prefs.getInt("Pair_Device_Num", 0);

        for( int i=0; i < pairDeviceNum; i++){

            String uuid = prefs.getString("UUID_" + i, "");
            String title = prefs.getString("Title_" + i, "");
            String os = prefs.getString("os_" + i, "");
            String app = prefs.getString("App_" + i, "");
            // A missing account falls back to admin:admin, which splits into the pair admin and
            // admin.
            String accoutString = prefs.getString("Account_" + i, "admin:admin");

            // limit 2 keeps an empty password and colons inside the password
            String[] separated = accoutString.split(":", 2);
            Pair accoutPair = new Pair(separated[0], separated[1]);

            // Built with an empty argument; only the fields set below come from storage.
            ICNetCameraWebRTC pcCamera = new ICNetCameraWebRTC("");
            pcCamera.setUUID(uuid);
            pcCamera.setModelName(title);
            pcCamera.setOS(os);
            pcCamera.setApp(app);
            pcCamera.setAccount(accoutPair);

            pairCameras.add(pcCamera);
        }

        return pairCameras;
    }

    /**
     *  It's new version or not.
     *
     * @return  true or false
     */
    public static boolean isNewVersion(Context context){
        // Preferences come from the application context, but the version code comes from the
        // argument. The method returns true, and stores the new code, only when the stored code is
        // lower. Example: stored 0 and real 12 returns true and saves 12, then the next call sees
        // 12 < 12 and returns false. A lower real code also returns false and leaves the stored
        // value as it is.
        Context context_ = VisualizerApp.getAppContext();
        SharedPreferences prefs =
                context_.getSharedPreferences("Visualizer_EULA", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        int eula_versionCode = prefs.getInt("Version_Code", 0);

        boolean update = (eula_versionCode < ITToolkit.getRealVersionCode(context));

        if( update ) {
            editor.putInt("Version_Code", ITToolkit.getRealVersionCode(context));
            editor.apply();
        }

        return update;
    }

    //  Media save folder.
    public static String getMedia_Folder() {
        SharedPreferences prefs =
                getAppContext().getApplicationContext().getSharedPreferences("Visualizer_Media", Context.MODE_PRIVATE);

        // Only a path string is built here; no directory is created or checked.
        String mediaFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()
                            + File.separator + "SOLVEVEX Visualizer";

        // The stored Media_Folder wins; the public Pictures path with "SOLVEVEX Visualizer" appended
        // is used only when none is saved.
        return prefs.getString("Media_Folder", mediaFolder);
    }

    //  Visualizer current device is large screen size for Tablet
    public static boolean isLargeDevice(){
        // Masks the size bits out of screenLayout; LARGE and XLARGE count as large, and every
        // other size class returns false.
        if ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return true;
        }

        if ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE){
            return true;
        }
        return false;
    }

    //  Camera mode the older OCR screens show on their camera button. This version keeps no camera
    //  mode, so it is 0 (none) and those screens keep the icon of their layout.
    public static int getCameraMode(){
        return 0;
    }

    //Visualizer current device is IFP ( Interactive Flat Panel )
    public static boolean isIFPDeviceFeature(){
        // Either dimension reaching the threshold is enough: 3840x2160, 2160x3840 and 3840x1080
        // all qualify, while 2560x1440 fails because 2560 < 3840 and 1440 < 2160.
        Size MIN_IFP_DEVICE_SIZE = new Size(3840, 2160);

        Size deviceSize = VisualizerApp.getDeviceScreenSize();

        return (deviceSize.getWidth() >= MIN_IFP_DEVICE_SIZE.getWidth()||
                deviceSize.getHeight() >= MIN_IFP_DEVICE_SIZE.getHeight());
    }

    public static Size getDeviceScreenSize() {
        // getMetrics on the default display reports pixel sizes in the current orientation, and
        // the reported area can be smaller than the physical panel.
        WindowManager windowManager =  (WindowManager) mContext.getSystemService(WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        return new Size(width,height);
    }

    /**
     *  Save iCameras account and password to shared preference or get it.
     */

    public void setICNetCamera_Account(ICNetCamera iCamera, String username, String password){

        // Instance method, so it runs on the Application object, not statically. It picks a
        // per-type preference file from the runtime class; null or any other type matches no
        // branch and is ignored.
        logcat("setICNetCamera_Account : " + iCamera );


        if( iCamera instanceof ICNetCameraiZiggi){
            set_iZiggiAccount(username, password);
        } else if( iCamera instanceof ICNetCameraVZX){
            set_VZX_Account(username, password);
        } else if( iCamera instanceof  ICNetCameraiDocCam){
            set_iDocCam_Account(username, password);
        } else if( iCamera instanceof ICNetCameraVisualizer){
            set_VisualizerCam_Account(username, password);
        } else if( iCamera instanceof ICNetCameraWhiteboard ){
            set_WhiteboardCam_Account(username, password);
        }
    }

    public Pair getICNetCamera_Account(ICNetCamera iCamera){
        // Returns null when no branch matches, so callers must check the result. get_iZiggiAccount
        // defaults to empty strings, while the other four getters default to admin and admin.
        Pair pair = null;

        if( iCamera instanceof ICNetCameraiZiggi){
            pair = get_iZiggiAccount();
        } else if( iCamera instanceof ICNetCameraVZX){
            pair = get_VZX_Account();
        } else if( iCamera instanceof ICNetCameraiDocCam){
            pair = get_iDocCam_Account();
        } else if( iCamera instanceof ICNetCameraVisualizer){
            pair = get_VisualizerCam_Account();
        } else if( iCamera instanceof ICNetCameraWhiteboard){
            pair = get_WhiteboardCam_Account();
        }

        return pair;
    }

    /**
     * Each setter and getter pair shares one file and the keys username and password. apply
     * updates the in-memory values at once, so the matching getter sees them before the disk write
     * ends.
     */
    private void set_iZiggiAccount(String username, String password) {
        SharedPreferences prefs =
                getSharedPreferences("iZiggi_Account", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("username", username);
        editor.putString("password", password);
        editor.apply();
    }

    private Pair get_iZiggiAccount() {
        SharedPreferences prefs =
                getSharedPreferences("iZiggi_Account", Context.MODE_PRIVATE);

        // Unlike the other account getters, a missing value here reads as an empty string.
        String username = prefs.getString("username", "");
        String password = prefs.getString("password", "");

        return new Pair(username, password);
    }

    private void set_VZX_Account(String username, String password){
        SharedPreferences prefs =
                getSharedPreferences("VZX_Account", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("username", username);
        editor.putString("password", password);
        editor.apply();
    }

    /**
     * Only the username goes to the log.
     */
    private Pair get_VZX_Account(){
        SharedPreferences prefs =
                getSharedPreferences("VZX_Account", Context.MODE_PRIVATE);

        String username = prefs.getString("username", "admin");
        String password = prefs.getString("password", "admin");

        logcat("get_VZX_Account ");
        logcat( "username : "+ username);
        return new Pair(username, password);
    }

    private void set_iDocCam_Account(String username, String password) {
        SharedPreferences prefs =
                getSharedPreferences("iDocCam_Account", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("username", username);
        editor.putString("password", password);
        editor.apply();
    }

    /**
     * Public, unlike its sibling getters, so callers can read it directly as well as through
     * getICNetCamera_Account.
     */
    public Pair get_iDocCam_Account() {
        SharedPreferences prefs =
                getSharedPreferences("iDocCam_Account", Context.MODE_PRIVATE);

        String username = prefs.getString("username", "admin");
        String password = prefs.getString("password", "admin");

        return new Pair(username, password);
    }

    /**
     * Same layout as the other setters but its own file, so accounts for different camera types
     * never overwrite each other.
     */
    private void set_VisualizerCam_Account(String username, String password) {
        SharedPreferences prefs =
                getSharedPreferences("VisualizerCam_Account", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("username", username);
        editor.putString("password", password);
        editor.apply();
    }

    /**
     * Reads the file that set_VisualizerCam_Account writes; admin is returned for any key not
     * saved yet.
     */
    private Pair get_VisualizerCam_Account() {
        SharedPreferences prefs =
                getSharedPreferences("VisualizerCam_Account", Context.MODE_PRIVATE);

        String username = prefs.getString("username", "admin");
        String password = prefs.getString("password", "admin");

        return new Pair(username, password);
    }

    /**
     * Like the other setters it overwrites both keys together, so a null password is stored as
     * given.
     */
    private void set_WhiteboardCam_Account(String username, String password) {
        SharedPreferences prefs =
                getSharedPreferences("WhiteboardCam_Account", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("username", username);
        editor.putString("password", password);
        editor.apply();
    }

    /**
     * Reads the file that set_WhiteboardCam_Account writes, with admin defaults like most of the
     * other getters.
     */
    private Pair get_WhiteboardCam_Account() {
        SharedPreferences prefs =
                getSharedPreferences("WhiteboardCam_Account", Context.MODE_PRIVATE);

        String username = prefs.getString("username", "admin");
        String password = prefs.getString("password", "admin");

        return new Pair(username, password);
    }

}
