/*
 * Builds one history entry for a file and serves it through the HistoryProvider methods. The
 * constructor reaches the session context and helper methods through ReflectionBridge, which looks
 * up each method or field by a constant plus a key made from the caller's key and position. It
 * uses these calls to fill the project, date, hidden flag and size, then combines them with a
 * computed path into an EntryInfo. The date pattern, path parts and error messages come from
 * decode(), which lazily decodes slots of a static table built once in the static initializer.
 * createFilter returns a matcher that reports some outcomes as a return value and others by
 * throwing AbortException, DateResult or IllegalEntryException. invoke and rethrow pass the
 * original exception on unchecked.
 */
package com.intellij.ide.history;

import com.intellij.history.api.HistoryRecord;
import com.intellij.ide.history.EntryMatcher;
import com.intellij.ide.history.HistoryProvider;
import com.intellij.ide.history.ProjectRef;
import com.intellij.ide.history.model.IllegalEntryException;
import com.intellij.ide.history.model.Parser;
import com.intellij.ide.history.model.EntryInfo;
import com.intellij.ide.history.model.DateResult;
import com.intellij.ide.history.model.Message;
import com.intellij.ide.history.model.EntryDetails;
import com.intellij.ide.history.model.AbortException;
import com.intellij.ide.history.model.ClientSession;
import com.intellij.ide.history.model.EmptyValue;
import com.intellij.ide.history.model.BuildInfo;
import com.intellij.ide.history.model.EntryReference;
import com.intellij.ide.history.model.EntrySnapshot;
import com.jetbrains.codeWithMe.model.ReflectionBridge;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileHistoryEntry implements HistoryProvider {
  /**
   * Combined entry details, built last in the constructor from the project, the date and the
   * computed path.
   */
  private final EntryDetails info;
  /**
   * Null only when the feature flag is off and the context gave no date; with the flag on, a
   * missing date becomes the construction time.
   */
  private final Date modified;
  /**
   * Empty when the context gave no date; otherwise the date formatted in Locale.US with a pattern
   * from decode().
   */
  private final String dateText;
  private final ProjectRef project;
  /**
   * Zero whenever the feature flag is off, and also when the flag is on but both the direct lookup
   * and the retry give zero or the retry fails.
   */
  private final int size;
  private final boolean hidden;

  /**
   * Every reflective lookup below uses the combined key, so all of them depend on both key and
   * position; any exception leaves the constructor unchanged through rethrow.
   */
  public FileHistoryEntry(@NotNull SessionContext context, @Nullable String text, @NotNull long key, @NotNull File file,
                          char position) {
    try {
      // The key and the position together form the lookup key for the reflective calls
      long fullKey = key << 16 | (long) position << 48 >>> 48;
      // Derived keys are split back into a high part (>>> 16) and a low char (<< 48 >>> 48) where
      // a method takes a key and position pair.
      long projectKey = fullKey ^ 0x10c3ffdc232cL;
      long resolveKey = fullKey ^ 0x4a4aa844d3efL;
      // Read once, so the date fallback and the size rule below follow the same flag value.
      boolean enabled = FeatureFlags.isEnabled();
      Object first = invoke(ReflectionBridge.method(-5481562190067964543L, fullKey), context,
        ReflectionBridge.arguments(projectKey >>> 16, (char) (int) (projectKey << 48 >>> 48)));
      Object second = invoke(ReflectionBridge.method(-5321745556238081995L, fullKey), context,
        ReflectionBridge.arguments(fullKey ^ 0x1d2be68d155eL));
      // A null target means the resolved method must be static; it combines the two context
      // results with a key and position pair into the project.
      project = (ProjectRef) invoke(ReflectionBridge.method(-5702819746858767251L, fullKey), null,
        ReflectionBridge.arguments(first, resolveKey >>> 16, (char) (int) (resolveKey << 48 >>> 48), second));
      Date date = (Date) invoke(ReflectionBridge.method(-5321668604650643968L, fullKey), context,
        ReflectionBridge.arguments(fullKey ^ 0x25a945067f82L));
      // The nested conditional falls back to the current time only when the flag is on; when the
      // flag is off, a null date is stored as null.
      modified = enabled ? date == null ? new Date() : date : date;
      dateText = date == null ? "" : new SimpleDateFormat(decode(1723570500 + 17295, -1723570500 - -3182, (int) fullKey), Locale.US).format(date);
      // The result is unboxed, so a null return raises NullPointerException, which the catch
      // passes on through rethrow.
      hidden = (Boolean) invoke(ReflectionBridge.method(-5480918371304522297L, fullKey), context,
        ReflectionBridge.arguments(fullKey ^ 0x68ba42d0139L));
      int size = (Integer) invoke(ReflectionBridge.method(-5321617575344534609L, fullKey), context,
        ReflectionBridge.arguments(fullKey ^ 0x1a8dbac65b73L));
      if (enabled) {
        // A zero size is computed again from the stored date
        if (size == 0) {
          try {
            // The field read here is the one cast to Date when info is built, so the retry works
            // from the date already assigned above; an exception in the retry is ignored and size
            // stays 0.
            size = (Integer) invoke(ReflectionBridge.method(-5476879038156644634L, fullKey), null,
              ReflectionBridge.arguments(fullKey ^ 0x168ffd2f43bfL,
                ReflectionBridge.field(-5320431260070366959L, fullKey).get(this)));
          } catch (Throwable ignored) {
          }
        }
        this.size = size;
      } else {
        this.size = 0;
      }
      // Reads a field of this through the bridge; inside the constructor only fields assigned
      // above already hold their values.
      Object projectValue = ReflectionBridge.field(-5321912686304722845L, fullKey).get(this);
      String baseName = (String) invoke(ReflectionBridge.method(-5508693493699008767L, fullKey), projectValue,
        ReflectionBridge.arguments(fullKey ^ 0x691a54ec8c63L));
      // The child name is the decoded prefix, the base name and the decoded suffix joined
      // together, resolved under file and then made absolute.
      String path = new File(file, decode(1723570500 + 17294, 1723570500 + 14163, (int) fullKey) + baseName
        + decode(1723570500 + 17293, -1723570500 - 12692, (int) fullKey)).getAbsolutePath();

      // The same date field is read twice and the same path is passed twice, so both date
      // arguments and both path arguments of EntryInfo are equal.
      info = new EntryInfo((ProjectRef) ReflectionBridge.field(-5321912686304722845L, fullKey).get(this),
        (Date) ReflectionBridge.field(-5320431260070366959L, fullKey).get(this),
        (Date) ReflectionBridge.field(-5320431260070366959L, fullKey).get(this),
        fullKey ^ 0x6c6a73b283dcL, text, path, path);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }
  
  @Override
  public boolean isHidden(long key, char position) {
    try {
      // The caller's key and position are combined the same way as in the constructor to find the
      // boolean field.
      return ReflectionBridge.field(-4184806790749940981L, key << 16 | (long) position << 48 >>> 48).getBoolean(this);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }
  
  @Override
  public HistoryRecord newRecord(String text, long key) {
    // Both derived keys are computed before the try block, from the caller's key alone.
    long nameKey = key ^ 0xa8aa3c30bd9L;
    long recordKey = key ^ 0x20b5d2a47ee5L;
    try {
      Object projectValue = ReflectionBridge.field(3575478820670932953L, key).get(this);
      String name = (String) invoke(ReflectionBridge.method(3762568256112500923L, key), projectValue,
        ReflectionBridge.arguments(nameKey));
      return new EntrySnapshot(text, name, (Date) ReflectionBridge.field(3571464892759193259L, key).get(this), recordKey,
        (Date) ReflectionBridge.field(3571464892759193259L, key).get(this));
    } catch (Throwable t) {
      // Any failure, including a cast or lookup error, gives a null record instead of an
      // exception.
      return null;
    }
  }

  @Override
  public BuildInfo newEntry(String name, long type, String path, String buildPath,
  long position, int version,
  String timing, String os, String user) {
    // The position is mixed with a constant and then split into a high part and a low char for the
    // BuildInfo constructor; all other arguments pass through unchanged.
    long buildKey = position ^ 0x4d250343c094L;
    return new BuildInfo(name, type, path, buildPath, buildKey >>> 16, (char) (int) (buildKey << 48 >>> 48), version, timing, os, user);
  }
  
  @Override
  public EntryMatcher createFilter() {
    // The matcher signals through exceptions as well as its return value: AbortException or
    // DateResult carry outcomes for references and sessions, and IllegalEntryException marks a
    // failed check.
    return entry -> {
      try {
        // The key is fixed here rather than passed in, so every lookup inside the matcher uses the
        // same combined key.
        long key = 68451326923078L;
        long sessionKey = key ^ 0x358431fad2b8L;
        boolean fastPath = FeatureFlags.isFastPath();
        if (fastPath) {
          // With the fast path on, no checks run: the answer only tells whether the entry is an
          // EntryReference.
          return entry instanceof EntryReference;
        }
        if (entry instanceof EntryReference) {
          boolean valid = (Boolean) invoke(ReflectionBridge.method(-8016183921018326374L, key), entry,
            ReflectionBridge.arguments(key ^ 0x1c8ec42cab1bL));
          if (!valid) {
            // An entry reference that fails the validity call matches; a valid one ends the match
            // by throwing AbortException.
            return true;
          }
          throw new AbortException();
        }
        if (entry instanceof ClientSession) {
          ClientSession session = (ClientSession) entry;
          Object checker = invoke(ReflectionBridge.method(-8057077489995479819L, key), session,
            ReflectionBridge.arguments(sessionKey >>> 16, (char) (int) (sessionKey << 48 >>> 48)));
          Object projectValue = ReflectionBridge.field(-7682913029564619993L, key).get(this);
          String projectName = (String) invoke(ReflectionBridge.method(-8013808495559343035L, key), projectValue,
            ReflectionBridge.arguments(key ^ 0x62cfa351af27L));
          Object matches = invoke(ReflectionBridge.method(-8056967168494437156L, key), checker,
            ReflectionBridge.arguments(new Message(projectName), key ^ 0x7a90d7fa598aL));
          // Any result other than Boolean.TRUE, including null, is treated as a mismatch with the
          // project name.
          if (!Boolean.TRUE.equals(matches)) {
            throw new IllegalEntryException(decode(-1861849350 - -(char) -28518, 1861849350 - 4373, (int) key));
          }
          boolean valid = (Boolean) invoke(ReflectionBridge.method(-8016183921018326374L, key), entry,
            ReflectionBridge.arguments(key ^ 0x1c8ec42cab1bL));
          if (!valid) {
            return true;
          }
          // A fresh checker is obtained for the empty-value test rather than reusing the earlier
          // one.
          Object emptyChecker = invoke(ReflectionBridge.method(-8057077489995479819L, key), session,
            ReflectionBridge.arguments(sessionKey >>> 16, (char) (int) (sessionKey << 48 >>> 48)));
          Object empty = invoke(ReflectionBridge.method(-8056967168494437156L, key), emptyChecker,
            ReflectionBridge.arguments(new EmptyValue(), key ^ 0x7a90d7fa598aL));
          if (Boolean.TRUE.equals(empty)) {
            throw new AbortException();
          }
          Date date = (Date) invoke(ReflectionBridge.method(-8058058819819742999L, key), entry,
            ReflectionBridge.arguments(key ^ 0x65daeff303f4L));
          // A session that passes every check reports its date by throwing DateResult rather than
          // by returning.
          throw new DateResult(key ^ 0x771a7b678506L, date);
        }
        // Entries that are none of the three handled types simply do not match.
        if (!(entry instanceof BuildInfo)) {
          return false;
        }
        BuildInfo build = (BuildInfo) entry;
        boolean valid = (Boolean) invoke(ReflectionBridge.method(-8026441334840910520L, key), build,
          ReflectionBridge.arguments(key ^ 0x3dab639cd8c8L));
        if (!valid) {
          return false;
        }
        String source = (String) invoke(ReflectionBridge.method(-7820606660832804850L, key), build,
          ReflectionBridge.arguments(key ^ 0x9d5105ccda7L));
        Parser parser = new Parser(source);
        String parsed = (String) invoke(ReflectionBridge.method(-7883907691523762101L, key), parser,
          ReflectionBridge.arguments(key ^ 0x7c3f87d979cfL));
        // A null parse result skips the comparison and goes straight to the IllegalEntryException
        // below.
        if (parsed != null) {
          // Unlike the session branch, the project object here comes from a method call on this
          // rather than a field read.
          Object projectValue = invoke(ReflectionBridge.method(-7682794573722157975L, key), this,
            ReflectionBridge.arguments(key ^ 0xf81a3139ae3L));
          Object projectName = invoke(ReflectionBridge.method(-8013808495559343035L, key), projectValue,
            ReflectionBridge.arguments(key ^ 0x62cfa351af27L));
          String expected = (String) invoke(ReflectionBridge.method(-7850993791348727189L, key), null,
            ReflectionBridge.arguments(projectName, key ^ 0x6176053a080dL));
          // A build matches nothing either way: it returns false when the parsed text equals the
          // expected value and throws otherwise.
          if (parsed.equals(expected)) {
            return false;
          }
        }
        throw new IllegalEntryException(decode(-1861849350 - -(char) -28519, -1861849350 - -15177, (int) key));
      } catch (Throwable t) {
        // AbortException, DateResult and IllegalEntryException thrown above pass through here
        // unchanged, just like failures from the reflective calls.
        throw rethrow(t);
      }
    };
  }
  
  @Override
  public EntryDetails getInfo(long key) {
    try {
      // Each getter reads its field through the bridge using only the caller's key; a failed
      // lookup or cast is rethrown unchanged.
      return (EntryDetails) ReflectionBridge.field(-2929703605920291014L, key).get(this);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @Override
  public int getSize(long key) {
    try {
      return ReflectionBridge.field(3264604992900643898L, key).getInt(this);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @NotNull
  @Override
  public ProjectRef getProject(long key) {
    try {
      return (ProjectRef) ReflectionBridge.field(1117949130283891140L, key).get(this);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @NotNull
  @Override
  public Date getModified(long key) {
    try {
      return (Date) ReflectionBridge.field(7333856842995000060L, key).get(this);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Holds one slot for each part read from the initializer's data; decode() reads these and caches
   * its results in decodedStrings.
   */
  private static final String[] encodedStrings;
  /**
   * Filled lazily by decode(); a null slot means that string has not been decoded yet.
   */
  private static final String[] decodedStrings;

  // Builds the table of encoded strings read by decode()
  static {
    String[] strings = new String[14];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    // The first part's length is fixed; each later part is preceded in data by one char holding
    // its length.
    char partLength = '\b';
    // Starts at -1 because the loop increments before reading, which also skips the length char
    // that ends each earlier part.
    int position = -1;
    int key = 102;
    boolean secondPart = false;
    while (true) {
      position++;
      char[] chars = data.substring(position, position + partLength).toCharArray();
      int index = 0;
      do {
        int mask;
        // The mask cycles with period 7, so index 9 uses the same mask as index 2, because 9 % 7 =
        // 2.
        switch (index % 7) {
          case 0: mask = 117; break;
          case 1: mask = 87; break;
          case 2: mask = 85; break;
          case 3: mask = 118; break;
          case 4: mask = 61; break;
          case 5: mask = 114; break;
          default: mask = 41; break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      strings[count++] = new String(chars).intern();
      // Position now points at the length char of the next part, if there is one; the position++
      // at the loop head skips it.
      position += partLength;
      if (position < dataLength) {
        partLength = data.charAt(position);
        continue;
      }
      // After the first data run ends, the loop resets once with a new part length and XOR key for
      // a second run, then stops when that run ends.
      if (secondPart) {
        break;
      }
      data = "";
      dataLength = data.length();
      partLength = '\u0015';
      position = -1;
      key = 54;
      secondPart = true;
    }
    encodedStrings = strings;
    decodedStrings = new String[14];
  }

  /**
   * The result depends only on the slot picked by key and position and on the chars stored there,
   * so repeated calls with the same arguments return the cached interned string.
   */
  private static String decode(int key, int keyModifier, int position) {
    // Hash
    final int hash = (key ^ position ^ 28369) & 0xFFFF;
    // Search cell
    if (decodedStrings[hash] == null) {
      // Decoding algorithm
      final char[] table = encodedStrings[hash].toCharArray();
      // The offset comes from the low byte of the first stored char, read before any char is
      // changed, through a 256-entry substitution.
      final int offset;
      switch((int)(table[0]) & 0xFF) {
        case 0: offset =254; break;
        case 1: offset =223; break;
        case 2: offset =186; break;
        case 3: offset =174; break;
        case 4: offset =142; break;
        case 5: offset =232; break;
        case 6: offset =15; break;
        case 7: offset =165; break;
        case 8: offset =28; break;
        case 9: offset =133; break;
        case 10: offset =162; break;
        case 11: offset =228; break;
        case 12: offset =103; break;
        case 13: offset =36; break;
        case 14: offset =226; break;
        case 15: offset =213; break;
        case 16: offset =167; break;
        case 17: offset =150; break;
        case 18: offset =42; break;
        case 19: offset =237; break;
        case 20: offset =140; break;
        case 21: offset =55; break;
        case 22: offset =29; break;
        case 23: offset =32; break;
        case 24: offset =70; break;
        case 25: offset =118; break;
        case 26: offset =94; break;
        case 27: offset =134; break;
        case 28: offset =234; break;
        case 29: offset =151; break;
        case 30: offset =238; break;
        case 31: offset =244; break;
        case 32: offset =144; break;
        case 33: offset =19; break;
        case 34: offset =184; break;
        case 35: offset =189; break;
        case 36: offset =74; break;
        case 37: offset =6; break;
        case 38: offset =199; break;
        case 39: offset =78; break;
        case 40: offset =155; break;
        case 41: offset =46; break;
        case 42: offset =115; break;
        case 43: offset =183; break;
        case 44: offset =62; break;
        case 45: offset =161; break;
        case 46: offset =34; break;
        case 47: offset =95; break;
        case 48: offset =27; break;
        case 49: offset =240; break;
        case 50: offset =23; break;
        case 51: offset =122; break;
        case 52: offset =112; break;
        case 53: offset =231; break;
        case 54: offset =170; break;
        case 55: offset =202; break;
        case 56: offset =16; break;
        case 57: offset =171; break;
        case 58: offset =250; break;
        case 59: offset =22; break;
        case 60: offset =30; break;
        case 61: offset =81; break;
        case 62: offset =227; break;
        case 63: offset =148; break;
        case 64: offset =208; break;
        case 65: offset =53; break;
        case 66: offset =185; break;
        case 67: offset =203; break;
        case 68: offset =77; break;
        case 69: offset =52; break;
        case 70: offset =233; break;
        case 71: offset =64; break;
        case 72: offset =111; break;
        case 73: offset =182; break;
        case 74: offset =45; break;
        case 75: offset =47; break;
        case 76: offset =41; break;
        case 77: offset =102; break;
        case 78: offset =1; break;
        case 79: offset =10; break;
        case 80: offset =56; break;
        case 81: offset =218; break;
        case 82: offset =71; break;
        case 83: offset =127; break;
        case 84: offset =154; break;
        case 85: offset =222; break;
        case 86: offset =40; break;
        case 87: offset =73; break;
        case 88: offset =209; break;
        case 89: offset =216; break;
        case 90: offset =156; break;
        case 91: offset =88; break;
        case 92: offset =63; break;
        case 93: offset =91; break;
        case 94: offset =146; break;
        case 95: offset =20; break;
        case 96: offset =239; break;
        case 97: offset =214; break;
        case 98: offset =205; break;
        case 99: offset =100; break;
        case 100: offset =119; break;
        case 101: offset =138; break;
        case 102: offset =180; break;
        case 103: offset =137; break;
        case 104: offset =11; break;
        case 105: offset =252; break;
        case 106: offset =196; break;
        case 107: offset =92; break;
        case 108: offset =176; break;
        case 109: offset =109; break;
        case 110: offset =224; break;
        case 111: offset =5; break;
        case 112: offset =83; break;
        case 113: offset =4; break;
        case 114: offset =123; break;
        case 115: offset =89; break;
        case 116: offset =65; break;
        case 117: offset =114; break;
        case 118: offset =35; break;
        case 119: offset =33; break;
        case 120: offset =3; break;
        case 121: offset =207; break;
        case 122: offset =197; break;
        case 123: offset =147; break;
        case 124: offset =43; break;
        case 125: offset =69; break;
        case 126: offset =247; break;
        case 127: offset =243; break;
        case 128: offset =21; break;
        case 129: offset =26; break;
        case 130: offset =152; break;
        case 131: offset =191; break;
        case 132: offset =116; break;
        case 133: offset =211; break;
        case 134: offset =178; break;
        case 135: offset =51; break;
        case 136: offset =37; break;
        case 137: offset =90; break;
        case 138: offset =121; break;
        case 139: offset =60; break;
        case 140: offset =164; break;
        case 141: offset =84; break;
        case 142: offset =248; break;
        case 143: offset =130; break;
        case 144: offset =50; break;
        case 145: offset =241; break;
        case 146: offset =57; break;
        case 147: offset =107; break;
        case 148: offset =132; break;
        case 149: offset =104; break;
        case 150: offset =246; break;
        case 151: offset =61; break;
        case 152: offset =128; break;
        case 153: offset =251; break;
        case 154: offset =67; break;
        case 155: offset =49; break;
        case 156: offset =124; break;
        case 157: offset =141; break;
        case 158: offset =190; break;
        case 159: offset =168; break;
        case 160: offset =136; break;
        case 161: offset =225; break;
        case 162: offset =79; break;
        case 163: offset =80; break;
        case 164: offset =97; break;
        case 165: offset =198; break;
        case 166: offset =245; break;
        case 167: offset =158; break;
        case 168: offset =25; break;
        case 169: offset =242; break;
        case 170: offset =212; break;
        case 171: offset =153; break;
        case 172: offset =87; break;
        case 173: offset =13; break;
        case 174: offset =101; break;
        case 175: offset =255; break;
        case 176: offset =120; break;
        case 177: offset =66; break;
        case 178: offset =175; break;
        case 179: offset =204; break;
        case 180: offset =17; break;
        case 181: offset =219; break;
        case 182: offset =210; break;
        case 183: offset =195; break;
        case 184: offset =39; break;
        case 185: offset =31; break;
        case 186: offset =8; break;
        case 187: offset =12; break;
        case 188: offset =2; break;
        case 189: offset =200; break;
        case 190: offset =143; break;
        case 191: offset =179; break;
        case 192: offset =75; break;
        case 193: offset =194; break;
        case 194: offset =163; break;
        case 195: offset =188; break;
        case 196: offset =149; break;
        case 197: offset =220; break;
        case 198: offset =68; break;
        case 199: offset =221; break;
        case 200: offset =160; break;
        case 201: offset =0; break;
        case 202: offset =129; break;
        case 203: offset =98; break;
        case 204: offset =48; break;
        case 205: offset =192; break;
        case 206: offset =217; break;
        case 207: offset =145; break;
        case 208: offset =9; break;
        case 209: offset =206; break;
        case 210: offset =105; break;
        case 211: offset =139; break;
        case 212: offset =236; break;
        case 213: offset =76; break;
        case 214: offset =181; break;
        case 215: offset =59; break;
        case 216: offset =249; break;
        case 217: offset =85; break;
        case 218: offset =169; break;
        case 219: offset =177; break;
        case 220: offset =106; break;
        case 221: offset =135; break;
        case 222: offset =173; break;
        case 223: offset =44; break;
        case 224: offset =96; break;
        case 225: offset =7; break;
        case 226: offset =215; break;
        case 227: offset =166; break;
        case 228: offset =229; break;
        case 229: offset =201; break;
        case 230: offset =93; break;
        case 231: offset =187; break;
        case 232: offset =14; break;
        case 233: offset =193; break;
        case 234: offset =117; break;
        case 235: offset =159; break;
        case 236: offset =54; break;
        case 237: offset =18; break;
        case 238: offset =235; break;
        case 239: offset =58; break;
        case 240: offset =131; break;
        case 241: offset =82; break;
        case 242: offset =157; break;
        case 243: offset =126; break;
        case 244: offset =253; break;
        case 245: offset =230; break;
        case 246: offset =99; break;
        case 247: offset =108; break;
        case 248: offset =113; break;
        case 249: offset =38; break;
        case 250: offset =86; break;
        case 251: offset =24; break;
        case 252: offset =172; break;
        case 253: offset =110; break;
        case 254: offset =72; break;
        default: offset =125; break;
      }
      // Low byte of keyModifier ^ position minus the offset, wrapped into 0 to 255; for example, a
      // low byte of 10 and an offset of 20 give (10 - 20 + 256) & 0xFF = 246.
      final int keyShift = ((((keyModifier ^ position) & 0xFF) - offset + 256) & 0xFF);
      // The same step is applied to the second byte of keyModifier ^ position, giving the start
      // value for odd indices.
      final int shift = (((((keyModifier ^ position) & 0xFFFF) >>> 8) - offset + 256) & 0xFF);
      int i = 0;
      int shift0 = keyShift;
      int shift1 = shift;
      while(i < table.length) {
        // Even and odd positions use separate running keys, and each key is updated from the char
        // it just produced.
        if ((i % 2) == 0) {
          table[i] ^= shift0;
          // This is an 8-bit rotate right by 3 followed by an XOR with the new char; for example,
          // a key of 1 rotates to 32 before the XOR.
          shift0 = (((( shift0 >>> 3) | (shift0 << 5)) ^ table[i]) & 0xFF);
        } else {
          table[i] ^= shift1;
          shift1 = (((( shift1 >>> 3) | (shift1 << 5)) ^ table[i]) & 0xFF);
        }
        i++;
      }
      decodedStrings[hash] = new String(table).intern();
    }
    // Return value
    return decodedStrings[hash];
  }

  // Calls the method and rethrows the exception raised inside it
  private static Object invoke(Method method, Object target, Object[] args) throws Throwable {
    try {
      // Method.invoke wraps anything the target throws in InvocationTargetException; exceptions
      // from the lookup or access itself propagate unwrapped.
      return method.invoke(target, args);
    } catch (InvocationTargetException e) {
      // Unwrapping lets callers see the exception the target threw, so an AbortException raised
      // inside a reflected method reaches the matcher's caller as itself.
      throw e.getTargetException();
    }
  }

  // Throws any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so the original throwable, checked or not, propagates
    // unchanged; the declared return type only lets callers write throw rethrow(t), and it never
    // returns.
    throw (T) thrown;
  }

}
