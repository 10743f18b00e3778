/*
 * For one downloaded paper, finds its layout records and deletes each layout's unpacked folder on
 * the SD card, then deletes that record. The folder name is the md5-based zip file name without
 * its extension.
 */
package com.valvavan.thread;

import com.valvavan.db.LayoutDownloadDao;
import com.valvavan.db.bean.LayoutDownload;
import com.valvavan.db.bean.PaperDownload;
import com.valvavan.util.CommUtil;
import com.valvavan.util.File.FileUtil;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class DelDownloadPaperRunnable implements Runnable
{
  PaperDownload _paperDownload = null;

  public DelDownloadPaperRunnable(PaperDownload paperDownload)
  {
    _paperDownload = paperDownload;
  }

  @Override
  public void run()
  {
    try {
      Dao<LayoutDownload, Integer> layoutdownloadDao = LayoutDownloadDao.getDao();
      HashMap<String, Object> queryPDHM = new HashMap<String, Object>();
      queryPDHM.put("paperdownloadid", CommUtil.getStrVal(_paperDownload.getId()));
      List<LayoutDownload> downloadlayoutList = layoutdownloadDao.queryForFieldValues(queryPDHM);
      LayoutDownload downloadLayout;
      if (downloadlayoutList != null && downloadlayoutList.size() > 0) {
        for (int i = 0; i < downloadlayoutList.size(); i++) {
          downloadLayout = downloadlayoutList.get(i);
          String fileurl = downloadLayout.getZip();

          // 版面zip文件名
          String layoutFileNameStr = FileUtil.fileNameMd5(fileurl);
          // A name with no dot makes substring throw; the catch below then ends the loop and
          // leaves the later layouts untouched.
          String layoutFileNameWithoutSuffix = layoutFileNameStr.substring(0, layoutFileNameStr.lastIndexOf("."));
          File file = new File(FileUtil.sdCardPathZipStr + layoutFileNameWithoutSuffix);
          FileUtil.deleteAllFiles(file);
          // The record is removed only after its folder, so an exception from the file step leaves
          // the record in place.
          layoutdownloadDao.deleteById(downloadLayout.getId());
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
