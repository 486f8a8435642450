import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Util {
    /**
     * A black image width pixels wide and one line of GameScreen's font tall, with value drawn
     * right-aligned in the text colour, or "--" when value is negative (no ammo limit).
     */
    static final Image numberImage(int width, int value) {
        // The height comes from the font, so the image is one line tall at whatever size the
        // device gives SIZE_SMALL.
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Image image = Image.createImage(width, font.getHeight());
        Graphics graphics = image.getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, font.getHeight());
        graphics.setFont(font);
        graphics.setColor(16243109);
        // Anchored at x = width with RIGHT, so the last digit meets the image's right edge.
        graphics.drawString(value < 0 ? "--" : String.valueOf(value), width, 0,
            Graphics.TOP | Graphics.RIGHT);
        return image;
    }
}
