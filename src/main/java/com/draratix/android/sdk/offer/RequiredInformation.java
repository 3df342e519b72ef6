/*
 * A required item of information, exposed through its title and its name.
 */
package com.draratix.android.sdk.offer;

public interface RequiredInformation {
    String getTitle();

    String getName();
}
