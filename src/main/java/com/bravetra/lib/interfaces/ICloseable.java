package com.bravetra.lib.interfaces;

/**
 * Closeable must be inherit from an entity which represents an independent
 * task.
 * 
 */
public interface ICloseable {
	/**
	 * Closes all independent threads or forces a close.
	 */
	void close();
}
