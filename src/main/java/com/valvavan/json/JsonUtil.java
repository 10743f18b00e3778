/*
 * Fetches JSON text from the server at JsonUrlParams.urlPrefix and turns it into bean objects with
 * Gson, always parsing the response as a JSON array. Every typed getter goes through getJsonData,
 * and the single-object getters keep only the first array element. The paper, layout and
 * back-issue getters can also use a local InterfaceData table as a cache. The plain parameters are
 * hashed into a stamp key, and the stored md5 is sent on a copy of the parameters. The server's
 * md5flag then decides whether the cached text is reused or the new response is parsed and stored.
 */
package com.valvavan.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvavan.bean.Advertisementlist;
import com.valvavan.bean.BootCoverDetail;
import com.valvavan.bean.LayoutList;
import com.valvavan.bean.PaperList;
import com.valvavan.bean.VersionInfo;
import com.valvavan.bean.WeatherInfo;
import com.valvavan.bean.WqList;
import com.valvavan.db.InterfaceDataDao;
import com.valvavan.db.bean.InterfaceData;
import com.valvavan.util.CommUtil;
import com.valvavan.util.MD5;
import com.valvavan.util.net.NetUtil;
import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonUtil {

	

		
		/**
		 * 获取json数据
		 * @param hm  URL请求hashmap
		 * @param mothod  get : 0;post : 1;
		 * @return jsonStr
		 */
		public static String getJsonData(HashMap hm,int mothod) {
			
			 String jsonStr=""; //json输出字符串
			
		   // Only an exact match with JSON_GET uses GET; 1 or any other number falls through to
		   // POST.
		   if (mothod==JsonUrlParams.JSON_GET) {//get 方式
			   jsonStr=NetUtil.getHtmlHttpGet(JsonUrlParams.urlPrefix, hm);
		   }else {//post 方式
			   jsonStr=NetUtil.getHtmlHttpPost(JsonUrlParams.urlPrefix, hm);
		   }
			return jsonStr;
		}
		
		/**
		 * 将参数组装为字符串，目的是为了获取md5值。
		 * @param params
		 * @return
		 */
		public static String getStrFromParams(HashMap<String,String> params) {
			// Builds the prefix followed by key=value pairs joined by &, in the HashMap's
			// iteration order; {iname=bmlist, key=rmrb} gives the prefix plus
			// iname=bmlist&key=rmrb. Here the result is only hashed, so values are not
			// URL-encoded.
			String urlStr=JsonUrlParams.urlPrefix;
			StringBuilder urlSb=new StringBuilder(urlStr);			
			if (params!=null) {
				for (String key:params.keySet()) {
					String value=params.get(key);
					urlSb.append(key).append("=").append(value).append("&");
				}
				urlStr=urlSb.toString();
				// Drops the single trailing & left by the loop; an empty map appends nothing, and
				// the default prefix ends with ?, so nothing is cut.
				if (urlStr.lastIndexOf("&")==(urlStr.length()-1)) {
					urlStr=urlStr.substring(0,urlStr.length()-1);
				}				
				return urlStr;
			}else {
				return urlStr;
			}		
	}
	
		
		/**
		 * 得到预报信息对象;
		 * @param hm 请求URL参数hashmap
		 * @param mothod  get : 0;post : 1;
		 * @return
		 */
		public static WeatherInfo getWeatherJsonData(HashMap<String,String> hm,int mothod) {
			
			WeatherInfo  obj=null;
			List<WeatherInfo> list;
			String gsonStr="";
			gsonStr=getJsonData(hm, mothod);
			Gson gson=new Gson();
			// Only the first element of the parsed array is returned; null comes back when the
			// response is empty or the array holds no elements.
			if(!"".equals(CommUtil.getStrVal(gsonStr))){
	
				  
				list = gson.fromJson(
					gsonStr,
					new TypeToken<List<WeatherInfo>>() {
					}.getType());
				if (list!=null&&list.size()>0) {
					obj=list.get(0);
			}
	
			}
			
	
			return obj;
		}
		
		
		
		/**
		 * 得到版本对象;
		 * @param hm 请求URL参数hashmap
		 * @param mothod  get : 0;post : 1;
		 * @return
		 */
		public static VersionInfo getVersionInfoJsonData(HashMap<String,String> hm,int mothod) {
			
			VersionInfo  obj=null;
			List<VersionInfo> list;
			String gsonStr="";
			gsonStr=getJsonData(hm, mothod);
			Gson gson=new Gson();
			// Same pattern as the weather getter: null when nothing usable arrives, otherwise the
			// first array element.
			if(!"".equals(CommUtil.getStrVal(gsonStr))){
	
				  
				list = gson.fromJson(
					gsonStr,
					new TypeToken<List<VersionInfo>>() {
					}.getType());
				if (list!=null&&list.size()>0) {
					obj=list.get(0);
			}
	
			}
			
	
			return obj;
		}
		
		
		
		/**
		 * 得到启动页面信息;
		 * @param hm  URL请求hashmap
		 * @param mothod  get : 0;post : 1;
		 * @return list
		 */
		public static List<BootCoverDetail> getBootCoverJsonData(HashMap<String,String> hm,int mothod) {
			
			
			// Starts as an empty list, so an empty response returns an empty list; a non-empty
			// response returns the whole parsed array.
			List list= new ArrayList<BootCoverDetail>();//启动页面列表
			String gsonStr="";
			gsonStr=getJsonData(hm, mothod);//得到启动页面的json
			Gson gson=new Gson();
			if(!"".equals(CommUtil.getStrVal(gsonStr))){
				
				list = gson.fromJson(gsonStr,  new TypeToken<List<BootCoverDetail>>() {
				}.getType());
			
			}
			

				return list;
		}
		
		
		
		
		  /**
		   * 获取广告详情对象
		   * @param hm 请求URL参数hashmap
		   * @param mothod  get : 0;post : 1;
		   * @return  obj 广告详情对象
		   */
		   public static Advertisementlist getAdvertisementlistJsonData(HashMap<String,String> hm,int mothod) {
				
			   String gsonStr="";
				gsonStr=getJsonData(hm, mothod);
				// Unlike the weather and version getters, this returns a new, empty
				// Advertisementlist instead of null when the response is empty or has no elements.
				Advertisementlist obj=new Advertisementlist();
				List<Advertisementlist> advertisementsObj= new ArrayList<Advertisementlist>();//广告列表
				Gson gson=new Gson();
				if(!"".equals(CommUtil.getStrVal(gsonStr))){
					advertisementsObj =  gson.fromJson(gsonStr,
	            		 new TypeToken<List<Advertisementlist>>() {
	                     }.getType());
	        	if (advertisementsObj!=null&&advertisementsObj.size()>0) {
	        		obj=advertisementsObj.get(0);
	            	}
				}
				return obj;
			}	
		   
			
			
			

		   /**
		    * 获取报纸列表对象
		    * @param hm  URL请求hashmap
		    * @param mothod  get : 0;post : 1;
		    * @param md5flag 将md5标记为生效值，md5的值来源于数据表的ifdata列表中
		    * @return obj 返回報纸列表对象，若json数据中没有newspaperlist则返回空对象
		    */
		   public static PaperList getPaperListJsonData(HashMap<String,String> hm,int mothod,boolean md5flag) {
			   // This empty PaperList is what comes back when no data arrives, or when an
			   // exception is caught before any assignment.
			   PaperList obj=new PaperList();
			   Gson gson=new Gson();
			   try {
				  String gsonStr="";
				  
				  if (md5flag) {
					  // The stamp key is the MD5 of the parameters without md5, so the same
					  // request finds the same cached row each time; hashing after md5 was added
					  // would change the key whenever the stored md5 changed.
					  String ifdataStampkey=MD5.getMd5(getStrFromParams(hm).getBytes());
					  HashMap<String,String> tmpMap=copyParams(hm);//拷贝一份参数，省得修改原来的参数信息。
					  // When no row has this stamp key, a fresh InterfaceData comes back, so the
					  // md5 sent is CommUtil.getStrVal of its unset md5, and the row is inserted
					  // later by createOrUpdate.
					  InterfaceData ifData = getIfDataByStampkey(ifdataStampkey);					 
					  tmpMap.put("md5", CommUtil.getStrVal(ifData.getMd5()));//添加为新的参数
					  gsonStr=getJsonData(tmpMap, mothod);
					  
					  // An empty response falls back to the cached text, and the final parse below
					  // turns that text into the result.
					  if("".equals(CommUtil.getStrVal(gsonStr))){
						  gsonStr=ifData.getDatastr();
					  }else{
						  List<PaperList> gsonList = gson.fromJson(
									CommUtil.getStrVal(gsonStr),
									new TypeToken<List<PaperList>>() {
									}.getType());
							if (gsonList!=null&&gsonList.size()>0) {
								 obj=gsonList.get(0);
							}
							
							if ("true".equals(obj.getMd5flag())) {//md5没有变化时,使用数据库中的数据
								// If the server reports no change but no text was ever cached, the
								// fresh response stays in gsonStr and is parsed below instead.
								if(ifData.getDatastr()!=null){
									gsonStr=ifData.getDatastr();
								}
								
							}else{
								//向数据库写值
								ifData.setStampkey(ifdataStampkey);
								// Stores the fresh response with its stamp key and the md5 the
								// server reported, so the next call sends that md5 and can get an
								// unchanged answer.
								ifData.setDatastr(gsonStr);
								Dao<InterfaceData, Integer> dao = InterfaceDataDao.getDao();
								ifData.setKeyid(obj.getKeyid());
								ifData.setKeytype(obj.getKeyid());
								ifData.setMd5(obj.getMd5());					
								// createOrUpdate inserts the new object, or updates in place a row
								// that getIfDataByStampkey read, because that row keeps its id.
								dao.createOrUpdate(ifData);
							}
					  
						
					  }
				}else {
					gsonStr=getJsonData(hm, mothod);
				 }
				  
				  // Both paths end here: gsonStr holds either the fresh response or the cached
				  // text, and its first element becomes the result, replacing any object parsed
				  // above.
				  if(!"".equals(CommUtil.getStrVal(gsonStr))){
						List<PaperList> gsonList = gson.fromJson(gsonStr,
								new TypeToken<List<PaperList>>() {
								}.getType());
						if (gsonList!=null&&gsonList.size()>0) {
							obj=gsonList.get(0);
						}	 
					    }
				
			} catch (Exception e) {
				// Any exception thrown in the block is only printed; the caller gets the object as
				// it stood, possibly the empty default.
				e.printStackTrace();
			}
			
			
			return obj;
		}
		
		
		   /**
		    * 获取版面列表对象
		    * @param hm 请求URL参数hashmap
		    * @param mothod  get : 0;post : 1;
		    * @param md5flag 将md5标记为生效值，md5的值来源于数据表的ifdata列表中
		    * @return obj 返回版面列表对象，若json数据中没有bmlist则返回空对象
		    */
	     public static LayoutList getLayoutListJsonData(HashMap<String,String> hm,int mothod,boolean md5flag) {
		   // Same cache flow as getPaperListJsonData, applied to LayoutList; the fixed key entry
		   // in layoutListHm is part of the hashed parameters.
		   LayoutList obj=new LayoutList();
		   Gson gson=new Gson();
		   try {
			  String gsonStr="";
			  
			  if (md5flag) {
				  String ifdataStampkey=MD5.getMd5(getStrFromParams(hm).getBytes());
				  HashMap<String,String> tmpMap=copyParams(hm);
				  InterfaceData ifData = getIfDataByStampkey(ifdataStampkey);
				  
				  tmpMap.put("md5", CommUtil.getStrVal(ifData.getMd5()));
				  gsonStr=getJsonData(tmpMap, mothod);
				  
				  if("".equals(CommUtil.getStrVal(gsonStr))){
					  gsonStr=ifData.getDatastr();
				  }else{
					  List<LayoutList> gsonList = gson.fromJson(
								CommUtil.getStrVal(gsonStr),
								new TypeToken<List<LayoutList>>() {
								}.getType());
						if (gsonList!=null&&gsonList.size()>0) {
							 obj=gsonList.get(0);
						}
						
						// Only an md5flag of exactly "true" means the content matches the md5 that
						// was sent; then the cached text is reused and nothing is written.
						if ("true".equals(obj.getMd5flag())) {
							if(ifData.getDatastr()!=null){
								gsonStr=ifData.getDatastr();
							}
							
						}else{
							//向数据库写值
							ifData.setStampkey(ifdataStampkey);
							ifData.setDatastr(gsonStr);
							Dao<InterfaceData, Integer> dao = InterfaceDataDao.getDao();
							ifData.setKeyid(obj.getKeyid());
							ifData.setKeytype(obj.getKeyid());
							ifData.setMd5(obj.getMd5());					
							dao.createOrUpdate(ifData);
						}
				  
					
				  }
			}else {
				// Without md5flag the cache is neither read nor written, and the response is
				// parsed as it arrives.
				gsonStr=getJsonData(hm, mothod);
			 }
			  
			  if(!"".equals(CommUtil.getStrVal(gsonStr))){
					List<LayoutList> gsonList = gson.fromJson(gsonStr,
							new TypeToken<List<LayoutList>>() {
							}.getType());
					if (gsonList!=null&&gsonList.size()>0) {
						obj=gsonList.get(0);
					}	 
				    }
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return obj;
	}
	   
	   
	        /**
	         * 获取往期列表对象;
	         * @param hm 请求URL参数hashmap
	         * @param mothod  get : 0;post : 1;
	         * @param md5flag 将md5标记为生效值，md5的值来源于数据表的ifdata列表中
	         * @return obj 返回往期列表对象，若json数据中没有wqlist则返回空对象
	         */
		     public static WqList getWqListJsonData(HashMap<String,String> hm,int mothod,boolean md5flag) {
			   // Same cache flow again, for WqList; each of the three cached getters gets its own
			   // stamp key because their iname values differ.
			   WqList obj=new WqList();
			   Gson gson=new Gson();
			   try {
				  String gsonStr="";
				  
				  if (md5flag) {
					  String ifdataStampkey=MD5.getMd5(getStrFromParams(hm).getBytes());
					  HashMap<String,String> tmpMap=copyParams(hm);
					  InterfaceData ifData = getIfDataByStampkey(ifdataStampkey);
					  
					  tmpMap.put("md5", CommUtil.getStrVal(ifData.getMd5()));
					  gsonStr=getJsonData(tmpMap, mothod);
					  
					  // An empty response leaves the cached back-issue text, if any, for the parse
					  // at the end.
					  if("".equals(CommUtil.getStrVal(gsonStr))){
						  gsonStr=ifData.getDatastr();
					  }else{
						  List<WqList> gsonList = gson.fromJson(
									CommUtil.getStrVal(gsonStr),
									new TypeToken<List<WqList>>() {
									}.getType());
							if (gsonList!=null&&gsonList.size()>0) {
								 obj=gsonList.get(0);
							}
							
							if ("true".equals(obj.getMd5flag())) {
								if(ifData.getDatastr()!=null){
									gsonStr=ifData.getDatastr();
								}
								
							}else{
								//向数据库写值
								ifData.setStampkey(ifdataStampkey);
								ifData.setDatastr(gsonStr);
								Dao<InterfaceData, Integer> dao = InterfaceDataDao.getDao();
								ifData.setKeyid(obj.getKeyid());
								ifData.setKeytype(obj.getKeyid());
								ifData.setMd5(obj.getMd5());					
								dao.createOrUpdate(ifData);
							}
					  
						
					  }
				}else {
					gsonStr=getJsonData(hm, mothod);
				 }
				  
				  if(!"".equals(CommUtil.getStrVal(gsonStr))){
						List<WqList> gsonList = gson.fromJson(gsonStr,
								new TypeToken<List<WqList>>() {
								}.getType());
						if (gsonList!=null&&gsonList.size()>0) {
							obj=gsonList.get(0);
						}	 
					    }
				
				
			} catch (Exception e) {
				// Exceptions are printed, and the default or last assigned WqList is returned.
				e.printStackTrace();
			}
			
			
			return obj;
		}		
		
		
		
	   
	   /**
	    * 为了对做MD5的转化动作，不对原参数对象作出改变，拷贝一份
	    * 原因：原参数对象在多次URL访问的时候还是需要的。
	    * @param params
	    * @return
	    */
	   public static HashMap<String,String> copyParams(HashMap<String,String> params) {
		   // A shallow copy: keys and String values are shared, but putting md5 into the copy
		   // leaves the caller's map unchanged, which often is one of the shared JsonUrlParams
		   // maps. A null map throws a NullPointerException here, which the calling getters catch.
		   HashMap<String,String> tmpMap=new HashMap<String,String>();
		   for (String key:params.keySet()) {
				String value=params.get(key);
				tmpMap.put(key,value);
			}
		   return tmpMap; 
	   }
	   
	   
	   /**
	    * Looks up rows whose stampkey column equals the given key and returns the first one. With
	    * no match, or on a database exception, it returns a new, empty InterfaceData rather than
	    * null, so callers can read its md5 and datastr without a null check.
	    */
	   public static InterfaceData getIfDataByStampkey(String ifdataStampkey) {
		   InterfaceData ifData =new InterfaceData();;
		try {
			  
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("stampkey", ifdataStampkey);
				Dao<InterfaceData, Integer> dao = InterfaceDataDao.getDao();
				List<InterfaceData> itdataList = dao.queryForFieldValues(map);
				if (itdataList != null && itdataList.size() > 0) {
					ifData = itdataList.get(0);
				}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ifData;
	}

}
