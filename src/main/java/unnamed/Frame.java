/*
 * Record of a rectangle, a refCount and an array of FrameRef entries.
 */
package unnamed;

public class Frame {
    int x;
    int y;
    int width;
    int height;
    int refCount;
    FrameRef[] refs;
}
