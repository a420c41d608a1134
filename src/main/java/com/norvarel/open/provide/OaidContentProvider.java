/*
 * Serves the stored identifiers through ContentResolver.call rather than tables. Each of the three
 * method names returns a one-entry Bundle read by IdentifierUtil from the context that
 * JFIdentifierManager keeps. The result is null until initIdentifier has set that context, and
 * null for any other method. Every table operation throws UnsupportedOperationException.
 */
package com.norvarel.open.provide;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norvarel.open.identifier.IdentifierUtil;
import com.norvarel.open.manager.JFIdentifierManager;

public class OaidContentProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // No setup happens here; call relies on JFIdentifierManager's stored context rather than
        // the provider's own.
        return false;
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        // A null context means initIdentifier has not run in this process, so callers in
        // JFIdentifierManager keep their "" default.
        if (JFIdentifierManager.getInstance().getContext() != null) {
            Bundle result = new Bundle();
            if ("get_oaid".equals(method)) {
                result.putString("oaid", IdentifierUtil.getOaid(JFIdentifierManager.getInstance().getContext()));
            } else if ("get_aaid".equals(method)) {
                result.putString("aaid", IdentifierUtil.getAaid(JFIdentifierManager.getInstance().getContext()));
            } else if ("get_vaid".equals(method)) {
                result.putString("vaid", IdentifierUtil.getVaid(JFIdentifierManager.getInstance().getContext()));
            } else {
                // An unknown method name yields null, just as a missing context does.
                result = null;
            }
            return result;
        } else {
            return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
