/*
 * Finds the revision of a product bundle in force on a date for a channel: the latest revision
 * started by then, either for that channel or for no channel.
 */
package com.galvedex.service;

import com.galvedex.model.Channel;
import com.galvedex.model.ProductBundle;
import com.galvedex.model.ProductBundleRevision;

import java.util.Date;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class ProductBundleService {

    @Autowired
    private SessionFactory sessionFactory;

    public ProductBundleRevision getProductBundleRevision(ProductBundle bundle, Date date, Channel channel) {
        // A null channel matches no row through equality, which leaves only channel-less
        // revisions. When two revisions share a start date, how the database sorts nulls decides
        // between them. setMaxResults(1) keeps uniqueResult to a single row or null.
        return (ProductBundleRevision) sessionFactory.getCurrentSession()
                .createQuery("from ProductBundleRevision r where r.productBundle = :b and r.startDate <= :d"
                        + " and (r.channel is null or r.channel = :c) order by r.startDate desc, r.channel.id desc")
                .setParameter("b", bundle).setParameter("d", date).setParameter("c", channel).setMaxResults(1)
                .uniqueResult();
    }
}
