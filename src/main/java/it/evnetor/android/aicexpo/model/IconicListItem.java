package it.evnetor.android.aicexpo.model;

/**
 * A list row: the id of what it shows, a title, a detail line and an icon resource.
 */
public class IconicListItem {

	private long id;
	private String title;
	private String description;
	private int icon;

	public IconicListItem(long id, String title, String detail, int icon) {
		this.id = id;
		this.title = title;
		this.description = detail;
		this.icon = icon;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getIcon() {
		return icon;
	}
}
