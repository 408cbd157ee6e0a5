/*
 * showMediaDialog calls onSuccess with an empty Bundle when the dialog is dismissed, and onFail
 * when the page address is empty.
 */
package com.dalterio.sdk.core.interfaces;

import android.os.Bundle;

/**
 * 弹窗等界面操作结束时的回调。
 */
public interface ResultCallback {

    void onSuccess(Bundle bundle);

    void onFail(String msg);
}
