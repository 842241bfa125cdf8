package com.fendatro.reporter;

import java.util.HashMap;

/**
 * The game's parameters sent with every report (app, device and, after login, user fields).
 */
public interface IGameParam {
    /**
     * The report thread copies this map while holding its lock, so it must return the same map
     * object every time, and writers should take that lock.
     */
    HashMap<String, String> getGameParams();
}
