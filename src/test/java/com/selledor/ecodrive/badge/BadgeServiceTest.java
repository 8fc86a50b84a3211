/*
 * Exercises BadgeService's rules by running it with intent extras for one vehicle's journey stars,
 * distances, eco index and journey counts. It then reads back the broadcast message and the won
 * flags stored by BadgeStore. The run helper clears earlier broadcasts before each run, so only
 * that run's message is seen, and returns null when nothing was broadcast. Badge state persists
 * across runs within a test through BadgeStore, which lets the tests check that a badge is
 * announced once and then stays won.
 */
package com.selledor.ecodrive.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.selledor.ecodrive.R;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The badge rules of BadgeService, kept per vehicle in BadgeStore's table. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BadgeServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** One run of the service for a vehicle; returns the message it broadcast, or null. */
    private String run(String vehicle, float[] stars, double[] km, int ecoIndex, int half, int total) {
        // Each extra feeds one rule input; null arrays and an eco index of -1 are passed by the
        // newbie test to give the service no journey data.
        Intent intent = new Intent(app, BadgeService.class)
                .putExtra("ecodrive.extra.vehicle", vehicle)
                .putExtra("ecodrive.extra.vehicle.journey.stars", stars)
                .putExtra("ecodrive.extra.vehicle.journey.distance", km)
                .putExtra("ecodrive.extra.vehicle.ecoindex", ecoIndex)
                .putExtra("ecodrive.extra.journeys_half", half)
                .putExtra("ecodrive.extra.journeys_total", total);
        // Clearing first makes get(0) this run's message; without it, an earlier run's broadcast
        // would be returned.
        shadowOf(app).clearBroadcastIntents();
        Robolectric.buildService(BadgeService.class, intent).create().get().onHandleIntent(intent);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.isEmpty() ? null : sent.get(0).getStringExtra("MESSAGE");
    }

    @Test
    public void travellerGreenLoverAndDrivingKingAreWonOnceByTheirRules() {
        // The first run's values win traveller and green lover but not driving king. The second
        // run (one 300 km journey, eco index 99, total 5) announces driving king alone, so the
        // message is exactly the congratulation line plus that single entry, and the badges won
        // earlier are not repeated.
        String message = run("V1", new float[] { 5f, 4.6f }, new double[] { 150, 210 }, 95, 5, 3);
        assertTrue(message.contains(app.getString(R.string.ecodrive_traveller_badge_update_message)));
        assertTrue(message.contains(app.getString(R.string.ecodrive_greenlover_badge_update_message)));
        assertFalse(message.contains(app.getString(R.string.ecodrive_driving_king_badge_update_message)));

        message = run("V1", new float[] { 5f }, new double[] { 300 }, 99, 5, 5);
        assertEquals(app.getString(R.string.ecodrive_congratulation) + "\n-"
                + app.getString(R.string.ecodrive_driving_king_badge_update_message) + "\n", message);

        // A fresh BadgeStore reads the stored table rather than the service's memory; V2, a
        // vehicle never run, has an empty row.
        HashMap<String, Boolean> won = new BadgeStore(app).getRow("V1");
        assertTrue(won.get("traveller") && won.get("drive_greenlover") && won.get("driving_king"));
        assertFalse(won.get("newbie") || won.get("drive_social"));
        assertTrue(new BadgeStore(app).getRow("V2").isEmpty());
    }

    @Test
    public void newbieIsWonAtTheTwentyFifthRunAndStaysWon() {
        // Twenty-four runs without journey data broadcast nothing. The 25th announces newbie, and
        // the 26th is silent again because the badge is already stored.
        for (int i = 1; i < 25; i++) {
            assertNull(run("V1", null, null, -1, 1, 0));
        }
        assertEquals(app.getString(R.string.ecodrive_congratulation) + "\n-"
                + app.getString(R.string.ecodrive_newbie_badge_update_message) + "\n", run("V1", null, null, -1, 1, 0));
        assertNull(run("V1", null, null, -1, 1, 0));
        assertTrue(new BadgeStore(app).getRow("V1").get("newbie"));
    }

    @Test
    public void aSecondRunOfTheSameServiceDoesNotAnnounceTheFirstRunsBadgesAgain() {
        Intent first = new Intent(app, BadgeService.class)
                .putExtra("ecodrive.extra.vehicle", "V1")
                .putExtra("ecodrive.extra.vehicle.journey.stars", new float[] { 5f, 4.6f })
                .putExtra("ecodrive.extra.vehicle.journey.distance", new double[] { 150, 210 })
                .putExtra("ecodrive.extra.vehicle.ecoindex", 95)
                .putExtra("ecodrive.extra.journeys_half", 5)
                .putExtra("ecodrive.extra.journeys_total", 3);
        Intent second = new Intent(app, BadgeService.class)
                .putExtra("ecodrive.extra.vehicle", "V1")
                .putExtra("ecodrive.extra.vehicle.ecoindex", -1)
                .putExtra("ecodrive.extra.journeys_half", 1)
                .putExtra("ecodrive.extra.journeys_total", 0);
        // One service instance handles both intents. The second carries no journey arrays and wins
        // nothing new, so an empty broadcast list shows that the first run's badges are not sent
        // again.
        BadgeService service = Robolectric.buildService(BadgeService.class, first).create().get();
        service.onHandleIntent(first);
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());

        shadowOf(app).clearBroadcastIntents();
        service.onHandleIntent(second);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
