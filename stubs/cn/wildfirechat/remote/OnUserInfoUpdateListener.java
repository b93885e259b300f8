// Replaces the chat client SDK: told of refreshed users.
package cn.wildfirechat.remote;

import cn.wildfirechat.model.UserInfo;

import java.util.List;

public interface OnUserInfoUpdateListener {
    void onUserInfoUpdate(List<UserInfo> userInfos);
}
