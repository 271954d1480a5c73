/*
 * Keeps at most one loading dialog through a static field. Each progressDialog call first
 * dismisses the previous dialog, and cancleProgress dismisses the current one and forgets it. The
 * field keeps the dialog, and through it its context, until cancleProgress runs.
 */
package com.melretia.damei.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import com.melretia.damei.R;

/**
 * 加载进度框，全局只保留一个
 */
public class MyProgressDialog {

	private static Dialog dialog;

	public static void progressDialog(Context context) {
		cancleProgress();
		// A tab's activity has no window token of its own: its dialogs go on the tab host.
		if (context instanceof Activity && ((Activity) context).getParent() != null) {
			context = ((Activity) context).getParent();
		}
		// A finishing activity can no longer show a window, so no dialog is created for it.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		dialog = new Dialog(context, R.style.my_dialog1);
		dialog.setContentView(R.layout.loading_process_dialog_icon);
		// Back cancels the dialog, but a touch outside it does not.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		// Touches outside the small box still reach the screen below.
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.show();
	}

	public static void cancleProgress() {
		if (dialog != null) {
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
				// its activity's window is already gone
			}
			// Cleared even when dismiss threw, so the next call starts from nothing.
			dialog = null;
		}
	}
}
