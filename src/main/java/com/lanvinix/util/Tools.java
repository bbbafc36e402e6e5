/*
 * Static helpers that other classes call directly: text and number conversions, escaping for JSON,
 * XML, HTML and script URLs, hex and AES conversion, SQL shortcuts, and file and time helpers.
 * Almost every helper sends its input through chkNull first, so null input behaves like "". Errors
 * become a neutral result such as "", 0 or false. The SQL helpers borrow a connection from the
 * Session, pass any exception to session.errorLog, and hand the connection back under the same
 * label. The class keeps no changing state; its only shared field is the fixed AES key.
 */
package com.lanvinix.util;

import com.lanvinix.session.Session;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers shared by the whole application: conversions, SQL shortcuts and file access.
 * None of them throws a checked exception.
 */
public class Tools {

    public static final String CRLF = "\r\n";

    /**
     * Null becomes "".
     */
    public static String chkNull(String s) {
        if (s == null) {
            return "";
        }
        return s;
    }

    /**
     * Same as chkNull, for values about to be written.
     */
    public static String chkString(String s) {
        return chkNull(s);
    }

    /**
     * Gives "true" or "false", which PostgreSQL takes when pasted into SQL text.
     */
    public static String booleanToString(boolean b) {
        return b ? "true" : "false";
    }

    /**
     * A check mark for true, "" for false, for lists that show a flag.
     */
    public static String booleanToUnicodeCharacter(boolean b) {
        return b ? "\u2713" : "";
    }

    /**
     * "true", "1", "on" and "yes" (any case, trimmed) are true; anything else, null included, is
     * false.
     */
    public static boolean stringToBoolean(String s) {
        // trim runs after chkNull, so " yes " counts as true, while "Y" or "2" count as false.
        String v = chkNull(s).trim();
        return v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("on") || v.equalsIgnoreCase("yes");
    }

    /**
     * The trimmed text as an int, 0 when it is not a number.
     */
    public static int stringToInt(String s) {
        try {
            return Integer.parseInt(chkNull(s).trim());
        } catch (NumberFormatException e) {
            // Text that is not a whole int is read as a double and cast. "12.7" gives 12, cut
            // toward zero, and "3000000000" gives Integer.MAX_VALUE. Text that is no number at all
            // gives 0 through stringToDouble.
            return (int) stringToDouble(s);
        }
    }

    /**
     * The trimmed text as a double, 0 when it is not a number.
     */
    public static double stringToDouble(String s) {
        try {
            return Double.parseDouble(chkNull(s).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Splits on the separator, dropping empty trailing entries. An empty text gives no entries.
     */
    public static String[] stringToStringArray(String s, char separator) {
        // The chkNull check means null also gives an empty array, instead of failing on s.split.
        if (chkNull(s).isEmpty()) {
            return new String[0];
        }
        // Pattern.quote makes the separator literal, so '.' or '|' split as themselves. Empty
        // entries in the middle stay, so "a,,b" gives three entries with "" second, but trailing
        // ones go, so "a,b," gives two.
        return s.split(java.util.regex.Pattern.quote(String.valueOf(separator)));
    }

    /**
     * Removes every occurrence of the character.
     */
    public static String stripChar(String s, char c) {
        return chkNull(s).replace(String.valueOf(c), "");
    }

    /**
     * Left-pads with zeros, or keeps the rightmost characters, to give exactly size characters.
     */
    public static String zeroStringResize(String s, int size) {
        StringBuilder sb = new StringBuilder(chkNull(s));
        // For "42" and size 5 the loop gives "00042". For "123456" and size 4 nothing is added,
        // and the substring keeps "3456". size must not be negative, or substring throws.
        while (sb.length() < size) {
            sb.insert(0, '0');
        }
        return sb.substring(sb.length() - size);
    }

    /**
     * Right-pads with the pad text, or keeps the leftmost characters, to give exactly size
     * characters.
     */
    public static String stringResize(String s, int size, String pad) {
        StringBuilder sb = new StringBuilder(chkNull(s));
        // pad must not be empty, or this loop never ends. A longer pad may overshoot, and
        // substring cuts it back: "ab", 5, "-." grows to "ab-.-." and returns "ab-.-".
        while (sb.length() < size) {
            sb.append(pad);
        }
        return sb.substring(0, size);
    }

    /**
     * A text longer than size is cut to size characters, the last of them the ending given.
     */
    public static String stringTruncate(String s, int size, String ending) {
        s = chkNull(s);
        if (s.length() <= size) {
            return s;
        }
        // For "abcdefgh", 5 and "..." this keeps 2 characters and gives "ab...". When the ending
        // is longer than size, Math.max keeps none of the text, and the result is the whole
        // ending, longer than size.
        return s.substring(0, Math.max(0, size - ending.length())) + ending;
    }

    /**
     * "HH:MM:SS" (hours may pass 24) as a number of seconds; a missing or bad part counts 0.
     */
    public static long stringToSeconds(String s) {
        long seconds = 0;
        for (String part : chkNull(s).split(":")) {
            // Each part shifts the total by one unit of 60. "01:30:15" gives (1*60+30)*60+15 =
            // 5415, while "30:15" is read as minutes and seconds, 1815. An empty text splits into
            // one "" part and gives 0.
            seconds = seconds * 60 + stringToInt(part);
        }
        return seconds;
    }

    /**
     * A number of seconds as "HH:MM".
     */
    public static String secondsToShortTimeString(long seconds) {
        // 5415 gives "01:30". Leftover seconds are dropped, not rounded, and 90000 gives "25:00",
        // since hours are not wrapped at 24.
        return String.format("%02d:%02d", seconds / 3600, seconds % 3600 / 60);
    }

    /**
     * A number of seconds as "HH:MM", the hours going past 24 for longer times (as in
     * secondsToShortTimeString).
     */
    public static String secondsToBigTimeString(long seconds) {
        return secondsToShortTimeString(seconds);
    }

    /**
     * Escapes the text for a JSON string literal (without the surrounding quotes).
     */
    public static String stringToJSONString(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : chkNull(s).toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    // Other characters below 0x20 become a u escape of four lower-case hex digits.
                    // Characters from 0x20 up, non-ASCII included, are copied as they are.
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * Escapes the five XML special characters.
     */
    public static String stringToXMLString(String s) {
        // & must be replaced first. Done later, it would also hit the & of the entities just
        // added, turning "<" into "&amp;lt;".
        return chkNull(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Reverses stringToXMLString.
     */
    public static String xmlStringToString(String s) {
        // &amp; must be replaced last. Done first, the text "&amp;lt;" would become "&lt;" and
        // then "<", one level too far.
        return chkNull(s).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    /**
     * Escapes the text for a single-quoted script string inside an HTML attribute or page.
     */
    public static String stringToHtmlString(String s) {
        // Backslashes are doubled first, so the backslashes added before single quotes and
        // newlines are not doubled again. Double quotes become an entity rather than a backslash
        // escape, carriage returns are dropped, and a newline becomes the two characters backslash
        // and n.
        return chkNull(s).replace("\\", "\\\\").replace("'", "\\'").replace("\"", "&quot;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\r", "").replace("\n", "\\n");
    }

    /**
     * The UTF-8 bytes of the text as lower-case hex digits, two a byte.
     */
    public static String stringToHexString(String s) {
        return bytesToHex(chkNull(s).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * %02x on a negative byte prints its unsigned value, so byte -1 gives "ff", and every byte
     * gives exactly two digits.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Reverses stringToHexString; null or text that is not hex gives "".
     */
    public static String hexStringToString(String hex) {
        try {
            return new String(hexToBytes(chkNull(hex)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] hexToBytes(String hex) {
        // Each pair of digits becomes one byte, so "0aff" gives 10 and (byte) 255 = -1. The
        // integer division ignores an odd last digit. A non-hex pair throws NumberFormatException,
        // which hexStringToString and decrypt turn into "".
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * AES accepts only 16, 24 or 32 key bytes; with any other length init throws, and both encrypt
     * and decrypt return "". Values already encrypted can be read back only with the same key
     * bytes.
     */
    private static final SecretKeySpec KEY = new SecretKeySpec("lanvinix.crm.key".getBytes(StandardCharsets.UTF_8), "AES");

    /**
     * Makes the text unreadable: AES with the application's key and a random start, as hex digits,
     * which pass unchanged through a URL, a cookie or a script string.
     */
    public static String encrypt(String s) {
        try {
            // A fresh random 16-byte IV on each call means the same text almost never encrypts to
            // the same output twice, so encrypted values cannot be compared to find equal texts.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(chkNull(s).getBytes(StandardCharsets.UTF_8));
            // The IV goes in front of the cipher text for decrypt to read back. PKCS5 padding
            // rounds the data up to the next multiple of 16, adding a whole block when it is
            // already aligned. So "abc" gives 16 + 16 bytes, 64 hex digits.
            byte[] all = new byte[iv.length + data.length];
            System.arraycopy(iv, 0, all, 0, iv.length);
            System.arraycopy(data, 0, all, iv.length, data.length);
            return bytesToHex(all);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reverses encrypt; anything that encrypt did not make gives "".
     */
    public static String decrypt(String s) {
        try {
            byte[] all = hexToBytes(chkNull(s));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The first 16 bytes are the IV that encrypt put in front, and the rest is the cipher
            // text. Input shorter than 32 hex digits makes this throw, and the method returns "".
            cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(all, 0, 16));
            return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public static ByteArrayInputStream getStream(String s) {
        // Null gives an empty stream.
        return new ByteArrayInputStream(chkNull(s).getBytes(StandardCharsets.UTF_8));
    }

    public static Vector stringArrayToVector(String[] array) {
        // The Vector constructor copies the list, so later changes to the array do not reach the
        // Vector.
        return new Vector(java.util.Arrays.asList(array));
    }

    public static String[] vectorToStringArray(Vector vector) {
        // Throws ArrayStoreException when an element is not a String.
        return (String[]) vector.toArray(new String[0]);
    }

    public static Vector hashtableKeysToVector(Hashtable table) {
        // Keys come in the Hashtable's enumeration order, which is not the order they were put in.
        Vector keys = new Vector();
        Enumeration e = table.keys();
        while (e.hasMoreElements()) {
            keys.addElement(e.nextElement());
        }
        return keys;
    }

    /**
     * Runs a statement that returns no rows. Gives "" on success, else the error text.
     */
    public static String executeQuery(Session session, String sql) {
        // This runs executeUpdate, which is for statements without a result set. Queries that
        // return rows belong with getStringValueQuery.
        Statement stmt = null;
        try {
            Connection conn = session.getConnection("Tools.executeQuery");
            stmt = conn.createStatement();
            stmt.executeUpdate(sql);
            return "";
        } catch (Exception e) {
            session.errorLog(e);
            return e.toString();
        } finally {
            // Runs on every path, success or error. stmt is still null when getConnection or
            // createStatement failed. The same label goes to getConnection and returnConnection.
            session.returnConnection("Tools.executeQuery", stmt);
        }
    }

    /**
     * The first column of the first row as text; "" when there is no row, a NULL or an error.
     */
    public static String getStringValueQuery(Session session, String sql) {
        Statement stmt = null;
        String value = "";
        try {
            stmt = session.getConnection("Tools.getStringValueQuery").createStatement();
            ResultSet rs = stmt.executeQuery(sql);
            if (rs.next()) {
                // getString gives null for SQL NULL, which chkNull turns into "". Rows after the
                // first are ignored.
                value = chkNull(rs.getString(1));
            }
            rs.close();
        } catch (Exception e) {
            // value keeps "" when the query fails, so callers cannot tell an error from an empty
            // result; only errorLog sees the error.
            session.errorLog(e);
        } finally {
            session.returnConnection("Tools.getStringValueQuery", stmt);
        }
        return value;
    }

    /**
     * The first column of the first row as an int; 0 when there is no row, a NULL or an error.
     */
    public static int getIntValueQuery(Session session, String sql) {
        // "" for no row or an error gives 0. A decimal result such as "12.5" goes through the
        // double fallback and gives 12.
        return stringToInt(getStringValueQuery(session, sql));
    }

    /**
     * Runs a "SELECT COUNT(*) ..." and gives the count.
     */
    public static int getCountQuery(Session session, String sql) {
        return getIntValueQuery(session, sql);
    }

    /**
     * The next free value of an application-assigned key: one above the highest in the whole
     * table, whatever the partition.
     */
    public static int findNextPrimaryKey(Session session, String column, String table) {
        // MAX over an empty table is NULL, read as "" and then 0, so the first key is 1. With a
        // highest key of 41 the result is 42. column and table go into the SQL text as given.
        return getIntValueQuery(session, "SELECT MAX(" + column + ") FROM " + table) + 1;
    }

    /**
     * Reads the key column, by name, from the row of generated keys.
     */
    public static int getGeneratedKey(ResultSet keys, String column) {
        try {
            // Reads the current row, so the caller must already have moved keys onto it with
            // next(). Any failure, an unknown column included, gives 0.
            return keys.getInt(column);
        } catch (Exception e) {
            return 0;
        }
    }

    public static void mkdir(String path) {
        createDirectory(path);
    }

    /**
     * Creates the directory and any missing parents; nothing happens when it exists.
     */
    public static void createDirectory(String path) {
        // The boolean that mkdirs returns is dropped, so this method does not report a directory
        // that could not be created.
        new File(path).mkdirs();
    }

    /**
     * The milliseconds from the first date to the second.
     */
    public static long getTimeDiff(java.util.Date from, java.util.Date to) {
        // Negative when to is earlier than from.
        return to.getTime() - from.getTime();
    }

    /**
     * A number of milliseconds as "HH:MM:SS" (hours may pass 24).
     */
    public static String milisecsToTimeString(long milliseconds) {
        // Whole seconds only, with the rest cut off: 3723999 gives 3723 seconds, "01:02:03".
        long seconds = milliseconds / 1000;
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * The name of the file without its folders, whether they are parted by / or \.
     */
    public static String findFileNamefromPath(String path) {
        path = chkNull(path);
        // lastIndexOf gives -1 when there is no separator, so the +1 makes the start 0 and a bare
        // name comes back whole. "docs/a.txt" gives "a.txt", and a path ending in a separator
        // gives "".
        return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    }

    /**
     * Deletes the file; false when it was not there or could not be deleted.
     */
    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static boolean renameFile(String from, String to) {
        // Gives File.renameTo's result, whose success for an existing target or another file
        // system depends on the platform.
        return new File(from).renameTo(new File(to));
    }

    /**
     * The whole file as UTF-8 text, "" when it cannot be read.
     */
    public static String readFile(String path) {
        try {
            // Reads the whole file into memory at once.
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean writeToFile(String path, String content) {
        try {
            // Files.write with no options creates the file or truncates and replaces it. Missing
            // parent directories are not created, and that failure gives false.
            Files.write(Paths.get(path), chkNull(content).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The MD5 digest of the text's UTF-8 bytes, as 32 lower-case hex digits.
     */
    public static String toMD5(String s) {
        try {
            return bytesToHex(java.security.MessageDigest.getInstance("MD5").digest(chkNull(s).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The text as a script's escape() writes it: letters, digits and @*_+-./ stay, every other
     * character becomes %XX, or %uXXXX above 255.
     */
    public static String escape(String s) {
        StringBuilder escaped = new StringBuilder();
        for (char c : chkNull(s).toCharArray()) {
            // The c < 128 test keeps non-ASCII letters such as é out of the copied set, as the
            // script function encodes them; Character.isLetterOrDigit alone would accept them.
            if ((c < 128 && Character.isLetterOrDigit(c)) || "@*_+-./".indexOf(c) >= 0) {
                escaped.append(c);
            } else {
                // Hex digits are upper case here, unlike bytesToHex. A space gives "%20", é (0xE9)
                // gives "%E9", and the euro sign (0x20AC) gives "%u20AC".
                escaped.append(c < 256 ? String.format("%%%02X", (int) c) : String.format("%%u%04X", (int) c));
            }
        }
        return escaped.toString();
    }

    /**
     * The value rounded half up to that many decimals.
     */
    public static double round(double value, int decimals) {
        // BigDecimal.valueOf starts from the double's shortest decimal text, so 2.675 with 2
        // decimals gives 2.68. Negative halves round away from zero: -2.5 with 0 decimals gives
        // -3.0.
        return java.math.BigDecimal.valueOf(value).setScale(decimals, java.math.RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * The number as the partition shows amounts: with its number of decimals (getPrecision).
     */
    public static String formatNumber(Session session, double value) {
        // Locale.ROOT keeps "." as the decimal point whatever the server's locale, and %f adds no
        // grouping. With a precision of 2, 1234.5 gives "1234.50".
        return String.format(java.util.Locale.ROOT, "%." + session.getParameters().getPrecision() + "f", value);
    }

    /**
     * True when no other row of the partition (the one with that id aside) holds that code in
     * the table's code column.
     */
    public static boolean validateCode(Session session, String table, String codeColumn, String code, String idColumn, int id) {
        java.sql.PreparedStatement ps = null;
        try {
            // Partition, code and id are bound as parameters; table and column names go into the
            // text as given. For a record not yet saved, pass an id that no row holds, so that
            // every row with the code counts.
            ps = session.getConnection("Tools.validateCode").prepareStatement("SELECT COUNT(*) FROM " + table + " WHERE PARTITION=? AND "
                    + codeColumn + "=? AND " + idColumn + "<>?");
            ps.setInt(1, session.getPartitionId());
            ps.setString(2, code);
            ps.setInt(3, id);
            ResultSet rs = ps.executeQuery();
            // COUNT(*) always yields exactly one row, so the result of next() is not checked.
            rs.next();
            boolean unique = rs.getInt(1) == 0;
            rs.close();
            return unique;
        } catch (Exception e) {
            session.errorLog(e);
            // A failed query reports the code as taken.
            return false;
        } finally {
            session.returnConnection("Tools.validateCode", ps);
        }
    }

    /**
     * "X" for true, "" for false, for lists that show a flag.
     */
    public static String booleanToX(boolean b) {
        return b ? "X" : "";
    }

    /**
     * A text longer than size is cut to size characters, the last three of them "...".
     */
    public static String stringTruncate(String s, int size) {
        // With size 10, a longer text keeps 7 characters plus "...".
        return stringTruncate(s, size, "...");
    }
}
