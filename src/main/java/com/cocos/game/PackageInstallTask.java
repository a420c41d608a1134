package com.cocos.game;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.cocos.game.util.GameFiles;
import com.cocos.game.util.ZipExtractor;
import com.cocos.game.content.GameContentRecord;

import java.io.File;
import java.io.FileWriter;
import java.security.InvalidParameterException;

import org.json.JSONArray;
import org.json.JSONObject;

class PackageInstallTask extends AsyncTask {
    static final String logTag = PackageInstallTask.class.getSimpleName();
    final String targetDir;
    private final String unzipDir;
    final File metaFile;
    private final CocosGameRuntime.PackageInstallListener listener;
    private final String gameDir;
    final int installId;
    static volatile int activeInstallId = 0;
    String packagePath;
    String subpackageRoot;
    Bundle params;

    PackageInstallTask(CocosGameRuntime.PackageInstallListener listener, String gameDir, int installId, String targetDir, String unzipDir, File metaFile) {
        this.listener = listener;
        this.gameDir = gameDir;
        this.installId = installId;
        // Creating a task makes it the active install, so any earlier task still extracting sees
        // isInterrupted() turn true and stops.
        activeInstallId = installId;
        this.targetDir = targetDir;
        this.unzipDir = unzipDir;
        this.metaFile = metaFile;
    }

    @Override
    protected Throwable doInBackground(Object[] bundles) {
        Bundle bundle = ((Bundle[]) bundles)[0];
        params = bundle;
        subpackageRoot = bundle.getString("rt_game_package_subpackage_root");
        packagePath = bundle.getString("rt_game_package_path");
        if (TextUtils.isEmpty(packagePath)) {
            // Returned rather than thrown so onPostExecute reports it through listener.onFailure.
            return new InvalidParameterException("The parameter of CocosGameRuntime.KEY_GAME_PACKAGE_PATH" +
                    " in installGamePackage function is empty");
        }
        // A full install starts from an empty targetDir, while a subpackage install extracts on
        // top of the existing files.
        if (TextUtils.isEmpty(subpackageRoot)) {
            GameFiles.resetDirectory(this.targetDir);
        }
        // One-element holder so the callbacks can hand back an error; it is read only after
        // extract() returns, so a null means success.
        Throwable[] middle_throws = new Throwable[]{null};
        ZipExtractor.extract(packagePath, unzipDir, "", new ZipExtractor.ExtractCallback() {
            @Override
            public final void onUnzipSucceed() {
                String tag = PackageInstallTask.logTag;
                new StringBuilder("_installPackage.onUnzipSucceed").append(metaFile.getAbsolutePath());
                try {
                    JSONObject jsonMetaFile = null;
                    // A subpackage install adds its root to the existing meta's "subpackages"
                    // list. If the meta file can't be read, a fresh meta holding only app id and
                    // version is written instead.
                    if (!TextUtils.isEmpty(subpackageRoot)) {
                        jsonMetaFile = GameFiles.readJson(metaFile.getAbsolutePath());
                        if (jsonMetaFile != null) {
                            JSONArray jsonSubpackages = jsonMetaFile.optJSONArray("subpackages");
                            if (jsonSubpackages == null) {
                                jsonSubpackages = new JSONArray();
                            }
                            jsonSubpackages.put(subpackageRoot);
                            jsonMetaFile.put("subpackages", jsonSubpackages);
                        }
                    }
                    // Opening the writer truncates the meta file before the new JSON is written.
                    FileWriter metaFileWriter = new FileWriter(metaFile);
                    if (jsonMetaFile == null) {
                        jsonMetaFile = new JSONObject();
                        jsonMetaFile.put("rt_game_package_app_id",
                                params.getString("rt_game_package_app_id"));
                        jsonMetaFile.put("rt_game_package_version",
                                params.getString("rt_game_package_version"));
                    }
                    metaFileWriter.write(jsonMetaFile.toString());
                    metaFileWriter.flush();
                    metaFileWriter.close();
                } catch (Exception e) {
                    deleteGameDir();
                    middle_throws[0] = e;
                }
            }

            @Override
            public final void onUnzipStart() {
                String tag = PackageInstallTask.logTag;
            }

            @Override
            public final void onUnzipFailed(Throwable th) {
                String tag = PackageInstallTask.logTag;
                // A failed unzip also deletes the package file; after success it is deleted in
                // onPostExecute instead.
                GameFiles.deletePath(packagePath);
                deleteGameDir();
                middle_throws[0] = th;
            }

            @Override
            public final void onUnzipInterrupt() {
                String tag = PackageInstallTask.logTag;
                deleteGameDir();
                middle_throws[0] = new Throwable("_installPackage.onUnzipInterrupt");
            }

            // Interrupts the extraction once a newer install has started
            @Override
            public final boolean isInterrupted() {
                return activeInstallId != installId;
            }

            private void deleteGameDir() {
                // Only a full install removes targetDir, so a failed subpackage install leaves the
                // installed base game in place.
                if (TextUtils.isEmpty(subpackageRoot)) {
                    String tag = PackageInstallTask.logTag;
                    GameFiles.deletePath(targetDir);
                }
            }
        });
        return middle_throws[0];
    }

    @Override
    protected void onPostExecute(Object obj) {
        Throwable th = (Throwable) obj;
        if (th != null) {
            this.listener.onFailure(th);
        } else {
            // Reached only when no callback stored an error.
            String appId = params.getString("rt_game_package_app_id");
            String extendData = params.getString("rt_game_package_extend_data");
            GameFiles.deletePath(packagePath);
            GameContentRecord.recordInstall(gameDir, appId, extendData);
            this.listener.onSuccess();
        }
    }
}
