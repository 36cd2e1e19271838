/*
 * Maps a dated revision of a product bundle, tied to one bundle and one channel, to its own table.
 * Each revision owns two eager lists, entitlements and rate card charges. For both lists the link
 * column sits in the child table, not in a join table. Getters and setters hand out and store the
 * list objects themselves.
 */
package com.galvedex.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@Entity
@Table(name = "product_bundle_revisions")
public class ProductBundleRevision implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue
    private Long id;
    @ManyToOne
    private ProductBundle productBundle;
    /**
     * Stored as a full timestamp, so the time of day is kept along with the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date startDate;
    @ManyToOne
    private Channel channel;
    /**
     * The product_bundle_revision_id foreign key lives in the entitlements table. Loading a
     * revision also loads this list, using its own SELECT rather than a join, so it does not share
     * one result set with the charges list.
     */
    @OneToMany(fetch = FetchType.EAGER)
    @JoinColumn(name = "product_bundle_revision_id")
    @Fetch(FetchMode.SELECT)
    private List<Entitlement> entitlements = new ArrayList<Entitlement>();
    /**
     * Uses the same link column name and the same eager, separate-SELECT loading as entitlements,
     * but in the rate card charges table. The list starts empty rather than null.
     */
    @OneToMany(fetch = FetchType.EAGER)
    @JoinColumn(name = "product_bundle_revision_id")
    @Fetch(FetchMode.SELECT)
    private List<RateCardCharge> rateCardCharges = new ArrayList<RateCardCharge>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public ProductBundle getProductBundle() {
        return productBundle;
    }

    public void setProductBundle(ProductBundle productBundle) {
        this.productBundle = productBundle;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public List<Entitlement> getEntitlements() {
        return entitlements;
    }

    public void setEntitlements(List<Entitlement> entitlements) {
        this.entitlements = entitlements;
    }

    public List<RateCardCharge> getRateCardCharges() {
        return rateCardCharges;
    }

    public void setRateCardCharges(List<RateCardCharge> rateCardCharges) {
        this.rateCardCharges = rateCardCharges;
    }
}
