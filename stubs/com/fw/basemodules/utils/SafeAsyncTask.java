// Stand-in for the SDK's async task: work off the UI thread, result on the main looper.
package com.fw.basemodules.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class SafeAsyncTask<P, Pr, R> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private Future<?> mFuture;
    private volatile boolean mCancelled;

    protected abstract R runInBackground(P... params);

    protected void onResult(R result) {
    }

    /** A failure in runInBackground gives a null result. Nothing is delivered once cancelled. */
    public void execute(final P... params) {
        final Handler main = new Handler(Looper.getMainLooper());
        mFuture = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                R result = null;
                try {
                    result = runInBackground(params);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                final R r = result;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mCancelled) {
                            onResult(r);
                        }
                    }
                });
            }
        });
    }

    public boolean cancel(boolean mayInterrupt) {
        mCancelled = true;
        return mFuture != null && mFuture.cancel(mayInterrupt);
    }
}
