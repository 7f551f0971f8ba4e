/*
 * Timer task that animates the owning PuzzleScreen's vertical door offset while holding that
 * screen's lock, so its other synchronized work waits until the animation ends. When advance is
 * set, it raises the offset toward doorClosedY, stops the screen's timer and moves play on to the
 * next level. Otherwise it lowers the offset until the menu door is off screen and clears the
 * intro flag.
 */
import java.util.TimerTask;

final class AdvanceTask extends TimerTask {

    public AdvanceTask(PuzzleScreen owner, boolean advance) {
        this.owner = owner;
        this.advance = advance;
    }

    public final void run() {
        synchronized (owner) {
            if (advance) {
                while (PuzzleScreen.getOffsetY(owner) < owner.doorClosedY - owner.doorStep) {
                    PuzzleScreen.addOffsetY(owner, owner.doorStep);
                    PuzzleScreen.sleepFrame(owner);
                }
                owner.mode = 3;
                // The loop stops up to one step short, so the offset is snapped here. For example,
                // doorClosedY 100 with step 30 from 0 ends the loop at 90, then this sets 100.
                PuzzleScreen.setOffsetY(owner, owner.doorClosedY);
                PuzzleScreen.sleepFrame(owner);
                owner.timer.cancel();
                owner.timer = null;
                // On the last index of levelFiles, the level, board and save are all left
                // unchanged.
                if (SaveManager.getLevel() == ResourceNames.levelFiles.length - 1) {
                    return;
                } else {
                    SaveManager.setLevel(SaveManager.getLevel() + 1);
                    owner.board.clearMoves();
                    owner.board.restartLevel();
                    SaveManager.save();
                    PuzzleScreen.markRepaint(owner, true);
                }
            } else {
                while (PuzzleScreen.getOffsetY(owner) > -GameResources.menuDoor.getHeight()) {
                    PuzzleScreen.subOffsetY(owner, owner.doorStep);
                    PuzzleScreen.sleepFrame(owner);
                }
                PuzzleScreen.clearShowIntro(owner, false);
                owner.timer.cancel();
                owner.timer = null;
            }
        }
    }
    private final PuzzleScreen owner;
    private boolean advance;
}
