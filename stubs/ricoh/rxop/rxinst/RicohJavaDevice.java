// Stand-in for the RXOP SDK (see README): not the maker's code, only what this project calls.
package ricoh.rxop.rxinst;

import java.util.Properties;

import ricoh.rxop.rxcommon.RxopException;
import ricoh.rxop.rxcommon.StandInDevice;

/**
 * The Java platform of the device: its Smart Operation Panel and its memory settings.
 */
public class RicohJavaDevice {

	private final String ip;

	public RicohJavaDevice(String ip) {
		this.ip = ip;
	}

	public String getIP() {
		return ip;
	}

	public boolean usingSmartPanel() throws RxopException {
		return Boolean.parseBoolean(StandInDevice.load(ip).getProperty("smartPanel"));
	}

	public String getHeapSizeMax() throws RxopException {
		return StandInDevice.load(ip).getProperty("heapSizeMax");
	}

	public String getHeapSizeSet() throws RxopException {
		return StandInDevice.load(ip).getProperty("heapSizeSet");
	}

	public String getStackSizeSet() throws RxopException {
		return StandInDevice.load(ip).getProperty("stackSizeSet");
	}

	public void updateMemorySettings(String heapSize, String stackSize) throws RxopException {
		Properties device = StandInDevice.load(ip);
		device.setProperty("heapSizeSet", heapSize);
		device.setProperty("stackSizeSet", stackSize);
		StandInDevice.store(ip, device);
	}
}
