/*
 * Stand-in for the weibo SDK's action listener (cn.sharesdk.framework.WeiboActionListener),
 * the callbacks of a sign-in or share: only the three the app implements.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface WeiboActionListener {

	void onComplete(AbstractWeibo weibo, int action, HashMap<String, Object> res);

	void onError(AbstractWeibo weibo, int action, Throwable t);

	void onCancel(AbstractWeibo weibo, int action);
}
