/*
 * Returns the ORMLite Dao for Collect rows through the shared DataHelper, wrapping any
 * SQLException in a RuntimeException.
 */
package com.valvavan.db;

import com.j256.ormlite.dao.Dao;
import com.valvavan.app.SysApplication;
import com.valvavan.db.bean.Collect;

import java.sql.SQLException;

/**
 * 收藏表的Dao
 */
public class CollectDao {

	public static Dao<Collect, Integer> getDao() {
		try {
			return DataHelper.getDataHelper(SysApplication._context).getDao(Collect.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
