/*
 * Persists a single priced charge, linking a price to a currency value and to the rate card
 * component it prices. Revisions collect these charges through their own link column, which is not
 * declared as a field here.
 */
package com.galvedex.model;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "rate_card_charges")
public class RateCardCharge implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue
    private Long id;
    @ManyToOne
    private CurrencyValue currencyValue;
    /**
     * With a precision of 19 and a scale of 4, the column holds up to 15 digits before the point
     * and 4 after, for example 12345.6789.
     */
    @Column(precision = 19, scale = 4)
    private BigDecimal price;
    /**
     * The component says which part of a rate card this price belongs to, and whether that part is
     * recurring.
     */
    @ManyToOne
    private RateCardComponent rateCardComponent;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public CurrencyValue getCurrencyValue() {
        return currencyValue;
    }

    public void setCurrencyValue(CurrencyValue currencyValue) {
        this.currencyValue = currencyValue;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public RateCardComponent getRateCardComponent() {
        return rateCardComponent;
    }

    public void setRateCardComponent(RateCardComponent rateCardComponent) {
        this.rateCardComponent = rateCardComponent;
    }
}
