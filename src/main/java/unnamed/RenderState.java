/*
 * Holds one entity's drawing state: its stage, level and frame, flags, and position and delta
 * rectangles, all created non-null by the constructor.
 */
package unnamed;

public class RenderState
{
    public NodeSet stage;
    public byte levelId;
    public byte layer;
    public int frame;
    public boolean moving;
    public boolean visible;
    public Rect pos;
    public Rect delta;
    
    final ViewController owner;
    

    public RenderState(ViewController owner)
    {
        this.owner = owner;
        stage = new NodeSet();
        pos = new Rect();
        delta = new Rect();
    }
}
