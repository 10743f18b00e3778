/*
 * Returns the PaperDownload ORMLite Dao from DataHelper for SysApplication._context, and rethrows
 * any SQLException as a RuntimeException.
 */
package com.valvavan.db;

import com.j256.ormlite.dao.Dao;
import com.valvavan.app.SysApplication;
import com.valvavan.db.bean.PaperDownload;

import java.sql.SQLException;

/**
 * 报刊下载表的Dao
 */
public class PaperDownloadDao {

	public static Dao<PaperDownload, Integer> getDao() {
		try {
			return DataHelper.getDataHelper(SysApplication._context).getDao(PaperDownload.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
