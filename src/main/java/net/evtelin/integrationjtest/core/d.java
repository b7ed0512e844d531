package net.evtelin.integrationjtest.core;

import java.util.LinkedList;

/**
 * The recorded builder steps, first in first out. Steps added while run() drains it are taken in
 * the same pass, after those recorded before them.
 */
final class d<T> {

	private final LinkedList<T> items = new LinkedList<>();

	final void a(T item) {
		// Appending at the tail keeps the steps in the order they were recorded.
		items.addLast(item);
	}

	final T a() {
		// Throws NoSuchElementException when empty, so check a_3() first.
		return items.removeFirst();
	}

	final boolean a_3() {
		return items.isEmpty();
	}

}
