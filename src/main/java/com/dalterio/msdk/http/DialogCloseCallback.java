/*
 * Bridges the init media dialog back into initialization: whether the dialog reports success or
 * failure, it resumes HttpResponseHandler.handleUpdate with the data and callback it was built
 * with, so the update check always follows the dialog.
 */
package com.dalterio.msdk.http;

import android.os.Bundle;

import com.dalterio.msdk.interfaces.HttpCallBack;
import com.dalterio.sdk.core.interfaces.ResultCallback;

import org.json.JSONObject;

class DialogCloseCallback implements ResultCallback{


    final HttpResponseHandler handler;
    final JSONObject jsonObject;
    final HttpCallBack back;

    DialogCloseCallback(HttpResponseHandler handler, JSONObject jsonObject, HttpCallBack back) {
        this.handler = handler;
        this.jsonObject = jsonObject;
        this.back = back;
    }



    @Override
    public void onSuccess(Bundle bundle) {
        this.handler.handleUpdate(this.jsonObject, this.back);
    }

    @Override
    public void onFail(String msg) {
        this.handler.handleUpdate(this.jsonObject, this.back);
    }
}
