// Stand-in for the RXOP SDK (see README): not the maker's code, only what this project calls.
package ricoh.rxop.rxconf;

import ricoh.rxop.rxcommon.RxopException;
import ricoh.rxop.rxcommon.StandInDevice;

/**
 * A device's configuration. The stand-in device answers alike over http or https and with or
 * without the RxspServlet.
 */
public class Configurator {

	private final String ip;

	public Configurator(String ip, boolean https, boolean rxspServlet) throws RxopException {
		StandInDevice.load(ip);
		this.ip = ip;
	}

	public AdminAuthSettings getAdminAuthSettings() {
		return new AdminAuthSettings(ip);
	}
}
