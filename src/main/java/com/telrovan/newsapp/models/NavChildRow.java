package com.telrovan.newsapp.models;

/**
 * A category under the drawer's categories row.
 */
public class NavChildRow {
	private final String title;
	private final String slug;

	public NavChildRow(String title, String slug) {
		this.title = title;
		this.slug = slug;
	}

	public String getTitle() {
		return title;
	}

	public String getSlug() {
		return slug;
	}
}
