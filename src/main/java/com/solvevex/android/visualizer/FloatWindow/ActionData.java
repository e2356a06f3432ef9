/*
 * Builds a fixed, ordered list of three actions, each pairing an action string with an Icon loaded
 * by resource id from the given Context, and serves them by position. The list is filled once in
 * the constructor and never changed afterwards, so index 0 is "pipZoom", 1 is "pipRotate_cw" and 2
 * is "pipRotate_ccw".
 */
package com.solvevex.android.visualizer.FloatWindow;

import android.content.Context;
import android.graphics.drawable.Icon;

import java.util.ArrayList;

public class ActionData {
    private final ArrayList dataList = new ArrayList();

    public static class Data {
        private final String action;
        private final String title;
        private final String description;
        private final Icon icon;

        public Data(String action, Icon icon) {
            this.action = action;
            this.icon = icon;
            // Title and description are derived from the action; for example, "pipZoom" gives
            // "Title pipZoom" and "Description pipZoom".
            this.title = "Title " + action;
            this.description = "Description " + action;
        }

        public String getAction() {
            return action;
        }

        public String getDescription() {
            return description;
        }

        public String getTitle() {
            return title;
        }

        public Icon getIcon() {
            return icon;
        }
    }

    public ActionData(Context context) {
        init(context);
    }

    private void init(Context context) {
        Icon zoomIcon = Icon.createWithResource(context, 2131231266);
        Icon rotateCWIcon = Icon.createWithResource(context, 2131231250);
        Icon rotateCCwIcon = Icon.createWithResource(context, 2131231251);

        Data zoom = new Data("pipZoom", zoomIcon);
        Data rotateCW = new Data("pipRotate_cw", rotateCWIcon);
        Data rotateCCw = new Data("pipRotate_ccw", rotateCCwIcon);

        dataList.add(zoom);
        dataList.add(rotateCW);
        dataList.add(rotateCCw);
    }

    /**
     * An index outside 0..2 prints the stack trace and returns null instead of throwing, so
     * callers must check the result.
     */
    public Data get(int index) {
        try {
            return (Data) dataList.get(index);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return null;
    }
}
