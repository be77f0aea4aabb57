package com.af.v4.system.common.security.utils;

import com.af.v4.system.api.model.LoginUser;

/**
 * Stand-in for the framework's security helpers: the user signed in on the current thread.
 * setLoginUser stands in for the framework's sign-in.
 */
public class SecurityUtils {

    private static final ThreadLocal<LoginUser> LOGIN_USER = new ThreadLocal<>();

    public static LoginUser getLoginUser() {
        return LOGIN_USER.get();
    }

    public static void setLoginUser(LoginUser loginUser) {
        LOGIN_USER.set(loginUser);
    }
}
