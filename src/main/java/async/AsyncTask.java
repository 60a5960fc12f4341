package async;

/**
 * Interface used by {@link AsyncExecutor} to run a task that
 * will be executed on another thread.
 */
public interface AsyncTask<T> {
	/**
	 * Runs on a pool thread. Anything thrown is kept by the Future inside the returned
	 * AsyncResult.
	 */
	public T call () throws Exception;
}
