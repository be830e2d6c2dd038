/*
 * Exercises AreaDao against the app's database. It inserts through both the single-item and the
 * list overload, queries children by parent id, checks that every string field round-trips, and
 * checks that clear leaves no rows.
 */
package com.quaneno.three.db;

import com.alibaba.fastjson.JSON;
import com.quaneno.three.entity.AreaItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AreaDaoTest {

    @Test
    public void insertsQueriesByParentAndClears() {
        AreaDao dao = new AreaDao(RuntimeEnvironment.getApplication());
        dao.insert(JSON.parseObject("{\"area_id\":\"2\",\"parent_id\":\"1\",\"area_name\":\"江苏省\",\"sort\":\"1\"}", AreaItemInfo.class));
        // This list mixes a sibling of the first area under parent 1 with a child of area 2.
        dao.insert(JSON.parseArray("[{\"area_id\":\"3\",\"parent_id\":\"1\",\"area_name\":\"浙江省\",\"sort\":\"2\"},"
                + "{\"area_id\":\"21\",\"parent_id\":\"2\",\"area_name\":\"南京市\",\"sort\":\"1\"}]", AreaItemInfo.class));
        List<AreaItemInfo> provinces = dao.queryAllByParent("1");
        // Only the two areas with parent_id 1; 南京市 belongs to parent 2.
        assertEquals(2, provinces.size());
        // 浙江省 is second, after 江苏省, which was inserted first and has sort 1.
        AreaItemInfo zj = provinces.get(1);
        assertEquals("3 1 浙江省 2", zj.area_id + " " + zj.parent_id + " " + zj.area_name + " " + zj.sort);
        assertEquals("南京市", dao.queryAllByParent("2").get(0).area_name);
        dao.clear();
        assertTrue(dao.queryAllByParent("1").isEmpty());
    }
}
