/*
 * Holds one settable location string and declares a callback type that turns a placeholder name
 * into its replacement text.
 */
package com.renmezo.springframework.beans.factory.config;

public class PropertyPlaceholderConfigurer {
    private String _location;

    public String getLocation() {
        return _location;
    }

    public void setLocation(String location) {
        this._location = location;
    }

    public interface PlaceholderResolver {
        String resolvePlaceholder(String placeholderName);
    }
}
