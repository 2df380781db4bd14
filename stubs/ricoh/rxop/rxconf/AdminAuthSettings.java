// Stand-in for the RXOP SDK (see README): not the maker's code, only what this project calls.
package ricoh.rxop.rxconf;

import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import ricoh.rxop.rxcommon.RxopException;
import ricoh.rxop.rxcommon.StandInDevice;

/**
 * The device's administrator authentication settings; a device file holds each as auth.KEY.
 */
public class AdminAuthSettings {

	private static final String AUTH_PREFIX = "auth.";
	private final String ip;

	AdminAuthSettings(String ip) {
		this.ip = ip;
	}

	public Hashtable<String, String> current() throws RxopException {
		Properties device = StandInDevice.load(ip);
		Hashtable<String, String> settings = new Hashtable<String, String>();
		for (String name : device.stringPropertyNames()) {
			if (name.startsWith(AUTH_PREFIX)) {
				settings.put(name.substring(AUTH_PREFIX.length()), device.getProperty(name));
			}
		}
		return settings;
	}

	public void apply(Hashtable<String, String> settings) throws RxopException {
		Properties device = StandInDevice.load(ip);
		for (Map.Entry<String, String> entry : settings.entrySet()) {
			device.setProperty(AUTH_PREFIX + entry.getKey(), entry.getValue());
		}
		StandInDevice.store(ip, device);
	}
}
