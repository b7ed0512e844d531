/*
 * Bundles stage registrations so that several Definitions can reuse them through with or withC.
 */
package net.evtelin.integrationjtest.core;

@FunctionalInterface
public interface PartialDefinition<C> {
    void configure(Definition<C> definition);
}
