/*
 * Pairs an int type with a long id in public mutable fields.
 */
package it.evnetor.android.aicexpo.model;

public class SearchedItem {
	
	public int type;
	public long id;
	
	public SearchedItem() {
		super();
	}

	public SearchedItem(int type, long id) {
		this.type = type;
		this.id = id;
	}

}
