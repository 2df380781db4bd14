/*
 * Supplies two fixed sets of device settings as maps. One is keyed by ServiceProgram constants
 * with string codes, and the other maps administrator-function keys to the string "true". Both
 * methods are static and build a new map on every call, so a caller can change its copy without
 * affecting later calls. The two methods share only the TRUE constant.
 */
package cyrevel.configuration;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import ricoh.rxop.rxsp.ServiceProgram;

/**
 * Holds the configuration data for the settings that have to be set on the device.
 */
public class SmartSDKConfiguration {
	/**
	 * This is the value stored for every entry in the admin map. It is a string rather than a
	 * boolean because that map is typed String to String.
	 */
	private static final String TRUE = "true";

	/**
	 * Service Program setting values this application configures on the device.
	 */
	public static Map<ServiceProgram, String> getServiceProgramConfig() {
		// HashMap has no defined iteration order, so code that applies these settings cannot rely
		// on the order of the puts below. Each key is put once, so no entry overwrites another.
		Map<ServiceProgram, String> config = new HashMap<ServiceProgram, String>();
		config.put(ServiceProgram.ACCESS_CONTROL__SDK_CERTIFICATION_DEVICE, "00000001");
		config.put(ServiceProgram.ADMINISTRATOR_AUTHENTICATION_MANAGEMENT__USER_ADMINISTRATOR_AUTHENTICATION_SETTING, "1");
		config.put(ServiceProgram.ADMINISTRATOR_AUTHENTICATION_MANAGEMENT__MACHINE_ADMINISTRATOR_AUTHENTICATION_SETTING, "1");
		config.put(ServiceProgram.ADMINISTRATOR_AUTHENTICATION_MANAGEMENT__NETWORK_ADMINISTRATOR_AUTHENTICATION_SETTING, "1");
		config.put(ServiceProgram.ADMINISTRATOR_AUTHENTICATION_MANAGEMENT__FILE_ADMINISTRATOR_AUTHENTICATION_SETTING, "1");
		config.put(ServiceProgram.USER_AUTHENTICATION_MANAGEMENT, "4");
		config.put(ServiceProgram.MF_KEYCARD_JOB_PERMIT_SETTING, "1");
		config.put(ServiceProgram.TRACK_PERMISSION, "1");
		config.put(ServiceProgram.STOP_PRINT_SETTING, "1");
		config.put(ServiceProgram.AUTO_DELETE_USER_IN_ADDRESS_BOOK, "1");
		config.put(ServiceProgram.PRINTER_JOB_AUTHENTICATION_LEVEL, "0");
		config.put(ServiceProgram.MACHINE_ACTION_WHEN_LIMIT_REACHED, "2");
		return config;
	}
	
	/**
	 * Administrator authentication (ACL) configuration: every listed function is enabled.
	 */
	public static Hashtable<String, String> getAdminAuthConfig(){
		// Hashtable rejects null keys and values, and every value here is the non-null TRUE
		// constant. Twelve keys are added.
		Hashtable<String, String> configuration = new Hashtable<String, String>();
		configuration.put("user.tools", TRUE);
		configuration.put("machine.general", TRUE);
		configuration.put("machine.tray", TRUE);
		configuration.put("machine.timer", TRUE);
		configuration.put("machine.interface", TRUE);
		configuration.put("machine.file", TRUE);
		configuration.put("machine.tools", TRUE);
		configuration.put("machine.maintenance", TRUE);
		configuration.put("network.file", TRUE);
		configuration.put("network.interface", TRUE);
		configuration.put("network.tools", TRUE);
		configuration.put("file.tools", TRUE);
		return configuration;
	}
}
