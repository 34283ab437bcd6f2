package velrolor.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ADataFetcherTest {

    @Test
    public void combinedStringKeepsEscapedBracketsAndFillsPlaceholders() {
        assertEquals("a <b> c", ADataFetcher.combinedString("a <<b>> c", "X"));
        assertEquals("<X and Y", ADataFetcher.combinedString("<<<0> and <1>", "X", "Y"));
    }
}
