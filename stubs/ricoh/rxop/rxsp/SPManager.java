// Stand-in for the RXOP SDK (see README): not the maker's code, only what this project calls.
package ricoh.rxop.rxsp;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import ricoh.rxop.rxcommon.RxopException;
import ricoh.rxop.rxcommon.StandInDevice;

/**
 * Reads and writes a device's Service Programs. A request whose ACL is not the device's fails for
 * each SP. The stand-in device answers alike with or without the RxspServlet.
 */
public class SPManager {

	private static final String SP_PREFIX = "sp.";
	private final String ip;

	public SPManager(String ip, boolean rxspServlet) throws RxopException {
		StandInDevice.load(ip);
		this.ip = ip;
	}

	public List<SPValue> getSPData(String acl, List<ServiceProgram> servicePrograms) throws RxopException {
		Properties device = StandInDevice.load(ip);
		Exception refusal = refusal(device, acl);
		List<SPValue> values = new ArrayList<SPValue>();
		for (ServiceProgram sp : servicePrograms) {
			String value = refusal == null ? device.getProperty(SP_PREFIX + sp.getName(), "") : "";
			values.add(new SPValue(sp, value.getBytes(StandardCharsets.UTF_8), refusal));
		}
		return values;
	}

	public List<SPValue> setSPData(String acl, Hashtable<ServiceProgram, ByteArray> spBytes) throws RxopException {
		Properties device = StandInDevice.load(ip);
		Exception refusal = refusal(device, acl);
		List<SPValue> results = new ArrayList<SPValue>();
		for (Map.Entry<ServiceProgram, ByteArray> entry : spBytes.entrySet()) {
			byte[] bytes = entry.getValue().getBytes();
			if (refusal == null) {
				device.setProperty(SP_PREFIX + entry.getKey().getName(), new String(bytes, StandardCharsets.UTF_8));
			}
			results.add(new SPValue(entry.getKey(), bytes, refusal));
		}
		if (refusal == null) {
			StandInDevice.store(ip, device);
		}
		return results;
	}

	private Exception refusal(Properties device, String acl) {
		return acl.equals(device.getProperty("acl")) ? null : new RxopException("ACL not accepted by device " + ip);
	}
}
