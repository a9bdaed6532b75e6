/*
 * Runs submitted tasks one at a time, in submission order, on a delegate executor. execute()
 * queues each command wrapped in a Task and starts it only when nothing is active. Each Task,
 * after its command finishes or throws, schedules the next queued task under the shared lock, so
 * the delegate never holds more than one task from this queue at a time.
 */
package work.impl;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class SerialExecutor implements Executor {

    public final Executor delegate;
    public final ArrayDeque<Task> tasks;
    public Runnable active;
    public final Object lock;

    public SerialExecutor(ExecutorService executor) {
        delegate = executor;
        tasks = new ArrayDeque<Task>();
        lock = new Object();
    }

    public void scheduleNext() {
        // An empty queue leaves active null, which lets the next execute() start its task at once.
        active = tasks.poll();
        if (active != null) {
            delegate.execute(active);
        }
    }

    @Override
    public void execute(Runnable command) {
        synchronized (lock) {
            tasks.add(new Task(this, command));
            if (active == null) {
                scheduleNext();
            }
        }
    }

    public static final class Task implements Runnable {
        public final SerialExecutor owner;
        public final Runnable delegate;

        public Task(SerialExecutor owner, Runnable delegate) {
            this.owner = owner;
            this.delegate = delegate;
        }

        @Override
        public void run() {
            try {
                delegate.run();
            } finally {
                synchronized (owner.lock) {
                    owner.scheduleNext();
                }
            }
        }
    }
}
