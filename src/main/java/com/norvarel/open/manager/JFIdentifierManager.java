/*
 * Starts the identifier loader once per process, keeps the three values it reports in one shared
 * static IdentifierModel, and saves each non-null value through IdentifierUtil. Each public getter
 * reads two sources. It first calls the app's own OaidContentProvider through the ContentResolver,
 * then prefers the value in the model, and falls back to the provider value only when the model
 * value is empty. initIdentifier must run first: until then context is null, the provider is
 * skipped, and the getters return an empty-string model.
 */
package com.norvarel.open.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.norvarel.open.identifier.IdentifierLoader;
import com.norvarel.open.identifier.IdentifierUtil;
import com.norvarel.open.identifier.RomInfo;
import com.norvarel.open.model.IdentifierModel;

public class JFIdentifierManager {
    /**
     * Created lazily by getInstance, which uses a second null check inside the class lock so that
     * racing first calls still share one instance.
     */
    private static JFIdentifierManager jfIdentifierManager;
    /**
     * Shared by the loader callback and every getter; it stays null until initIdentifier or the
     * first getter creates it.
     */
    private static IdentifierModel identifierModel;

    /**
     * Set only by initIdentifier; OaidContentProvider.call reads it through getContext and answers
     * nothing while it is null.
     */
    private static Context context;

    private boolean isInit = false;

    public static JFIdentifierManager getInstance() {

        if (jfIdentifierManager == null) {
            synchronized (JFIdentifierManager.class) {
                if (jfIdentifierManager == null) {
                    jfIdentifierManager = new JFIdentifierManager();
                }
            }
        }
        return jfIdentifierManager;
    }

    public void initIdentifier(final Context appContext) {
        if (!isInit) {
            // The flag is set before any work, so a later call is ignored even when construction
            // or start below threw and was swallowed.
            isInit = true;
            context = appContext;
            try {
                identifierModel = new IdentifierModel();
                // onSuccess copies all three values into the model, nulls included, and persists
                // only the non-null ones; onError only logs the code and leaves the model as
                // created.
                new IdentifierLoader(new IdentifierLoader.Callback() {
                    @Override
                    public void onSuccess(String oaid, String vaid, String aaid) {
                        identifierModel.setOaid(oaid);
                        identifierModel.setVaid(vaid);
                        identifierModel.setAaid(aaid);
                        // A non-null String always passes instanceof, so this is a null test: a
                        // null value reaches the model but is not saved.
                        if (oaid != null && oaid instanceof String) {
                            IdentifierUtil.saveOaid(appContext, oaid);
                        }
                        if (vaid != null && vaid instanceof String) {
                            IdentifierUtil.saveVaid(appContext, vaid);
                        }
                        if (aaid != null && aaid instanceof String) {
                            IdentifierUtil.saveAaid(appContext, aaid);
                        }
                    }

                    @Override
                    public void onError(long errorCode) {
                        Log.e("identifierError", errorCode + "");
                    }
                }).start(appContext);

            } catch (Exception e) {

            } catch (Error error) {

            }
        }
    }

    /**
     * Never returns null: before initIdentifier it creates and keeps a model with three empty
     * strings.
     */
    public IdentifierModel getIdentifierModel() {
        if (identifierModel == null) {
            identifierModel = new IdentifierModel("", "", "");
        }
        return identifierModel;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The provider is queried even when the model already has a value. Example: model "" and
     * provider "abc" gives "abc"; model "x" gives "x" whatever the provider returns.
     */
    public String getOaid() {
        String oaid = "";
        if (context != null) {
            oaid = getOaid(context);
        }
        if (identifierModel == null) {
            identifierModel = new IdentifierModel("", "", "");
        }
        String oaidModel = identifierModel.getOaid();
        if ((oaidModel == null || oaidModel.isEmpty()) && (oaid != null && !oaid.isEmpty())) {
            return oaid;
        }
        return oaidModel;
    }

    public String getVaid() {
        String vaid = "";
        if (context != null) {
            vaid = getVaid(context);
        }
        if (identifierModel == null) {
            identifierModel = new IdentifierModel("", "", "");
        }
        String vaidModel = identifierModel.getVaid();
        if (TextUtils.isEmpty(vaidModel) && !TextUtils.isEmpty(vaid)) {
            return vaid;
        }
        return vaidModel;
    }

    public String getAaid() {
        String aaid = "";
        if (context != null) {
            aaid = getAaid(context);
        }
        if (identifierModel == null) {
            identifierModel = new IdentifierModel("", "", "");
        }
        String aaidModel = identifierModel.getAaid();
        if (TextUtils.isEmpty(aaidModel) && !TextUtils.isEmpty(aaid)) {
            return aaid;
        }
        return aaidModel;
    }

    private String getVaid(Context context) {
        String vaid = "";
        try {
            // The authority is built from this app's package name, so the call reaches this app's
            // own OaidContentProvider. The method name and the bundle key must match the strings
            // handled in its call method.
            String authority = "content://" + context.getPackageName() + ".provide.OaidContentProvider";
            Uri uri = Uri.parse(authority);
            Bundle result = context.getContentResolver().call(uri, "get_vaid", null, null);
            // A null bundle comes back when the provider has no context or does not know the
            // method; any thrown exception also leaves "".
            if (result != null) {
                vaid = result.getString("vaid", "");
            }
        } catch (Exception e) {

        }
        return vaid;
    }

    private String getOaid(Context context) {
        String oaid = "";
        try {
            String authority = "content://" + context.getPackageName() + ".provide.OaidContentProvider";
            Uri uri = Uri.parse(authority);
            Bundle result = context.getContentResolver().call(uri, "get_oaid", null, null);
            if (result != null) {
                oaid = result.getString("oaid", "");
            }
        } catch (Exception e) {

        }
        return oaid;
    }

    private String getAaid(Context context) {
        String aaid = "";
        try {
            String authority = "content://" + context.getPackageName() + ".provide.OaidContentProvider";
            Uri uri = Uri.parse(authority);
            Bundle result = context.getContentResolver().call(uri, "get_aaid", null, null);
            if (result != null) {
                aaid = result.getString("aaid", "");
            }
        } catch (Exception e) {

        }
        return aaid;

    }

    /**
     * Treats the ROM as supported unless it is Funtouch below version 9 or ColorOS below 7. For
     * example, ColorOS 6 gives false. Any exception from RomInfo counts as supported.
     */
    private boolean isSupportOaid() {
        try {
            boolean isSupport;
            if ("Funtouch".equals(RomInfo.getRomName())) {
                isSupport = RomInfo.getRomVersion() >= 9;
            } else if ("ColorOS".equals(RomInfo.getRomName())) {
                isSupport = RomInfo.getRomVersion() >= 7;
            } else {
                isSupport = true;
            }
            return isSupport;
        } catch (Exception e) {
            return true;
        }
    }
}
