/*
 * Holds the request method codes, the server address prefix and one preset parameter map per
 * interface, which JsonUtil sends to the server. The prefix is read once from the urlPrefix system
 * property and falls back to the built-in default when that property is unset. The static block
 * gives each map an iname entry naming the interface, and a few maps get fixed extra entries. The
 * maps are public, static and shared, so a value put into one by any caller stays there for every
 * later request that uses it.
 */
package com.valvavan.json;

import java.util.HashMap;

public class JsonUrlParams {
	/**
	 * JsonUtil.getJsonData compares its mothod argument against this value only; any other number
	 * is sent as POST.
	 */
	public static int JSON_GET=0;            // 以get 的方式调用;
	public static int JSON_POST=1;           // 以post 的方式调用;
	
	public static String urlPrefix=System.getProperty("urlPrefix", "http://test2.newsapp.example/yydis/data?");//服务器地址前缀
	
	
	public static HashMap<String,String> weatherHm=new HashMap<String,String>();//天气预报URL;
	public static HashMap<String,String> bootcoverHm=new HashMap<String,String>();//启动页面URL;
	public static HashMap<String,String> paperListHm=new HashMap<String,String>();//报纸列表URL;
	public static HashMap<String,String> recommendListHm=new HashMap<String,String>();//推荐群信息URL;
	public static HashMap<String,String> layoutListHm=new HashMap<String,String>();//版面列表URL
	public static HashMap<String,String> wqListHm=new HashMap<String,String>();//往期列表URL
	public static HashMap<String,String> loginHm=new HashMap<String,String>();//用户登录URL;
	public static HashMap<String,String> registerHm=new HashMap<String,String>();//用户注册URL;
	public static HashMap<String,String> opinionHm=new HashMap<String,String>();//意见反馈URL;
	public static HashMap<String,String> versioninfoHm=new HashMap<String,String>();//版本信息URL;
	public static HashMap<String,String> serverinfoHm=new HashMap<String,String>();//服务信息URL;
	public static HashMap<String,String> adHm=new HashMap<String,String>();//广告信息URL;
	
	
	static {
		
		weatherHm.put("iname", "weatherinfo");
		
		bootcoverHm.put("iname", "bootpages");
		
		paperListHm.put("iname", "newspaperlist");
		
		recommendListHm.put("iname", "recommendlist");
		
		// The layout and back-issue lists also carry a fixed key entry, so it becomes part of the
		// string JsonUtil hashes into their cache stamp keys.
		layoutListHm.put("iname", "bmlist");
		layoutListHm.put("key", "rmrb");
		
		wqListHm.put("iname", "wqlist");
		wqListHm.put("key", "rmrb");			
		
		loginHm.put("iname", "login");
		
		registerHm.put("iname", "register");
		
		opinionHm.put("iname", "insertsopinion");
		
		versioninfoHm.put("iname", "versioninfo");
		// Version requests send this device type and version string unless a caller overwrites
		// these entries in the shared map.
		versioninfoHm.put("devicetype", "AndroidPad");
		versioninfoHm.put("version", "1.0.0");
		
		serverinfoHm.put("iname", "serverinfo");
		
		adHm.put("iname", "advertisementlist");
		
	}
	
	
	
	

}
