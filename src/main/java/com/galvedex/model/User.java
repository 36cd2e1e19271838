/*
 * Persists a portal user. The user has identity values, locale, email-verified and enabled flags,
 * a password string, a profile and a tenant link. getAuthorities turns the profile into one Spring
 * Security role. getAuthorization hashes UUID, password and a caller-given time into a
 * fixed-length hex string. Equality and hashing depend only on the UUID, so objects built apart
 * but sharing a UUID count as one user.
 */
package com.galvedex.model;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

@Entity
@Table(name = "users")
public class User implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue
    private Long id;
    /**
     * Random on construction, then replaced by the stored value on load; equals and hashCode
     * depend on it.
     */
    private String uuid = UUID.randomUUID().toString();
    private String username;
    private String email;
    private Locale locale;
    private boolean emailVerified;
    private boolean enabled;
    private String password;
    private String profile;
    /**
     * Many users may belong to one tenant; this is separate from Tenant.owner.
     */
    @ManyToOne
    private Tenant tenant;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Returns the same value as getUuid and has no setter.
     */
    public String getParam() {
        return uuid;
    }

    public String getUsername() {
        return username;
    }

    public void setUserName(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public Tenant getTenant() {
        return tenant;
    }

    public void setTenant(Tenant tenant) {
        this.tenant = tenant;
    }

    /**
     * Always returns a new list holding exactly one authority, whose name is "ROLE_" followed by
     * the profile. For example, a profile of ADMIN gives ROLE_ADMIN. A null profile is joined in
     * as the text "null".
     */
    public Collection<GrantedAuthority> getAuthorities() {
        Collection<GrantedAuthority> authorities = new ArrayList<GrantedAuthority>();
        authorities.add(new SimpleGrantedAuthority("ROLE_" + profile));
        return authorities;
    }

    /**
     * Joins uuid, password and the decimal form of time, encodes the result as UTF-8 and takes its
     * SHA-256. The same three inputs always give the same string, and changing any one of them
     * changes it.
     */
    public String getAuthorization(long time) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((uuid + password + time).getBytes("UTF-8"));
            // BigInteger with signum 1 reads the 32 digest bytes as a non-negative number. %064x
            // pads with leading zeros, so the result is always 64 lowercase hex characters, even
            // when the leading bytes are zero.
            return String.format("%064x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Turns the checked exceptions from algorithm lookup and charset encoding into an
            // unchecked one, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Compares UUIDs only; id, username and all other fields are ignored.
        return o instanceof User && uuid != null && uuid.equals(((User) o).getUuid());
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the UUID.
        return uuid == null ? 0 : uuid.hashCode();
    }
}
