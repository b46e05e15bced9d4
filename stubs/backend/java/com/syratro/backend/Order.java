// Stand-in for the app server's recharge order: coins or VIP days bought through a pay way, unpaid until the
// payment provider reports it paid (only tests do that here: BackendServer.markPaid).
package com.syratro.backend;

public class Order {
    public String id;
    public int user_id;
    public String payway;
    public boolean vip;
    public boolean first;
    public int coins;
    public int level;
    public int days;
    public int price;
    public String guide_user_id;
    public boolean paid;
    /** How often the app asked whether it is paid. */
    public int checks;
    public long time_created;
}
