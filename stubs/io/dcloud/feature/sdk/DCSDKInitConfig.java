// Stand-in for the uni-MP SDK's init configuration (DCSDKInitConfig) and its Builder: capsule, menu style and items, background and recents flags.
package io.dcloud.feature.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder writes straight into one config and build hands back that same object, so setters called
 * after build still change it; the menu item list is copied when set.
 */
public class DCSDKInitConfig {
    boolean capsule;
    String menuDefFontSize;
    String menuDefFontColor;
    String menuDefFontWeight;
    List<MenuActionSheetItem> menuActionSheetItems = new ArrayList<>();
    boolean enableBackground;
    boolean uniMPFromRecents;

    public List<MenuActionSheetItem> getMenuActionSheetItems() {
        return menuActionSheetItems;
    }

    public static class Builder {
        private final DCSDKInitConfig config = new DCSDKInitConfig();

        public Builder setCapsule(boolean capsule) {
            config.capsule = capsule;
            return this;
        }

        public Builder setMenuDefFontSize(String size) {
            config.menuDefFontSize = size;
            return this;
        }

        public Builder setMenuDefFontColor(String color) {
            config.menuDefFontColor = color;
            return this;
        }

        public Builder setMenuDefFontWeight(String weight) {
            config.menuDefFontWeight = weight;
            return this;
        }

        public Builder setMenuActionSheetItems(List<MenuActionSheetItem> items) {
            config.menuActionSheetItems = new ArrayList<>(items);
            return this;
        }

        public Builder setEnableBackground(boolean enable) {
            config.enableBackground = enable;
            return this;
        }

        public Builder setUniMPFromRecents(boolean fromRecents) {
            config.uniMPFromRecents = fromRecents;
            return this;
        }

        public DCSDKInitConfig build() {
            return config;
        }
    }
}
