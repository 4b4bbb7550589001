/*
 * Stand-in for the Bukkit API's scheduler: main-thread tasks wait in a queue that the server's
 * console loop runs; asynchronous tasks run one after another on a worker thread.
 */
package org.bukkit.scheduler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final BlockingQueue<Runnable> mainThread = new LinkedBlockingQueue<>();
    private final AtomicInteger running = new AtomicInteger();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Scheduler worker");
        thread.setDaemon(true);
        return thread;
    });
    private final Logger logger;

    /** Exceptions in tasks are logged to logger. */
    public BukkitScheduler(Logger logger) {
        this.logger = logger;
    }

    public void runTask(Plugin plugin, Runnable task) {
        mainThread.add(task);
    }

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        running.incrementAndGet();
        worker.execute(() -> {
            try {
                run(task);
            } finally {
                running.decrementAndGet();
            }
        });
    }

    /** Runs main-thread tasks until none is queued and no asynchronous task is left. */
    public void runUntilIdle() throws InterruptedException {
        while (true) {
            Runnable task = mainThread.poll(5, TimeUnit.MILLISECONDS);
            if (task != null) {
                run(task);
            } else if (running.get() == 0 && mainThread.isEmpty()) {
                return;
            }
        }
    }

    private void run(Runnable task) {
        try {
            task.run();
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Exception in a scheduled task", t);
        }
    }
}
