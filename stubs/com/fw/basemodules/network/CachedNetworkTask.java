// Stand-in for the SDK's network task: one HTTP request, its answer handled, else the cache read.
package com.fw.basemodules.network;

import android.content.Context;

import netlib.core.http.request.HttpRequest;
import netlib.core.task.TaskState;

public abstract class CachedNetworkTask {
    protected Context mContext;
    private final String mPath;

    public CachedNetworkTask(Context context, String path) {
        mContext = context;
        mPath = path;
    }

    protected abstract HttpRequest createRequest(String cmd, String path, String... args);

    protected abstract Object handleResponse(HttpRequest request, String cmd, String[] args);

    protected abstract Object readCache(TaskState state, String cmd, String[] args);

    /** Sends synchronously; call it off the UI thread. */
    @SuppressWarnings("unchecked")
    public <T> T request(String... args) {
        HttpRequest request = createRequest(mPath, mPath, args);
        request.send();
        Object result = handleResponse(request, mPath, args);
        if (result == null) {
            result = readCache(TaskState.NO_RESULT, mPath, args);
        }
        return (T) result;
    }
}
