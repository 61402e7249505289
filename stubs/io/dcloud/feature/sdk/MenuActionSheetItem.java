// Stand-in for the uni-MP SDK's capsule menu item (MenuActionSheetItem): the title shown and the id reported on a click.
package io.dcloud.feature.sdk;

public class MenuActionSheetItem {
    public final String title;
    public final String id;

    public MenuActionSheetItem(String title, String id) {
        this.title = title;
        this.id = id;
    }
}
