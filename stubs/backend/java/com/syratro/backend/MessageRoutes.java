// Stand-in for the app server's paths of the messages, chat, contacts, gifts, follows.
package com.syratro.backend;

class MessageRoutes extends Area {
    MessageRoutes(State state, Routes shapes) {
        super(state, shapes);
    }

    @Override
    void add() {
    }
}
