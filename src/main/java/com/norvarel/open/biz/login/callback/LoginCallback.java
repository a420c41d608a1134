/*
 * Carries a request's outcome back to the caller: onSuccess with the data, a failure through
 * either failure method, and empty onCancel and onComplete hooks that a caller may override.
 */
package com.norvarel.open.biz.login.callback;

/**
 * The answer of a login call. onFailed and onFailure are one failure channel under two names: a
 * caller overrides either, and a failure reported through the other reaches it.
 */
public abstract class LoginCallback<T> {
    private boolean failing;

    public abstract void onSuccess(T data);

    public void onFailed(Throwable e) {
        fail(e, true);
    }

    public void onFailure(Throwable e) {
        fail(e, false);
    }

    /**
     * Forwards a failure to the other name once, and the flag stops the hop back. So with neither
     * method overridden, a failure ends after one hop with no effect.
     */
    private void fail(Throwable e, boolean fromFailed) {
        if (failing) {
            return;
        }
        failing = true;
        try {
            if (fromFailed) {
                onFailure(e);
            } else {
                onFailed(e);
            }
        } finally {
            failing = false;
        }
    }

    public void onCancel() {
    }

    public void onComplete() {
    }
}
