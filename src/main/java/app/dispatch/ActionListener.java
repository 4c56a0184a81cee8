package app.dispatch;

/**
 * Holds what a list adapter's rows report to: the kind of owner and the owner itself.
 */
public final class ActionListener {
    public final int kind;
    /**
     * Holders must cast target to the type that matches kind.
     */
    public final Object target;

    public ActionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
