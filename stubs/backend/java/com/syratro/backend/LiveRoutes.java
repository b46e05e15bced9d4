// Stand-in for the app server's paths of the live chat.
package com.syratro.backend;

class LiveRoutes extends Area {
    LiveRoutes(State state, Routes shapes) {
        super(state, shapes);
    }

    @Override
    void add() {
    }
}
