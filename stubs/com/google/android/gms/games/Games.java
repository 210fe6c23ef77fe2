package com.google.android.gms.games;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.Serializable;
import java.util.Map;

/**
 * Stand-in for Play Games' achievements and leaderboards, as sign-in services are not rebuilt
 * here. Progress is kept with the client's player; the screens are intents that carry it as
 * extras ("steps/", "unlocked/" and "score/" followed by the id).
 */
public final class Games {
    public static final class Achievements {
        public static void increment(GoogleApiClient client, String id, int numSteps) {
            SharedPreferences player = player(client);
            player.edit().putInt("steps/" + id, player.getInt("steps/" + id, 0) + numSteps).apply();
        }

        public static void unlock(GoogleApiClient client, String id) {
            player(client).edit().putBoolean("unlocked/" + id, true).apply();
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return screen(client, "com.google.android.gms.games.SHOW_ACHIEVEMENTS", "(steps|unlocked)/.*");
        }
    }

    public static final class Leaderboards {
        /** Keeps the best score. */
        public static void submitScore(GoogleApiClient client, String id, long score) {
            SharedPreferences player = player(client);
            // Higher always wins here, whereas a Play Games leaderboard can be set to rank lower
            // scores first.
            if (score > player.getLong("score/" + id, Long.MIN_VALUE)) {
                player.edit().putLong("score/" + id, score).apply();
            }
        }

        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return screen(client, "com.google.android.gms.games.SHOW_LEADERBOARDS", "score/.*");
        }
    }

    private static SharedPreferences player(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
        return client.getPlayer();
    }

    private static Intent screen(GoogleApiClient client, String action, String keys) {
        Intent intent = new Intent(action);
        for (Map.Entry<String, ?> entry : player(client).getAll().entrySet()) {
            if (entry.getKey().matches(keys)) {
                intent.putExtra(entry.getKey(), (Serializable) entry.getValue());
            }
        }
        return intent;
    }
}
