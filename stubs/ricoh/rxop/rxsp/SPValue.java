// Stand-in for the RXOP SDK (see README): not the maker's code, only what this project calls.
package ricoh.rxop.rxsp;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

/**
 * One Service Program's value as read from or written to a device, or why that failed.
 */
public class SPValue {

	private final ServiceProgram serviceProgram;
	private final Exception exception;
	private byte[] bytes;

	public SPValue(ServiceProgram serviceProgram, byte[] bytes, Exception exception) {
		this.serviceProgram = serviceProgram;
		this.bytes = bytes;
		this.exception = exception;
	}

	public ServiceProgram getServiceProgram() {
		return serviceProgram;
	}

	public boolean isSuccess() {
		return exception == null;
	}

	public Exception getException() {
		return exception;
	}

	public void setValue(String value) {
		bytes = value.getBytes(StandardCharsets.UTF_8);
	}

	public ByteArray getByteArray() {
		return new ByteArray(bytes);
	}

	@Override
	public String toString() {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	public String toDisplayString() {
		return HexFormat.of().formatHex(bytes);
	}
}
