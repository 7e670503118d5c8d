package com.g2.lib;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs doInBackground on its own single-thread executor. Results, progress, timeouts and errors
 * come back through a main-looper Handler, so onDone, onProgressUpdate, onTimeout and onError all
 * run on the main thread.
 */
public abstract class G2AsyncTask<Params, Result> {

	/**
	 * Read only when an instance initialises taskTimeOut, so setDefaultTimeout affects tasks
	 * constructed afterwards, not ones that already exist.
	 */
	private static int defaultTimeout = 11145000;
	
	public enum Status
	{
		/**
		 * Indicates that the task has not been executed yet.
		 */
		PENDING,

		/**
		 * Indicates that the task is running.
		 */
		RUNNING,

		/**
		 * Indicates that the task has finished.
		 */
		FINISHED,
	}

	int taskTimeOut = defaultTimeout;
	boolean canceled = false;
	Handler handler;
	ExecutorService executor;
	Runnable mActive;
	Future futureTask;
	/**
	 * A cancelled Timer rejects new schedules, so a second execute on the same instance throws in
	 * run() and ends in onError.
	 */
	Timer refreshTimer = new Timer();
	private Status status = Status.PENDING;

	private static final String LOG_TAG = "G2AsyncTask";
	
	public final G2AsyncTask<Params, Result> execute(Params... mParams)  {
		executeTask(this, mParams);
		return this;
	}

	/**
	 * Handle errors
	 * @param s
	 */
	protected void onError(String s) {
		onDone(null);
	}

	/**
	 * Called when the task times out
	 */
	protected void onTimeout() {
		onDone(null);
	}

	/**
	 * If you need to cancel the task
	 * @param b
	 */
	public void cancel(boolean b) {
		try {
			canceled = true;
			if (futureTask != null)
				futureTask.cancel(true);
				status = Status.FINISHED;
				onCancelled();
			} catch (Exception e) {}

	}

	/**
	 * If you need to cancel the task
	 */
	public void cancel() {
		try {
			canceled = true;
			if (futureTask != null)
				futureTask.cancel(true);
				status = Status.FINISHED;
				onCancelled();
			} catch (Exception e) {}
	}

	/**
	 * Return if the task has been canceled
	 * @return
	 */
	public boolean isCanceled() {
		return(canceled);
	}

	/**
	 * Use this to perform the task
	 */
	@SuppressLint("StaticFieldLeak")
	private void executeTask(final G2AsyncTask thisInstance, final Params... mParams) {

		// Created here, so publishProgress can only be used after execute.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

					case MESSAGE_POST_RESULT:
						// The timer is stopped before the canceled check, so a result that is
						// dropped still stops the pending timeout.
						refreshTimer.cancel();
						Result mResult = (Result) msg.obj;
						// A result arriving after cancel, timeout or error is discarded, because
						// those paths have already finished the task.
						if (!canceled) {
							refreshTimer.cancel();
							thisInstance.onDone(mResult);
						}
						break;

					case MESSAGE_POST_PROGRESS:
						int progressAmount = (Integer) msg.obj;
						onProgressUpdate(progressAmount);
						break;

					case MESSAGE_POST_TIMEOUT:
						Log.d(LOG_TAG, "calling timeout");
						thisInstance.onTimeout();
						break;

					case MESSAGE_POST_ERROR:
						if (canceled) break;
						Log.d(LOG_TAG, "calling timeout");
						// Setting canceled suppresses later progress messages and keeps
						// TimerMethod from posting a timeout after the error.
						status = Status.FINISHED;
						canceled = true;
						refreshTimer.cancel();
						Log.d(LOG_TAG, "Call onError: ");
						thisInstance.onError((String) msg.obj);
						break;
				}
			}
		};

		executor = Executors.newSingleThreadExecutor();

		Runnable task = new Runnable() {

			@Override
			public void run() {
				try {
					status = Status.RUNNING;
					if (canceled) { status = Status.FINISHED; return; }
					// The timeout is armed on the worker thread just before doInBackground. If it
					// fires first, TimerMethod interrupts the worker and posts
					// MESSAGE_POST_TIMEOUT.
					refreshTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							TimerMethod();
						}
					}, taskTimeOut);

					Log.d(LOG_TAG, "Call doInBackground: ");
					Result response = doInBackground(mParams);
					refreshTimer.cancel();

					Message msg = new Message();
					msg.what = MESSAGE_POST_RESULT;
					msg.obj = response;
					handler.sendMessage(msg);

				} catch (Exception e) {
					// Any exception thrown by doInBackground becomes onError on the main thread.
					// getMessage() may be null, so onError can receive null.
					Log.d(LOG_TAG, "error 1: " + e.getMessage());
					Message msg = new Message();
					msg.what = MESSAGE_POST_ERROR;
					msg.obj = e.getMessage();
					handler.sendMessage(msg);
				}
			}
		};

		try {
			// onPreExecute runs on the caller's thread, before the task is submitted.
			onPreExecute();
			futureTask = executor.submit(task);

			try {
				// shutdown lets the submitted task finish but accepts nothing new, so each
				// executor serves exactly one run.
				executor.shutdown();
			} catch (Exception e) {
				Log.d(LOG_TAG, "error 2: " + e.getMessage());
				Message msg = new Message();
				msg.what = MESSAGE_POST_ERROR;
				msg.obj = e.getMessage();
				handler.sendMessage(msg);
			}

		} catch (Exception e) {
			Log.d(LOG_TAG, "error 3: " + e.getMessage());

			Message msg = new Message();
			msg.what = MESSAGE_POST_ERROR;
			msg.obj = e.getMessage();
			handler.sendMessage(msg);
		}
	}

	/**
	 * Get the current status of the task
	 * @return
	 */
	public Status getStatus() {
		return status;
	}

	/**
	 * is the task running?
	 * @return
	 */
	public boolean isRunning() { return status == Status.RUNNING; }

	protected void onPreExecute() {
	}

	/**
	 * Long running task to execute - override this with your code
	 * @param mParams
	 * @return
	 */
	protected abstract Result doInBackground(Params... mParams);

	/**
	 * All done, update your UI with the results
	 * @param result
	 */
	protected void onPostExecute(Result result) {
	}

	/**
	 * If the task was canceled override this to catch the cancel
	 */
	protected void onCancelled() {
	}

	private static final int MESSAGE_POST_PROGRESS = 0x2;
	private static final int MESSAGE_POST_RESULT = 0x1;
	private static final int MESSAGE_POST_TIMEOUT = 0x4;
	private static final int MESSAGE_POST_ERROR = 0x8;

	/**
	 * Use this if you need to publish progress
	 * @param progress - how far you are
	 */
	protected final void publishProgress(int progress) {
		// Progress is dropped after cancel, timeout or error. The int is boxed here and unboxed in
		// handleMessage.
		if (!canceled) {
			Message msg = new Message();
			msg.what = MESSAGE_POST_PROGRESS;
			msg.obj = progress;
			handler.sendMessage(msg);
		}
	}

	protected void onProgressUpdate(int progress) {

	}

	/**
	 * Set the default timeout for all future tasks
	 * @param defaultTimeout
	 */
	public void setDefaultTimeout(int defaultTimeout) { G2AsyncTask.defaultTimeout = defaultTimeout; }

	/**
	 * How long in milliseconds before we time out
	 * @param timeout
	 */
	public void setTimeout(int timeout) { this.taskTimeOut = timeout; }

	/**
	 * Shared end point for result, error and timeout. It sets FINISHED, calls onPostExecute with
	 * null for error and timeout, and interrupts the worker unless the executor is already shut
	 * down.
	 */
	private void onDone(Result result) {
		try {
			status = Status.FINISHED;
			Log.d(LOG_TAG, "Call onPostExecute: ");
			onPostExecute(result);
			if (!executor.isShutdown())
				executor.shutdownNow();
		} catch (Exception e) {}
	}

	private void TimerMethod()
	{
		// Runs on the Timer thread. The canceled check stops a timeout from following a cancel or
		// an error.
		if (!canceled) {
			status = Status.FINISHED;
			canceled = true;
			futureTask.cancel(true);
			Message msg = new Message();
			msg.what = MESSAGE_POST_TIMEOUT;
			msg.obj = null;
			handler.sendMessage(msg);
		}
	}
}
