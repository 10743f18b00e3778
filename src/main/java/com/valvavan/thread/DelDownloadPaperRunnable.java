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
      List<LayoutDownload> downloadpaperList = layoutdownloadDao.queryForFieldValues(queryPDHM);
      LayoutDownload downloadPaper;
      if (downloadpaperList != null && downloadpaperList.size() > 0) {
        for (int i = 0; i < downloadpaperList.size(); i++) {
          downloadPaper = downloadpaperList.get(i);
          String fileurl = downloadPaper.getZip();

          // 版面zip文件名
          String layoutFileNameStr = FileUtil.fileNameMd5(fileurl);
          String layoutFileNameWithoutSuffix = layoutFileNameStr.substring(0, layoutFileNameStr.lastIndexOf("."));
          File file = new File(FileUtil.sdCardPathZipStr + layoutFileNameWithoutSuffix);
          FileUtil.deleteAllFiles(file);
          layoutdownloadDao.deleteById(downloadPaper.getId());
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
