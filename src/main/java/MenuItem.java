/**
 * Base menu entry that starts selectable and reports keys as unhandled unless a subclass overrides
 * onKey.
 */
public class MenuItem {

    public MenuItem(int id) {
        selectable = true;
        itemId = id;
    }

    public boolean onKey(int keyCode) {
        return false;
    }
    public int itemId;
    public boolean selectable;
}
