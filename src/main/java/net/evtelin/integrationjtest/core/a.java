package net.evtelin.integrationjtest.core;

/**
 * The stages of an environment, in the order in which run() and shutdown run them.
 */
enum a {
	/**
	 * Reordering these constants changes the order in which the stages run.
	 */
	postConfigure, connectionCheck, startEnv, fullClean, buildSchema, reset, closeConnector, stopEnv
}
