/*
 * Base for DAOs that share one JdbcTemplate. Spring sets dataSource, then afterPropertiesSet
 * checks it, wires it into the template, runs the template's own afterPropertiesSet and only then
 * calls the subclass hook initDao, so that hook sees a configured template.
 */
package net.privatra.util.domain;

import javax.sql.DataSource;

import net.privatra.commons.jdbc.core.JdbcTemplate;

import org.springframework.beans.factory.InitializingBean;

public abstract class BaseJdbcDao implements InitializingBean {
    private DataSource dataSource;
    private JdbcTemplate jdbcTemplate;

    /**
     * Created here so getDefaultJdbcTemplate never returns null, but the template has no
     * DataSource until afterPropertiesSet runs.
     */
    public BaseJdbcDao() {
        jdbcTemplate= new JdbcTemplate();
    }


    protected JdbcTemplate getDefaultJdbcTemplate() {
        return jdbcTemplate;
    }


    public DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }


    protected abstract void initDao();

    public final void afterPropertiesSet() throws Exception {
        // A missing dataSource fails bean creation before the template or initDao are touched.
        if (getDataSource() == null) {
            throw new RuntimeException("BaseJdbcDao配置错误,属性dataSource不能为空");
        }
        jdbcTemplate.setDataSource(getDataSource());
        jdbcTemplate.afterPropertiesSet();
        initDao();
    }



}
