import java.util.TimerTask;

final class SlideBackTask extends TimerTask {

    SlideBackTask(PuzzleScreen ms) {
        slider = ms;
        threshold = 10;
    }

    public final void run() {
        synchronized (slider) {
            slider.mode = 1;
            while (PuzzleScreen.getScreenHeight(slider) > threshold) {
                PuzzleScreen.subScreenHeight(slider, threshold);
                PuzzleScreen.sleepFrame(slider);
            }
            PuzzleScreen.setScreenHeight(slider, 0);
            slider.mode = 1;
            PuzzleScreen.sleepFrame(slider);
            PuzzleScreen.clearBusy(slider, false);
            PuzzleScreen.clearTransitioning(slider, false);
        }
    }
    private int threshold;
    private final PuzzleScreen slider;
}
