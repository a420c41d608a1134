/*
 * The authority must match a FileProvider declared in the manifest, and the file must lie under
 * its configured paths; otherwise FileProvider throws IllegalArgumentException.
 */
package com.norvarel.framework.core.provider;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * A content URI for a file, served by the app's FileProvider (see its paths in res/xml).
 */
public class FileProviderUtil {

    public static Uri getUriForFile(Context context, String authority, File file) {
        return FileProvider.getUriForFile(context, authority, file);
    }
}
