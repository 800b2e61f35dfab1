/*
 * Checks how DeviceUuidUtil picks a device id (from the IMEI when READ_PHONE_STATE is granted,
 * from ANDROID_ID when one is set, and otherwise a random CUSTOM_UUID) and keeps it. It also
 * checks how DevUtil stores strings transformed in a file and in the MST_XML_NAME preferences, and
 * what the bridge component returns for ids, MAC address and push token. Expected ids are built
 * with the local character mapper and compared in their stored form. External storage is mounted
 * before every test, and tests clear the preferences to force the id to be read from its other
 * stores.
 */
package com.elteno.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.elteno.base.umengShare.UmengPushUtils;
import com.elteno.base.utils.DevUtil;
import com.elteno.base.utils.DeviceUuidUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /**
     * Robolectric builds a new application for each test, so preferences and granted permissions
     * set in one test start empty in the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The device id as DeviceUuidUtil stores it: "TYPE/value" through its character table.
     */
    private static String obfuscated(String plain) {
        // Each character of plain is looked up in from and replaced by the character at the same
        // index in to. The from table holds the printable ASCII characters from space to tilde, so
        // a character outside it gives index -1 and charAt throws.
        String from = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~";
        String to = " |\"\\j~E5T,'i&tP`)=rHZgkD;.GhpWalv[sLd>fboU79^Y?O2:43Xy-!Fn*B/A_+R1{]x(wVqK0I8$uSzQMJ}6%Cce#@Nm<";
        StringBuilder builder = new StringBuilder();
        for (char c : plain.toCharArray()) {
            builder.append(to.charAt(from.indexOf(c)));
        }
        return builder.toString();
    }

    @Before
    public void mountSdCard() {
        // Reports external storage as mounted before every test, because several tests read or
        // write files in the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private void clearPrefs() {
        // commit writes synchronously, so the next getDeviceUuid call already sees the preferences
        // empty.
        app.getSharedPreferences(DevUtil.MST_XML_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Test
    public void deviceIdFromImeiIsStoredAndReturnedAgain() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the permission granted, the id is built from this IMEI as IMEI/356938035643809
        // before mapping.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        String id = DeviceUuidUtil.getDeviceUuid(app);
        assertEquals(obfuscated("IMEI/356938035643809"), id);

        // The phone now reports another IMEI and the preferences are cleared, yet the first id
        // comes back, so a stored id is preferred to a fresh read of the phone.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("999999999999999");
        clearPrefs();
        assertEquals(id, DeviceUuidUtil.getDeviceUuid(app));
        // Even with the external file deleted and the preferences cleared again, the same id
        // returns, so it is still kept somewhere else.
        new File(Environment.getExternalStorageDirectory(), DevUtil.MST_DEV_FILE).delete();
        clearPrefs();
        assertEquals(id, DeviceUuidUtil.getDeviceUuid(app));
    }

    @Test
    public void deviceIdWithoutPhonePermissionOrOtherIdsIsARandomUuid() {
        // READ_PHONE_STATE is not granted here, so the IMEI set on the phone is not used. The
        // random part changes from run to run, hence only the prefix is checked.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        assertTrue(DeviceUuidUtil.getDeviceUuid(app).startsWith(obfuscated("CUSTOM_UUID/")));
    }

    @Test
    public void deviceIdFromAndroidId() {
        // With no phone permission, the value written under the ANDROID_ID key becomes the id,
        // prefixed ANDROID_ID/.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals(obfuscated("ANDROID_ID/9774d56d682e549c"), DeviceUuidUtil.getDeviceUuid(app));
    }

    @Test
    public void fileAndPrefsRoundTripEncrypted() throws Exception {
        String path = new File(app.getExternalFilesDir(null), "dev.dat").getPath();
        assertTrue(DevUtil.saveContentToFile("uuid-1", path));
        assertEquals("uuid-1", DevUtil.getContentFromFile(path));
        // Empty content is refused with false.
        assertFalse(DevUtil.saveContentToFile("", path));

        DevUtil.saveContentToXML(app, "k", "value-2");
        assertEquals("value-2", DevUtil.getContentFromXML(app, "k"));
        // The raw preference value differs from the text, so saveContentToXML stores it
        // transformed and getContentFromXML reverses it.
        String stored = app.getSharedPreferences(DevUtil.MST_XML_NAME, Context.MODE_PRIVATE).getString("k", null);
        assertNotEquals("value-2", stored);
    }

    @Test
    public void projectIdComesFromTheShippedAssetAndBadBytesGiveEmpty() {
        assertEquals("YOUR_PROJECT_ID", DevUtil.getProjectIdFromAssetsFile(app));
        // Three bytes can't be a whole AES block, so decryption fails and the method answers an
        // empty string rather than throwing.
        assertEquals("", DevUtil.decryptAes(new byte[]{1, 2, 3}, 0, 3));
    }

    @Test
    public void oldAccountIsReadFromTheSdCard() throws Exception {
        String encoded = DevUtil.encode_old("player@mail||secret");
        assertEquals("player@mail||secret", DevUtil.decode_old(encoded));
        // No old account file exists yet, so the read gives null.
        assertNull(DevUtil.getAccountFromSDcard_old());

        File file = new File(Environment.getExternalStorageDirectory(), DevUtil.OLD_ACCOUNT_PASSWORD_FILE);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds the encoded text of account and password joined by ||. The reader
            // decodes it and splits it into the Pair.
            out.write(encoded.getBytes("utf-8"));
        }
        Pair<String, String> account = DevUtil.getAccountFromSDcard_old();
        assertEquals("player@mail", account.first);
        assertEquals("secret", account.second);
    }

    @Test
    public void md5AndCanGoing() {
        // This is the lower-case hex MD5 of abc. Empty input gives an empty string, not the digest
        // of an empty text.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DevUtil.md5Encode("abc"));
        assertEquals("", DevUtil.md5Encode(""));
        // Setting ts to 0 makes the first call pass. The immediate second call is refused, so a
        // passing call records the time and rejects calls that follow too soon.
        DevUtil.ts = 0;
        assertTrue(DevUtil.canGoing());
        assertFalse(DevUtil.canGoing());
    }

    @Test
    public void bridgeHandsOnDeviceIds() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // Game.start launches MStoryActivity, and its component is the bridge the game calls.
        MStoryBaseComponent component = Game.start().getComponent();
        // GetImei hands on the raw IMEI, while getDiveceInfo returns the mapped stored id.
        assertEquals("356938035643809", component.GetImei(app));
        assertEquals(obfuscated("IMEI/356938035643809"), component.getDiveceInfo());
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("8c:85:90:1a:2b:3c");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The MAC address comes from the Wi-Fi connection info set just above.
        assertEquals("8c:85:90:1a:2b:3c", component.GetMacAddr());
    }

    @Test
    public void pushTokenAfterTheStartHasRegistered() {
        MStoryBaseComponent component = Game.start().getComponent();
        // A non-empty token is present after the start. With UmengPushUtils.DeviceToken set to
        // null, the bridge answers an empty string instead of null, so it reads that field on each
        // call.
        assertFalse(component.getPushDeviceToken().isEmpty());
        UmengPushUtils.DeviceToken = null;
        assertEquals("", component.getPushDeviceToken());
    }
}
