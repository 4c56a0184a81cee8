package app.tasks;

import java.util.concurrent.Executor;

/**
 * The executor a background task's steps run on (the tasks keep it as {@code host}).
 */
public interface TaskHost extends Executor {
}
