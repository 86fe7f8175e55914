/*
 * Runs caller-supplied work through AsyncTask in three stages handed to an IAsyncListener:
 * before() on the UI thread, then execute() with the raw task arguments on a background thread,
 * then after() with the returned Result back on the UI thread. With a null listener every stage
 * does nothing and the result is null.
 */
package com.solderio.common.task;

import android.os.AsyncTask;

import com.solderio.common.model.template.Result;

public class CommonTask<T> extends AsyncTask<Object, Integer, Result<T>> {

    public interface IAsyncListener<T> {
        void before();

        Result<T> execute(Object... args);

        void after(Result<T> result);

    }

    private IAsyncListener listener;

    public CommonTask(IAsyncListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.before();
        }
        super.onPreExecute();
    }

    @Override
    protected Result<T> doInBackground(Object... params) {
        return listener != null ? listener.execute(params) : null;
    }

    @Override
    protected void onPostExecute(Result<T> result) {
        if (listener != null) {
            listener.after(result);
        }
        super.onPostExecute(result);
    }
}
