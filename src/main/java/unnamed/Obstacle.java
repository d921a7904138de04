package unnamed;

class Obstacle {
    final RoadScene owner;
    Rect buffer;

    boolean active;
    int type;

    public Obstacle(RoadScene owner) {
        this.owner = owner;
        this.buffer = new Rect();
    }
}
