/*
 * Serializable data holder for a response made of an int code and a nested ResultBean. ResultBean
 * carries ten int flags plus a string id, each with a getter and a setter, and a toString that
 * prints every field. Nothing here checks or limits the values: unset flags read as 0 and an unset
 * id reads as null.
 */
package cn.altalor.rce.kit.ui.utils;

import java.io.Serializable;

/**
 * Implements Serializable, as does ResultBean, so a whole instance can be written with Java
 * serialization or placed in an Intent or Bundle.
 */
public class PermissonBean implements Serializable {

    /**
     * Defaults to 0 until it is set.
     */
    private int code;
    /**
     * Null until it is set; getResult returns null in that case.
     */
    private ResultBean result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * Static nested class, so it can be created and serialised without an outer PermissonBean.
     */
    public static class ResultBean implements Serializable {

        /**
         * Each of the ten int flags defaults to 0 when it is not set.
         */
        private int telFlag;
        private int mailFlag;
        private int messageFlag;
        private int groupFlag;
        private int pinFlag;
        private int friendFlag;
        private int headFlag;
        private int hideTelFlag;
        private int hideOfficeFlag;
        private int userWorkFlag;
        /**
         * The only non-int field; it stays null unless it is set.
         */
        private String id;

        public int getUserWorkFlag() {
            return userWorkFlag;
        }

        public void setUserWorkFlag(int userWorkFlag) {
            this.userWorkFlag = userWorkFlag;
        }

        public int getTelFlag() {
            return telFlag;
        }

        public void setTelFlag(int telFlag) {
            this.telFlag = telFlag;
        }

        public int getMailFlag() {
            return mailFlag;
        }

        public void setMailFlag(int mailFlag) {
            this.mailFlag = mailFlag;
        }

        public int getMessageFlag() {
            return messageFlag;
        }

        public void setMessageFlag(int messageFlag) {
            this.messageFlag = messageFlag;
        }

        public int getGroupFlag() {
            return groupFlag;
        }

        public void setGroupFlag(int groupFlag) {
            this.groupFlag = groupFlag;
        }

        public int getPinFlag() {
            return pinFlag;
        }

        public void setPinFlag(int pinFlag) {
            this.pinFlag = pinFlag;
        }

        public int getFriendFlag() {
            return friendFlag;
        }

        public void setFriendFlag(int friendFlag) {
            this.friendFlag = friendFlag;
        }

        public int getHeadFlag() {
            return headFlag;
        }

        public void setHeadFlag(int headFlag) {
            this.headFlag = headFlag;
        }

        public int getHideTelFlag() {
            return hideTelFlag;
        }

        public void setHideTelFlag(int hideTelFlag) {
            this.hideTelFlag = hideTelFlag;
        }

        public int getHideOfficeFlag() {
            return hideOfficeFlag;
        }

        public void setHideOfficeFlag(int hideOfficeFlag) {
            this.hideOfficeFlag = hideOfficeFlag;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        @Override
        public String toString() {
            // Prints the fields in declaration order with id quoted. When id was never set, the
            // text shows id='null'.
            return "ResultBean{" +
                    "telFlag=" + telFlag +
                    ", mailFlag=" + mailFlag +
                    ", messageFlag=" + messageFlag +
                    ", groupFlag=" + groupFlag +
                    ", pinFlag=" + pinFlag +
                    ", friendFlag=" + friendFlag +
                    ", headFlag=" + headFlag +
                    ", hideTelFlag=" + hideTelFlag +
                    ", hideOfficeFlag=" + hideOfficeFlag +
                    ", userWorkFlag=" + userWorkFlag +
                    ", id='" + id + '\'' +
                    '}';
        }
    }
}
