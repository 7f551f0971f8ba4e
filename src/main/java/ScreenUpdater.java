/**
 * Runnable that calls showIntro on the given PuzzleScreen.
 */
final class ScreenUpdater implements Runnable {
	private final PuzzleScreen screen;

    ScreenUpdater(PuzzleScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        screen.showIntro();
    }
}
