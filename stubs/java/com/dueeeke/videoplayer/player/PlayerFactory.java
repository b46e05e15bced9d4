// Stand-in for DKPlayer 3.2 (com.dueeeke.videoplayer): makes the engine of a VideoView.
package com.dueeeke.videoplayer.player;

import android.content.Context;

public abstract class PlayerFactory<P extends AbstractPlayer> {
    public abstract P createPlayer(Context context);
}
