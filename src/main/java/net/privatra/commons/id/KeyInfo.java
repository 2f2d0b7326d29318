package net.privatra.commons.id;

/**
 * Plain settings holder. Each getter returns whatever was last set, with no checks; cacheSize is
 * kept as a String, not a number.
 */
public final class KeyInfo {
	private String key;
    private String cacheSize;
    private boolean prefixSign;
    private String prefix;
    private boolean suffixSign;
    private String suffix;
    /**
     * Until set, idLength is 0 and both sign flags are false.
     */
    private int idLength;
	/**
	 * @return Returns the cacheSize.
	 */
	public String getCacheSize() {
		return cacheSize;
	}
	/**
	 * @param cacheSize The cacheSize to set.
	 */
	public void setCacheSize(String cacheSize) {
		this.cacheSize = cacheSize;
	}
	/**
	 * @return Returns the idLength.
	 */
	public int getIdLength() {
		return idLength;
	}
	/**
	 * @param idLength The idLength to set.
	 */
	public void setIdLength(int idLength) {
		this.idLength = idLength;
	}
	/**
	 * @return Returns the key.
	 */
	public String getKey() {
		return key;
	}
	/**
	 * @param key The key to set.
	 */
	public void setKey(String key) {
		this.key = key;
	}
	/**
	 * @return Returns the prefix.
	 */
	public String getPrefix() {
		return prefix;
	}
	/**
	 * @param prefix The prefix to set.
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	/**
	 * @return Returns the prefixSign.
	 */
	public boolean isPrefixSign() {
		return prefixSign;
	}
	/**
	 * @param prefixSign The prefixSign to set.
	 */
	public void setPrefixSign(boolean prefixSign) {
		this.prefixSign = prefixSign;
	}
	/**
	 * @return Returns the suffix.
	 */
	public String getSuffix() {
		return suffix;
	}
	/**
	 * @param suffix The suffix to set.
	 */
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
	/**
	 * @return Returns the suffixSign.
	 */
	public boolean isSuffixSign() {
		return suffixSign;
	}
	/**
	 * @param suffixSign The suffixSign to set.
	 */
	public void setSuffixSign(boolean suffixSign) {
		this.suffixSign = suffixSign;
	}
	
	/**
	 * Lists every field, including nulls, which print as "null". Intended for logging.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("{ key=");
		sb.append(getKey());
		sb.append(", cacheSize=");
		sb.append(getCacheSize());
		sb.append(", prefix=");
		sb.append(getPrefix());
		sb.append(", prefixSign=");
		sb.append(isPrefixSign());
		sb.append(", suffix=");
		sb.append(getSuffix());
		sb.append(", suffixSign=");
		sb.append(isSuffixSign());
		sb.append(",idLength=");
		sb.append(getIdLength());
		sb.append(" }");
		return sb.toString();
		
	}
}
