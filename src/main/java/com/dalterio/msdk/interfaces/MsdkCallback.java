/*
 * Carries a parsed reply as a Bundle on success or as a message string on failure; LoginCallback
 * extends it.
 */
package com.dalterio.msdk.interfaces;

import android.os.Bundle;

/**
 * 平台应答解析后的结果。
 */
public interface MsdkCallback {

    void onSuccess(Bundle bundle);

    void onFail(String msg);
}
