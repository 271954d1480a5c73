/*
 * Sets up the ImageLoader singleton with in-memory and on-disk caching as its default options, so
 * every displayImage call without options of its own caches what it loads. The isInited check
 * skips init when the singleton was already set up earlier in the process.
 */
package com.melretia.damei;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Every screen shows its pictures through ImageLoader.getInstance(), which must be set up
		// once before the first screen opens. Pictures are kept in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options)
				.build();
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(config);
		}
	}
}
