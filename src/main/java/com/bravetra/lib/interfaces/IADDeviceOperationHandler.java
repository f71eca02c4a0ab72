package com.bravetra.lib.interfaces;

import com.bravetra.lib.devex.DevOpException;

/**
 * Interface for classes which can handle device operations.
 */
public interface IADDeviceOperationHandler {

	/**
	 * Indicates that a device operation is completed.
	 * 
	 * @param operation
	 *            operation
	 * @param success
	 *            if true the operation has been passed successfully otherwise
	 *            unsuccessfully
	 */
	void adDeviceOperationDone(IADDeviceOperation operation, boolean success);

	/**
	 * Handles an error which occurs during a operation processing. This method
	 * should only be called from within a processOperation method of the
	 * executed operation.
	 * 
	 * @param operation
	 *            operation during the error occurred.
	 * @param error
	 *            error object
	 */
	void handleAdDeviceOperationError(IADDeviceOperation operation,
			DevOpException error);
}
