package com.norvarel.qu.open.contact;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.norvarel.bridge.base.model.ApiResponse;
import com.norvarel.framework.core.callback.Callback;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.framework.http.napi.HttpModule;
import com.norvarel.framework.http.napi.HttpRequest;
import com.norvarel.framework.http.napi.handler.ResponseHandler;
import com.norvarel.qu.open.contactpost.ContactModel;
import com.norvarel.qu.open.contactpost.ContactTask;
import com.norvarel.qu.open.contactpost.ReadContactDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's contacts, with the user's permission, and posts them to host + method with
 * the page's token as {"contacts": [{id, name, telephone: [...]}]}. The page's callback (set by
 * the bridge before it opens the screen) gets the number sent, or the error.
 */
public class ReadContactActivity extends Activity implements ContactTask.ContactTaskStateObserver {
    private static final int REQUEST_CONTACTS = 1;
    private static Callback<ApiResponse.UpdateContactData> pendingCallback;

    private Callback<ApiResponse.UpdateContactData> callback;
    private ReadContactDialog dialog;

    public static void setCallback(Callback<ApiResponse.UpdateContactData> callback) {
        pendingCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = pendingCallback;
        pendingCallback = null;
        if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            read();
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            read();
        } else {
            answer(0, "no permission to read the contacts");
        }
    }

    private void read() {
        dialog = new ReadContactDialog(this);
        dialog.show();
        new ContactTask(this, this).execute();
    }

    @Override
    public void onFailed() {
        upload(Collections.<ContactModel>emptyList());
    }

    @Override
    public void onSuccess(List<ContactModel> data) {
        upload(data);
    }

    private void upload(final List<ContactModel> contacts) {
        Map<String, Object> body = new HashMap<>();
        body.put("contacts", contacts);
        Map<String, String> headers = new HashMap<>();
        headers.put("Token", getIntent().getStringExtra("token"));
        String url = getIntent().getStringExtra("host") + getIntent().getStringExtra("method");
        HttpModule.getInstance().enqueuePost(url, headers, JSONUtils.toJson(body), new ResponseHandler() {
            @Override
            public void onSuccess(HttpRequest req, int statusCode, Object text) {
                answer(statusCode == 200 ? contacts.size() : 0, statusCode == 200 ? null : "http " + statusCode);
            }

            @Override
            public void onFailed(HttpRequest req, String message, Throwable e) {
                answer(0, message);
            }

            @Override
            public void onCancel(HttpRequest req) {
                answer(0, "cancelled");
            }
        });
    }

    private void answer(int count, String error) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (callback != null) {
            ApiResponse.UpdateContactData data = new ApiResponse.UpdateContactData();
            data.count = count;
            data.error = error;
            callback.action(data);
            callback = null;
        }
        finish();
    }
}
