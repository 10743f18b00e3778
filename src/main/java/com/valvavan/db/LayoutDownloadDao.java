/*
 * Gives the ORMLite Dao for LayoutDownload rows from the shared DataHelper and turns any
 * SQLException into an unchecked RuntimeException.
 */
package com.valvavan.db;

import com.j256.ormlite.dao.Dao;
import com.valvavan.app.SysApplication;
import com.valvavan.db.bean.LayoutDownload;

import java.sql.SQLException;

/**
 * 已下载版面表的Dao
 */
public class LayoutDownloadDao {

	public static Dao<LayoutDownload, Integer> getDao() {
		try {
			return DataHelper.getDataHelper(SysApplication._context).getDao(LayoutDownload.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
