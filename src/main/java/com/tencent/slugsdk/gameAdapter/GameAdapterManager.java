/*
 * Chooses the adapter once, on the first getInstance call, and returns that same adapter on every
 * later call.
 */
package com.tencent.slugsdk.gameAdapter;

import com.tencent.slugsdk.BuildConfig;
import com.tencent.slugsdk.gameAdapter.adapter.AllAdapter;
import com.tencent.slugsdk.gameAdapter.adapter.CodmAdapter;
import com.tencent.slugsdk.gameAdapter.api.IGameAdapter;

/**
 * Gives the adapter of the game that this build is for (BuildConfig.FLAVOR_game).
 */
public class GameAdapterManager {
    private static GameAdapterManager instance;

    private final IGameAdapter adapter;

    private GameAdapterManager(String game) {
        // Only the exact text "codm" selects CodmAdapter. Any other flavor value, null included,
        // gets AllAdapter.
        adapter = "codm".equals(game) ? new CodmAdapter() : new AllAdapter();
    }

    public static synchronized GameAdapterManager getInstance() {
        if (instance == null) {
            instance = new GameAdapterManager(BuildConfig.FLAVOR_game);
        }
        return instance;
    }

    public IGameAdapter getAdapter() {
        return adapter;
    }
}
