package unnamed;

/*
 * 
 * Represents an entity that holds the visual and logical states of a sprite.
 */
class SpriteSlot{

	/**
	 * Fixed at construction. Each slot gets its own Rect.
	 */
	final RoadScene owner;	
	Rect rect;
	int index;
	boolean visible;
	boolean active;
	byte animState;
	int timer;
	byte steerDirection;
	
	public SpriteSlot(RoadScene scene){
		this.owner = scene;
		this.rect = new Rect();
	}
	
}
