package cn.rongcloud.rce.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the enterprise SDK's staff entry: one person of the directory (staff member or
 * visitor) with contact details and place in the company. Parcelable so screens can pass it on.
 */
public class StaffInfo implements Parcelable {
    private String userId;
    private String name;
    private String alias;
    private String email;
    private String mobile;
    private String tel;
    private String duty;
    private String staffNo;
    /** JSON object text with optional hireDt (millis) and depart_names. */
    private String extra;
    private String supervisorId;
    private boolean executive;
    private UserType userType;
    /** Empty, not null, when the user has no portrait. */
    private String portraitUrl = "";
    private String portraitBigUrl = "";
    private String companyId;
    private String departmentName;

    public StaffInfo() {
    }

    protected StaffInfo(Parcel in) {
        userId = in.readString();
        name = in.readString();
        alias = in.readString();
        email = in.readString();
        mobile = in.readString();
        tel = in.readString();
        duty = in.readString();
        staffNo = in.readString();
        extra = in.readString();
        supervisorId = in.readString();
        executive = in.readInt() == 1;
        String type = in.readString();
        userType = type == null ? null : UserType.valueOf(type);
        portraitUrl = in.readString();
        portraitBigUrl = in.readString();
        companyId = in.readString();
        departmentName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(alias);
        dest.writeString(email);
        dest.writeString(mobile);
        dest.writeString(tel);
        dest.writeString(duty);
        dest.writeString(staffNo);
        dest.writeString(extra);
        dest.writeString(supervisorId);
        dest.writeInt(executive ? 1 : 0);
        dest.writeString(userType == null ? null : userType.name());
        dest.writeString(portraitUrl);
        dest.writeString(portraitBigUrl);
        dest.writeString(companyId);
        dest.writeString(departmentName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StaffInfo> CREATOR = new Creator<StaffInfo>() {
        @Override
        public StaffInfo createFromParcel(Parcel in) {
            return new StaffInfo(in);
        }

        @Override
        public StaffInfo[] newArray(int size) {
            return new StaffInfo[size];
        }
    };

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTel() {
        return tel;
    }

    public String getDuty() {
        return duty;
    }

    public String getStaffNo() {
        return staffNo;
    }

    public String getExtra() {
        return extra;
    }

    public String getSupervisorId() {
        return supervisorId;
    }

    public boolean isExecutive() {
        return executive;
    }

    public UserType getUserType() {
        return userType;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public String getPortraitBigUrl() {
        return portraitBigUrl;
    }

    public void setPortraitBigUrl(String portraitBigUrl) {
        this.portraitBigUrl = portraitBigUrl;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getDepartmentName() {
        return departmentName;
    }
}
