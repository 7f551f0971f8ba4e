/*
 * Timer task that animates a transition under the screen's lock. Each frame it lowers the scroll
 * offset by 25 until scroll plus anchor is 0 or below, and raises the bar offset by 10 until it
 * reaches the ram icon's height. It then snaps both values to their end points and clears the busy
 * and transitioning flags.
 */
import java.util.TimerTask;

final class ScrollTask extends TimerTask {
    private final PuzzleScreen owner;
    private int fastStep;
    private int slowStep;

    ScrollTask(PuzzleScreen owner) {
        this.owner = owner;
        fastStep = 25;
        slowStep = 10;
    }

    public final void run() {
        synchronized (owner) {
            while (PuzzleScreen.getScrollOffset(owner) + PuzzleScreen.getAnchorY(owner) > 0 || PuzzleScreen.getBarOffset(owner) < GameResources.ramIcon.getHeight()) {
                if (PuzzleScreen.getScrollOffset(owner) + PuzzleScreen.getAnchorY(owner) > 0) {
                    PuzzleScreen.subScrollOffset(owner, fastStep);
                }
                if (PuzzleScreen.getBarOffset(owner) < GameResources.ramIcon.getHeight()) {
                    PuzzleScreen.addBarOffset(owner, slowStep);
                }
                PuzzleScreen.sleepFrame(owner);
            }
            // The steps can overshoot, for example 60 goes to 35, 10 and -15, so both values are
            // set to their exact targets.
            PuzzleScreen.setScrollOffset(owner, -PuzzleScreen.getAnchorY(owner));
            PuzzleScreen.setBarOffset(owner, GameResources.ramIcon.getHeight());
            PuzzleScreen.sleepFrame(owner);
            PuzzleScreen.clearBusy(owner, false);
            PuzzleScreen.clearTransitioning(owner, false);
        }
    }
}
