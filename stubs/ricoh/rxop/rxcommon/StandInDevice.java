// Stand-in for the device behind the RXOP SDK (see README): not the maker's code.
package ricoh.rxop.rxcommon;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Each device is a properties file named after its address, ADDRESS.properties, in the folder that
 * the system property rxop.devices names (devices/ in the working directory by default). Reads
 * answer from that file and writes go back to it; an address with no file is unreachable.
 */
public final class StandInDevice {

	private StandInDevice() {
	}

	private static File file(String ip) {
		return new File(System.getProperty("rxop.devices", "devices"), ip + ".properties");
	}

	public static synchronized Properties load(String ip) throws RxopException {
		File file = file(ip);
		if (!file.isFile()) {
			throw new RxopException("Device " + ip + " is unreachable");
		}
		Properties device = new Properties();
		try (Reader reader = Files.newBufferedReader(file.toPath())) {
			device.load(reader);
		} catch (IOException e) {
			throw new RxopException("Device " + ip + " is unreachable", e);
		}
		return device;
	}

	public static synchronized void store(String ip, Properties device) throws RxopException {
		try (Writer writer = Files.newBufferedWriter(file(ip).toPath())) {
			device.store(writer, null);
		} catch (IOException e) {
			throw new RxopException("Device " + ip + " is unreachable", e);
		}
	}
}
