/*
 * Polls the network state on a separate thread about once a second, storing each reading in the
 * shared app status table under "networkstatus", until a reading of zero or more is seen.
 */
package com.valvavan.service;

import android.app.IntentService;
import android.content.Intent;

import com.valvavan.app.SysApplication;
import com.valvavan.util.net.NetUtil;

public class NetWorkCheckIntentService extends IntentService
{
  private boolean _runflag = true;

  public NetWorkCheckIntentService()
  {
    super("newworkcheck");
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    new Thread(new NetWorkCheckRunnable()).start();
  }

  class NetWorkCheckRunnable implements Runnable
  {
    @Override
    public void run()
    {
      while (_runflag) {
        int networkflag = NetUtil.getNetworkInfo(NetWorkCheckIntentService.this);
        // A negative reading keeps the loop polling; a non-negative one ends it, but that reading
        // is still stored first.
        if (networkflag >= 0) {
          _runflag = false;
        }
        SysApplication._appStatusHt.put("networkstatus", networkflag);
        synchronized (this) {
          try {
            this.wait(1000);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

}
