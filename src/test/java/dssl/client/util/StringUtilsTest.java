/*
 * Pins exact outputs of StringUtils: zero padding, file-size text, port and number parsing, blank
 * checks, its two name comparators and Russian timezone translation.
 */
package dssl.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Locale;
import java.util.TreeSet;
import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void formatsPaddedTimesAndFileSizes() {
        assertEquals("000", StringUtils.threeDigitString(0));
        assertEquals("007", StringUtils.threeDigitString(7));
        assertEquals("042", StringUtils.threeDigitString(42));
        assertEquals("123", StringUtils.threeDigitString(123));
        assertEquals("05", StringUtils.twoDigitString(5));
        assertEquals("10", StringUtils.twoDigitString(10));

        Locale saved = Locale.getDefault();
        // US is set because the size text uses locale number formatting, such as the grouping in
        // "1,023 B"; the previous default is restored in finally.
        Locale.setDefault(Locale.US);
        try {
            // Zero and negative sizes both give "0" with no unit.
            assertEquals("0", StringUtils.readableFileSize(0));
            assertEquals("0", StringUtils.readableFileSize(-5));
            assertEquals("1,023 B", StringUtils.readableFileSize(1023));
            // 1536 / 1024 = 1.5 KB; 2L << 30 is 2 × 2^30 bytes, shown as "2 GB".
            assertEquals("1.5 KB", StringUtils.readableFileSize(1536));
            assertEquals("2 GB", StringUtils.readableFileSize(2L << 30));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void parsesPortsNumbersAndBlanks() {
        // An empty string gives the default; out-of-range values clamp, with 70000 giving 65535
        // and -1 giving 0; non-digits throw NumberFormatException.
        assertEquals(8080, StringUtils.parsePort("", 8080));
        assertEquals(554, StringUtils.parsePort("554", 8080));
        assertEquals(65535, StringUtils.parsePort("70000", 8080));
        assertEquals(0, StringUtils.parsePort("-1", 8080));
        try {
            StringUtils.parsePort("80a", 8080);
            throw new AssertionError("non-digits must not parse");
        } catch (NumberFormatException expected) {
        }
        assertTrue(StringUtils.isLongValue("-12"));
        assertFalse(StringUtils.isLongValue("1.5"));
        assertFalse(StringUtils.isLongValue(null));
        assertTrue(StringUtils.isNotBlank("a", " b "));
        assertFalse(StringUtils.isNotBlank("a", "  "));
        assertFalse(StringUtils.isNotBlank("a", null));
        assertFalse(StringUtils.isNotBlank());
        assertEquals(4332, StringUtils.getVersionNameAsInt());
        // 16706 equals 65 × 256 + 66, the char codes of 'A' and 'B'.
        assertEquals(16706, StringUtils.getIdForString("AB"));
        // A space becomes %20 and a plus becomes %2B.
        assertEquals("a%20b%2Bc", StringUtils.encodeForPost("a b+c"));
    }

    @Test
    public void sortsNamesByTheirNumbers() {
        TreeSet<String> natural = new TreeSet<>(new StringUtils.NaturalOrderComparator());
        // All four names stay in the set, so "Cam1" and "cam1" do not compare equal; cam2 sorts
        // before cam10 by number.
        natural.addAll(Arrays.asList("cam10", "cam2", "Cam1", "cam1"));
        assertEquals(Arrays.asList("Cam1", "cam1", "cam2", "cam10"), Arrays.asList(natural.toArray()));

        StringUtils.DigitalComparator digital = new StringUtils.DigitalComparator();
        // The order is numeric (9 before 10), the letter prefix decides first (b1 after a99), and
        // a leading zero keeps a01 distinct from a1 and before it.
        assertTrue(digital.compare("file9", "file10") < 0);
        assertTrue(digital.compare("b1", "a99") > 0);
        assertTrue(digital.compare("a01", "a1") < 0);
    }

    @Test
    public void keepsTemplateNamesThatDifferOnlyInZerosOrSpaces() {
        // TemplateItemsPanel keys its TreeMap of templates with this comparator.
        TreeSet<String> natural = new TreeSet<>(new StringUtils.NaturalOrderComparator());
        // "1" and "01" are both kept with "01" first, and "a b" sorts before "ab", so no template
        // is lost as a duplicate key.
        natural.addAll(Arrays.asList("1", "01", "ab", "a b", "2"));
        assertEquals(Arrays.asList("01", "1", "2", "a b", "ab"), Arrays.asList(natural.toArray()));
    }

    @Test
    public void translatesTimezonesForRussianOnly() {
        // Only "ru" translates; an unknown zone and null come back unchanged, and the list
        // overload maps each element in order.
        assertEquals("Europe/Paris", StringUtils.getTimezoneTranslation("Europe/Paris", "en"));
        assertEquals("Unknown/Zone", StringUtils.getTimezoneTranslation("Unknown/Zone", "ru"));
        assertEquals(null, StringUtils.getTimezoneTranslation((String) null, "ru"));
        assertEquals("Тихий океан/Таити", StringUtils.getTimezoneTranslation("Pacific/Tahiti", "ru"));
        assertEquals(Arrays.asList("Тихий океан/Уэйк", "X/Y"),
                StringUtils.getTimezoneTranslation(Arrays.asList("Pacific/Wake", "X/Y"), "ru"));
    }
}
