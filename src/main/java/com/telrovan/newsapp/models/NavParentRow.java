/*
 * One top-level navigation entry with a title, an icon and child rows. The child list is created
 * on the first addChild, so getChildren returns null until then, while getChildCount returns zero.
 */
package com.telrovan.newsapp.models;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class NavParentRow {
	private final String title;
	private final Drawable icon;
	private ArrayList<NavChildRow> children;

	public NavParentRow(String title, Drawable icon) {
		this.title = title;
		this.icon = icon;
	}

	public void addChild(NavChildRow child) {
		if (children == null) {
			children = new ArrayList<>();
		}

		children.add(child);
	}

	public int getChildCount() {
		return children == null ? 0 : children.size();
	}

	public ArrayList<NavChildRow> getChildren() {
		return children;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}
}
