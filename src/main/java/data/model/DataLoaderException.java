package data.model;

/**
 * Thrown by DataLoader when a dataset cannot be opened, read or parsed.
 */
public class DataLoaderException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DataLoaderException(String message) {
		super(message);
	}

	public DataLoaderException(String message, Throwable cause) {
		super(message, cause);
	}
}
