// Stand-in for the app server's paths of the settings, account, feedback and about.
package com.syratro.backend;

class SettingRoutes extends Area {
    SettingRoutes(State state, Routes shapes) {
        super(state, shapes);
    }

    @Override
    void add() {
    }
}
