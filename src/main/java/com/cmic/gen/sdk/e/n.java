/*
 * Runs n.a tasks on one shared thread pool: a subclass puts its work in a(), and run() calls it on
 * a pool thread instead of the caller's thread.
 */
package com.cmic.gen.sdk.e;

import android.content.Context;

import com.cmic.gen.sdk.a_2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks off the caller's thread.
 */
public class n {

    /**
     * A cached pool starts a new thread whenever no idle one is free, so a task never waits in a
     * queue for a worker.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void a(a task) {
        EXECUTOR.execute(task);
    }

    public abstract static class a implements Runnable {

        public a(Context context, a_2 sdkConfig) {
        }

        /**
         * The task's work.
         */
        protected abstract void a();

        @Override
        public void run() {
            a();
        }
    }
}
