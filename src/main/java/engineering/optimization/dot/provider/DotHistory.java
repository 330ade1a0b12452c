/*
 * Records the values of an optimization run's design variables and response variables, iteration
 * by iteration. Names are registered first through addDvar, addRvar, addObj and addCon. Objectives
 * and constraints are also registered as response variables, so they share that storage. During an
 * iteration the log methods append values to per-name current-iteration lists. archiveIter then
 * moves the last value of each list into a convergence history, copies the full lists into an
 * iteration archive and empties them. The describe and list methods render these stores as
 * indented text, in registration order because every map is a LinkedHashMap.
 */
package engineering.optimization.dot.provider;

import engineering.utils.Log;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Instance state is only Vectors, LinkedHashMaps, Strings and Doubles, all serializable; the
 * logger is static, so it is not written out with an instance.
 */
public class DotHistory implements Serializable {
    /**
     * Name lists in registration order; the add methods refuse a duplicate with a warning, so each
     * name appears at most once per list.
     */
    private Vector<String> conNames;
    private Vector<String> dvarNames;
    private Vector<String> objNames;
    private Vector<String> rvarNames;
    /**
     * Values logged per name since the last archiveIter call; keys are created only at
     * registration, together with the matching name list entry.
     */
    private Map<String, Vector<Double>> dvarCurIter;
    private Map<String, Vector<Double>> rvarCurIter;
    /**
     * One value per archived iteration for each name: the last value logged in that iteration.
     */
    private Map<String, Vector<Double>> dvarCnvgHist;
    private Map<String, Vector<Double>> rvarCnvgHist;
    /**
     * One map per archiveIter call, holding each name's full list of values from that iteration as
     * an array.
     */
    private Vector<Map<String, Double[]>> dvarIterHist;
    private Vector<Map<String, Double[]>> rvarIterHist;
    private static final Logger logger = Log.getEngineeringProviderLog();

    public DotHistory() {

        // All stores start empty; values logged for a name are kept only after that name has been
        // registered.
        dvarNames = new Vector<String>();
        rvarNames = new Vector<String>();
        objNames = new Vector<String>();
        conNames = new Vector<String>();

        dvarCurIter = new LinkedHashMap<String, Vector<Double>>();
        rvarCurIter = new LinkedHashMap<String, Vector<Double>>();

        dvarCnvgHist = new LinkedHashMap<String, Vector<Double>>();
        rvarCnvgHist = new LinkedHashMap<String, Vector<Double>>();

        dvarIterHist = new Vector<Map<String, Double[]>>();
        rvarIterHist = new Vector<Map<String, Double[]>>();
    }

    /**
     * A duplicate constraint name logs a warning, but addRvar still runs and warns again for each
     * of its stores. A name already added as an objective reuses the same response-variable entry,
     * so logCon and logObj with that name append to one list.
     */
    public void addCon(String name) {
        if (!conNames.contains(name)) {
            conNames.add(name);
        } else {
            logger.warning(name + " already in constraint list.");
        }

        addRvar(name);
    }

    /**
     * Each of the three stores is checked on its own, so a repeated call keeps the existing
     * values, logs up to three warnings and never resets the lists.
     */
    public void addDvar(String name) {
        if (!dvarNames.contains(name)) {
            dvarNames.add(name);
        } else {
            logger.warning(name + " already in design variable list.");
        }

        if (!dvarCnvgHist.containsKey(name)) {
            dvarCnvgHist.put(name, new Vector<Double>());
        } else {
            logger.warning(name
                + " already in design variable convergence history.");
        }

        if (!dvarCurIter.containsKey(name)) {
            dvarCurIter.put(name, new Vector<Double>());
        } else {
            logger.warning(name
                + " already in design variable current iteration history.");
        }
    }

    /**
     * Same pattern as addCon: the objective list gets the name, and the values themselves live in
     * the response-variable stores.
     */
    public void addObj(String name) {
        if (!objNames.contains(name)) {
            objNames.add(name);
        } else {
            logger.warning(name + " already in objective list.");
        }

        addRvar(name);
    }

    /**
     * Shared registration path for objectives, constraints and plain response variables.
     */
    public void addRvar(String name) {
        if (!rvarNames.contains(name)) {
            rvarNames.add(name);
        } else {
            logger.warning(name + " already in response variable list.");
        }

        if (!rvarCnvgHist.containsKey(name)) {
            rvarCnvgHist.put(name, new Vector<Double>());
        } else {
            logger.warning(name
                + " already in response variable convergence history.");
        }

        if (!rvarCurIter.containsKey(name)) {
            rvarCurIter.put(name, new Vector<Double>());
        } else {
            logger.warning(name
                + " already in response variable current iteration history.");
        }
    }

    public void archiveIter() {
        // Precondition: every registered variable must have at least one value logged since the
        // last archive. Otherwise NoSuchElementException is thrown here, before anything is
        // archived or cleared.
        for (String name : dvarCurIter.keySet()) {
            // Both loops finish before any store is touched, so a failure leaves convergence
            // history, archive and current lists unchanged.
            if (dvarCurIter.get(name).isEmpty()) {
                throw new NoSuchElementException(name + " has no value in the current iteration.");
            }
        }
        for (String name : rvarCurIter.keySet()) {
            if (rvarCurIter.get(name).isEmpty()) {
                throw new NoSuchElementException(name + " has no value in the current iteration.");
            }
        }

        // Worked example: if x was logged as 1.0, 0.8 and 0.75 this iteration, x's convergence
        // history gains 0.75, the new archive map gets x -> [1.0, 0.8, 0.75], and x's current list
        // is replaced by an empty one.
        Map<String, Double[]> tempMap = new LinkedHashMap<String, Double[]>();

        // dvar
        Set<String> keySet = dvarCurIter.keySet();
        Iterator<String> iter = keySet.iterator();

        while (iter.hasNext()) {
            String name = iter.next();
            if (dvarCnvgHist.containsKey(name)) {
                // The checks at the top ensure this list is non-empty, so lastElement does not
                // throw here.
                dvarCnvgHist.get(name).add(dvarCurIter.get(name).lastElement());
                // Sizing the array to the list makes toArray fill and return that same array, a
                // separate copy from the list that is replaced below.
                Double[] tempArray = new Double[dvarCurIter.get(name).size()];
                tempArray = dvarCurIter.get(name).toArray(tempArray);
                tempMap.put(name, tempArray);
            } else {
                logger.warning(name + " is not in the convergence history.");
            }
            // Replacing the value of an existing key is not a structural change to the
            // LinkedHashMap, so the keySet iterator keeps working and registration order is kept.
            dvarCurIter.put(name, new Vector<Double>());
        }

        // Added even when no design variables exist, so each call grows both archives by one entry
        // and their indexes stay aligned.
        dvarIterHist.add(tempMap);

        // rvar
        tempMap = new LinkedHashMap<String, Double[]>();
        keySet = rvarCurIter.keySet();
        iter = keySet.iterator();

        while (iter.hasNext()) {
            String name = iter.next();
            if (rvarCnvgHist.containsKey(name)) {
                rvarCnvgHist.get(name).add(rvarCurIter.get(name).lastElement());
                Double[] tempArray = new Double[rvarCurIter.get(name).size()];
                tempArray = rvarCurIter.get(name).toArray(tempArray);
                tempMap.put(name, tempArray);
            } else {
                logger.warning(name + " is not in the convergence history.");
            }
            rvarCurIter.put(name, new Vector<Double>());
        }

        rvarIterHist.add(tempMap);
    }

    /**
     * Returns the field itself, not a copy, so changes made by a caller alter the registered list;
     * the other name getters behave the same.
     */
    public Vector<String> getConNames() {
        return conNames;
    }

    /**
     * Returns a new array of the archived last values, oldest first, one per archiveIter call. An
     * unregistered name logs a warning and yields null, which callers must check.
     */
    public Double[] getDvarCnvg(String name) {
        Double[] array;

        if (dvarCnvgHist.containsKey(name)) {
            Vector<Double> vector = dvarCnvgHist.get(name);
            array = new Double[vector.size()];

            return vector.toArray(array);
        } else {
            logger.warning(name + " is not in the convergence history");
            return null;
        }
    }

    public Vector<String> getDvarNames() {
        return dvarNames;
    }

    public Vector<String> getObjNames() {
        return objNames;
    }

    /**
     * Same as getDvarCnvg but reads the response-variable history, which also holds objectives and
     * constraints.
     */
    public Double[] getRvarCnvg(String name) {
        Double[] array;

        if (rvarCnvgHist.containsKey(name)) {
            Vector<Double> vector = rvarCnvgHist.get(name);
            array = new Double[vector.size()];

            return vector.toArray(array);
        } else {
            logger.warning(name + " is not in the convergence history");
            return null;
        }
    }

    public Vector<String> getRvarNames() {
        return rvarNames;
    }

    /**
     * Constraint values go into the response-variable list of the same name.
     */
    public void logCon(String name, double val) {
        logRvar(name, val);
    }

    /**
     * A value for an unregistered name is dropped after a warning; nothing is registered
     * implicitly.
     */
    public void logDvar(String name, double val) {
        if (dvarCurIter.containsKey(name)) {
            dvarCurIter.get(name).add(val);
        } else {
            logger.warning(name + " is not in the current iteration history.");
        }
    }

    /**
     * Objective values go into the response-variable list of the same name.
     */
    public void logObj(String name, double val) {
        logRvar(name, val);
    }

    public void logRvar(String name, double val) {
        if (rvarCurIter.containsKey(name)) {
            rvarCurIter.get(name).add(val);
        } else {
            logger.warning(name + " is not in the current iteration history.");
        }
    }

    /**
     * Combines names, convergence history and current iteration; the iteration archive appears
     * only in listArchive.
     */
    public String describe() {
        StringBuffer sb = new StringBuffer();

        sb.append(this.listNames());
        sb.append(this.listConvergence());
        sb.append(this.listCurrentIter());

        return sb.toString();
    }

    /**
     * Iterations are numbered from 0, separately in the dvar and rvar sections. archiveIter adds
     * to both archives on every call, so the same number refers to the same iteration in both.
     */
    public String listArchive() {
        Iterator<String> nameIter;
        StringBuffer sb = new StringBuffer();
        String name;
        int iter = 0;

        sb.append("ITERATION ARCHIVE:\n");

        if (dvarIterHist.isEmpty()) {
            sb.append("\t(DVar Iterations Empty)\n");
        } else {
            // Each stored map is one archived iteration; names inside it follow registration
            // order.
            Iterator<Map<String, Double[]>> iterIter = dvarIterHist.iterator();
            while (iterIter.hasNext()) {
                sb.append("\tIteration " + iter + ":\n");
                Map<String, Double[]> map = iterIter.next();
                Set<String> mapKey = map.keySet();
                if (mapKey.isEmpty()) {
                    sb.append("\t\t(DVars Empty)\n");
                } else {
                    nameIter = mapKey.iterator();
                    while (nameIter.hasNext()) {
                        name = nameIter.next();
                        sb.append("\t\t" + name + ": ");
                        Double[] hist = map.get(name);

                        if (hist.length == 0) {
                            sb.append("(Empty)\n");
                            continue;
                        } else {
                            for (int lcv = 0; lcv < hist.length; lcv++) {
                                Double value = hist[lcv];
                                // Each value is followed by ", ", the last one included.
                                sb.append(value + ", ");
                            }
                            sb.append("\n");
                        }
                    }
                }

                iter++;
            }
        }

        // Reset so that the response-variable iterations are also numbered from 0.
        iter = 0;

        if (rvarIterHist.isEmpty()) {
            sb.append("\t(RVar Iterations Empty)\n");
        } else {
            Iterator<Map<String, Double[]>> iterIter = rvarIterHist.iterator();
            while (iterIter.hasNext()) {
                sb.append("\tIteration " + iter + ":\n");
                Map<String, Double[]> map = iterIter.next();
                Set<String> mapKey = map.keySet();
                if (mapKey.isEmpty()) {
                    sb.append("(RVars Empty)\n");
                } else {
                    nameIter = mapKey.iterator();
                    while (nameIter.hasNext()) {
                        name = nameIter.next();
                        sb.append("\t\t" + name + ": ");
                        Double[] hist = map.get(name);

                        if (hist.length == 0) {
                            sb.append("(Empty)\n");
                            continue;
                        } else {
                            for (int lcv = 0; lcv < hist.length; lcv++) {
                                Double value = hist[lcv];
                                sb.append(value + ", ");
                            }
                            sb.append("\n");
                        }
                    }
                }

                iter++;
            }
        }

        return sb.toString();
    }

    /**
     * One line per registered name in registration order; a name with no archived iterations yet
     * shows (Empty).
     */
    public String listConvergence() {
        Iterator<String> nameIter;
        Iterator<Double> valIter;
        StringBuffer sb = new StringBuffer();
        String name;

        sb.append("CONVERGENCE HISTORY: \n");

        Set<String> keySet = dvarCnvgHist.keySet();

        if (keySet.isEmpty()) {
            sb.append("\t(DVars Empty)\n");
        } else {
            nameIter = keySet.iterator();

            while (nameIter.hasNext()) {
                name = nameIter.next();
                sb.append("\t" + name + ": ");
                Vector<Double> hist = dvarCnvgHist.get(name);
                if (hist.isEmpty()) {
                    sb.append("(Empty)");
                } else {
                    valIter = hist.iterator();
                    while (valIter.hasNext()) {
                        Double value = valIter.next();
                        sb.append(value + ", ");
                    }
                }
                sb.append("\n");
            }
        }

        keySet = rvarCnvgHist.keySet();

        // Constraints and objectives appear in this section because they are stored as response
        // variables.
        if (keySet.isEmpty()) {
            sb.append("\t(RVars Empty)\n");
        } else {
            nameIter = keySet.iterator();

            while (nameIter.hasNext()) {
                name = nameIter.next();
                sb.append("\t" + name + ": ");
                Vector<Double> hist = rvarCnvgHist.get(name);
                if (hist.isEmpty()) {
                    sb.append("(Empty)");
                } else {
                    valIter = hist.iterator();
                    while (valIter.hasNext()) {
                        Double value = valIter.next();
                        sb.append(value + ", ");
                    }
                }
                sb.append("\n");
            }
        }

        return sb.toString();
    }

    /**
     * Shows only values logged since the last archiveIter call, so every name shows (Empty) right
     * after archiving.
     */
    public String listCurrentIter() {
        StringBuffer sb = new StringBuffer();
        sb.append("CURRENT ITERATION HISTORY: \n");

        Set<String> keySet = dvarCurIter.keySet();

        if (keySet.isEmpty()) {
            sb.append("(DVars Empty)\n");
        } else {
            Iterator<String> nameIter;
            Iterator<Double> valIter;
            String name;

            nameIter = keySet.iterator();

            while (nameIter.hasNext()) {
                name = nameIter.next();
                sb.append("\t" + name + ": ");
                Vector<Double> hist = dvarCurIter.get(name);
                if (hist.isEmpty()) {
                    sb.append("(Empty)\n");
                } else {
                    valIter = hist.iterator();
                    while (valIter.hasNext()) {
                        Double value = valIter.next();
                        sb.append(value + ", ");
                    }
                    sb.append("\n");
                }
            }
        }

        keySet = rvarCurIter.keySet();

        if (keySet.isEmpty()) {
            sb.append("(RVars Empty)\n");
        } else {
            Iterator<String> nameIter;
            Iterator<Double> valIter;
            String name;

            nameIter = keySet.iterator();

            while (nameIter.hasNext()) {
                name = nameIter.next();
                sb.append("\t" + name + ": ");
                Vector<Double> hist = rvarCurIter.get(name);
                if (hist.isEmpty()) {
                    sb.append("(Empty)\n");
                } else {
                    valIter = hist.iterator();
                    while (valIter.hasNext()) {
                        Double value = valIter.next();
                        sb.append(value + ", ");
                    }
                    sb.append("\n");
                }
            }
        }

        return sb.toString();
    }

    /**
     * Prints the lists in the order DVar, RVar, Obj, Con. Objective and constraint names also
     * appear under RVar because addObj and addCon register them there.
     */
    public String listNames() {
        Iterator<String> nameIter;
        StringBuffer sb = new StringBuffer();

        sb.append("VARIABLE NAMES: ");

        sb.append("\n\tDVar List: ");
        if (dvarNames.isEmpty()) {
            sb.append("(Empty)");
        } else {
            nameIter = dvarNames.iterator();
            while (nameIter.hasNext()) {
                sb.append(nameIter.next() + ", ");
            }
        }

        sb.append("\n\tRVar List: ");
        if (rvarNames.isEmpty()) {
            sb.append("(Empty)");
        } else {
            nameIter = rvarNames.iterator();
            while (nameIter.hasNext()) {
                sb.append(nameIter.next() + ", ");
            }
        }

        sb.append("\n\tObj List: ");
        if (objNames.isEmpty()) {
            sb.append("(Empty)");
        } else {
            nameIter = objNames.iterator();
            while (nameIter.hasNext()) {
                sb.append(nameIter.next() + ", ");
            }
        }

        sb.append("\n\tCon List: ");
        if (conNames.isEmpty()) {
            sb.append("(Empty)");
        } else {
            nameIter = conNames.iterator();
            while (nameIter.hasNext()) {
                sb.append(nameIter.next() + ", ");
            }
        }

        sb.append("\n");

        return sb.toString();
    }
}
