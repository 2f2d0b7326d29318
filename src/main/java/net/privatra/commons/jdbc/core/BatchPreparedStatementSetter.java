/*
 * Callback that binds the parameters of batch entry i and reports the entry count.
 */
package net.privatra.commons.jdbc.core;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface BatchPreparedStatementSetter {

    void setValues(PreparedStatement ps, int i) throws SQLException;

    int getBatchSize();

}
