package unnamed;

/**
 * Class for storing Rectangle parameters.
 *
 */
public class Rect {

    /**
     * This is a plain mutable holder; setBounds overwrites all four fields without checking, so
     * negative sizes are kept.
     */
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;

    /**
     * Sets the bounds for the Rectangle
     *
     * @param x x cord of Rectangle
     * @param y y cord of Rectangle
     * @param width Width of rectangle
     * @param height Height of Rectangle
     */
    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }


}
