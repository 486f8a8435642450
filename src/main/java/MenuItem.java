import java.util.Vector;

/**
 * One menu entry. Action 1 opens the children, -1 goes back, -2 can't be chosen; Menu.navigate
 * hands every action back to GameScreen.
 */
final class MenuItem {
    String label;
    int action;
    MenuItem parent;
    Vector children = new Vector();

    /**
     * Appends an entry. parent is set so Menu can find the list the entry belongs to.
     */
    final void add(int action, String label) {
        MenuItem item = new MenuItem();
        item.action = action;
        item.label = label;
        item.parent = this;
        this.children.addElement(item);
    }
}
