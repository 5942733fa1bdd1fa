/*
 * The signed-in user; shallowCopyAncestorType takes over a plain User's data through User's
 * copyFrom.
 */
package cn.telvebex.gamecommunity.resource;

/**
 * The signed-in user.
 */
public class CurrentUser extends User {

    public void shallowCopyAncestorType(User user) {
        copyFrom(user);
    }
}
