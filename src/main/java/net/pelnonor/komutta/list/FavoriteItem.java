package net.pelnonor.komutta.list;

/**
 * Row of the favorites list. A HEADER row carries only a name and leaves itemId null, and click
 * handling uses that null to skip it.
 */
public class FavoriteItem {
	private Integer itemId;
	private String name;
	private RouteItemType type;

	public enum RouteItemType {
		HEADER, CONTENT
	}

	/**
	 * @return the itemId
	 */
	public Integer getItemId() {
		return itemId;
	}

	/**
	 * @param itemId the itemId to set
	 */
	public void setItemId(Integer itemId) {
		this.itemId = itemId;
	}

	public void setId(int id) {
		this.itemId = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(RouteItemType type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	/** The text a row shows: the section name of a HEADER, the favourite's name otherwise. */
	public String getTitle() {
		return name;
	}

	public RouteItemType getType() {
		return type;
	}

}
