/*
 * Checks that Json.getList reads a JSON array into objects of a given class, from a string and
 * from a UTF-8 stream alike.
 */
package velrolor.helpers;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

public class JsonTest {

    /**
     * Filled field by field by the JSON names x and name.
     */
    static class Point {
        int x;
        String name;
    }

    @Test
    public void getListReturnsItemsOfTheGivenClassFromTextAndFromAStream() {
        String json = "[{\"x\":3,\"name\":\"a\"},{\"x\":5,\"name\":\"b\"}]";
        List<Point> fromText = Json.getList(json, Point.class);
        List<Point> fromStream = Json.getList(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), Point.class);
        // The same checks run on both lists, so text and stream must give equal results.
        for (List<Point> points : List.of(fromText, fromStream)) {
            assertEquals(2, points.size());
            assertEquals(3, points.get(0).x);
            assertEquals("b", points.get(1).name);
        }
    }
}
