/*
 * Immutable holder for a popup list entry: an item id, an icon id and a display title, all set
 * once in the constructor.
 */
package ru.quavilio.simplepdfreader.model;

public class PopupListItem {

	private final int iconId;
	private final int id;
	private final String title;

	public PopupListItem(int id, int iconId, String title) {
		this.iconId = iconId;
		this.id = id;
		this.title = title;
	}

	public int getIconId() {
		return iconId;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
