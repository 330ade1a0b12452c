package ralrinor.service;

import java.util.LinkedHashMap;

/**
 * The names and values that a service evaluates and returns. Entries keep the order in which they
 * were put, and a Context survives Java serialization, as it must to cross RMI.
 */
public class Context extends LinkedHashMap<String, Object> {
}
