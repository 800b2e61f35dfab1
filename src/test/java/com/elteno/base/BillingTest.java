/*
 * Runs MStoryBaseComponent's billing calls under Robolectric against a BillingClient whose store
 * each test fills, and checks the replies the game would get through Game.replies. Billing work
 * passes between the component's background thread and the main looper, so every step is followed
 * by settle before anything is asserted.
 */
package com.elteno.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private static final String INAPP = BillingClient.SkuType.INAPP;

    /**
     * BillingClient's store is set through static calls, so it is reset and refilled before each
     * test: a is an in-app product, b a subscription.
     */
    @Before
    public void fillStore() {
        BillingClient.reset();
        BillingClient.addProduct("a", INAPP, "$1", "Gold", "100 gold");
        BillingClient.addProduct("b", BillingClient.SkuType.SUBS, "$5", "VIP", "Monthly");
    }

    /**
     * Runs the background thread's and the main looper's work until both are idle.
     */
    private static void settle(MStoryBaseComponent component) {
        // Idling one looper can post new work to the other, so several rounds are run; ten covers
        // the chains these tests make.
        for (int i = 0; i < 10; i++) {
            shadowOf(component.getBackgroundThreadHandler().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static MStoryBaseComponent readyComponent(MStoryActivity activity) {
        MStoryBaseComponent component = activity.getComponent();
        // init comes before setup, and settling lets billing connect before the test goes on.
        component.init(false);
        component.setup();
        settle(component);
        return component;
    }

    private static long consumeCalls() {
        // Each consume attempt logs this message under the [MStory] tag, so the count equals the
        // number of attempts.
        return ShadowLog.getLogsForTag("[MStory]").stream()
                .filter(item -> item.msg.equals("[Android consume]")).count();
    }

    private static Purchase purchase(String token) throws Exception {
        // For example, purchase("fresh") gives product a, orderId GPA.fresh and token fresh, with
        // an empty signature.
        return new Purchase("{\"orderId\":\"GPA." + token + "\",\"productId\":\"a\",\"purchaseToken\":\""
                + token + "\"}", "");
    }

    @Test
    public void setupReportsCompleteAndSupportedWithOneClient() {
        MStoryBaseComponent component = Game.start().getComponent();
        component.init(false);
        component.setup();
        // A second setup while the first is still pending must not make a second client, or four
        // replies would come back instead of two.
        component.setup();
        assertFalse(component.isSetupComplete());
        settle(component);
        assertTrue(component.isSetupComplete());
        assertTrue(component.isSupported());
        // One client: its setup result, then its first purchase query.
        assertEquals(List.of("0", "0"), Game.replies("OnSetupComplete"));
    }

    @Test
    public void productListSendsInAppThenSubsOnceBillingIsSetUp() {
        MStoryBaseComponent component = Game.start().getComponent();
        component.init(false);
        component.setup();
        // The list is asked for before setup finishes, and the reply still comes once billing is
        // ready; in-app items come first even though b was named first.
        component.loadProductList("b,a");
        settle(component);
        // An empty list gives an empty JSON array, not a missing reply.
        component.loadProductList("");
        settle(component);
        assertEquals(List.of(
                "[{\"description\":\"100 gold\",\"price\":\"$1\",\"sku\":\"a\",\"title\":\"Gold\",\"type\":\"inapp\"},"
                        + "{\"description\":\"Monthly\",\"price\":\"$5\",\"sku\":\"b\",\"title\":\"VIP\",\"type\":\"subs\"}]",
                "[]"), Game.replies("OnProductInfoBack"));
    }

    @Test
    public void purchaseIsSentOnceAndFailuresGiveCodes() throws Exception {
        ActivityController<MStoryActivity> controller = Robolectric.buildActivity(MStoryActivity.class).setup();
        MStoryBaseComponent component = readyComponent(controller.get());
        // The client is not paying, so the flow does not complete and the game gets ret 2; the
        // unknown sku zz below gets ret -1.
        component.makePurchase("o1", "a", "u1", "google", INAPP);
        settle(component);
        component.makePurchase("o2", "zz", "u1", "google", INAPP);
        settle(component);
        BillingClient.setPaying(true);
        component.makePurchase("o3", "a", "u1", "google", INAPP);
        settle(component);
        // The pause and resume must not send the o3 purchase a second time, so three replies are
        // expected.
        controller.pause().resume();
        settle(component);

        List<String> replies = Game.replies("OnTransactionComplete");
        assertEquals(3, replies.size());
        assertEquals("{\"ret\":\"2\"}", replies.get(0));
        assertEquals("{\"ret\":\"-1\"}", replies.get(1));
        JSONObject purchase = new JSONObject(replies.get(2));
        assertEquals("a", purchase.getString("sku"));
        assertTrue(purchase.getString("orderId").startsWith("GPA."));
        assertTrue(purchase.getString("originalJson").contains(purchase.getString("token")));
        // READ_PHONE_STATE is never granted here, so each of the two resumes reports 0.
        assertEquals(List.of("0", "0"), Game.replies("OnGetPermissionsResult"));
    }

    @Test
    public void consumeSucceedsOnceRetriesFailuresFourTimesAndConsumedAreFiltered() throws Exception {
        MStoryBaseComponent component = readyComponent(Game.start());
        BillingClient.setPaying(true);
        component.makePurchase("o1", "a", "u1", "google", INAPP);
        settle(component);
        String token = new JSONObject(Game.replies("OnTransactionComplete").get(0)).getString("token");

        component.consume(token);
        settle(component);
        assertEquals(1, consumeCalls());
        // An unknown token fails every time and is tried four times in all. The count rises by
        // four and stays there after a further settle.
        component.consume("unknown-token");
        settle(component);
        assertEquals(1 + 4, consumeCalls());
        settle(component);
        assertEquals(1 + 4, consumeCalls());

        // The client reports both consumed purchases, side by side, with a new one.
        List<Purchase> update = new ArrayList<Purchase>(List.of(purchase(token), purchase("unknown-token"),
                purchase("fresh")));
        // Calls the manager's update callback directly. Every token already passed to consume is
        // dropped, even the one whose consume failed, so only fresh adds a reply after the first
        // purchase.
        component.mGoogleBillingManager.onPurchasesUpdated(BillingClient.BillingResponse.OK, update);
        List<String> replies = Game.replies("OnTransactionComplete");
        assertEquals(2, replies.size());
        assertEquals("fresh", new JSONObject(replies.get(1)).getString("token"));
    }

    @Test
    public void callsAfterDisposeSetBillingUpAgain() {
        MStoryBaseComponent component = readyComponent(Game.start());
        // init on a ready component disposes billing, so setup is no longer complete.
        component.init(false);
        assertFalse(component.isSetupComplete());
        // A product request after dispose sets billing up again and still gets its one reply.
        component.loadProductList("a");
        settle(component);
        assertEquals(1, Game.replies("OnProductInfoBack").size());
        assertTrue(component.isSetupComplete());

        component.init(false);
        // The same holds for a purchase made straight after init, with no settle in between; the
        // client is not paying, so it gives ret 2.
        component.makePurchase("o1", "a", "u1", "google", INAPP);
        settle(component);
        assertEquals(List.of("{\"ret\":\"2\"}"), Game.replies("OnTransactionComplete"));
    }
}
