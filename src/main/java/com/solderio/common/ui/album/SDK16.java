/*
 * Runs a Runnable on a view's message queue through View.post, not on the next animation frame.
 */
package com.solderio.common.ui.album;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16
{
	public static void postOnAnimation(View view, Runnable run)
	{
		view.post(run);
	}
}
