package net.evtelin.integrationjtest.core;

/**
 * The limit that Definition announces: up to 20 storage tests in one JVM. Each run() counts one,
 * except a run() that a reset step calls, which belongs to the test being reset.
 */
final class e {

	private static final int LIMIT = 20;

	private static int count = 0;

	/**
	 * Per thread, so a reset on one thread does not exempt run() calls on other threads.
	 */
	private static final ThreadLocal<int[]> resetDepth = ThreadLocal.withInitial(() -> new int[1]);

	static synchronized void a() {
		if (resetDepth.get()[0] > 0) {
			return;
		}
		if (count >= LIMIT) {
			throw new IllegalStateException("The limit of " + LIMIT + " storage tests is reached.");
		}
		count++;
	}

	/**
	 * 1 when the reset stage begins, 0 when it ends.
	 */
	static void a(int inReset) {
		// Any value other than 1 decrements, so begin and end calls must pair up.
		resetDepth.get()[0] += inReset == 1 ? 1 : -1;
	}

	private e() {
	}

}
