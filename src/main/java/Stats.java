/**
 * Grid cell, layer, pixel shift and animation counters; the board argument is unused.
 */
final class Stats {
    int cellX;
    int cellY;
    int layer;
    int shiftX;
    int shiftY;
    int direction = 1;
    int animation = 1;
    int walkStep = 6;
    public int frame;

    Stats(GameBoard board) {
    }
}
