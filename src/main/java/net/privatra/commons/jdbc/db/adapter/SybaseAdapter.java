/*
 * Inherits every DBAdapter default, so paging is unsupported and getLimitString throws.
 */
package net.privatra.commons.jdbc.db.adapter;

public class SybaseAdapter extends DBAdapter {

}
