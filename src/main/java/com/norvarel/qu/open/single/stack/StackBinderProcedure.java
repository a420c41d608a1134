/*
 * Hands out one IRuntimeOperate per QRuntimeProcess key and caches it in a map guarded by the
 * instance lock. When the target process name matches the current process, a local Stub forwards
 * calls straight to openRuntimeActivity. Otherwise the binder is fetched from a ContentProvider as
 * a ParcelableBinder and wrapped with asInterface, and a death recipient drops the cache entry so
 * the next lookup fetches it again. openRuntimeActivity builds an Intent for the class chosen by
 * StackManager.getTask and starts it in a new task.
 */
package com.norvarel.qu.open.single.stack;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norvarel.framework.core.utils.ProcessUtils;
import com.norvarel.qu.open.ipc.IRuntimeOperate;
import com.norvarel.qu.open.ipc.ParcelableBinder;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class StackBinderProcedure {
    private static final String TAG = StackBinderProcedure.class.getSimpleName();
    /**
     * Holds the context passed on the first getInstance call; if it is collected, lookups for keys
     * not yet cached return null.
     */
    private final WeakReference<Context> mApplicationRef;
    /**
     * Name of the process that created the singleton, later compared with target process names in
     * isOneProcess.
     */
    private String mProcessName = null;
    /**
     * Keyed by process.key and never given null values, so containsKey followed by get always
     * yields a usable interface.
     */
    private HashMap<String, IRuntimeOperate> mRuntimeOperateMap;

    protected volatile static StackBinderProcedure sInstance;

    private StackBinderProcedure(Context context){
        mApplicationRef = new WeakReference<>(context);
        mProcessName = ProcessUtils.getProcessName(context);
        mRuntimeOperateMap = new HashMap<>();
    }

    /**
     * Double-checked locking on the volatile sInstance, so only the context of the very first call
     * is kept and later contexts are ignored.
     */
    private static void init(Context context){
        if (sInstance == null){
            synchronized (StackBinderProcedure.class){
                if (sInstance == null){
                    sInstance = new StackBinderProcedure(context);
                }
            }
        }
    }

    public static StackBinderProcedure getInstance(Context context){
        init(context);
        return sInstance;
    }

    @Nullable
    public synchronized IRuntimeOperate getLocalRuntimeOperate(final Context context, final QRuntimeProcess process){
        if (mRuntimeOperateMap == null){
            mRuntimeOperateMap = new HashMap<>();
        }

        IRuntimeOperate iRuntimeOperate;

        if (mRuntimeOperateMap.containsKey(process.key)){
            iRuntimeOperate = mRuntimeOperateMap.get(process.key);
        }else {
            iRuntimeOperate = new IRuntimeOperate.Stub() {
                @Override
                public void openRuntimeActivity(String biz, String url, boolean jsBridge, String params, Bundle extra) throws RemoteException {
                    StackBinderProcedure.this.openRuntimeActivity(context, process, biz, url, jsBridge, params, extra);
                }
            };
            if (iRuntimeOperate != null){
                mRuntimeOperateMap.put(process.key, iRuntimeOperate);
            }

        }

        return iRuntimeOperate;
    }


    @Nullable
    public synchronized IRuntimeOperate getRuntimeOperate(final QRuntimeProcess process){
        if (mRuntimeOperateMap == null){
            mRuntimeOperateMap = new HashMap<>();
        }

        IRuntimeOperate iRuntimeOperate;

        if (mRuntimeOperateMap.containsKey(process.key)){
            iRuntimeOperate = mRuntimeOperateMap.get(process.key);
        }else {
            final Context context = mApplicationRef.get();

            if (context == null){
                return null;
            }

            // With package p, process.name ":x" matches a current process named "p:x", and an
            // empty name matches the process named p itself.
            if (isOneProcess(context, mProcessName, process.name)){
                iRuntimeOperate = new IRuntimeOperate.Stub() {
                    @Override
                    public void openRuntimeActivity(String biz, String url, boolean jsBridge, String params, Bundle extra) throws RemoteException {
                        StackBinderProcedure.this.openRuntimeActivity(context, process, biz, url, jsBridge, params, extra);
                    }
                };

            }else {
                // Different process: ask its provider for the binder over IPC.
                iRuntimeOperate = getBinderFromContent(process);
            }

            // Null results are not cached, so a failed lookup is retried on the next call.
            if (iRuntimeOperate != null){
                mRuntimeOperateMap.put(process.key, iRuntimeOperate);
            }
        }

        return iRuntimeOperate;
    }

    /**
     * 检测是否在一个进程内
     */
    private boolean isOneProcess(Context context, String processName, String name) {
        // Builds the expected process name as the package name followed by name, then compares it
        // by content with processName.
        StringBuilder sb = new StringBuilder();
        sb.append(context.getPackageName());
        if (!TextUtils.isEmpty(name)) {
            sb.append(name);
        }
        return TextUtils.equals(processName, sb);
    }


    private IRuntimeOperate getBinderFromContent(QRuntimeProcess process) {
        Context context = mApplicationRef.get();

        if (context == null) {
            return null;
        }

        ContentResolver contentResolver = context.getContentResolver();
        StringBuilder sb = new StringBuilder();
        // process.authorities is appended directly after the package name with no separator, so it
        // must bring its own.
        sb.append("content://").append(context.getPackageName()).append(process.authorities);

        String uri = sb.toString();

        // Empty method name, with process.name as the argument; a null Bundle means no binder is
        // available.
        Bundle bundle = contentResolver.call(Uri.parse(uri),
                "", process.name, null);

        if (bundle == null) {
            return null;
        }

        // Without the app's class loader the Bundle could not unparcel the ParcelableBinder.
        bundle.setClassLoader(getClass().getClassLoader());

        ParcelableBinder parcelableBinder = bundle.getParcelable("ipc_stack_parcelable_binder");

        IBinder iBinder = parcelableBinder != null ? parcelableBinder.getBinder() : null;

        if (iBinder == null){
            return null;
        }

        // asInterface gives the stub itself if the binder lives in this process, else a proxy.
        IRuntimeOperate iRuntimeOperate = IRuntimeOperate.Stub.asInterface(iBinder);

        try {
            // If linking fails, the error is only printed and the interface is still returned.
            iBinder.linkToDeath(
                    new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            // The runtime process died: the next call fetches its binder again.
                            synchronized (StackBinderProcedure.this) {
                                mRuntimeOperateMap.remove(process.key);
                            }
                        }
                    },
                    0);
        } catch (RemoteException e) {

            e.printStackTrace();
        }
        return iRuntimeOperate;
    }

    /**
     * 打开开发的window
     */
    public void openRuntimeActivity(Context context, QRuntimeProcess process, String biz, String url, boolean isJsBridge, String params, Bundle extra) {
        Intent t = new Intent(context, StackManager.getTask(process, biz, url, isJsBridge));
        // Needed because the stored context may be the application context rather than an
        // Activity.
        t.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        t.putExtra("webview_url", params);
        t.putExtra("show_bar", "true");
        t.putExtra("full_screen", "0");
        t.putExtra("show_loading", "false");

        // The url argument becomes task_id, while params is sent as webview_url.
        t.putExtra("task_id", url);
        if (extra != null) {
            // Keys in extra are copied after the fixed ones and can replace them, but mode is
            // written last, so biz always wins for that key.
            t.putExtras(extra);
        }
        t.putExtra("mode", biz);
        context.startActivity(t);
    }
}
