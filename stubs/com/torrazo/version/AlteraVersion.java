// Stand-in for the CAD tool's version stamp: the release that keys settings sections and folders, and its build.
package com.torrazo.version;

public enum AlteraVersion
{
    VERSION("9.0"),
    BUILD_NUMBER("132");

    private final String text;

    AlteraVersion(String text)
    {
        this.text = text;
    }

    @Override
    public String toString()
    {
        return text;
    }
}
