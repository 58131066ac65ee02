/*
 * Wraps the current Hibernate session of an injected SessionFactory in small helpers. They build
 * an HQL query, bind varargs parameters by position, and return one row, a list, a page or a
 * count, alongside get, save, update and delete. Every helper goes through getSession, so callers
 * need a session already bound to the current context, such as one opened by a transaction.
 */
package com.valmevo.central.impl.hibernate;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base of the services and controllers that work on the current Hibernate session. Positional
 * <code>?</code> parameters are bound in order, from 0.
 */
public class HibernateSupport {

	@Autowired
	private SessionFactory sessionFactory;

	public SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	protected Session getSession() {
		return sessionFactory.getCurrentSession();
	}

	/**
	 * Binds params[i] to position i, so the order of the varargs must match the order of the ?
	 * marks in hql.
	 */
	protected Query createQuery(String hql, Object... params) {
		Query query = getSession().createQuery(hql);
		for (int i = 0; i < params.length; i++) {
			query.setParameter(i, params[i]);
		}
		return query;
	}

	@SuppressWarnings("unchecked")
	public <T> T queryUniqueResult(String hql, Object... params) {
		// Returns null when nothing matches, and Hibernate throws if more than one row does. The
		// cast is unchecked, so a wrong target type fails only where the caller assigns the
		// result.
		return (T) createQuery(hql, params).uniqueResult();
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> queryList(String hql, Object... params) {
		return createQuery(hql, params).list();
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> queryList(PagingContext paging, String hql, Object... params) {
		Query query = createQuery(hql, params);
		// For example, a start of 50 and a limit of 25 fetch rows 51 to 75, or an empty list once
		// past the end.
		query.setFirstResult(paging.getStart());
		query.setMaxResults(paging.getLimit());
		return query.list();
	}

	public int queryCount(String hql, Object... params) {
		// Prefixes the trimmed hql with "select count(*) ", so hql must begin with its from
		// clause. For example, "from Fleet where name = ?" becomes "select count(*) from Fleet
		// where name = ?", and intValue narrows the returned count to an int.
		Number count = (Number) createQuery("select count(*) " + hql.trim(), params).uniqueResult();
		return count.intValue();
	}

	@SuppressWarnings("unchecked")
	public <T> T get(Class<T> type, Serializable id) {
		return (T) getSession().get(type, id);
	}

	public void save(Object o) {
		getSession().save(o);
	}

	public void update(Object o) {
		getSession().update(o);
	}

	public void delete(Object o) {
		getSession().delete(o);
	}
}
