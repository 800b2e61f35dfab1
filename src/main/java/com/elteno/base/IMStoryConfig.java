package com.elteno.base;

/**
 * What the host activity hands to MStoryBaseComponent.
 */
public interface IMStoryConfig {

    /**
     * The Base64 RSA public key of the app in the Google Play console.
     */
    String getGooglePlayPublicKey();
}
