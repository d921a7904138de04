/*
 * Holds four short values: an id, an x position, a width and a height.
 */
package unnamed;

public class ShortRect {

    short id;
    short xPos;
    short width;
    short height;

    public ShortRect(short id, short xPos,short width,short height){
        this.id=id;
        this.xPos=xPos;
        this.width=width;
        this.height=height;
    }
}
