/*
 * Singleton, one per process, that lets web bridge calls reach the main process over Binder. init
 * builds the instance once, recording the process name and whether it is the main process.
 * getBinderProcedure then caches an IBinderProcedure. In the main process it is a local stub that
 * forwards to callMajor. In other processes it is a proxy fetched from a content provider, and the
 * cache is cleared when that remote binder dies. callMajor resolves and invokes the requested
 * method through InnerJavascriptInterface. init must run first, because getInstance returns null
 * until it does.
 */
package com.norvarel.qu.open.web.ipc;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norvarel.framework.core.utils.ProcessUtils;
import com.norvarel.platform.log.LogUtils;
import com.norvarel.qu.open.web.bridge.basic.InnerJavascriptInterface;
import com.norvarel.qu.open.web.bridge.basic.InnerParameter;

import java.lang.ref.WeakReference;

/**
 * 主要功能：<p/>
 *              1、检测进程相关信息，<p/>
 *              2、创建或者获取{@link IBinderProcedure}(跨主进程)，<p/>
 *              3、调用重要方法{@link #callMajor(String, String, String, IBinderCallBack)}
 */
public class BridgeBinderProcedure {
    private static final String TAG = BridgeBinderProcedure.class.getSimpleName();

    /**
     * Volatile so the double-checked locking in init publishes a fully constructed instance to
     * other threads.
     */
    private static volatile BridgeBinderProcedure sInstance;
    /**
     * Held weakly, so getContext and getBinderProcedure can see null once the context is
     * collected.
     */
    private final WeakReference<Context> mApplicationRef;
    private String mProcessName = null;
    private Boolean mIsMainProcess = null;
    private IBinderProcedure mBinderProcedure = null;
    private InnerJavascriptInterface mInnerJavascriptInterface = null;

    public static void init(Context application) {
        if (sInstance == null) {
            synchronized (BridgeBinderProcedure.class) {
                // Second check inside the lock stops two threads that both passed the outer check
                // from creating two instances.
                if (sInstance == null) {
                    sInstance = new BridgeBinderProcedure(application);
                }
            }
        }
    }

    private BridgeBinderProcedure(Context application) {
        mApplicationRef = new WeakReference<>(application);
        mProcessName = ProcessUtils.getProcessName(application);
        // mIsMainProcess is still null at this point, so this call computes it, and every later
        // call returns the cached value.
        mIsMainProcess = isRunningOnMainProcess();
        mInnerJavascriptInterface = new InnerJavascriptInterface(application, "IPCWebView");
    }

    private synchronized boolean isRunningOnMainProcess() {
        if (mIsMainProcess == null) {
            // The main process runs under the bare package name, so a process named like
            // "com.example.app:web" compares unequal and yields false.
            mIsMainProcess = TextUtils.equals(mApplicationRef.get().getPackageName(),
                    mProcessName);
        }
        return mIsMainProcess;
    }

    public static BridgeBinderProcedure getInstance() {
        return sInstance;
    }

    public Context getContext() {
        return mApplicationRef.get();
    }

    @Nullable
    public synchronized IBinderProcedure getBinderProcedure() {
        // In non-main processes the death recipient nulls this cache, so the next call fetches a
        // fresh binder.
        if (mBinderProcedure != null) {
            return mBinderProcedure;
        }
        // In the main process no IPC is needed, and calls made through the stub run callMajor
        // directly.
        if (mIsMainProcess) {
            mBinderProcedure = new IBinderProcedure.Stub() {
                @Override
                public String callMajor(String messengerId, String methodName, String params, IBinderCallBack callBack) throws RemoteException {
                    return BridgeBinderProcedure.this.callMajor(messengerId, methodName, params, callBack);
                }
            };
        } else {
            Context application = mApplicationRef.get();
            if (application == null) {
                return null;
            }

            // Fetch the main process binder through the content provider
            Uri uri = Uri.parse("content://" + application.getPackageName()
                    + ".web.bridge.ipc/ipc");

            // The provider's "ipc" method is expected to return a Bundle carrying the main process
            // binder under "ipc_parcelable_binder".
            Bundle bundle = application.getContentResolver().call(uri, "ipc", null, null);
            if (bundle == null) {
                return null;
            }
            // Without this class loader the Bundle cannot unparcel the ParcelableBinder class read
            // on the next line.
            bundle.setClassLoader(getClass().getClassLoader());

            ParcelableBinder parcelableBinder = bundle.getParcelable("ipc_parcelable_binder");
            IBinder remote = null;
            if (parcelableBinder != null) {
                remote = parcelableBinder.getBinder();
            }
            if (remote == null) {
                return null;
            }
            // asInterface wraps the raw binder in a proxy, so callMajor on it crosses into the
            // main process.
            IBinderProcedure procedure = IBinderProcedure.Stub.asInterface(remote);
            try {
                remote.linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        // The main process died: the next call fetches its binder again.
                        synchronized (BridgeBinderProcedure.this) {
                            mBinderProcedure = null;
                        }
                    }
                }, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mBinderProcedure = procedure;
        }

        return mBinderProcedure;
    }

    private String callMajor(String messengerId, String methodName, String params, IBinderCallBack
            callBack) {
        LogUtils.log(TAG, "IPCBridge callMajor processName:" + messengerId +
                ", methodNameStr:" + methodName +
                ", argStr:" + params);
        InnerParameter innerParameter = mInnerJavascriptInterface.getInnerParameter(methodName
                , params);

        mInnerJavascriptInterface.checkInnerParameter(innerParameter);
        // A result that is already non-empty after validation is returned as is, and the method is
        // not invoked.
        if (!TextUtils.isEmpty(innerParameter.result)) {
            return innerParameter.result;
        }
        InnerParameter parameter = mInnerJavascriptInterface.invokeCallMethod(innerParameter, callBack);
        mInnerJavascriptInterface.checkInnerParameter(innerParameter);
        // The value returned is the result on the parameter object that invokeCallMethod returned.
        return parameter.result;
    }

}
