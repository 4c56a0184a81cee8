package app.tasks;

/**
 * Shows one progress step of a {@link ProgressDialogController} on the main thread: the percent
 * on the bar and the "i / n" count; nothing once the controller is released.
 */
public final class ProgressUpdateRunnable implements Runnable {
    public final ProgressDialogController controller;
    public final int progress;
    public final String text;
    public final int kind;

    public ProgressUpdateRunnable(ProgressDialogController controller, int progress, String text, int kind) {
        this.controller = controller;
        this.progress = progress;
        this.text = text;
        this.kind = kind;
    }

    /**
     * Each view is checked on its own, so whichever view is still set gets updated even if the
     * other was released.
     */
    @Override
    public void run() {
        if (controller.progressBar != null) {
            controller.progressBar.setProgress(progress);
        }
        if (controller.countText != null) {
            controller.countText.setText(text);
        }
    }
}
