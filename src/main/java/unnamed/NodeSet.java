/*
 * Loads sprite animation data from a resource and draws it. load reads a table of source
 * rectangles per image group and a list of nodes; each node is a list of frames whose parts point
 * into that table. loadImages supplies the Sprite images that parts select by imageIndex, so both
 * must be loaded before drawNode. drawNode walks a frame's parts and draws each image region
 * offset from the destination, optionally mirrored. getRect exposes a frame's stored box, and the
 * release methods drop the images and tables.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/*
 * NodeSet represents a container holding mapping between an object node and its frame.This class is used for sprite initialization
 */

public class NodeSet {

	byte groupCount;
	int nodeCount;
	/**
	 * images[k] is drawn for parts whose imageIndex is k, and frameTable[k] holds that image's
	 * source rectangles, indexed by a part's frameIndex.
	 */
	Sprite images[];
    ShortRect frameTable[][];
    public FrameSet nodes[];
    DataReader reader = new DataReader();
   
    Rect hitRect = new Rect(), boundsRect = new Rect();
        
    public NodeSet() {
	}
    
    //loads the images for a NodeSet.
    public void loadImages(int assetIds[]) {
        images = new Sprite[assetIds.length];
        for (int i = 0; i < assetIds.length; ++i) {
            images[i] = new Sprite();
            images[i].load(assetIds[i],null);
        }
    }

    //releases all the images belonging to a NodeSet.
    public void releaseImages() {
        // Destroys each loaded Sprite and drops the array; does nothing when images is null.
        byte i = 0;
        for (; images != null && i < images.length; ++i) {
            if (images[i] != null) {
                images[i].destroy();
                images[i] = null;
            }
        }
        if (images != null) {
            images = null;
        }
    }

    //releases all the nodes, clears memory. 
    public void releaseNodes() {
        // Frees the per-frame part arrays, then the nodes and the rectangle table, and sets
        // nodeCount to 0 so the span getters and getRect treat every index as out of range.
        int n = this.nodeCount;
        int nI = 0;
        if (this.nodes != null) {
            for (; nI < n; ++nI) {
                int i = this.nodes[nI].width;
                for (int c = 0; c < i; ++c) {
                    if (this.nodes[nI].frames[c].refs != null) {
                        this.nodes[nI].frames[c].refs = null;
                    }
                }
                this.nodes[nI].width = 0;

                if (this.nodes[nI].frames != null) {
                    this.nodes[nI].frames = null;
                }
            }

            this.nodes = null;
        }
        if(frameTable!=null){
			int elements = frameTable.length;
			for(int i = 0; i < elements; ++i) {
				if(frameTable[i]!=null) {
					frameTable[i] = null;
				}
			}
			frameTable = null;
		}
        this.nodeCount = 0;
        
    }

    //returns the count value of a node by index, or 0 if the index is out of range.
    public int getNodeSpanX(int nodeIndex) {
        // Returns the node's count value read from the file, which is separate from width, the
        // node's number of frames.
        int span = 0;
        if (nodeIndex < this.nodeCount && nodeIndex >= 0) {
            span = this.nodes[nodeIndex].count;
        }
        return span;
    }

    
    //returns the height of a node by index, or 0 if the index is out of range.
    public int getNodeSpanY(int nodeIndex) {
        int n = nodeIndex;
        int span = 0;
        if (n < this.nodeCount && n >= 0) {
            span = this.nodes[n].height;
        }
        return span;
    }
   
    //loads a NodeSet
    
    public void load(int id) {
    	// After Resources.getLength(id) the reads must follow this order: a byte group count; per
    	// group a short n and n >> 3 rectangles of four shorts each, stored in an n-slot array (n
    	// = 24 fills 3 of 24); a short node total; per node shorts width (frames), height and
    	// count; per frame shorts part count, width, height, x and y; per part shorts srcX, srcY
    	// and frameIndex, a boolean mirror and a byte imageIndex.
    	Resources.getLength(id);
    	groupCount = (byte)reader.readByte();
    	frameTable = new ShortRect[groupCount][];
    	for (int idx = 0; idx < groupCount; ++idx) {
    		short count = (short)reader.readShort();
    		frameTable[idx] = new ShortRect[count];
    		short frameData[] = new short[4];
    		for (int i = 0; i < count >> 3; ++i) {
    			for (int it = 0; it < 4; ++it) {
    				frameData[it] = (short)reader.readShort();
    			}
    			frameTable[idx][i] = new ShortRect(frameData[0], frameData[1], frameData[2], frameData[3]);
    		}
    	}
        short total = (short) (reader.readShort());
        
        nodeCount = total;
        nodes = new FrameSet[total];
        for (int m = 0; m < total; m++) {        	
        	short width = (short) (reader.readShort());
        	short height = (short) (reader.readShort());
        	short count = (short) (reader.readShort());
            
            nodes[m] = new FrameSet();
            nodes[m].width = width;
            nodes[m].height = height;
            nodes[m].count = count;
            Frame refs[] = new Frame[width];
            nodes[m].frames = refs;
            for (int i = 0; i < width; ++i) {         	
            	short refCnt = (short) (reader.readShort()) ;
            	short width1 = (short) (reader.readShort());
            	short height1 = (short) (reader.readShort());
            	short x1 = (short) (reader.readShort());
            	short y1 = (short) (reader.readShort());
                FrameRef refs1[] = new FrameRef[refCnt];
                nodes[m].frames[i] = new Frame();
                nodes[m].frames[i].refCount = refCnt;
                nodes[m].frames[i].width = width1;
                nodes[m].frames[i].height = height1;
                nodes[m].frames[i].x = x1;
                nodes[m].frames[i].y = y1;
                nodes[m].frames[i].refs = refs1;
                for (int z = 0; z < refCnt; ++z) {
                    Frame cell = nodes[m].frames[i];
                    FrameRef ref = new FrameRef();                                    	                
                    ref.srcX = (short) (reader.readShort());
                    ref.srcY =	(short) (reader.readShort());
                    ref.frameIndex =  (short) (reader.readShort());
                    ref.mirror =  reader.readBoolean();
                    ref.imageIndex =  (byte)reader.readByte();
                    cell.refs[z] = ref;
                }                
            }
        }        
    }

    /*
     * 
     * renders a node with specified index at the given destination position,
     * does conditional mirroring and passes the alpha value on.
     */
    public void drawNode(Graphics g, Renderer r, boolean mirror, int nodeIndex, int frameIndex, int destX, int destY, int alpha) {
        int i, Imageindex, x, y, Width, mirrorOffset = 0, Height, frameIdx, k;
        i = Imageindex = x = y = Width = mirrorOffset = Height = frameIdx = k = 0;
        int nodeIdx = nodeIndex;
        int frameIdx_ = frameIndex;
        
        if (this.nodes == null) {
            return;
        }
        // Draws nothing when nodes is null, nodeIndex is negative or frameIndex is not below the
        // node's frame count.
        if (nodeIdx >= 0 && frameIdx_ < this.nodes[nodeIdx].width) {
            int refs = nodes[nodeIdx].frames[frameIdx_].refCount;
            for (i = 0; i < refs; ++i) {
                Frame cell = this.nodes[nodeIdx].frames[frameIdx_];
                x = cell.refs[i].srcX;
                y = cell.refs[i].srcY;
                frameIdx = cell.refs[i].frameIndex;
                Imageindex = cell.refs[i].imageIndex;
                int cellWidth = cell.width;
                // The rectangle's id is passed as source x and its xPos as source y, while width
                // and height size the region.
                Width = this.frameTable[Imageindex][frameIdx].width;
                Height = this.frameTable[Imageindex][frameIdx].height;
                k = this.frameTable[Imageindex][frameIdx].xPos;
                y = destY + y;
                boolean m = mirror;
                if (mirror) {
                    // Mirroring reflects the part inside the frame cell: cell width 40, srcX 5,
                    // part width 10 and destX 100 give x = 100 + (40 - 5 - 10) = 125 instead of
                    // 105.
                    x = destX + (cellWidth - x - Width);
                    mirrorOffset = this.frameTable[Imageindex][frameIdx].id;
                } else {
                    x = destX + x;
                    mirrorOffset = this.frameTable[Imageindex][frameIdx].id;
                }
                // A part's own mirror flag inverts the requested mirroring, so a flagged part in a
                // mirrored draw comes out unmirrored.
                if (cell.refs[i].mirror) {
                    m = !mirror;
                }
                drawPart(g, r,images[0 + Imageindex], m, x, y, mirrorOffset, k, Width, Height, alpha);
            }
        }
    }

   
    //render a partial image selected by source rectangle parameters.
    
    public void drawPart(Graphics g, Renderer r, Sprite t, boolean m, int x, int y, int frameX, int frameY, int width, int height, int alpha) {

        // Transform 2 is the MIDP Sprite.TRANS_MIRROR value, a horizontal flip; 0 draws the region
        // as it is.
        if (!m) {
            r.drawSprite(g, t, x, y, frameX, frameY, width, height, 0, alpha);
        } else if (m) {
            r.drawSprite(g, t, x, y, frameX, frameY, width, height, 2, alpha);
        }

    }
    
    /**
     * Copies the frame's stored x, y, width and height into the shared hitRect and returns it; for
     * an out-of-range node or frame it returns hitRect holding the previous result, and the next
     * call overwrites what earlier callers received.
     */
    public Rect getRect(int nodeIdx, int frame) {
        int n = nodeIdx;
        int f = frame;        
        if (n >= 0 && n < nodeCount && f < nodes[n].width && f >= 0) {        	
            this.hitRect.x = nodes[n].frames[f].x;
            this.hitRect.y = nodes[n].frames[f].y;
            this.hitRect.width = nodes[n].frames[f].width;
            this.hitRect.height = nodes[n].frames[f].height;
        }
        return hitRect;
    }
}
