/*
 * Downloads every layout zip of one newspaper issue and keeps its progress and status in the
 * PaperDownload row and in the shared SysApplication tables, under an md5 key of title, stampkey
 * and journals. run reloads the row, takes the layout list from the cached ifdatastr JSON or
 * fetches and caches it, and sets status DOWNLOADSTATUS2 before walking the layouts. A layout
 * already stored with a matching md5 is counted and skipped. Otherwise its zip is downloaded, its
 * LayoutDownload record saved and progress recomputed. The shared flag for the key can halt the
 * loop between layouts, and the finally block settles the final status.
 */
package com.valvavan.thread;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvavan.app.SysApplication;
import com.valvavan.bean.LayoutDetail;
import com.valvavan.bean.LayoutList;
import com.valvavan.db.LayoutDownloadDao;
import com.valvavan.db.PaperDownloadDao;
import com.valvavan.db.bean.LayoutDownload;
import com.valvavan.db.bean.PaperDownload;
import com.valvavan.db.bean.SelectPaper;
import com.valvavan.json.JsonUrlParams;
import com.valvavan.json.JsonUtil;
import com.valvavan.log.SysLog;
import com.valvavan.util.CommUtil;
import com.valvavan.util.File.FileUtil;
import com.valvavan.util.MD5;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.util.HashMap;
import java.util.List;

public class PaperDownloadRunnable implements Runnable
{
  SelectPaper _selectPaper = null;
  PaperDownload _paperDownload = null;

  public PaperDownloadRunnable(SelectPaper selectPaper, PaperDownload paperDownload)
  {
    _selectPaper = selectPaper;
    _paperDownload = paperDownload;
  }

  @Override
  public void run()
  {
    // Checked once before any database work; on exit nothing is written and the row keeps its
    // status.
    if (CommUtil.APP_EXITFLAG) {
      return;
    }
    LayoutList layoutList = new LayoutList();
    Dao<PaperDownload, Integer> paperdownloadDao = PaperDownloadDao.getDao();
    Dao<LayoutDownload, Integer> layoutDownloadDao = LayoutDownloadDao.getDao();
    UpdateBuilder<PaperDownload, Integer> downloadPaperBuilder = paperdownloadDao.updateBuilder();

    boolean downloadFailFlag = false; // 是否下载失败标识 true：失败 false：没有失败
    boolean downloadSuccessFlag = false; // 下载结束标志 true：结束 false：未结束
    // Counts layouts skipped because an identical copy was already stored; the finally block
    // treats the issue as complete when this reaches the list size.
    int downloadNum = 0;// 下载数量
    // Computed from the passed object before the try, so the finally block still has a key if the
    // reload below throws; it is recomputed after the reload in case those fields changed.
    String keyMd5 = MD5.getMd5((_paperDownload.getTitle() + _paperDownload.getStampkey() + _paperDownload
        .getJournals()).getBytes());
    try {
      _paperDownload = paperdownloadDao.queryForId(_paperDownload.getId());
      keyMd5 = MD5.getMd5((_paperDownload.getTitle() + _paperDownload.getStampkey() + _paperDownload.getJournals())
          .getBytes());
      Gson gson = new Gson();
      layoutList = gson.fromJson(_paperDownload.getIfdatastr(), new TypeToken<LayoutList>() {
      }.getType());
      // A non-empty cached list is reused; otherwise the list is fetched for this issue and
      // queued, with its md5, for the same update that sets the status.
      if (layoutList == null || layoutList.getList().size() <= 0) {
        // 参数复制一份: 几个下载线程同时取各自的版面列表, 且取的是本行这一期
        HashMap<String, String> layoutListHm = JsonUtil.copyParams(JsonUrlParams.layoutListHm);
        layoutListHm.put("key", _paperDownload.getStampkey());
        layoutListHm.put("qk", _paperDownload.getJournals());
        layoutList = JsonUtil.getLayoutListJsonData(layoutListHm, JsonUrlParams.JSON_GET, true);
        downloadPaperBuilder.updateColumnValue("md5", layoutList.getMd5());
        downloadPaperBuilder.updateColumnValue("ifdatastr", gson.toJson(layoutList));
      }
      downloadPaperBuilder.updateColumnValue(PaperDownload.STATUS, PaperDownload.DOWNLOADSTATUS2);
      downloadPaperBuilder.where().idEq(_paperDownload.getId());
      // One update writes the status plus any queued list columns, and the row is then reloaded.
      downloadPaperBuilder.update();
      _paperDownload = paperdownloadDao.queryForId(_paperDownload.getId());
      for (int i = 0; i < layoutList.getList().size(); i++) {
        LayoutDetail layout = layoutList.getList().get(i);
        Object object = SysApplication._downloadFlagHt.get(keyMd5);
        // The loop goes on only while the shared flag for this key is 1 or 2, so other code can
        // halt the download between layouts by changing or removing the flag; a zip already in
        // progress is not interrupted. For example, a flag of 3 breaks straight to the finally
        // block.
        if (CommUtil.APP_EXITFLAG
            || (object == null || ((Integer) object != 2) && ((Integer) object != 1))) {
          break;
        }
        // 已经下载过的，跳过
        HashMap<String, Object> findHM = new HashMap<String, Object>();
        findHM.put("keyid", layout.getKeyid());
        findHM.put("keytype", layout.getKeytype());
        // The lookup uses only keyid and keytype, so a stored record from any issue with the same
        // pair counts as existing.
        List<LayoutDownload> downloadlayoutList = layoutDownloadDao.queryForFieldValues(findHM);
        if (downloadlayoutList != null && downloadlayoutList.size() > 0) {
          LayoutDownload downloadLayout = downloadlayoutList.get(0);
          // An equal md5 means the stored copy is current: it is counted, but no progress is
          // written.
          if (downloadLayout.getMd5() != null && downloadLayout.getMd5().equals(layout.getMd5())) {
            downloadNum++;
          } else {
            String fileurl = layout.getZip();

            // 版面zip文件名
            String layoutFileNameStr = FileUtil.fileNameMd5(fileurl);
            if (FileUtil.downloadZip(fileurl, layoutFileNameStr, FileUtil.sdCardPathZipStr, FileUtil.WRITE_REPLACE)) {
              downloadLayout = new LayoutDownload();
              // Reusing the first match's id makes createOrUpdate overwrite that row, which also
              // moves it to this issue through paperdownloadid.
              downloadLayout.setId(downloadlayoutList.get(0).getId()); // 更新已有的记录
              downloadLayout.setPaperdownloadid(_paperDownload.getId());
              downloadLayout.setKeyid(layout.getKeyid());
              downloadLayout.setKeytype(layout.getKeytype());
              downloadLayout.setImg(layout.getImg());
              downloadLayout.setMd5(layout.getMd5());
              downloadLayout.setZip(layout.getZip());
              downloadLayout.setTitle(layout.getTitle());
              downloadLayout.setStatus(0);
              layoutDownloadDao.createOrUpdate(downloadLayout);
              HashMap<String, Object> findHM2 = new HashMap<String, Object>();
              findHM2.put("paperdownloadid", _paperDownload.getId());
              // Progress is the number of records tied to this issue over the layout count, so
              // records saved in earlier runs also count.
              downloadlayoutList = layoutDownloadDao.queryForFieldValues(findHM2);
              if (downloadlayoutList != null) {
                int downloadedNum = downloadlayoutList.size();
                int layoutListNum = layoutList.getList().size();
                // Example: 3 records of 8 layouts give 37.5, which is cut to "37"; 8 of 8 give
                // 100.0, which is stored as "100" with status DOWNLOADSTATUS4.
                double percent = downloadedNum * 100.0 / layoutListNum;
                String progress = String.valueOf(percent);
                UpdateBuilder<PaperDownload, Integer> downloadPaperBuilder2 = paperdownloadDao.updateBuilder();
                if (percent >= 100) {
                  progress = "100";
                  downloadPaperBuilder2.updateColumnValue(PaperDownload.STATUS, PaperDownload.DOWNLOADSTATUS4);
                  downloadSuccessFlag = true;
                  SysApplication._downloadFlagHt.put(keyMd5, PaperDownload.DOWNLOADSTATUS4);
                } else {
                  // Double's string form always has a dot, so this keeps just the integer part;
                  // for example, "50.0" becomes "50".
                  progress = progress.substring(0, progress.indexOf("."));
                }
                downloadPaperBuilder2.updateColumnValue("progress", progress);
                downloadPaperBuilder2.where().eq("id", _paperDownload.getId());
                downloadPaperBuilder2.update();
                SysApplication._downloadProgressHt.put(keyMd5, progress);
              }
            } else {
              SysLog.v(layout.getTitle() + ":下载失败");
              // A failed zip does not stop the loop; it only keeps the finally block out of its
              // success branch.
              downloadFailFlag = true;

            }
          }

        } else {

          // No record is stored for this pair, so the zip is downloaded and a new record is built
          // without an id.
          String fileurl = layout.getZip();

          // 版面zip文件名
          String layoutFileNameStr = FileUtil.fileNameMd5(fileurl);
          if (FileUtil.downloadZip(fileurl, layoutFileNameStr, FileUtil.sdCardPathZipStr, FileUtil.WRITE_REPLACE)) {
            LayoutDownload downloadLayout = new LayoutDownload();
            downloadLayout.setPaperdownloadid(_paperDownload.getId());
            downloadLayout.setKeyid(layout.getKeyid());
            downloadLayout.setKeytype(layout.getKeytype());
            downloadLayout.setImg(layout.getImg());
            downloadLayout.setMd5(layout.getMd5());
            downloadLayout.setZip(layout.getZip());
            downloadLayout.setTitle(layout.getTitle());
            downloadLayout.setStatus(0);
            layoutDownloadDao.createOrUpdate(downloadLayout);
            HashMap<String, Object> findHM2 = new HashMap<String, Object>();
            findHM2.put("paperdownloadid", _paperDownload.getId());
            downloadlayoutList = layoutDownloadDao.queryForFieldValues(findHM2);
            if (downloadlayoutList != null) {
              int downloadedNum = downloadlayoutList.size();
              int layoutListNum = layoutList.getList().size();
              double percent = downloadedNum * 100.0 / layoutListNum;
              String progress = String.valueOf(percent);
              UpdateBuilder<PaperDownload, Integer> downloadPaperBuilder2 = paperdownloadDao.updateBuilder();
              if (percent >= 100) {
                progress = "100";
                downloadPaperBuilder2.updateColumnValue(PaperDownload.STATUS, PaperDownload.DOWNLOADSTATUS4);
                downloadSuccessFlag = true;
                SysApplication._downloadFlagHt.put(keyMd5, PaperDownload.DOWNLOADSTATUS4);
              } else {
                progress = progress.substring(0, progress.indexOf("."));
              }
              downloadPaperBuilder2.updateColumnValue("progress", progress);
              downloadPaperBuilder2.where().eq("id", _paperDownload.getId());
              downloadPaperBuilder2.update();
              SysApplication._downloadProgressHt.put(keyMd5, progress);
            }
          } else {
            SysLog.v(layout.getTitle() + ":下载失败");
            downloadFailFlag = true;

          }
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        // A fresh builder, so the columns queued before the loop are not written again.
        downloadPaperBuilder = paperdownloadDao.updateBuilder();
        // The issue also counts as finished when every layout was skipped as already current,
        // since those skips write no progress.
        if (layoutList != null && layoutList.getList().size() > 0 && downloadNum >= layoutList.getList().size()) {
          downloadSuccessFlag = true;
        }
        if (downloadSuccessFlag && !downloadFailFlag) {
          String progress = "100";
          SysApplication._downloadProgressHt.put(keyMd5, progress);
          SysApplication._downloadFlagHt.put(keyMd5, PaperDownload.DOWNLOADSTATUS4);
          downloadPaperBuilder.updateColumnValue("progress", progress);
          downloadPaperBuilder.updateColumnValue(PaperDownload.STATUS, PaperDownload.DOWNLOADSTATUS4);
        } else {
          SysLog.v(_paperDownload.getTitle() + ":下载停止");
          // The stored progress can already read 100, for example when the last record landed
          // before a later layout failed, and that case keeps status DOWNLOADSTATUS4 rather than
          // DOWNLOADSTATUS3.
          PaperDownload tmpPaperDownload = paperdownloadDao.queryForId(_paperDownload.getId());
          String proStr = "";
          if (tmpPaperDownload != null) {
            proStr = tmpPaperDownload.getProgress();
          }
          if ("100".equals(proStr)) {
            downloadPaperBuilder.updateColumnValue(PaperDownload.STATUS, PaperDownload.DOWNLOADSTATUS4);
            SysApplication._downloadFlagHt.put(keyMd5, PaperDownload.DOWNLOADSTATUS4);
          } else {
            downloadPaperBuilder.updateColumnValue(PaperDownload.STATUS, PaperDownload.DOWNLOADSTATUS3);
            SysApplication._downloadFlagHt.put(keyMd5, PaperDownload.DOWNLOADSTATUS3);
          }
        }
        downloadPaperBuilder.where().eq("id", _paperDownload.getId());
        // The update is written in both branches; any exception here is only printed, so the row
        // may keep DOWNLOADSTATUS2.
        downloadPaperBuilder.update();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
