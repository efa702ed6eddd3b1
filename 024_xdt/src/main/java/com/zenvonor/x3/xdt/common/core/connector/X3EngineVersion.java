package com.zenvonor.x3.xdt.common.core.connector;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Definition of X3 engine version (the level of the X3 Engine which executes the currently connected to runtime).
 * <p>
 * It is initialized with the engine version string.
 * <p>
 * This object is immutable: immediately initialized from the engine version
 * String parsed and then remaining unchanged.
 */
public class X3EngineVersion {


   /**
    * All fields are set only in the constructor, which keeps instances unchanged after creation.
    */
   private String version;      /* X3 version (like R1.2.3) */

   private final long release;  /* X3 release number computed from major, revision and build */

   private int major;           /* X3 version Major number */

   private int revision;        /* X3 version Revision number */

   private int build;           /* X3 version Build number */

   private Date date;           /* X3 version effective date */

   private String serial;       /* X3 version serial number (unique Id) */

   private static final Format formatter = new SimpleDateFormat("dd/MM/yyyy");

   private static int WORD = 16;

   private static int DWORD = 32;


   // -----------------------------------------------------------------------------------------------------------------
   // Static
   // -----------------------------------------------------------------------------------------------------------------


   /** Pattern for the new full version (Eclipse family) */
   private static String PATTERN_STRING = ".*?(R(\\d+)\\.(\\d+)\\.(\\d+))(?:\\s+((\\d{2})/(\\d{2})/(\\d{4})))?" +
                                          "(?:\\s+#(\\d+))?";

   /**
    * These patterns must appear before DEBUG and UNDEFINED, since static fields initialize in
    * textual order and those constants run the constructor. In the new format, group 1 holds the
    * whole "R" version, groups 2-4 hold major, revision and build, groups 6-8 hold day, month and
    * year, and group 9 holds the serial. Nothing may follow the serial, or matches() fails.
    */
   private static Pattern FULLVERSION_PATTERN = Pattern.compile(PATTERN_STRING, Pattern.DOTALL);


   /** Pattern for the old full version (pre Eclipse family) */
   private static String OLD_PATTERN_STRING = ".*?(\\d+r\\.\\d+)(?:\\s+((\\d{2})/(\\d{2})/(\\d{4})))?" +
                                              "(?:\\s+#(\\d+))?.*";

   /**
    * Example of the old format: "150r.012", optionally followed by a dd/MM/yyyy date and a "#"
    * serial. Unlike the new pattern, trailing text is allowed.
    */
   private static Pattern OLD_FULLVERSION_PATTERN = Pattern.compile(OLD_PATTERN_STRING, Pattern.DOTALL);


   /** Pattern for the old version (pre Eclipse family) */
   private static Pattern OLD_VERSION_PATTERN = Pattern.compile("(\\d+)\\D+(\\d+)");

   /** Old format of the undefined version */
   private static String UNDEFINED_VERSION = "000r.000";

   /** Debug version of the X3 Engine */
   private static String DEBUG_VERSION = "R999.999.99999";

   /** Old format of the Debug version */
   private static String OLD_DEBUG_VERSION = "999r.999";

   /** Used for application which is started in debug mode */
   public static X3EngineVersion DEBUG = new X3EngineVersion(DEBUG_VERSION);

   /** Undefined version */
   public static X3EngineVersion UNDEFINED = new X3EngineVersion(null);

   /** Eclipse session compatible release */
   private static long ECLIPSE_COMPLIANT_RELEASE = computeRelease(16, 207, 0);


   // -----------------------------------------------------------------------------------------------------------------
   // Construction
   // -----------------------------------------------------------------------------------------------------------------


   /**
    * Constructor. Initialize all fields at once.
    * @param version Original version string to process
    */
   private X3EngineVersion(String version) {

      Matcher match = null;
      try {
         if (version != null) {
            // Check for full version format (tree level like R1.2.3)
            match = FULLVERSION_PATTERN.matcher(version);
            if (match.matches() && match.groupCount() > 3) {

               // New full version
               this.version = match.group(1);
               if (match.group(2) != null && match.group(3) != null && match.group(4) != null) {
                  // Decompose major, revision and build information
                  this.major = Integer.parseInt(match.group(2));
                  this.revision = Integer.parseInt(match.group(3));
                  this.build = Integer.parseInt(match.group(4));
               }
               if (match.group(6) != null && match.group(7) != null && match.group(8) != null) {
                  // Date provided
                  Calendar c = Calendar.getInstance();
                  // Calendar months count from 0, hence the -1. The time is set to midnight in the
                  // default time zone.
                  c.set(Integer.parseInt(match.group(8)), Integer.parseInt(match.group(7)) - 1,
                     Integer.parseInt(match.group(6)), 0, 0, 0);
                  // Without this, the Date keeps the current milliseconds and two parses of the
                  // same text would differ in equals.
                  c.set(Calendar.MILLISECOND, 0);
                  this.date = c.getTime();
               }
               if (match.group(9) != null) {
                  // Serial
                  this.serial = match.group(9);
               }
            }
         }
      } catch(Exception ignore) {
      }

      // Reached when the version is null or the new format did not match. In that case major and
      // revision come from the old format, and the build is forced to 0.
      if (match == null || !match.matches()) {
         // Process the old version format as alternative
         Calendar c = Calendar.getInstance();
         try {
            if (version != null) {
               // Full old way format
               match = OLD_FULLVERSION_PATTERN.matcher(version);
               if (match.matches() && match.groupCount() > 5) {
                  // Original version
                  this.version = match.group(1);
                  if (match.group(3) != null && match.group(4) != null && match.group(5) != null) {
                     // Date provided
                     c.set(Integer.parseInt(match.group(5)), Integer.parseInt(match.group(4)) - 1,
                        Integer.parseInt(match.group(3)), 0, 0, 0);
                     this.date = c.getTime();
                  }
                  if (match.group(6) != null) {
                     // Serial
                     this.serial = match.group(6);
                  }
               }

            }
         } catch(Exception ignore) {
         }

         this.build = 0;
         if (this.version != null) {
            // Old matching at least...  Decompose Major and Revision number
            match = OLD_VERSION_PATTERN.matcher(this.version);
            // "150r.012" splits into major 150 and revision 12. The leading zeros disappear in
            // parseInt.
            if (match.matches() && match.groupCount() > 1) {
               // Decompose major and revision
               this.major = Integer.parseInt(match.group(1));
               this.revision = Integer.parseInt(match.group(2));
            }
         }
      }

      // A version that matched no pattern gives all numbers 0 and a release of 0.
      if (this.version == null) {
         // Undefined version
         this.major = 0;
         this.revision = 0;
         this.build = 0;
      }

      this.release = computeRelease(this.major, this.revision, this.build);
   }

   private static long computeRelease(final long major, final long revision, final long build) {

      // major occupies bit 32 and above, revision starts at bit 17, and build sits in the low
      // bits. A build of 131072 or more overlaps the revision. Example: (16, 207, 0) gives
      // 68719476736 + 27131904 = 68746608640.
      return (major << DWORD) | (revision << 17) | build;
   }


   // -----------------------------------------------------------------------------------------------------------------
   // Static
   // -----------------------------------------------------------------------------------------------------------------


   /**
    * Returns a X3EngineVersion parsed from the argument string
    * @param text Engine version text (like "R12.0.8 10/11/2021 #64760")
    *
    * @return a non null object
    */
   public static X3EngineVersion get(final String text) {

      // Only null or empty text gives UNDEFINED. Any text mentioning a debug version, and any text
      // that matches no format, gives the shared DEBUG.
      if (text == null || text.isEmpty()) {
         // Undefined version
         return UNDEFINED;
      } else if (text.contains("Debug") || text.contains(DEBUG_VERSION) || text.contains(OLD_DEBUG_VERSION)) {
         // Debug version
         return DEBUG;
      }

      final X3EngineVersion v = new X3EngineVersion(text);
      return v.getVersion() == null ? DEBUG : v;
   }

   // -----------------------------------------------------------------------------------------------------------------
   // Accessors
   // -----------------------------------------------------------------------------------------------------------------

   /**
    * Returns the version (like R1.2.3) of this X3EngineVersion.
    *
    * @return the version information of the engine connected with the Runtime.
    */
   public String getVersion() {

      return this.version;
   }

   /**
    * Returns the date of this X3EngineVersion.
    * @return the effective date of the X3 engine version
    */
   public Date getDate() {

      return this.date;
   }

   /**
    * Returns the serial of this X3EngineVersion.
    * @return the serial number of the X3 build (which can be undefined)
    */
   public String getSerial() {

      return this.serial;
   }

   /**
    * @return the major number of X3 build (like "R"<i>major</i>.<i>revision</i>.<i>build</i>).
    */
   public int getMajor() {

      return this.major;
   }

   /**
    * @return the revision number of X3 build (like "R<i>major</i>"."<i>revision</i>.<i>build</i>).
    */
   public int getRevision() {

      return this.revision;
   }

   /**
    * @return the build number of X3 build (like "R<i>major</i>.<i>revision</i>."<i>build</i>).
    */
   public int getBuild() {

      return this.build;
   }

   /**
    * @return return the release number (64bit value) corresponding to major, revision
    * and build numbers.
    */
   public long getRelease() {

      return this.release;
   }

   /**
    * @return return the major/revision number (32bit value) corresponding to the
    * major and revision numbers (without the build number).
    */
   public int getGeneration() {

      // major sits in the high 16 bits and revision in the low 16 bits, e.g. 12 and 3 give 786435.
      // A revision of 65536 or more overlaps the major.
      return (this.major << WORD) | this.revision;
   }


   // -----------------------------------------------------------------------------------------------------------------
   // Overrides
   // -----------------------------------------------------------------------------------------------------------------


   @Override
   public boolean equals(final Object obj) {

      if (this == obj) {
         return true;
      }

      if (!(obj instanceof X3EngineVersion)) {
         return false;
      }
      final X3EngineVersion other = (X3EngineVersion) obj;
      // Compares the version text, date and serial, not the parsed numbers, consistent with
      // hashCode.
      if (Objects.equals(this.version, other.version) && Objects.equals(this.date, other.date)
         && Objects.equals(this.serial, other.serial)) {
         return true;
      }
      return false;
   }

   @Override
   public int hashCode() {

      return Objects.hash(this.version, this.date, this.serial);
   }

   @Override
   public String toString() {

      final StringBuilder buf = new StringBuilder();
      if (this.version != null) buf.append(this.version);
      if (this.date != null) {
         buf.append(" ");
         buf.append(formatter.format(this.date));
      }
      if (this.serial != null) {
         buf.append(" #");
         buf.append(this.serial);
      }

      return buf.toString();
   }

   public boolean supportEclipseSession() {

      // The comparison is strictly greater, so release 16.207.0 itself is not enough, while
      // 16.207.1 is.
      if (this.release > ECLIPSE_COMPLIANT_RELEASE) {
         return true;
      } else {
         return false;
      }
   }
}
