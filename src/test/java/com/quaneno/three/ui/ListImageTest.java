/*
 * Checks that a collected goods row gets its picture from the test server, and that a second load
 * gets the same picture from the disk cache. That second load runs with the server stopped and the
 * loader singleton reset. Both loads are checked by one fixed pixel colour at (5, 5), and after
 * the first load the "images" cache folder must hold exactly one file.
 */
package com.quaneno.three.ui;

import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.quaneno.three.R;
import com.quaneno.three.ShopTestBase;
import com.quaneno.three.cache.AsyncImageLoader;
import com.quaneno.three.ui.activity.CollectActivity;
import com.quaneno.three.util.FileKit;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

/**
 * NATIVE graphics mode gives real bitmap contents, so getPixel returns the colour actually
 * decoded.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListImageTest extends ShopTestBase {

    @Test
    public void rowImageComesFromServerThenFromDiskCache() throws Exception {
        api("collect", "add_collect", "login_key", login(), "goods_id", "1");
        CollectActivity a = start(CollectActivity.class, null);
        ListView list = a.findViewById(R.id.yi_collect_list);
        waitFor(() -> list.getChildCount() > 0);
        ImageView image = list.getChildAt(0).findViewById(R.id.yi_collect_list_item_image);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(0xFFE6D8A8, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5));
        assertEquals(1, new File(FileKit.getDiskCacheDir(a), "images").list().length);

        // With the server stopped, only what was written to disk can supply the image.
        server.stop();
        Field instance = AsyncImageLoader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field makes getInstance build a new loader, so the second load does
        // not go through the first loader object.
        instance.set(null, null);
        FrameLayout parent = new FrameLayout(a);
        ImageView again = new ImageView(a);
        // The first view's tag is the address string that loadBitmaps takes as its key; the new
        // view gets the same tag.
        again.setTag(image.getTag());
        parent.addView(again);
        AsyncImageLoader.getInstance(a).loadBitmaps(parent, again, (String) image.getTag(), 60, 60);
        waitFor(() -> again.getDrawable() instanceof BitmapDrawable);
        assertEquals(0xFFE6D8A8, ((BitmapDrawable) again.getDrawable()).getBitmap().getPixel(5, 5));
    }
}
