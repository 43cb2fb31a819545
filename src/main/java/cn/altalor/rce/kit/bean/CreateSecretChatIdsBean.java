/*
 * Plain data holder: a list of items, each pairing an id with a flag marking that it has new
 * messages.
 */
package cn.altalor.rce.kit.bean;

import java.util.List;

public class CreateSecretChatIdsBean {

    /**
     * Null until setIds runs; getIds returns the stored list itself, not a copy.
     */
    private List<Item> ids;

    public List<Item> getIds() {
        return ids;
    }

    public void setIds(List<Item> ids) {
        this.ids = ids;
    }

    public static class Item {
        private String id;
        private boolean hasNewMessage;

        public Item(String id, boolean hasNewMessage) {
            this.id = id;
            this.hasNewMessage = hasNewMessage;
        }

        /**
         * Leaves id null and the flag false until the setters run.
         */
        public Item() {
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public boolean isHasNewMessage() {
            return hasNewMessage;
        }

        public void setHasNewMessage(boolean hasNewMessage) {
            this.hasNewMessage = hasNewMessage;
        }
    }
}
