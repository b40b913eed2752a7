/*
 * Holds one process-wide pool of three threads for network requests; with three workers, at most
 * three submitted tasks run at once and the rest queue.
 */
package com.priberio.decode.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求线程池
 */
public class ThreadManager {

    private static final ThreadManager INSTANCE = new ThreadManager();

    private final ExecutorService mFixedThreadPool = Executors.newFixedThreadPool(3);

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    public ExecutorService getFixedThreadPool() {
        return mFixedThreadPool;
    }
}
