package net.privatra.commons.dao;

/**
 * Extends Spring's DataRetrievalFailureException rather than this package's DataAccessException,
 * so handlers of the local base type do not catch it.
 */
public class ObjectRetrievalFailureException extends
		org.springframework.dao.DataRetrievalFailureException {

	private Class persistentClass;

	private Object identifier;

	/**
	 * Construct a new ObjectRetrievalFailureException.
	 * @param persistentClass the persistent class
	 * @param identifier the identifier of the object we were trying to load
	 */
	public ObjectRetrievalFailureException(Class persistentClass,
			Object identifier) {
		// Default message, e.g. "Object of class [a.b.User] with identifier [42]: not found".
		// persistentClass must not be null here.
		this(persistentClass, identifier, "Object of class ["
				+ persistentClass.getName() + "] with identifier ["
				+ identifier + "]: not found", null);
	}

	/**
	 * Construct a new ObjectRetrievalFailureException.
	 * @param persistentClass the persistent class
	 * @param identifier the identifier of the object we were trying to load
	 * @param msg optional message for the exception
	 * @param ex optional cause exception
	 */
	public ObjectRetrievalFailureException(Class persistentClass,
			Object identifier, String msg, Throwable ex) {
		super(msg, ex);
		this.persistentClass = persistentClass;
		this.identifier = identifier;
	}

	/**
	 * Return the persistent class of the object we were trying to load.
	 */
	public Class getPersistentClass() {
		return this.persistentClass;
	}

	/**
	 * Return the identifier of the object we were trying to load.
	 */
	public Object getIdentifier() {
		return this.identifier;
	}

}
