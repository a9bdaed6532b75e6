package work.impl;

import java.util.concurrent.Executor;

/**
 * Nothing is queued or caught, so exceptions from the command reach the caller of execute.
 */
public final class InlineExecutor implements Executor {

    public final int kind;

    @Override
    public void execute(Runnable command) {
        // Every kind runs the task directly on the calling thread.
        switch (kind) {
            case 0:
                command.run();
                return;
            default:
                command.run();
                return;
        }
    }

    public InlineExecutor(int kind) {
        this.kind = kind;
    }
}
