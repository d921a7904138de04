/*
 * Wraps an Image with its width and height cached as shorts. load clears the sprite, reads block
 * id through Resources, passes it to AppCanvas.prepareImageData and decodes it. When no image
 * results, load returns false and leaves the sprite with no image and zero size.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class Sprite
{
    public Image image;
    public short width;
    public short height;
    
    public Sprite()
    {
        destroy();
    }
    public void destroy()
    {
        image = null;
        width = height = 0;
    }
    public boolean load(int id, Object p)
    {
        destroy();
        byte[] data = Resources.readBlock(id);
        AppCanvas.prepareImageData(data);
        image = Resources.loadImage(id,data);
        if(image != null)
        {
            width = (short)image.getWidth();
            height = (short)image.getHeight();
            return true;
        }
        return false;
    }
    public int getWidth()
    {
        return width;
    }
    public int getHeight()
    {
        return height;
    }
}
