package com.ixvidor.view.actor;

import com.ixvidor.util.CyclicList;

/**
 * PendingIdQueue - queue for tracking pending IDs.
 */
public final class PendingIdQueue {

	private static PendingIdQueue instance = null;
	/** Queue of Integer IDs */
	private CyclicList ids = new CyclicList();
	
	/** Add an id to the queue */
	public final synchronized void add(int id) {
		// The newest ids go to the front, so remove finds them first. Duplicates are kept, and
		// each remove call deletes one copy.
		ids.addFirst(new Integer(id));
	}
	
	/** Remove the first matching id; returns whether one was found */
	public final synchronized boolean remove(int id) {
		if(ids.size() == 0) {
			return false;
		}
		for(int i=0; i<ids.size(); i++) {
			if(((Integer)ids.get(i)).intValue() == id) {
				ids.removeAt(i);
				return true;
			}
		}
		return false;
	}
	
	/** Drop every pending id */
	public static void clear() {
		PendingIdQueue queue = getInstance();
		synchronized (queue) {
			queue.ids.clear();
		}
	}
	
	/** Get singleton instance */
	public static PendingIdQueue getInstance() {
		if(instance == null) {
			instance = new PendingIdQueue();
		}
		return instance;
	}
}
