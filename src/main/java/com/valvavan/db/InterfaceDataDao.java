/*
 * Returns the InterfaceData ORMLite Dao via DataHelper on SysApplication._context; an SQLException
 * comes back as a RuntimeException.
 */
package com.valvavan.db;

import com.j256.ormlite.dao.Dao;
import com.valvavan.app.SysApplication;
import com.valvavan.db.bean.InterfaceData;

import java.sql.SQLException;

/**
 * 接口数据缓存表的Dao
 */
public class InterfaceDataDao {

	public static Dao<InterfaceData, Integer> getDao() {
		try {
			return DataHelper.getDataHelper(SysApplication._context).getDao(InterfaceData.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
