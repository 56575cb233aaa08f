// Stand-in for the Umeng update SDK, not served (an update service): it checks for nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void update(Context context) {}
}
