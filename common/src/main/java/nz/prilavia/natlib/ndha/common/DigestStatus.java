/*
 * Shares one ReentrantLock across the process through a single eager instance.
 */
package nz.prilavia.natlib.ndha.common;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class DigestStatus {
	private static DigestStatus status = new DigestStatus();
	private final Lock theLock =  new ReentrantLock();
	
	public static DigestStatus getInstance(){
		return status;
	}
	
	private DigestStatus(){}
	
	public boolean lock(){
		// Returns false at once if another thread holds the lock.
		return theLock.tryLock();
	}

	public void unlock(){
		// Only the holding thread may call this; otherwise ReentrantLock throws
		// IllegalMonitorStateException.
		theLock.unlock();
	}
}
