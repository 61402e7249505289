// Stand-in for the uni-MP SDK's menu item click callback (IMenuButtonClickCallBack): the applet and the item id.
package io.dcloud.feature.sdk.Interface;

public interface IMenuButtonClickCallBack {
    void onClick(String appid, String id);
}
