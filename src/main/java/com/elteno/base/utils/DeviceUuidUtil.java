/*
 * Produces a device identifier. It returns the value DevUtil.getFirstDevInfo already stores when
 * one exists. Otherwise it takes the first usable of IMEI, IMSI, Android ID, build serial and MAC
 * address, or else a random UUID. It prefixes that value with its source type and replaces its
 * characters through a fixed substitution table. The result is saved through
 * DevUtil.saveDevInfoToLocal, so later calls return the stored value.
 */
package com.elteno.base.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * 虚拟设备号工具
 * <p>根据多种手机识别码，生成一个全球唯一的虚拟设备号</p>
 *
 */
public class DeviceUuidUtil {

    public static String getDeviceUuid(Context context)
    {
        // IMSI and IMEI are read before the stored-value check, so both calls run even when the
        // stored identifier is returned.
        String imsi = ImsiUtil.getImsi(context);
        String imei = ImsiUtil.getImei(context);
        String temp = DevUtil.getFirstDevInfo(context);
        if( StringUtils.hasText(temp)) return temp;
        String serialnumber = Build.SERIAL;
        String androidId = "";
        try {
            androidId = Settings.System.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        String mac = WifiUtil.getMacAddress(context);
        // "02:00:00:00:00:00", the fixed value Android reports when the real MAC address is
        // unavailable, is treated the same as no MAC.
        if(mac==null||"".equals(mac)||"02:00:00:00:00:00".equals(mac)){
            mac = "";
        }



        DevTypeEnum deviceType = DevTypeEnum.NULL;
        String strUUID = "";
        // Sources are tried in this order: IMEI needs at least 10 characters, IMSI any text,
        // Android ID at least 10 characters, serial anything other than Build.UNKNOWN, and MAC at
        // least 10 characters; a random UUID is the last resort.
        if(StringUtils.hasText(imei) && imei.length() >= 10){
            strUUID = imei;
            deviceType = DevTypeEnum.IMEI;
        }else if( StringUtils.hasText(imsi)){
            deviceType = DevTypeEnum.IMSI;
            strUUID = imsi;
        }else if(StringUtils.hasText(androidId) && androidId.length() >= 10){
            deviceType = DevTypeEnum.ANDROID_ID;
            strUUID = androidId;
        }else if(StringUtils.hasText(serialnumber) && !Build.UNKNOWN.equals(serialnumber)){
            deviceType = DevTypeEnum.SERIAL;
            strUUID = serialnumber.toUpperCase();
        }else if(StringUtils.hasText(mac) && mac.length() >= 10){
            deviceType = DevTypeEnum.MAC;
            strUUID = mac.toUpperCase();
        }else{
            deviceType = DevTypeEnum.CUSTOM_UUID;
            strUUID = UUID.randomUUID().toString();
        }

        // For example, an IMEI value becomes "IMEI/" followed by its digits before substitution.
        strUUID = deviceType.toString() + "/" + strUUID;

        // 按字符表替换混淆设备号
        String str1 = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~";
        String str2 = " |\"\\j~E5T,'i&tP`)=rHZgkD;.GhpWalv[sLd>fboU79^Y?O2:43Xy-!Fn*B/A_+R1{]x(wVqK0I8$uSzQMJ}6%Cce#@Nm<";
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < strUUID.length(); i++) {
            // Each character found in str1 is replaced by the character at the same index in str2;
            // characters absent from str1 are copied unchanged.
            int eq = str1.indexOf(strUUID.charAt(i));
            if (eq<0) {
                buffer.append(strUUID.charAt(i));
            } else {
                buffer.append(str2.charAt(eq));
            }
        }
        strUUID =  buffer.toString();

        try
        {
            // A failed save is only printed and the identifier is still returned; with no stored
            // copy the next call rebuilds it, which gives a new random value for CUSTOM_UUID.
            DevUtil.saveDevInfoToLocal(context, strUUID);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return strUUID;
    }

    /**
     * The constant's name becomes the text before "/" in the identifier; getDeviceUuid never
     * selects IDFA, and NULL is only the initial value before a branch replaces it.
     */
    public enum DevTypeEnum{
        NULL,
        IMEI,
        IMSI,
        IDFA,
        MAC,
        SERIAL,
        ANDROID_ID,
        CUSTOM_UUID,
    }
}
