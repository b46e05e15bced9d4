// Stand-in for the app server's paths of the wallet, recharge and VIP.
package com.syratro.backend;

class FinanceRoutes extends Area {
    FinanceRoutes(State state, Routes shapes) {
        super(state, shapes);
    }

    @Override
    void add() {
        user("GET finance/balance", r -> shapes.balance(r.user));
    }
}
