package com.calvator.util;

/**
 * A version built from a version and a revision joined by a dot, e.g. <Major#>.<Minor#>
 * This class redefines the comparison method to avoid comparing the build numbers of two versions.
 */
public class NBPluginVersion extends NBVersion {
    public NBPluginVersion(String version, String revision) {
        // For example, version "2" and revision "5" become "2.5".
        super(version + '.' + revision);
    }

    /**
     * Two plugin versions whose other parts match compare as equal regardless of their build
     * strings.
     */
    @Override
    protected int compareByBuildStrings(NBVersion version) {
        return 0;
    }
}
