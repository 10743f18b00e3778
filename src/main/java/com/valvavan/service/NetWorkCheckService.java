/*
 * Started service that polls the network state on a worker thread and stores each reading under
 * "networkstatus" in the shared status table once a second, until a non-negative reading arrives
 * or the service is destroyed.
 */
package com.valvavan.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.valvavan.app.SysApplication;
import com.valvavan.util.net.NetUtil;

public class NetWorkCheckService extends Service
{
  private Context _context;
  /**
   * volatile so that the worker thread sees the false written by onDestroy and leaves its loop.
   */
  private volatile boolean _runflag;

  @Override
  public IBinder onBind(Intent intent)
  {
    return null;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
  }

  @Override
  public void onDestroy()
  {
    _runflag = false;
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    _context = getApplicationContext();
    // Each start command resets the flag and launches another worker, so repeated starts run
    // pollers side by side.
    _runflag = true;
    new Thread(new NetWorkCheckRunnable()).start();
    return super.onStartCommand(intent, flags, startId);
  }

  class NetWorkCheckRunnable implements Runnable
  {
    @Override
    public void run()
    {
      while (_runflag) {
        int networkflag = NetUtil.getNetworkInfo(_context);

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
