/*
 * Declares one operation that maps a Context to a Context.
 */
package ralrinor.service;

import java.rmi.RemoteException;

public interface ServiceEvaluation {

	/**
	 * Callers must handle evaluation failure and RMI transport failure separately.
	 */
	public Context evaluate(Context cxt) throws EvaluationException,
			RemoteException;
}
