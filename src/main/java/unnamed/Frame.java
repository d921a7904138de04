package unnamed;

public class Frame {
    int frameX;
    int frameY;
    int frameWidth;
    int frameHeight;
    int frameDelay;
    FrameRef[] parts;
}
