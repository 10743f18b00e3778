/*
 * Gives the ORMLite Dao for SelectPaper rows via the shared DataHelper, wrapping any SQLException
 * in an unchecked RuntimeException.
 */
package com.valvavan.db;

import com.j256.ormlite.dao.Dao;
import com.valvavan.app.SysApplication;
import com.valvavan.db.bean.SelectPaper;

import java.sql.SQLException;

/**
 * 已选报刊表的Dao
 */
public class SelectPaperDao {

	public static Dao<SelectPaper, Integer> getDao() {
		try {
			return DataHelper.getDataHelper(SysApplication._context).getDao(SelectPaper.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
