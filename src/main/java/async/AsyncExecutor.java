package async;

import com.badlogic.gdx.utils.GdxRuntimeException;

import com.badlogic.gdx.utils.Disposable;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * <p>Allows executing tasks asynchronously and have the result
 * or exception delivered asynchronously as well via an {@link AsyncResult}.
 */
public class AsyncExecutor implements Disposable {
	private final ExecutorService executor;

	/**
	 * Creates a new AsyncExecutor allowing the given maximum number of concurrent tasks.
	 * @param maxConcurrentTasks the maximum number of concurrent tasks.
	 */
	public AsyncExecutor(final int maxConcurrentTasks, final String name) {
		// All pool threads share one name and are daemon threads, so idle workers never keep the
		// JVM alive at exit.
		executor = Executors.newFixedThreadPool(maxConcurrentTasks, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, name);
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	/**
	 * shutdown the executor and waits indefinitely for the thread to die
	 */
	@Override
	public void dispose() {
		executor.shutdown();
		try {
			// Blocks until queued and running tasks finish. Long.MAX_VALUE seconds makes the wait
			// effectively unbounded.
			executor.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new GdxRuntimeException("Couldn't shutdown loading thread", e);
		}
	}

	/**
	 * Submits the task to be executed asynchronously. Returns an {@link AsyncResult} that can be used
	 * to query for the status and result of the task.
	 * @param task the task
	 * @return the {@link AsyncResult}
	 */
	public <T> AsyncResult<T> submit (final AsyncTask<T> task) {
		// Checked first so a shut-down executor raises GdxRuntimeException instead of the pool's
		// RejectedExecutionException.
		if (executor.isShutdown()) throw new GdxRuntimeException("Cannot run tasks on an executor that has been shutdown (disposed)");
		return new AsyncResult<T>(executor.submit(new Callable<T>() {
			@Override
			public T call() throws Exception {
				return task.call();
			}
		}));
	}
}
