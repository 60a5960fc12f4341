package async;

import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Returned by {@link AsyncExecutor#submit(AsyncTask)}, allows to poll for the result of the
 * asynchronous task.
 */
public class AsyncResult<T> {
	private final Future<T> future;

	AsyncResult (Future<T> future) {
		this.future = future;
	}

	/**
	 * @return whether the {@link AsyncTask} is done
	 */
	public boolean isDone() {
		return future.isDone();
	}

	/**
	 * Waits if necessary for the task to complete and then returns its result.
	 * @return the result, or null if the waiting thread was interrupted
	 * @throws GdxRuntimeException if the task threw an exception
	 */
	public T get() {
		try {
			return future.get();
		} catch (InterruptedException ex) {
			return null;
		} catch (ExecutionException ex) {
			throw new GdxRuntimeException(ex.getCause());
		}
	}
}
