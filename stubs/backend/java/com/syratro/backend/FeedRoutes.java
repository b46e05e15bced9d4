// Stand-in for the app server's paths of the feed tab: posts, likes and reports.
package com.syratro.backend;

class FeedRoutes extends Area {
    FeedRoutes(State state, Routes shapes) {
        super(state, shapes);
    }

    @Override
    void add() {
    }
}
