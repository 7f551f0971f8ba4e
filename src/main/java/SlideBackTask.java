/*
 * Timer task that, under the PuzzleScreen lock, sets mode 1 and lowers the bar offset by 10 per
 * frame until it is within 10 of zero. It then snaps the offset to zero and clears the busy and
 * transitioning flags.
 */
import java.util.TimerTask;

final class SlideBackTask extends TimerTask {

    SlideBackTask(PuzzleScreen owner) {
        this.owner = owner;
        step = 10;
    }

    public final void run() {
        synchronized (owner) {
            owner.mode = 1;
            while (PuzzleScreen.getBarOffset(owner) > step) {
                PuzzleScreen.subBarOffset(owner, step);
                PuzzleScreen.sleepFrame(owner);
            }
            PuzzleScreen.setBarOffset(owner, 0);
            owner.mode = 1;
            PuzzleScreen.sleepFrame(owner);
            PuzzleScreen.clearBusy(owner, false);
            PuzzleScreen.clearTransitioning(owner, false);
        }
    }
    private int step;
    private final PuzzleScreen owner;
}
