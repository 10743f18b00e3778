/*
 * Checks the server version info. When an update is offered and the user has not postponed it,
 * downloads the apk to the SD card and then, on the handler's thread, shows a dialog offering to
 * install it now or defer it.
 */
package com.valvavan.thread;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.valvavan.app.SysApplication;
import com.valvavan.bean.VersionInfo;
import com.valvavan.json.JsonUrlParams;
import com.valvavan.json.JsonUtil;
import com.valvavan.util.CommUtil;
import com.valvavan.util.CommViewUtil;
import com.valvavan.util.File.FileUtil;

import java.io.File;

public class VersionInfoRunnable implements Runnable
{
  /**
   * Bound to the looper of the thread that constructs this object, which must therefore be the UI
   * thread for the dialog.
   */
  private Handler handler = new Handler();
  private Activity _aty;

  public VersionInfoRunnable(Activity aty)
  {
    _aty = aty;
  }

  @Override
  public void run()
  {

    VersionInfo versionInfo =
        JsonUtil.getVersionInfoJsonData(JsonUrlParams.versioninfoHm,
            JsonUrlParams.JSON_GET);
    // Proceeds only when the server's flag reads "false" and no "versioninfots" value is stored in
    // the user settings table.
    if (versionInfo != null
        && "false".equals(CommUtil.getStrVal(versionInfo.getFlag()))
        && "".equals(CommUtil.getStrVal(SysApplication._userSettingHt
            .get("versioninfots")))) {
      String url = versionInfo.getUrl();
      // 下载apk到SD文件名
      String apkNameStr = FileUtil.fileNameMd5(url);
      // Saved under the md5-based name of the url, so repeated runs target the same file.
      FileUtil.downloadFile2SD(url, FileUtil.sdCardPathApkStr + apkNameStr,
          FileUtil.WRITE_NOREPLACE); // 下载apk到SD卡

      final File updateFile = new File(FileUtil.sdCardPathApkStr + apkNameStr);
      // The dialog appears whenever the file exists, whether it was just downloaded or left from
      // an earlier run.
      if (updateFile.exists()) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(_aty);

            builder.setMessage("发现新版本，建议立即更新使用。");
            builder.setTitle("版本升级");
            builder.setPositiveButton("立即更新",
                new android.content.DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    _aty.startActivity(CommViewUtil.installAPK(updateFile));
                  }
                });
            builder.setNegativeButton("下次再说",
                new android.content.DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Stores "1" in the settings table, which makes the check above false for
                    // later runs that see it.
                    SysApplication._userSettingHt.put("versioninfots", "1");
                  }
                });
            builder.create().show();
          }
        });
      }
    }
  }

}
