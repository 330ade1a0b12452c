/*
 * Tests DotHistory by registering design variables, objectives, constraints and responses, logging
 * values, archiving iterations and comparing its text reports and convergence arrays with exact
 * strings. A handler is attached to the provider logger before each test and removed after it, and
 * it collects warning messages into a list, so tests can check which warnings were published and
 * in what order. problem() builds the shared setup of two design variables, one objective and one
 * constraint, and logPoint logs one value for each of those names.
 */
package engineering.optimization.dot.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import engineering.utils.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DotHistoryTest {
    private final List<String> warnings = new ArrayList<String>();
    /**
     * Keeps only each record's message text, so tests compare plain strings; flush and close have
     * nothing to do because nothing is buffered.
     */
    private final Handler handler = new Handler() {
        public void publish(LogRecord record) {
            warnings.add(record.getMessage());
        }

        public void flush() {
        }

        public void close() {
        }
    };
    /**
     * Logger.getLogger hands back the same instance for a given name, so this is the logger that
     * the tests see DotHistory's warnings arrive on.
     */
    private final Logger providerLog = Log.getEngineeringProviderLog();

    @BeforeEach
    void catchWarnings() {
        providerLog.addHandler(handler);
    }

    @AfterEach
    void releaseWarnings() {
        // The logger is shared across the JVM, so without this removal one handler per test would
        // pile up on it.
        providerLog.removeHandler(handler);
    }

    /**
     * The tests expect f and g to appear as responses in this order, objective before constraint.
     */
    private static DotHistory problem() {
        DotHistory history = new DotHistory();
        history.addDvar("x");
        history.addDvar("y");
        history.addObj("f");
        history.addCon("g");
        return history;
    }

    private static void logPoint(DotHistory history, double x, double y, double f, double g) {
        history.logDvar("x", x);
        history.logDvar("y", y);
        history.logObj("f", f);
        history.logCon("g", g);
    }

    @Test
    void registersNamesInOrderWithObjectivesAndConstraintsAsResponses() {
        DotHistory history = problem();
        history.addRvar("r");

        assertEquals(List.of("x", "y"), history.getDvarNames());
        assertEquals(List.of("f", "g", "r"), history.getRvarNames());
        assertEquals(List.of("f"), history.getObjNames());
        assertEquals(List.of("g"), history.getConNames());
        assertTrue(warnings.isEmpty());
    }

    @Test
    void objectiveAndConstraintShareTheirResponseEntry() {
        DotHistory history = new DotHistory();
        history.addObj("f");
        history.addCon("f");
        history.logObj("f", 1.0);
        history.logCon("f", 2.0);
        history.logRvar("f", 3.0);
        history.archiveIter();

        assertEquals(List.of("f"), history.getRvarNames());
        assertArrayEquals(new Double[] {3.0}, history.getRvarCnvg("f"));
        assertTrue(history.listArchive().contains("f: 1.0, 2.0, 3.0, \n"));
        assertTrue(warnings.contains("f already in response variable list."));
    }

    @Test
    void duplicateAddWarnsAndKeepsHistories() {
        DotHistory history = problem();
        logPoint(history, 1.0, 1.0, 5.0, -1.0);
        history.archiveIter();
        history.logDvar("x", 2.0);

        history.addDvar("x");
        history.addObj("f");

        assertEquals(List.of("x", "y"), history.getDvarNames());
        assertEquals(List.of("f", "g"), history.getRvarNames());
        assertArrayEquals(new Double[] {1.0}, history.getDvarCnvg("x"));
        assertArrayEquals(new Double[] {5.0}, history.getRvarCnvg("f"));
        assertTrue(history.listCurrentIter().contains("x: 2.0, \n"));
        assertEquals(List.of("x already in design variable list.",
            "x already in design variable convergence history.",
            "x already in design variable current iteration history.",
            "f already in objective list.",
            "f already in response variable list.",
            "f already in response variable convergence history.",
            "f already in response variable current iteration history."), warnings);
    }

    @Test
    void valueForUnregisteredNameIsDroppedWithWarning() {
        DotHistory history = problem();
        history.logDvar("z", 1.0);
        history.logRvar("z", 1.0);
        history.logObj("x", 1.0);

        assertEquals(List.of("z is not in the current iteration history.",
            "z is not in the current iteration history.",
            "x is not in the current iteration history."), warnings);
        // Equal to a freshly built problem's listing, which shows nothing was recorded.
        assertEquals(problem().listCurrentIter(), history.listCurrentIter());
    }

    @Test
    void archiveIterMovesLastValueToConvergenceAndTraceToArchive() {
        DotHistory history = problem();
        history.logDvar("x", 1.0);
        history.logDvar("x", 0.8);
        logPoint(history, 0.75, 2.0, 4.0, -1.0);
        history.archiveIter();
        logPoint(history, 0.5, 2.0, 3.0, -2.0);
        history.archiveIter();

        assertArrayEquals(new Double[] {0.75, 0.5}, history.getDvarCnvg("x"));
        assertArrayEquals(new Double[] {4.0, 3.0}, history.getRvarCnvg("f"));
        assertEquals("ITERATION ARCHIVE:\n"
            + "\tIteration 0:\n\t\tx: 1.0, 0.8, 0.75, \n\t\ty: 2.0, \n"
            + "\tIteration 1:\n\t\tx: 0.5, \n\t\ty: 2.0, \n"
            + "\tIteration 0:\n\t\tf: 4.0, \n\t\tg: -1.0, \n"
            + "\tIteration 1:\n\t\tf: 3.0, \n\t\tg: -2.0, \n", history.listArchive());
        assertEquals("CURRENT ITERATION HISTORY: \n"
            + "\tx: (Empty)\n\ty: (Empty)\n\tf: (Empty)\n\tg: (Empty)\n", history.listCurrentIter());
    }

    @Test
    void archiveIterWithoutValueSinceLastArchiveThrowsAndChangesNothing() {
        DotHistory missingDvar = problem();
        missingDvar.logDvar("x", 1.0);
        missingDvar.logObj("f", 1.0);
        missingDvar.logCon("g", 1.0);
        DotHistory missingRvar = problem();
        missingRvar.logDvar("x", 1.0);
        missingRvar.logDvar("y", 1.0);
        missingRvar.logObj("f", 1.0);

        for (DotHistory history : List.of(missingDvar, missingRvar)) {
            String before = history.describe() + history.listArchive();
            assertThrows(NoSuchElementException.class, history::archiveIter);
            assertEquals(before, history.describe() + history.listArchive());
        }
    }

    @Test
    void convergenceOfNameNeverAddedIsNull() {
        DotHistory history = problem();

        assertNull(history.getDvarCnvg("f"));
        assertNull(history.getRvarCnvg("x"));
        assertArrayEquals(new Double[0], history.getDvarCnvg("x"));
    }

    @Test
    void reportsShowEmptyForms() {
        DotHistory empty = new DotHistory();
        assertEquals("VARIABLE NAMES: \n\tDVar List: (Empty)\n\tRVar List: (Empty)"
            + "\n\tObj List: (Empty)\n\tCon List: (Empty)\n", empty.listNames());
        assertEquals("CONVERGENCE HISTORY: \n\t(DVars Empty)\n\t(RVars Empty)\n",
            empty.listConvergence());
        assertEquals("CURRENT ITERATION HISTORY: \n(DVars Empty)\n(RVars Empty)\n",
            empty.listCurrentIter());
        assertEquals("ITERATION ARCHIVE:\n\t(DVar Iterations Empty)\n\t(RVar Iterations Empty)\n",
            empty.listArchive());
        empty.archiveIter();
        assertEquals("ITERATION ARCHIVE:\n\tIteration 0:\n\t\t(DVars Empty)\n"
            + "\tIteration 0:\n(RVars Empty)\n", empty.listArchive());

        DotHistory history = problem();
        history.logDvar("x", 1.5);
        assertEquals("VARIABLE NAMES: \n\tDVar List: x, y, \n\tRVar List: f, g, "
            + "\n\tObj List: f, \n\tCon List: g, \n", history.listNames());
        assertEquals("CONVERGENCE HISTORY: \n\tx: (Empty)\n\ty: (Empty)\n\tf: (Empty)\n\tg: (Empty)\n",
            history.listConvergence());
        // describe joins names, convergence and current iteration but leaves out the archive,
        // which is why other tests compare both.
        assertEquals(history.listNames() + history.listConvergence() + history.listCurrentIter(),
            history.describe());
        assertTrue(history.describe().contains("\tx: 1.5, \n\ty: (Empty)\n"));
    }

    @Test
    void serializedHistoryReadsBackWithSameNamesAndValues() throws Exception {
        DotHistory history = problem();
        logPoint(history, 1.0, -1.0, 20.0, -1.0);
        history.archiveIter();
        history.logDvar("x", 1.2);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(history);
        }
        DotHistory copy;
        try (ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray()))) {
            copy = (DotHistory) in.readObject();
        }

        assertEquals(history.describe(), copy.describe());
        assertEquals(history.listArchive(), copy.listArchive());
        copy.logDvar("z", 1.0);
        assertEquals(List.of("z is not in the current iteration history."), warnings);
    }
}
