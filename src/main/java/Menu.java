/*
 * Moves a highlight through a tree of MenuItems and draws the list that holds it. current always
 * sits in its parent's children, so navigate finds its place with indexOf and moves to a sibling,
 * a first child or the parent. draw lists that parent's children.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A tree of MenuItems. current is the highlighted entry; the list on screen is its parent's
 * children, in the screen's right part.
 */
final class Menu {
    MenuItem root;
    MenuItem current;
    private GameScreen screen;

    Menu(GameScreen screen) {
        this.screen = screen;
        this.root = new MenuItem();
    }

    /** 0 moves the highlight down and 1 up, wrapping; 2 selects and returns the entry's action. */
    final int navigate(int direction) {
        Vector items = this.current.parent.children;
        int index = items.indexOf(this.current);
        if (direction == 0) {
            this.current = (MenuItem)items.elementAt((index + 1) % items.size());
        } else if (direction == 1) {
            // Adding size-1 rather than subtracting 1 keeps the index non-negative: with 5
            // entries, up from 0 gives (0+5-1)%5 = 4, the last.
            this.current = (MenuItem)items.elementAt((index + items.size() - 1) % items.size());
        } else if (direction == 2) {
            int action = this.current.action;
            if (action == 1) {
                // Opening needs the entry to have at least one child, and going back highlights
                // the entry that opened this list. Any other action leaves current unchanged and
                // is simply returned.
                this.current = (MenuItem)this.current.children.elementAt(0);
            } else if (action == -1) {
                this.current = this.current.parent;
            }
            return action;
        }
        return 0;
    }

    final void draw(Graphics graphics) {
        MenuItem list = this.current.parent;
        int height = this.screen.font.getHeight();
        int y = 13;
        // A list's own label, when set, is drawn as a heading above its entries; the root's label
        // is null.
        if (list.label != null && list.label.length() > 0) {
            graphics.setColor(this.screen.textColor);
            graphics.drawString(list.label, 94, y, Graphics.TOP | Graphics.HCENTER);
            y += height;
        }
        for (int i = 0; i < list.children.size(); ++i) {
            MenuItem item = (MenuItem)list.children.elementAt(i);
            if (item == this.current) {
                graphics.setColor(5308415);
            } else if (item.action == -2) {
                graphics.setColor(9020842);
            } else {
                graphics.setColor(this.screen.textColor);
            }
            graphics.drawString(item.label, 94, y, Graphics.TOP | Graphics.HCENTER);
            y += height;
        }
    }
}
