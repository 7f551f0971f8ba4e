/*
 * Timer task that, under the PuzzleScreen lock, eases two offsets back toward zero one frame at a
 * time. The scroll offset rises by 25 and the bar offset falls by 10, after which the busy,
 * leaving and transitioning flags are cleared.
 */
import java.util.TimerTask;

final class BounceTask extends TimerTask {

    BounceTask(PuzzleScreen owner) {
        fastStep = 25;
        slowStep = 10;
        this.owner = owner;
    }

    public final void run() {
        synchronized (owner) {
            while (PuzzleScreen.getScrollOffset(owner) < -fastStep
                    || PuzzleScreen.getBarOffset(owner) > slowStep) {
                if (PuzzleScreen.getScrollOffset(owner) < -fastStep) {
                    PuzzleScreen.addScrollOffset(owner, fastStep);
                }
                if (PuzzleScreen.getBarOffset(owner) > slowStep) {
                    PuzzleScreen.subBarOffset(owner, slowStep);
                }
                PuzzleScreen.sleepFrame(owner);
            }
            // Each loop stops within one step of zero, so both offsets are snapped to zero here.
            // For example, a scroll offset of -60 goes to -35 and then -10.
            PuzzleScreen.setBarOffset(owner, 0);
            PuzzleScreen.setScrollOffset(owner, 0);
            PuzzleScreen.sleepFrame(owner);
            PuzzleScreen.clearBusy(owner, false);
            PuzzleScreen.clearLeaving(owner, false);
            PuzzleScreen.clearTransitioning(owner, false);
        }
    }
    private int fastStep;
    private int slowStep;
    private final PuzzleScreen owner;
}
