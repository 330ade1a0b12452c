import engineering.optimization.dot.provider.DotHistory;
import ralrinor.service.Context;
import ralrinor.service.EvaluationException;
import ralrinor.service.ServiceEvaluation;

import java.util.Arrays;

/**
 * Minimizes (x-3)^2 + (y+1)^2, with the constraint x + y - 1 recorded beside it, by a few
 * iterations of a plain descent. Every point is evaluated through a ServiceEvaluation and
 * recorded in a DotHistory. Run after the build:
 * java -cp target/classes example/OptimizationExample.java
 */
public class OptimizationExample {
    private static final double STEP = 0.25;
    private static final double DELTA = 0.001;

    /** The caller's service: reads x and y, returns the objective f and the constraint g. */
    private static final ServiceEvaluation SERVICE = cxt -> {
        for (String name : new String[] {"x", "y"}) {
            if (!cxt.containsKey(name)) {
                throw new EvaluationException("no " + name + " in the Context");
            }
        }
        double x = (Double) cxt.get("x");
        double y = (Double) cxt.get("y");
        Context result = new Context();
        result.put("f", (x - 3) * (x - 3) + (y + 1) * (y + 1));
        result.put("g", x + y - 1);
        return result;
    };

    public static void main(String[] args) throws Exception {
        DotHistory history = new DotHistory();
        history.addDvar("x");
        history.addDvar("y");
        history.addObj("f");
        history.addCon("g");

        double x = 0.0;
        double y = 0.0;
        for (int iter = 0; iter < 5; iter++) {
            double f = evaluate(history, x, y);
            double dfdx = (evaluate(history, x + DELTA, y) - f) / DELTA;
            double dfdy = (evaluate(history, x, y + DELTA) - f) / DELTA;
            x -= STEP * dfdx;
            y -= STEP * dfdy;
            evaluate(history, x, y);
            history.archiveIter();
        }

        System.out.println(history.describe());
        System.out.println(history.listArchive());
        System.out.println("Objective convergence: " + Arrays.toString(history.getRvarCnvg("f")));

        Context withoutX = new Context();
        withoutX.put("y", 0.0);
        try {
            SERVICE.evaluate(withoutX);
        } catch (EvaluationException e) {
            System.out.println("Context without x: " + e);
        }
    }

    /** Evaluates one point through the service and logs its values. Returns the objective. */
    private static double evaluate(DotHistory history, double x, double y) throws Exception {
        Context cxt = new Context();
        cxt.put("x", x);
        cxt.put("y", y);
        Context result = SERVICE.evaluate(cxt);
        history.logDvar("x", x);
        history.logDvar("y", y);
        history.logObj("f", (Double) result.get("f"));
        history.logCon("g", (Double) result.get("g"));
        return (Double) result.get("f");
    }
}
