// Stand-in for the app server: one area's API paths; each subclass adds its routes in add().
package com.syratro.backend;

import java.util.Map;

import static com.syratro.backend.BackendServer.Handler;
import static com.syratro.backend.BackendServer.Route;

abstract class Area {
    final State state;
    /** The JSON shapes of the app's entities (userInfo, anchorInfo, postInfo ...). */
    final Routes shapes;
    private Map<String, Route> routes;

    Area(State state, Routes shapes) {
        this.state = state;
        this.shapes = shapes;
    }

    abstract void add();

    void register(Map<String, Route> routes) {
        this.routes = routes;
        add();
    }

    /** A path that needs no login, e.g. open("GET launch_v2", handler). */
    void open(String key, Handler handler) {
        routes.put(key, new Route(false, handler));
    }

    /** A path for a logged-in user (401 otherwise). */
    void user(String key, Handler handler) {
        routes.put(key, new Route(true, handler));
    }
}
