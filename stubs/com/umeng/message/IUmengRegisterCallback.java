package com.umeng.message;

/**
 * Stand-in for the Umeng push SDK's registration callback (the push service can't be reached).
 */
public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
