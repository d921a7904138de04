/*
 * Groups a Frame array with public width, height and count fields.
 */
package unnamed;

public class FrameSet
{
    public int width;
    public int height;
    public int count;
    Frame[] frames;
}
