/*
 * Logs each key and value of a command property table at debug level, one entry per log call, in
 * the table's iteration order.
 */
package cyrevel;

import java.util.Hashtable;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utilities {

	private static final Logger logger = LoggerFactory.getLogger(Utilities.class);

	public static void printCommandProperties(Hashtable<String, Object> cmdProps) {
		for (Map.Entry<String, Object> entry : cmdProps.entrySet()) {
			logger.debug("{} = {}", entry.getKey(), entry.getValue());
		}
	}
}
