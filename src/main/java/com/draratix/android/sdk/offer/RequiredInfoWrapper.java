/*
 * A RequiredInformation that forwards getTitle and getName to another instance on each call, so it
 * reflects the delegate's current values.
 */
package com.draratix.android.sdk.offer;

public final class RequiredInfoWrapper implements RequiredInformation {
    public final RequiredInformation delegate;

    public RequiredInfoWrapper(RequiredInformation requiredInfo) {
        delegate = requiredInfo;
    }

    @Override
    public String getTitle() {
        return delegate.getTitle();
    }

    @Override
    public String getName() {
        return delegate.getName();
    }
}
