/*
 * Background loop that pushes download progress into the visible download list once a second until
 * the app's exit flag is set. While the download view flag is on, it walks every key marked as
 * downloading. For each key that has a list item, it posts a UI update that shows the progress
 * percent. Once the status table holds 4 for that key, the update also shows the finished text and
 * drops the key from the downloading table.
 */
package com.valvavan.thread;

import android.os.Handler;

import com.valvavan.app.SysApplication;
import com.valvavan.bean.view.DownloadListViewItem;
import com.valvavan.db.bean.PaperDownload;
import com.valvavan.ecloudnewspaper.R;
import com.valvavan.util.CommUtil;

import java.util.Iterator;

public class MonitorDownloadingRunnable implements Runnable
{
  /**
   * new Handler() binds to the looper of the thread that constructs it, so this object must be
   * built on the UI thread for the posted view updates to run there.
   */
  private final Handler handler = new Handler();

  @Override
  public void run()
  {

    while (!CommUtil.APP_EXITFLAG) {
      if (SysApplication._downloadViewFlag) {
        Iterator<String> it = SysApplication._downloadingFlagHt.keySet().iterator();
        while (it.hasNext()) {
          final String keyMd5 = it.next();
          Object downloadingFlagObj = SysApplication._downloadingFlagHt.get(keyMd5);
          if (downloadingFlagObj != null && (Boolean) downloadingFlagObj) {
            final DownloadListViewItem viewObj = SysApplication._downloadListViewItemHt.get(keyMd5);
            if (viewObj != null) {

              handler.post(new Runnable() {
                @Override
                public void run() {
                  if (SysApplication._downloadProgressHt.get(keyMd5) != null) {
                    if (viewObj.getProgresstextView() != null) {
                      viewObj.getProgresstextView().setText(SysApplication._downloadProgressHt.get(keyMd5) + "%");
                    }
                    if (viewObj.getProgressBar() != null) {
                      // Progress is stored as a whole-number string such as "37" or "100", which
                      // parseInt accepts.
                      viewObj.getProgressBar().setProgress(
                          Integer.parseInt(SysApplication._downloadProgressHt.get(keyMd5)));
                    }
                  }

                  // 状态为4（下载完成）时显示完成
                  if (CommUtil.getIntVal(SysApplication._downloadFlagHt.get(keyMd5), -1) == PaperDownload.DOWNLOADSTATUS4) {
                    if (viewObj.getStatusTextView() != null) {
                      viewObj.getStatusTextView().setText(
                          SysApplication._context.getResources().getString(R.string.downloadstatus5));
                    }
                    SysApplication._downloadingFlagHt.put(keyMd5, false);
                    SysApplication._downloadingFlagHt.remove(keyMd5);
                  }
                }
              });
            }
          }
        }
      }
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }
}
