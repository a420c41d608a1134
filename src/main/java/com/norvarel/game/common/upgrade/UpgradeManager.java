package com.norvarel.game.common.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.norvarel.framework.core.utils.AppUtil;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.framework.http.napi.HttpModule;
import com.norvarel.framework.http.napi.HttpRequest;
import com.norvarel.framework.http.napi.handler.ResponseHandler;
import com.norvarel.game.words.GameApplication;
import com.norvarel.game.words.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the upgrade server whether a newer version exists (POST app/upgrade with the version code
 * and channel; it answers {code, data: {has_update, version_name, url, desc}}) and offers it in a
 * dialog. The callback runs once when the check is over: no update, an error, or the dialog
 * closed.
 */
public class UpgradeManager {
    private static UpgradeManager instance;
    private final Context context;

    private static class Response {
        int code;
        Data data;
    }

    private static class Data {
        boolean has_update;
        String version_name;
        String url;
        String desc;
    }

    private UpgradeManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UpgradeManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpgradeManager(context);
        }
        return instance;
    }

    /**
     * @param manual   a check the user asked for: says so when the version is the latest
     * @param showError says so when the check fails
     */
    public void checkUpgrade(final Activity activity, final boolean manual, final boolean showError,
                             final UpgradeCallback callback) {
        Map<String, String> body = new HashMap<>();
        body.put("version_code", String.valueOf(AppUtil.getVersionCode()));
        body.put("channel", AppUtil.getChannel(context));
        HttpModule.getInstance().enqueuePost(GameApplication.serverUrl("app/upgrade"), null,
                JSONUtils.toJson(body), new ResponseHandler() {
                    @Override
                    public void onSuccess(HttpRequest req, int statusCode, Object text) {
                        Response response = statusCode == 200 ? JSONUtils.fromJson((String) text, Response.class) : null;
                        if (response == null || response.code != 0 || response.data == null) {
                            fail();
                        } else if (response.data.has_update && !activity.isFinishing()) {
                            offer(activity, response.data, callback);
                        } else {
                            if (manual) {
                                Toast.makeText(context, R.string.upgrade_latest, Toast.LENGTH_SHORT).show();
                            }
                            callback.onFinished();
                        }
                    }

                    @Override
                    public void onFailed(HttpRequest req, String message, Throwable e) {
                        fail();
                    }

                    @Override
                    public void onCancel(HttpRequest req) {
                        callback.onFinished();
                    }

                    private void fail() {
                        if (showError) {
                            Toast.makeText(context, R.string.upgrade_failed, Toast.LENGTH_SHORT).show();
                        }
                        callback.onFinished();
                    }
                });
    }

    private void offer(final Activity activity, final Data data, final UpgradeCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.upgrade_title, data.version_name))
                .setMessage(data.desc)
                .setPositiveButton(R.string.upgrade_now, (dialog, which) ->
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.url))))
                .setNegativeButton(R.string.upgrade_later, null)
                .setOnDismissListener(dialog -> callback.onFinished())
                .show();
    }
}
