package com.pelnerel.suyuan.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs each Task on a pool thread, lower task ids first; results are posted to mHandler, on the
 * main thread.
 */
public class HttpTaskPool {

    public static Handler mHandler = new Handler(Looper.getMainLooper());

    private static final ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 3, 60, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>());

    public static void addTask(Task task) {
        pool.execute(new PriorityTask(task));
    }

    private static class PriorityTask extends TaskThread implements Comparable<PriorityTask> {
        private final Task task;

        PriorityTask(Task task) {
            super(task);
            this.task = task;
        }

        @Override
        public int compareTo(PriorityTask other) {
            return task.compareTo(other.task);
        }
    }
}
