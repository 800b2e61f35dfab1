/*
 * Hosts the game as an Android activity. onCreate starts the Facebook SDK and Umeng push, then
 * builds one MStoryBaseComponent with this activity as its IMStoryConfig. Every lifecycle,
 * activity-result and permission callback the component takes is then passed on to it. The
 * component exists only once onCreate has run, so getComponent returns null before then.
 */
package com.elteno.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elteno.base.umengShare.UmengPushUtils;
import com.facebook.FacebookSdk;

/**
 * The start: the activity that the Unity game's own would be. It hands itself to
 * MStoryBaseComponent as the config and forwards every callback that the component takes; the
 * game's calls reach the component through getComponent().
 */
public class MStoryActivity extends Activity implements IMStoryConfig {

    private MStoryBaseComponent component;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is started before the component is built, so anything the component
        // does with it in its own onCreate finds it initialized.
        FacebookSdk.sdkInitialize(getApplicationContext());
        UmengPushUtils.register(this);
        component = new MStoryBaseComponent(this);
        component.onCreate(this, savedInstanceState);
    }

    public MStoryBaseComponent getComponent() {
        return component;
    }

    @Override
    public String getGooglePlayPublicKey() {
        return "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        component.onNewIntent(this, intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        component.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        component.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        component.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // The component is torn down before super.onDestroy, while the activity is still whole;
        // the other callbacks reach the component after their super call.
        component.onDestroy();
        super.onDestroy();
    }
}
