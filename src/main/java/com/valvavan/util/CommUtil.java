/*
 * Static helpers shared across the app: null-tolerant conversion of any object to a String or int,
 * a digits-and-semicolons check that gates the int parse, a field-by-field copy of stored Collect
 * records into LayoutDetail objects, and a dump of the system memory info file to the verbose log.
 */
package com.valvavan.util;

import com.valvavan.bean.LayoutDetail;
import com.valvavan.db.bean.Collect;
import com.valvavan.log.SysLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CommUtil {

    public static final String TAG = "ECloudPhone";
    //true表示APP退出标志位
    public static boolean APP_EXITFLAG = false; //app退出标志位

    public static final String WEBSITE_BUNDLE = "website_bundle";
    public static final String READ_BUNDLE = "read_bundle";
    public static final String VERSION = "1.0.0";

    /**
     * 获取字符串格式的值信息
     */
    public static String getStrVal(Object in) {
        // A null input yields an empty string rather than null, so callers can compare or
        // concatenate without a null check.
        String retval = "";
        if (in != null) {
            retval = in.toString();
        }
        return retval;
    }

    /**
     * 获取int格式的值信息
     */
    public static int getIntVal(Object in, int defaultVal) {
        // The result starts as defaultVal and is replaced only by a successful parse; for example
        // getIntVal("-12", 0) gives -12, while getIntVal(null, 5) and getIntVal("1.5", 5) give 5
        // because the dot fails isNum.
        int retval = defaultVal;
        String strval = "";
        if (in != null) {
            strval = in.toString();
        }
        // isNum also accepts ";" and one "-", such as "1;2" or "-", which parseInt rejects with
        // NumberFormatException; it also accepts digit runs too long for an int. Those give defaultVal.
        if (isNum(strval)) {
            try {
                retval = Integer.parseInt(strval);
            } catch (NumberFormatException e) {
                retval = defaultVal;
            }
        }
        return retval;
    }

    /**
     * 数据合法性检查,只能为数字或者数字加;(可含一个负号)
     */
    public static boolean isNum(String strin) {
        boolean bRet = false;
        if (strin != null && !"".equals(strin.trim())) {
            // Deleting every digit and semicolon leaves only the other characters: "-3;4" leaves
            // "-" and passes, "a1" leaves "a" and fails; null or blank input fails before this
            // step.
            String workstr = strin.replaceAll("[0-9;]+", "");
            if (workstr.equals("") || "-".equals(workstr.trim())) {
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * 将数据库对象的对象清单转化为当前对象的清单
     */
    public static List<LayoutDetail> collectList2LayoutDetailList(List<Collect> in) {
        List<LayoutDetail> layoutDetailList = new ArrayList<LayoutDetail>();
        // Null or empty input gives a new empty list, never null; otherwise one LayoutDetail per
        // Collect, in the same order.
        if (in != null && in.size() > 0) {
            for (Collect collect : in) {
                LayoutDetail layoutDetail = new LayoutDetail();
                layoutDetail.setKeyid(collect.getKeyid());
                layoutDetail.setKeytype(collect.getKeytype());
                layoutDetail.setTitle(collect.getTitle());
                layoutDetail.setMd5(collect.getMd5());
                layoutDetail.setImg(collect.getImg());
                layoutDetail.setUrl(collect.getUrl());
                layoutDetail.setZip(collect.getZip());
                layoutDetail.setPretitle(collect.getPretitle());
                layoutDetailList.add(layoutDetail);
            }
        }
        return layoutDetailList;
    }

    /**
     * xml转json
     */
    public static void xml2Json(){

    }

    /**
     * json转xml
     */
    public static void json2Xml(){

    }

    public static void getTotalMemory() {
        String str1 = "/proc/meminfo";//系统内存信息文件
        String str2="";
        try {
            FileReader fr = new FileReader(str1);
            // Each line is logged verbosely through an 8 KB buffer; nothing is parsed or returned,
            // and an IOException is printed and swallowed.
            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
            while ((str2=localBufferedReader.readLine()) != null) {
                SysLog.v(str2);
            }
            localBufferedReader.close();
            fr.close();
         } catch (IOException e) {
                e.printStackTrace();
         }
    }
}
