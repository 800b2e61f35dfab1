/*
 * Holds one shared AES key built from a fixed string, and encrypts or decrypts whole byte ranges
 * with it. Each call makes its own Cipher, so calls share only the key spec.
 */
package com.elteno.base.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the device id that DevUtil keeps in the SD file and the prefs (AES).
 */
public class SE {

    /**
     * getBytes uses the platform default charset, and AES accepts only a key of 16, 24 or 32
     * bytes.
     */
    private static final byte[] KEY = "YOUR_SE_KEY_16B!".getBytes();

    private static SE instance;

    private final SecretKeySpec keySpec = new SecretKeySpec(KEY, "AES");

    public static synchronized SE getInstance() {
        if (instance == null) {
            instance = new SE();
        }
        return instance;
    }

    public byte[] encrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        return cipher.doFinal(data);
    }

    public byte[] decrypt(byte[] data, int offset, int length) throws Exception {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        return cipher.doFinal(data, offset, length);
    }
}
