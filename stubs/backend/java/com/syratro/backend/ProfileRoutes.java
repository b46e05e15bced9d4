// Stand-in for the app server's paths of the profiles and profile editing.
package com.syratro.backend;

class ProfileRoutes extends Area {
    ProfileRoutes(State state, Routes shapes) {
        super(state, shapes);
    }

    @Override
    void add() {
    }
}
