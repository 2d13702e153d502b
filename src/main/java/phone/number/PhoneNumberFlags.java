/*
 * Holds an int bitmask built by ORing flag values. contains is true when any bit of the given flag
 * overlaps the mask. For example, combine(FLAG_1, FLAG_4) gives 5, so contains(FLAG_2) is false.
 */
package phone.number;

/**
 * Bitfield flags for operation.
 */
public class PhoneNumberFlags {
    public static final int FLAG_1 = 1;
    public static final int FLAG_2 = 2;
    public static final int FLAG_4 = 4;

    public final int mask;

    public PhoneNumberFlags(int mask) {
        this.mask = mask;
    }

    public static PhoneNumberFlags combine(int... flags) {
        // With no arguments the mask stays 0, so contains and isAny are false.
        int mask = 0;
        for (int v: flags) {
            mask |= v;
        }
        return new PhoneNumberFlags(mask);
    }

    public static PhoneNumberFlags all() {
        // All 32 bits are set, so any nonzero flag is contained.
        return new PhoneNumberFlags(0xFFFFFFFF);
    }

    public boolean contains(int flag) {
        return (mask & flag) != 0;
    }

    public boolean isAny() {
        return contains(FLAG_1) || contains(FLAG_2) || contains(FLAG_4);
    }
}
