/*
 * Drives the Main activity under Robolectric through launch, menus, runs, crashes and results,
 * checking its views, preferences, sound, ads, sign-in and leaderboards. Every action goes through
 * helpers that then advance the paused main looper, so the game's 10 ms loop, its timers and all
 * posted callbacks have run before the asserts. Each test calls launch first for a fresh activity;
 * startClearRun, runOutOfTime, crash and playToTheResult all need it. Remote settings and network
 * state are set before or after launch to pick which branch the activity takes. The leaderboard
 * tests never assume a board starts empty: they read its current best first or use a new board id.
 */
package com.dorlelix.SpeedCar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private ActivityController<Main> controller;
    private Main main;

    /**
     * Runs before every test body and so before launch, so the activity's first frame and its
     * MediaPlayer already see these settings.
     */
    @Before
    public void setUp() {
        // frames follow the clock, so the controls' fade does not move time on by itself
        ShadowChoreographer.setPaused(true);
        // decoding sound is the device's part; the music is given a long length, as this host's
        // player stalls when a short track loops
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
    }

    /**
     * Resolves the launcher intent first, so the test also proves the package launches Main;
     * setup() takes the activity through create, start and resume, and the 20 ms idle lets its
     * first posted work run.
     */
    private void launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dorlelix.SpeedCar");
        assertEquals(Main.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(Main.class, intent).setup();
        main = controller.get();
        idle(20);
    }

    // The clock moves a millisecond at a time, as the 10 ms loop needs; a pending layout holds
    // posted messages back until the next frame, so waiting for news takes 20 ms.
    private void idle(long millis) {
        // Runs whatever is already due before moving the clock, so even idle(0) drains the queue.
        shadowOf(getMainLooper()).idle();
        for (long i = 0; i < millis; i++)
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Every click is followed by 20 ms of clock, so work the listener posts has landed before the
     * caller asserts.
     */
    private void click(int id) {
        view(id).performClick();
        idle(20);
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false.
     */
    private boolean shows(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The application's default preferences; the launch tests show the activity reads keys such as
     * mute and score from here, so writes before launch steer it.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    // the console's write to the online database
    private void setRemote(String path, String value) {
        // The 20 ms idle lets the activity react to the new value before the caller asserts, as
        // remoteSettingsReachTheGame relies on.
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle(20);
    }

    private static ConnectivityManager network() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void noNetwork() {
        // With no active network CheckConnection.isConnection returns false, which is how the
        // offline tests steer the activity.
        shadowOf(network()).setActiveNetworkInfo(null);
    }

    /** Starts a run with the cars moved off the road, so nothing is hit unless a test places it. */
    private void startClearRun() {
        // Uses the start button of whichever screen shows: btn_start2 on the result screen after a
        // finished run, btn_start on the menu.
        click(shows(R.id.result) ? R.id.btn_start2 : R.id.btn_start);
        // Hidden after the click, since starting a run places the cars anew; crash() later makes
        // one visible again to cause a hit.
        for (View car : main.cars)
            car.setVisibility(View.GONE);
    }

    /**
     * Copies the hero's top-left corner, so the two views overlap fully and the loop ticks inside
     * the 20 ms idle see the contact.
     */
    private void putOverHero(int id) {
        view(id).setX(main.hero.getX());
        view(id).setY(main.hero.getY());
        idle(20);
    }

    private void runOutOfTime() {
        // Setting t to 1 leaves one step before zero; the loop then idles 1 ms at a time until t
        // is no longer positive, and the 1100 cap stops it after about 1.1 s of clock if that
        // never happens.
        main.t = 1;
        for (int i = 0; i < 1100 && main.t > 0; i++)
            idle(1);
    }

    private void playToTheResult() {
        // The idle of 3100 ms covers the delay before the result screen, which
        // timeUpStopsTheSceneAndShowsTheResult places between 2950 and 3050 ms.
        startClearRun();
        runOutOfTime();
        idle(3100);
    }

    // the same player signed in on another device
    private static GoogleApiClient otherDevice() {
        // A separate client, connected at once, so it can read and submit scores whatever the
        // activity's own sign-in state; scores are kept per board id, so it sees what the activity
        // submitted.
        GoogleApiClient client = new GoogleApiClient();
        client.connect();
        return client;
    }

    private long remoteBest(String leaderboard) {
        // -1 means no score, both before the posted callback runs and when it reports none; hence
        // the idle before reading.
        long[] best = {-1};
        Games.Leaderboards.loadCurrentPlayerLeaderboardScore(otherDevice(), leaderboard,
                LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .setResultCallback(result -> best[0] = result.getScore() == null ? -1 : result.getScore().getRawScore());
        idle(20);
        return best[0];
    }

    // the effects load from file descriptors, which this host cannot name, so their plays are counted
    private boolean effectsPlayed() {
        // Reads Robolectric's SoundPool record by field name, so this depends on its shadow
        // keeping a list called playedSounds.
        return !((List<?>) ReflectionHelpers.getField(shadowOf(main.sndpool), "playedSounds")).isEmpty();
    }

    private String shownDialogText() {
        // Takes the newest dialog of any kind and insists it is still showing, so an older
        // dismissed dialog cannot pass.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString();
    }

    @Test
    public void launchShowsTheMenuWithMusicFontAndAds() {
        launch();
        assertTrue(shows(R.id.main));
        assertFalse(shows(R.id.game));
        assertFalse(shows(R.id.result));
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        Typeface font = ((TextView) view(R.id.txt_time)).getTypeface();
        assertNotNull(font);
        assertNotEquals(Typeface.DEFAULT, font);
        assertTrue(main.mp.isPlaying());
        assertTrue(main.mp.isLooping());
        assertEquals(0.2f, shadowOf(main.mp).getLeftVolume(), 0);
        assertTrue(main.anim_explode.isRunning());
        assertEquals((int) main.DpToPx(32), main.hero.getLayoutParams().width);
        assertTrue(((ViewGroup) view(R.id.admob)).getChildAt(0) instanceof AdView);
        assertTrue(main.adMobInterstitial.isLoaded());
    }

    @Test
    public void launchWhenMutedKeepsTheMusicSilent() {
        // Written before launch, so the stored mute is what the activity reads on start; while
        // muted the button shows btn_sound, unmuted it shows btn_mute.
        prefs().edit().putBoolean("mute", true).commit();
        launch();
        assertEquals(0f, shadowOf(main.mp).getLeftVolume(), 0);
        assertEquals(main.getString(R.string.btn_sound), text(R.id.btn_sound));
    }

    @Test
    public void startPlacesTheSceneAndRunsTheClock() {
        launch();
        click(R.id.btn_start);
        assertTrue(shows(R.id.game));
        assertFalse(shows(R.id.main));
        assertTrue(((ToggleButton) view(R.id.btn_play)).isChecked());
        assertEquals("30", text(R.id.txt_time));
        int width = view(R.id.all).getWidth(), height = view(R.id.all).getHeight();
        float lane = main.DpToPx(52);
        // Lane i lies (i - 1) lanes of 52 dp from the centre: for example a 1080 px wide root, 80
        // px cars and 52 dp = 156 px give lane 0 at 540 - 40 - 156 = 344 px. Each coin is centred
        // on its car, cars start above the top edge and clocks more than six screen heights up.
        for (int i = 0; i < 3; i++) {
            float laneX = width / 2f - main.cars.get(i).getWidth() / 2f + (i - 1) * lane;
            assertEquals(laneX, main.cars.get(i).getX(), 0.01);
            assertEquals(laneX - main.coins.get(i).getWidth() / 2f + main.cars.get(i).getWidth() / 2f, main.coins.get(i).getX(), 0.01);
            assertTrue(main.cars.get(i).getY() < 0);
            assertTrue(main.coins.get(i).getY() <= 0);
            assertTrue(main.times.get(i).getY() < -6 * height + 1);
        }
        // The road pieces stack upward without gaps: each top equals the previous piece's top
        // minus its height.
        assertEquals(main.road0.getY() - main.road1.getHeight(), main.road1.getY(), 0.01);
        assertEquals(main.road1.getY() - main.road2.getHeight(), main.road2.getY(), 0.01);
        // The hero stands 160 dp above the bottom of the root view.
        assertEquals(height - main.DpToPx(160), main.hero.getY(), 0.01);
        float road = main.road0.getY();
        idle(20);
        assertNotEquals(road, main.road0.getY());
        // Hidden so that no crash stops the clock; 1200 ms then gives the one-second step some
        // margin.
        for (View car : main.cars)
            car.setVisibility(View.GONE);
        idle(1200);
        assertEquals("29", text(R.id.txt_time));
        // With frames paused and following the clock, the controls are still fully shown about 1.2
        // s into the run and have faded out by about 5.2 s.
        assertEquals(1f, view(R.id.controls).getAlpha(), 0);
        idle(4000);
        assertEquals(0f, view(R.id.controls).getAlpha(), 0);
    }

    @Test
    public void driveAcceleratesSteersWithinTheRoadAndBrakes() {
        // SPEED is set remotely before launch, so after 2 s of a clear run speed_y has reached
        // that cap of 6 dp in pixels.
        setRemote("SPEED", "6");
        launch();
        startClearRun();
        idle(2000);
        assertEquals(main.DpToPx(6), main.speed_y, 0.001);
        int centre = view(R.id.all).getWidth() / 2;
        // Holding left tilts the hero within 50 ms and after 2 s stops its left edge 75 dp left of
        // centre; holding right stops its right edge 75 dp right of centre, hence the hero's width
        // in the second check.
        view(R.id.btn_left).setPressed(true);
        idle(50);
        assertTrue(main.hero.getRotation() < 0);
        idle(2000);
        assertEquals(centre - main.DpToPx(75), main.hero.getX(), 0.01);
        view(R.id.btn_left).setPressed(false);
        view(R.id.btn_right).setPressed(true);
        idle(50);
        assertTrue(main.hero.getRotation() > 0);
        idle(2000);
        assertEquals(centre - main.hero.getWidth() + main.DpToPx(75), main.hero.getX(), 0.01);
        view(R.id.btn_right).setPressed(false);
        // One second of braking brings speed_y below 1 dp.
        view(R.id.btn_break).setPressed(true);
        idle(1000);
        assertTrue(main.speed_y < main.DpToPx(1));
    }

    @Test
    public void coinAddsFiveAndScoreRaisesTheSpeedCap() {
        setRemote("SPEED", "6");
        launch();
        startClearRun();
        putOverHero(R.id.coin1);
        assertFalse(shows(R.id.coin1));
        assertEquals(5, main.score);
        idle(20);
        assertEquals(6f, main.max_speed, 0);
        // The cap stays at the remote 6 for a score of 5 and steps up as the score passes each
        // threshold: 505 gives 7.5, 1005 gives 9, 1505 gives 11.
        float[][] caps = {{505, 7.5f}, {1005, 9}, {1505, 11}};
        for (float[] cap : caps) {
            main.score = (int) cap[0];
            idle(20);
            assertEquals(cap[1], main.max_speed, 0);
        }
    }

    @Test
    public void clockAddsTenSeconds() {
        // A clock placed over the hero vanishes and adds ten seconds: 30 becomes 40 before any
        // second has passed.
        launch();
        startClearRun();
        putOverHero(R.id.time1);
        assertFalse(shows(R.id.time1));
        assertEquals("40", text(R.id.txt_time));
    }

    @Test
    public void timeUpStopsTheSceneAndShowsTheResult() {
        launch();
        startClearRun();
        // Set directly so the result text can be checked without collecting coins.
        main.score = 25;
        runOutOfTime();
        assertEquals("0", text(R.id.txt_time));
        assertEquals(main.getString(R.string.time), text(R.id.mess));
        assertTrue(shows(R.id.mess));
        float road = main.road0.getY();
        // The road has stopped and the result is still hidden at 2950 ms but shows by 3050 ms; a
        // first score of 25 also becomes the stored best under key score.
        idle(2950);
        assertEquals(road, main.road0.getY(), 0);
        assertFalse(shows(R.id.result));
        idle(100);
        assertTrue(shows(R.id.result));
        assertEquals(main.getString(R.string.score) + " 25", text(R.id.txt_result));
        assertEquals(main.getString(R.string.high_score) + " 25", text(R.id.txt_high_result));
        assertEquals(25, prefs().getInt("score", 0));
    }

    @Test
    public void bestScoreIsOnlyReplacedByABetterOne() {
        // Written after launch and before the run, so the result compares 30 against a best of 40
        // and keeps 40.
        launch();
        prefs().edit().putInt("score", 40).commit();
        startClearRun();
        main.score = 30;
        runOutOfTime();
        idle(3100);
        assertEquals(main.getString(R.string.high_score) + " 40", text(R.id.txt_high_result));
        assertEquals(40, prefs().getInt("score", 0));
    }

    /** Puts a car on the hero, then takes it off the road again. */
    private AlertDialog crash() {
        main.cars.get(1).setVisibility(View.VISIBLE);
        putOverHero(R.id.car1);
        main.cars.get(1).setVisibility(View.GONE);
        assertEquals(View.GONE, main.hero.getVisibility());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void answer(AlertDialog offer, int button) {
        // Clicks the given button and lets the posted video and dialog callbacks run.
        offer.getButton(button).performClick();
        idle(20);
    }

    private void assertGameOver() {
        // The message reads game over and the result screen follows within 3.1 s.
        assertEquals(main.getString(R.string.game_over), text(R.id.mess));
        idle(3100);
        assertTrue(shows(R.id.result));
    }

    @Test
    public void crashOffersAVideoAndContinuesOnce() {
        setRemote("SPEED", "6");
        launch();
        startClearRun();
        AlertDialog offer = crash();
        assertTrue(offer.isShowing());
        assertTrue(main.anim_explode.isRunning());
        idle(2000);
        // the clock waits and the world slows to a stop behind the offer
        assertEquals("30", text(R.id.txt_time));
        assertEquals(0f, main.speed_y, 0);

        // Accepting plays the rewarded video; the hero comes back and the cap restarts at 3, below
        // the remote 6.
        answer(offer, AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, main.hero.getVisibility());
        assertEquals(3f, main.max_speed, 0);
        idle(100);
        assertEquals("29", text(R.id.txt_time));
        // one 10 ms loop: at most one step of acceleration each 10 ms
        assertTrue(main.speed_y <= main.DpToPx(0.1f) * 12.5f);
        idle(2380);
        assertEquals("27", text(R.id.txt_time));
        // the video loaded again after the reward waits for the next offer
        assertTrue(MobileAds.getRewardedVideoAdInstance(main).isLoaded());
        // 505 now gives a cap of 4, not the 7.5 of a fresh run, so the raised cap follows the
        // lowered base.
        main.score = 505;
        idle(20);
        assertEquals(4f, main.max_speed, 0);

        crash();
        // No new alert appears and the run ends unanswered: the continue is offered only once per
        // run.
        assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
        assertGameOver();
    }

    @Test
    public void declinedClosedOrOfflineContinueEndsTheRun() {
        // Three ways to lose the continue, each on a fresh run: refusing, closing the video before
        // its end, and accepting while offline.
        launch();
        startClearRun();
        answer(crash(), AlertDialog.BUTTON_NEGATIVE);
        assertGameOver();

        startClearRun();
        AlertDialog offer = crash();
        // Set before accepting, so the video this answer shows skips completion and reward and the
        // hero stays GONE.
        MobileAds.getRewardedVideoAdInstance(main).closeNextBeforeItsEnd();
        answer(offer, AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.GONE, main.hero.getVisibility());
        assertGameOver();

        startClearRun();
        noNetwork();
        answer(crash(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertGameOver();
    }

    @Test
    public void pauseFreezesTheSceneAndTheClock() {
        launch();
        startClearRun();
        // btn_play toggles the pause: while paused for 3 s neither the clock nor the road moves,
        // and 1.5 s after resuming both have.
        click(R.id.btn_play);
        float road = main.road0.getY();
        idle(3000);
        assertEquals("30", text(R.id.txt_time));
        assertEquals(road, main.road0.getY(), 0);
        click(R.id.btn_play);
        idle(1500);
        assertEquals("29", text(R.id.txt_time));
        assertNotEquals(road, main.road0.getY());
    }

    @Test
    public void soundButtonMutesAndTheEffectsFollow() {
        launch();
        click(R.id.btn_sound);
        assertTrue(prefs().getBoolean("mute", false));
        assertEquals(0f, shadowOf(main.mp).getLeftVolume(), 0);
        assertEquals(main.getString(R.string.btn_sound), text(R.id.btn_sound));
        click(R.id.btn_start);
        // Muted, starting a run plays no sound effect, and pausing and resuming the activity do
        // not bring the music back.
        assertFalse(effectsPlayed());
        controller.pause();
        controller.resume();
        assertEquals(0f, shadowOf(main.mp).getLeftVolume(), 0);

        main.onBackPressed();
        click(R.id.btn_sound);
        assertFalse(prefs().getBoolean("mute", true));
        assertEquals(0.2f, shadowOf(main.mp).getLeftVolume(), 0);
        assertEquals(main.getString(R.string.btn_mute), text(R.id.btn_sound));
        // Unmuted, pausing the activity silences the music and a run started while paused plays no
        // effect; resuming restores 0.2, and the next run plays effects.
        controller.pause();
        assertEquals(0f, shadowOf(main.mp).getLeftVolume(), 0);
        click(R.id.btn_start);
        assertFalse(effectsPlayed());
        controller.resume();
        assertEquals(0.2f, shadowOf(main.mp).getLeftVolume(), 0);
        main.onBackPressed();
        click(R.id.btn_start);
        assertTrue(effectsPlayed());
    }

    @Test
    public void signButtonSignsInAndOut() {
        launch();
        click(R.id.btn_sign);
        assertTrue(main.getApiClient().isConnected());
        assertEquals(main.getString(R.string.btn_sign_out), text(R.id.btn_sign));
        click(R.id.btn_sign);
        assertFalse(main.getApiClient().isConnected());
        assertEquals(main.getString(R.string.btn_sign_in), text(R.id.btn_sign));
    }

    @Test
    public void leaderboardSubmitsOpensAndAdoptsAHigherScore() {
        // Status false makes the activity use the default board, the leaderboard string, as
        // remoteSettingsReachTheGame shows.
        setRemote("Status", "false");
        launch();
        String leaderboard = main.getString(R.string.leaderboard);
        // The target is 1000 above whatever the board already holds, so it is surely higher than
        // the local best.
        long best = Math.max(remoteBest(leaderboard), 0) + 1000;
        // another device of the same player holds a better score
        Games.Leaderboards.submitScore(otherDevice(), leaderboard, best);
        // The local best of 10 is lower, so after the board opens the activity adopts the board's
        // score.
        prefs().edit().putInt("score", 10).commit();
        click(R.id.btn_leaderboard);
        assertTrue(main.getApiClient().isConnected());
        // The board is shown through an activity started for a result, with the board id under
        // leaderboard_id.
        Intent shown = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(leaderboard, shown.getStringExtra("leaderboard_id"));
        idle(20);
        assertEquals(best, prefs().getInt("score", 0));
    }

    @Test
    public void competitionLeaderboardGetsTheStoredAndTheResultScores() {
        // A new id for each run keeps older submissions off this board, so 15 and 35 are exactly
        // what this test sent.
        String weekly = "weekly-" + System.nanoTime();
        setRemote("LeaderboardID", weekly);
        setRemote("Status", "true");
        launch();
        prefs().edit().putInt("score", 15).commit();
        click(R.id.btn_leaderboard);
        assertEquals(weekly, shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("leaderboard_id"));
        // Opening the board submitted the stored best of 15; the later result of 35 raises it.
        assertEquals(15, remoteBest(weekly));
        startClearRun();
        main.score = 35;
        runOutOfTime();
        idle(3100);
        assertEquals(35, remoteBest(weekly));
    }

    @Test
    public void competitionButtonFollowsTheRemoteStatus() {
        setRemote("Status", "false");
        launch();
        click(R.id.btn_competition);
        // With Status false the button only shows no_competition.
        assertEquals(main.getString(R.string.no_competition), shownDialogText());

        String weekly = "weekly-" + System.nanoTime();
        setRemote("LeaderboardID", weekly);
        setRemote("Status", "true");
        click(R.id.btn_competition);
        Dialog join = ShadowDialog.getLatestDialog();
        // Declining closes the dialog and leaves leaderboardCheck unset.
        join.findViewById(R.id.competition_no).performClick();
        assertFalse(join.isShowing());
        assertFalse(prefs().getBoolean("leaderboardCheck", false));

        // Joining signs in, sets leaderboardCheck, resets the stored best from 50 to 0 and opens
        // the weekly board.
        prefs().edit().putInt("score", 50).commit();
        click(R.id.btn_competition);
        ShadowDialog.getLatestDialog().findViewById(R.id.competition_yes).performClick();
        assertTrue(main.getApiClient().isConnected());
        assertTrue(prefs().getBoolean("leaderboardCheck", false));
        assertEquals(0, prefs().getInt("score", -1));
        assertEquals(weekly, shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("leaderboard_id"));

        // Once joined, the button reports competition_now; offline, it only toasts no_internet.
        click(R.id.btn_competition);
        assertEquals(main.getString(R.string.competition_now), shownDialogText());

        noNetwork();
        click(R.id.btn_competition);
        assertEquals(main.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void remoteSettingsReachTheGame() {
        launch();
        // SPEED arrives while the menu is open, sets the cap at once, is stored as MAX_SPEED and
        // still holds once a run starts.
        setRemote("SPEED", "8");
        assertEquals(8f, main.max_speed, 0);
        assertEquals("8", prefs().getString("MAX_SPEED", null));
        startClearRun();
        assertEquals(8f, main.max_speed, 0);

        // With Status true the stored board id is the remote LeaderboardID; Status false puts back
        // the default leaderboard string.
        setRemote("LeaderboardID", "weekly");
        setRemote("Status", "true");
        assertEquals("weekly", prefs().getString("firebase_leaderboardID", null));
        assertEquals("true", prefs().getString("flag", null));
        setRemote("Status", "false");
        assertEquals(main.getString(R.string.leaderboard), prefs().getString("firebase_leaderboardID", null));
        assertEquals("false", prefs().getString("flag", null));
    }

    @Test
    public void backHomeAndExitNavigate() {
        launch();
        startClearRun();
        // Back during a run returns to the menu, and the clock is still 30 two seconds later, so
        // the run stops rather than just being hidden.
        main.onBackPressed();
        assertTrue(shows(R.id.main));
        idle(2000);
        assertEquals("30", text(R.id.txt_time));

        // From the result screen, back, btn_home and a tap on the result view each lead to the
        // menu; back on the menu finishes the activity.
        playToTheResult();
        main.onBackPressed();
        assertTrue(shows(R.id.main));
        playToTheResult();
        click(R.id.btn_home);
        assertTrue(shows(R.id.main));
        playToTheResult();
        click(R.id.result);
        assertTrue(shows(R.id.main));

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitButtonClosesTheActivity() {
        launch();
        click(R.id.btn_exit);
        assertTrue(main.isFinishing());
    }

    @Test
    public void resultShowsTheInterstitialAndLoadsTheNext() {
        launch();
        playToTheResult();
        // shown, closed and loaded again
        assertTrue(main.adMobInterstitial.isLoaded());
        // Kept so the network can be put back later.
        NetworkInfo online = network().getActiveNetworkInfo();
        noNetwork();
        playToTheResult();
        // Offline, no new interstitial is loaded after the one shown; back online, the next result
        // loads one again.
        assertFalse(main.adMobInterstitial.isLoaded());
        shadowOf(network()).setActiveNetworkInfo(online);
        playToTheResult();
        assertTrue(main.adMobInterstitial.isLoaded());
    }

    @Test
    public void offlineLaunchAddsNoBanner() {
        // Offline at launch the activity adds no AdView, leaves adMobBanner null and loads no
        // interstitial.
        noNetwork();
        launch();
        assertEquals(0, ((ViewGroup) view(R.id.admob)).getChildCount());
        assertFalse(main.adMobInterstitial.isLoaded());
        assertNull(main.adMobBanner);
    }
}
