/*
 * Plain static int codes 1 to 4, one each for applet data, menu item, menu and close.
 */
package com.example.valderex_flutter_applet_plugin;

class YZDataType {
    public static int TYPE_APPLET_DATA = 1;
    public static int TYPE_MENU_ITEM = 2;
    public static int TYPE_MENU = 3;
    public static int TYPE_CLOSE = 4;
}
