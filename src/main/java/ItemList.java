/*
 * Ordered list of menu items whose selectedIndex stays at -1 until the first selectable item is
 * added.
 */
import java.util.Vector;

public final class ItemList
{
	public Vector items;
	public int listId;
	public boolean dirty;
	public int selectedIndex = -1;
	
	public ItemList() {
		items = new Vector(5);
	}

	public final void addItem(MenuItem item) {
		items.addElement(item);
		if (selectedIndex == -1 && item.selectable)
		    selectedIndex = items.size() - 1;
	}

	/**
	 * Matches on itemId alone, so a different object with the same id counts as present.
	 */
	public final boolean containsId(MenuItem item) {
		for (int i = 0; i < items.size(); i++)
		{
			MenuItem mi = (MenuItem)items.elementAt(i);
			if (mi.itemId == item.itemId)
				return true;
		}
		return false;
	}

}
