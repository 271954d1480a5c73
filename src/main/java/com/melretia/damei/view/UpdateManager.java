/*
 * Shows a two-button alert offering a new version. The positive button opens the given URL through
 * an ACTION_VIEW intent, and the negative one only closes the dialog.
 */
package com.melretia.damei.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 版本更新提示
 */
public class UpdateManager {

	/** Offers version vname; 立即更新 hands url to the system, which downloads the package. */
	public static void dialog_update(final Context context, String vname, final String url) {
		new AlertDialog.Builder(context)
				.setTitle("版本更新")
				.setMessage("发现新版本 " + vname)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The URL goes to whichever app handles ACTION_VIEW for it; if none does,
						// startActivity throws ActivityNotFoundException.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}
}
