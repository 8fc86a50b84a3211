/*
 * A process-wide inactivity timer: restartTimer closes any inactivity dialog and schedules
 * dismissTask after timeout milliseconds. When the task fires with a context set and enabled
 * false, it shows a dialog whose button closes it and restarts the timer; with enabled true it
 * only restarts. A timeout of zero or less schedules nothing.
 */
package com.torlelor.uconnectmobile.toolbox;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;

public class DialogTimeoutManager {
	private static DialogTimeoutManager instance = new DialogTimeoutManager();
	private Context context;
	/**
	 * Built during static initialization, so it uses the looper of the thread that first loads the
	 * class.
	 */
	private Handler handler = new Handler();
	private long timeout;
	private Dialog dialog;
	private boolean enabled;

	private Runnable dismissTask = new Runnable() {

		@Override
		public void run() {
			if (context != null) {
				if (!getEnabled()) {
					dialog = AppDialogs.showInactivityDialog(context,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dismissDialog();
									restartTimer();
								}
							});
					dialog.show();
				} else {
					dismissDialog();
					restartTimer();
				}
			}
		}
	};

	public static DialogTimeoutManager getInstance() {
		return instance;
	}

	private void dismissDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	public void restartTimer() {
		dismissDialog();
		handler.removeCallbacks(dismissTask);
		if (timeout > 0)
			handler.postDelayed(dismissTask, timeout);
	}

	public void setContext(Context context) {
		if (context == null) {
			dismissDialog();
		}

		this.context = context;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
		restartTimer();
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
