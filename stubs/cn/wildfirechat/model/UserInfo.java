// Replaces the chat client SDK: a user's profile.
package cn.wildfirechat.model;

public class UserInfo {
    public String uid;
    public String name;
    public String displayName;
    public String groupAlias;
    public String friendAlias;
    public String portrait;
    public int gender;
    public String mobile;
    public String email;
    public String address;
    public String company;
    public String social;
    public String extra;
    public long updateDt;
    public int type;
    public int deleted;
}
