/*
 * JPA entity for entitlements rows: a product name and a count of included units.
 */
package com.galvedex.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "entitlements")
public class Entitlement implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue
    private Long id;
    private String productName;
    /**
     * A primitive, so an unset count reads 0, never null.
     */
    private long includedUnits;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public long getIncludedUnits() {
        return includedUnits;
    }

    public void setIncludedUnits(long includedUnits) {
        this.includedUnits = includedUnits;
    }
}
