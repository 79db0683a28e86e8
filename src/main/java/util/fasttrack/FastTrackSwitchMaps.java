/*
 * Builds seven lookup tables, one per SDK enum, each sized to that enum's constant count and
 * indexed by ordinal, so a switch on any of those enums can turn a constant into a fixed case
 * number from 1 upward, with 0 for constants not listed. Each table entry is written inside its
 * own try block; the blocks run strictly in order, and most then step one of two shared counters.
 * Each step reads one counter and writes one, so the values form a chain. The counters' final
 * value picks the branch of the closing switch, which either ends initialization normally or takes
 * the branch the existing comment describes.
 */
package util.fasttrack;

import com.welrotec.idp.mobile.core.net.TlsConfiguration;
import com.welrotec.idp.mobile.fasttrack.MobileFingerprintSource;
import com.welrotec.idp.mobile.fasttrack.MobileTlsConfiguration;
import com.welrotec.idp.mobile.fasttrack.protector.MobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.oath.OathMobileProtector;

/**
 * Switch lookup tables mapping SDK enum ordinals to case indices. The two slot counters are
 * scrambled state updated after each table entry.
 */
class FastTrackSwitchMaps {

  /**
   * Holds 1 for SHA1, 2 for SHA256 and 3 for SHA512 at those constants' ordinals; any other
   * HashAlgorithm constant keeps the default 0.
   */
  static final int[] $SwitchMap$com$welrotec$idp$mobile$fasttrack$protector$oath$OathMobileProtector$HashAlgorithm;
  static final int[] $SwitchMap$com$welrotec$idp$mobile$fasttrack$protector$oath$OathMobileProtector$TimeStepType;
  static final int[] $SwitchMap$com$welrotec$idp$mobile$fasttrack$MobileFingerprintSource$Type;
  static final int[] $SwitchMap$com$welrotec$idp$mobile$fasttrack$protector$MobileProtector$RootPolicy;
  static final int[] $SwitchMap$com$welrotec$idp$mobile$fasttrack$protector$MobileProtector$ProvisioningProtocol;
  static final int[] $SwitchMap$com$welrotec$idp$mobile$fasttrack$MobileTlsConfiguration$Permit;
  /**
   * Filled first, before the other six tables: 1 for HOSTNAME_MISMATCH, 2 for INSECURE_CONNECTIONS
   * and 3 for SELF_SIGNED_CERTIFICATES.
   */
  static final int[] $SwitchMap$com$welrotec$idp$mobile$core$net$TlsConfiguration$Permit;

  /**
   * Every update adds a positive constant, at most 121, to a value below 128 and keeps next % 128.
   * Both counters therefore stay in 0..127, never overflow and never go negative.
   */
  private static int nextSlot = 1;
  /**
   * Shares the same range as nextSlot; blocks alternate between them, though some read and
   * overwrite the same one twice in a row.
   */
  private static int currentSlot = 0;

  static {
    // Sized from values().length at run time, so the ordinal of any constant present in the loaded
    // enum is a valid index.
    $SwitchMap$com$welrotec$idp$mobile$core$net$TlsConfiguration$Permit = new int[TlsConfiguration.Permit.values().length];
    l1: {
      try {
        // If the loaded enum lacks this constant, NoSuchFieldError leaves the slot at 0 and the
        // break skips this block's counter step, which shifts every later counter value.
        $SwitchMap$com$welrotec$idp$mobile$core$net$TlsConfiguration$Permit[TlsConfiguration.Permit.HOSTNAME_MISMATCH.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
        break l1;
      }
      // The bit mix below works out to next = state + 59; with all earlier blocks run, state is 0,
      // so nextSlot becomes 59.
      int state = currentSlot;
      int step = -59;
      int negStep = -step;
      int carry = (state ^ negStep | state & negStep) << 1;
      int negStepCopy = -step;
      int diff = -(state & ~negStepCopy | negStepCopy & ~state);
      int next = ((carry | diff) << 1) - (carry ^ diff);
      nextSlot = next % 128;
      if (next % 2 == 0) {}
      int filler = 2 % 2;
    }
    l2: {
      try {
        $SwitchMap$com$welrotec$idp$mobile$core$net$TlsConfiguration$Permit[TlsConfiguration.Permit.INSECURE_CONNECTIONS.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
        break l2;
      }
      int state = nextSlot;
      // This expression equals state + 93; from 59 it gives 152, and 152 % 128 stores 24.
      int next = ((state ^ 0x5d | state & 0x5d) << 1) - (~(state & 0x5d) & (state | 0x5d));
      currentSlot = next % 128;
      if (next % 2 != 0) {}
      int filler = 2 % 2;
    }
    l3: {
      try {
        $SwitchMap$com$welrotec$idp$mobile$core$net$TlsConfiguration$Permit[TlsConfiguration.Permit.SELF_SIGNED_CERTIFICATES.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
        break l3;
      }
      int state = currentSlot;
      int step = -(-9);
      // The subtracted term is ~9, which is -10, so next = state + 10 - 1 = state + 9; from 24
      // this gives 33.
      int next = state - (~(step & ~0) & (step | 0xffffffff)) - 1;
      nextSlot = next % 128;
      switch (next % 2 == 0 ? 1 : 0) {
        case 1:
          {
            int filler = 4 * 2;
            break;
          }
        default:
          {
            int filler = 2 % 2;
            break;
          }
      }
    }
    // Starts the second Permit table, which uses the same three constant names and case numbers as
    // the core TlsConfiguration table.
    $SwitchMap$com$welrotec$idp$mobile$fasttrack$MobileTlsConfiguration$Permit = new int[MobileTlsConfiguration.Permit.values().length];
    l5: {
      try {
        $SwitchMap$com$welrotec$idp$mobile$fasttrack$MobileTlsConfiguration$Permit[MobileTlsConfiguration.Permit.HOSTNAME_MISMATCH.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
        break l5;
      }
      int state = nextSlot;
      int step = -99;
      int negStep = -step;
      int carry = (state ^ negStep | state & negStep) << 1;
      int negStepCopy = -step;
      int diff = state & ~negStepCopy | negStepCopy & ~state;
      // Combining carry with -diff works out to 2(state | 99) - (state ^ 99) = state + 99; from 33
      // this gives 132, so currentSlot becomes 4.
      int next = ((carry | -diff) << 1) - (carry ^ -diff);
      currentSlot = next % 128;
      if (next % 2 != 0) {}
      int filler = 2 % 2;
    }
    l6: {
      try {
        $SwitchMap$com$welrotec$idp$mobile$fasttrack$MobileTlsConfiguration$Permit[MobileTlsConfiguration.Permit.INSECURE_CONNECTIONS.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
        break l6;
      }
      // Subtracting ~121 and then 1 adds 121; from 4 this gives 125.
      int next = currentSlot - ~121 - 1;
      nextSlot = next % 128;
      if (next % 2 == 0) {}
      int filler = 2 % 2;
    }
    l7: {
      try {
        $SwitchMap$com$welrotec$idp$mobile$fasttrack$MobileTlsConfiguration$Permit[MobileTlsConfiguration.Permit.SELF_SIGNED_CERTIFICATES.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
        break l7;
      }
      int state = nextSlot;
      int step = ~-(-105);
      // Here step is ~105 = -106, so -step is 106 and next = state + 106 - 1 = state + 105; from
      // 125 this gives 230, stored as 102.
      int next = ((state | -step) << 1) - (state ^ -step) - 1;
      currentSlot = next % 128;
      switch (next % 2 != 0 ? 0 : 1) {
        case 1:
          {
            int filler = 2 % 2;
            break;
          }
        default:
          {
            int base = -2;
            int negBase = -base;
            int negBaseCopy = -base;
            int filler = ((5 ^ negBase | 5 & negBase) << 1) - ~-(5 & ~negBaseCopy | negBaseCopy & ~5) - 1;
            break;
          }
      }
    }
    $SwitchMap$com$welrotec$idp$mobile$fasttrack$protector$MobileProtector$ProvisioningProtocol = new int[MobileProtector.ProvisioningProtocol.values().length];
    l9: {
      try {
        $SwitchMap$com$welrotec$idp$mobile$fasttrack$protector$MobileProtector$ProvisioningProtocol[MobileProtector.ProvisioningProtocol.PROTOCOL_V3.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
        break l9;
      }
      // Reads nextSlot rather than the currentSlot just written, so the previous block's result is
      // overwritten here without being read.
      int state = nextSlot;
      int unusedXor = state ^ ~103;
      // The sum (state & 103) + (state | 103) equals state + 103; from 125 this gives 228, so
      // currentSlot becomes 100.
      int next = (state & 0x67) + (state ^ 0x67 | state & 0x67);
      currentSlot = next % 128;
      if (next % 2 != 0) {}
      int filler = 2 % 2;
    }
    l10: {
      try {
        $SwitchMap$com$welrotec$idp$mobile$fasttrack$protector$MobileProtector$ProvisioningProtocol[MobileProtector.ProvisioningProtocol.PROTOCOL_V5.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
        break l10;
      }
      int state = currentSlot;
      int step = -(-59);
      int partial = state - (~(step & ~0) & (step | 0xffffffff));
      // Since (p ^ -1) is -p - 1 and (p & -1) << 1 is 2p, next = partial - 1; partial is state +
      // 60, so 100 gives 159 and nextSlot becomes 31.
      int next = (partial ^ -1) + ((partial & -1) << 1);
      nextSlot = next % 128;
      if (next % 2 == 0) {}
      int filler = 2 % 2;
    }
    $SwitchMap$com$welrotec$idp$mobile$fasttrack$protector$MobileProtector$RootPolicy = new int[MobileProtector.RootPolicy.values().length];
    l11: {
      try {
        $SwitchMap$com$welrotec$idp$mobile$fasttrack$protector$MobileProtector$RootPolicy[MobileProtector.RootPolicy.FAIL.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
        break l11;
      }
      int state = nextSlot;
      int diff = state & ~89 | 0x59 & ~state;
      int unusedXor = state ^ ~89;
      int carry = (state & 0x59) << 1;
      // diff is state ^ 89 and carry is twice state & 89, so their sum is state + 89; from 31 this
      // gives 120.
      int next = ((diff | carry) << 1) - (diff ^ carry);
      currentSlot = next % 128;
      if (next % 2 != 0) {}
      int filler = 2 % 2;
    }
    l12: {
      try {
        $SwitchMap$com$welrotec$idp$mobile$fasttrack$protector$MobileProtector$RootPolicy[MobileProtector.RootPolicy.IGNORE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
        break l12;
      }
      int state = nextSlot;
      int diff = state & ~43 | 0x2b & ~state;
      int negCarry = -((state & 0x2b) << 1);
      // Negating negCarry again restores the carry, so next = state + 43; from 31 this gives 74.
      int next = ((diff | -negCarry) << 1) - (diff ^ -negCarry);
      currentSlot = next % 128;
      switch (next % 2 != 0 ? 1 : 0) {
        case 1:
          {
            int filler = 4 << 4;
            break;
          }
        default:
          {
            int filler = 2 % 2;
            break;
          }
      }
    }
    l14: {
      try {
        $SwitchMap$com$welrotec$idp$mobile$fasttrack$protector$MobileProtector$RootPolicy[MobileProtector.RootPolicy.REMOVE_ALL_TOKENS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
        break l14;
      }
      int state = nextSlot;
      int carry = (state ^ 0x15 | state & 0x15) << 1;
      int negDiff = -(state ^ 0x15);
      // This is 2(state | 21) - (state ^ 21) = state + 21, giving 52 from 31.
      int next = ((carry | negDiff) << 1) - (carry ^ negDiff);
      currentSlot = next % 128;
      switch (next % 2 != 0 ? 1 : 0) {
        case 1:
          {
            int filler = 5 / 5;
            break;
          }
        default:
          {
            int filler = 2 % 2;
            break;
          }
      }
    }
    l16: {
      try {
        $SwitchMap$com$welrotec$idp$mobile$fasttrack$protector$MobileProtector$RootPolicy[MobileProtector.RootPolicy.REMOVE_TOKEN.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
        break l16;
      }
      // From 31 this gives 76; blocks l11 through l16 each read the same nextSlot, so only this
      // last write to currentSlot survives.
      int next = nextSlot + 45;
      currentSlot = next % 128;
      if (next % 2 != 0) {}
      int filler = 2 % 2;
    }
    $SwitchMap$com$welrotec$idp$mobile$fasttrack$MobileFingerprintSource$Type = new int[MobileFingerprintSource.Type.values().length];
    l17: {
      try {
        $SwitchMap$com$welrotec$idp$mobile$fasttrack$MobileFingerprintSource$Type[MobileFingerprintSource.Type.SOFT.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
        break l17;
      }
      int state = nextSlot;
      int step = -(-29);
      int negComplement = -(~(step & ~0) & (step | 0xffffffff));
      // negComplement is -(~29) = 30, so next = state + 30 - 1 = state + 29; from 31 this gives
      // 60.
      int next = (state ^ negComplement) + ((state & negComplement) << 1) - 1;
      currentSlot = next % 128;
      switch (next % 2 != 0 ? 3 : 57) {
        case 57:
          {
            int filler = 2 % 2;
            break;
          }
        default:
          {
            int base = -2;
            int negated = -(base & ~-1 | ~0 & ~base);
            int sum = (2 & negated) + (2 | negated);
            int filler = (sum ^ -1) + ((sum & -1) << 1);
            break;
          }
      }
    }
    l19: {
      try {
        $SwitchMap$com$welrotec$idp$mobile$fasttrack$MobileFingerprintSource$Type[MobileFingerprintSource.Type.HARDWARE_KEY.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
        break l19;
      }
      // both + either equals s + 1, so nextSlot becomes currentSlot + 1.
      int state = currentSlot;
      int unusedXor = state ^ ~1;
      int both = state & 1;
      int either = state | 1;
      int next = (both ^ either) + ((both & either) << 1);
      // From currentSlot 60 this stores 61.
      nextSlot = next % 128;
      switch (next % 2 == 0 ? 17 : 85) {
        case 85:
          {
            int filler = 2 % 2;
            break;
          }
        default:
          {
            int filler = 5 ^ ~5;
            int filler2 = (5 & 5) + (5 ^ 5 | 5 & 5);
            break;
          }
      }
    }
    $SwitchMap$com$welrotec$idp$mobile$fasttrack$protector$oath$OathMobileProtector$TimeStepType = new int[OathMobileProtector.TimeStepType.values().length];
    try {
      // This entry and HOURS below sit in bare try blocks with no counter step, so a missing NONE
      // or HOURS constant leaves the counter chain unchanged.
      $SwitchMap$com$welrotec$idp$mobile$fasttrack$protector$oath$OathMobileProtector$TimeStepType[OathMobileProtector.TimeStepType.NONE.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    l21: {
      try {
        $SwitchMap$com$welrotec$idp$mobile$fasttrack$protector$oath$OathMobileProtector$TimeStepType[OathMobileProtector.TimeStepType.SECONDS.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
        break l21;
      }
      // From 61 this gives 150, stored as 22.
      int next = nextSlot + 89;
      currentSlot = next % 128;
      switch (next % 2 != 0 ? 35 : 68) {
        case 68:
          {
            int filler = 2 % 2;
            break;
          }
        default:
          {
            int filler = 5 >> 2;
            break;
          }
      }
    }
    l23: {
      try {
        $SwitchMap$com$welrotec$idp$mobile$fasttrack$protector$oath$OathMobileProtector$TimeStepType[OathMobileProtector.TimeStepType.MINUTES.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
        break l23;
      }
      int state = nextSlot;
      int step = -21;
      // (state & 21) + (state | 21) equals state + 21; from 61 this gives 82.
      int next = (state & -step) + (state | -step);
      currentSlot = next % 128;
      switch (next % 2 != 0 ? 2 : 93) {
        case 93:
          {
            int filler = 2 % 2;
            break;
          }
        default:
          {
            int filler = 3 >> 3;
            break;
          }
      }
    }
    try {
      $SwitchMap$com$welrotec$idp$mobile$fasttrack$protector$oath$OathMobileProtector$TimeStepType[OathMobileProtector.TimeStepType.HOURS.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    $SwitchMap$com$welrotec$idp$mobile$fasttrack$protector$oath$OathMobileProtector$HashAlgorithm = new int[OathMobileProtector.HashAlgorithm.values().length];
    l25: {
      try {
        $SwitchMap$com$welrotec$idp$mobile$fasttrack$protector$oath$OathMobileProtector$HashAlgorithm[OathMobileProtector.HashAlgorithm.SHA1.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
        break l25;
      }
      int state = nextSlot;
      int step = -(-5);
      // The subtracted term reduces to ~5 = -6, so next = state + 5; from 61 this gives 66.
      int next = state - (step & ~-1 | ~0 & ~step) - 1;
      currentSlot = next % 128;
      switch (next % 2 != 0 ? 1 : 0) {
        case 1:
          {
            int filler = 3 % 4;
            break;
          }
        default:
          {
            int filler = 2 % 2;
            break;
          }
      }
    }
    l27: {
      try {
        $SwitchMap$com$welrotec$idp$mobile$fasttrack$protector$oath$OathMobileProtector$HashAlgorithm[OathMobileProtector.HashAlgorithm.SHA256.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
        break l27;
      }
      int state = nextSlot;
      int diff = ~(state & 0x13) & (state | 0x13);
      int unusedXor = state ^ ~19;
      int negCarry = -((state & 0x13) << 1);
      // diff + carry equals state + 19; from 61 this gives 80.
      int next = ((diff | -negCarry) << 1) - (diff ^ -negCarry);
      currentSlot = next % 128;
      if (next % 2 != 0) {}
      int filler = 2 % 2;
    }
    l28: {
      try {
        $SwitchMap$com$welrotec$idp$mobile$fasttrack$protector$oath$OathMobileProtector$HashAlgorithm[OathMobileProtector.HashAlgorithm.SHA512.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
        break l28;
      }
      int state = currentSlot;
      int step = -25;
      int negStep = -step;
      int unusedXor = state ^ ~negStep;
      int both = state & negStep;
      int negStepCopy = -step;
      int negEither = -(state ^ negStepCopy | state & negStepCopy);
      // Reads currentSlot. The result is (state & 25) + (state | 25) = state + 25, so 80 gives
      // 105.
      int next = ((both | -negEither) << 1) - (both ^ -negEither);
      nextSlot = next % 128;
      if (next % 2 == 0) {}
      int filler = 2 % 2;
    }
    int state = nextSlot;
    // This equals state + 57, so the branch depends on the parity of nextSlot. When every table
    // entry resolves, nextSlot is 105, next is 162, which is even, and case 28 ends initialization
    // normally. A skipped block changes the chain and can flip this parity.
    int next = (state ^ 0x39) + ((state & 0x39) << 1);
    currentSlot = next % 128;
    switch (next % 2 != 0 ? 96 : 28) {
      case 28:
        break;
      default:
        // Deliberately dereferences null, failing class initialization on this path.
        try {
          ((FastTrackSwitchMaps) null).super$hashCode();
          break;
        } catch (Throwable e) {
          throw e;
        }
    }
  }

  /**
   * Calls Object's hashCode through super, since this class defines no hashCode of its own.
   */
  private int super$hashCode() {
    return super.hashCode();
  }

}
