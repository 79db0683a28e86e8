/*
 * Builds a table that maps MobileMessenger.RootPolicy ordinals to small case numbers, 1 for IGNORE
 * and 2 for UNREGISTER, so a switch on a RootPolicy can branch on plain ints. All other constants
 * keep the default 0. Each entry is written inside its own try that catches NoSuchFieldError, so
 * the class still initializes if a constant is missing at run time, leaving that slot 0. Static
 * counters are updated between entries and have no effect on the table.
 */
package util.message;

import com.welrotec.idp.mobile.fasttrack.messenger.MobileMessenger;

class RootPolicySwitchMap {
    /**
     * Indexed by ordinal() and sized from values(), so every constant has a slot even if it gets
     * no case number.
     */
    static final int[] $SwitchMap$com$welrotec$idp$mobile$fasttrack$messenger$MobileMessenger$RootPolicy;
    private static int primaryCounter;
    private static int secondaryCounter;

    static {
        primaryCounter = 0;
        secondaryCounter = 1;
        $SwitchMap$com$welrotec$idp$mobile$fasttrack$messenger$MobileMessenger$RootPolicy = new int[MobileMessenger.RootPolicy.values().length];
        // Breaking out of this labeled block when IGNORE is missing also skips the counter update
        // that follows.
        l1: {
            try {
                $SwitchMap$com$welrotec$idp$mobile$fasttrack$messenger$MobileMessenger$RootPolicy[MobileMessenger.RootPolicy.IGNORE.ordinal()] = 1;
            } catch (NoSuchFieldError e) {
                break l1;
            }
            int i = primaryCounter;
            int i1 = i ^ ~65;
            int i2 = i & 0x41;
            int i3 = i ^ 0x41 | i & 0x41;
            // Sum of (i & 65) and (i | 65), which equals i + 65; from primaryCounter 0 this stores
            // 65.
            int i4 = (i2 ^ i3) + ((i2 & i3) << 1);
            secondaryCounter = i4 % 128;
            switch (i4 % 2 == 0 ? 54 : 59) {
                case 59: {
                    int i5 = 2 % 2;
                    break;
                }
                default: {
                    int i5 = 3 >> 2;
                    break;
                }
            }
        }
        // Same guard for UNREGISTER, handled independently so one missing constant does not block
        // the other entry.
        l3: {
            try {
                $SwitchMap$com$welrotec$idp$mobile$fasttrack$messenger$MobileMessenger$RootPolicy[MobileMessenger.RootPolicy.UNREGISTER.ordinal()] = 2;
            } catch (NoSuchFieldError e) {
                break l3;
            }
            int i = secondaryCounter;
            int i1 = i & 0x63;
            int i2 = -(i ^ 0x63 | i & 0x63);
            // (i & 99) + (i | 99) equals i + 99, stored into primaryCounter.
            int i3 = (i1 & -i2) + (i1 | -i2);
            primaryCounter = i3 % 128;
            switch (i3 % 2 != 0 ? 0 : 1) {
                case 0: {
                    int i4 = 4 >>> 2;
                    break;
                }
                default: {
                    int i4 = 2 % 2;
                    break;
                }
            }
        }
        int i = primaryCounter;
        int i1 = -93;
        int i2 = -i1;
        int i3 = i & ~i2 | i2 & ~i;
        int i4 = -i1;
        int i5 = i ^ ~i4;
        int i6 = -((i & i4) << 1);
        // Doubling (i3 | -i6) and subtracting (i3 ^ -i6) adds them: (i ^ 93) + 2 * (i & 93), which
        // is i + 93.
        int i7 = ((i3 | -i6) << 1) - (i3 ^ -i6);
        secondaryCounter = i7 % 128;
        if (i7 % 2 == 0) {
        }
    }
}
