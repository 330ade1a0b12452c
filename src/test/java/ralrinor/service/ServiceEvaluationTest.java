/*
 * Checks that a Context survives a Java serialization round trip and that a ServiceEvaluation
 * lambda can evaluate the copy that is read back: x = 3.0 squares to 9.0 under f. An empty Context
 * makes evaluate throw an EvaluationException that carries the message given to it.
 */
package ralrinor.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

class ServiceEvaluationTest {

	@Test
	void serviceEvaluatesSerializedContext() throws Exception {
		ServiceEvaluation square = cxt -> {
			if (!cxt.containsKey("x")) {
				throw new EvaluationException("x is missing");
			}
			Context result = new Context();
			result.put("f", (Double) cxt.get("x") * (Double) cxt.get("x"));
			return result;
		};
		Context input = new Context();
		input.put("x", 3.0);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(input);
		}
		Context received;
		try (ObjectInputStream in = new ObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray()))) {
			received = (Context) in.readObject();
		}

		// 9.0 is boxed to a Double, which equals the stored product 3.0 * 3.0.
		assertEquals(9.0, square.evaluate(received).get("f"));
		EvaluationException failure = assertThrows(EvaluationException.class,
				() -> square.evaluate(new Context()));
		assertEquals("x is missing", failure.getMessage());
	}
}
