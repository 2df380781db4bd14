// Stand-in for the RXOP SDK (see README): not the maker's code, only what this project calls.
package ricoh.rxop.rxcommon;

public class RxopException extends Exception {

	private static final long serialVersionUID = 1L;

	public RxopException(String message) {
		super(message);
	}

	public RxopException(String message, Throwable cause) {
		super(message, cause);
	}
}
