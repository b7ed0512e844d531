/*
 * Supplies a value with no arguments; Definition.configure wraps it so that the RuntimeStore is
 * ignored.
 */
package net.evtelin.integrationjtest.core;

@FunctionalInterface
public interface ThrowingSupplier<T> {
	
	T get();

}
