import java.util.TimerTask;

final class BounceTask extends TimerTask {

    BounceTask(PuzzleScreen ms) {
        maxOverscroll = 25;
        maxUnderscroll = 10;
        slider = ms;
    }

    public final void run() {
        synchronized (slider) {
            while (PuzzleScreen.getScrollOffset(slider) < -maxOverscroll
                    || PuzzleScreen.getScreenHeight(slider) > maxUnderscroll) {
                if (PuzzleScreen.getScrollOffset(slider) < -maxOverscroll) {
                    PuzzleScreen.addScrollOffset(slider, maxOverscroll);
                }
                if (PuzzleScreen.getScreenHeight(slider) > maxUnderscroll) {
                    PuzzleScreen.subScreenHeight(slider, maxUnderscroll);
                }
                PuzzleScreen.sleepFrame(slider);
            }
            PuzzleScreen.setScreenHeight(slider, 0);
            PuzzleScreen.setScrollOffset(slider, 0);
            PuzzleScreen.sleepFrame(slider);
            PuzzleScreen.clearBusy(slider, false);
            PuzzleScreen.clearLeaving(slider, false);
            PuzzleScreen.clearTransitioning(slider, false);
        }
    }
    private int maxOverscroll;
    private int maxUnderscroll;
    private final PuzzleScreen slider;
}
