/*
 * Loads a stage for a set of levels, then moves and draws entities through their RenderState. load
 * must run before the other methods, because they read context.stage. release frees the stage's
 * images and nodes and clears the reference.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Manager class for game entities
 */
public class ViewController
{
    RenderState context;
    

    public void release()
    {
        if (context.stage != null)
        {
            context.stage.releaseImages();
            context.stage.releaseNodes();
            context.stage = null;
        }
    }
    
    public void load(int levels, int[] elements)
    {
        // The new RenderState always creates a stage, so the levels are loaded first and then the
        // images for the given elements.
        context = new RenderState(this);
        if (context.stage != null)
        {
            context.stage.load(levels);
            context.stage.loadImages(elements);
        }
    }


    public void resetState(RenderState obj)
    {
        if (obj.pos != null)
            obj.pos = null;
        if (obj.delta != null)
            obj.delta = null;
        if (obj != null)
            obj = null;
    }
    
    public void computeDelta(RenderState obj)
    {
        obj.delta = obj.stage.getRect(obj.levelId, obj.frame);
    }
    
    public int getPosX(RenderState obj)
    {
        return obj.pos.x;
    }
    
    public int getPosY(RenderState obj)
    {
        return obj.pos.y;
    }
    
    public int getFrameX(byte levelId, int frame)
    {
        int g = 0;
            return context.stage.nodes[levelId].frames[frame].width;
    }
    
    public int getFrameY(byte levelId, int frame)
    {
        int g = 0;
            return context.stage.nodes[levelId].frames[frame].height;
    }

    public void applyDelta(RenderState obj)
    {
        // Moves the position by the delta and sizes it to the current frame, so computeDelta
        // should set delta first. For example, a position of (10,5) with a delta of (2,-1) becomes
        // (12,4).
        obj.pos.x += obj.delta.x;
        obj.pos.y += obj.delta.y;
        obj.pos.width = context.stage.nodes[obj.levelId].frames[obj.frame].width;
        obj.pos.height = context.stage.nodes[obj.levelId].frames[obj.frame].height;
    }

    public void paintEntity(Graphics g, int buffer, RenderState obj)
    {
        int x = getPosX(obj);
        int y = getPosY(obj);
        
        context.stage.drawNode(g,Config2.painter,false,obj.levelId, obj.frame, x, y, buffer);
    }
}
