/*
 * Callback notified with the CurrentUser after a login and with the User after a logout.
 */
package cn.telvebex.gamecommunity.callback;

import cn.telvebex.gamecommunity.resource.CurrentUser;
import cn.telvebex.gamecommunity.resource.User;

public interface ILogin {

    void userLoggedIn(CurrentUser user);

    void userLoggedOut(User user);
}
