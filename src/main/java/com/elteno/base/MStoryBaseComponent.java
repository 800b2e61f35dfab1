/*
 * Bridges a Unity game to Android services: Google Play billing, system and Umeng sharing,
 * permissions, notch layout, clipboard, push token, app installation and device queries, with
 * results sent back to the game through UnityPlayer.UnitySendMessage. onCreate must run first,
 * because it stores the activity in the static currentActivity, starts the background
 * HandlerThread and reads the launch intent that later calls depend on. The billing calls
 * (loadProductList, makePurchase) run on that background thread. Their results come back through
 * the inner GoogleBillingDataAdapter, which holds the product and purchase state. When billing is
 * not yet ready, the adapter keeps a pending product query, purchase or consume and replays it
 * once onPurchasesUpdated reports OK.
 */
package com.elteno.base;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.facebook.login.LoginManager;
import com.elteno.base.billing.GoogleBillingManager;
import com.elteno.base.share.FileUtil;
import com.elteno.base.share.Share2;
import com.elteno.base.share.Share2IntentProcessor;
import com.elteno.base.share.ShareComponentUtil;
import com.elteno.base.umengShare.UmengPushUtils;
import com.elteno.base.umengShare.UmengShareUtils;
import com.elteno.base.utils.AppJumpUtil;
import com.elteno.base.utils.DeviceUuidUtil;
import com.elteno.base.utils.ImsiUtil;
import com.elteno.base.utils.WifiUtil;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.unity3d.player.UnityPlayer;
import com.wcl.notchfit.NotchFit;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.args.NotchScreenType;
import com.wcl.notchfit.core.OnNotchCallBack;
import com.wcl.notchfit.utils.ActivityUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MStoryBaseComponent {

    /**
     * Supplies the Google Play public key that setup passes to GoogleBillingManager.
     */
    private final IMStoryConfig mConfigComponent;

    private final String SHARE_TITLE = "Share to";

    public MStoryBaseComponent(IMStoryConfig config) {
        mConfigComponent = config;
    }

    public String getLogTag() {
        return "[MStory]";
    }

    /**
     * Static, so every instance shares the activity set by the latest onCreate; most methods read
     * it and need onCreate to have run first.
     */
    public static Activity currentActivity;
    String TAG = "unity.support";
    /**
     * Every UnitySendMessage call in this class targets this object name, so the game-side
     * receiver must use exactly this name.
     */
    String UNITY_OBJECT_NAME = "InterfaceNative";

    private static final int REQUEST_CODE = 15237222;
    /**
     * These codes are only compared in onRequestPermissionsResult and onActivityResult here, so
     * whoever starts the request must use the same values.
     */
    private static final int REQUEST_NECESSARY_Code = 322;
    private static final int REQUEST_CODE_ASK_PERMISSION = 321;
    private static final int REQUEST_CODE_Notification = 1354534;
    private static final int REQUEST_CODE_NATIVE_SHARE = 1563434;
    /**
     * Both flags become true only in onPurchasesUpdated with an OK result, and disposeRunnable
     * resets them to false.
     */
    private boolean isSetupComplete = false;
    private boolean isSupported = false;
    private boolean isPurchasing = false;
    private boolean isDebug;
    protected AssetManager assetManager;

    /**
     * The manager and the adapter are created together in setup and cleared together in
     * disposeRunnable. A null manager is treated as "not set up" by loadProductList, makePurchase
     * and consume.
     */
    GoogleBillingManager mGoogleBillingManager = null;
    GoogleBillingDataAdapter mGoogleBillingDataAdapter = null;

    /**
     * Created in onCreate. runOnBGThread posts to bgThreadHandler, so billing calls made before
     * onCreate have no handler to post to.
     */
    protected HandlerThread handlerThread;
    protected Handler bgThreadHandler;
    /**
     * Built on first use by showPermissionDialog and reused afterwards.
     */
    AlertDialog mPermissionDialog;
    /**
     * Captured once from the intent that launched the activity; onNewIntent does not overwrite
     * them.
     */
    private String launchAction;
    private Uri launchData;

    public void onCreate(final Activity activity, Bundle savedInstanceState) {
        TAG = getLogTag();
        Log.i(TAG, "[NotchFit] Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
        Log.i(TAG, "[NotchFit] ActivityUtils.isFullScreen="
                + ActivityUtils.isFullScreen(activity));
        ActivityUtils.setTranslucent(activity);
        currentActivity = activity;

        // Notch fitting only runs on Android O and later, so below O notchHeight stays 0. The
        // callback may arrive after onCreate has returned.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Log.i(TAG, "[NotchFit] start");
            NotchFit.fit(activity, NotchScreenType.CUSTOM, new OnNotchCallBack() {
                @Override
                public void onNotchReady(NotchProperty notchProperty) {
                    Log.i(TAG, "[NotchFit] notchProperty.toString()=" + notchProperty.toString());
                    Log.i(TAG, "[NotchFit] notchProperty.isNotchEnable()=" + notchProperty.isNotchEnable());
                    Log.i(TAG, "[NotchFit] notchProperty.getNotchHeight()=" + notchProperty.getNotchHeight());
                    // The height is recorded before the early returns, so getNotchHeight reports
                    // the library's value even when the notch is disabled or no margin is applied.
                    notchHeight = notchProperty.getNotchHeight();
                    if (!notchProperty.isNotchEnable()) {
                        return;
                    }
                    if (notchProperty.getNotchHeight() == 0) {
                        return;
                    }
                    // fitted keeps the margin from being added twice if the callback fires again
                    // for the same instance.
                    if (fitted) {
                        return;
                    }
                    fitted = true;
                    int notchHeight = notchProperty.getNotchHeight();
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)
                            ActivityUtils.getContentRootView(activity).getLayoutParams();
                    // The content root is pushed down by the notch height; for example, a top
                    // margin of 0 becomes 80 for a notch height of 80.
                    layoutParams.topMargin += notchHeight;


                    ViewGroup windowRootView = (ViewGroup) currentActivity.getWindow().getDecorView().getRootView();
                    Log.i(TAG, "[NotchFit] windowRootView=" + windowRootView);
                    Log.i(TAG, "[NotchFit] windowRootView instanceof FrameLayout =" + (windowRootView instanceof FrameLayout));
                }
            });
        }
        Log.i(TAG, "onCreate...");
        // run is overridden to install a process-wide default uncaught-exception handler before
        // the looper starts. The handler logs the thread id, name and message, then passes the
        // error on to the previous default handler so normal crash handling still happens.
        handlerThread = new HandlerThread(getClass().getName() + ".handlerThread") {
            @Override
            public void run() {
                Thread.UncaughtExceptionHandler defaultHandler = Thread
                        .getDefaultUncaughtExceptionHandler();

                Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

                    @Override
                    public void uncaughtException(Thread t, Throwable e) {
                        Log.e(TAG, "thread(" + t.getId() + ")[" + t.getName() + "] uncaught error:" + e.getMessage(), e);
                        if (defaultHandler != null) {
                            defaultHandler.uncaughtException(t, e);
                        }
                    }
                });
                super.run();
            }
        };
        handlerThread.start();
        // HandlerThread.getLooper blocks until the new thread has prepared its looper, so the
        // handler is usable as soon as this line returns.
        bgThreadHandler = new Handler(handlerThread.getLooper());

        // Only logs the background thread id, which confirms that posted work reaches the thread.
        bgThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "bgThreadHandler " + Thread.currentThread().getId());
            }
        });

        // Reads the launch intent once; getLaunchUrlData later returns this data as a string.
        Intent launchIntent = activity.getIntent();
        launchAction = launchIntent.getAction();
        launchData = launchIntent.getData();

        // Kept for loadAssetInPackage, which fails if called before onCreate.
        assetManager = activity.getAssets();
    }

    private boolean fitted = false;

    /**
     * Reads the flag stored by SetHandleAgreement through MyPreferences, keyed on the current
     * activity.
     */
    public boolean hasAgreedAgreement() {
        MyPreferences preferences = MyPreferences.getInstance(currentActivity);
        return preferences.hasAgreePrivacyAgreement();
    }

    /**
     * Only intents that carry a data URI are forwarded to the game. launchData is left unchanged,
     * so getLaunchUrlData keeps returning the original launch link.
     */
    public void onNewIntent(Activity activity, Intent intent) {
        Uri newLaunchData = intent.getData();

        if (newLaunchData != null) {
            UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "OnNewIntentLink", newLaunchData.toString());
        }
    }

    /**
     * Returns an empty string rather than null when the app was launched without data.
     */
    public String getLaunchUrlData() {
        if (launchData != null) {
            return launchData.toString();
        }
        return "";
    }

    /**
     * init runs disposeRunnable, which destroys any billing manager and adapter. Calling init
     * after setup therefore discards billing state, and setup must run again.
     */
    public void init(boolean isDebug) {
        Log.i(TAG, "[Android init]");
        this.isDebug = isDebug;
        disposeRunnable.run();
    }

    public boolean isSetupComplete() {
        return isSetupComplete;
    }

    public boolean isSupported() {
        return isSupported;
    }

    /**
     * Does nothing while an adapter exists, so repeated calls do not create a second billing
     * manager.
     */
    public void setup() {
        Log.i(TAG, "[Android setup]");
        if (mGoogleBillingDataAdapter == null) {
            mGoogleBillingDataAdapter = new GoogleBillingDataAdapter(this);
            mGoogleBillingManager = new GoogleBillingManager(currentActivity, mConfigComponent.getGooglePlayPublicKey(),
                    getLogTag(), mGoogleBillingDataAdapter, false);
        }
    }

    /**
     * Each failed detail query schedules a new one-shot Timer. After 5000 ms it hops to the UI
     * thread, and loadProductList then posts the work back to the background thread. There is no
     * retry count, so retries continue for as long as queries fail.
     */
    private void delayReloadProductList(final String skusList) {
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.i(TAG, "reloading ProductList");
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadProductList(skusList);
                    }
                });
            }
        }, 5000);
    }

    /**
     * skus is comma-separated with no trimming; for example, "a,b" becomes ["a","b"], while "a, b"
     * becomes ["a"," b"].
     */
    public void loadProductList(final String skus) {
        Log.i(TAG, "[Android loadProductList]");
        Log.i(TAG, skus);

        runOnBGThread(new Runnable() {
            @Override
            public void run() {
                String[] split = skus.split(",");
                Log.i(TAG, "sku length:" + split.length);
                if (mGoogleBillingManager != null) {
                    // There are three outcomes: the client is ready and details are queried now;
                    // the client exists but is not OK, so the request is deferred; or there is no
                    // manager, so setup runs and the request is deferred. Deferred requests are
                    // replayed when onPurchasesUpdated reports OK.
                    if (mGoogleBillingManager.getBillingClientResponseCode() == BillingClient.BillingResponse.OK) {
                        final List<String> skuList = Arrays.asList(split);
                        mGoogleBillingDataAdapter.SetSkuList(skuList);
                        // In-app details are queried first, and subscription details for the same
                        // SKU list only after that succeeds. CheckProductListCallback runs only
                        // when both stages succeed, and a failure at either stage schedules a
                        // reload of the whole list.
                        mGoogleBillingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList,
                                new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(int responseCode,
                                                                     List<SkuDetails> skuDetailsList) {

                                        Log.i(TAG, "inapp onSkuDetailsResponse,responseCode=" + responseCode);
                                        Log.i(TAG, "inapp mGoogleBillingDataAdapter.getSkuList()="
                                                + mGoogleBillingDataAdapter.getSkuList());
                                        if (responseCode == BillingClient.BillingResponse.OK) {

                                            mGoogleBillingDataAdapter.SetSkuDetailListInApp(skuDetailsList);

                                            mGoogleBillingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS,
                                                    mGoogleBillingDataAdapter.getSkuList(),
                                                    new SkuDetailsResponseListener() {
                                                        @Override
                                                        public void onSkuDetailsResponse(int responseCode,
                                                                                         List<SkuDetails> skuDetailsList) {
                                                            Log.i(TAG, "subs onSkuDetailsResponse,responseCode=" + responseCode);
                                                            Log.i(TAG, "subs mGoogleBillingDataAdapter.getSkuList()="
                                                                    + mGoogleBillingDataAdapter.getSkuList());
                                                            if (responseCode == BillingClient.BillingResponse.OK) {

                                                                mGoogleBillingDataAdapter
                                                                        .SetSkuDetailListSubs(skuDetailsList);
                                                                mGoogleBillingDataAdapter.CheckProductListCallback();
                                                            } else {
                                                                delayReloadProductList(skus);
                                                            }
                                                        }
                                                    });
                                        } else {
                                            delayReloadProductList(skus);
                                        }
                                    }
                                });

                        // Purchases are queried in parallel with the detail query; the results
                        // arrive in onPurchasesUpdated, which sets the purchaseList that
                        // CheckProductListCallback also needs.
                        mGoogleBillingManager.queryPurchases();
                    } else {
                        Log.i(TAG,
                                "mGoogleBillingManager.getBillingClientResponseCode() != BillingClient.BillingResponse.OK .....");
                        // Stores the SKU string so that onPurchasesUpdated with OK calls
                        // loadProductList again with it.
                        mGoogleBillingDataAdapter.setNeedRequestDetailAfterPurchaseGot(true, skus);
                        mGoogleBillingManager.queryPurchases();
                    }
                } else {
                    setup();
                    mGoogleBillingDataAdapter.setNeedRequestDetailAfterPurchaseGot(true, skus);
                    Log.i(TAG, "loadProductList failed, setup .....");
                }
            }

        });
    }

    /**
     * orderid and channel are only logged and kept for a deferred replay; initiatePurchaseFlow
     * receives just the sku, skuType and uid.
     */
    public void makePurchase(final String orderid, final String sku, final String uid, String channel,
                             final String skuType) {
        Log.i(TAG, "[Android makePurchase]" + "orderid:" + orderid + ",sku:" + sku + ",uid:" + uid + ",channel:" + channel);
        runOnBGThread(new Runnable() {
            @Override
            public void run() {
                if (mGoogleBillingManager != null) {
                    // Exceptions are logged and swallowed; the game learns the outcome only
                    // through onPurchasesUpdated.
                    try {
                        mGoogleBillingManager.initiatePurchaseFlow(sku, skuType, uid);
                    } catch (Exception ex) {
                        Log.e(TAG, ex.getMessage());
                    }

                    isPurchasing = true;
                } else {
                    Log.i(TAG, "makePurchase failed, setup .....");
                    setup();
                    mGoogleBillingDataAdapter.setNeedMakePurchaseAfterPurchaseGot(true, orderid, sku, uid, channel,
                            skuType);
                }
            }
        });
    }

    /**
     * Unlike loadProductList and makePurchase, consume runs on the calling thread, which is also
     * the thread onConsumeFinished retries from.
     */
    public void consume(final String sku) {
        Log.i(TAG, "[Android consume]");
        if (mGoogleBillingManager != null) {
            try {
                mGoogleBillingManager.consumeAsync(sku);
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
            }

            isPurchasing = true;

            // The sku is stored in the consumed list, so onPurchasesUpdated drops any purchase
            // whose purchase token equals this string.
            mGoogleBillingDataAdapter.AddConsumeToken(sku);

        } else {
            Log.i(TAG, "makePurchase failed, setup .....");
            setup();
            mGoogleBillingDataAdapter.setNeedConsumeAfterPurchaseGot(true, sku);
        }

        // The counter drops on every call, including the deferred branch. With no entry the
        // default is 4, so the first call stores 3.
        int leftRetryCount = mGoogleBillingDataAdapter.getConsumeRetryLimit(sku);
        mGoogleBillingDataAdapter.setConsumeRetryLimit(sku, leftRetryCount - 1);
    }

    /**
     * Shared by init and onDestroy. It resets the three flags and destroys the manager before the
     * adapter, leaving both null so that the next billing call goes through setup.
     */
    private Runnable disposeRunnable = new Runnable() {
        @Override
        public void run() {
            isSetupComplete = false;
            isPurchasing = false;
            isSupported = false;

            if (mGoogleBillingManager != null) {
                mGoogleBillingManager.destroy();
                mGoogleBillingManager = null;
            }

            if (mGoogleBillingDataAdapter != null) {
                mGoogleBillingDataAdapter.destroy();
                mGoogleBillingDataAdapter = null;
            }

        }
    };

    /**
     * quitSafely lets messages that are already due finish, then stops the thread; anything posted
     * through runOnBGThread after this never runs.
     */
    public void onDestroy() {
        disposeRunnable.run();
        handlerThread.quitSafely();
    }

    /**
     * Re-queries purchases only when the billing client last reported OK, so purchases completed
     * outside the app reach onPurchasesUpdated.
     */
    protected void onResume() {
        Log.d(TAG, "onResume...");
        if (mGoogleBillingManager != null &&
                mGoogleBillingManager.getBillingClientResponseCode() == BillingClient.BillingResponse.OK) {
            Log.d(TAG, "onResume queryPurchases...");
            mGoogleBillingManager.queryPurchases();
        }
        // Every resume reports whether READ_PHONE_STATE is granted now, e.g. after the settings screen.
        SetRequestPermissionsResult(CheckNecessaryPermisson(currentActivity));
    }

    /**
     * Forwards the result code as a string for the native share chooser and the notification
     * settings screen; other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.i(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + intent);
        if (requestCode == REQUEST_CODE_NATIVE_SHARE) {
            UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "OnLaunchNativeShareComplete",
                    String.valueOf(resultCode));

        }

        if (requestCode == REQUEST_CODE_Notification) {
            UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "OnNotificationBtnResult",
                    String.valueOf(resultCode));
        }
    }

    public Handler getBackgroundThreadHandler() {
        return bgThreadHandler;
    }

    /**
     * Relies on bgThreadHandler from onCreate; tasks run one at a time in posting order.
     */
    private void runOnBGThread(Runnable runnable) {
        getBackgroundThreadHandler().post(runnable);
    }

    /**
     * Uses startActivity, so unlike LaunchNativeShare no completion is reported to the game.
     */
    public void shareText(String subject, String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        currentActivity.startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    public boolean isNotificationEnabled() {
        return NotificationsUtils.isNotificationEnabled(currentActivity);
    }

    /**
     * 跳转系统设置界面
     */
    public Intent getNotificationIntent(Context context) {
        return NotificationsUtils.getNotificationIntent(context);
    }


    // 检查是否需要权限
    public boolean CheckNecessaryPermisson(Context ctx) {
        // Below Android M, permissions are granted at install time, so the method returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = ContextCompat.checkSelfPermission(ctx,
                    Manifest.permission.READ_PHONE_STATE);

            return (permission == PackageManager.PERMISSION_GRANTED);
        }

        return true;
    }

    // 设置权限结果
    public void SetRequestPermissionsResult(boolean granted) {
        // The game receives "1" for granted and "0" for denied.
        if (granted)
            UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "OnGetPermissionsResult", "1");
        else
            UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "OnGetPermissionsResult", "0");
    }

    /**
     * The dialog is built with the first ctx passed in; later calls reuse it and ignore their ctx
     * argument.
     */
    public void showPermissionDialog(Context ctx) {
        if (mPermissionDialog == null) {
            mPermissionDialog = new AlertDialog.Builder(ctx)
                    .setMessage("请前往设置界面打开相关权限")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermission();//跳转设置开启权限
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                        }
                    }).create();

        }
        mPermissionDialog.show();
    }

    // 打开系统设置界面
    public void requestPermission() {
        // Both branches open the general system settings screen rather than the app's own
        // permission page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BASE) {
            Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
            currentActivity.startActivity(settingsIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
            currentActivity.startActivity(settingsIntent);
        }
    }

    /**
     * Dismissing the dialog is reported to the game as a denial ("0").
     */
    private void cancelPermissionDialog() {
        mPermissionDialog.cancel();
        SetRequestPermissionsResult(false);
    }

    // 处理Android权限请求的结果
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult: " + requestCode);
        // REQUEST_CODE_ASK_PERMISSION only logs each result, while REQUEST_NECESSARY_Code reports
        // the READ_PHONE_STATE result to the game.
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSION: {
                if (permissions.length > 0 && grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Log.i(TAG, "onRequestPermissionsResult: " + permissions[i]
                                    + " Granted!");
                        } else {
                            Log.i(TAG, "onRequestPermissionsResult: " + permissions[i] + " Denied!");
                        }
                    }
                } else {
                    // 请求失败
                    Log.e(TAG, "onRequestPermissionsResult: permissions or grantResults is empty");
                }
                break;
            }

            // One message is sent for each READ_PHONE_STATE entry. The i < grantResults.length
            // check treats a missing grant result as a denial, and empty arrays are also reported
            // as "0".
            case REQUEST_NECESSARY_Code: {
                Log.i("unity", "获得权限申请结果");
                if (permissions.length > 0 && grantResults.length > 0) {

                    for (int i = 0; i < permissions.length; i++) {
                        if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                            SetRequestPermissionsResult((i < grantResults.length
                                    && grantResults[i] == PackageManager.PERMISSION_GRANTED));
                        }
                    }
                } else {
                    // 请求失败
                    SetRequestPermissionsResult(false);
                }
            }
            default:
                break;
        }
    }

    /**
     * 复制文本至剪切板 参数1为文本内容
     */
    public void copyTextToClipboard(String textContent) {
        ClipboardTools.copyTextToClipboard(currentActivity, textContent);
    }

    /**
     * Written by the notch callback in onCreate; stays 0 until that callback runs.
     */
    private int notchHeight = 0;

    public int getNotchHeight() {
        return notchHeight;
    }

    /**
     * Started for result with REQUEST_CODE_NATIVE_SHARE, so onActivityResult forwards the
     * chooser's result code to OnLaunchNativeShareComplete.
     */
    public void LaunchNativeShare(String txt) {
        Intent shareIntent = new Intent();

        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, txt);
        Intent share = Intent.createChooser(shareIntent, "Share to:");
        currentActivity.startActivityForResult(share, REQUEST_CODE_NATIVE_SHARE);
    }

    /**
     * Builds the share URI with a wildcard MIME type; it is used by LaunchSystemShareImage below
     * Android N.
     */
    public Uri getShareFileUri(String path) {
        return FileUtil.getFileUri(currentActivity, "*/*", new File(path));
    }

    private boolean checkFileUriExposureCalled = false;

    /**
     * checkFileUriExposure is called at most once per instance, however many shares follow.
     */
    public void checkFileUriExposure() {
        if (!checkFileUriExposureCalled) {
            checkFileUriExposureCalled = true;
            ShareComponentUtil.checkFileUriExposure();
        }
    }

    public void LaunchSystemShareText(String txt) {
        checkFileUriExposure();
        Share2.Builder build = new Share2.Builder(currentActivity);
        build.setContentType("text/plain").setTextContent(txt).setTitle(SHARE_TITLE);
        Share2 share2 = build.build();
        share2.shareBySystem();
    }

    /**
     * From Android N on, the image is copied to a fixed app-private path and shared through a
     * FileProvider content URI. Below N, the original path is turned into a URI by
     * getShareFileUri. platformType then decides whether a chooser or a specific app is targeted.
     */
    public void LaunchSystemShareImage(String localImagePath, final String textDesc, final int platformType) {
        boolean atLeastN = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        Uri uriImage = null;

        if (atLeastN) {
            Log.d("LaunchSystemShareImage", "Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
            // The file name is fixed, so each share overwrites the copy from the previous share.
            String dir = currentActivity.getExternalFilesDir(null) + "/share2";
            String newFilePath = dir + "/_share_image.png";
            Log.d("LaunchSystemShareImage", "dir=" + dir);
            Log.d("LaunchSystemShareImage", "newFilePath=" + newFilePath);

            File imageFile = new File(newFilePath);

            try {

                File dirF = new File(dir);
                if (!dirF.exists()) {
                    dirF.mkdirs();
                }
                // Deleting first means the new file does not keep leftover bytes from a larger
                // earlier image.
                if (imageFile.exists()) {
                    imageFile.delete();
                }
                // If the source cannot be opened, the exception is printed and the copy is
                // skipped, but the URI below is still built for newFilePath.
                FileInputStream fis = new FileInputStream(localImagePath);
                imageFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(newFilePath);
                //create FileChannel from both streams
                FileChannel source = fis.getChannel();
                FileChannel destination = fos.getChannel();
                //transfer data from source channel to destination channel
                source.transferTo(0, source.size(), destination);
                //close the input stream
                fis.close();
                //close the output stream
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The authority is the package name plus ".fileprovider", which must match a provider
            // declared in the manifest. Packages ending in the listed suffixes use the androidx
            // FileProvider class; all others use the support-library one.
            String applicationId = currentActivity.getApplicationContext().getPackageName();
            // 这些包名使用 androidx 的 FileProvider
            if (applicationId.endsWith(".mj")
                    || applicationId.endsWith(".mmy")
                    || applicationId.endsWith(".wyy")
                    || applicationId.endsWith(".mjleading")) {
                uriImage = androidx.core.content.FileProvider.getUriForFile(
                        currentActivity,
                        applicationId + ".fileprovider", imageFile);
            } else {
                uriImage = FileProvider.getUriForFile(
                        currentActivity,
                        applicationId + ".fileprovider", imageFile);
            }

            // Grants read access on the content URI to four named packages so they can open the
            // shared file; a failed grant is logged and sharing continues.
            try {
                //授权给微信等其他第三方使用权限
                currentActivity.grantUriPermission("com.tencent.mm",
                        uriImage, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                currentActivity.grantUriPermission("com.tencent.mobileqq", uriImage, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                currentActivity.grantUriPermission("com.qzone", uriImage, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                currentActivity.grantUriPermission("com.sina.weibo", uriImage, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                Log.d("LaunchSystemShareImage", "grantUriPermission error = " + e.getMessage());
            }
            localImagePath = uriImage.toString();
        }

        checkFileUriExposure();
        Share2.Builder build = new Share2.Builder(currentActivity);
        build.setContentType("image/*").setTextContent(textDesc).setTitle(SHARE_TITLE);
        if (atLeastN) {
            build.setShareFileUri(uriImage);
        } else {
            build.setShareFileUri(getShareFileUri(localImagePath));
        }

        // 如果打开指定平台，则先判断该平台有没有安装该app，没有安装则提示，不再继续走分享
        boolean canShare = true;
        // 0 leaves a plain system chooser. 1 to 4 hand the builder to ShareComponentUtil helpers,
        // whose return value decides whether to continue. 5 only checks that the target package is
        // installed. Any other value stops with a toast.
        switch (platformType) {
            case 0:
                break;
            case 1: {
                canShare = ShareComponentUtil.shareImageToWeChatFriend(currentActivity, build);
                break;
            }
            case 2: {
                canShare = ShareComponentUtil.shareImageToWeChatTimeline(currentActivity, build);
                break;
            }
            case 3: {
                canShare = ShareComponentUtil.shareImageToQQFriend(currentActivity, build);
                break;
            }
            case 4: {
                canShare = ShareComponentUtil.shareImageToQZone(currentActivity, build);
                break;
            }
            case 5: {
                canShare = ShareComponentUtil.isAppInstall(currentActivity, "com.sina.weibo");
                break;
            }
            default: {
                canShare = false;
                break;
            }
        }
        if (!canShare) {
            Toast.makeText(currentActivity, "应用尚未安装", Toast.LENGTH_SHORT).show();
            return;
        }

        // The post-processor adds the description under both EXTRA_TEXT and "Kdescription". For
        // platform 5 it also pins the intent to one package, so the system skips the chooser.
        build.setPostProcessor(new Share2IntentProcessor() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.DONUT)
            public void PostProcessIntent(Intent share, Share2 share2) {
                share.putExtra(Intent.EXTRA_TEXT, textDesc);
                share.putExtra("Kdescription", textDesc);
                if (platformType == 5) {
                    share.setPackage("com.sina.weibo");

                }
            }
        });

        Share2 share2 = build.build();

        share2.shareBySystem();
    }

    public String getTextFromClipboard() {
        return ClipboardTools.getTextFromClipboard();
    }

    /**
     * getPackageInfo throws NameNotFoundException for unknown packages; the trace is printed and
     * the method returns false.
     */
    public boolean isAppInstalled(String pkg) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = currentActivity.getApplicationContext().getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else
            return true;
    }

    /**
     * An unknown platformType (a null SHARE_MEDIA) does nothing. A missing target app shows a
     * toast and skips the share.
     */
    public void UmengShareText(String text, int platformType) {
        SHARE_MEDIA platform = UmengShareUtils.getShareMedia(platformType);
        if (platform != null) {
            boolean isInstalled = isAppInstalled(UmengShareUtils.getPackageName(platformType));
            if (!isInstalled) {
                Toast.makeText(currentActivity, "应用尚未安装", Toast.LENGTH_SHORT).show();
                return;
            }

            UMShareListener umShareListener = currentUMShareListener(platform);
            UmengShareUtils.shareText(currentActivity, umShareListener, text, platform);
        }
    }

    /**
     * Same flow as UmengShareText, but the image is passed as raw bytes along with a title.
     */
    public void UmengShareImage(byte[] data, String title, int platformType) {
        SHARE_MEDIA platform = UmengShareUtils.getShareMedia(platformType);
        if (platform != null) {
            boolean isInstalled = isAppInstalled(UmengShareUtils.getPackageName(platformType));
            if (!isInstalled) {
                Toast.makeText(currentActivity, "应用尚未安装", Toast.LENGTH_SHORT).show();
                return;
            }

            UMShareListener umShareListener = currentUMShareListener(platform);
            UmengShareUtils.shareImageWithByte(currentActivity, umShareListener, data, title, platform);
        }
    }

    /**
     * The listener shows a toast for success, error (with the throwable's message) and cancel;
     * onStart does nothing.
     */
    private UMShareListener currentUMShareListener(SHARE_MEDIA platform) {
        return new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                Toast.makeText(currentActivity, "成功了", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Toast.makeText(currentActivity, "失败" + throwable.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                Toast.makeText(currentActivity, "取消了", Toast.LENGTH_LONG).show();
            }
        };
    }

    public void JumpByPlatform(int platformType) {
        AppJumpUtil.JumpByPlatform(currentActivity, platformType);
    }

    /**
     * Uses the Facebook SDK's LoginManager singleton to restart data-access authorization from the
     * current activity.
     */
    public void reauthorizeFacebookDataAccess() {
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.reauthorizeDataAccess(currentActivity);
    }

    /**
     * Returns null if the asset cannot be opened or read. try-with-resources closes the stream on
     * both paths.
     */
    public byte[] loadAssetInPackage(String fileName) {
        byte[] ret = null;

        try (InputStream openInput = assetManager.open(fileName)) {
            ret = IOUtils.toByteArray(openInput);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Normalizes a null or empty token held by UmengPushUtils to an empty string.
     */
    public String getPushDeviceToken() {
        if (!TextUtils.isEmpty(UmengPushUtils.DeviceToken)) {
            return UmengPushUtils.DeviceToken;
        } else {
            return "";
        }
    }

    /**
     * Checks that the target package is installed, then appends key to the end of a fixed URI. It
     * returns false if the app is missing or if startActivity throws, for example when no activity
     * handles the URI.
     */
    public boolean joinQQGroup(String key) {
        String qqPackageName = "com.tencent.mobileqq";
        boolean installed = ShareComponentUtil.isAppInstall(currentActivity, qqPackageName);
        if (!installed) {
            Toast.makeText(currentActivity, "应用未安装，请安装后重试", Toast.LENGTH_SHORT).show();
            return false;
        }

        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        try {
            currentActivity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A uid of 0 or less, including the -1 from getPackageUid, means the package is treated as not
     * running. Otherwise the package counts as running if it owns a running task or a running
     * service.
     */
    public boolean IsCurrentAppRuning(String pkgName) {
        int uid = getPackageUid(pkgName);
        if (uid > 0) {
            boolean isAppRunning = isAppRunning(pkgName);
            boolean isProcessRunning = isProcessRunning(uid);
            return isAppRunning || isProcessRunning;
        }
        return false;
    }

    public boolean isAppRunning(String package_name) {
        ActivityManager activityManager = (ActivityManager) currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans at most 100 tasks and matches the package of each task's base activity; what the
        // list contains depends on what the platform exposes to this app.
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(100);
        if (tasksInfo.size() <= 0) {
            return false;
        }
        for (ActivityManager.RunningTaskInfo taskInfo : tasksInfo) {
            if (taskInfo.baseActivity.getPackageName().equals(package_name))
                return true;
        }
        return false;
    }

    /**
     * get package uid, -1 if not found
     */
    public int getPackageUid(String pkg) {
        try {
            // Any failure, including an unknown package, returns -1.
            ApplicationInfo info = currentActivity.getPackageManager().getApplicationInfo(
                    pkg, 0);
            if (info != null) {
                Log.d("unity.support", "" + info.uid);
                return info.uid;
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    public boolean isProcessRunning(int uid) {
        ActivityManager activityManager = (ActivityManager) currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans at most 200 running services and matches them by uid, which catches background
        // services that have no task.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(200);

        if (runningServiceInfos.size() > 0) {
            for (ActivityManager.RunningServiceInfo appProcess : runningServiceInfos) {
                if (uid == appProcess.uid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Chooses the androidx FileProvider in install. This suffix list includes ".douyin", which the
     * list in LaunchSystemShareImage does not.
     */
    private boolean isCurrentPackageMj(String packageName) {
        return packageName.endsWith(".wyy")
                || packageName.endsWith(".mjleading")
                || packageName.endsWith(".mmy")
                || packageName.endsWith(".mj")
                || packageName.endsWith(".douyin");
    }

    /**
     * Only file names ending in ".apk" start the installer; other paths return silently, and
     * exceptions are printed.
     */
    public void install(String path) {
        File file = new File(path);
        try {

            if (file.getName().endsWith(".apk")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String applicationId = currentActivity.getApplicationContext().getPackageName();
                Uri data;
                if (isCurrentPackageMj(applicationId)) {
                    data = androidx.core.content.FileProvider.getUriForFile(currentActivity, applicationId + ".fileprovider", file);
                } else {
                    data = FileProvider.getUriForFile(currentActivity, applicationId + ".fileprovider", file);
                }
                // From Android N, the installer receives a content URI and needs temporary read
                // permission to open it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.setDataAndType(data, "application/vnd.android.package-archive");
                currentActivity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns whatever ImsiUtil gives, possibly null, and logs the value or "is null".
     */
    public String GetImei(Context cxt) {
        String ret = ImsiUtil.getImei(cxt);
        Log.i(TAG, "Imei : " + (ret == null ? "is null" : ret));
        return ret;
    }

    /**
     * Stores the flag that hasAgreedAgreement reads back through MyPreferences.
     */
    public void SetHandleAgreement(boolean value) {
        MyPreferences.getInstance(currentActivity).setAgreePrivacyAgreement(value);
    }

    public String GetMacAddr() {
        return WifiUtil.getMacAddress(currentActivity);
    }

    public String getDiveceInfo() {

        return DeviceUuidUtil.getDeviceUuid(currentActivity);
    }

    /**
     * Receives the billing manager's callbacks and holds product details, the last purchase
     * snapshot, the consume retry counters and up to three pending requests. It reaches back into
     * the outer instance to update flags and replay calls.
     */
    private class GoogleBillingDataAdapter implements GoogleBillingManager.BillingUpdatesListener {

        private List<SkuDetails> skuDetailsListInApp = null;
        private List<SkuDetails> skuDetailsListSubs = null;

        private List<String> skuList;
        private List<Purchase> purchaseList;
        /**
         * Order ids from the previous onPurchasesUpdated, used to tell whether the purchase set
         * has changed.
         */
        private List<String> purchaseOrderIdList = new ArrayList<String>();

        /**
         * Remaining consume attempts, keyed by whatever string consume was given; a key with no
         * entry counts as CONSUME_RETRY_LIMIT.
         */
        private Hashtable<String, Integer> consumeRetryLimit = new Hashtable<String, Integer>();
        private List<String> consumedTokenList = new ArrayList<String>();

        final int CONSUME_RETRY_LIMIT = 4;

        private MStoryBaseComponent baseComponent;

        public GoogleBillingDataAdapter(MStoryBaseComponent component) {
            baseComponent = component;
        }

        public void setConsumeRetryLimit(String productId, int limit) {

            this.consumeRetryLimit.put(productId, limit);

        }

        /**
         * Returns 4 for a key that has never been consumed or whose entry was removed after
         * success or exhaustion.
         */
        public int getConsumeRetryLimit(String productId) {

            int ret = CONSUME_RETRY_LIMIT;

            if (this.consumeRetryLimit.containsKey(productId)) {
                ret = this.consumeRetryLimit.get(productId);
            }

            return ret;

        }

        /**
         * Each pending flag and its arguments are set while billing is not ready, and they are
         * cleared when onPurchasesUpdated with OK replays the call.
         */
        boolean needRequestDetailAfterPurchaseGot = false;
        String skusListParam;

        public void setNeedRequestDetailAfterPurchaseGot(boolean value, String skusList) {
            needRequestDetailAfterPurchaseGot = value;
            skusListParam = skusList;
        }

        boolean needMakePurchaseAfterPurchaseGot = false;

        String makePurchase_orderId, makePurchase_sku, makePurchase_uid, makePurchase_channel, makePurchase_skuType;

        public void setNeedMakePurchaseAfterPurchaseGot(boolean value, String orderid, String sku, String uid,
                                                        String channel, String skuType) {
            needMakePurchaseAfterPurchaseGot = value;
            makePurchase_orderId = orderid;
            makePurchase_uid = uid;
            makePurchase_sku = sku;
            makePurchase_channel = channel;
            makePurchase_skuType = skuType;
        }

        boolean needConsumeAfterPurchaseGot = false;
        String consume_sku;

        public void setNeedConsumeAfterPurchaseGot(boolean value, String sku) {
            needConsumeAfterPurchaseGot = value;
            consume_sku = sku;
        }

        public List<String> getSkuList() {
            return skuList;
        }

        /**
         * Only a successful setup is reported to the game; a failed setup sends no message.
         */
        @Override
        public void onBillingClientSetupFinished(int resultCode) {
            Log.d(TAG, "onBillingClientSetupFinished.");
            if (resultCode == BillingClient.BillingResponse.OK) {
                UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "OnSetupComplete",
                        String.valueOf(resultCode));
            }
        }

        public void AddConsumeToken(String token) {
            consumedTokenList.add(token);
        }

        /**
         * On success the counter is removed. On failure, consume is called again while the counter
         * is above 0, and consume lowers it each time. Starting from the default, the calls store
         * 3, 2, 1 and 0, and a failure at 0 removes the entry, so a key is consumed at most four
         * times. Tokens with no counter entry are not retried.
         */
        @Override
        public void onConsumeFinished(String token, int resultCode) {
            Log.d(TAG, "Consumption finished. result: " + resultCode);

            if (resultCode == BillingClient.BillingResponse.OK) {
                Log.d(TAG, "Consumption successful. Provisioning.");

                if (consumeRetryLimit.containsKey(token)) {
                    consumeRetryLimit.remove(token);
                }
            } else {
                Log.d(TAG, "onConsumeFinished Error:" + resultCode);

                if (consumeRetryLimit.containsKey(token)) {
                    int rtLimit = consumeRetryLimit.get(token);

                    if (rtLimit > 0) {
                        Log.d(TAG, "Retry consume, timeLimit=" + rtLimit);

                        consume(token);
                    } else {
                        consumeRetryLimit.remove(token);
                    }
                }
            }
            Log.d(TAG, "End consumption flow.");
        }

        /**
         * Returns true when both lists have the same size and every stored order id appears in the
         * new list, so [A,B] against [B,A] is true. Two empty lists also compare as the same,
         * while a null on either side gives false.
         */
        private boolean comparePurchaseList(List<String> orderids, List<Purchase> purchaseList) {
            boolean ret = false;

            if (orderids != null && purchaseList != null) {
                Log.d(TAG, "comparePurchaseList, size=" + orderids.size() + "," + purchaseList.size());
                if (orderids.size() == purchaseList.size()) {
                    ret = true;
                    for (int i = 0; i < orderids.size(); i++) {
                        String clientOrderId = orderids.get(i);

                        boolean exists = false;
                        for (int j = 0; j < purchaseList.size(); j++) {
                            Purchase clientPurchase = purchaseList.get(j);

                            if (clientOrderId.equals(clientPurchase.getOrderId())) {
                                exists = true;
                            }
                        }

                        if (exists == false) {
                            ret = false;
                            break;
                        } else {
                            ret = true;
                        }
                    }

                }
            }

            return ret;
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchaseList, int resultCode) {

            if (purchaseList != null) {
                for (int i = 0; i < purchaseList.size(); i++) {
                    Log.d(TAG, "onPurchasesUpdated purchaseList purchaseList." + i + "="
                            + purchaseList.get(i).getOrderId());
                }
                Log.d(TAG, "onPurchasesUpdated purchaseList.length=" + purchaseList.size());
            }

            // already consumed check
            if (purchaseList != null) {
                for (int i = 0; i < purchaseList.size(); i++) {
                    Purchase p = purchaseList.get(i);

                    // Drops purchases already consumed through consume. The i-- steps back so the
                    // element shifted into slot i is checked too. This modifies the caller's list,
                    // which is then stored as the new snapshot.
                    if (consumedTokenList.indexOf(p.getPurchaseToken()) >= 0) {
                        Log.d(TAG, "onPurchasesUpdated remove consumed:" + i);
                        purchaseList.remove(i);
                        i--;
                    }
                }
            }
            // When the set is unchanged, the only effect is that the purchase list is not re-sent
            // to the game below; the snapshot is still replaced and pending requests still run.
            boolean isSamePurchaseList = comparePurchaseList(this.purchaseOrderIdList, purchaseList);
            if (isSamePurchaseList) {
                Log.d(TAG, "onPurchasesUpdated comparePurchaseList is same, skip.");
            }

            // The snapshot is replaced whatever the result code, so even a failed update resets
            // the list used for comparison and for CheckProductListCallback.
            this.purchaseList = new ArrayList<Purchase>();
            this.purchaseOrderIdList.clear();
            if (purchaseList != null) {
                this.purchaseList.addAll(purchaseList);

                for (Purchase purchase : purchaseList) {
                    this.purchaseOrderIdList.add(purchase.getOrderId());
                }

            }

            if (resultCode == BillingClient.BillingResponse.OK) {
                Log.i(TAG, "purchaseList got, Setup successful.");
                isSetupComplete = true;
                isSupported = true;

                // Always true at this point, so OnSetupComplete is sent on every OK update.
                if (isSetupComplete) {
                    UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "OnSetupComplete",
                            String.valueOf(BillingClient.BillingResponse.OK));
                }

                // Pending requests replay in the order product list, purchase, consume. Each flag
                // is cleared before its call, so a call that defers again can set it once more
                // without being lost.
                if (needRequestDetailAfterPurchaseGot) {
                    needRequestDetailAfterPurchaseGot = false;
                    baseComponent.loadProductList(skusListParam);
                    skusListParam = null;
                }

                if (needMakePurchaseAfterPurchaseGot) {
                    needMakePurchaseAfterPurchaseGot = false;
                    baseComponent.makePurchase(makePurchase_orderId, makePurchase_sku, makePurchase_uid,
                            makePurchase_channel, makePurchase_skuType);
                    makePurchase_orderId = null;
                    makePurchase_sku = null;
                    makePurchase_uid = null;
                    makePurchase_channel = null;
                }

                if (needConsumeAfterPurchaseGot) {
                    needConsumeAfterPurchaseGot = false;
                    baseComponent.consume(consume_sku);
                }

                if ((isSamePurchaseList == false) && this.purchaseList != null) {
                    EnsureCallPurchaseListInGame();
                }
            } else {

                // The game receives a "ret" of "2" when the user cancels and "-1" for any other
                // failure, for example {"ret":"2"}.
                int resultCodeToGame = -1;

                if (resultCode == BillingClient.BillingResponse.USER_CANCELED) {
                    resultCodeToGame = 2;
                }

                Log.i(TAG, "onPurchasesUpdated resultCode=" + resultCode + ",resultCodeToGame=" + resultCodeToGame);

                try {
                    JSONObject ret = new JSONObject();
                    ret.put("ret", String.valueOf(resultCodeToGame));
                    UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "OnTransactionComplete",
                            ret.toString());
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage());
                }

            }

        }

        /**
         * Sends one OnTransactionComplete message per purchase, each carrying time, order id, raw
         * JSON, package, signature, sku and token. If putting a field throws, the partly filled
         * object is still sent.
         */
        public void EnsureCallPurchaseListInGame() {
            Log.d(TAG, "EnsureCallPurchaseListInGame");
            if (purchaseList != null) {
                for (Purchase p : purchaseList) {
                    Log.d(TAG, "found purchased item -> " + p.getOrderId());

                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("purchaseTime", p.getPurchaseTime());
                        obj.put("orderId", p.getOrderId());
                        obj.put("originalJson", p.getOriginalJson());
                        obj.put("packageName", p.getPackageName());
                        obj.put("signature", p.getSignature());
                        obj.put("sku", p.getSku());
                        obj.put("token", p.getPurchaseToken());

                    } catch (JSONException ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                    }

                    Log.d(TAG, "OnTransactionComplete:" + p.getOrderId());

                    UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "OnTransactionComplete",
                            obj.toString());

                }
            }
        }

        public void SetSkuList(List<String> skuList) {
            this.skuList = skuList;
        }

        public void SetSkuDetailListInApp(List<SkuDetails> list) {
            skuDetailsListInApp = list;
        }

        public void SetSkuDetailListSubs(List<SkuDetails> list) {
            skuDetailsListSubs = list;
        }

        /**
         * Sends product info only when in-app details, subscription details and a purchase
         * snapshot all exist. If onPurchasesUpdated has not run yet, nothing is sent for this
         * query.
         */
        public void CheckProductListCallback() {
            Log.d(TAG, "CheckProductListCallback");

            if (skuDetailsListInApp != null && skuDetailsListSubs != null && purchaseList != null) {
                Log.d(TAG, "this.skuDetailsListInApp != null && this.skuDetailsListSubs != null && this.purchaseList != null");

                // In-app entries come first, then subscription entries, in the order the billing
                // library returned them.
                List<SkuDetails> skuDetailsListCombined = new ArrayList<SkuDetails>();
                skuDetailsListCombined.addAll(skuDetailsListInApp);
                skuDetailsListCombined.addAll(skuDetailsListSubs);

                Log.d(TAG, "CheckProductListCallback combindedList.size=" + skuDetailsListCombined.size());

                JSONArray retAr = new JSONArray();

                for (int i = 0; i < skuDetailsListCombined.size(); i++) {

                    SkuDetails detail = skuDetailsListCombined.get(i);
                    Log.d(TAG, "skuDetailsListInApp Detail:" + detail.toString());

                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("description", detail.getDescription());
                        obj.put("price", detail.getPrice());
                        obj.put("sku", detail.getSku());
                        obj.put("title", detail.getTitle());
                        obj.put("type", detail.getType());

                        retAr.put(obj);

                    } catch (JSONException ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                    }
                }

                // The game receives a JSON array of objects with description, price, sku, title
                // and type.
                UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, "OnProductInfoBack",
                        retAr.toString());
                String listPrice = retAr.toString();
                Log.d(TAG, "query products return -> " + listPrice);
            }

        }

        /**
         * Releases the back reference and the product data. Pending flags, purchases and retry
         * counters are left as they are, and disposeRunnable drops the adapter right after this
         * call.
         */
        public void destroy() {
            baseComponent = null;
            skuList = null;
            skuDetailsListInApp = null;
            skusListParam = null;
        }
    }
}
