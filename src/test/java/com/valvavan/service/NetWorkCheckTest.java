/*
 * Runs NetWorkCheckService and NetWorkCheckIntentService under Robolectric, fakes connectivity
 * through the shadow ConnectivityManager, and reads what the services store under "networkstatus"
 * in SysApplication._appStatusHt. Where a new value is expected, the tests poll for it with
 * TestSupport.waitFor. Where they check that the value stays unchanged, they sleep for a fixed
 * time instead.
 */
package com.valvavan.service;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valvavan.TestSupport;
import com.valvavan.app.SysApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetWorkCheckTest {

  private final Application _app = RuntimeEnvironment.getApplication();

  // 服务（及 IntentService）：无网络存 -1 每秒再查；有网络存其类型，不再查
  @Test
  public void servicesStoreNetworkStatus() throws Exception {
    // Both service classes go through the same scenario, and setNetwork(-1) at the start of each
    // pass clears any network left by the previous one.
    for (Class<? extends Service> cls : List.of(NetWorkCheckService.class, NetWorkCheckIntentService.class)) {
      setNetwork(-1);
      Robolectric.buildService(cls).create().startCommand(0, 1);
      waitStatus(-1);
      setNetwork(TYPE_WIFI);
      waitStatus(TYPE_WIFI);
      setNetwork(TYPE_MOBILE);
      // 1.5 s is longer than the one-second recheck, so a loop still running would have stored
      // TYPE_MOBILE; the value staying TYPE_WIFI shows the checks stopped.
      Thread.sleep(1500);
      assertEquals(TYPE_WIFI, SysApplication._appStatusHt.get("networkstatus"));
    }
  }

  // 服务销毁后不再查
  @Test
  public void loopStopsWhenDestroyed() throws Exception {
    setNetwork(-1);
    ServiceController<NetWorkCheckService> service = Robolectric.buildService(NetWorkCheckService.class);
    service.create().startCommand(0, 1);
    waitStatus(-1);
    service.destroy();
    // The 2 s wait lets any recheck already scheduled before destroy() run out before the network
    // changes.
    Thread.sleep(2000);
    setNetwork(TYPE_WIFI);
    Thread.sleep(1500);
    assertEquals(-1, SysApplication._appStatusHt.get("networkstatus"));
  }

  // 网络广播：停掉再启动服务
  @Test
  public void broadcastRestartsService() {
    _app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    // Polling is needed because the broadcast reaches the receiver asynchronously; the stop is
    // then expected alongside the start.
    TestSupport.waitFor(() -> shadowOf(_app).peekNextStartedService() != null);
    ComponentName service = new ComponentName(_app, NetWorkCheckService.class);
    assertEquals(service, shadowOf(_app).getNextStoppedService().getComponent());
    assertEquals(service, shadowOf(_app).getNextStartedService().getComponent());
  }

  private static void waitStatus(int status) {
    TestSupport.waitFor(() -> Integer.valueOf(status).equals(SysApplication._appStatusHt.get("networkstatus")));
  }

  /** type 为 -1 时没有网络 */
  private void setNetwork(int type) {
    // No network is modelled as a null active NetworkInfo; otherwise the network is connected and
    // available, of the given type, with subtype 0.
    shadowOf(_app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
        : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
  }
}
