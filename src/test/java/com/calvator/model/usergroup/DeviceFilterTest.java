/*
 * Tests DeviceFilter against one bot family built in memory: a bot with model 420 and type
 * RackUnit, and three pods whose location struct holds Berlin, Bern and Oslo. Each filter gets one
 * DeviceExpression for the bot and one for the pods. Evaluating a family returns a reduced family
 * or null, and evaluating a single device returns whether it passes. The last two tests pass a
 * stored any-match filter through FilterPanel and require the expression text to come back
 * unchanged.
 */
package com.calvator.model.usergroup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.apc.botzware.interfaces.nbVarStruct;
import com.apc.varlib.VarUtils;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.BotFamily;
import com.apc.varlib.model.devices.DeviceExpression;
import com.apc.varlib.model.devices.DynamicDevicePredicate;
import com.apc.varlib.model.devices.Pod;
import com.apc.varlib.model.devices.impl.BotImpl;
import com.apc.varlib.model.devices.impl.DeviceImpl;
import com.apc.varlib.model.devices.impl.PodImpl;
import com.calvator.gui.nbc.FilterPanel;
import com.calvator.nls.NLS;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** A device filter selects the appliances and enclosures of a family by the expressions the filter editor writes. */
class DeviceFilterTest {

    private static void setCity(DeviceImpl device, String city) {
        // The city is stored under the key "CITY" in upper case, while the pod expressions ask for
        // location['city'] in lower case, and the tests expect that lookup to find it.
        nbVarStruct location = VarUtils.makeStruct(null);
        location.put("CITY", VarUtils.makeString(city));
        device.put(DeviceImpl.SLOT_LOCATION, location);
    }

    private static BotFamily family() {
        BotImpl bot = new BotImpl();
        bot.setId("bot1");
        bot.putString(DeviceImpl.SLOT_MODEL, "420");
        bot.putString(DeviceImpl.SLOT_TYPE, "RackUnit");
        BotFamily family = new BotFamily(bot);
        // Each pod id follows nbEnc_<city>@bot1, and each pod names bot1 in SLOT_BOT_ID, so all
        // three pods hang off the one bot.
        for (String city : new String[] {"Berlin", "Bern", "Oslo"}) {
            PodImpl pod = new PodImpl();
            pod.setId("nbEnc_" + city + "@bot1");
            pod.putString(PodImpl.SLOT_BOT_ID, "bot1");
            setCity(pod, city);
            family.add(pod);
        }
        return family;
    }

    private static DeviceFilter filter(String botExpression, String podExpression) {
        DeviceFilter filter = new DeviceFilter();
        filter.setDynamicBotPredicate(new DynamicDevicePredicate<Bot>(new DeviceExpression(botExpression)));
        filter.setDynamicPodPredicate(new DynamicDevicePredicate<Pod>(new DeviceExpression(podExpression)));
        return filter;
    }

    /**
     * Collects the ids of the pods left in a family, in list order, so they can be compared as a
     * list.
     */
    private static Object[] podIds(BotFamily family) {
        return family.getPods().stream().map(Pod::getId).toArray();
    }

    @Test
    void matchAllKeepsTheBotWithThePodsItsExpressionSelects() {
        // Read as in the next test, model = '420' and (either type spelling), which the bot
        // passes. Of the pods, Berlin matches 'Ber.*', Bern is removed by the != term, and Oslo
        // does not match the pattern.
        BotFamily selected = filter("model = '420' and type = 'Rack Unit' or type = 'RackUnit'",
                                    "location['city'] like 'Ber.*' and location['city'] != 'Bern'").evaluate(family());
        assertEquals("bot1", selected.getBot().getId());
        assertEquals(Arrays.asList("nbEnc_Berlin@bot1"), Arrays.asList(podIds(selected)));
    }

    @Test
    void aBotFailingItsExpressionDropsTheFamilyUnlessAnyMatchKeepsItsPods() {
        // model = '320' and (type = 'Rack Unit' or type = 'RackUnit'): false for a model 420
        DeviceFilter filter = filter("model = '320' and type = 'Rack Unit' or type = 'RackUnit'",
                                     "location['city'] not like 'B.*'");
        // Without setMatchAll, a bot that fails its expression drops the whole family, so evaluate
        // returns null.
        assertNull(filter.evaluate(family()));

        // With matchAll off, the family survives through its pods. Only Oslo passes not like
        // 'B.*', because Berlin and Bern both start with B.
        filter.setMatchAll(false);
        assertEquals(Arrays.asList("nbEnc_Oslo@bot1"), Arrays.asList(podIds(filter.evaluate(family()))));
    }

    @Test
    void anAllowedKindStillNeedsToMatchItsExpression() {
        // Allowing bots and pods does not let a device through by itself. The bot is model 420 and
        // fails model = '320', and the first pod, Berlin, fails city = 'Oslo', so both
        // single-device evaluations return false.
        DeviceFilter filter = filter("model = '320'", "location['city'] = 'Oslo'");
        filter.setAllowBots(true);
        filter.setAllowPods(true);
        BotFamily family = family();
        assertFalse(filter.evaluate(family.getBot()));
        assertFalse(filter.evaluate(family.getPods().get(0)));
    }

    @Test
    void aMalformedExpressionIsRefused() {
        // '~' is no operator the grammar accepts. The exception may come while the filter is built
        // or when it is evaluated, and the empty pod expression does not prevent it.
        assertThrows(IllegalArgumentException.class, () -> filter("model ~ '420'", "").evaluate(family()));
    }

    /** The filter editor reopens a stored any-match appliance expression and writes it back. */
    private static String reopened(String botExpression) {
        NLS.addBundle("com.calvator.gui.gui");
        DeviceFilter stored = new DeviceFilter();
        stored.setMatchAll(false);
        stored.setDynamicBotPredicate(new DynamicDevicePredicate<Bot>(new DeviceExpression(botExpression)));
        FilterPanel editor = new FilterPanel();
        // The editor gets empty device lists, so the expression text has to survive without any
        // known devices behind it.
        editor.setAllBots(new ArrayList<Bot>());
        editor.setAllPods(new ArrayList<Pod>());
        editor.setDeviceFilter(stored);
        // Reads back the bot expression as the editor rebuilds it. Any dropped term, reordering or
        // lost escape shows up as a mismatch with the stored string.
        return editor.getDeviceFilter().getBotPredicate().getDeviceExpression().getValue();
    }

    @Test
    void theEditorKeepsRackAndWallApplianceTypes() {
        // Four or-joined type values, covering both spellings for rack and for wall appliances.
        // All four must survive the editor.
        String types = "type = 'Rack appliance' or type = 'RackBotz' or type = 'Wall appliance' or type = 'WallBotz'";
        assertEquals(types, reopened(types));
    }

    @Test
    void theEditorKeepsAContainedCityWithBrackets() {
        // The Java literal yields \( and \) in the expression, so the brackets of the city name
        // stay escaped in the pattern, and those backslashes must survive the round trip.
        String city = "location['city'] like '.*Frankfurt \\(Main\\).*'";
        assertEquals(city, reopened(city));
    }
}
