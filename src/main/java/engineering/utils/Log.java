package engineering.utils;

import java.util.logging.Logger;

/**
 * Named loggers of the engineering packages. Callers configure them through java.util.logging.
 */
public class Log {
    /**
     * The logger that optimizer providers such as DotHistory write their warnings to.
     */
    public static Logger getEngineeringProviderLog() {
        return Logger.getLogger("engineering.provider");
    }
}
