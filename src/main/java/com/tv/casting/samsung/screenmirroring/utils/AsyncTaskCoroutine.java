/*
 * Runs all background work on a single shared cached thread pool and posts each result through a
 * new main-looper Handler. There is no cancellation and no guard against a repeated execute, so
 * every call runs all three phases again.
 */
package com.tv.casting.samsung.screenmirroring.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Replacement for AsyncTask: onPreExecute runs on the calling thread, doInBackground on a
 * background thread, onPostExecute on the main thread. execute may be called from any thread.
 */
public abstract class AsyncTaskCoroutine<Params, Result> {

    /**
     * Shared by all instances; the pool reuses idle threads and creates new ones when all are
     * busy.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    public void onPreExecute() {
    }

    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // If doInBackground throws, this runnable ends there and onPostExecute is never
                // posted.
                final Result result = doInBackground(params);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
