/*
 * Keeps resume data for downloads and writes response bytes into a file from a saved offset. Each
 * URL maps to one file in the app cache's down_temp folder, named by the MD5 of the URL.
 * saveBreakPoint stores a BreakPointInfo there as JSON, and loadBreakPoint parses it back or gives
 * null when no such file exists. writeBody continues a download from the offset held in that
 * BreakPointInfo.
 */
package com.norvarel.framework.http.basic;

import android.text.TextUtils;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.utils.FileUtil;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.framework.core.log.Logger;
import com.norvarel.qu.open.single.utils.Md5Util;
import com.norvarel.framework.http.model.BreakPointInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.ResponseBody;

public class BreakPointUtil {

    public static String getDownloadTempDir(){
        String downDir = App.get().getCacheDir().getAbsolutePath() + File.separator + "down_temp";
        if(!FileUtil.exists(downDir)){
            FileUtil.createDir(downDir);
        }
        return downDir;
    }
    /**
     * Hashing gives the same file name for the same URL every time and keeps URL characters out of
     * the name; an empty or null URL gives an empty path.
     */
    public static String getTempFilePath(String url) {
        String tempFile = "";
        if(!TextUtils.isEmpty(url)){
            tempFile = getDownloadTempDir() + File.separator + Md5Util.toMd5(url);
        }
        return  tempFile;
    }

    /**
     * 保存断点
     */
    public static void saveBreakPoint(BreakPointInfo breakPoint){
        String breakPointJson = JSONUtils.toJson(breakPoint);
        String tempPath = BreakPointUtil.getTempFilePath(breakPoint.url);
        if(!TextUtils.isEmpty(breakPointJson)){
            Logger.log("save break point success.");
            FileUtil.writeString(breakPointJson, tempPath, false);
        }else{
            Logger.log("save break point failed.");
        }
    }

    /**
     * 获取断点
     */
    public static BreakPointInfo loadBreakPoint(String url){
        BreakPointInfo breakPointInfo = null;
        String breakPointFile =  BreakPointUtil.getTempFilePath(url);
        File f = new File(breakPointFile);
        if(f.exists()){
            String breakPointJson = FileUtil.readString(breakPointFile);
            breakPointInfo = JSONUtils.fromJson(breakPointJson, BreakPointInfo.class);
        }
        return breakPointInfo;
    }

    public static void writeBody(ResponseBody body, File saveFile, BreakPointInfo breakPoint) throws IOException {
        if(!saveFile.getParentFile().exists()){
            saveFile.getParentFile().mkdirs();
        }
        // Mode "rwd" makes each write reach storage before it returns, so the file keeps up with
        // what has been read.
        RandomAccessFile raf = new RandomAccessFile(saveFile, "rwd");
        try {
            // Bytes before the offset stay as they are; with an offset of 1,048,576 the first new
            // byte lands at that position. The offset in breakPoint is only read here, never
            // updated.
            raf.seek(breakPoint.offset);
            int len;
            int currentOffset = 0;
            byte[] buf = new byte[1024 * 4];
            InputStream inputStream = body.byteStream();
            // 写文件
            while ((len = inputStream.read(buf)) != -1) {
                currentOffset += len;
                raf.write(buf, 0, len);
            }
        } finally {
            // Closed also when a read or a write fails partway.
            body.byteStream().close();
            raf.close();
        }
    }


}
