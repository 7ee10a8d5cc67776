package ch.belvavio.loop.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ch.belvavio.core.PreferenceHelper;
import ch.belvavio.core.billing.BillingManager;
import ch.belvavio.core.model.PlacePrediction;
import ch.belvavio.loop.BitmapSurfaceHolder;
import ch.belvavio.loop.MyWatchFace;
import ch.belvavio.loop.R;
import ch.belvavio.loop.RecordingCanvas;

import com.android.billingclient.api.TestStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 11: the buy row's purchase stays unpaid; only a purchase the store holds turns premium on. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void onlyARecordedPurchaseTurnsPremiumOn() {
        PreferenceHelper.INSTANCE.saveCustomPlace(app, new PlacePrediction("p", "Tokyo, Japan", "Tokyo", "Japan", 35.6762, 139.6503));
        PreferenceHelper.INSTANCE.saveCustomPlaceStatus(app, true); // the face has weather to show
        MyWatchFace.Engine engine = Robolectric.buildService(MyWatchFace.class).create().get().onCreateEngine();
        BitmapSurfaceHolder holder = new BitmapSurfaceHolder(400, 400);
        engine.onCreate(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 400, 400);
        String today = new SimpleDateFormat("dd.MM.yy", Locale.getDefault()).format(new Date()).replace("1", "I");

        ConfigActivity settings = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        idle();
        row(settings, R.string.setting_buy_premium).findViewById(R.id.itemLayout).performClick();
        idle();
        assertFalse(PreferenceHelper.INSTANCE.getPremiumStatus(app));
        List<String> texts = draw(engine);
        assertFalse(texts.toString(), texts.contains(today) || texts.contains("Tokyo"));

        TestStore.recordPurchase(app, BillingManager.Companion.getPremiumSku());
        settings = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        idle();
        assertTrue(PreferenceHelper.INSTANCE.getPremiumStatus(app));
        assertTrue(row(settings, R.string.setting_buy_premium) == null && row(settings, R.string.setting_promotion) == null);
        texts = draw(engine);
        assertTrue(texts.toString(), texts.contains(today) && texts.contains("Tokyo"));
    }

    /** The settings row titled with the string, or null. */
    private static View row(ConfigActivity settings, int title) {
        RecyclerView rows = settings.findViewById(R.id.recyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 400, 4000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView titleView = rows.getChildAt(i).findViewById(R.id.titleView);
            if (titleView.getText().toString().equals(settings.getString(title))) return rows.getChildAt(i);
        }
        return null;
    }

    private static List<String> draw(MyWatchFace.Engine engine) {
        RecordingCanvas canvas = new RecordingCanvas();
        engine.onDraw(canvas, new Rect(0, 0, 400, 400));
        return canvas.texts;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
