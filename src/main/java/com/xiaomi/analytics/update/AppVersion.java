/*
 * Models a major.minor.patch version number that is parsed from dotted text or built from ints,
 * ordered field by field, and printed back in the same dotted form.
 */
package com.xiaomi.analytics.update;

public class AppVersion implements Comparable<AppVersion> {

    public int major = 1;
    public int minor = 0;
    public int patch = 0;

    @Override
    public int compareTo(AppVersion anotherAppVersion) {
        if (anotherAppVersion == null) {
            return 1;
        }
        if (this.major != anotherAppVersion.major) {
            // The first differing field decides, so 2.0.0 against 1.9.9 gives 1.
            return this.major - anotherAppVersion.major;
        }
        if (this.minor != anotherAppVersion.minor) {
            return this.minor - anotherAppVersion.minor;
        }
        return this.patch - anotherAppVersion.patch;
    }

    public boolean isSameBaseVersion(AppVersion anotherAppVersion) {
        if (anotherAppVersion == null) {
            return false;
        }
        // Patch is ignored, so 1.2.3 and 1.2.9 share a base version.
        return this.major == anotherAppVersion.major && this.minor == anotherAppVersion.minor;
    }

    public AppVersion(String v) {
        try {
            // Fields are set in order until one fails, so "2.5" gives 2.5.0, while unparsable text
            // keeps the defaults 1.0.0; parts past the third are ignored.
            String[] a = v.split("\\.");
            this.major = Integer.parseInt(a[0]);
            this.minor = Integer.parseInt(a[1]);
            this.patch = Integer.parseInt(a[2]);
        } catch (Exception e) {
        }
    }

    public AppVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    @Override
    public String toString() {
        return "" + major + "." + minor + "." + patch;
    }
}
