/*
 * Starts a background paper download for a key unless the shared status table in SysApplication
 * already shows that key as DOWNLOADSTATUS1 or DOWNLOADSTATUS2.
 */
package com.valvavan.util;

import com.valvavan.app.SysApplication;
import com.valvavan.db.bean.PaperDownload;
import com.valvavan.db.bean.SelectPaper;
import com.valvavan.thread.PaperDownloadRunnable;

public class CommThreadUtil {
    public static synchronized void startDownloadRunnable(String keyMd5, SelectPaper selectPaper, PaperDownload paperDownload) {
        // A key with no entry or a non-numeric value reads as -1, so it counts as not started.
        int currentDoneFlag = CommUtil.getIntVal(SysApplication._downloadFlagHt.get(keyMd5), -1);
        if (currentDoneFlag != PaperDownload.DOWNLOADSTATUS1 && currentDoneFlag != PaperDownload.DOWNLOADSTATUS2) { //状态不为1或2时才启动下载
            // Flags are set before submitting, under the class lock, so a repeat call for the same
            // key is skipped.
            SysApplication._downloadFlagHt.put(keyMd5, PaperDownload.DOWNLOADSTATUS1);
            SysApplication._downloadingFlagHt.put(keyMd5, true);  //更新下载标志位
            Thread downloadThread = new Thread(new PaperDownloadRunnable(selectPaper, paperDownload));
            downloadThread.setPriority(Thread.MIN_PRIORITY);
            SysApplication._downloadExec.execute(downloadThread);
        }
    }
}
