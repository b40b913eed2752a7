/*
 * Holds one process-wide pool for decoding work, shared by every caller of getFixedExecutor().
 */
package com.priberio.decode.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 解码线程池
 */
public class ThreadPool {

    private static final ThreadPool INSTANCE = new ThreadPool();

    /**
     * The size is the core count but never below two: two threads on a single-core phone, eight on
     * an eight-core one.
     */
    private final ExecutorService mFixedExecutor =
            Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));

    public static ThreadPool getInstance() {
        return INSTANCE;
    }

    public ExecutorService getFixedExecutor() {
        return mFixedExecutor;
    }
}
