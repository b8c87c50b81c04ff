/*
 * Holds one life-helper card entry: id, name, icon URL, target URL and display sequence. fromJson
 * builds it from one element of the "result" array. The fields id, icon, sequence and name are
 * required; if any is absent or of the wrong type, getInt or getString throws and fromJson returns
 * null, so parseItems skips that entry. url is optional and defaults to "".
 */
package com.obtatec.calendar.lifehelper.cards;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeHelperItem {
    public static final String ID_KEY = "id";
    public static final String URL_KEY = "url";
    public static final String NAME_KEY = "name";
    public static final String ICON_KEY = "icon";
    public static final String RESULT_KEY = "result";
    public static final String SEQUENCE_KEY = "sequence";
    private int mId;
    private String mUrl;
    private String mName;
    private String iconUrl;
    private int sequence;

    public static final LifeHelperItem fromJson(JSONObject jsonObject){
        try {
            LifeHelperItem item =  new LifeHelperItem();
            // getInt also accepts a numeric string such as "7".
            item.setId(jsonObject.getInt(ID_KEY));
            item.setIconUrl(jsonObject.getString(ICON_KEY));
            item.setSequence(jsonObject.getInt(SEQUENCE_KEY));
            item.setName(jsonObject.getString(NAME_KEY));
            // A missing url becomes "" rather than null.
            item.setUrl(jsonObject.optString(URL_KEY, ""));
            return item;
        } catch (JSONException e) {
            return null;
        }

    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
    int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
    /**
     * Package-private accessor read by ItemComparator for ordering.
     */
    int getSequence() {
        return sequence;
    }
    public String getUrl() {
        return mUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }


}
