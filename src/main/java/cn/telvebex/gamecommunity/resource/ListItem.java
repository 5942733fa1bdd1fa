/*
 * Holds an id with its display text; toString gives only the text, which is what list widgets show
 * for each item.
 */
package cn.telvebex.gamecommunity.resource;

public class ListItem {

    private final String mId;
    private final String mText;

    public ListItem(String id, String text) {
        mId = id;
        mText = text;
    }

    @Override
    public String toString() {
        return mText;
    }
}
