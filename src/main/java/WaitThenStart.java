/**
 * Holding the screen's monitor, it waits in 70 ms steps, which releases the lock, until the screen
 * is no longer busy. Then, if a restart was requested and the board is idle, it marks the board
 * busy before starting it on a new thread, so the board is not started twice.
 */
final class WaitThenStart implements Runnable {
    private final PuzzleScreen owner;
    private boolean restart = false;

    public WaitThenStart(PuzzleScreen owner, boolean restart) {
        this.owner = owner;
        this.restart = restart;
    }

    public final void run() {
        synchronized (owner) {
            while (PuzzleScreen.isBusy(owner)) {
                try {
                    owner.wait(70L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (this.restart && !owner.board.busy) {
                owner.board.busy = true;
                new Thread(owner.board).start();
            }
        }
    }
}
