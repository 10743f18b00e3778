/*
 * Restarts NetWorkCheckService on every broadcast this receiver gets.
 */
package com.valvavan.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvavan.service.NetWorkCheckService;

/**
 * 网络连接状态监听，通过状态切换，来启动监听服务
 * */
public class NetWorkCheckBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 每次监听到系统网络状态改变时都重新启动服务
		context.stopService(new Intent(context, NetWorkCheckService.class));
		// Stopping first means a running, unbound service is torn down and started anew instead of
		// only getting another start request.
		context.startService(new Intent(context, NetWorkCheckService.class));
	}
}
