package unnamed;

/**
 * Cursor or pointer object
 */
class Pointer {

    /* Pointer location */
    int posX,  posY;
    /**
     * The owner is fixed at construction and ties the pointer to its screen.
     */
    final GameScreen owner;

    Pointer(GameScreen view) {
        owner = view;
    }
}
