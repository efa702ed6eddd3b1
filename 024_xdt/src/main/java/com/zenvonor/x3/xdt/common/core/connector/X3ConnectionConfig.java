package com.zenvonor.x3.xdt.common.core.connector;

import com.zenvonor.x3.xdt.common.core.XdtEnvironment;
import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;

import java.util.HashMap;
import java.util.Objects;

/**
* An X3 connection configuration holds the set of parameters used to
* establish a session with an X3 folder: end-point, OS and X3 credentials,
* language and session options.
* It also defines a timeout while establishing a connection and calling
* a service.
*
*/
public class X3ConnectionConfig {


   /**
    * Separator between the fields written by toConnectionString and split by getValues.
    * String.split reads it as a regular expression, and "/" has no special meaning there.
    */
   private static final String VALUE_SEPARATOR = "/";

   /**
    * Built by the private no-argument constructor with empty credentials and an empty language.
    * This one instance is shared, so a setter called on it changes it for every holder.
    */
   public static final X3ConnectionConfig EMPTY = new X3ConnectionConfig();
   /* Names of the standard configuration options */
   public static final String ENGINE_VERSION_INFO_KEY = "engine.version.info";
   public static final String SOLUTION_VERSION_KEY = "solution.version";
   public static final String FSQ_TIMEOUT_KEY = "fsq.timeout";
   public static final String RUNTIME_TRACE_OPTIONS = "runtime.trace.options";

   /* Kinds of credentials */
   public static final int OS_CRED = 1;
   public static final int X3_CRED = 2;


   // -----------------------------------------------------------------------------------------------------------------
   // VARIABLES
   // -----------------------------------------------------------------------------------------------------------------


   /* Targeted end-point */
   private Endpoint endpoint;

   /* Resolved server name from endpoint */
   private String serverName;

   /* Port used */
   private String port;

   /* Operating system credentials used */
   private Credentials osCred;

   /* X3 user credentials used */
   private Credentials x3Cred;

   /* X3 session language to use (like DEU, ENG, ESP, FRA) */
   private String language;

   /* Connection timeout */
   private int connectionTimeout;

   /* Calling timeout */
   private int callTimeout;

   /* Options of the session */
   private final HashMap<String, String> options = new HashMap<String, String>();


   // -----------------------------------------------------------------------------------------------------------------
   // CONSTRUCTOR
   // -----------------------------------------------------------------------------------------------------------------


   private X3ConnectionConfig() {

      // Goes through the full constructor so the port and dataset are taken from the endpoint the
      // same way as for any other configuration.
      this(Endpoint.create(null), new Credentials(), new Credentials(), "");
   }

   private X3ConnectionConfig (final Endpoint ep, final Credentials osCred, final Credentials x3Cred, final String language) {

      // The endpoint must be assigned before setDataset below, because setDataset replaces
      // this.endpoint with the result of endpoint.setDataset and clears the cached server name.
      this.endpoint = ep;
      this.osCred = osCred;
      this.x3Cred = x3Cred;
      setPort(ep.getPort());
      setDataset(ep.getDataset());
      // setLanguage upper-cases the value unless it contains "-".
      setLanguage(language);
   }


   // -----------------------------------------------------------------------------------------------------------------
   // STATIC
   // -----------------------------------------------------------------------------------------------------------------


   /**
    * Create a new connection configuration
    * @param ep Endpoint of the X3 server
    * @param user OS user
    * @param password OS password
    * @param x3Login X3 user
    * @param x3Password X3 password
    * @param language Lang used
    *
    * @return a connection configuration for the parameters given.
    */
   @Deprecated
   public static X3ConnectionConfig create(final Endpoint ep, final String user, final String password,
      final String x3Login, final String x3Password, final String language) {

      return new X3ConnectionConfig(ep, new Credentials(user, password), new Credentials(x3Login, x3Password),
         language);
   }

   /**
    * Create a new connection configuration
    * @param ep Endpoint of the X3 server
    * @param osCred OS credentials
    * @param x3Cred X3 credentials to connect to the X3 server.
    * @param language Lang used
    *
    * @return a connection configuration for the parameters given.
    */
   public static X3ConnectionConfig create(final Endpoint ep, final Credentials osCred, final Credentials x3Cred,
      final String language) {

      return new X3ConnectionConfig(ep, osCred, x3Cred, language);
   }


   // -----------------------------------------------------------------------------------------------------------------
   // ACCESSORS
   // -----------------------------------------------------------------------------------------------------------------


   /**
    * @return the end point of the connection configuration
    */
   public Endpoint getEndpoint() {

      return this.endpoint;
   }

   /**
    * Return the scheme specified by user, or else the default scheme according to the
    * end-point part.
    * @return the scheme specified by user (like "http" or "https").
    */
   public String getScheme() {

      return this.endpoint.getScheme();
   }

   /**
    * Return the scheme specified by user or according to end-point part, followed by the "://" sequence
    * @return the scheme specified by user (like "http://" or "https://"), for embedded Url processing.
    */
   public String getSchemePrefix() {

      return this.endpoint.getSchemePrefix();
   }

   /**
    * @return the dataset to which the connection configuration points to
    */
   public String getDataset() {

      return this.endpoint.getDataset();
   }

   /**
    * Sets the dataset information set for the connection configuration to the value
    * specified as argument.
    * @param value Dataset to set
    */
   public void setDataset(final String value) {

      // With no endpoint yet, one is created holding only the dataset. Otherwise the value
      // returned by endpoint.setDataset is stored. Clearing serverName makes the next
      // getServerName call resolve the host again.
      this.endpoint = endpoint == null ? Endpoint.create(null, value, null) : endpoint.setDataset(value);
      this.serverName = null;
   }

   /**
    * @return the folder to which the connection configuration points to
    */
   public String getFolder() {

      return this.endpoint.getFolder();
   }

   /**
    * @return the host name to which the connection configuration is talking to
    */
   public String getHostname() {

      return this.endpoint.getHostname();
   }

   /**
    * @return the canonical host name resolved from the end-point host name (kept until the dataset
    * is changed), or an empty string if it cannot be resolved
    */
   public String getServerName() {

      // The name is resolved lazily and cached. If the helper returns null the cache stays null,
      // so every call retries the resolution and returns "".
      if (this.serverName == null) {
         this.serverName = XdtResourceHelper.getCanonicalHostName(this.endpoint.getHostname());
      }
      return emptyIfNull(this.serverName);
   }

   /**
    * @return the port on which the connection configuration is talking to, or 0 if
    * it is not defined or not numeric
    */
   public int getPort() {

      // The port is kept as text so setPort(String) can hold unchecked values. Reading it as an
      // int gives 0 for null or non-numeric text, e.g. "81a" reads as 0.
      return this.port == null || !XdtEnvironment.isNumeric(this.port) ? 0 : Integer.parseInt(this.port);
   }

   /**
    * @return the port on which the connection configuration is talking to, as
    * a string. return an empty string if port is not defined.
    */
   public String getPortAsString() {

      return emptyIfNull(port);
   }

   /**
    * Sets the port to the value specified as argument.
    * @param value Port value to set
    */
   public void setPort(final int value) {

      // Stored as decimal text, e.g. 8124 becomes "8124" for getPortAsString.
      this.port = String.valueOf(value);
   }

   /**
    * Set the port to the value give as argument. This value might be
    * not completely valid and some additional processing might be necessary
    * to turn this string into an integer.
    *
    * @param port New port to be used
    */
   public void setPort(final String port) {

      this.port = port;
   }

   /**
    * @return the OS user used to authenticate the connection configuration
    */
   public String getUser() {

      // With no OS credential the user reads as "", while getPassword returns null, which
      // getPasswordUncryped then turns into "".
      return this.osCred == null ? "" : this.osCred.getUser();
   }

   /**
    * @return the OS credential used for authentication purpose.
    */
   public Credentials getOsCredential() {

      return this.osCred;
   }

   /**
    * Update the os credentials of the connection configuration.
    *
    * @param user New user to set
    * @param password New password to set
    */
   public void setOsCredential(final String user, final String password) {

      this.osCred = new Credentials(user, password);
   }

   /**
    * Update the os credentials of the connection configuration.
    *
    * @param osCred New os credentials to set
    */
   public void setOsCredential(final Credentials osCred) {

      this.osCred = osCred;
   }

   /**
    * @return the OS password used to authenticate as an OS user. May return null which means that the
    * password value is hidden for security reasons. Hidden password can be retrieved
    * using method {@link #getPasswordUncryped()}
    *
    * @see #getPasswordUncryped()
    */
   public String getPassword() {

      return this.osCred == null ? null : this.osCred.getPassword();
   }

   /**
    * @return the OS password used to authenticate as an OS user. If the password is hidden,
    * then the deciphered value is returned.
    */
   public String getPasswordUncryped() {

      // Deciphered through the connector manager. getX3PasswordUncryped uses the local decode
      // helper instead.
      return uncrypt(getPassword());
   }

   /**
    * @return the X3 credential used for authentication purpose.
    */
   public Credentials getX3Credential() {

      return this.x3Cred;
   }

   /**
    * Update the X3 credentials of the connection configuration.
    *
    * @param user New X3 user to set
    * @param password New X3 password to set
    */
   public void setX3Credential(final String user, final String password) {

      this.x3Cred = new Credentials(user, password);
   }

   /**
    * Update the X3 credentials of the connection configuration.
    *
    * @param osCred New X3 credentials to set
    */
   public void setX3Credential(final Credentials osCred) {

      this.x3Cred = osCred;
   }

   /**
    * @return the X3 user used to authenticate as an X3 user
    */
   public String getX3Login() {

      return this.x3Cred == null ? "" : this.x3Cred.getUser();
   }

   /**
    * @return the X3 password used to authenticate as an X3 user. May return null which means that the
    * password value is hidden for security reasons. Hidden password can be retrieved
    * using method {@link #getX3PasswordUncryped()}
    *
    * @see #getX3PasswordUncryped()
    */
   public String getX3Password() {

      return this.x3Cred == null ? null : this.x3Cred.getPassword();
   }

   /**
    * @return the X3 password used to authenticate as an X3 user. If the password is hidden,
    * then the deciphered value is returned.
    */
   public String getX3PasswordUncryped() {

      // Uses the local Crypton decoding. A null or empty value gives "" without decoding.
      return decode(getX3Password());
   }

   /**
    * Uncrypt the obfuscated password.
    * @param password Password in encrypted format
    * @return The password as a clear value
    */
   private static String uncrypt(final String password) {

      // A null password gives "" without reaching the default session manager.
      if (password == null) {
         return "";
      } else {
         return X3SessionManager.getDefault().getConnectorManager().uncrypt(password);
      }
   }

   /**
    * @return the language of the session established when the connection configuration
    * has been created.
    */
   public String getLanguage() {

      return emptyIfNull(this.language);
   }

   /**
    * Update language information set for the connection configuration to the value
    * specified as argument.
    * @param value Value to set
    */
   public void setLanguage(final String value) {

      // Values containing "-" are kept as given. Others are upper-cased, e.g. "eng" becomes "ENG".
      // Null is stored as is and reads back as "".
      this.language = value == null || value.contains("-") ? value : value.toUpperCase();
   }

   /**
    * @return the version information of X3 engine
    */
   public String getVersionInfo() {

      // The version is stored as an ordinary option, so setOption with ENGINE_VERSION_INFO_KEY
      // changes it too.
      return this.options.get(ENGINE_VERSION_INFO_KEY);
   }

   /**
    * Sets the version information of X3 engine with the value specified as
    * argument.
    *
    * @param version Version information to set
    */
   public void setVersionInfo(final String version) {

      this.options.put(ENGINE_VERSION_INFO_KEY, version);
   }

   /**
    * Returns the parameter value with the option name specified as argument.
    * This is a case sensitive search.
    * @param key option name
    * @return the parameter value of the "key" attribute and a null value if
    * it has not be found while processing the connection/session creation process.
    */
   public String getOption(final String key) {

      return this.options.get(key);
   }

   /**
    * Returns the parameter value with the option name specified as first argument.
    * This is a case sensitive search. If no value is found, then returns the
    * value provided as second argument.
    *
    * @param key option name
    * @param defaultValue default value
    * @return the parameter value of the "key" attribute, or the default value
    * provided as second argument if the option is not found.
    */
   public String getOption(final String key, final String defaultValue) {

      final String value = this.options.get(key);
      return value == null ? defaultValue : value;
   }

   /**
    * Adds the key/value pair to the set of options
    * @param key Option key (attribute name)
    */
   public void setOption(final String key, final String value) {

      this.options.put(key, value);
   }

   /**
    * Returns the parameter value representing an integer corresponding to the value
    * associated with the given key (case sensitive).
    * @param key Attribute name (special value of the connection string)
    * @param defaultValue Default value to apply if the attribute is not found.
    *
    * @return the parameter value as a number, or the default value if unknown
    */
   public int getIntOption(final String key, final int defaultValue) {

      final String value = this.options.get(key);
      // The default applies only when the key is absent. A stored non-numeric value makes
      // Integer.parseInt throw NumberFormatException.
      return value == null ? defaultValue : Integer.parseInt(value);
   }

   /**
    * Adds the key/value pair to the set of options
    * @param key Option key (attribute name)
    */
   public void setIntOption(final String key, final int value) {

      this.options.put(key, String.valueOf(value));
   }

   /**
    * @return the connection timeout specified for this configuration.  This timeout is the amount of
    * time to wait for a connection to the server.  By default, the timeout is zero.
    */
   public int getConnectionTimeout() {

      return this.connectionTimeout;
   }

   /**
    * Sets the connection timeout specified for this configuration.  This timeout is the amount of
    * time to wait for a connection to the server.  By default, the timeout is zero.
    *
    * @param timeout New connection timeout
    */
   public void setConnectionTimeout(final int timeout) {

      this.connectionTimeout = timeout;
   }

   /**
    * @return the call timeout specified for this configuration.  This timeout defines the
    * amount of time to wait for a call to the server.  By default, the timeout is zero.
    */
   public int getCallTimeout() {

      return this.callTimeout;
   }

   /**
    * Sets the call timeout specified for this configuration.  This timeout defines the
    * amount of time to wait for a call to the server.  By default, the timeout is zero.
    *
    * @param timeout New call timeout
    */
   public void setCallTimeout(final int timeout) {

      this.callTimeout = timeout;
   }


   // -----------------------------------------------------------------------------------------------------------------
   // METHODS
   // -----------------------------------------------------------------------------------------------------------------


   @Override
   public boolean equals(final Object obj) {

      if (this == obj) {
         return true;
      }

      if (!(obj instanceof X3ConnectionConfig)) {
         return false;
      }
      final X3ConnectionConfig other = (X3ConnectionConfig) obj;
      // Compares the same four fields that hashCode hashes, which keeps the two consistent. Port,
      // options, timeouts and the cached server name are not part of equality.
      if (endpoint.equals(other.getEndpoint()) &&
         this.osCred.equals(other.osCred) &&
         this.x3Cred.equals(other.x3Cred) &&
         this.language.equals(other.language)) {
         return true;
      }
      return false;
   }

   @Override
   public int hashCode() {

      // Must use the same fields as equals.
      return Objects.hash(this.endpoint.hashCode(), this.osCred.hashCode(), this.x3Cred.hashCode(), this.language);
   }

   /**
    * Returns a formatted connection string from the X3ConnectionConfig
    *
    * @return the formatted connection string
    */
   public String toConnectionString() {

      try {
         StringBuilder builder = new StringBuilder();
         builder.append(getSchemePrefix()).append(VALUE_SEPARATOR);
         builder.append(getServerName()).append(":");
         builder.append(getPortAsString()).append(VALUE_SEPARATOR);
         builder.append(getDataset()).append(VALUE_SEPARATOR);
         builder.append(this.x3Cred.toString()).append(VALUE_SEPARATOR);
         builder.append(this.osCred.toString()).append(VALUE_SEPARATOR);
         builder.append(getLanguage());

         return builder.toString();
      } catch (Exception e) {
         e.printStackTrace();
      }
      return "";
   }

   /**
    * Returns the tokens of the provided connectionString.
    *
    * @return the values separated in the connection string
    */
   public static String[] getValues(final String connectionString) {

      // For the string built above, the tokens start "https:", "", "", "srv:8124", "SEED". Any "/"
      // inside a value shifts every later token, and trailing empty tokens are dropped by split.
      String[] connectionValues = connectionString.split(VALUE_SEPARATOR);
      return connectionValues;
   }


   // -----------------------------------------------------------------------------------------------------------------
   // UTILITIES
   // -----------------------------------------------------------------------------------------------------------------

   private String emptyIfNull(final String s) {

      return s == null ? "" : s;
   }

   /**
    * Helper method used for decoding X3 password.
    * @param crypted Crypted value
    * @return the unencrypted value, or an empty string if none is given
    */
   public static String decode(final String crypted) {

      // Both null and "" map to "".
      if (crypted != null && !crypted.isEmpty()) {
         return new Crypton(crypted).decode();
      }
      return "";
   }

   /**
    * Crypton is a class which enable password decryption. This class decodes.
    *
    */
   static class Crypton {

      /**
       * data holds the bytes being deciphered in place. r and x are scratch arrays of four, reused
       * by every crypton call.
       */
      byte[] data;
      int[] r, x;

      /**
       * Constructor.
       * @param crypted Encrypted string to be deciphered
       */
      Crypton(final String crypted) {

         this.r = new int[4];
         this.x = new int[4];

         // Two hex digits make one byte. An odd trailing digit is ignored, e.g. "4A1" yields the
         // single byte 0x4A. A non-hex pair makes Integer.parseInt throw.
         final int len = crypted.length() / 2;
         this.data = new byte[len];
         for (int i = 0; i < len; i++) {
            final int ii = i * 2;
            final String s = crypted.substring(ii, ii + 2);
            this.data[i] = (byte) Integer.parseInt(s, 16);
         }
      }

      @SuppressWarnings("unused")
      private void dump(final String text) {

         final StringBuilder buf = new StringBuilder(text);
         for (int i = 0; i < this.data.length; i++) {
            buf.append(' ');
            buf.append(String.valueOf(this.data[i] & 0xff));
         }
         System.out.println(buf.toString());
      }

      /**
       * Decode the encrypted password.
       * @return Decoded password as a String
       */
      public String decode() {

         // shuffle deciphers data in place, then pack removes the zero bytes. Only the first wm
         // bytes become the string, decoded with the platform default charset.
         shuffle();
         final int wm = pack();
         return new String(this.data, 0, wm);
      }

      /**
       * Moves the non-zero bytes of the deciphered password to the front.
       * @return Number of bytes kept
       */
      private int pack() {

         // m is the index of the last byte kept. For example {65,0,66,0} becomes {65,66,...} and 2
         // is returned. The bytes beyond the count are left as they were.
         int m = -1;
         for (int i = 0; i < this.data.length; i++) {
            if (this.data[i] != 0) {
               this.data[++m] = this.data[i];
            }
         }
         return m + 1;
      }

      /**
       * Deciphers the data in place.
       */
      private void shuffle() {

         // The steps after the swap are the steps before it in reverse order. Every crypton call
         // works on a 4-byte window; the highest starts at offset 8 and the swap table reaches
         // index 11, so data needs at least 12 bytes.
         swb12();
         crypton(0, 191, 193, 197, 199);
         crypton(4, 101, 103, 107, 109);
         crypton(8, 1481, 1483, 17, 19);
         crypton(2, 4217, 4219, 7, 11);
         crypton(6, 5, 13, 2741, 2749);
         crypton(4, 227, 229, 151, 157);

         // Pairs of byte indices. Each pair is exchanged once, in table order.
         final byte[][] x = {
            { 0, 4 },
            { 1, 11 },
            { 2, 5 },
            { 3, 6 },
            { 7, 8 },
            { 9, 10 }
         };
         swap(x);

         crypton(4, 227, 229, 151, 157);
         crypton(6, 5, 13, 2741, 2749);
         crypton(2, 4217, 4219, 7, 11);
         crypton(8, 1481, 1483, 17, 19);
         crypton(4, 101, 103, 107, 109);
         crypton(0, 191, 193, 197, 199);
         swb12();
      }

      private void swb12() {

         for (int i = 0; i < this.data.length; i++) {
            // Exchanges the two halves of each byte, e.g. 0x4A becomes 0xA4. The & 0xf removes the
            // sign bits that >> copies in.
            final int a = this.data[i] & 0xf;
            final int b = this.data[i] >> 4 & 0xf;
            this.data[i] = (byte) (a << 4 | b);
         }
      }

      private void swap(final byte[][] i) {

         for (int j = 0; j < i.length; j++) {
            swap(i[j][0], i[j][1]);
         }
      }

      private void swap(final int i, final int j) {

         final byte a = this.data[i];
         this.data[i] = this.data[j];
         this.data[j] = a;
      }

      private void crypton(final int off, final int f1, final int f2, final int f3, final int f4) {

         // The four bytes at off are read big-endian as an unsigned value, e.g. 01 02 03 04 gives
         // 0x01020304.
         final int[] m = { f1, f2, f3, f4 };
         final int[] reverse = { m[3] * m[2], m[1] * m[0] };
         long l, trunc;
         l = 0;
         for (int i = 0; i < 4; i++) {
            l = l << 8 | this.data[off + i] & 0xff;
         }

         // Splits the value into mixed-radix digits r[0..3] with radices m[0..3], leaving the top
         // quotient in x[3].
         for (int i = 0; i < 4; i++) {
            this.r[i] = (int) (l % m[i]);
            this.x[i] = (int) (l / m[i]);
            l = this.x[i];
         }
         trunc = 4278386431L;
         trunc /= reverse[1];

         // c selects the highest digit index to replace by m[i] - 1 - r[i]. With c = -1 no digit
         // changes.
         int c = -1;
         if (this.x[3] < trunc / reverse[0])
            c = 3;
         else if (this.x[2] < trunc / m[2])
            c = 2;
         else if (this.x[1] < trunc)
            c = 1;

         for (int i = c; i >= 0; i--) {
            this.r[i] = m[i] - 1 - this.r[i];
         }

         // Rebuilds the value from x[3] and the digits in reverse order. This is the exact inverse
         // of the split, so unchanged digits give back the original bytes.
         l = this.x[3];
         for (int i = 3; i >= 0; i--) {
            l = l * m[i] + this.r[i];
         }

         for (int i = 3; i >= 0; i--) {
            // Writes the low 32 bits back big-endian into the same four bytes.
            this.data[off + i] = (byte) (l & 0xFFFFFFFFL);
            l >>= 8;
         }
      }

   }


   // -----------------------------------------------------------------------------------------------------------------
   // DISPLAY
   // -----------------------------------------------------------------------------------------------------------------

   /**
    * Return the resolved hostname if not the same as the server name
    * @return a string representing the hostname
    */
   public String getResolvedHostname() {

      // The resolved name is appended in parentheses only when it differs ignoring case, e.g.
      // "srv(srv1)".
      String s = getHostname();
      if (!s.equalsIgnoreCase(getServerName())) {
         s += "(" + getServerName() + ")";
      }
      return s;
   }

   /**
    * @return a string representing the connection configuration for display in the main view and elsewhere.
    */
   public String getDisplayString() {

      final String folder = getDataset();
      // Uses the numeric port, so an invalid port shows as 0. Example: "srv:8124@SEED", or
      // "srv:8124" when there is no dataset.
      return getResolvedHostname() + ":" + getPort() + (folder.isEmpty() ? "" : "@" + folder);
   }


   /**
    * @return a string made of the scheme prefix, the server name and the port.
    */
   public String getHostConnectionString() {

      // Uses getPort, unlike toConnectionString, which writes the raw port text.
      return getSchemePrefix() + (getServerName() + ":" + getPort());
   }

   public String getDebugString() {

      final StringBuilder buf = new StringBuilder();
      buf.append("dataset=").append(getDataset());
      buf.append(", hostname=").append(getHostname()).append("(").append(getServerName()).append(")");
      buf.append(", port=").append(getPort());
      buf.append(", osuser=").append(this.osCred.getUser());
      buf.append(", x3user=").append(getX3Login());
      return buf.toString();
   }

   /**
    * Build a crypted or uncrypted X3 credential
    * @param user User login
    * @param password User password
    * @param crypted <code>true</code> is password is encrypted or not.
    *
    * @return the new X3 credential
    */
   public static Credentials getX3Credential(final String user, final String password, final boolean crypted) {

      // When crypted is set, the X3 password goes through the local decode and the OS password
      // through uncrypt. Both map null to "".
      return new Credentials(user, crypted ? decode(password) : password);
   }

   /**
    * Build a crypted or uncrypted OS credential
    * @param osUser User login
    * @param osPassword User password
    * @param crypted <code>true</code> is password is encrypted or not.
    *
    * @return the new OS credential
    */
   public static Credentials getOsCredential(final String osUser, final String osPassword, final boolean crypted) {

      return new Credentials(osUser, crypted ? uncrypt(osPassword) : osPassword);
   }
}
