/*
 * Parses the raw XML resource into a PressureConfig. The root tag's version attribute becomes the
 * config version. Each menu tag becomes a PressureEntry whose string attributes are copied across,
 * and the entry is added to the list at the menu end tag. loadConfig opens the resource, parses it
 * and closes the stream. Parse errors are swallowed, so a partly filled config can come back. The
 * public action strings are what AgendaActivity compares incoming intent actions against.
 */
package com.obtatec.calendar.pressure;

import android.content.res.Resources;
import android.util.Xml;

import com.android.calendar.R;
import com.obtatec.framework.component.AppContextHolder;
import com.obtatec.sensor.pressure.PressureEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class PressureConfigParser {
    /**
     * Intent action strings for pressure-sensor shortcuts; AgendaActivity checks ACTION_ALL_AGENDA
     * in its start intent.
     */
    public static final String ACTION_CREATE_EVENT = "gionee.pressure.sensor.action.calendar.event.create"; 
    public static final String ACTION_CURDAY_AGENDA ="gionee.pressure.sensor.action.calendar.curday.agenda";
    public static final String ACTION_ALL_AGENDA = "gionee.pressure.sensor.action.calendar.all.agenda";
    private static final String ENCODING = "UTF-8";
    private static final String TAG_ROOT = "PressureSensorConfig";
    private static final String ATTR_VERSION = "version";
    private static final String TAG_MENU = "menu";
    private static final String ATTR_ICON_NAME = "iconName";
    private static final String ATTR_ICON_NAME_TYPE = "iconNameType";
    private static final String ATTR_INTENT = "intent";
    private static final String ATTR_INTENT_TYPE = "intentType";
    private static final String ATTR_POSITION = "position";
    private static final String ATTR_TITLE_NAME = "titleName";
    private static final String ATTR_TITLE_NAME_TYPE = "titleNameType";
    private static final String ATTR_UNIQUE_KEY = "uniqueKey";
    
    /**
     * Walks the pull-parser events until END_DOCUMENT. The entries list is created at
     * START_DOCUMENT, so it exists before any menu end tag adds to it. A NumberFormatException,
     * XmlPullParserException or IOException stops the walk, and the config is returned with
     * whatever was read before the error.
     */
    private static PressureConfig parseConfig(InputStream is) {

        PressureConfig config = new PressureConfig();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, ENCODING);
            int event = parser.getEventType();
            List entries = null;
            PressureEntry entry = null;
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT: {
                        entries = new ArrayList();
                        config.setEntries(entries);
                        break;
                    }

                    case XmlPullParser.START_TAG: {
                        String name = parser.getName();
                        // Tags other than the root and menu are ignored.
                        switch (name) {
                            case TAG_ROOT: {
                                String version = parser.getAttributeValue(null, ATTR_VERSION);
                                config.setVersion(version);
                                break;
                            }
                            case TAG_MENU: {
                                entry = new PressureEntry();
                                // A missing attribute makes getAttributeValue return null, which
                                // is stored as that field's value.
                                entry.setIconName(parser.getAttributeValue(null, ATTR_ICON_NAME)); 
                                entry.setIconNameType(parser.getAttributeValue(null, ATTR_ICON_NAME_TYPE));
                                entry.setIntent(parser.getAttributeValue(null, ATTR_INTENT));
                                entry.setIntentType(parser.getAttributeValue(null, ATTR_INTENT_TYPE));
                                entry.setPosition(parser.getAttributeValue(null, ATTR_POSITION));
                                entry.setTitleName(parser.getAttributeValue(null, ATTR_TITLE_NAME));
                                entry.setTitleNameType(parser.getAttributeValue(null, ATTR_TITLE_NAME_TYPE));
                                entry.setUniqueKey(parser.getAttributeValue(null, ATTR_UNIQUE_KEY));
                                break;
                            }
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        String name = parser.getName();
                        // Only a menu end tag adds the entry and resets it, so an entry becomes
                        // part of the list only once its tag closes.
                        if (TAG_MENU.equals(name)) {
                            entries.add(entry);
                            entry = null;
                        }
                        break;
                    }    
                }
                event = parser.next();
            }
        } catch (NumberFormatException | XmlPullParserException | IOException e) {
        }
        return config;
    }

    /**
     * Returns null when the resource is missing, because the exception is caught before config is
     * assigned. A failure while closing the stream is ignored.
     */
    public static PressureConfig loadConfig() {
        InputStream in = null;
        PressureConfig config = null;
        try { 
            in = AppContextHolder.getInstance().getApplicationContext().getResources().openRawResource(R.raw.pressureconfig);
            config = parseConfig(in);
        } catch (Resources.NotFoundException e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {}
            }
        }
        return config;
    }

}
