package net.privatra.commons.jdbc.object;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import net.privatra.commons.dao.InvalidDataAccessApiUsageException;
import net.privatra.commons.jdbc.core.JdbcTemplate;
import net.privatra.commons.jdbc.core.ParameterMapper;
import net.privatra.commons.jdbc.core.ResultReader;
import net.privatra.commons.jdbc.core.SqlParameter;
import net.privatra.commons.jdbc.core.SqlReturnResultSet;

/**
 * Superclass for object abstractions of RDBMS stored procedures.
 */
public abstract class StoredProcedure extends SqlCall {

	protected StoredProcedure() {}
	
	protected StoredProcedure(DataSource ds, String name) {
		setDataSource(ds);
		setSql(name);
	}

	/**
	 * Create a new StoredProcedure for the given JdbcTemplate and SQL string.
	 * Not typical usage.
	 * @param jdbcTemplate template with configuration
	 * @param name the name of the stored procedure
	 */
	protected StoredProcedure(JdbcTemplate jdbcTemplate, String name) {
		setJdbcTemplate(jdbcTemplate);
		setSql(name);
	}
	
	/**
	 * Parameters of stored procedures must have names.
	 */
  public void declareParameter(SqlParameter p) throws InvalidDataAccessApiUsageException {
	  // Outputs are returned in a map keyed by parameter name, so an unnamed parameter cannot be
	  // declared here.
	  if (p.getName() == null) {
				throw new InvalidDataAccessApiUsageException("Parameters to stored procedures must have names as well as types");
	  }
	  super.declareParameter(p);
  }
  
	
	/**
	 * Execute the stored procedure with the provided input parameters.
	 * Inputs can be of any type supported by the SqlParameter class.
	 * Additional outputs (such as REF_CURSORs) can be retrieved from
	 * the returned Map.
	 * @param inParams Map of input parameters, with parameter names as keys
	 * and parameter values as values. Parameters can be null to run without
	 * any input parameters.
	 * @return Map of output params, with parameter names as keys and
	 * output parameters as values.
	 * @throws InvalidDataAccessApiUsageException, if the procedure has not been
	 * compiled, or if a mandatory parameter is missing
	 */
	public Map execute(Map inParams) throws InvalidDataAccessApiUsageException {
		validate();
		logger.debug("Executing call: " + getCallString());
		Map retValues = getJdbcTemplate().execute(newCallableStatementCreator(inParams), getRuntimeParameters());
		return retValues;
	}
	
	/**
	 * Execute the stored procedure with the provided input parameters.
	 * @param inParamMapper ParameterMapper taking context information
	 * and returning a Map of input parameter and values
	 * @return Map of output params, with parameter names as keys and
	 * output parameters as values.
	 * @throws InvalidDataAccessApiUsageException, if a mandatory parameter is missing
	 */
	public Map execute(ParameterMapper inParamMapper) throws InvalidDataAccessApiUsageException {
		// Unlike the Map variants, this path does not call validate before executing.
		logger.debug("Executing call using ParameterMapper: " + getCallString());
		logger.info("Executing call using ParameterMapper: " + getCallString());
		Map retValues = getJdbcTemplate().execute(newCallableStatementCreator(inParamMapper), getRuntimeParameters());
		return retValues;
	}
	
  /**
   * Additional method allowing execute calls with input parameters and ResultReader array of
   * the same length and ordering as declared SqlReturnResultSet parameters.
   * @param inParams Map of input parameters, with parameter names as keys
	 * and parameter values as values. Parameters can be null to run without
	 * any input parameters.
   * @param readers ResultReader array, same length as declared SqlReturnResultSet parameters
   * @return Map of output params, with parameter names as keys and
	 * output parameters as values. For non-SqlReturnResultSet outputs
	 * @throws InvalidDataAccessApiUsageException, if the procedure has not been
	 * compiled, or if a mandatory parameter is missing
   */
  public Map execute(Map inParams, ResultReader[] readers) throws InvalidDataAccessApiUsageException {
    validate();
		logger.debug("Executing call: " + getCallString());
		Map retValues = getJdbcTemplate().execute(newCallableStatementCreator(inParams), getRuntimeParameters(readers));
  	return retValues;
  }
  
  private List getRuntimeParameters(ResultReader[] readers) {
  	List newList = new ArrayList();
  	int pos = 0;
  	// Readers are taken in order of the declared SqlReturnResultSet parameters; the array needs at
  	// least as many entries as there are such parameters, or indexing fails.
  	for (int i=0; i<getDeclaredParameters().size(); i++) {
  		SqlParameter o = (SqlParameter) getDeclaredParameters().get(i);
  		if (o instanceof SqlReturnResultSet) {
  			// A new SqlReturnResultSet is built per call so the caller's reader is attached
  			// without changing the declared parameter.
  			newList.add(new SqlReturnResultSet(o.getName(), readers[pos++]));
  		}
  		else {
  			newList.add(o);
  		}
  	}
  	return newList;
  }
  
  private List getRuntimeParameters() {
  	List newList = new ArrayList();
  	for (int i=0; i<getDeclaredParameters().size(); i++) {
  		SqlParameter o = (SqlParameter) getDeclaredParameters().get(i);
  		// Without readers, result-set returns are left out, so their rows are not collected into
  		// the output map.
  		if (!(o instanceof SqlReturnResultSet)) {
  			newList.add(o);
  		}
		}
  	return newList;
  }
  
  /**
   * Allow concrete subclasses to implement variants of ResultReader for matching ResultSet
   * outputs. This will be passed as an argument to SqlReturnResultSet declarations.
   */
  protected abstract class ResultReaderImpl implements ResultReader {

		private List results;
		private int rowNum = 0;

		public ResultReaderImpl() {
			results = new ArrayList();
		}

		public void processRow(ResultSet rs) throws SQLException {
			// rowNum counts from 0 within one reader; reusing a reader continues both the count
			// and the list.
			this.results.add(mapRow(rs, this.rowNum++));
		}
		
		protected abstract Object mapRow(ResultSet rs, int rowNum) throws SQLException;
		
		public List getResults() {
			return results;
		}
	}	
}
