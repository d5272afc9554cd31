package com.talvatia.lite.db;

/**
 * Plain holder for one group row: id, name and the number of customers in the group (the
 * customer_count that getGroupList computes).
 */
public class GroupInfo {
    private int    groupId;
    private String groupName;
    private int    customerCount;

    public GroupInfo(int groupId, String groupName, int customerCount) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.customerCount = customerCount;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
