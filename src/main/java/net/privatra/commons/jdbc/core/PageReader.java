package net.privatra.commons.jdbc.core;

import net.privatra.util.Page;

/**
 * Extractor that fills a Page from the whole result set.
 */
public interface PageReader extends ResultSetExtractor {
	
	/**
	 * Get the search result page.
	 */
	public Page getPage();
}
