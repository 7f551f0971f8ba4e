/**
 * Callback type whose single method, openMenu, asks an implementer to open a menu.
 */
interface BoardListener {
    void openMenu();
}
