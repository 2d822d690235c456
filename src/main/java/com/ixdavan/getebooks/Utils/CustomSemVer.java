package com.ixdavan.getebooks.Utils;

/**
 * A major.minor.patch version. It is stored with Gson under the "version" preference, so it keeps
 * plain fields and a no-argument constructor.
 */
public class CustomSemVer {
    private int major;
    private int minor;
    private int patch;

    public CustomSemVer() {
    }

    /**
     * Reads the leading digits of each dot-separated part, so "2.1.0-beta" gives 2.1.0 and "1.4"
     * gives 1.4.0. Missing or non-numeric parts count as 0.
     */
    public CustomSemVer(String version) {
        String[] parts = version == null ? new String[0] : version.trim().split("\\.");
        major = parts.length > 0 ? leadingNumber(parts[0]) : 0;
        minor = parts.length > 1 ? leadingNumber(parts[1]) : 0;
        patch = parts.length > 2 ? leadingNumber(parts[2]) : 0;
    }

    private static int leadingNumber(String part) {
        int i = 0;
        while (i < part.length() && Character.isDigit(part.charAt(i))) {
            i++;
        }
        try {
            return i == 0 ? 0 : Integer.parseInt(part.substring(0, i));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Compares major, then minor, then patch: 2.1.0 is greater than or equal to 2.0.9 and to
     * 2.1.0, but not to 2.1.1.
     */
    public boolean isGreaterThanOrEqualTo(CustomSemVer other) {
        if (major != other.major) {
            return major > other.major;
        }
        if (minor != other.minor) {
            return minor > other.minor;
        }
        return patch >= other.patch;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
