/*
 * Returns the BootCover ORMLite Dao from DataHelper for SysApplication._context, and rethrows any
 * SQLException as an unchecked RuntimeException.
 */
package com.valvavan.db;

import com.j256.ormlite.dao.Dao;
import com.valvavan.app.SysApplication;
import com.valvavan.db.bean.BootCover;

import java.sql.SQLException;

/**
 * 启动封面表的Dao
 */
public class BootCoverDao {

	public static Dao<BootCover, Integer> getDao() {
		try {
			return DataHelper.getDataHelper(SysApplication._context).getDao(BootCover.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
