/*
 * Checks the count of storage tests. A failed run() still counts, a run() called from inside a
 * reset step does not, and the run() after twenty counted ones is refused.
 */
package net.evtelin.integrationjtest.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class StorageTestLimitTest {

	@Test
	void theTwentyFirstStorageTestIsRefused() {
		int[] resets = {0};
		Definition<Object> failing = Definition.of().label("failing").reset(env -> {
			throw new UnsupportedOperationException("reset failed");
		});
		assertThrows(UnsupportedOperationException.class, failing::run);

		// a run() inside a reset step belongs to the test being reset and is not counted
		Definition<Object> inner = Definition.of().label("inner").reset(env -> resets[0]++);
		Definition<Object> outer = Definition.of().label("outer").reset(env -> inner.run());
		for (int i = 0; i < 19; i++) {
			outer.run();
		}
		assertEquals(19, resets[0]);

		IllegalStateException refused = assertThrows(IllegalStateException.class, outer::run);
		assertEquals("The limit of 20 storage tests is reached.", refused.getMessage());
		// The refused run throws before its reset stage, so inner does not run again.
		assertEquals(19, resets[0]);
	}

}
