/*
 * A plain RequiredInformation that holds a title and a name set at construction and returns them
 * from its getters.
 */
package com.draratix.android.sdk.offer;

public final class RequiredInfo implements RequiredInformation {
    public final String title;
    public final String name;

    public RequiredInfo(String title, String name) {
        this.title = title;
        this.name = name;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getName() {
        return name;
    }
}
