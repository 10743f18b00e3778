/*
 * Sends messages to the Android log at info, error or verbose level under one fixed tag.
 */
package com.valvavan.log;

import android.util.Log;

public class SysLog
{
  public static void i(String log)
  {
    Log.i("ECloudPhone", log);
  }

  public static void e(String log)
  {
    Log.e("ECloudPhone", log);
  }

  public static void v(String log)
  {
    Log.v("ECloudPhone", log);
  }
}
