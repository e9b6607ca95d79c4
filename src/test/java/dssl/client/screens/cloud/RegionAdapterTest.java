/*
 * Checks that RegionAdapter lists each IsoCode value exactly once, with a start drawable on every
 * row and displayItem writing the region's name. Also checks that IsoCode reads and writes as its
 * code string in JSON, with an unrecognised code read as Europe.
 */
package dssl.client.screens.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.widget.TextView;
import java.util.HashSet;
import java.util.Set;
import kotlinx.serialization.json.Json;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegionAdapterTest {

    @Test
    public void everyRegionCodeHasARowWithItsFlag() {
        Context context = RuntimeEnvironment.getApplication();
        RegionAdapter adapter = new RegionAdapter(context, android.R.layout.simple_list_item_1);

        // Codes are gathered in a set. A code listed twice would leave the set short of the full
        // value set, so the equality below would fail.
        Set<IsoCode> codes = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            codes.add(adapter.getItem(i).getIsoCode());
            // With a null convertView and parent, the adapter inflates a fresh row each time.
            // Index 0 of the relative compound drawables is the start side, where the flag is
            // expected.
            TextView row = (TextView) adapter.getView(i, null, null);
            assertNotNull(row.getCompoundDrawablesRelative()[0]);
        }
        assertEquals(IsoCode.Companion.values().length, adapter.getCount());
        assertEquals(new HashSet<>(java.util.Arrays.asList(IsoCode.Companion.values())), codes);

        TextView chosen = new TextView(context);
        adapter.displayItem(chosen, IsoCode.UnitedKingdom.INSTANCE);
        assertEquals("United Kingdom", chosen.getText().toString());
    }

    @Test
    public void codesReadAndWriteAsStringsAndAnUnknownOneReadsAsEurope() {
        assertEquals(IsoCode.Kazakhstan.INSTANCE, Json.Default.decodeFromString(IsoCode.Companion, "\"KZ\""));
        assertEquals(IsoCode.Europe.INSTANCE, Json.Default.decodeFromString(IsoCode.Companion, "\"XX\""));
        assertEquals("\"GB\"", Json.Default.encodeToString(IsoCode.Companion, IsoCode.UnitedKingdom.INSTANCE));
    }
}
