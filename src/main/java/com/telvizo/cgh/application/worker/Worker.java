package com.telvizo.cgh.application.worker;

/**
 * A job of the program; doJob tells whether it succeeded.
 */
public abstract class Worker {

	public abstract boolean doJob();
}
