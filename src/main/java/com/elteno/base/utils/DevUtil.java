/*
 * Keeps a device identifier in three places: an encrypted file under external storage, the "mstdv"
 * SharedPreferences, and a database through DevSqlLiteHelper. getFirstDevInfo reads those stores
 * in order (file, then database, then preferences) and copies what it finds back into the other
 * stores; saveDevInfoToLocal writes all three. The file and preference helpers form symmetric
 * pairs: a value becomes UTF-8 bytes, is encrypted with SE, and is stored as raw bytes or as
 * Base64, and reading reverses those steps. The class also decrypts a project id from an asset,
 * decodes a legacy account/password file, builds MD5 hex strings, and rate-limits actions through
 * the shared static ts.
 */
package com.elteno.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Base64;
import android.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DevUtil
{
    /**
     * Appended to the external storage root; the file holds the SE-encrypted device identifier.
     */
    public static final String MST_DEV_FILE = "/Android/data/code/MST.DAT";
    /**
     * Read only by getAccountFromSDcard_old, which splits this path at its last '/' into a
     * directory and a file name.
     */
    public static final String OLD_ACCOUNT_PASSWORD_FILE = "/Android/data/code/mqwaw/ZM.DAT";

    private static final String IMSI_FILE = "/Android/data/code/WGF.DAT";
    public static final String MST_XML_NAME = "mstdv";
    private static final String XML_DOUWAN_DQ = "dq";
    private static final String XML_IMSI = XML_DOUWAN_DQ;

    /**
     * Its bytes are added to, or subtracted from, the data bytes in encode_old and decode_old,
     * cycling by index.
     */
    private static final String KEY = "www.vendor.example";
    private static final String KEY_DOU_ID = "di";
    private static final String DEV_UUID = "dev_uuid";
    /**
     * Matches runs of digits, so decode_old can extract the numbers between the '%' separators.
     */
    private static final Pattern PATTERN = Pattern.compile("\\d+");

    @SuppressLint("MissingPermission")
    public static String getFirstDevInfo(Context context)
    {
        String sdcardfile = "";
        String firstDevInfo = "";

        // sdcardfile stays empty when storage is not mounted, and the repeated mount check below
        // keeps that empty path from ever being opened.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            sdcardfile = Environment.getExternalStorageDirectory() + MST_DEV_FILE;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))//SDCard Status.
        {
            File file = new File(sdcardfile);
            // A non-empty, decryptable file wins: its value is copied into preferences and
            // returned without consulting the database.
            if (file.exists() && file.length() > 0) {
                String fileDevInfo = getContentFromFile(sdcardfile);
                if (fileDevInfo != null) {
                    Logger.print_red("Get imsi From sdcard new file -> firstDevInfo = " + fileDevInfo);
                    saveContentToXML(context, DEV_UUID,fileDevInfo);
                    return fileDevInfo;
                }
            }
        }

        /**
         * 数据库存储UUID.
         */
        String uuid = new DevSqlLiteHelper(context).getStoredUuid();
        // A database value is returned as it is, without being copied back to the file or to
        // preferences.
        if( StringUtils.hasText(uuid) ) return uuid;

        // A preference value is used when it is non-empty, and the step below rewrites it to the
        // file, so a deleted file is restored on the next call.
        String xmlDevInfo = getContentFromXML(context, DEV_UUID);
        if (xmlDevInfo != null && !"".equals(xmlDevInfo))
        {
            Logger.print_red("Get imsi From new xml file -> firstDevInfo = " + firstDevInfo);
            firstDevInfo = xmlDevInfo;
        } else if (!"".equals(firstDevInfo)) {
            saveContentToXML(context, DEV_UUID, firstDevInfo);
        }

        //XX加密后存储到SD卡
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (firstDevInfo != null && !"".equals(firstDevInfo))
            {
                saveContentToFile(firstDevInfo, sdcardfile);
            }
        }

        // Returns an empty string when none of the three stores holds a value; getDeviceUuid
        // treats that as the signal to build a new identifier.
        return firstDevInfo;
    }

    /**
     * 保存firstDevInfo到sd卡与xml.
     * @param context
     * @param firstDevInfo
     */
    public static void saveDevInfoToLocal(Context context, String firstDevInfo)
    {
        //XX加密后存储到SD卡
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            // The file is written only for a non-empty value on mounted storage.
            if (firstDevInfo != null && !"".equals(firstDevInfo))
            {
                String sdcardfile = Environment.getExternalStorageDirectory() + MST_DEV_FILE;
                saveContentToFile(firstDevInfo, sdcardfile);
            }
        }

        // saveContentToXML ignores empty values itself, while the database update receives
        // firstDevInfo whatever its content.
        saveContentToXML(context, DEV_UUID,firstDevInfo);
        /**
         * 数据库存储UUID.
         */
        DevSqlLiteHelper helper = new DevSqlLiteHelper(context);
        helper.updateUuid(firstDevInfo);//存入数据库.
    }



    //AES解密
    public static String decryptAes(byte[] input, int offSet, int len)
    {
        // Null or empty input returns an empty string before any cipher work is done.
        if (input == null || input.length <= 0)
        {
            return "";
        }
        String result = "";

        try
        {
            String key = "YOUR_AES_KEY_16B";

            // SecretKeySpec for AES needs 16, 24 or 32 key bytes; any other length makes
            // cipher.init throw, and the catch then returns an empty string.
            byte[] bytes_key = key.getBytes("ASCII");
            SecretKeySpec skey = new SecretKeySpec(bytes_key, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skey);

            // Only input[offSet, offSet+len) is decrypted; any failure, such as bad padding or a
            // wrong block length, yields an empty string.
            byte[] ret = cipher.doFinal(input, offSet, len);
            result = new String(ret, "utf-8");
        } catch (Exception ex)
        {
            ex.printStackTrace();
            result = "";
        }
        return result;
    }

    public static String getProjectIdFromAssetsFile(Context context)
    {
        String result = "";
        try (InputStream is = context.getAssets().open("cpid.t"))
        {
            if (is != null)
            {
                // Only the bytes returned by this single read of at most 2048 are decrypted; len
                // is passed through, so unused buffer bytes are ignored.
                byte[] data = new byte[2048];
                int len = is.read(data);
                if (len <= 0)
                    return "";

                result = DevUtil.decryptAes(data, 0, len);
                if (result == null || "".equals(result))
                    result = "";

                Logger.print_red("Find Project Id in Assets File = " + result);
            }
        } catch (Exception e)
        {
            // A missing "cpid.t" asset makes open() throw, which also ends in an empty string.
            result = "";
            Logger.print_red("assetsFile exception cp**.t");
        }
        return result;

    }

    public static String getContentFromFile(String file)
    {
        String result = null;

        // Returns null when storage is not mounted, when the file is missing, when it reads no
        // bytes, or when decryption throws.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            File fImsi = new File(file);
            if (!fImsi.exists())
                return null;

            byte[] data = new byte[2048];
            try (InputStream is = new FileInputStream(fImsi))
            {
                // One read of at most 2048 bytes; only the len bytes actually read are passed to
                // SE.decrypt.
                int len = is.read(data, 0, data.length);
                if (len != -1 && len > 0)
                {
                    SE se = SE.getInstance();
                    data = se.decrypt(data, 0, len);
                    result = new String(data, "utf-8");
                }
            } catch (Exception e)
            {
                Logger.print_red("getContentFromFile(...) - ", e.getLocalizedMessage());
            }
        }
        return result;
    }


    public static boolean saveContentToFile(String content, String filePath)
    {
        // Empty content returns false and leaves any existing file untouched.
        if (StringUtils.isEmpty(content))
            return false;

        File fImsi = new File(filePath);
        try
        {
            byte[] data = content.getBytes("utf-8");
            SE se = SE.getInstance();
            // Encryption happens before the mount check, so unmounted storage still costs an
            // encrypt call but returns false.
            data = se.encrypt(data);
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            {
                File f = fImsi.getParentFile();
                if (!f.exists())
                    f.mkdirs();
                // Missing parent directories are created, and an existing file is deleted and
                // recreated, so the new data fully replaces the old.
                if (fImsi.exists())
                    fImsi.delete();
                fImsi.createNewFile();

                try (FileOutputStream os = new FileOutputStream(fImsi))
                {
                    os.write(data);
                    os.flush();
                }
                // Returns true only after a completed write on mounted storage.
                return true;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            // After any failure the possibly partial file is deleted, so getContentFromFile finds
            // no file rather than truncated ciphertext.
            if (fImsi.exists())
                fImsi.delete();
        }
        return false;
    }

    public static void saveContentToXML(Context context, String key, String value)
    {
        if (StringUtils.isEmpty(value))
            return;

        SharedPreferences sp = context.getSharedPreferences(MST_XML_NAME, Context.MODE_PRIVATE);
        try
        {
            byte[] data = value.getBytes("utf-8");
            SE se = SE.getInstance();
            data = se.encrypt(data);
            // Base64 turns the encrypted bytes into a storable string; commit() writes
            // synchronously before returning.
            sp.edit().putString(key, Base64.encodeToString(data, Base64.DEFAULT)).commit();
        } catch (Exception e)
        {
            Logger.print_red("saveContentToXML(...) - ", e.getLocalizedMessage());
        }
    }

    public static String getContentFromXML(Context context, String key)
    {
        SharedPreferences sp = context.getSharedPreferences(MST_XML_NAME, Context.MODE_PRIVATE);
        String value = sp.getString(key, null);
        // A key that was never saved returns null at once.
        if (value == null)
            return value;

        try
        {
            SE se = SE.getInstance();
            byte[] data = Base64.decode(value, Base64.DEFAULT);
            data = se.decrypt(data, 0, data.length);
            value = new String(data, "utf-8");
        } catch (Exception e)
        {
            Logger.print_red("getContentFromXML(...) - ", e.getLocalizedMessage());
            // A corrupt value also becomes null, so callers see the same result as for a missing
            // key.
            value = null;
        }
        return value;
    }

    //========================ACCOUNT & PASSWORD =============================//
    public static String encode_old(String result)
    {
        try
        {
            byte[] data = result.getBytes("utf-8");
            byte[] keys = KEY.getBytes();
            StringBuilder buffer = new StringBuilder();
            for (int i = 0; i < data.length; ++i)
            {
                // Each output element is '%' followed by the sum of the unsigned data byte and key
                // byte, ranging 0 to 510; for example, data byte 200 with key byte 119 gives
                // "%319".
                buffer.append("%" + ((data[i] & 0xff) + (keys[i % keys.length] & 0xff)));
            }
            return buffer.toString();
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            // The only fallback returns the input unencoded.
            return result;
        }
    }

    public static String decode_old(String account)
    {
        if (account == null || account.length() == 0)
            return account;

        // Collects every digit run in order; the '%' characters and any other non-digits only act
        // as separators.
        Matcher matcher = PATTERN.matcher(account);
        List<Integer> numList = new ArrayList<Integer>();
        while (matcher.find())
        {
            try
            {
                // A digit run too long for an int makes valueOf throw, and the original string is
                // returned unchanged.
                numList.add(Integer.valueOf(matcher.group()));
            } catch (Exception e)
            {
                e.printStackTrace();
                return account;
            }
        }
        if (numList.size() > 0)
        {
            try
            {
                byte[] data = new byte[numList.size()];
                byte[] keys = KEY.getBytes();
                for (int i = 0; i < data.length; ++i)
                {
                    // Reverses encode_old by subtracting the key byte at the same index; for
                    // example, 319 minus 119 gives 200, which the cast stores as byte -56.
                    data[i] = (byte) (numList.get(i) - (keys[i % keys.length] & 0xff));
                }

                return new String(data, "utf-8");
            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                return account;
            }
        }

        // Input containing no digits is returned as it is.
        return account;
    }


    //loadAccountAndPasswordFromSDCard_old;
    public static Pair<String, String> getAccountFromSDcard_old()
    {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            return null;
        File dirf = new File(Environment.getExternalStorageDirectory(), OLD_ACCOUNT_PASSWORD_FILE.substring(0, OLD_ACCOUNT_PASSWORD_FILE.lastIndexOf("/")));
        File zmfile = new File(dirf, OLD_ACCOUNT_PASSWORD_FILE.substring(OLD_ACCOUNT_PASSWORD_FILE.lastIndexOf("/") + 1, OLD_ACCOUNT_PASSWORD_FILE.length()));
        if (!zmfile.exists())
            return null;

        InputStream in = null;
        Pair<String, String> pair = null;
        try
        {
            in = new FileInputStream(zmfile);
            // The whole file is read into a buffer sized to its length; an empty file returns
            // null.
            int len = (int) zmfile.length();

            if (len == 0)
                return null;

            byte[] data = new byte[len];
            in.read(data);

            // The decoded text must split on "||" into exactly two parts, account then password;
            // any other count returns null.
            String[] datas = decode_old(new String(data)).split("\\|\\|");
            if (datas == null || datas.length != 2)
                return null;

            pair = new Pair<String, String>(datas[0], datas[1]);
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        } finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return pair;
    }


    public static String md5Encode(String password)
    {
        if(password == null || "".equals(password))
            return "";

        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(password.getBytes("utf-8"));
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < digest.length; ++i)
            {
                int num = digest[i] & 0xff;
                // Bytes below 0x10 get a leading "0", for example 0x0a becomes "0a", so the result
                // is always 32 hex characters.
                if (num < 0x10)
                    builder.append("0");

                builder.append(Integer.toHexString(num));
            }
            return builder.toString();
        }catch (Exception e){
            // Null or empty input and any exception both give an empty string.
            return "";
        }
    }

    /**
     * Holds the time of the last call that returned true, shared by every caller of canGoing; it
     * starts at 0, so the first call passes.
     */
    public static long ts = 0;

    /**
     * 返回true 可以进行操作。
     * @return
     */
    public static boolean canGoing()
    {
        long cts = System.currentTimeMillis();
        Logger.print_red("ts="+ts+",cts="+cts);

        // Allows at most one true per 2000 ms: with ts = 10000, a call at 11500 returns false and
        // leaves ts unchanged, while a call at 12001 returns true and sets ts to 12001.
        if((cts -ts) > 2000)
        {
            ts= cts;
            return true;
        }else
            return false;
    }

}
