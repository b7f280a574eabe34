// Stand-in for Play Games, a game server not rebuilt here: its leaderboards live in this process.
package com.google.android.gms.games;

import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
    public static final Leaderboards Leaderboards = new Leaderboards();
}
