/*
 * Entity for one part of a rate card, flagged as recurring or not, that rate card charges point
 * at.
 */
package com.galvedex.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "rate_card_components")
public class RateCardComponent implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue
    private Long id;
    /**
     * A primitive field, so a new component counts as non-recurring until it is set.
     */
    private boolean recurring;
    /**
     * Many components may share one rate card; the foreign key column sits in this table.
     */
    @ManyToOne
    private RateCard rateCard;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isRecurring() {
        return recurring;
    }

    public void setRecurring(boolean recurring) {
        this.recurring = recurring;
    }

    public RateCard getRateCard() {
        return rateCard;
    }

    public void setRateCard(RateCard rateCard) {
        this.rateCard = rateCard;
    }
}
