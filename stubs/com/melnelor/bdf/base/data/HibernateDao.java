package com.melnelor.bdf.base.data;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Stand-in for the framework's data access object: saves through JPA and queries through JDBC on
 * the program's one data source.
 */
@Repository
public class HibernateDao {
	@PersistenceContext
	private EntityManager entityManager;
	@Resource
	private TransactionTemplate transactionTemplate;
	@Resource
	private JdbcTemplate jdbcTemplate;

	public void save(Object entity) {
		transactionTemplate.executeWithoutResult(status -> entityManager.persist(entity));
	}

	/** The data source name is not used: the program has one data source. */
	public List<Map<String, Object>> sqlAsMap(String dataSourceName, String sql) {
		return jdbcTemplate.queryForList(sql);
	}
}
