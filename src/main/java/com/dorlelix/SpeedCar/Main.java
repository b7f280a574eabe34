/*
 * Runs a three-lane car-dodging game in one activity: the player's car holds near the screen
 * bottom while road tiles, rival cars, coins and time pickups scroll down by its speed. A Handler
 * drives two loops, MOVE every 10 ms for motion, collisions and pickups, and TIMER every second
 * for the countdown, and both lead to STOP, which saves the best score, submits it to a Play Games
 * leaderboard and shows the result screen. The first crash of a run can be continued after a
 * rewarded video. Max speed and a competition leaderboard switch come from Firebase Realtime
 * Database and are cached in default SharedPreferences, which also keep the mute flag and best
 * score.
 */
package com.dorlelix.SpeedCar;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Main extends BaseGameActivity {

    /**
     * Posts MOVE, TIMER and STOP on the main thread, so every game step runs on the UI thread and
     * may touch views directly; pausing or leaving a run is done by removing these callbacks.
     */
    final Handler h = new Handler();

    /**
     * Parallel lists indexed 0 to 2, one entry per lane; cars_speed.get(i) is the own speed of
     * cars.get(i), subtracted from the scroll speed each MOVE tick. Every loop over them counts to
     * 3, so a fourth lane needs all four lists and those loops changed.
     */
    final List<ImageView> cars = new ArrayList<>();
    final List<ImageView> times = new ArrayList<>();
    final List<ImageView> coins = new ArrayList<>();
    final List<Float> cars_speed = new ArrayList<>();

    ImageView hero;
    ImageView road0, road1, road2;
    ImageView explode;
    AnimationDrawable anim_explode;
    private LinearLayout root;
    private RewardedVideoAd mRewardedVideoAd;
    AdView adMobBanner;
    InterstitialAd adMobInterstitial;
    AdRequest adRequest;
    ObjectAnimator anim_controls;
    MediaPlayer mp;
    SoundPool sndpool;
    FirebaseDatabase database;
    DatabaseReference leaderboardID, SPEED, flag;
    SharedPreferences sp;
    SharedPreferences.Editor ed;
    /**
     * firebase_flag is compared with "false" in several handlers, so it must hold a string; it
     * starts from the cached "flag" preference.
     */
    String leaderboard, firebase_leaderboardID, firebase_flag;
    private static int SIGN_IN_REQUEST_CODE = 1;
    /**
     * continued is true after a run was resumed by a rewarded video; it blocks a second continue
     * and selects the lower max_speed table in MOVE. leaderboardCheck mirrors the stored
     * "leaderboardCheck" preference that marks the player as entered in the competition.
     */
    boolean continued = false, leaderboardCheck;
    /**
     * max_turn scales the largest sideways step and max_rotation is the tilt in degrees reached at
     * that step; see the steering and rotation code in MOVE.
     */
    final float max_turn = 1, max_rotation = 3;
    /**
     * Seconds added to t for each time pickup collected.
     */
    final int added_time = 10;
    int snd_go, snd_result, snd_explode, snd_coin, snd_game_over, snd_time, snd_time_up;
    /**
     * speed_x and speed_y are pixels moved per MOVE tick; max_speed is in DpToPx units, so the
     * forward cap is DpToPx(max_speed), about 21.3 px per tick at 6 on a 1920-pixel screen.
     */
    float speed_x, speed_y, max_speed;
    /**
     * score only grows, by 5 per coin; t is the seconds left, starting at 30 in START.
     */
    int score, t;
    boolean show_leaderboard;
    /**
     * isForeground gates every sound effect, so effects stay silent while the activity is paused
     * even though the loops may still be scheduled.
     */
    boolean game_paused,isForeground = true;
    /**
     * screen_width and screen_height are read from the measured root view in START and stay fixed
     * for the run; current_section is the section view that onBackPressed switches on.
     */
    int screen_width, screen_height, current_section = R.id.main;
    private StartAppAd startAppAd = new StartAppAd(this);
    /**
     * Order matters here: the preferences and the rewarded-ad instance must exist before
     * readFromDatabase and loadRewardedVideoAd use them, and the views must be looked up before
     * SCALE resizes them. max_speed first comes from the cached "MAX_SPEED" string, default "6",
     * and the SPEED listener may overwrite it later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        StartAppSDK.init(this,"YOUR_STARTAPP_APP_ID", false);
        StartAppAd.disableSplash();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        ed = sp.edit();
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // Parsed with Integer.parseInt, so the cached value must be a whole-number string; the
        // SPEED listener only stores strings that already parsed.
        max_speed = Integer.parseInt(sp.getString("MAX_SPEED", "6"));
        loadRewardedVideoAd();


        database = FirebaseDatabase.getInstance();
        leaderboardID = database.getReference("LeaderboardID");
        flag = database.getReference("Status");
        SPEED = database.getReference("SPEED");
        readFromDatabase();
        // Read after the listeners were registered; their snapshots arrive later, so these cached
        // values are what the buttons see until the first snapshot comes in.
        leaderboardCheck = sp.getBoolean("leaderboardCheck", false);
        firebase_flag = sp.getString("flag", "false");
        // With no automatic sign-in attempts, sign-in begins only from beginUserInitiatedSignIn in
        // the sign-in, leaderboard and competition handlers.
        mHelper.setMaxAutoSignInAttempts(0);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        adMob();

        hero = findViewById(R.id.hero);

        road0 = findViewById(R.id.road0);
        road1 = findViewById(R.id.road1);
        road2 = findViewById(R.id.road2);

        explode = findViewById(R.id.explode);
        root = findViewById(R.id.root);

        // The music always starts, at volume 0; muting only sets the volume, so unmuting just
        // restores 0.2 without restarting playback. Any failure to open or prepare the asset is
        // swallowed and the game runs without music.
        mp = new MediaPlayer();
        try {
            AssetFileDescriptor descriptor = getAssets().openFd("background.mp3");
            mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setLooping(true);
            mp.setVolume(0f, 0f);
            mp.prepare();
            mp.start();
        } catch (Exception e) {}
        if(sp.getBoolean("mute", false))
            ((Button)findViewById(R.id.btn_sound)).setText(getString(R.string.btn_sound));
        else
            mp.setVolume(0.2f, 0.2f);

        // Up to three effects play at once. Each load returns the sound ID later passed to play;
        // an IOException on one file skips the loads after it.
        sndpool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        try {
            snd_result = sndpool.load(getAssets().openFd("result.mp3"), 1);
            snd_explode = sndpool.load(getAssets().openFd("explode.mp3"), 1);
            snd_coin = sndpool.load(getAssets().openFd("coin.mp3"), 1);
            snd_time = sndpool.load(getAssets().openFd("time.mp3"), 1);
            snd_time_up = sndpool.load(getAssets().openFd("time_up.mp3"), 1);
            snd_game_over = sndpool.load(getAssets().openFd("gameover.mp3"), 1);
            snd_go = sndpool.load(getAssets().openFd("go.mp3"), 1);
        } catch (IOException e) {}
        // Any change of system UI visibility, such as the user swiping the bars in, hides the
        // navigation bar again.
        findViewById(R.id.all).setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        hide_navigation_bar();
            }
        });

        // Each car gets a starting speed of 0 so cars_speed has an entry at every index that
        // random_car later sets.
        cars.add(findViewById(R.id.car0));
        cars.add(findViewById(R.id.car1));
        cars.add(findViewById(R.id.car2));
        cars_speed.add(0f);
        cars_speed.add(0f);
        cars_speed.add(0f);


        times.add(findViewById(R.id.time0));
        times.add(findViewById(R.id.time1));
        times.add(findViewById(R.id.time2));

        coins.add(findViewById(R.id.coin0));
        coins.add(findViewById(R.id.coin1));
        coins.add(findViewById(R.id.coin2));

        // The explosion animation is started once here; a crash restarts it with stop then start
        // so it plays from its first frame at the hero's spot.
        anim_explode = (AnimationDrawable)getResources().getDrawable(R.drawable.explode);
        explode.setImageDrawable(anim_explode);
        anim_explode.start();

        Typeface font = Typeface.createFromAsset(getAssets(), "CooperBlack.otf");
        ((TextView)findViewById(R.id.txt_result)).setTypeface(font);
        ((TextView)findViewById(R.id.txt_high_result)).setTypeface(font);
        ((TextView)findViewById(R.id.txt_time)).setTypeface(font);
        ((TextView)findViewById(R.id.mess)).setTypeface(font);
        // SCALE only sets layout parameters; the real pixel sizes exist after the next layout
        // pass, which START depends on.
        SCALE();
    }
    /**
     * Registers three Firebase listeners that keep fields and the preference cache in step with
     * the database: the leaderboard ID, a "Status" string where "false" switches the competition
     * off, and the max speed.
     */
    private void readFromDatabase() {
        leaderboardID.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Kept in the field as well because the Status listener copies this field into the
                // cache when the flag is not "false".
                firebase_leaderboardID = dataSnapshot.getValue(String.class);
                ed.putString("firebase_leaderboardID", firebase_leaderboardID);
                ed.commit();
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
        flag.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                firebase_flag = dataSnapshot.getValue(String.class);
                // "false" disables the competition: the stored entry flag is cleared and the
                // cached leaderboard ID falls back to the built-in R.string.leaderboard, which
                // onSignInSucceeded then uses. Any other value keeps the Firebase leaderboard ID.
                if(firebase_flag.equals("false")){
                    leaderboardCheck = false;
                    ed.putBoolean("leaderboardCheck", false);
                    ed.putString("firebase_leaderboardID", getString(R.string.leaderboard));
                    ed.putString("flag", "false");
                    ed.commit();
                }else{
                    ed.putString("firebase_leaderboardID", firebase_leaderboardID);
                    ed.putString("flag","true");
                    ed.commit();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        SPEED.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                String speed = dataSnapshot.getValue(String.class);
                // Applies at once, even during a run, until the score tiers in MOVE or a continue
                // overwrite max_speed; the string is cached only after it parsed.
                max_speed = Integer.parseInt(speed);
                ed.putString("MAX_SPEED", speed);
                ed.commit();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
    /**
     * Sizes every game view and text in DpToPx units so the layout keeps its proportions; on a
     * 1920x1080 screen DpToPx(50) is 1920*50/540 = 177.8, so the play button becomes 177 px
     * square.
     */
    void SCALE(){
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)findViewById(R.id.btn_play).getLayoutParams();
        params.width = (int)DpToPx(50);
        params.height = (int)DpToPx(50);
        params.setMargins(0, (int)DpToPx(7), (int)DpToPx(7), 0);
        findViewById(R.id.btn_play).setLayoutParams(params);

        // The three road tiles are stacked in START and recycled in MOVE by their heights, so they
        // must stay the same size as each other.
        findViewById(R.id.road_back).getLayoutParams().width = (int)DpToPx(498);
        road0.getLayoutParams().width = (int)DpToPx(498);
        road0.getLayoutParams().height = (int)DpToPx(340);
        road1.getLayoutParams().width = (int)DpToPx(498);
        road1.getLayoutParams().height = (int)DpToPx(340);
        road2.getLayoutParams().width = (int)DpToPx(498);
        road2.getLayoutParams().height = (int)DpToPx(340);

        findViewById(R.id.hero).getLayoutParams().width = (int)DpToPx(32);
        findViewById(R.id.hero).getLayoutParams().height = (int)DpToPx(55);
        findViewById(R.id.car0).getLayoutParams().width = (int)DpToPx(32);
        findViewById(R.id.car0).getLayoutParams().height = (int)DpToPx(70);
        findViewById(R.id.car1).getLayoutParams().width = (int)DpToPx(32);
        findViewById(R.id.car1).getLayoutParams().height = (int)DpToPx(70);
        findViewById(R.id.car2).getLayoutParams().width = (int)DpToPx(32);
        findViewById(R.id.car2).getLayoutParams().height = (int)DpToPx(70);
        findViewById(R.id.explode).getLayoutParams().width = (int)DpToPx(150);
        findViewById(R.id.explode).getLayoutParams().height = (int)DpToPx(150);
        findViewById(R.id.coin0).getLayoutParams().width = (int)DpToPx(20);
        findViewById(R.id.coin0).getLayoutParams().height = (int)DpToPx(24);
        findViewById(R.id.coin1).getLayoutParams().width = (int)DpToPx(20);
        findViewById(R.id.coin1).getLayoutParams().height = (int)DpToPx(24);
        findViewById(R.id.coin2).getLayoutParams().width = (int)DpToPx(20);
        findViewById(R.id.coin2).getLayoutParams().height = (int)DpToPx(24);
        findViewById(R.id.time0).getLayoutParams().width = (int)DpToPx(20);
        findViewById(R.id.time0).getLayoutParams().height = (int)DpToPx(24);
        findViewById(R.id.time1).getLayoutParams().width = (int)DpToPx(20);
        findViewById(R.id.time1).getLayoutParams().height = (int)DpToPx(24);
        findViewById(R.id.time2).getLayoutParams().width = (int)DpToPx(20);
        findViewById(R.id.time2).getLayoutParams().height = (int)DpToPx(24);

        findViewById(R.id.arrow_left).getLayoutParams().width = (int)DpToPx(80);
        findViewById(R.id.arrow_left).getLayoutParams().height = (int)DpToPx(80);
        findViewById(R.id.arrow_right).getLayoutParams().width = (int)DpToPx(80);
        findViewById(R.id.arrow_right).getLayoutParams().height = (int)DpToPx(80);
        findViewById(R.id.arrow_break).getLayoutParams().width = (int)DpToPx(80);
        findViewById(R.id.arrow_break).getLayoutParams().height = (int)DpToPx(80);

        ((TextView)findViewById(R.id.txt_time)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DpToPx(24));
        FrameLayout.LayoutParams txt_params = (FrameLayout.LayoutParams)findViewById(R.id.txt_time).getLayoutParams();
        txt_params.setMargins((int)DpToPx(7), 0, 0, 0);
        findViewById(R.id.txt_time).setLayoutParams(txt_params);

        ((TextView)findViewById(R.id.mess)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DpToPx(30));

        ((TextView)findViewById(R.id.btn_sign)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DpToPx(28));
        ((TextView)findViewById(R.id.btn_leaderboard)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DpToPx(28));

        ((TextView)findViewById(R.id.btn_sound)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DpToPx(18));
        ((TextView)findViewById(R.id.btn_start)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DpToPx(26));
        ((TextView)findViewById(R.id.btn_exit)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DpToPx(18));

        ((TextView)findViewById(R.id.btn_home)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DpToPx(28));
        ((TextView)findViewById(R.id.btn_start2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DpToPx(28));

        ((TextView)findViewById(R.id.txt_result)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DpToPx(40));
        ((TextView)findViewById(R.id.txt_high_result)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DpToPx(20));
    }

    /**
     * Resets one run and starts both loops. It reads view widths and heights, so it must run after
     * layout, which holds because only button clicks call it. TIMER first fires one second later,
     * while MOVE runs now and then reposts itself every 10 ms.
     */
    void START(){
        show_section(R.id.game);

        findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
        ((ToggleButton)findViewById(R.id.btn_play)).setChecked(true);
        score = 0;
        speed_x = 0;
        speed_y = 0;
        t = 30;
        game_paused = false;
        findViewById(R.id.controls).setAlpha(1);
        ((TextView)findViewById(R.id.txt_time)).setText(String.valueOf(t));

        hero.setVisibility(View.VISIBLE);

        // Parks the explosion far off-screen rather than hiding it, since its animation keeps
        // running.
        explode.setX(-DpToPx(1000));
        explode.setY(-DpToPx(1000));

        findViewById(R.id.mess).setVisibility(View.GONE);

        screen_width = findViewById(R.id.all).getWidth();
        screen_height = findViewById(R.id.all).getHeight();

        // Lanes sit at the screen center and 52 units to each side; a coin, time pickup and car
        // share each lane's x, and only their y changes afterward.
        findViewById(R.id.coin0).setX(0.5f*screen_width-0.5f*findViewById(R.id.coin0).getWidth()-DpToPx(52));
        findViewById(R.id.coin1).setX(0.5f*screen_width-0.5f*findViewById(R.id.coin1).getWidth());
        findViewById(R.id.coin2).setX(0.5f*screen_width-0.5f*findViewById(R.id.coin2).getWidth()+DpToPx(52));

        findViewById(R.id.time0).setX(0.5f*screen_width-0.5f*findViewById(R.id.time0).getWidth()-DpToPx(52));
        findViewById(R.id.time1).setX(0.5f*screen_width-0.5f*findViewById(R.id.time1).getWidth());
        findViewById(R.id.time2).setX(0.5f*screen_width-0.5f*findViewById(R.id.time2).getWidth()+DpToPx(52));

        findViewById(R.id.car0).setX(0.5f*screen_width-0.5f*findViewById(R.id.car0).getWidth()-DpToPx(52));
        findViewById(R.id.car1).setX(0.5f*screen_width-0.5f*findViewById(R.id.car1).getWidth());
        findViewById(R.id.car2).setX(0.5f*screen_width-0.5f*findViewById(R.id.car2).getWidth()+DpToPx(52));

        // road0 sits flush with the bottom and road1 and road2 are stacked directly above it, so
        // the three cover three tile heights with no gap.
        road0.setY(screen_height-road0.getHeight());
        road1.setY(road0.getY()-road1.getHeight());
        road2.setY(road1.getY()-road2.getHeight());

        hero.setX((screen_width-hero.getWidth())/2);
        // The hero stays at this height; only its x changes during play, and scrolling everything
        // else by speed_y makes it look as if it drives forward.
        hero.setY(screen_height-DpToPx(160));
        hero.setRotation(0);

        // Fades the on-screen controls out after three seconds over one second; only alpha
        // changes, so the buttons stay pressable.
        anim_controls = ObjectAnimator.ofFloat(findViewById(R.id.controls), "alpha", 0f);
        anim_controls.setStartDelay(3000);
        anim_controls.setDuration(1000);
        anim_controls.start();

        for(int i=0;i<3;i++){
            random_car(i);
            random_time(i);
            random_coin(i);
        }
        if(!sp.getBoolean("mute", false) && isForeground)
            sndpool.play(snd_go, 0.5f, 0.5f, 0, 0, 1);
        h.postDelayed(TIMER, 1000);
        MOVE.run();
    }

    /**
     * Respawns car i above the screen with a drawable "car0" to "car5" and a new own speed.
     * Math.round(Math.random()*5) gives 0 and 5 half as often as 1 to 4. y falls in (-1.5*h,
     * -0.5*h]; with h 1080 that is between -1620 and -540, just inside MOVE's reset bound of
     * -1.5*h.
     */
    void random_car(int i){
        cars.get(i).setImageResource(getResources().getIdentifier("car"+(int)Math.round(Math.random()*5), "drawable", getPackageName()));
        cars.get(i).setY((float)(-screen_height/2-Math.random()*screen_height));
        cars.get(i).setEnabled(true);
        // pick a speed that no other car currently uses
        Float random_speed = null;
        while (random_speed == null || cars_speed.indexOf(random_speed) != -1)
            random_speed = DpToPx((float)((max_speed*0.2f)+Math.random()*(max_speed*0.4f)));
        // The speed lies between 0.2 and 0.6 of max_speed in DpToPx units: with max_speed 6 on a
        // 1920-pixel screen, 1.2 to 3.6 units, about 4.3 to 12.8 px per tick. Because the list
        // still holds car i's old speed, the new one differs from that too.
        cars_speed.set(i, random_speed);
    }

    /**
     * Time pickups respawn far ahead, y in [-11*h, -6*h), so they come by much less often than
     * coins, which respawn within one screen height above the top.
     */
    void random_time(int i){
        times.get(i).setY((float)(-6*screen_height-Math.random()*screen_height*5));
        times.get(i).setVisibility(View.VISIBLE);
    }

    void random_coin(int i){
        coins.get(i).setY((float)(-Math.random()*screen_height));
        coins.get(i).setVisibility(View.VISIBLE);
    }

    /**
     * One game tick, reposted every 10 ms even while paused or after a crash; only
     * removeCallbacks(MOVE) stops it. Each tick scrolls every object by speed_y, respawns those
     * that left the screen, checks hits while the hero is visible, then updates steering, speed,
     * hero position and the road tiles.
     */
    final Runnable MOVE = new Runnable(){
        public void run(){
            if(!game_paused){
                // The hero's hit box is shrunk by 5 units on each side, cars by 1 and pickups by
                // 3, so only clear overlaps count.
                float hero_left = hero.getX()+DpToPx(5);
                float hero_top = hero.getY()+DpToPx(5);
                float hero_right = hero.getX()+hero.getWidth()-DpToPx(5);
                float hero_bottom = hero.getY()+hero.getHeight()-DpToPx(5);
                RectF hero_rect = new RectF(hero_left, hero_top, hero_right, hero_bottom);

                for(int i=0;i<3;i++){
                    // A car moves by the scroll speed minus its own speed, so a car faster than
                    // the hero drifts upward; past -1.5*h it respawns like one that left the
                    // bottom.
                    cars.get(i).setY(cars.get(i).getY()+speed_y-cars_speed.get(i));
                    times.get(i).setY(times.get(i).getY()+speed_y);
                    coins.get(i).setY(coins.get(i).getY()+speed_y);

                    // Coins and time pickups respawn once 50 units below the bottom; cars need 100
                    // since they are taller.
                    if(coins.get(i).getY()>screen_height+DpToPx(50))
                        random_coin(i);
                    if(times.get(i).getY()>screen_height+DpToPx(50))
                        random_time(i);
                    if(cars.get(i).getY()>screen_height+DpToPx(100) || cars.get(i).getY()<-screen_height*1.5)
                        random_car(i);

                    if(hero.getVisibility()==View.VISIBLE){
                        if(cars.get(i).getVisibility()==View.VISIBLE){
                            float car_left = cars.get(i).getX()+DpToPx(1);
                            float car_top = cars.get(i).getY()+DpToPx(1);
                            float car_right = cars.get(i).getX()+cars.get(i).getWidth()-DpToPx(1);
                            float car_bottom = cars.get(i).getY()+cars.get(i).getHeight()-DpToPx(1);
                            // This instance intersect also shrinks hero_rect to the overlap, which
                            // does not matter only because every crash path ends the lane loop
                            // with break.
                            if(hero_rect.intersect(new RectF(car_left, car_top, car_right, car_bottom))){
                                hero.setVisibility(View.GONE);
                                findViewById(R.id.btn_play).setVisibility(View.GONE);
                                // Centers the larger explosion on the hero: with the hero 55 units
                                // high and the explosion 150, it starts 47.5 units above the
                                // hero's top.
                                explode.setX(hero.getX()-(explode.getWidth()-hero.getWidth())/2);
                                explode.setY(hero.getY()-(explode.getHeight()-hero.getHeight())/2);
                                anim_explode.stop();
                                anim_explode.start();
                                if(!sp.getBoolean("mute", false) && isForeground)
                                    sndpool.play(snd_explode, 1, 1, 0, 0, 1);

                                // The connection check is taken once, at the crash; the Yes
                                // handler uses this value even if the network changes while the
                                // dialog is open.
                                boolean check = new CheckConnection(Main.this).isConnection();
                                loadRewardedVideoAd();
                                // the first crash offers to continue after watching a rewarded video
                                if(!continued) {
                                    // TIMER stops so no seconds are lost while the dialog is up;
                                    // the hero is gone, so MOVE's later ticks only brake speed_y
                                    // by 0.95 each time.
                                    h.removeCallbacks(TIMER);
                                    h.removeCallbacks(MOVE);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
                                    builder.setMessage(getString(R.string.want_complete))
                                            .setTitle(getString(R.string.ques_want))
                                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    if (!check)
                                                    {
                                                        Toast.makeText(Main.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                                                        gameover();
                                                    }
                                                    else {
                                                        loadRewardedVideoAd();
                                                        if (mRewardedVideoAd.isLoaded()) {
                                                            mRewardedVideoAd.show();
                                                        }
                                                        // The listener is set on the shared rewarded-video
                                                        // instance; requested starts true so a load that
                                                        // finishes after the answer still shows the video,
                                                        // and opening clears it so later load and
                                                        // load-failure events are ignored.
                                                        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                                                            // only the video that this answer asks for is shown
                                                            boolean requested = true;

                                                            @Override
                                                            public void onRewardedVideoAdLoaded() {
                                                                if (requested)
                                                                    mRewardedVideoAd.show();
                                                            }

                                                            @Override
                                                            public void onRewardedVideoAdOpened() {
                                                                requested = false;
                                                            }

                                                            @Override
                                                            public void onRewardedVideoStarted() {

                                                            }

                                                            @Override
                                                            public void onRewardedVideoAdClosed() {
                                                                // closed before its end: no continue
                                                                if (!continued)
                                                                    gameover();
                                                            }

                                                            @Override
                                                            public void onRewarded(RewardItem rewardItem) {
                                                                loadRewardedVideoAd();
                                                                mRewardedVideoAd.show();
                                                            }

                                                            @Override
                                                            public void onRewardedVideoAdLeftApplication() {
                                                                gameover();
                                                            }

                                                            @Override
                                                            public void onRewardedVideoAdFailedToLoad(int i) {
                                                                if (!requested)
                                                                    return;
                                                                Toast.makeText(Main.this, "No Videos now", Toast.LENGTH_SHORT).show();
                                                                gameover();
                                                            }

                                                            // Resuming restarts the countdown, shows the hero
                                                            // again and switches to the slower continued=true speed
                                                            // table, starting from max_speed 3.
                                                            @Override
                                                            public void onRewardedVideoCompleted() {
                                                                // Delay 0 runs the countdown on the next pass, so
                                                                // the first tick after a continue takes a second off
                                                                // right away.
                                                                h.postDelayed(TIMER, 0);
                                                                hero.setVisibility(View.VISIBLE);
                                                                findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
                                                                // MOVE went on reposting itself behind the dialog: one loop only
                                                                h.removeCallbacks(MOVE);
                                                                MOVE.run();
                                                                // Speeds are zeroed after MOVE.run, so that first
                                                                // tick still used the braked values and the car then
                                                                // starts from rest; max_speed 3 holds until score
                                                                // passes 500.
                                                                speed_x = 0;
                                                                speed_y = 0;
                                                                max_speed = 3;
                                                                continued = true;
                                                            }
                                                        });

                                                    }
                                                }
                                            })
                                            .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    gameover();
                                                }
                                            });
                                    // Not cancelable, so the run only moves on through Yes or No.
                                    builder.setCancelable(false);
                                    builder.show();
                                    break;
                                }else {

                                    // A second crash after a continue ends the run at once; MOVE
                                    // keeps ticking until STOP removes it three seconds later.
                                    gameover();
                                    break;
                                }
                            }
                        }
                        // Max speed tiers by score; with coins worth 5, the first tier needs more
                        // than 100 coins, and below 500 max_speed keeps its starting value. The
                        // check sits inside the lane loop, so it repeats three times per tick with
                        // the same result.
                        if(continued){
                            if(score>1500)
                                max_speed = 6.5f;
                            else if(score>1000)
                                max_speed = 5;
                            else if(score>500)
                                max_speed = 4;
                        }else{
                            if(score>1500)
                                max_speed = 11;
                            else if(score>1000)
                                max_speed = 9;
                            else if(score>500)
                                max_speed = 7.5f;
                        }
                        if(times.get(i).getVisibility()==View.VISIBLE){
                            float time_left = times.get(i).getX()+DpToPx(3);
                            float time_top = times.get(i).getY()+DpToPx(3);
                            float time_right = times.get(i).getX()+times.get(i).getWidth()-DpToPx(3);
                            float time_bottom = times.get(i).getY()+times.get(i).getHeight()-DpToPx(3);
                            // The static intersects leaves hero_rect unchanged for the other
                            // lanes.
                            if(RectF.intersects(hero_rect, new RectF(time_left, time_top, time_right, time_bottom))){
                                times.get(i).setVisibility(View.GONE);
                                // The pickup is hidden, not moved, and becomes visible again when
                                // random_time respawns it after it scrolls off.
                                t+=added_time;
                                ((TextView)findViewById(R.id.txt_time)).setText(String.valueOf(t));
                                if(!sp.getBoolean("mute", false) && isForeground)
                                    sndpool.play(snd_time, 0.5f, 0.5f, 0, 0, 1);
                            }
                        }

                        if(coins.get(i).getVisibility()==View.VISIBLE){
                            float coin_left = coins.get(i).getX()+DpToPx(3);
                            float coin_top = coins.get(i).getY()+DpToPx(3);
                            float coin_right = coins.get(i).getX()+coins.get(i).getWidth()-DpToPx(3);
                            float coin_bottom = coins.get(i).getY()+coins.get(i).getHeight()-DpToPx(3);
                            if(RectF.intersects(hero_rect, new RectF(coin_left, coin_top, coin_right, coin_bottom))){
                                coins.get(i).setVisibility(View.GONE);
                                // Coins work the same way: hidden on pickup, shown again by
                                // random_coin.
                                score+=5;
                                if(!sp.getBoolean("mute", false) && isForeground)
                                    sndpool.play(snd_coin, 0.3f, 0.3f, 0, 0, 1);
                            }
                        }

                    }
                }

                // Steering accelerates by 0.5 units per tick up to a cap proportional to
                // speed_y/max_speed, so the car cannot steer while stopped. Example on a
                // 1920-pixel screen with max_speed 6 and speed_y = DpToPx(3) = 10.67 px: the cap
                // is 10.67/6*3.556 = 6.3 px per tick. With no button pressed, speed_x decays to
                // 70% per tick.
                if(findViewById(R.id.btn_left).isPressed())
                    speed_x = Math.max(speed_x-DpToPx(0.5f), speed_y/(max_speed)*-DpToPx(max_turn));
                else if(findViewById(R.id.btn_right).isPressed())
                    speed_x = Math.min(speed_x+DpToPx(0.5f), speed_y/(max_speed)*DpToPx(max_turn));
                else if(speed_x!=0)
                    speed_x *= 0.7;

                // Forward speed grows 0.1 units per tick up to DpToPx(max_speed); at 6 on a
                // 1920-pixel screen that is 0.356 px per tick up to 21.3 px, about 60 ticks.
                // Braking, or a crashed hero, keeps 95% per tick.
                if(!findViewById(R.id.btn_break).isPressed() && hero.getVisibility()!=View.GONE)
                    speed_y = Math.min(speed_y+DpToPx(0.1f), DpToPx(max_speed));
                else
                    speed_y *= 0.95;

                hero.setX(hero.getX()+speed_x);

                // The hero is kept within 75 units of the screen center on each side, covering the
                // lanes at -52, 0 and +52; hitting either edge halves the sideways speed.
                if(hero.getX()<screen_width/2-DpToPx(75)) {
                    hero.setX(screen_width / 2 - DpToPx(75));
                    speed_x*=0.5;
                }
                if(hero.getX()>screen_width/2-hero.getWidth()+DpToPx(75)) {
                    hero.setX(screen_width / 2 - hero.getWidth()+ DpToPx(75));
                    speed_x*=0.5;
                }
                // Snapping tiny speeds to 0 stops the multiplicative decays from leaving an
                // endless slow creep.
                if(Math.abs(speed_y)<0.1)
                    speed_y = 0;
                if(Math.abs(speed_x)<0.1)
                    speed_x = 0;
                // Tilt is proportional to sideways speed: speed_x equal to DpToPx(max_turn) gives
                // max_rotation, 3 degrees, and the full-speed cap of DpToPx(1) squared, about 12.6
                // px on a 1920-pixel screen, gives about 10.7 degrees.
                hero.setRotation(speed_x*max_rotation/DpToPx(max_turn));
                road0.setY(road0.getY()+speed_y);
                road1.setY(road1.getY()+speed_y);
                road2.setY(road2.getY()+speed_y);
                // A tile that passed the bottom moves on top of the currently highest tile,
                // keeping the strip unbroken as long as one tick moves less than a tile height.
                if(road0.getY()>screen_height)
                    road0.setY(road2.getY()-road0.getHeight());
                if(road1.getY()>screen_height)
                    road1.setY(road0.getY()-road1.getHeight());
                if(road2.getY()>screen_height)
                    road2.setY(road1.getY()-road2.getHeight());
            }
            h.postDelayed(MOVE, 10);
        }
    };

    /**
     * Counts t down once a second; while paused it skips the count but keeps rescheduling itself.
     * At zero it stops both loops, shows the time-up message and leaves STOP to run after three
     * seconds.
     */
    final Runnable TIMER = new Runnable(){
        @Override
        public void run() {
            if(!game_paused){
                t--;
                ((TextView)findViewById(R.id.txt_time)).setText(String.valueOf(t));
                if(t==0){
                    h.removeCallbacks(TIMER);
                    h.removeCallbacks(MOVE);
                    findViewById(R.id.btn_play).setVisibility(View.GONE);
                    ((TextView)findViewById(R.id.mess)).setText(R.string.time);
                    findViewById(R.id.mess).setVisibility(View.VISIBLE);
                    if (!sp.getBoolean("mute", false) && isForeground)
                        sndpool.play(snd_time_up, 1, 1, 0, 0, 1);
                    h.postDelayed(STOP, 3000);
                    return;
                }
            }
            h.postDelayed(TIMER, 1000);
        }
    };

    /**
     * Ends the run, whether time ran out or the hero crashed: shows the result section, removes
     * all three callbacks and stops the controls fade. The best score is kept under "score", so
     * the high-score line shows the larger of this run and the stored best.
     */
    final Runnable STOP = new Runnable(){
        @Override
        public void run() {
            show_section(R.id.result);
            h.removeCallbacks(MOVE);
            h.removeCallbacks(STOP);
            h.removeCallbacks(TIMER);
            anim_controls.cancel();
            if(score>sp.getInt("score", 0)) {
                ed.putInt("score", score);
                ed.commit();
            }
            ((TextView)findViewById(R.id.txt_result)).setText(
                    getString(R.string.score)+" "+score);
            ((TextView)findViewById(R.id.txt_high_result)).setText(
                    getString(R.string.high_score)+" "+sp.getInt("score",0));
            // Submits the stored best rather than this run's score, to the leaderboard ID chosen
            // at sign-in.
            if(getApiClient().isConnected())
                Games.Leaderboards.submitScore(getApiClient(), leaderboard, sp.getInt("score", 0));
            if(!sp.getBoolean("mute", false) && isForeground)
                sndpool.play(snd_result, 1, 1, 0, 0, 1);
            // The interstitial is null when AdMob is turned off by resources; an ad that is not
            // ready is requested for next time, only with an active network and no load already
            // running.
            if (adMobInterstitial!=null){
                if (adMobInterstitial.isLoaded()) {
                    adMobInterstitial.show();
                } else if (!adMobInterstitial.isLoading()) {
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    if(cm.getActiveNetworkInfo()!=null)
                        adMobInterstitial.loadAd(adRequest);
                }
            }
        }
    };

    /**
     * Handles clicks for the game buttons and the result section; btn_play only flips game_paused,
     * which both loops read on their next tick.
     */
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_play:
                if(((ToggleButton)view).isChecked())
                    game_paused = false;
                else
                    game_paused = true;
                break;
            case R.id.btn_sign:
                // When already connected, the same button signs out, and onSignInFailed then
                // resets its label and any pending leaderboard request.
                if (getApiClient().isConnected()) {
                    signOut();
                    onSignInFailed();
                }else beginUserInitiatedSignIn();
                break;
            case R.id.btn_leaderboard:
                if(firebase_flag.equals("false")) {
                    leaderboardCheck = false;
                    ed.putBoolean("leaderboardCheck", false);
                    ed.commit();
                }
                // show_leaderboard makes onSignInSucceeded submit the stored best and open the
                // leaderboard, now if connected or after sign-in finishes.
                show_leaderboard = true;
                if(getApiClient().isConnected())
                    onSignInSucceeded();
                else beginUserInitiatedSignIn();
                break;
            case R.id.btn_competition:
                // The competition needs a connection and a Status flag other than "false"; players
                // already entered only get a notice, others get the entry dialog.
                if(new CheckConnection(Main.this).isConnection()) {
                    if(firebase_flag.equals("false")){
                        leaderboardCheck = false;
                        ed.putBoolean("leaderboardCheck", false);
                        ed.commit();
                        createCustomDialog(getString(R.string.no_competition));
                        break;
                    }
                    leaderboardCheck = sp.getBoolean("leaderboardCheck", false);
                    if (leaderboardCheck) {
                        createCustomDialog(getString(R.string.competition_now));
                    } else
                        openDialog();
                }else{
                    Toast.makeText(Main.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_sound:
                // Mute only changes music volume and the stored flag; each sound effect call reads
                // the flag from preferences at play time.
                if(sp.getBoolean("mute", false)){
                    ed.putBoolean("mute", false);
                    mp.setVolume(0.2f, 0.2f);
                    ((Button)findViewById(R.id.btn_sound)).setText(getString(R.string.btn_mute));
                }else{
                    ed.putBoolean("mute", true);
                    mp.setVolume(0f, 0f);
                    ((Button)findViewById(R.id.btn_sound)).setText(getString(R.string.btn_sound));
                }
                ed.commit();
                break;
            case R.id.btn_start:
            case R.id.btn_start2:
                // continued and max_speed are reset before START, so the first cars of the run are
                // seeded with the stored max_speed rather than the previous run's.
                continued = false;
                max_speed = Integer.parseInt( sp.getString("MAX_SPEED", "6") );
                START();
                break;
            case R.id.btn_exit:
                finish();
                break;
            case R.id.result:
                show_section(R.id.main);
                break;
            case R.id.btn_home:
                show_section(R.id.main);
                break;

        }
    }
    /**
     * Entry dialog for the competition. Yes sets the stored entry flag and resets the stored best
     * score to 0, so later results and submissions start from this entry; No closes it without
     * changes.
     */
    private void openDialog(){
        final Dialog d = new Dialog(this);
        d.setContentView(R.layout.competition_dialog);
        d.setTitle(getString(R.string.Competition));
        Button yes = d.findViewById(R.id.competition_yes);
        Button no = d.findViewById(R.id.competition_no);
        yes.setEnabled(true);
        no.setEnabled(true);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leaderboardCheck = true;
                ed.putBoolean("leaderboardCheck", true);
                ed.putInt("score", 0);
                ed.commit();
                // When already connected, onSignInSucceeded reselects the leaderboard and may
                // raise the stored best from the player's leaderboard score before the leaderboard
                // screen opens.
                if(getApiClient().isConnected()) {
                    onSignInSucceeded();
                    startActivityForResult(Games.Leaderboards.getLeaderboardIntent(
                            getApiClient(), leaderboard), 9999);
                }else{
                    // the leaderboard opens once the sign-in succeeds
                    show_leaderboard = true;
                    beginUserInitiatedSignIn();
                }
                d.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.cancel();
            }
        });
        d.setCancelable(false);
        d.show();
    }
    /**
     * Back from a run returns to the menu and stops all three loops; from the result it returns to
     * the menu; from the menu it leaves the activity.
     */
    @Override
    public void onBackPressed(){
         switch(current_section){
             case R.id.game:
                 show_section(R.id.main);
                 h.removeCallbacks(MOVE);
                 h.removeCallbacks(STOP);
                 h.removeCallbacks(TIMER);
                 anim_controls.cancel();
                 break;
             case R.id.result:show_section(R.id.main); break;
             case R.id.main:super.onBackPressed(); break;
         }
    }

    /**
     * id should be one of main, game or result; all three are hidden first so only the chosen one
     * shows.
     */
    void show_section(int id){
        current_section = id;
        findViewById(R.id.main).setVisibility(View.GONE);
        findViewById(R.id.game).setVisibility(View.GONE);
        findViewById(R.id.result).setVisibility(View.GONE);
        findViewById(current_section).setVisibility(View.VISIBLE);
    }

    /**
     * Callbacks are removed before the sound players are released, because STOP and the loops call
     * the sound pool.
     */
    protected void onDestroy() {
        mRewardedVideoAd.destroy(this);
        h.removeCallbacks(MOVE);
        h.removeCallbacks(STOP);
        h.removeCallbacks(TIMER);
        mp.release();
        sndpool.release();
        if (adMobBanner != null) {
            adMobBanner.setAdListener(null);
            adMobBanner.destroyDrawingCache();
            adMobBanner.destroy();
            adMobBanner = null;
        }
        if (adMobInterstitial != null) {
            adMobInterstitial.setAdListener(null);
            adMobInterstitial = null;
        }
        adRequest = null;
        super.onDestroy();
    }
    /**
     * While paused, effects are skipped through isForeground and the music is silenced by volume
     * only; the game loops are not stopped here.
     */
    @Override
    protected void onPause() {
        isForeground = false;
        mRewardedVideoAd.pause(this);
        mp.setVolume(0f, 0f);
        super.onPause();
    }
    protected void onResume() {
        super.onResume();
        isForeground = true;
        mRewardedVideoAd.resume(this);
        if (!sp.getBoolean("mute", false) && isForeground)
            mp.setVolume(0.2f, 0.2f);
    }

    // scales sizes so that the longer screen side equals 540 units
    float DpToPx(float dp) {
        float length = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        // Example: on a 1080x1920 screen length is 1920, so DpToPx(540) is 1920 px and DpToPx(75)
        // is 266.7 px; the result is the same in portrait and landscape.
        return (length*dp)/540;
    }

    /**
     * Sticky immersive mode hides the status and navigation bars; it is requested again on focus
     * gain and on each system UI visibility change, since the bars can come back. Below KitKat
     * nothing happens.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    void hide_navigation_bar(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) hide_navigation_bar();
    }
    /**
     * Runs after sign-in: updates the button label, picks the leaderboard from the cached Firebase
     * ID or the built-in default, optionally submits and opens it, and raises the stored best if
     * the player's all-time public leaderboard score is higher. show_leaderboard is cleared at the
     * end so a later sign-in does not reopen the leaderboard.
     */
    @Override
    public void onSignInSucceeded() {
        ((Button)findViewById(R.id.btn_sign)).setText(getString(R.string.btn_sign_out));
        // readFromDatabase returns before any snapshot arrives, so the check below uses the flag
        // value already held.
        readFromDatabase();
        if(firebase_flag.equals("false")) {
            leaderboardCheck = false;
            ed.putBoolean("leaderboardCheck", false);
            ed.commit();
        }
        leaderboard = sp.getString("firebase_leaderboardID", getString(R.string.leaderboard));

        if(show_leaderboard){
            Games.Leaderboards.submitScore(getApiClient(), leaderboard, sp.getInt("score", 0));
            startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(), leaderboard), 9999);
        }

        Games.Leaderboards.loadCurrentPlayerLeaderboardScore(
                getApiClient(),
                leaderboard,
                LeaderboardVariant.TIME_SPAN_ALL_TIME,
                LeaderboardVariant.COLLECTION_PUBLIC)
                .setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                    @Override
                    public void onResult(Leaderboards.LoadPlayerScoreResult leaderboardScoreResult) {
                        // This callback runs later, after show_leaderboard has been cleared; a
                        // null result, a non-OK status or a missing score leaves the stored best
                        // unchanged, and the raw score is cast to int.
                        if (leaderboardScoreResult != null && leaderboardScoreResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK && leaderboardScoreResult.getScore() != null)
                            if((int)leaderboardScoreResult.getScore().getRawScore()>sp.getInt("score", 0)){
                                ed.putInt("score", (int)leaderboardScoreResult.getScore().getRawScore());
                                ed.commit();
                            }
                    }
                });
        show_leaderboard = false;
    }

    /**
     * Clears any pending leaderboard request so a later sign-in does not open it.
     */
    @Override
    public void onSignInFailed() {
        ((Button)findViewById(R.id.btn_sign)).setText(getString(R.string.btn_sign_in));
        show_leaderboard = false;
    }

    /**
     * Sets up AdMob only when R.bool.show_admob is true; otherwise adRequest, adMobInterstitial
     * and adMobBanner stay null, which STOP and onDestroy check. The banner is created only if a
     * network is active now, so starting offline leaves it absent for this activity. The
     * interstitial reloads after each close.
     */
    void adMob(){
        if (getResources().getBoolean(R.bool.show_admob)) {
            AdRequest.Builder builder = new AdRequest.Builder();
            // In test mode the device is also registered by the upper-case hex MD5 of its
            // ANDROID_ID.
            if (getResources().getBoolean(R.bool.admob_test))
                builder.addTestDevice("YOUR_TEST_DEVICE_ID").addTestDevice(MD5(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
            adRequest = builder.build();

            adMobInterstitial = new InterstitialAd(this);
            adMobInterstitial.setAdUnitId(getString(R.string.adMob_interstitial));
            adMobInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    if(cm.getActiveNetworkInfo()!=null)
                        adMobInterstitial.loadAd(adRequest);
                }
            });

            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if(cm.getActiveNetworkInfo()!=null) {
                adMobBanner = new AdView(this);
                adMobBanner.setAdUnitId(getString(R.string.adMob_banner));
                adMobBanner.setAdSize(AdSize.SMART_BANNER);

                ((ViewGroup) findViewById(R.id.admob)).addView(adMobBanner);
                adMobBanner.loadAd(adRequest);
                adMobInterstitial.loadAd(adRequest);
            }
        }
    }

    /**
     * Hex-encodes the MD5 digest, two digits per byte: OR with 0x100 forces three hex digits so
     * substring(1,3) keeps a leading zero, e.g. 0x0A becomes "10a" then "0a". Upper-casing with
     * Locale.ENGLISH keeps the result independent of the device locale; null is returned if MD5 is
     * unavailable, and getBytes uses the platform default charset.
     */
    String MD5(String text) {
        String returnVal;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(text.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i)
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            returnVal=sb.toString().toUpperCase(Locale.ENGLISH);
        } catch (NoSuchAlgorithmException e){returnVal=null;}
        return returnVal;
    }

    /**
     * Requests a new rewarded video into the shared instance; it is called at start, at each crash
     * and from the ad callbacks, and whichever listener is set at that time gets the load events.
     */
    private void loadRewardedVideoAd(){
        mRewardedVideoAd.loadAd(getString(R.string.adMob_reward), new AdRequest.Builder().build());
    }

    /**
     * Ends a run after a crash: shows the game-over message, stops the countdown and leaves STOP
     * to finish three seconds later while MOVE keeps ticking. max_speed returns to the cached
     * value, so cars respawned in the meantime and the next run use it.
     */
    private void gameover(){
        if(!sp.getBoolean("mute", false) && isForeground)
            sndpool.play(snd_game_over, 1, 1, 0, 0, 1);
        ((TextView)findViewById(R.id.mess)).setText(R.string.game_over);
        findViewById(R.id.mess).setVisibility(View.VISIBLE);
        h.removeCallbacks(TIMER);
        h.postDelayed(STOP,3000);
        max_speed = Integer.parseInt( sp.getString("MAX_SPEED", "6"));

    }
    /**
     * Shows a one-button message dialog; unlike the entry dialog it can also be cancelled with
     * Back.
     */
    private void createCustomDialog(String message){
        final Dialog d = new Dialog(this);
        d.setContentView(R.layout.custom_dialog);
        d.setTitle("Message");
        Button btn = d.findViewById(R.id.fragment_btn2);
        TextView text = d.findViewById(R.id.dialog_text);
        text.setText(message);
        text.setTextSize(20);
        btn.setEnabled(true);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.cancel();
            }
        });
        d.show();
    }

}
