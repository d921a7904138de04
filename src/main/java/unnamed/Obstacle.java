/*
 * Obstacle of a RoadScene with an active flag, a type and a Rect made by the constructor.
 */
package unnamed;

class Obstacle {
    final RoadScene owner;
    Rect rect;

    boolean active;
    int type;

    public Obstacle(RoadScene owner) {
        this.owner = owner;
        this.rect = new Rect();
    }
}
