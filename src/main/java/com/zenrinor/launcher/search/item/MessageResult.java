/*
 * A message search result of type 3 that holds sender, body, timestamp, thread id and address as
 * strings.
 */
package com.zenrinor.launcher.search.item;

public class MessageResult implements SearchResult {

    public String sender;
    public String body;
    public String timestamp;
    public String threadId;
    public String address;

    public MessageResult(String sender, String body, String timestamp, String threadId, String address) {
        this.sender = sender;
        this.body = body;
        this.timestamp = timestamp;
        this.threadId = threadId;
        this.address = address;
    }

    @Override
    public int getType() {
        return 3;
    }

    /**
     * The new object shares the same immutable strings, so changing a field on one side does not
     * affect the other.
     */
    public MessageResult copy() {
        return new MessageResult(this.sender, this.body, this.timestamp, this.threadId, this.address);
    }

}
