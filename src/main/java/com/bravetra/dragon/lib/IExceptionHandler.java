package com.bravetra.dragon.lib;

/**
 * Interface use for exception handling!
 * 
 */
public interface IExceptionHandler {
	
	/**
	 * Single callback that receives any exception passed in for handling.
	 */
	void handleException(Exception e);
	
}
