/*
 * Checks that the DigestStatus singleton's lock shuts out other threads: while this thread holds
 * it, a lock taken from a pool thread fails, and after unlock it succeeds.
 */
package nz.prilavia.natlib.ndha.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

class DigestStatusTest {

	private final DigestStatus status = DigestStatus.getInstance();

	@Test
	void anotherThreadGetsTheLockOnlyAfterItIsReleased() throws Exception {
		assertTrue(status.lock());
		try {
			assertFalse(lockFromAnotherThread());
		} finally {
			status.unlock();
		}
		assertTrue(lockFromAnotherThread());
	}

	private boolean lockFromAnotherThread() throws Exception {
		return CompletableFuture.supplyAsync(() -> {
			boolean locked = status.lock();
			if (locked) {
				// Releases the lock at once, so the next check finds it free.
				status.unlock();
			}
			return locked;
		}).get();
	}
}
