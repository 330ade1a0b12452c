package ralrinor.service;

/**
 * Reports that a service could not evaluate a Context.
 */
public class EvaluationException extends Exception {

	public EvaluationException(String message) {
		super(message);
	}
}
