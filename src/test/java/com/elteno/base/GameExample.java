/*
 * Runs a whole session through the bridge and prints the results instead of asserting them. It
 * covers the launch link, push token, notch height and clipboard, then billing setup, product
 * loading and a purchase, and ends with every message logged for the game.
 */
package com.elteno.base;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start: plays the Unity game's C# part. It launches the start activity with a link,
 * calls bridge methods as the game would and prints what the game receives. Not part of the plain
 * test run (run it with -Dtest=GameExample).
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() {
        // The link becomes the launch URL data that getLaunchUrlData prints.
        MStoryActivity activity = Game.start(new Intent(Intent.ACTION_VIEW, Uri.parse("mstory://invite?code=42")));
        MStoryBaseComponent game = activity.getComponent();
        System.out.println("getLaunchUrlData -> " + game.getLaunchUrlData());
        System.out.println("getPushDeviceToken -> " + game.getPushDeviceToken());
        System.out.println("getNotchHeight -> " + game.getNotchHeight());
        game.copyTextToClipboard("hello from the game");
        System.out.println("getTextFromClipboard -> " + game.getTextFromClipboard());

        // A try's own products in the billing stand-in's store, which answers unpaid.
        BillingClient.reset();
        // reset() just above empties the static store shared by all clients, so only these two
        // products exist for this run.
        BillingClient.addProduct("gems_100", BillingClient.SkuType.INAPP, "$0.99", "100 gems", "A bag of gems");
        BillingClient.addProduct("vip_month", BillingClient.SkuType.SUBS, "$4.99", "VIP", "VIP for a month");
        // init(false) comes before setup(), and the billing setup answer is posted to the main
        // looper, so idle runs before loading products.
        game.init(false);
        game.setup();
        idle(game);
        game.loadProductList("gems_100,vip_month");
        idle(game);
        // The store is unpaid, so this purchase ends USER_CANCELED with no purchase reported.
        game.makePurchase("order-1", "gems_100", "player-1", "google", BillingClient.SkuType.INAPP);
        idle(game);
        System.out.println("isSetupComplete -> " + game.isSetupComplete());

        System.out.println("Messages the game received:");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            System.out.println("  " + item.msg);
        }
    }

    /**
     * Bridge work runs on its background handler thread while billing answers are posted to the
     * main looper, and each may post to the other. Both are therefore drained in turn over several
     * rounds, so such chains can finish.
     */
    private static void idle(MStoryBaseComponent game) {
        for (int i = 0; i < 5; i++) {
            shadowOf(game.getBackgroundThreadHandler().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
