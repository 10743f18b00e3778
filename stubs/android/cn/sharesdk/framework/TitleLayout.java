/*
 * Stand-in for the weibo SDK's title bar of the authorization page (cn.sharesdk.framework.TitleLayout):
 * a plain horizontal bar that an AuthorizeAdapter may clear and fill.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.widget.LinearLayout;

public class TitleLayout extends LinearLayout {

	public TitleLayout(Context context) {
		super(context);
	}
}
