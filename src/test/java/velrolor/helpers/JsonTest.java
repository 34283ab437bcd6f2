package velrolor.helpers;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

public class JsonTest {

    @Test
    public void getListReturnsTheItemsFromTextAndFromAStream() {
        String json = "[\"L1\",\"L2\"]";
        assertEquals(List.of("L1", "L2"), Json.getList(json, String.class));
        assertEquals(List.of("L1", "L2"), Json.getList(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), String.class));
    }
}
