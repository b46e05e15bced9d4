// Stand-in for the app server's paths of the speed chat and order grabbing.
package com.syratro.backend;

class SpeedRoutes extends Area {
    SpeedRoutes(State state, Routes shapes) {
        super(state, shapes);
    }

    @Override
    void add() {
    }
}
