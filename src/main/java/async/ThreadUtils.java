package async;

/**
 * Convenience functions for dealing with threads.
 */
public class ThreadUtils {
	
	/**
	 * Provide a suggestion to the OS that the current thread can be stopped to allow threads with an equal priority to continue */
	public static void yieldThread() {
		// Only a hint: the scheduler may ignore it and return immediately.
		Thread.yield();
	}
}
