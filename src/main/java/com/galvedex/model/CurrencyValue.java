/*
 * JPA entity for currency_values rows whose equality rests on the currency code alone, not the id.
 */
package com.galvedex.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "currency_values")
public class CurrencyValue implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue
    private Long id;
    private String currencyCode;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when both share the same non-null code. An instance with a null code equals
        // nothing, itself included.
        return o instanceof CurrencyValue && currencyCode != null && currencyCode.equals(((CurrencyValue) o).getCurrencyCode());
    }

    @Override
    public int hashCode() {
        // Matches equals: equal codes such as two "USD" values share a hash, and a null code
        // hashes to 0.
        return currencyCode == null ? 0 : currencyCode.hashCode();
    }
}
