/*
 * Returns the UserSetting ORMLite Dao from DataHelper on SysApplication._context; an SQLException
 * surfaces as a RuntimeException.
 */
package com.valvavan.db;

import com.j256.ormlite.dao.Dao;
import com.valvavan.app.SysApplication;
import com.valvavan.db.bean.UserSetting;

import java.sql.SQLException;

/**
 * 用户设置表的Dao
 */
public class UserSettingDao {

	public static Dao<UserSetting, Integer> getDao() {
		try {
			return DataHelper.getDataHelper(SysApplication._context).getDao(UserSetting.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
