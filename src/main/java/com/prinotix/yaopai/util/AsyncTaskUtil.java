/*
 * Wraps executeOnExecutor for a typed AsyncTask; as with any AsyncTask, each task object can be
 * executed only once.
 */
package com.prinotix.yaopai.util;

import android.os.AsyncTask;

/**
 * Runs a task on the shared pool, so tasks run side by side instead of one after another.
 */
public class AsyncTaskUtil<Params, Progress, Result> {

	public void exeute(AsyncTask<Params, Progress, Result> task, Params... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
