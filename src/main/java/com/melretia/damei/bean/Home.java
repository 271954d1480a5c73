/*
 * Groups four lists: banners, pictures, videos and articles. The fields are read-only, and each
 * getter returns the held list itself, not a copy.
 */
package com.melretia.damei.bean;

import java.util.List;

public class Home {
	private List<Banner> banner;
	private List<Picture> picture;
	private List<Video> video;
	private List<Article> article;

	public List<Banner> getBanner() {
		return banner;
	}

	public List<Picture> getPicture() {
		return picture;
	}

	public List<Video> getVideo() {
		return video;
	}

	public List<Article> getArticle() {
		return article;
	}
}
