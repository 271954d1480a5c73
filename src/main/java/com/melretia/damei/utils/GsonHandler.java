/*
 * Holds one lazily built Gson with default settings, shared by every caller.
 */
package com.melretia.damei.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHandler {
	private static Gson noExportGson;

	/**
	 * A Gson that reads and writes every field, whether or not it carries @Expose. Created on the
	 * first call and shared, as Gson is thread-safe.
	 */
	public static synchronized Gson getNoExportGson() {
		// Because the method is synchronized, two first callers can't each build an instance.
		if (noExportGson == null) {
			noExportGson = new GsonBuilder().create();
		}
		return noExportGson;
	}
}
