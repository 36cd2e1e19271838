/*
 * Event payload pairing a user UUID with a service instance UUID, both plain strings that stay
 * null until set.
 */
package com.galvedex.event;

public class ServiceUserRegisterEvent extends EventPayload {

    private String userUuid;
    private String serviceInstanceUuid;

    public String getUserUuid() {
        return userUuid;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }

    public String getServiceInstanceUuid() {
        return serviceInstanceUuid;
    }

    public void setServiceInstanceUuid(String serviceInstanceUuid) {
        this.serviceInstanceUuid = serviceInstanceUuid;
    }
}
