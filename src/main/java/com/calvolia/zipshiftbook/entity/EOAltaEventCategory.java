/*
 * Describes an event category whose type text decides site or corporate grouping in BNEEvent and
 * whose id selects a drawable.
 */
package com.calvolia.zipshiftbook.entity;

import com.android.foundation.resource.FNResources;
import com.calvolia.foundation.HWEntityObject;
import com.calvolia.zipshiftbook.activities.R;

import java.util.Locale;

public class EOAltaEventCategory
        extends HWEntityObject {

    public String id;
    public String textDescription;
    public String color;
    public String type;
    public String typeID;
    public boolean isActive;
    public boolean isSiteCategory;
    public boolean isCorpCategory;

    public boolean isCorp() {
        return type.equalsIgnoreCase("Corporate");
    }

    public boolean isAll() {
        return type.equalsIgnoreCase("All");
    }

    public int eventIcon() {

        // Lowercasing with Locale.ENGLISH keeps the resource name independent of the device
        // locale: an id "Meeting" looks up "meeting", and a result of zero or less falls back to
        // the generic event icon.
        int imageID = FNResources.drawable.get(id.toLowerCase(Locale.ENGLISH));

        if (imageID <= 0) {
            imageID = R.drawable.event;
        }
        return imageID;
    }

    public int eventIconWhite() {

        // Same lookup with "_white" appended, e.g. "meeting_white", falling back to the white
        // event icon.
        int imageID = FNResources.drawable.get(id.toLowerCase(Locale.ENGLISH) + "_white");

        if (imageID <= 0) {
            imageID = R.drawable.event_white;
        }
        return imageID;
    }
}
