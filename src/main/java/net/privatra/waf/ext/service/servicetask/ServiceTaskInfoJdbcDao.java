/*
 * Stores task records in the SERVICE_TASK_INFO table. initDao builds four compiled statement
 * objects from the data source: insert, update, delete and fetch by id. The matching DAO methods
 * reuse them, so initDao must run first. The paged query instead builds its SQL text on each call.
 * It adds a WHERE clause from whichever filter parameters are non-empty and an optional ORDER BY.
 * It then compiles a fresh query object and asks it for the page. Both query objects map a row to
 * a task record the same way.
 */
package net.privatra.waf.ext.service.servicetask;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;

import javax.sql.DataSource;

import net.privatra.commons.jdbc.core.SqlParameter;
import net.privatra.commons.jdbc.object.MappingSqlQuery;
import net.privatra.commons.jdbc.object.SqlUpdate;
import net.privatra.util.Page;
import net.privatra.util.RowSelection;
import net.privatra.util.domain.BaseJdbcDao;

/**
 * 服务任务数据存取层JDBC实现
 */
public class ServiceTaskInfoJdbcDao extends BaseJdbcDao implements ServiceTaskInfoDao{

  /**
   * 插入一个任务
   */
  protected static class TaskInsert extends SqlUpdate {
    /**
     * Parameters are declared in placeholder order, and insertInfo must fill its array in that
     * same order; compile fixes the statement before first use.
     */
    protected TaskInsert(DataSource ds) {
      super(
          ds,
          "INSERT INTO SERVICE_TASK_INFO(ID,SERVICE,METHOD,REGISTER_TIME,START_TIME,END_TIME,STATUS,DESCRIPTION)VALUES(?,?,?,?,?,?,?,?)");
      declareParameter(new SqlParameter(Types.VARCHAR));// ID
      declareParameter(new SqlParameter(Types.VARCHAR));// SERVICE
      declareParameter(new SqlParameter(Types.VARCHAR));// Method
      declareParameter(new SqlParameter(Types.VARCHAR));// REGISTER_TIME
      declareParameter(new SqlParameter(Types.VARCHAR));// START_TIME
      declareParameter(new SqlParameter(Types.VARCHAR));// END_TIME
      declareParameter(new SqlParameter(Types.INTEGER));// STATUS
      declareParameter(new SqlParameter(Types.VARCHAR));// DESCRIPTION
      compile();
    }

    /**
     * Status is wrapped as an Integer to match the INTEGER parameter; for a task just registered
     * by the domain layer the start and end times are still null.
     */
    public void insertInfo(ServiceTaskInfo info) {
      Object[] objs = new Object[] { info.getId(), info.getService(),
          info.getMethod(), info.getRegisterTime(), info.getStartTime(),
          info.getEndTime(), new Integer(info.getStatus()),
          info.getDescription() };
      update(objs);
    }
  }

  /**
   * 更新一个任务
   */
  protected static class TaskUpdate extends SqlUpdate {
    protected TaskUpdate(DataSource ds) {
      super(
          ds,
          "UPDATE SERVICE_TASK_INFO SET SERVICE=?,METHOD=?,REGISTER_TIME=?,START_TIME=?,END_TIME=?,STATUS=?,DESCRIPTION=? WHERE ID=?");
      declareParameter(new SqlParameter(Types.VARCHAR));// SERVICE
      declareParameter(new SqlParameter(Types.VARCHAR));// METHOD
      declareParameter(new SqlParameter(Types.VARCHAR));// REGISTER_TIME
      declareParameter(new SqlParameter(Types.VARCHAR));// START_TIME
      declareParameter(new SqlParameter(Types.VARCHAR));// END_TIME
      declareParameter(new SqlParameter(Types.INTEGER));// STATUS
      declareParameter(new SqlParameter(Types.VARCHAR));// DESCRIPTION
      declareParameter(new SqlParameter(Types.VARCHAR));// ID
      compile();
    }

    /**
     * ID is the last placeholder in the UPDATE, so it comes last here after the seven column
     * values; every column is rewritten, not only the ones that changed.
     */
    public void updateInfo(ServiceTaskInfo info) {
      Object[] objs = new Object[] { info.getService(), info.getMethod(),
          info.getRegisterTime(), info.getStartTime(), info.getEndTime(),
          new Integer(info.getStatus()), info.getDescription(), info.getId() };
      update(objs);
    }
  }
  
  /**
   * 删除一个任务
   */
  protected static class TaskDelete extends SqlUpdate {
    protected TaskDelete(DataSource ds) {
      super(
          ds,
          "DELETE FROM SERVICE_TASK_INFO WHERE ID=?");
      declareParameter(new SqlParameter(Types.VARCHAR));// ID
      compile();
    }

    /**
     * Removes the row whose ID equals the given id; the single-element array fills the one
     * declared parameter.
     */
    public void deleteInfo(String id) {
      Object[] objs = new Object[] { id };
      update(objs);
    }
  }
  
  /**
   * 详细信息
   */
  protected static class TaskDetail extends MappingSqlQuery {

    /**
     * getTask runs this through findObject with the id as the only parameter.
     */
    protected TaskDetail(DataSource ds) {
      super(ds,
          "SELECT ID,SERVICE,METHOD,REGISTER_TIME,START_TIME,END_TIME,STATUS,"
          + "DESCRIPTION FROM SERVICE_TASK_INFO WHERE ID=? ");
      declareParameter(new SqlParameter(Types.VARCHAR));// ID
      compile();
    }

    /**
     * 映射
     */
    protected Object mapRow(ResultSet rs, int rowNum) throws SQLException {
      // Columns are read by name, so their order in the SELECT does not matter; args are not set,
      // since the SELECT lists no such column.
      ServiceTaskInfo info = new ServiceTaskInfo();
      info.setDescription(rs.getString("DESCRIPTION"));
      info.setEndTime(rs.getString("END_TIME"));
      info.setId(rs.getString("ID"));
      info.setMethod(rs.getString("METHOD"));
      info.setRegisterTime(rs.getString("REGISTER_TIME"));
      info.setService(rs.getString("SERVICE"));
      info.setStartTime(rs.getString("START_TIME"));
      info.setStatus(rs.getInt("STATUS"));
      return info;
    }
  }
  
  /**
   * 分页查询
   */
  protected static class TaskQuery extends MappingSqlQuery {

    /**
     * Built without SQL: query sets the data source and SQL text and compiles on each call, so one
     * instance serves one query.
     */
    protected Object mapRow(ResultSet rs, int rowNum) throws SQLException {
      ServiceTaskInfo info = new ServiceTaskInfo();
      info.setDescription(rs.getString("DESCRIPTION"));
      info.setEndTime(rs.getString("END_TIME"));
      info.setId(rs.getString("ID"));
      info.setMethod(rs.getString("METHOD"));
      info.setRegisterTime(rs.getString("REGISTER_TIME"));
      info.setService(rs.getString("SERVICE"));
      info.setStartTime(rs.getString("START_TIME"));
      info.setStatus(rs.getInt("STATUS"));
      return info;
    }
    
  }
  
  private TaskDelete deleter = null;
  private TaskDetail detailer = null;
  private TaskInsert inserter = null;
  private TaskUpdate updater = null;

  /**
   * Each statement is created only while still null, so calling this again keeps the existing
   * ones; getDataSource must already return the data source.
   */
  protected void initDao() {
    if(deleter==null){
      deleter = new TaskDelete(this.getDataSource());
    }
    if(detailer==null){
      detailer = new TaskDetail(this.getDataSource());
    }
    if(inserter==null){
      inserter = new TaskInsert(this.getDataSource());
    }
    if(updater==null){
      updater = new TaskUpdate(this.getDataSource());
    }
  }

  public void insertTask(ServiceTaskInfo task) {
    inserter.insertInfo(task);
  }

  public void updateTask(ServiceTaskInfo task) {
    updater.updateInfo(task);
  }

  public void deleteTask(String id) {
    deleter.deleteInfo(id);    
  }

  public ServiceTaskInfo getTask(String id) {
    return (ServiceTaskInfo)detailer.findObject(id);
  }

  private String selectSql = "SELECT ID,SERVICE,METHOD,REGISTER_TIME," +
  		"START_TIME,END_TIME,STATUS,DESCRIPTION FROM SERVICE_TASK_INFO";
  
  /**
   * Example: {"status": ["2","3"]} gives "2"; an empty array or absent key gives null; a value of
   * any other type fails the String[] cast.
   */
  private String getParamValue(Map params, String name){
    // Each value is a String array, as in a servlet parameter map, or a plain String.
    if(params.get(name) instanceof String){
      return (String) params.get(name);
    }
    String[] value = (String[]) params.get(name);
    if(value!=null&&value.length>0){
      return value[0];
    }
    return null;
  }

  /** 转义SQL字符串字面量中的单引号 */
  private String quote(String value){
    // Doubling single quotes keeps a value inside its literal: it's becomes 'it''s'. Every caller
    // checks for null before calling.
    return value.replace("'", "''");
  }

  public Page query(RowSelection row, Map params) {
    TaskQuery queryer = new TaskQuery();
    queryer.setDataSource(this.getDataSource());
    
    StringBuffer sb = new StringBuffer();
    String service = getParamValue(params, "service");
    String method = getParamValue(params, "method");
    String status = getParamValue(params, "status");
    String description = getParamValue(params, "description");
    String registerTime0 = this.getParamValue(params, "registerTime0");
    String registerTime1 = this.getParamValue(params, "registerTime1");

    String startTime0 = this.getParamValue(params, "startTime0");
    String startTime1 = this.getParamValue(params, "startTime1");

    String endTime0 = this.getParamValue(params, "endTime0");
    String endTime1 = this.getParamValue(params, "endTime1");
    
    String sortType = getParamValue(params, "sortType");
    String sortName = getParamValue(params, "sortName");
    
    sb.append(selectSql);
    // first decides whether the next condition opens the WHERE clause or joins with AND; for
    // example service "a" and status "2" give WHERE SERVICE='a' AND STATUS=2, and no filters leave
    // the plain SELECT.
    boolean first = true;
    
    
    if(service!=null&&!"".equals(service)){
      if(first){
        first = false;
        sb.append(" WHERE ");
      }else{
        sb.append(" AND ");
      }
     sb.append(" SERVICE='").append(quote(service)).append("'");
    }
    if(method!=null&&!"".equals(method)){
      if(first){
        first = false;
        sb.append(" WHERE ");
      }else{
        sb.append(" AND ");
      }
     sb.append(" METHOD='").append(quote(method)).append("'");
    }
    if(status!=null&&!"".equals(status)){
      if(first){
        first = false;
        sb.append(" WHERE ");
      }else{
        sb.append(" AND ");
      }
     // Status is parsed and appended unquoted; a non-numeric value throws NumberFormatException
     // before any SQL runs.
     sb.append(" STATUS=").append(Integer.parseInt(status));
    }
    if(description!=null&&!"".equals(description)){
      if(first){
        first = false;
        sb.append(" WHERE ");
      }else{
        sb.append(" AND ");
      }
     // Description matches as a substring: "time" becomes LIKE '%time%'; percent and underscore in
     // the value act as wildcards.
     sb.append(" DESCRIPTION LIKE '%").append(quote(description)).append("%'");
    }

    if(registerTime0!=null&&!"".equals(registerTime0)){
      if(first){
        first = false;
        sb.append(" WHERE ");
      }else{
        sb.append(" AND ");
      }
     // Time bounds compare as text and include both ends; they order correctly only in the same
     // yyyyMMdd HH:mm:ss form the domain layer writes.
     sb.append(" REGISTER_TIME >= '").append(quote(registerTime0)).append("'");
    }
    if(registerTime1!=null&&!"".equals(registerTime1)){
      if(first){
        first = false;
        sb.append(" WHERE ");
      }else{
        sb.append(" AND ");
      }
     sb.append(" REGISTER_TIME <= '").append(quote(registerTime1)).append("'");
    }

    if(startTime0!=null&&!"".equals(startTime0)){
      if(first){
        first = false;
        sb.append(" WHERE ");
      }else{
        sb.append(" AND ");
      }
     sb.append(" START_TIME >= '").append(quote(startTime0)).append("'");
    }
    if(startTime1!=null&&!"".equals(startTime1)){
      if(first){
        first = false;
        sb.append(" WHERE ");
      }else{
        sb.append(" AND ");
      }
     sb.append(" START_TIME <= '").append(quote(startTime1)).append("'");
    }

    if(endTime0!=null&&!"".equals(endTime0)){
      if(first){
        first = false;
        sb.append(" WHERE ");
      }else{
        sb.append(" AND ");
      }
     sb.append(" END_TIME >= '").append(quote(endTime0)).append("'");
    }
    if(endTime1!=null&&!"".equals(endTime1)){
      if(first){
        first = false;
        sb.append(" WHERE ");
      }else{
        sb.append(" AND ");
      }
     sb.append(" END_TIME <= '").append(quote(endTime1)).append("'");
    }
    

    // 排序字段只允许标识符, 排序方式只允许ASC/DESC
    if(sortType!=null&&!sortType.equals("")
        &&sortName!=null&&!sortName.equals("")
        &&sortName.matches("\\w+")
        &&(sortType.equalsIgnoreCase("ASC")||sortType.equalsIgnoreCase("DESC"))){
      // Example: sortName START_TIME with sortType desc gives ORDER BY START_TIME desc; if either
      // is missing or fails the checks, no ORDER BY is added.
      sb.append(" ORDER BY ").append(
          sortName + " ").append(
          sortType);
    }

    // setSql must come before compile; executePage then runs the query for the given row selection
    // and returns the page.
    queryer.setSql(sb.toString());
    queryer.compile();
    return queryer.executePage(row);
  }

}
