/*
 * Looks up promo codes by their code value through a query helper inherited from HibernateSupport.
 */
package com.valmevo.central.impl.hibernate;

import org.apache.log4j.Logger;

public class PromoService extends HibernateSupport {

	private static final Logger LOG = Logger.getLogger(PromoService.class);

        public int getCount(String promo_code) {
           	// The argument binds to the query's single positional parameter.
           	return queryCount(" from PromoCode where code = ?", promo_code);            
        }

}
