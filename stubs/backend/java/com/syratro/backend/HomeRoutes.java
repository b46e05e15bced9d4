// Stand-in for the app server's paths of the home tab, search and the video feed.
package com.syratro.backend;

class HomeRoutes extends Area {
    HomeRoutes(State state, Routes shapes) {
        super(state, shapes);
    }

    @Override
    void add() {
    }
}
