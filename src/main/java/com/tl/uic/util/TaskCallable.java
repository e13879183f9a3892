/*
 * Wraps one unit of background work in a small lifecycle that TaskRunner drives. TaskRunner stores
 * the parameters, calls preCall on the starting thread to move PENDING to RUNNING, runs call on a
 * pool thread, then calls postCall on the UI thread, which moves RUNNING to FINISHED. The status
 * field is the only state these threads share. Every stage checks it first, so a cancel at any
 * point stops the stages that have not started yet. An instance runs once: after it leaves
 * PENDING, a second execute is refused.
 */
package com.tl.uic.util;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Abstract implementation of {@link Callable} which supports hook methods that allow work to be performed
 * before and after {@link #onCall(Object[])} is called. To start the task call
 * {@link #execute(Object[])} or {@link #executeAndGet(Object[])}.
 * 
 * @param <P>
 *            type parameter (parameters for {@link #onCall}).
 * @param <R>
 *            type parameter (return value for {@link #onCall}).
 */
public abstract class TaskCallable<P, R> implements Callable<R>
{
	/** Used to track the current status of the callable. */
	public enum Status
	{
		/**
		 * Statuses only move forward through incrementStatus, PENDING to RUNNING to FINISHED;
		 * CANCELLED is set only by cancel and is never left, because incrementStatus ignores it.
		 */
		PENDING, RUNNING, FINISHED, CANCELLED;
	}

	/** Stores the current status of the callable, defaults to "PENDING". */
	private volatile Status status = Status.PENDING;

	/** Stores the parameters to be passed into {@link #onCall(Object[])}. */
	private P[] parameters = null;

	/**
	 * Store the parameters for {@link #onCall(Object[])}. This is called internally by {@link TaskRunner}.
	 * 
	 * @param params
	 *            the parameters for {@link #onCall(Object[])}.
	 */
	final void setParameters(P... params)
	{
		// Kept as given, possibly null or empty, and passed unchanged to onCall; it must be set
		// before call runs, which TaskRunner ensures by setting it ahead of preCall.
		parameters = params;
	}

	/** Called on the thread that starts the task, before {@link #onCall(Object[])} is executed. */
	public void onPreCall()
	{
		//Default implementation is do nothing.
	}

	/** Called on the background-thread. Executed work should not access the UI-thread. */
	public abstract R onCall(P... params);

	/**
	 * Called on the UI-thread after {@link #onCall(Object[])} is executed. The result of {@link
	 * #onCall(Object[])} is provided as a parameter. Note: This will not be called if the task has
	 * been cancelled. Use the status to handle this case if necessary.
	 * 
	 * @param result
	 *            the result provided by {@link #onCall(Object[])}.
	 */
	public void onPostCall(R result)
	{
		//Default implementation is do nothing.
	}

	/** Calls on the preCall hook internally. */
	public final void preCall()
	{
		synchronized (this)
		{
			//Do not perform preCall if the task has already transitioned to RUNNING, FINISHED or CANCELLED
			if (status != Status.PENDING) return;

			//Transition the status from PENDING to RUNNING before performing preCall
			incrementStatus();
		}

		//Call on the preCall hook
		onPreCall();
	}

	/** Calls on and returns the value of {@link #onCall(Object[])} internally. */
	@Override
	public final R call() throws Exception
	{
		//Do not perform work if the task is not RUNNING, otherwise continue
		if (status != Status.RUNNING) return null;

		//Call on the main method of operation, which runs on the background-thread
		return onCall(parameters);
	}

	/**
	 * Calls on the postCall hook internally.
	 *
	 * @param result
	 * 		result provided by {@link #onCall(Object[])}.
	 */
	final void postCall(R result)
	{
		//Do not perform work if the task is not RUNNING, otherwise continue
		if (status != Status.RUNNING) return;

		//Call on the postCall hook, which runs on the UI-thread
		onPostCall(result);

		//Transition the status from RUNNING to FINISHED after performing postCall
		incrementStatus();
	}

	/**
	 * Returns the current {@link Status} of the callable.
	 *
	 * @return the {@link Status} of the callable.
	 */
	public final Status getStatus()
	{
		return status;
	}

	/** Increment the status linearly if applicable. */
	private synchronized void incrementStatus()
	{
		//Move from PENDING to RUNNING
		if (status == Status.PENDING) status = Status.RUNNING;

		//Move from RUNNING to FINISHED
		else if (status == Status.RUNNING) status = Status.FINISHED;
	}

	/** Cancels the execution of the task by setting the status to CANCELLED. */
	public final synchronized void cancel()
	{
		// Overwrites any status, even FINISHED; it does not stop an onCall already in progress,
		// but afterwards call returns null and postCall does nothing.
		status = Status.CANCELLED;
	}

	/**
	 * Returns true if this task was cancelled before it completed normally, false otherwise.
	 *
	 * @return true if the task was cancelled, otherwise false.
	 */
	public final boolean isCancelled()
	{
		// Also true when cancel came after the task had finished, since cancel replaces FINISHED.
		return status == Status.CANCELLED;
	}

	/**
	 * This will schedule a {@link TaskCallable} for execution on a background thread-pool.
	 *
	 * @param params
	 * 		parameters for {@link #onCall(Object[])}.
	 * @return A {@link Future} representing pending result of the task, or null if it could not be scheduled.
	 */
	public final Future<R> execute(P... params)
	{
		// Returns null when this instance is not PENDING, for example on a second execute, or when
		// preCall or scheduling throws.
		return TaskRunner.execute(this, params);
	}

	/**
	 * This will schedule a {@link TaskCallable} for execution on a background thread-pool
	 * and block until the result is available via {@link Future#get()}.
	 *
	 * @param params
	 *      parameters for {@link #onCall(Object[])}.
	 * @return the result of the task, or null if it could not be scheduled or failed.
	 */
	public final R executeAndGet(P... params)
	{
		// Blocks the calling thread until the pool thread returns; onPostCall has only been posted
		// to the UI thread by then, so it may not have run when this returns.
		return TaskRunner.executeAndGet(this, params);
	}
}
