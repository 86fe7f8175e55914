/*
 * Works like CommonTask, except that the listener's execute() receives the task arguments as
 * Strings. before() and after() run on the UI thread around the background execute(). With a null
 * listener all three stages are skipped and the result is null.
 */
package com.solderio.common.task;

import android.os.AsyncTask;

import com.solderio.common.model.template.Result;

import java.util.Arrays;

public class MultiTask<T> extends AsyncTask<Object, Integer, Result<T>> {

    public interface IAsyncListener<T> {
        void before();

        Result<T> execute(String... urls);

        void after(Result<T> result);

    }

    private IAsyncListener listener;

    public MultiTask(IAsyncListener listener) {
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
        // Arrays.copyOf into String[] needs every argument to be a String or null; any other type
        // throws ArrayStoreException on the background thread.
        return listener != null ? listener.execute(Arrays.copyOf(params, params.length, String[].class)) : null;
    }

    @Override
    protected void onPostExecute(Result<T> result) {
        if (listener != null) {
            listener.after(result);
        }
        super.onPostExecute(result);
    }
}
