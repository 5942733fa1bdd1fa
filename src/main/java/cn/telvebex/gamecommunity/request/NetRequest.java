/*
 * Base for calls to a named server route: getRelatedPath turns a route name into a path such as
 * "/game_list", and launch hands the request to GameCommunityMain to send.
 */
package cn.telvebex.gamecommunity.request;

import cn.telvebex.gamecommunity.api.GameCommunityMain;

public abstract class NetRequest extends BaseRequest {

    public NetRequest() {
    }

    public NetRequest(RequestArgs args) {
        super(args);
    }

    public String getRelatedPath(String name) {
        return "/" + name;
    }

    public void launch() {
        GameCommunityMain.makeRequest(this);
    }
}
