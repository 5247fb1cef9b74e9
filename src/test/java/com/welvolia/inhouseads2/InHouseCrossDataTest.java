/*
 * Checks that InHouseCrossData, built from a JSON object, fills its fields from the config and
 * uses defaults for optional keys the JSON leaves out. isInitial must be false when cross_items is
 * missing or empty, or when an item's variant lacks app_link.
 */
package com.welvolia.inhouseads2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InHouseCrossDataTest {
    /**
     * One item with a single variant. Its icon_link_v2 key is read into the variant's icon_link
     * field.
     */
    private static final String ITEM = """
            {"app_name":"Donut","bundle_id":"com.example.donut","cross_game_created_date":"2020-01-01",
             "variants":[{"app_link":"http://127.0.0.1/app","icon_link_v2":"http://127.0.0.1/icon.png",
                          "roll_out":30,"region_ads":"vn,th","loading_type":"streaming"}]}""";

    @Test
    public void parsesVariantsAndKeepsDefaultsOfMissingOptionalKeys() throws Exception {
        InHouseCrossData data = new InHouseCrossData(new JSONObject("{\"type\":\"loop3\",\"caps\":60,\"cross_items\":[" + ITEM + "]}"));

        assertTrue(data.isInitial);
        assertEquals("loop3", data.type);
        assertEquals(60f, data.caps, 0f);
        assertEquals(10f, data.time_wait_ads, 0f);
        assertEquals("session", data.caps_type);
        CrossElementVariant variant = data.cross_items.get(0).variants.get(0);
        assertEquals("http://127.0.0.1/icon.png", variant.icon_link);
        assertEquals(30, variant.roll_out);
        assertEquals("vn,th", variant.region_ads);
        assertEquals("streaming", variant.loading_type);
        assertEquals("", variant.market_link);
        assertTrue(variant.loop_video);
    }

    @Test
    public void missingRequiredKeyLeavesItUninitialised() throws Exception {
        assertFalse(new InHouseCrossData(new JSONObject("{\"type\":\"loop\"}")).isInitial);
        // Renaming app_link to link in the only variant is enough to leave the whole config
        // uninitialised.
        assertFalse(new InHouseCrossData(new JSONObject("{\"cross_items\":[" + ITEM.replace("\"app_link\"", "\"link\"") + "]}")).isInitial);
        assertFalse(new InHouseCrossData(new JSONObject("{\"cross_items\":[]}")).isInitial);
    }
}
