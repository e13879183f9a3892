/*
 * Runs TaskCallable instances on a shared thread pool and hands their results back to the Android
 * main thread. execute checks that the task is still PENDING, stores its parameters, runs preCall
 * on the caller's thread and submits a BackgroundTask. That wrapper runs call on a pool thread and
 * posts a ForegroundTask through the main-looper Handler, which runs postCall and so finishes the
 * task. Each stage re-reads the task's status and skips its work unless it is RUNNING, which is
 * how a cancel between stages takes effect.
 */
package com.tl.uic.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Performs {@link TaskCallable} tasks asynchronously on a thread-pool.
 */
public final class TaskRunner
{
	/** Logging tag. */
	private static final String TAG = "TaskRunner";

	/** How long in seconds to keep alive threads that are idle. */
	private static final int KEEP_ALIVE_SECONDS = 30;

	/** Stores the processor count (cores). */
	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

	/** Stores the ideal number of threads. */
	private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));

	/** Stores the maximum number of threads to fit a single burst of requests. */
	private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

	/** Work queue for task execution, tasks allocated here when pool is too busy. */
	private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>();

	/** Used to run a {@link ForegroundTask} on the UI-thread. */
	private static final Handler FOREGROUND_HANDLER = new Handler(Looper.getMainLooper());

	/** Used to run a {@link BackgroundTask} on a background thread-pool. */
	private static final ExecutorService BACKGROUND_EXECUTOR;
	/**
	 * With 8 processors the pool gets 4 core threads (max of 2 and min of 7 and 4) and a maximum
	 * of 17; with 1 processor it gets 2 and 3, so the maximum never falls below the core size.
	 * Because the work queue is unbounded, ThreadPoolExecutor queues extra tasks instead of
	 * starting threads beyond the core size.
	 */
	static
	{
		ThreadFactory factory = Executors.defaultThreadFactory();

		//Create the background executor with adjustable thread counts
		ThreadPoolExecutor executor =  new ThreadPoolExecutor(
				CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, sPoolWorkQueue, factory
		);

		//Allow "core threads" to timeout when idle
		executor.allowCoreThreadTimeOut(true);

		// Since core threads may also time out, every thread exits after 30 idle seconds and the
		// pool can shrink to none, starting new threads on the next submit.
		BACKGROUND_EXECUTOR = executor;
	}

	/** This class cannot be instantiated. */
	private TaskRunner() {}

	/**
	 * This will schedule a {@link TaskCallable} for execution on a background thread-pool.
	 *
	 * @param callable Task to be performed.
	 * @param params
	 * 		parameters to be passed into {@link TaskCallable#onCall(Object[])}.
	 * @return A {@link Future} representing pending result of the task, or null if it could not be scheduled.
	 */
	public static <P, R> Future<R> execute(TaskCallable<P, R> callable, P... params)
	{
		// Exceptions from the subclass preCall hook or from submit are logged and turned into a
		// null return; if preCall throws, the status is already RUNNING, so the same instance can
		// never be executed again.
		try
		{
			//Do not execute the task if it already has a status set
			if (callable.getStatus() != TaskCallable.Status.PENDING)
			{
				Log.e(TAG, "Task already started. Status: " + callable.getStatus());
				// Null here means the instance was already started, finished or cancelled.
				return null;
			}

			//Set the parameters for the task
			callable.setParameters(params);

			//Call the pre-execute hook on the calling thread
			callable.preCall();

			//Submit the task to a background thread-pool and return a Future representing the pending result of the task.
			return BACKGROUND_EXECUTOR.submit(new BackgroundTask<P, R>(callable));
		}
		catch (Exception e)
		{
			Log.e(TAG, "Exception Caught", e);
		}
		return null;
	}

	/**
	 * This will schedule a {@link TaskCallable} for execution on a background thread-pool and block
	 * until the result is available via {@link Future#get()}.
	 *
	 * @param callable Task to be performed.
	 * @param params
	 *      parameters to be passed into {@link TaskCallable#onCall(Object[])}.
	 * @return the result of the task, or null if it could not be scheduled or failed.
	 */
	public static <P, R> R executeAndGet(TaskCallable<P, R> callable, P... params)
	{
		// Failures inside onCall never reach get as exceptions, because BackgroundTask catches
		// them and returns null; exceptions from get itself, such as an interrupt, are logged and
		// also give null.
		try
		{
			//Execute the provided task
			Future<R> future = execute(callable, params);

			//Return the value of the task, which will block until the result is available
			return future != null ? future.get() : null;
		}
		catch (Exception e)
		{
			Log.e(TAG, "Exception Caught", e);
		}
		return null;
	}

	/**
	 * Handles the result of a {@link Callable} on the UI-thread. Pass in the result of a {@link BackgroundTask}
	 * as a parameter to be used as the {@link TaskCallable#onPostCall(Object)} parameter.
	 *
	 * @param <P> type parameter (parameters for {@link TaskCallable#onCall(Object[])}).
	 * @param <R> type parameter (return value for {@link TaskCallable#onCall(Object[])}).
	 */
	private static final class ForegroundTask<P, R> implements Runnable
	{
		/** Stores the {@link TaskCallable} implementation to call on the {@link TaskCallable#onPostCall(Object)} hook. */
		private final TaskCallable<P, R> callable;

		/** Stores the result of {@link TaskCallable#call()} as the {@link TaskCallable#onPostCall(Object)} parameter. */
		private final R result;

		/** Create a {@link ForegroundTask} with the provided callable and the result of its call. */
		private ForegroundTask(TaskCallable<P, R> callable, R result)
		{
			this.callable = callable;
			// May be null when onCall returned null.
			this.result = result;
		}

		/**
		 * Runs on the main thread; if cancel was called after the background work ended, the
		 * status is CANCELLED and onPostCall is skipped.
		 */
		@Override
		public void run()
		{
			//Do not execute onPostCall if the task is not RUNNING (Note: We could be CANCELLED, FINISHED or PENDING here)
			if (callable.getStatus() != TaskCallable.Status.RUNNING)
			{
				Log.e(ForegroundTask.class.getSimpleName(), "Task no longer running. Status: " + callable.getStatus());
				return;
			}

			//Task is RUNNING, continue to the postCall hook
			callable.postCall(result);
		}
	}

	/**
	 * Handles the operations of a {@link Callable} on a background-thread of a thread-pool.
	 *
	 * @param <P> type parameter (parameters for {@link TaskCallable#onCall(Object[])}).
	 * @param <R> type parameter (return value for {@link TaskCallable#onCall(Object[])}).
	 */
	private static final class BackgroundTask<P, R> implements Callable<R>
	{
		/** Stores the {@link TaskCallable} implementation to call on the {@link TaskCallable#onCall(Object[])} hook. */
		private final TaskCallable<P, R> callable;

		/** Creates a {@link BackgroundTask} with the provided {@link TaskCallable} implementation. */
		private BackgroundTask(TaskCallable<P, R> callable)
		{
			this.callable = callable;
		}

		/**
		 * The value returned here is what the Future from execute yields; the post happens first,
		 * so onPostCall may run before or after a waiting get wakes.
		 */
		@Override
		public R call()
		{
			try
			{
				//Do not execute onCall if the task is not RUNNING (Possible CANCELLED state)
				if (callable.getStatus() != TaskCallable.Status.RUNNING)
				{
					// Reached when the task was cancelled after preCall but before a pool thread
					// picked it up.
					Log.e(BackgroundTask.class.getSimpleName(), "Task no longer running. Status: " + callable.getStatus());
					return null;
				}

				//Execute the onCall method in the task
				final R result = callable.call();

				//Submit the result of the task to the onPostCall hook on the UI-thread
				FOREGROUND_HANDLER.post(new ForegroundTask<P, R>(callable, result));

				//Return the result of the task
				return result;
			}
			catch (Exception e)
			{
				// If onCall throws, no ForegroundTask is posted, so onPostCall never runs and the
				// task stays RUNNING unless cancelled.
				Log.e(getClass().getSimpleName(), "Exception Caught", e);
			}
			return null;
		}
	}
}
