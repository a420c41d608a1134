/*
 * Reads the device contacts on a background thread through ContactUtil and reports the result to
 * an optional observer on the main thread. A list holding at least one contact goes to onSuccess;
 * a null or empty result goes to onFailed.
 */
package com.norvarel.qu.open.contactpost;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

public class ContactTask extends AsyncTask<Void, Void, List<ContactModel>> {
    private ContactTaskStateObserver mObserver;
    private Context context;

    public interface ContactTaskStateObserver {
        public void onSuccess(List<ContactModel> data);

        public void onFailed();
    }

    public ContactTask(Context context, ContactTaskStateObserver mObserver) {
        super();
        this.mObserver = mObserver;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<ContactModel> doInBackground(Void... params) {

        List<ContactModel> ret = ContactUtil.readContact(context);
        // An empty list becomes null, so the observer cannot tell "no contacts" from a failed
        // read; both reach onFailed.
        if (ret == null || ret.isEmpty()) {
            return null;
        } else {
            return ret;
        }
    }

    @Override
    protected void onPostExecute(List<ContactModel> result) {
        // Runs on the UI thread once the read finishes. With no observer, the result is dropped.
        if (result == null) {
            if (mObserver != null) {
                mObserver.onFailed();
            }
        } else {
            if (mObserver != null) {
                mObserver.onSuccess(result);
            }
            super.onPostExecute(result);
        }
    }
}
