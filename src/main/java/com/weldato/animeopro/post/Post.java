package com.weldato.animeopro.post;

import java.util.UUID;

/**
 * A message written on the phone. Its id is its own and unique; SavePost keeps it in post_id.
 */
public abstract class Post {
    private String id = UUID.randomUUID().toString();
    private final String text;
    private final String picturePath;
    private final long timestamp;

    protected Post(String text, String picturePath, long timestamp) {
        this.text = text;
        this.picturePath = picturePath;
        this.timestamp = timestamp;
    }

    public String getId() {
        return id;
    }

    /** Gives a post read back from the database the id it was saved with. */
    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
