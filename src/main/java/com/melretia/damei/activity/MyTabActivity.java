/*
 * Declares an empty abstract base over TabActivity that adds no members of its own.
 */
package com.melretia.damei.activity;

import android.annotation.SuppressLint;
import android.app.TabActivity;

@SuppressLint("HandlerLeak")
public abstract class MyTabActivity extends TabActivity {
	
}
