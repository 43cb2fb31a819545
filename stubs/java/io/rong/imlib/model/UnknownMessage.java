package io.rong.imlib.model;

/**
 * Stand-in for the IM SDK's placeholder content: a received message whose type is not
 * registered, kept as its object name and encoded bytes.
 */
public class UnknownMessage extends MessageContent {

    private final String objectName;
    private final byte[] data;

    public UnknownMessage(String objectName, byte[] data) {
        this.objectName = objectName;
        this.data = data;
    }

    @Override
    public String getObjectName() {
        return objectName;
    }

    @Override
    public byte[] encode() {
        return data;
    }
}
