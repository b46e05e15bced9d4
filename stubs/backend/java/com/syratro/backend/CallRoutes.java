// Stand-in for the app server's paths of the calls and the guide flows.
package com.syratro.backend;

class CallRoutes extends Area {
    CallRoutes(State state, Routes shapes) {
        super(state, shapes);
    }

    @Override
    void add() {
    }
}
