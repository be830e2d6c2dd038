/*
 * Checks that JsonParser reads result_code and result_message, and returns data as an object
 * whether the field holds an object or a JSON string.
 */
package com.quaneno.three.engine;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class JsonParserTest {

    @Test
    public void readsCodeMessageAndDataAsObjectOrAsString() {
        String json = "{\"result_code\":1,\"result_message\":\"获取成功\",\"data\":{\"list\":[1,2]}}";
        assertEquals(1, JsonParser.getResultCode(json));
        assertEquals(0, JsonParser.getResultCode("{\"result_code\":0}"));
        assertEquals("获取成功", JsonParser.getResultMessage(json));
        assertEquals(2, JsonParser.getData(json).getJSONArray("list").size());
        // Here data is a string whose content is {"name":"张三"}, so getData must parse that text as
        // JSON.
        assertEquals("张三", JsonParser.getData("{\"data\":\"{\\\"name\\\":\\\"张三\\\"}\"}").getString("name"));
    }
}
