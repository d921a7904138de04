/*
 * One drawn part of a frame, filled by NodeSet.load and read by drawNode.
 */
package unnamed;

public class FrameRef {

	int srcX;
    int srcY;
    int frameIndex;
    boolean mirror;
    byte imageIndex;
}
