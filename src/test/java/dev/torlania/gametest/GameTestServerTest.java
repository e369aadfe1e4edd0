package dev.torlania.gametest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.gametest.framework.GameTestServer;
import org.junit.jupiter.api.Test;

/** The mod's own game tests, found by annotation and run by the stand-in's game test server. */
class GameTestServerTest {
    @Test
    void f1NamedGameTestsAreFoundAndPass() {
        Map<String, String> results = GameTestServer.run("ColorGameTests.fiveLevels", "allDamageIsScaled");
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("colorgametests.alldamageisscaled", null);
        expected.put("colorgametests.fivelevels", null);
        assertEquals(expected, results);
    }
}
