/*
 * Timer task that slides the owner's bar offset up in steps of 10 until it reaches the ramIcon
 * height, then sets the owner's mode to the target and clears its busy and transitioning flags.
 */
import java.util.TimerTask;

final class AnimationTask extends TimerTask {
	private int step;
	private final PuzzleScreen owner;
    private int target;

    public AnimationTask(PuzzleScreen owner, int target) {
        this.owner = owner;
        this.step = 10;
        this.target = target;
    }

    @Override
    public final void run() {
        // The owner's lock is held for the whole slide, including the frame sleeps.
        synchronized (owner) {
            while (PuzzleScreen.getBarOffset(owner) < GameResources.ramIcon.getHeight()) {
                PuzzleScreen.addBarOffset(owner, step);
                PuzzleScreen.sleepFrame(owner);
            }
            // Clamps the overshoot, since steps of 10 can pass the height.
            PuzzleScreen.setBarOffset(owner, GameResources.ramIcon.getHeight());
            owner.mode = (byte) target;
            PuzzleScreen.sleepFrame(owner);
            PuzzleScreen.clearBusy(owner, false);
            PuzzleScreen.clearTransitioning(owner, false);
        }
    }
}
