// Stand-in for the popup menu library's OptionMenu: one titled menu entry.
package me.kareluo.ui;

public class OptionMenu {
	private final String title;

	public OptionMenu(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
