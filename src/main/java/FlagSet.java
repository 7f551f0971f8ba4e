/**
 * Four direction flags; reset clears them all and isAnySet reports whether any is true. The board
 * argument is unused.
 */
final class FlagSet {
    boolean up = false;
    boolean down = false;
    boolean left = false;
    boolean right = false;

    FlagSet(GameBoard gameBoard) {
    }

    public final void reset() {
        this.up = false;
        this.down = false;
        this.left = false;
        this.right = false;
    }

    final boolean isAnySet() {
        return this.up || this.down || this.left || this.right;
    }
}
