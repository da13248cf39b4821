package com.torrazo.sopceditor.resources;

import com.torrazo.utilities.StringResource;

/**
 * These are the keys for filtering SOPC Builder's library
 * 
 */
public enum LibraryFilters {
    EXCLUDED_MODULE_CLASSES,
    EXCLUDED_LIBRARY_CONNECTION_TYPES,
    EXCLUDED_CATEGORIES;
    
    /**
     * Use the ID to look up the string resource
     */
    @Override
    public String toString() {
        // Returns the looked-up resource text, not the constant's name; use name() to get the key
        // itself.
        return StringResource.getResourceString(this);
    }
}
