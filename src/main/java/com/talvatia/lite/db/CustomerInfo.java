/*
 * Holds one customer record in memory: names, profile image path, age, gender, email, memo, skin
 * type, group and the times of the last skin and hair diagnoses. Two constructors fill it, one
 * with the id and registration time and one without. After construction only the image path and
 * group id can change. getDirPath builds a per-customer folder path under Define.USER_IMAGE_DIR()
 * from whatever id it is given.
 */
package com.talvatia.lite.db;

import com.talvatia.lite.ui.Define;

import java.io.File;

public class CustomerInfo {
    private int        id;
    private String     firstName;
    private String     lastName;
    private String     name;
    private String     imagePath;
    private int        age;
    private int        gender;
    private String     email;
    private String     regTime;
    private String     memo;
    private int        skinType;
    private String     skinDiagTime;
    private String     hairDiagTime;
    private int        groupId;

    /**
     * No method in this class writes this flag, so isChecked() returns Java's default of false.
     */
    private boolean isChecked; // to use as check

    public int getId() {
        return id;
    }


    public String getImagePath() {
        return imagePath;
    }
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getName() {
        return name;
    }

    public String getFirstName() {
        return firstName;
    }
    public String getLastName() {
        return lastName;
    }

    public int getAge() {
        return age;
    }

    public int getGender() {
        return gender;
    }

    public String getEmail() {
        return email;
    }

    public String getRegTime() {
        return regTime;
    }

    public String getMemo() {
        return memo;
    }

    public String getSkinDiagTime() {
        return skinDiagTime;
    }

    public String getHairDiagTime() {
        return hairDiagTime;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public boolean isChecked() {
        return isChecked;
    }


    /**
     * Uses the id argument, not the id field, so a caller can get a folder path for any customer;
     * for id 42 the result is USER_IMAGE_DIR() joined with "42" using the platform separator.
     */
    public String getDirPath(int id) {
        File dir = new File(Define.USER_IMAGE_DIR(), String.valueOf(id));
        return dir.getPath();
    }

    public int getSkinType() {
        return skinType;
    }

    /**
     * Leaves id at 0, regTime at null and isChecked at false; the String parameter named unused is
     * not stored anywhere.
     */
    public CustomerInfo(String imagePath, String firstName, String lastName, String name, int age, int gender, String email, String memo, String skinDiagTime, String hairDiagTime, int groupId, String unused, int skinType) {

        this.imagePath = imagePath;
        this.firstName = firstName;
        this.lastName = lastName;
        this.name = name;
        this.age = age;
        this.gender = gender;
        this.email = email;
        this.memo = memo;
        this.skinDiagTime = skinDiagTime;
        this.hairDiagTime = hairDiagTime;
        this.groupId = groupId;
        this.skinType = skinType;
    }

    /**
     * Sets every field except isChecked; as in the shorter constructor, the parameter named unused
     * is not stored.
     */
    public CustomerInfo(int id, String imagePath, String firstName, String lastName, String name, int age, int gender, String email, String regTime, String memo, String skinDiagTime, String hairDiagTime, int groupId, String unused, int skinType) {
        this.id = id;
        this.imagePath = imagePath;
        this.firstName = firstName;
        this.lastName = lastName;
        this.name = name;
        this.age = age;
        this.gender = gender;
        this.email = email;
        this.regTime = regTime;
        this.memo = memo;
        this.skinDiagTime = skinDiagTime;
        this.hairDiagTime = hairDiagTime;
        this.groupId = groupId;
        this.skinType = skinType;
    }
}
