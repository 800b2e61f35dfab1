/*
 * Opens the app's page on Weibo, TapTap or Tieba, chosen by a numeric code passed to
 * JumpByPlatform. Each per-platform launcher first asks PackageManager whether that platform's own
 * app is installed. If it is, the launcher tries to start it directly, through an explicit
 * component or a custom-scheme link. If the app is absent, or starting it throws, the launcher
 * sends an ACTION_VIEW intent for the matching web URL instead. The three URL constants are the
 * only shared state, and any live Activity can be passed in.
 */
package com.elteno.base.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

public class AppJumpUtil {

    //微博
    private final static String WEIBO_APP_Url = "https://weibo.com/p/YOUR_WEIBO_PAGE_ID/home";
    //Taptap
    private final static String TAPTAP_APP_Url = "https://www.taptap.com/app/YOUR_TAPTAP_APP_ID";
    //贴吧
    private final static String TIEBA_APP_Url = "https://tieba.baidu.com/f?kw=%E4%B8%8A%E5%8F%A4%E6%9C%89%E7%81%B5%E5%A6%96&ie=utf-8";
    /**
     * 检查手机上是否安装了指定的软件
     *
     * @param context
     * @param packageName：应用包名
     * @return
     */
    public static boolean isAppInstalled(Activity context, String packageName) {
        // getPackageInfo with flags 0 throws NameNotFoundException when the package is not
        // installed, and the catch turns that into null, so the method returns true exactly when a
        // PackageInfo comes back.
        PackageInfo packageInfo;
        try {
            packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Code 1 selects Weibo, 2 selects TapTap and 3 selects Tieba; any other value matches no case
     * and nothing is started.
     */
    public static void JumpByPlatform(Activity context, int platform)
    {
        switch (platform)
        {
            case 1:
                startWeibo(context);
                break;
            case 2:
                startTapTap(context);
                break;
            case 3:
                startTieba(context);
                break;
        }
    }


    /**
     * When Weibo is installed, an explicit component targets its profile activity and passes the
     * account through the "uid" extra.
     */
    private static void startWeibo(Activity context)
    {
        if (isAppInstalled(context, "com.sina.weibo")) {
            try{
                Intent intent = new Intent();
                ComponentName cn = new ComponentName("com.sina.weibo", "com.sina.weibo.page.ProfileInfoActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cn);
                intent.putExtra("uid", "YOUR_WEIBO_UID");
                context.startActivity(intent);
            }catch (Exception e){
                Log.i("Unity: ", "startWeibo Error");
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WEIBO_APP_Url)));
            }
        } else {
            Uri uri = Uri.parse(WEIBO_APP_Url);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
    private static void startTapTap(Activity context)
    {
        if (isAppInstalled(context, "com.taptap")) {
            try{
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("taptap://taptap.com/app?app_id=YOUR_TAPTAP_APP_ID&source=outer|update"));
                context.startActivity(intent);
            }catch (Exception e){
                Log.i("Unity: ", "startTapTap Error");
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TAPTAP_APP_Url)));
            }
        } else {
            Uri uri = Uri.parse(TAPTAP_APP_Url);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
    private static void startTieba(Activity context)
    {
        if (isAppInstalled(context, "com.baidu.tieba")) {
            try{
                Intent intent = new Intent();
                // The component is set explicitly, so it alone decides the target; the action, the
                // category and the "name" extra are only delivered to that activity.
                ComponentName cn = new ComponentName("com.baidu.tieba", "com.baidu.tieba.frs.FrsActivity");
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(cn);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("name", "上古有灵妖");
                context.startActivity(intent);
            }catch (Exception e){
                Log.i("Unity: ", "startTieba Error");
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TIEBA_APP_Url)));
            }
        } else {
            // Without the Tieba app, the forum URL is opened as a plain VIEW intent.
            Uri uri = Uri.parse(TIEBA_APP_Url);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
}
