// Stand-in for the RXOP SDK (see README): not the maker's code, only what this project calls.
package ricoh.rxop.rxsp;

/**
 * The raw bytes of a Service Program value.
 */
public class ByteArray {

	private final byte[] bytes;

	public ByteArray(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
