final class Stats {
    int cursorX;
    int cursorY;
    int speed;
    int itemWidth;
    int itemHeight;
    int scaleX = 1;
    int scaleY = 1;
    int maxDepth = 6;
    public int color;

    Stats(GameBoard board) {
    }
}
