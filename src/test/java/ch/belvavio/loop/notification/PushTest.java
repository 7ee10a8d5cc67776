/*
 * Robolectric tests of the push path. A message carrying a url becomes a posted notification whose
 * tap opens the settings screen with that url, and the settings screen turns the url into a store
 * link. The second test opens the settings with a url where no activity can handle the link, and
 * expects a toast instead of a launch.
 */
package ch.belvavio.loop.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import ch.belvavio.loop.BitmapSurfaceHolder;
import ch.belvavio.loop.Host;
import ch.belvavio.loop.config.ConfigActivity;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 13: a push message with a url posts a notification that opens the settings with that url. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushWithUrlPostsANotificationOpeningSettings() {
        // The face creates the notification channel when it starts.
        Host.startFace(new BitmapSurfaceHolder(400, 400));
        FCMService service = Robolectric.buildService(FCMService.class).create().get();
        // The url value here is an app id, which the settings screen later expands into a store
        // details link.
        service.onMessageReceived(new RemoteMessage.Builder("to").addData("url", "some.app.id").build());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertNotNull(manager.getNotificationChannel(posted.get(0).getChannelId()));
        // The content intent may hold a back stack of intents; the last one is the activity that
        // ends up on top.
        Intent[] intents = shadowOf(posted.get(0).contentIntent).getSavedIntents();
        Intent open = intents[intents.length - 1];
        assertEquals(ConfigActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("some.app.id", open.getStringExtra(ConfigActivity.KEY_URL));

        ConfigActivity settings = Robolectric.buildActivity(ConfigActivity.class, open).setup().get();
        assertEquals("market://details?id=some.app.id", shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsOpenWithAUrlOnAWatchWithoutStoreOrBrowser() {
        // With activity checks on, Robolectric throws instead of recording a start when nothing
        // resolves the intent, as on a watch with neither store nor browser.
        shadowOf(app).checkActivities(true);
        Intent open = new Intent(app, ConfigActivity.class).putExtra(ConfigActivity.KEY_URL, "some.app.id");
        ConfigActivity settings = Robolectric.buildActivity(ConfigActivity.class, open).setup().get();
        // Nothing was started, so the screen must have caught the failed launch and shown the
        // toast checked next.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals("Unable to load, Please try again later!", ShadowToast.getTextOfLatestToast());
    }
}
